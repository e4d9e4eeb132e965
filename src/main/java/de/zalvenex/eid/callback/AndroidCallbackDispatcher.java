/*
 * Queues each non-null callback on the main looper, so it runs later on the UI thread, and drops
 * null callbacks silently.
 */
package de.zalvenex.eid.callback;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts callbacks to the main thread.
 */
public class AndroidCallbackDispatcher implements CallbackDispatcher {

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void dispatch(Runnable runnable) {
        if (runnable != null) {
            handler.post(runnable);
        }
    }
}
