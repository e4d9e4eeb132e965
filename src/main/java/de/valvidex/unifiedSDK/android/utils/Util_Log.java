/*
 * Forwards each call to android.util.Log at the matching level, and drops every message when
 * logging is disabled.
 */
package de.valvidex.unifiedSDK.android.utils;

import android.util.Log;

import de.valvidex.unifiedSDK.android.UnifiedSDK;

public class Util_Log {
    /**
     * Read once from UnifiedSDK when this class is initialized, so changing the SDK's logging
     * setting afterwards does not affect these methods.
     */
    private static final boolean LOGGING_ENABLED = UnifiedSDK.isLoggingEnabled();

    public static void i(String tag, String message) {
        if (LOGGING_ENABLED) Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        if (LOGGING_ENABLED) Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        if (LOGGING_ENABLED) Log.e(tag, message, throwable);
    }

    public static void d(String tag, String message) {
        if (LOGGING_ENABLED) Log.d(tag, message);
    }

    public static void v(String tag, String message) {
        if (LOGGING_ENABLED) Log.v(tag, message);
    }

    public static void w(String tag, String message) {
        if (LOGGING_ENABLED) Log.w(tag, message);
    }
}
