/*
 * Encrypts and decrypts with AES in CBC mode using two SpongyCastle ciphers, one per direction,
 * keyed together by the init overloads. Every overload funnels into the private init, which checks
 * for a 16-byte key, creates fresh ciphers and gives both the same key and IV. encrypt and decrypt
 * share processBytes, which runs the whole message through the cipher and finalises it. No padding
 * is added here, so input must already fill whole blocks. Calling encrypt or decrypt before init
 * fails because the cipher fields are still null.
 */
package de.zalvenex.eid.card.crypto;

import de.zalvenex.eid.card.api.ByteArray;
import de.zalvenex.eid.card.api.ImmutableByteArray;
import de.zalvenex.eid.core.support.Optional;
import org.spongycastle.crypto.BufferedBlockCipher;
import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.engines.AESEngine;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;

/**
 * AES-128-CBC. Capable of Encrypting and Decrypting Data.
 */
public class AES128CBCCipher {

    private static final int AES128_KEY_LENGTH = 16;

    private BufferedBlockCipher decryptCipher;
    private BufferedBlockCipher encryptCipher;
    private int blockSize;

    public void init(KeyParameter key, ByteArray iv) {
        init(key.getKey(), Optional.of(iv.getBytes()));
    }

    public void init(KeyParameter key) {
        init(key.getKey(), Optional.empty());
    }

    public void init(ByteArray key) {
        init(key.getBytes(), Optional.empty());
    }

    private void init(byte[] key, Optional<byte[]> optionalIv) {
        // Only AES-128 keys pass; a 24- or 32-byte key is rejected even though AES itself accepts
        // it.
        if (key.length != AES128_KEY_LENGTH) {
            throw new IllegalArgumentException("Invalid Key Length, should be 16 bytes");
        }
        KeyParameter params = new KeyParameter(key);
        decryptCipher = createCipher();
        encryptCipher = createCipher();
        // 16 for AES; the padding subclass reads it through getBlockSize, so it stays 0 until init
        // has run.
        blockSize = encryptCipher.getBlockSize();

        // without an explicit IV an all-zero IV of block size is used
        byte[] iv = optionalIv.orElseGet(this::defaultIV);
        ParametersWithIV pIV = new ParametersWithIV(params, iv);
        decryptCipher.init(false, pIV);
        encryptCipher.init(true, pIV);
    }

    private byte[] defaultIV() {
        blockSize = encryptCipher.getBlockSize();
        return new byte[blockSize];
    }

    public ByteArray encrypt(ByteArray b) throws InvalidCipherTextException {
        return processBytes(b, encryptCipher);
    }

    private ByteArray processBytes(ByteArray b, BufferedBlockCipher cipher) throws InvalidCipherTextException {
        // Sizes the output from the input length, e.g. a 32-byte input yields a 32-byte buffer.
        byte[] result = new byte[cipher.getOutputSize(b.size())];
        int offset = cipher.processBytes(b.getBytes(), 0, b.size(), result, 0);
        // Input that is not a multiple of 16 bytes is rejected here. doFinal also resets the
        // cipher, so each encrypt or decrypt call starts again from the IV.
        cipher.doFinal(result, offset);
        return ImmutableByteArray.of(result);
    }

    public ByteArray decrypt(ByteArray b) throws InvalidCipherTextException {
        return processBytes(b, decryptCipher);
    }

    private BufferedBlockCipher createCipher() {
        return new BufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
    }

    int getBlockSize() {
        return blockSize;
    }

}
