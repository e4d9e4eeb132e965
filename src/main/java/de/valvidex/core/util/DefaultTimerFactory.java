/*
 * TimerFactory that builds a new CountdownTimerHandle for every request; the caller must still
 * call start.
 */
package de.valvidex.core.util;

public final class DefaultTimerFactory implements TimerFactory {
    @Override
    public final TimerHandle createTimer(int millisInFuture, int countDownInterval, TimerFactory.TimerListener listener) {
        return new CountdownTimerHandle(millisInFuture, countDownInterval, listener);
    }
}
