/*
 * Holds a 3x3 float matrix as nine row-major values and applies it to homogeneous points:
 * transformPoint multiplies it by a Point3's coordinates, and transformPoints maps that over a
 * PointList into a new list.
 */
package de.valvidex.core.util;

public class Matrix3x3 {
  private float[] elements;

  public enum MatrixOrder {
    ROW_MAJOR,
    COLUMN_MAJOR
  }

  public Matrix3x3(float a, float b, float c,
         float d, float e, float f,
         float g, float h, float i) {
    elements = new float[]{a, b, c, d, e, f, g, h, i};
  }

  /**
   * Row-major lookup: row 1, column 2 reads index 5.
   */
  private float valueAt(int row, int col) {
    return elements[row * 3 + col];
  }

  public static Matrix3x3 create(float[] values, MatrixOrder order) {
    if (order == MatrixOrder.ROW_MAJOR) {
      return new Matrix3x3(
          values[0], values[1], values[2],
          values[3], values[4], values[5],
          values[6], values[7], values[8]);
    }

    // Column-major input is transposed into row-major storage, so values[3] becomes row 0, column
    // 1; either order needs at least nine values.
    return new Matrix3x3(
        values[0], values[3], values[6],
        values[1], values[4], values[7],
        values[2], values[5], values[8]);
  }

  public final Point3 transformPoint(Point3 input) {
    Point3 result = Point3.zero();

    for (int i = 0; i < 3; i++) {
      float value = 0;
      for (int j = 0; j < 3; j++) {
        value += this.valueAt(i, j) * input.coords[j];
      }
      result.coords[i] = value;
    }

    // The result keeps its third coordinate; call normalize to divide by it.
    return result;
  }

  public final PointList transformPoints(final PointList input) {
    PointList result = new PointList();
    for (int i = 0; i < input.points.size(); i++) {
      result.addPoint(this.transformPoint(input.getPoint(i)));
    }
    return result;
  }

  @Override
  public String toString() {
    return String.format("%9.05f %9.05f %9.05f\n" +
            "%9.05f %9.05f %9.05f\n" +
            "%9.05f %9.05f %9.05f\n",
        elements[0], elements[1], elements[2],
        elements[3], elements[4], elements[5],
        elements[6], elements[7], elements[8]
    );
  }
}
