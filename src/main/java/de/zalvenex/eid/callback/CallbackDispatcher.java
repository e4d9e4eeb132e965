package de.zalvenex.eid.callback;

/**
 * Runs callbacks to the app on the thread the app wants them on.
 */
public interface CallbackDispatcher {

    void dispatch(Runnable runnable);
}
