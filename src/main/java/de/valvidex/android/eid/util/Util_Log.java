/*
 * Gates Android logcat output behind one SDK-wide switch: each static method forwards its tag,
 * message and optional throwable to the matching android.util.Log level only when logging is
 * enabled.
 */
package de.valvidex.android.eid.util;

import android.util.Log;

import de.valvidex.android.eid.eIDSdk;

public class Util_Log {


    /**
     * Read once when the class loads, so a later change to the SDK setting does not affect logging
     * in this process.
     */
    private static final boolean LOGGING_ENABLED = eIDSdk.isLoggingEnabled();

    public static void i(final String TAG, String message) {
        if (LOGGING_ENABLED) {
            Log.i(TAG, message);
        }
    }

    public static void e(final String TAG, String message) {
        if (LOGGING_ENABLED) {
            Log.e(TAG, message);
        }
    }

    public static void e(final String TAG, String message, Throwable t) {
        if (LOGGING_ENABLED) {
            Log.e(TAG, message, t);
        }
    }

    public static void d(final String TAG, String message) {
        if (LOGGING_ENABLED) {
            Log.d(TAG, message);
        }
    }

    public static void v(final String TAG, String message) {
        if (LOGGING_ENABLED) {
            Log.v(TAG, message);
        }
    }

    public static void w(final String TAG, String message) {
        if (LOGGING_ENABLED) {
            Log.w(TAG, message);
        }
    }

}
