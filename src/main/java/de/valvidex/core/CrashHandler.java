/*
 * Installs a process-wide uncaught-exception handler that shows a short crash toast from string
 * resources and then passes the failure to whichever default handler was set before, keeping that
 * earlier handler's behaviour.
 */
package de.valvidex.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;

import de.valvidex.render.R;

public final class CrashHandler {

    private Thread.UncaughtExceptionHandler previousHandler;

    public final void install(Application application) {

        // Captured before the new handler is set; reading it afterwards would return the lambda
        // itself and make it call itself forever.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        this.previousHandler = previous;

        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {

            // A failure while building or showing the toast is swallowed so the crash still
            // reaches the earlier handler.
            try {
                Toast.makeText(application, application.getString(R.string.idnow_platform_crash_mesasge), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                // ignore if showing the toast fails
            }

            // With no earlier handler the lambda returns after the toast and nothing further
            // handles the exception here.
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        });

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public final void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public final void onActivityStarted(@NonNull Activity activity) {

            }

            @Override
            public final void onActivityResumed(@NonNull Activity activity) {

            }

            @Override
            public final void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public final void onActivityStopped(@NonNull Activity activity) {

            }

            @Override
            public final void onActivitySaveInstanceState(@NonNull Activity activity, Bundle outState) {

            }

            @Override
            public final void onActivityDestroyed(@NonNull Activity activity) {
            }
        });
    }
}
