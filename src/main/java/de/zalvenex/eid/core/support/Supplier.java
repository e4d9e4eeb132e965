package de.zalvenex.eid.core.support;

/**
 * Supplies a value on each call.
 */
public interface Supplier<T> {
    T get();
}
