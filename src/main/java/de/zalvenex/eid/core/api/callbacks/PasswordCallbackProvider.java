package de.zalvenex.eid.core.api.callbacks;

/**
 * A context that carries a password callback.
 */
public interface PasswordCallbackProvider<T> {

    T passwordCallback();
}
