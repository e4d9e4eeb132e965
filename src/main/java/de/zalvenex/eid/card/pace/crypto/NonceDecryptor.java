/*
 * Recovers the plain nonce from the card's encrypted nonce. It derives an AES-128 key from the
 * user secret with key type 3, then decrypts with AES-CBC.
 */
package de.zalvenex.eid.card.pace.crypto;

import de.zalvenex.eid.card.asn1.pace.EncryptedNonce;
import de.zalvenex.eid.card.crypto.AES128CBCCipher;
import de.zalvenex.eid.card.pace.Secret;
import org.spongycastle.crypto.InvalidCipherTextException;

public final class NonceDecryptor {
  private final KeyDerivationFunction keyDerivationFunction = new KeyDerivationFunction();
  private final AES128CBCCipher cipher = new AES128CBCCipher();

  public Nonce decrypt(EncryptedNonce encryptedNonce, Secret secret) throws InvalidCipherTextException {
    // The shared cipher is re-initialised on every call, so each decryption uses the key for the
    // secret currently passed.
    cipher.init(keyDerivationFunction.deriveAES128Key(secret, 3));
    return ImmutableNonce.of(cipher.decrypt(encryptedNonce.getBytes()).getBytes());
  }
}
