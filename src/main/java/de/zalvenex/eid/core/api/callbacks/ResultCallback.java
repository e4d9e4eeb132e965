package de.zalvenex.eid.core.api.callbacks;

/**
 * Final outcome of a process; exactly one of these is called.
 */
public interface ResultCallback {

    void onSuccess();

    void onError();

    void onStopped();

    void onELNotSupported();
}
