/*
 * Reads a whole elementary file from the card by sending READ BINARY commands repeatedly and
 * joining the returned chunks. read drives the loop, and transceive sends one chunk request per
 * call. handleResponse turns each reply into its data, or an empty array when the reply has none.
 * The joined bytes then go to the caller's DataHandler.
 */
package de.zalvenex.eid.card;

import de.zalvenex.eid.card.api.CLA;
import de.zalvenex.eid.card.api.Card;
import de.zalvenex.eid.card.api.CardLostException;
import de.zalvenex.eid.card.api.CardProcessingException;
import de.zalvenex.eid.card.api.Case;
import de.zalvenex.eid.card.api.ImmutableByteArray;
import de.zalvenex.eid.card.api.ImmutableCommandAPDU;
import de.zalvenex.eid.card.api.ResponseAPDU;
import org.spongycastle.util.encoders.Hex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileReader {

    private static final Logger LOGGER = LoggerFactory.getLogger(FileReader.class);

    private static final byte[] EMPTY = new byte[0];

    private static final int READ_BINARY_INS = 0xb0;
    private static final int SFI_BIT_MASK = 0x80;

    private final Card card;

    public FileReader(Card card) {
        this.card = card;
    }

    /**
     * The loop stops at the first empty chunk, so any reply without data ends the file, whatever
     * its status word. If even the first chunk is empty, it throws "Missing data", and an
     * IOException from the buffer is wrapped in CardProcessingException.
     */
    public <T> T read(byte efSfi, DataHandler<T> handler) throws CardLostException, CardProcessingException {
        try (var buffer = new ByteArrayOutputStream()) {
            var readChunk = transceive(efSfi, (short) buffer.size());
            while (readChunk.length > 0) {
                buffer.write(readChunk);
                readChunk = transceive(efSfi, (short) buffer.size());
            }
            if (buffer.size() <= 0) {
                throw new CardProcessingException("Missing data");
            }
            return handler.handle(buffer.toByteArray());
        } catch (IOException e) {
            throw new CardProcessingException("Failed to read binary data", e);
        }
    }

    private byte[] transceive(byte efSfi, short offset) throws CardLostException, CardProcessingException {
        var commandData = getAPDUBytes(efSfi, offset);
        LOGGER.trace("File Reader APDU: {}", Hex.toHexString(commandData));
        ImmutableCommandAPDU<byte[]> apdu = ImmutableCommandAPDU.<byte[]>builder()
            .isExtendedLength(false)
            .getCase(Case.RECEIVING_DATA)
            .cLA(CLA.PLAIN)
            .bytes(ImmutableByteArray.of(commandData))
            .responseHandler(this::handleResponse)
            .build();
        return card.transceive(apdu);
    }

    private byte[] handleResponse(ResponseAPDU responseAPDU) {
        return responseAPDU.getData().orElse(EMPTY);
    }

    /**
     * Builds CLA 00, INS B0, P1, P2, Le 00. At offset 0, P1 holds the short file identifier with
     * bit 0x80 set, so identifier 0x1D gives 00 B0 9D 00 00. Otherwise P1-P2 hold the offset, high
     * byte first, so offset 224 gives 00 B0 00 E0 00.
     */
    private byte[] getAPDUBytes(byte efSfi, short offset) {
        var bb = ByteBuffer.allocate(5);
        bb.put((byte) 0x00);
        bb.put((byte) READ_BINARY_INS);
        if (offset == 0) {
            bb.put((byte) (efSfi | SFI_BIT_MASK));
            bb.put((byte) 0x00);
        } else {
            bb.putShort(offset);
        }
        bb.put((byte) 0x00); // Length = 0
        return bb.array();
    }

    public interface DataHandler<T> {
        T handle(byte[] file) throws CardProcessingException;
    }

}
