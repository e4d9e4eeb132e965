/*
 * Stores four corner points as a flat array x1,y1 to x4,y4 and derives new quadrilaterals by
 * scaling or shifting; each of those operations returns a fresh object and leaves the current one
 * unchanged. It converts to and from the Corners type and computes an integer bounding box, width,
 * height and a bounds check from the eight values.
 */
package de.valvidex.core.util;

import de.valvidex.ai.websocket.Corners;

import java.util.Arrays;

public class Quadrilateral {
    private static final String TAG = "Quadrilateral";

    /**
     * Eight floats, x then y for each of the four corners in order; the methods below index it
     * directly and assume that length.
     */
    public float[] coordinates;

    private Quadrilateral(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        this.coordinates = new float[] {x1, y1, x2, y2, x3, y3, x4, y4};
    }

    /**
     * A null point at index 0 to 3 is replaced by Point3.zero(), so a short list still yields
     * eight values. Only coords[0] and coords[1] of each point are used, and any further
     * coordinate is dropped.
     */
    public Quadrilateral(PointList pl) {
        Point3 p1 = pl.getPoint(0);
        if (p1 == null) {
            p1 = Point3.zero();
        }

        Point3 p2 = pl.getPoint(1);
        if (p2 == null) {
            p2 = Point3.zero();
        }

        Point3 p3 = pl.getPoint(2);
        if (p3 == null) {
            p3 = Point3.zero();
        }

        Point3 p4 = pl.getPoint(3);
        if (p4 == null) {
            p4 = Point3.zero();
        }

        this.coordinates = new float[] {p1.coords[0], p1.coords[1], p2.coords[0], p2.coords[1], p3.coords[0], p3.coords[1], p4.coords[0], p4.coords[1]};

    }

    // Reads the coordinates without using them
    public final void unpack() {
        float[] arr;
        if ((arr = this.coordinates) != null) {
            float x1 = arr[0];
            float y1 = arr[1];
            float x2 = arr[2];
            float y2 = arr[3];
            float x3 = arr[4];
            float y3 = arr[5];
            float x4 = arr[6];
            float y4 = arr[7];
        }
    }

    /**
     * Passes the eight values in the same corner order; a null or shorter array throws.
     */
    public final Corners toCorners() {
        float[] arr = this.coordinates;
        return new Corners(
                arr[0],  // x1
                arr[1],  // y1
                arr[2],  // x2
                arr[3],  // y2
                arr[4],  // x3
                arr[5],  // y3
                arr[6],  // x4
                arr[7]   // y4
        );
    }

    /**
     * Multiplies x values by scaleWidth and y values by scaleHeight, so corner (100, 50) with
     * factors 2 and 0.5 becomes (200, 25).
     */
    public final Quadrilateral scale(float scaleWidth, float scaleHeight) {
        float x1 = this.coordinates[0] * scaleWidth;
        float x2 = this.coordinates[2] * scaleWidth;
        float x3 = this.coordinates[4] * scaleWidth;
        float x4 = this.coordinates[6] * scaleWidth;

        float y1 = this.coordinates[1] * scaleHeight;
        float y2 = this.coordinates[3] * scaleHeight;
        float y3 = this.coordinates[5] * scaleHeight;
        float y4 = this.coordinates[7] * scaleHeight;
        return new Quadrilateral(x1, y1, x2, y2, x3, y3, x4, y4);
    }

    /**
     * Applies one factor to both axes, so the shape keeps its proportions.
     */
    public final Quadrilateral scaleUniform(float scale) {
        float x1 = this.coordinates[0] * scale;
        float x2 = this.coordinates[2] * scale;
        float x3 = this.coordinates[4] * scale;
        float x4 = this.coordinates[6] * scale;

        float y1 = this.coordinates[1] * scale;
        float y2 = this.coordinates[3] * scale;
        float y3 = this.coordinates[5] * scale;
        float y4 = this.coordinates[7] * scale;
        return new Quadrilateral(x1, y1, x2, y2, x3, y3, x4, y4);
    }

