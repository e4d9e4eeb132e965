package de.zalvenex.eid.card;

import de.zalvenex.eid.card.api.CardProcessingException;

/**
 * The card answered with a status word the command does not accept.
 */
public class StatusWordException extends CardProcessingException {

    private static final long serialVersionUID = 1L;

    private final short statusWord;

    public StatusWordException(short statusWord) {
        super(String.format("Unexpected status word %04X", statusWord & 0xffff));
        this.statusWord = statusWord;
    }

    public short getStatusWord() {
        return statusWord;
    }
}
