/*
 * Holds one mutable position array set to -200 on both axes.
 */
package de.valvidex.core.util;

public final class OffscreenPoint {
    public float[] offscreenPosition = new float[]{
            -200.0F, -200.0F
    };
}
