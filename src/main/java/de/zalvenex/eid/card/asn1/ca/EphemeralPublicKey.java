/*
 * Holds a chip authentication ephemeral public key as an uncompressed EC point and encodes it as
 * an implicitly tagged octet string with context tag 0. The constructor prepends the 0x04 prefix
 * when the input does not already look uncompressed.
 */
package de.zalvenex.eid.card.asn1.ca;

import de.zalvenex.eid.card.api.ByteArray;
import de.zalvenex.eid.card.api.ImmutableByteArray;
import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERTaggedObject;
import org.spongycastle.util.Arrays;

public final class EphemeralPublicKey implements ASN1Encodable {

  private final ByteArray bytes;

  public EphemeralPublicKey(final ByteArray bytes) {
    final byte[] array = bytes.getBytes();
    // Example: 65 bytes that start with 0x04 are kept as they are, and 64 raw coordinate bytes
    // become 65 with 0x04 in front. An empty array throws on array[0].
    if (array[0] == 0x04 && array.length % 2 == 1) {
      // first byte and odd length (prefix plus two equal-length coordinates) signal uncompressed EC point
      this.bytes = bytes;
    } else {
      final byte[] prepend = Arrays.prepend(array, (byte) 0x04);
      this.bytes = ImmutableByteArray.of(prepend);
    }
  }

  @Override
  public ASN1Primitive toASN1Primitive() {
    return new DERTaggedObject(false, 0, new DEROctetString(bytes.getBytes()));
  }

  public ByteArray getBytes() {
    return bytes;
  }
}
