/*
 * Ordered list of homogeneous Point3s: createRectangle gives the four corners of a width by height
 * grid, and dehomogenizeAll returns a new list with each point normalized to w = 1.
 */
package de.valvidex.core.util;

import java.util.ArrayList;

/*
* PointList contains a list of Point3s
* The coordinates are represented in homogeneous form
* P* = P / P.3
* */

public final class PointList {
    ArrayList<Point3> points = new ArrayList<>();

    PointList() {
    }

    private  PointList(ArrayList<Point3> points) {
        this.points = points;
    }

    public final Point3 getPoint(int index) {
        // An index at or past the end returns null instead of throwing; a negative index still
        // throws.
        if(index < this.points.size())
        {
            return this.points.get(index);
        }
        return null;
    }

    public final void addPoint(final Point3 pt) {
        this.points.add(pt);
    }

    public static PointList createRectangle(float width, float height) {
        ArrayList<Point3> points = new ArrayList<>();
        points.add(new Point3(0,0,1));
        // Corners use width-1 and height-1, so a width of 640 gives x = 639.
        points.add(new Point3(width-1,0,1));
        points.add(new Point3(width-1, height-1,1));
        points.add(new Point3(0, height-1,1));
        return new PointList(points);
    }

    public final PointList dehomogenizeAll() {
        PointList dehomogenized = new PointList();
        for (Point3 point: points) {
            dehomogenized.addPoint(point.normalize());
        }
        return dehomogenized;
    }
}