    /**
     * Subtracts the offset rather than adding it, so translate(10, 5) moves (12, 7) to (2, 2).
     */
    private Quadrilateral translate(float x, float y) {
        float x1 = this.coordinates[0] - x;
        float y1 = this.coordinates[1] - y;
        float x2 = this.coordinates[2] - x;
        float y2 = this.coordinates[3] - y;
        float x3 = this.coordinates[4] - x;
        float y3 = this.coordinates[5] - y;
        float x4 = this.coordinates[6] - x;
        float y4 = this.coordinates[7] - y;
        return new Quadrilateral(x1, y1, x2, y2, x3, y3, x4, y4);
    }

    /**
     * Shifts the shape so that its bounding box starts near (0, 0). The minima are truncated to
     * int first, so with a minimum x of 10.7 the shift is 10 and the new minimum x is 0.7.
     */
    public final Quadrilateral normalize() {
        return translate((float)this.getMinX(), (float)this.getMinY());
    }

    /**
     * Sorts a copy of the four x values, so coordinates is never reordered. The int cast truncates
     * toward zero, so -0.5 becomes 0, not -1.
     */
    public final int getMinX() {
        float[] xArr = new float[4];
        xArr[0] = this.coordinates[0];
        xArr[1] = this.coordinates[2];
        xArr[2] = this.coordinates[4];
        xArr[3] = this.coordinates[6];

        Arrays.sort(xArr);
        return (int)xArr[0];
    }

    /**
     * After sorting, index 3 holds the largest x, truncated the same way.
     */
    public final int getMaxX() {
        float[] xArr = new float[4];
        xArr[0] = this.coordinates[0];
        xArr[1] = this.coordinates[2];
        xArr[2] = this.coordinates[4];
        xArr[3] = this.coordinates[6];

        Arrays.sort(xArr);
        return (int)xArr[3];
    }

    /**
     * Same approach as getMinX, applied to the y values at the odd indexes.
     */
    public final int getMinY() {
        float[] yArr = new float[4];
        yArr[0] = this.coordinates[1];
        yArr[1] = this.coordinates[3];
        yArr[2] = this.coordinates[5];
        yArr[3] = this.coordinates[7];

        Arrays.sort(yArr);
        return (int)yArr[0];
    }

    /**
     * Largest y after sorting, truncated toward zero.
     */
    public final int getMaxY() {
        float[] yArr = new float[4];
        yArr[0] = this.coordinates[1];
        yArr[1] = this.coordinates[3];
        yArr[2] = this.coordinates[5];
        yArr[3] = this.coordinates[7];

        Arrays.sort(yArr);
        return (int)yArr[3];
    }

    /**
     * Difference of the truncated extremes: x running from 10.9 to 20.2 gives 20 - 10 = 10.
     */
    public final int getWidth() {
        return getMaxX() - getMinX();
    }

    public final int getHeight() {
        return getMaxY() - getMinY();
    }

    /**
     * True when any truncated extreme lies outside 0..maxWidth or 0..maxHeight; an edge exactly on
     * a limit counts as inside. Because of truncation, a minimum x of -0.5 becomes 0 and passes.
     */
    public final boolean isOutOfBounds(int maxWidth, int maxHeight) {
        return this.getMinX() < 0 || this.getMinY() < 0 || this.getMaxX() > maxWidth || this.getMaxY() > maxHeight;
    }

    /**
     * Each getter result is cast to float before the private constructor stores it.
     */
    public static Quadrilateral fromCorners(Corners corners) {
        float x1 = (float)corners.getX1();
        float y1 = (float)corners.getY1();
        float x2 = (float)corners.getX2();
        float y2 = (float)corners.getY2();
        float x3 = (float)corners.getX3();
        float y3 = (float)corners.getY3();
        float x4 = (float)corners.getX4();
        float y4 = (float)corners.getY4();
        return new Quadrilateral(x1, y1, x2, y2, x3, y3, x4, y4);
    }
}
