/*
 * Carries a PACE ephemeral EC public key as an encoded point. Instances come either from a
 * received ASN.1 object under tag 4 or from a local key parameter whose point is stored
 * uncompressed. toASN1Primitive emits implicit context tag 3 in both cases. getEphemeralPublicKey
 * turns the stored bytes back into key parameters over the caller's domain parameters through
 * ECUtils. Equality compares only the stored bytes.
 */
package de.zalvenex.eid.card.asn1.pace;

import de.zalvenex.eid.card.api.ByteArray;
import de.zalvenex.eid.card.api.ImmutableByteArray;
import de.zalvenex.eid.card.asn1.ASN1Utils;
import de.zalvenex.eid.card.pace.ECUtils;
import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERTaggedObject;
import org.spongycastle.crypto.params.AsymmetricKeyParameter;
import org.spongycastle.crypto.params.ECDomainParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;

import java.io.IOException;
import java.util.Objects;

public final class EphemeralPublicKey implements ASN1Encodable {

  private final ByteArray ephemeralPublicKey;

  private EphemeralPublicKey(final ByteArray ephemeralPublicKey) {
    this.ephemeralPublicKey = ephemeralPublicKey;
  }

  public ECPublicKeyParameters getEphemeralPublicKey(final ECDomainParameters params) throws IOException {
    // The caller must pass the same curve domain the point was generated on, because the bytes
    // carry no curve information.
    return ECUtils.getECPublicKeyParametersFromByteArray(ephemeralPublicKey, params);
  }

  public static EphemeralPublicKey fromKeyParameter(final AsymmetricKeyParameter pubKey) {
    // This cast throws ClassCastException for any key that is not an EC public key.
    ECPublicKeyParameters publicKeyParameters = (ECPublicKeyParameters) pubKey;
    // getEncoded(false) gives the uncompressed form: 0x04 followed by the X and Y coordinates.
    byte[] bytes = publicKeyParameters.getQ().getEncoded(false);
    return new EphemeralPublicKey(ImmutableByteArray.of(bytes));
  }

  public static EphemeralPublicKey getInstance(final ASN1Primitive o) throws IOException {
    return new EphemeralPublicKey(ASN1Utils.extractByteArrayFromTaggedOctetString(4, o));
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof EphemeralPublicKey)) {
      return false;
    }
    final EphemeralPublicKey that = (EphemeralPublicKey) o;
    // Two keys are equal when their encoded point bytes are equal.
    return Objects.equals(ephemeralPublicKey, that.ephemeralPublicKey);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(ephemeralPublicKey);
  }

  @Override
  public ASN1Primitive toASN1Primitive() {
    return new DERTaggedObject(false, 3, new DEROctetString(ephemeralPublicKey.getBytes()));
  }

}
