package de.zalvenex.eid.core;

/**
 * The process was told to stop.
 */
public class StopException extends Exception {

    private static final long serialVersionUID = 1L;

    public StopException() {
        super("Process stopped");
    }
}
