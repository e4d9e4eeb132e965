/*
 * Controls a created timer: start returns the same handle, and cancel stops it.
 */
package de.valvidex.core.util;

public interface TimerHandle {
    void cancel();

    TimerHandle start();
}
