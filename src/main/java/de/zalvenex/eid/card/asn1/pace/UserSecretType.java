/*
 * Lists the user secret kinds with their key reference bytes. Each is encoded once, at enum
 * initialization, as a KeyReference with implicit tag 3, and toASN1Primitive returns that cached
 * primitive.
 */
package de.zalvenex.eid.card.asn1.pace;

import de.zalvenex.eid.card.asn1.KeyReference;
import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1Primitive;

public enum UserSecretType implements ASN1Encodable {

  CAN((byte) 0x02),
  PIN((byte) 0x03),
  PUK((byte) 0x04);

  private final ASN1Primitive identifier;

  UserSecretType(final byte identifier) {
    this.identifier = new KeyReference(identifier).toASN1Primitive();
  }

  @Override
  public ASN1Primitive toASN1Primitive() {
    return identifier;
  }

}
