/*
 * Derives a 16-byte AES key from a PACE secret and a key type number by hashing the two together
 * with SHA-1.
 */
package de.zalvenex.eid.card.pace.crypto;

import de.zalvenex.eid.card.api.ByteArray;
import de.zalvenex.eid.card.api.ImmutableByteArray;
import de.zalvenex.eid.card.pace.Secret;
import org.spongycastle.crypto.Digest;
import org.spongycastle.crypto.util.DigestFactory;

import java.nio.ByteBuffer;
import java.util.Arrays;

final class KeyDerivationFunction {
  private static final int KEY_LENGTH = 16;
  /**
   * The digest object is reused across calls. doFinal resets it, so each derivation starts from a
   * clean state.
   */
  private final Digest sha1 = DigestFactory.createSHA1();

  ByteArray deriveAES128Key(Secret secret, int keyType) {
    // The hash input is the secret bytes followed by keyType as a 4-byte big-endian int,
    // ByteBuffer's default order. For keyType 3 the last four bytes are 00 00 00 03.
    var hashInput = ByteBuffer.allocate(secret.size() + 4);
    hashInput.put(secret.getBytes());
    hashInput.putInt(keyType);
    byte[] input = hashInput.array();
    sha1.update(input, 0, input.length);
    byte[] digest = new byte[sha1.getDigestSize()];
    sha1.doFinal(digest, 0);
    // SHA-1 gives 20 bytes. Only the first 16 are kept, as the AES-128 key.
    return ImmutableByteArray.of(Arrays.copyOfRange(digest, 0, KEY_LENGTH));
  }
}
