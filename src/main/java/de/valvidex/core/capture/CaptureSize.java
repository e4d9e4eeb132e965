package de.valvidex.core.capture;

public final class CaptureSize {

    /**
     * -1 means not yet known; the first camera frame sets both.
     */
    public int width = -1;
    public int height = -1;
    public int targetWidth;
    public int targetHeight;
    /**
     * Rotation of the last camera image, in degrees (0, 90, 180 or 270).
     */
    public int rotation;
}
