/*
 * Pads and unpads byte data for the AES cipher and CMAC classes, using a given BlockCipherPadding
 * scheme.
 */
package de.zalvenex.eid.card.crypto;

import de.zalvenex.eid.card.api.ByteArray;
import de.zalvenex.eid.card.api.ImmutableByteArray;
import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.paddings.BlockCipherPadding;
import org.spongycastle.util.Arrays;

public final class CryptoUtils {

    private CryptoUtils() {

    }

    public static ByteArray addPadding(ByteArray array, BlockCipherPadding padding, int blockSize) {
        return ImmutableByteArray.of(addPadding(array.getBytes(), padding, blockSize));
    }

    public static byte[] addPadding(byte[] data, BlockCipherPadding padding, int blockSize) {
        // always adds at least one byte, so full blocks get a whole extra block of padding
        byte[] copy = Arrays
                .copyOf(data,
                        (data.length / blockSize + 1) * blockSize);

        // Fills the bytes after the original data, starting at data.length, with the scheme's
        // padding.
        padding.addPadding(copy, data.length);
        return copy;
    }

    static ByteArray removePadding(ByteArray input, BlockCipherPadding padding) throws InvalidCipherTextException {
        byte[] bytes = input.getBytes();
        // padCount reads the padding length from the end and throws InvalidCipherTextException if
        // the padding is malformed. For example, a count of 12 on 32 bytes keeps the first 20.
        int count = padding.padCount(bytes);
        return ImmutableByteArray.of(Arrays.copyOfRange(bytes, 0, bytes.length - count));
    }

}
