/*
 * Measures the time between successive tick calls and splits it into the public minutes, seconds
 * and millis fields; reset zeroes all of them.
 */
package de.valvidex.core.util;

public class ElapsedTimer {
  private static final String TAG = "ElapsedTimer";

  private long timestampMillis;
  private long lastTickMillis;
  private long deltaMillis;

  public int minutes;
  public int seconds;
  public int millis;

  public final void tick() {
    final long nowMillis = System.currentTimeMillis();
    this.timestampMillis = nowMillis;
    this.deltaMillis = nowMillis - this.lastTickMillis;
    this.lastTickMillis = nowMillis;

    // seconds holds total seconds, not the remainder after minutes: a 125500 ms delta gives
    // seconds 125, millis 500 and minutes 2.
    this.seconds = (int)(deltaMillis / 1000L);
    this.millis = (int)(deltaMillis - this.seconds * 1000);
    this.minutes = this.seconds / 60;
  }

  public final void reset() {
    this.timestampMillis = 0;
    this.lastTickMillis = 0;
    this.deltaMillis = 0;
    this.minutes = 0;
    this.seconds = 0;
    this.millis = 0;
  }
}
