package de.zalvenex.eid.card.pace;

/**
 * PACE could not be completed for a reason other than a wrong or unusable password.
 */
public class PACEException extends Exception {

    private static final long serialVersionUID = 1L;

    public PACEException(String message) {
        super(message);
    }

    public PACEException(String message, Throwable cause) {
        super(message, cause);
    }
}
