/*
 * Checked exception for Terminal Authentication steps. It carries a message and, optionally, the
 * cause underneath.
 */
package de.zalvenex.eid.card.ta;

/**
 * Terminal Authentication failed.
 */
public class TerminalAuthenticationException extends Exception {

    private static final long serialVersionUID = 1L;

    public TerminalAuthenticationException(String message) {
        super(message);
    }

    public TerminalAuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }
}
