/*
 * Holds a PACE authentication token as bytes. Parsing and encoding use different tags: a token is
 * read from tag 6 but encoded under implicit context tag 5. Equality and hash code depend only on
 * the wrapped bytes, so tokens with equal ByteArray values can be compared directly.
 */
package de.zalvenex.eid.card.asn1.pace;

import de.zalvenex.eid.card.api.ByteArray;
import de.zalvenex.eid.card.asn1.ASN1Utils;
import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERTaggedObject;

import java.io.IOException;
import java.util.Objects;

public final class AuthenticationToken implements ASN1Encodable {

  private final ByteArray bytes;

  public AuthenticationToken(final ByteArray bytes) {
    this.bytes = bytes;
  }

  public static AuthenticationToken getInstance(final ASN1Primitive o) throws IOException {
    return new AuthenticationToken(ASN1Utils.extractByteArrayFromTaggedOctetString(6, o));
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof AuthenticationToken)) {
      return false;
    }
    final AuthenticationToken that = (AuthenticationToken) o;
    // Delegates to ByteArray equality, which keeps equals consistent with hashCode below; two null
    // byte fields also count as equal.
    return Objects.equals(bytes, that.bytes);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(bytes);
  }

  @Override
  public ASN1Primitive toASN1Primitive() {
    return new DERTaggedObject(false, 5, new DEROctetString(bytes.getBytes()));
  }

  public ByteArray getBytes() {
    return bytes;
  }
}
