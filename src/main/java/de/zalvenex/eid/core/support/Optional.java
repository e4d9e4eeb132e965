package de.zalvenex.eid.core.support;

import java.util.Objects;

/**
 * Minimal Optional where a null value means empty, so a present value is never null.
 */
public final class Optional<T> {

    /**
     * One shared empty instance serves every type parameter.
     */
    private static final Optional<?> EMPTY = new Optional<>();

    private final T value;

    private Optional() {
        value = null;
    }

    /**
     * Constructs an instance with the value present.
     *
     * @param value the non-null value to be present
     * @throws NullPointerException if value is null
     */
    private Optional(final T value) {
        this.value = Objects.requireNonNull(value);
    }

    /**
     * Returns an {@code Optional} with the specified present non-null value.
     *
     * @param <T>   the class of the value
     * @param value the value to be present, which must be non-null
     * @return an {@code Optional} with the value present
     * @throws NullPointerException if value is null
     */
    public static <T> Optional<T> of(final T value) {
        return new Optional<>(value);
    }

    /**
     * Returns an {@code Optional} describing the specified value, if non-null,
     * otherwise returns an empty {@code Optional}.
     *
     * @param <T>   the class of the value
     * @param value the possibly-null value to describe
     * @return an {@code Optional} with a present value if the specified value
     * is non-null, otherwise an empty {@code Optional}
     */
    public static <T> Optional<T> ofNullable(final T value) {
        return value == null ? empty() : new Optional<>(value);
    }

    /**
     * If a value is present, performs the given action with the value,
     * otherwise does nothing.
     *
     * @param action the action to be performed, if a value is present
     * @throws NullPointerException if value is present and the given action is
     *                              {@code null}
     */
    public void ifPresent(final Consumer<T> action) {
        if (isPresent()) {
            action.accept(value);
        }
    }

    /**
     * If a value is present, returns the value, otherwise throws the
     * exception produced by the given supplier.
     *
     * @return the non-null value held by this {@code Optional}
     * @see Optional#isPresent()
     */
    public <R extends Throwable> T orElseThrow(final Supplier<R> supplier) throws R {
        if (!isPresent()) {
            throw supplier.get();
        }
        return value;
    }

    /**
     * Returns other, which may itself be null, when empty.
     */
    public T orElse(final T other) {
        return isPresent() ? value : other;
    }

    /**
     * The supplier is called only when empty.
     */
    public T orElseGet(final Supplier<T> other) {
        return isPresent() ? value : other.get();
    }

    /**
     * If a value is present, apply the provided mapping function to it,
     * and if the result is non-null, return an {@code Optional} describing the
     * result.  Otherwise return an empty {@code Optional}.
     *
     * @param <U>    The type of the result of the mapping function
     * @param mapper a mapping function to apply to the value, if present
     * @return an {@code Optional} describing the result of applying a mapping
     * function to the value of this {@code Optional}, if a value is
     * present, otherwise an empty {@code Optional}
     */
    public <U> Optional<U> map(final Function<T, U> mapper) {
        return isPresent() ? ofNullable(mapper.apply(value)) : empty();
    }

    /**
     * Returns an empty {@code Optional} instance.  No value is present for this
     * {@code Optional}.
     *
     * @param <T> Type of the non-existent value
     * @return an empty {@code Optional}
     */
    public static <T> Optional<T> empty() {

        // The unchecked cast holds because EMPTY carries no value.
        return (Optional<T>) (Optional<?>) EMPTY;
    }

    /**
     * Returns null when empty rather than throwing, unlike java.util.Optional; check isPresent
     * first.
     */
    public T get() {
        return value;
    }

    public boolean isPresent() {
        return value != null;
    }
}
