package de.zalvenex.eid.card.api;

/**
 * Base of the failures of the card connection.
 */
public class CardException extends Exception {

    private static final long serialVersionUID = 1L;

    public CardException(String message) {
        super(message);
    }

    public CardException(String message, Throwable cause) {
        super(message, cause);
    }
}
