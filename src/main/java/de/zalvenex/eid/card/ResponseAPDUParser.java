/*
 * Splits a raw card reply into its trailing two-byte status word and the data before it. The
 * result is built as an immutable ResponseAPDU.
 */
package de.zalvenex.eid.card;

import de.zalvenex.eid.card.api.ImmutableResponseAPDU;
import de.zalvenex.eid.card.api.ResponseAPDU;
import de.zalvenex.eid.core.support.Optional;
import org.spongycastle.util.encoders.Hex;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class ResponseAPDUParser {

    private static final Logger LOGGER = LoggerFactory.getLogger(ResponseAPDUParser.class);

    private ResponseAPDUParser() {
    }

    /**
     * The last two bytes become the status word, high byte first, so 01 02 90 00 gives status
     * 0x9000 and data [01, 02]. A bare 90 00 gives empty data. A null array or fewer than two
     * bytes throws IOException.
     */
    static ResponseAPDU fromBytes(byte[] bytes) throws IOException {
        if (bytes == null) {
            throw new IOException("Bytes is null");
        }
        if (bytes.length < 2) {
            throw new IOException("Invalid size of bytes");
        }

        LOGGER.trace("Parsing response apdu: {}", Hex.toHexString(bytes));

        var responseApduBuilder = ImmutableResponseAPDU.builder()
            .sW(ByteBuffer.allocate(2)
                .put(bytes[bytes.length - 2])
                .put(bytes[bytes.length - 1]).getShort(0));
        return bytes.length > 2 ? responseApduBuilder.data(Optional.of(Arrays.copyOfRange(bytes, 0, bytes.length - 2))).build() : responseApduBuilder.data(Optional.empty()).build();
    }
}
