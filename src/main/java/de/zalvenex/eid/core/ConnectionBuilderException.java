package de.zalvenex.eid.core;

/**
 * A connection to a server could not be opened.
 */
public class ConnectionBuilderException extends Exception {

    private static final long serialVersionUID = 1L;

    public ConnectionBuilderException(String message, Throwable cause) {
        super(message, cause);
    }
}
