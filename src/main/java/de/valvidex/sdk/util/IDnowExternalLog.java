package de.valvidex.sdk.util;

import android.content.Context;

/**
 * Log of events the SDK reports beside its own debug log, tagged with the app's package and the
 * event level (LogEventTypeEnum.get()).
 */
public class IDnowExternalLog {

    private static final String LOGTAG = "IDNOW_EXTERNAL_LOG";

    public static void logExternally(Context context, String message, String eventType) {
        String source = context != null ? context.getPackageName() : "";
        if (LogEventTypeEnum.ERROR.get().equals(eventType)) {
            Util_Log.e(LOGTAG, source + ": " + message);
        } else {
            Util_Log.i(LOGTAG, source + ": " + message);
        }
    }
}
