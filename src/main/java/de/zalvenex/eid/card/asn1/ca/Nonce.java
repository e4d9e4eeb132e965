/*
 * Read-only holder for a nonce decoded from an ASN.1 primitive. getInstance takes the octet string
 * contents under tag 1 through ASN1Utils, and the private constructor allows no other way in.
 */
package de.zalvenex.eid.card.asn1.ca;

import de.zalvenex.eid.card.api.ByteArray;
import de.zalvenex.eid.card.asn1.ASN1Utils;
import org.spongycastle.asn1.ASN1Primitive;

import java.io.IOException;

public final class Nonce {

  private final ByteArray bytes;

  private Nonce(final ByteArray bytes) {
    this.bytes = bytes;
  }

  public static Nonce getInstance(final ASN1Primitive o) throws IOException {
    return new Nonce(ASN1Utils.extractByteArrayFromTaggedOctetString(1, o));
  }

  public ByteArray getBytes() {
    return bytes;
  }

}
