/*
 * Builds a cancellable countdown timer that reports each tick and the finish to a listener.
 */
package de.valvidex.core.util;

public interface TimerFactory {
    TimerHandle createTimer(int millisInFuture, int countDownInterval, TimerListener listener);

    public interface TimerListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }
}
