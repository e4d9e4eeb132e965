package de.zalvenex.eid.card.api;

/**
 * The reader cannot send extended length APDUs.
 */
public class ELNotSupportedException extends Exception {

    private static final long serialVersionUID = 1L;

    public ELNotSupportedException(String message) {
        super(message);
    }
}
