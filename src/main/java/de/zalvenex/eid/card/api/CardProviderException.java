package de.zalvenex.eid.card.api;

/**
 * The card provider can deliver no card any more.
 */
public class CardProviderException extends Exception {

    private static final long serialVersionUID = 1L;

    public CardProviderException(String message) {
        super(message);
    }

    public CardProviderException(String message, Throwable cause) {
        super(message, cause);
    }
}
