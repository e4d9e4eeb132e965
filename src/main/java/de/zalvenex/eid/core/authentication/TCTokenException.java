package de.zalvenex.eid.core.authentication;

/**
 * The TC token could not be fetched or read.
 */
public class TCTokenException extends Exception {

    private static final long serialVersionUID = 1L;

    public TCTokenException(String message, Throwable cause) {
        super(message, cause);
    }
}
