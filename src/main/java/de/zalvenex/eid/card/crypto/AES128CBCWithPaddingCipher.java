/*
 * Adds a pluggable block padding around the unpadded AES-128-CBC cipher. encrypt pads the
 * plaintext to the parent's block size before encrypting, and decrypt strips the padding after
 * decrypting. init must come first, because the block size is zero until then.
 */
package de.zalvenex.eid.card.crypto;

import de.zalvenex.eid.card.api.ByteArray;
import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.paddings.BlockCipherPadding;

/**
 * AES-128-CBC with added padding capabilities. Capable of Encrypting and Decrypting Data.
 */
public final class AES128CBCWithPaddingCipher extends AES128CBCCipher {

    private final BlockCipherPadding padding;

    public AES128CBCWithPaddingCipher(BlockCipherPadding padding) {
        this.padding = padding;
    }

    @Override
    public ByteArray encrypt(ByteArray b) throws InvalidCipherTextException {
        return super.encrypt(CryptoUtils.addPadding(b, padding, getBlockSize()));
    }

    @Override
    public ByteArray decrypt(ByteArray b) throws InvalidCipherTextException {
        return CryptoUtils.removePadding(super.decrypt(b), padding);
    }

}
