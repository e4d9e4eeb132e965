package de.zalvenex.eid.core.authentication.paos;

/**
 * The PAOS exchange cannot go on because of what the client found or did.
 */
public class PAOSException extends Exception {

    private static final long serialVersionUID = 1L;

    public PAOSException(String message) {
        super(message);
    }

    public PAOSException(String message, Throwable cause) {
        super(message, cause);
    }
}
