package de.zalvenex.eid.card.crypto;

import de.zalvenex.eid.card.api.ByteArray;
import org.spongycastle.crypto.CipherParameters;
import org.spongycastle.crypto.paddings.BlockCipherPadding;

/**
 * AES-128-CMAC with added padding capabilities. Capable of generating MAC.
 * Takes {@link BlockCipherPadding} as padding.
 */
public class AES128CmacWithPadding extends AES128Cmac {

    private final BlockCipherPadding padding;

    public AES128CmacWithPadding(CipherParameters cP, BlockCipherPadding padding) {
        super(cP);
        this.padding = padding;
    }

    @Override
    public ByteArray generate(ByteArray array) {
        // Input is padded to whole 16-byte blocks before the MAC. A 16-byte input becomes 32
        // bytes, since padding always adds at least one byte.
        return super.generate(CryptoUtils.addPadding(array, padding, this.getBlockSize()));
    }

}
