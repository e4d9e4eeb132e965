package de.zalvenex.eid.core.callback;

/**
 * A callback to the app was not answered in time.
 */
public class CallbackException extends Exception {

    private static final long serialVersionUID = 1L;

    public CallbackException(String message) {
        super(message);
    }
}
