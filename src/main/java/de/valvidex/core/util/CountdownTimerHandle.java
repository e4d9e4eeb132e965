/*
 * Wraps an Android CountDownTimer behind the TimerHandle interface and forwards each tick and the
 * finish to the listener given at construction. start and cancel pass straight to the wrapped
 * timer, and start returns the handle itself so creating and starting can be chained.
 */
package de.valvidex.core.util;

import android.os.CountDownTimer;

final class CountdownTimerHandle implements TimerHandle {
    private CountDownTimer timer;

    @Override
    public final void cancel() {
        CountDownTimer countDownTimer = this.timer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public final TimerHandle start() {
        CountDownTimer countDownTimer = this.timer;
        if (countDownTimer != null) {
            countDownTimer.start();
        }

        return this;
    }

    CountdownTimerHandle(int millisInFuture, int countDownInterval, TimerFactory.TimerListener listener) {
        this.timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                listener.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }
        };
    }
}
