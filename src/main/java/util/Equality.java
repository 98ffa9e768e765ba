/*
 * Four names for a single check, each delegating to Objects.equals: two nulls are equal, a null
 * and a non-null are not, and otherwise a.equals(b) decides.
 */
package util;

import java.util.Objects;

/** Null-safe equality (Kotlin's Intrinsics.areEqual) under the names the callers use. */
public final class Equality {
    private Equality() {
    }

    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean equalsSafe(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean isSameValue(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
