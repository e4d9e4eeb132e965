package de.zalvenex.eid.core.support;

/**
 * Supplies a value on each call and may fail with the checked exception E.
 */
public interface ThrowingSupplier<T, E extends Exception> {
    T get() throws E;
}
