/*
 * Wraps a key reference as bytes and encodes it as an implicitly tagged octet string with context
 * tag 3. The byte constructor first wraps its single byte in a one-element array.
 */
package de.zalvenex.eid.card.asn1;

import de.zalvenex.eid.card.api.ByteArray;
import de.zalvenex.eid.card.api.ImmutableByteArray;
import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERTaggedObject;

public final class KeyReference implements ASN1Encodable {

  private final ByteArray keyReference;

  public KeyReference(final byte keyReference) {
    this(ImmutableByteArray.of(new byte[] {keyReference}));
  }

  public KeyReference(final ByteArray keyReference) {
    this.keyReference = keyReference;
  }

  @Override
  public ASN1Primitive toASN1Primitive() {
    // Passing false makes the tag implicit, so [3] replaces the octet string's own tag.
    return new DERTaggedObject(false, 3, new DEROctetString(keyReference.getBytes()));
  }

}
