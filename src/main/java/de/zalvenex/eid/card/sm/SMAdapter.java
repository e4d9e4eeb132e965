package de.zalvenex.eid.card.sm;

import de.zalvenex.eid.card.api.Card;
import de.zalvenex.eid.card.api.CardLostException;
import de.zalvenex.eid.card.api.CardProcessingException;
import de.zalvenex.eid.card.api.CommandAPDU;
import de.zalvenex.eid.card.api.ResponseAPDU;

/**
 * A card seen through a secure messaging session: every command is wrapped before it goes to the
 * card behind, and every response is checked and deciphered before the command's own handler sees
 * it.
 */
public class SMAdapter implements Card {

    private final Card card;
    private final SMHandler smHandler;

    public SMAdapter(Card card, SMKeys smKeys) {
        this.card = card;
        this.smHandler = new SMHandler(new SMCryptoProvider(smKeys));
    }

    @Override
    public synchronized <R> R transceive(CommandAPDU<R> commandAPDU) throws CardLostException, CardProcessingException {
        final ResponseAPDU plainResponse = card.transceive(smHandler.encrypt(commandAPDU));
        return commandAPDU.getResponseHandler().handle(plainResponse);
    }

    /**
     * The card behind the secure messaging session.
     */
    public Card getCard() {
        return card;
    }
}
