/*
 * An immutable holder of three values. Equality and hashing are null-safe for first and third, but
 * second is compared and hashed directly. Only first has a getter.
 */
package app.tuple;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds three values; two triples are equal when all three values are equal.
 */
public final class Triple implements Serializable {

    public final Object first;

    public final Object second;

    public final Object third;

    public Triple(
            Object first,
            Object second,
            Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public final Object getFirst() {
        return first;
    }

    @Override
    public final String toString() {
        // String.valueOf turns the expression into string concatenation from its first operand; a
        // char plus an Object would not compile.
        return '(' + String.valueOf(first) + ", " + second + ", " + third + ')';
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Triple)) return false;
        Triple that = (Triple) (o);
        if (!Intrinsics.areEqual(this.first, that.first)) return false;
        // second is dereferenced here and in hashCode, so both methods need second to be non-null.
        if (!this.second.equals(that.second)) return false;
        return Intrinsics.areEqual(this.third, that.third);
    }

    @Override
    public final int hashCode() {
        // Nulls in first and third hash as 0, combined with the 31 multiplier in field order.
        int result = first != null ? first.hashCode() : 0;
        result = 31 * result + second.hashCode();
        result = 31 * result + (third != null ? third.hashCode() : 0);
        return result;
    }
}
