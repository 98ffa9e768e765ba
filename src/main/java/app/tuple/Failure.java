/*
 * Holds the Throwable of a failed outcome, as stored in Result.value.
 */
package app.tuple;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds the error of a failed {@link Result}.
 */
public final class Failure implements Serializable {

    public final Throwable exception;

    public Failure(Throwable exception) {
        this.exception = exception;
    }

    @Override
    public final String toString() {
        return "Failure(" + exception + ')';
    }

    @Override
    public final boolean equals(Object o) {
        // Equality is null-safe through Intrinsics.areEqual, so two failures are equal when their
        // exceptions are equal or both null.
        return o instanceof Failure
                && Intrinsics.areEqual(this.exception, ((Failure) o).exception);
    }

    @Override
    public final int hashCode() {
        // The hash is taken straight from the exception, so this relies on exception being
        // non-null.
        return exception.hashCode();
    }
}
