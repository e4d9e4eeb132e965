package de.zalvenex.eid.core.support;

/**
 * Accepts one value and returns nothing.
 */
public interface Consumer<T> {
    void accept(T t);
}
