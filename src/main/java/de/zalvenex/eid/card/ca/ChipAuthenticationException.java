/*
 * A checked exception that extends Exception directly, so callers must catch or declare it
 * separately from CardProcessingException.
 */
package de.zalvenex.eid.card.ca;

/**
 * Chip Authentication failed.
 */
public class ChipAuthenticationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ChipAuthenticationException(String message) {
        super(message);
    }

    public ChipAuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }
}
