/*
 * Holds an encrypted nonce taken from the octet string under tag 0 through ASN1Utils. It encodes
 * back as an octet string with implicit context tag 0. Only getInstance can create one, since the
 * constructor is private.
 */
package de.zalvenex.eid.card.asn1.pace;

import de.zalvenex.eid.card.api.ByteArray;
import de.zalvenex.eid.card.asn1.ASN1Utils;
import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERTaggedObject;

import java.io.IOException;

public final class EncryptedNonce implements ASN1Encodable {

  private final ByteArray bytes;

  private EncryptedNonce(final ByteArray bytes) {
    this.bytes = bytes;
  }

  public static EncryptedNonce getInstance(final ASN1Primitive o) throws IOException {
    return new EncryptedNonce(ASN1Utils.extractByteArrayFromTaggedOctetString(0, o));
  }

  @Override
  public ASN1Primitive toASN1Primitive() {
    return new DERTaggedObject(false, 0, new DEROctetString(bytes.getBytes()));
  }

  public ByteArray getBytes() {
    return bytes;
  }

}
