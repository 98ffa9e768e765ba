/*
 * An immutable holder of two values of any type, either of which may be null. Equality and hashing
 * are null-safe on both values.
 */
package app.tuple;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds two values; two pairs are equal when both values are equal.
 */
public final class Pair<A, B> implements Serializable {

    public final Object first;

    public final Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public final Object getFirst() { return first; }

    public final Object getSecond() { return second; }

    @Override
    public final String toString() {
        return "(" + first + ", " + second + ')';
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Pair)) return false;
        Pair that = (Pair) (o);
        // Intrinsics.areEqual treats two nulls as equal, so Pair(null, x) equals another
        // Pair(null, x).
        if (!Intrinsics.areEqual(this.first, that.first)) return false;
        return Intrinsics.areEqual(this.second, that.second);
    }

    @Override
    public final int hashCode() {
        // A null value counts as hash 0; for example, Pair(null, "a") hashes to 31 * 0 + 97 = 97.
        int result = first != null ? first.hashCode() : 0;
        result = 31 * result + (second != null ? second.hashCode() : 0);
        return result;
    }
}
