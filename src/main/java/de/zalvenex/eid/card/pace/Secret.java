/*
 * A secret held as raw bytes.
 */
package de.zalvenex.eid.card.pace;

public interface Secret {
  byte[] getBytes();

  /**
   * Length comes from a fresh getBytes() call.
   */
  default int size() {
    return getBytes().length;
  }
}
