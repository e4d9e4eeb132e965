package de.zalvenex.eid.card.api;

import java.util.Arrays;

/**
 * Immutable implementation of {@link ByteArray}.
 * <p>
 * Use the static factory method ImmutableByteArray.of(byte[] bytes) to create (a shallow copy) an immutable instance.
 */
public final class ImmutableByteArray implements ByteArray {
    private final byte[] bytes;

    private ImmutableByteArray(byte[] bytes) {
        // Copies the array here and again in getBytes, so neither the creator nor a reader can
        // change the stored bytes. A null argument throws NullPointerException.
        this.bytes = bytes.clone();
    }

    /**
     * @return A cloned {@code byte[]} array
     */
    @Override
    public byte[] getBytes() {
        return bytes.clone();
    }

    /**
     * This instance is equal to all instances of {@code ImmutableByteArray} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(Object another) {
        if (this == another) return true;
        return another instanceof ImmutableByteArray
            && equalTo((ImmutableByteArray) another);
    }

    private boolean equalTo(ImmutableByteArray another) {
        // Compares array contents, so two instances built from equal bytes are equal.
        return Arrays.equals(bytes, another.bytes);
    }

    /**
     * Computes a hash code from attributes: {@code bytes}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        int h = 177573;
        // The hash is derived from the array contents, matching equals on contents.
        h += Arrays.hashCode(bytes);
        return h;
    }

    /**
     * Prints the immutable value {@code ByteArray} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        return "ByteArray{"
            + "bytes=" + Arrays.toString(bytes)
            + "}";
    }

    /** Creates an immutable {@link ByteArray} from a copy of the given bytes. */
    public static ImmutableByteArray of(byte[] bytes) {
        return new ImmutableByteArray(bytes);
    }
}
