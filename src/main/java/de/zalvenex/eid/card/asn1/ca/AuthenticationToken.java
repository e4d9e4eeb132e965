/*
 * Read-only holder for an authentication token decoded from an ASN.1 primitive. getInstance
 * extracts the octet string contents under tag 2 through ASN1Utils, and the private constructor
 * allows no other way to build one.
 */
package de.zalvenex.eid.card.asn1.ca;

import de.zalvenex.eid.card.api.ByteArray;
import de.zalvenex.eid.card.asn1.ASN1Utils;
import org.spongycastle.asn1.ASN1Primitive;

import java.io.IOException;

public final class AuthenticationToken {

  private final ByteArray bytes;

  private AuthenticationToken(final ByteArray bytes) {
    this.bytes = bytes;
  }

  public static AuthenticationToken getInstance(final ASN1Primitive o) throws IOException {
    return new AuthenticationToken(ASN1Utils.extractByteArrayFromTaggedOctetString(2, o));
  }

  public ByteArray getBytes() {
    return bytes;
  }
}
