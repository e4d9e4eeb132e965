/*
 * Minimal contract for a nonce: its raw bytes.
 */
package de.zalvenex.eid.card.pace.crypto;

public interface Nonce {
  byte[] getBytes();
}
