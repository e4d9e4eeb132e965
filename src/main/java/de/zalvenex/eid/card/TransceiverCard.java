package de.zalvenex.eid.card;

import de.zalvenex.eid.card.api.Card;
import de.zalvenex.eid.card.api.CardLostException;
import de.zalvenex.eid.card.api.CardProcessingException;
import de.zalvenex.eid.card.api.CommandAPDU;
import de.zalvenex.eid.card.api.ResponseAPDU;

import java.io.IOException;

/**
 * A card behind a raw byte channel (such as NFC IsoDep): sends the command bytes, parses the answer
 * into data and status word and hands it to the command's handler. A failing channel means the
 * card is gone.
 */
public class TransceiverCard implements Card {

    private final Transceiver transceiver;

    public TransceiverCard(Transceiver transceiver) {
        this.transceiver = transceiver;
    }

    @Override
    public <R> R transceive(CommandAPDU<R> commandAPDU) throws CardLostException, CardProcessingException {
        final byte[] response;
        try {
            response = transceiver.transceive(commandAPDU.getBytes().getBytes());
        } catch (IOException e) {
            throw new CardLostException(e);
        }
        final ResponseAPDU responseAPDU;
        try {
            responseAPDU = ResponseAPDUParser.fromBytes(response);
        } catch (IOException e) {
            throw new CardProcessingException("Invalid response apdu", e);
        }
        return commandAPDU.getResponseHandler().handle(responseAPDU);
    }

    /**
     * Exchanges raw APDU bytes with the card.
     */
    public interface Transceiver {
        byte[] transceive(byte[] command) throws IOException;
    }
}
