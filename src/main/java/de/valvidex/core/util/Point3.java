/*
 * Homogeneous point with x, y and w in a three-element array; normalize returns a new point (x/w,
 * y/w, 1), e.g. (4, 6, 2) gives (2, 3, 1).
 */
package de.valvidex.core.util;

public final class Point3 {

    public float[] coords;

    public Point3(float x, float y, float z) {
        this.coords = new float[]{x,y,z};
    }

    public static Point3 zero() {
        return new Point3(0,0,0);
    }

    public final Point3 normalize() {
        float x = this.coords[0];
        float y = this.coords[1];
        float w = this.coords[2];
        return new Point3(x / w, y / w, 1);
    }
}
