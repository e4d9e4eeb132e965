package de.zalvenex.eid.core.utils;

/**
 * A holder that lambdas can write to, for values that must leave a lambda.
 */
public final class LambdaVariable<T> {

    private T value;

    public void setValue(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public boolean hasValue() {
        return value != null;
    }
}
