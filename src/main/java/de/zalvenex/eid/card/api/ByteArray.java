/*
 * Exposes a byte sequence through getBytes, and size defaults to that array's length.
 */
package de.zalvenex.eid.card.api;

public interface ByteArray {

    default int size() {
        return getBytes().length;
    }

    byte[] getBytes();
}
