package de.zalvenex.eid.card.api;

/**
 * The card answered, but the answer could not be built or used.
 */
public class CardProcessingException extends Exception {

    private static final long serialVersionUID = 1L;

    public CardProcessingException(String message) {
        super(message);
    }

    public CardProcessingException(String message, Throwable cause) {
        super(message, cause);
    }
}
