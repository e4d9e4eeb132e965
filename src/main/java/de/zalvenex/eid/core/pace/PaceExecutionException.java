package de.zalvenex.eid.core.pace;

/**
 * PACE could not be run to the end with the passwords at hand.
 */
public class PaceExecutionException extends Exception {

    private static final long serialVersionUID = 1L;

    public PaceExecutionException(String message) {
        super(message);
    }

    public PaceExecutionException(Throwable cause) {
        super(cause);
    }
}
