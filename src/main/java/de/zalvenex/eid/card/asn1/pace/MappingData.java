/*
 * Holds PACE mapping data as an encoded EC point. Received data is taken from tag 2, while locally
 * generated data is built from the uncompressed point of an EC public key. Encoding always uses
 * implicit context tag 1. getECPublicKeyParameters decodes the bytes on the caller-supplied curve
 * domain through ECUtils.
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

public final class MappingData implements ASN1Encodable {

  private final ByteArray mappingData;

  private MappingData(final ByteArray mappingData) {
    this.mappingData = mappingData;
  }

  public ECPublicKeyParameters getECPublicKeyParameters(final ECDomainParameters params) throws IOException {
    return ECUtils.getECPublicKeyParametersFromByteArray(mappingData, params);
  }

  public static MappingData fromKeyParameter(final AsymmetricKeyParameter pubKey) {
    // Non-EC keys fail here with ClassCastException, and getEncoded(false) below yields 0x04
    // followed by both coordinates.
    ECPublicKeyParameters publicKeyParameters = (ECPublicKeyParameters) pubKey;
    byte[] bytes = publicKeyParameters.getQ().getEncoded(false);
    return new MappingData(ImmutableByteArray.of(bytes));
  }

  public static MappingData getInstance(final ASN1Primitive o) throws IOException {
    // Reads from tag 2 while encoding writes tag 1, so the two directions do not share a tag.
    return new MappingData(ASN1Utils.extractByteArrayFromTaggedOctetString(2, o));
  }

  @Override
  public ASN1Primitive toASN1Primitive() {
    return new DERTaggedObject(false, 1, new DEROctetString(mappingData.getBytes()));
  }

}
