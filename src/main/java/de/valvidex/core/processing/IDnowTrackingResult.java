/*
 * Holds the outcome of one tracking pass: the algorithm used, plus a homography and its inverse
 * built from row-major float arrays. A result counts as successful only when a homography exists.
 */
package de.valvidex.core.processing;

import de.valvidex.core.util.Matrix3x3;

public class IDnowTrackingResult {
  private Algorithm algorithm;
  private Matrix3x3 homography;
  private Matrix3x3 inverseHomography;
  
  public IDnowTrackingResult(float[] homographyValues, float[] inverseValues, String algorithmName) {
    // valueOf throws for any name other than AKAZE or LK, and for null, so construction fails
    // instead of storing a missing algorithm.
    this.algorithm = Algorithm.valueOf(algorithmName);
    // A null homography array leaves both matrices null, which successful() reports as failure;
    // inverseValues is then ignored.
    if (homographyValues == null) {
      this.homography = null;
      this.inverseHomography = null;
    } else {
      this.homography = Matrix3x3.create(homographyValues, Matrix3x3.MatrixOrder.ROW_MAJOR);
      this.inverseHomography = Matrix3x3.create(inverseValues, Matrix3x3.MatrixOrder.ROW_MAJOR);
    } 
  }
  
  public Algorithm getAlgorithm() {
    return this.algorithm;
  }
  
  public Matrix3x3 getHomography() {
    return this.homography;
  }
  
  public Matrix3x3 getInverseHomography() {
    return this.inverseHomography;
  }
  
  public boolean successful() {
    return (this.homography != null);
  }
  
  public enum Algorithm {
    AKAZE,
    LK
  }
}
