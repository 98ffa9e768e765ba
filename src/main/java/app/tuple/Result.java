/*
 * Wraps the outcome of an operation in value, where a Failure instance marks a failed outcome and
 * anything else a success. The static helpers inspect such a raw value directly.
 */
package app.tuple;

import java.io.Serializable;

/**
 * Wraps the outcome of an operation: either a successful value or a {@link Failure}.
 */
public final class Result implements Serializable {

    public final Object value;

    public Result(Object value) {
        this.value = value;
    }

    @Override
    public final String toString() {
        if (value instanceof Failure) {
            return value.toString();
        } else {
            return "Success(" + value + ')';
        }
    }

    @Override
    public final int hashCode() {
        // equals and hashCode both dereference value, so they require a non-null value.
        return value.hashCode();
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof Result && this.value.equals(((Result) o).value);
    }

    /**
     * Takes the raw stored value, not a Result, and reports whether it is a Failure.
     */
    public static final boolean isFailure(Serializable instance) {
        return instance instanceof Failure;
    }

    /**
     * Returns the wrapped Throwable for a Failure and null for any success value.
     */
    public static final Throwable exceptionOrNull(Object instance) {
        if (instance instanceof Failure) {
            return ((Failure) instance).exception;
        } else {
            return null;
        }
    }
}
