/*
 * Byte-array nonce with value semantics. Copies go in and out, so holders cannot alter its
 * content, and equality and hashing follow the bytes.
 */
package de.zalvenex.eid.card.pace.crypto;

import java.util.Arrays;

public final class ImmutableNonce implements Nonce {
  private final byte[] bytes;

  private ImmutableNonce(byte[] sharedSecret) {
    // Cloning here and in getBytes keeps the stored array private. Changing the caller's array
    // after construction has no effect.
    this.bytes = sharedSecret.clone();
  }

  public byte[] getBytes() {
    return bytes.clone();
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    return obj instanceof ImmutableNonce && equalTo((ImmutableNonce) obj);
  }

  private boolean equalTo(ImmutableNonce another) {
    return Arrays.equals(bytes, another.bytes);
  }

  @Override
  public int hashCode() {
    // Based only on the array content, so two nonces with equal bytes hash alike, matching equals.
    return 177573 + Arrays.hashCode(bytes);
  }

  @Override
  public String toString() {
    return "Nonce{" +
            "bytes=" + Arrays.toString(bytes) +
            '}';
  }

  public static ImmutableNonce of(byte[] eidNonce) {
    return new ImmutableNonce(eidNonce);
  }
}
