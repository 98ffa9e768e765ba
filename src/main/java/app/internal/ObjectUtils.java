/*
 * Static equality helper that is true when both arguments are null or when a.equals(b).
 */
package app.internal;

import java.util.Objects;

/** Null-safe equality (Kotlin's Intrinsics.areEqual). */
public final class ObjectUtils {
    private ObjectUtils() {
    }

    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
