/*
 * Static helpers with no state and a private constructor. areEqual and equal both use
 * Objects.equals, so two nulls compare equal. The other three names are interchangeable: each
 * passes the property name to Kotlin's Intrinsics to raise the uninitialized-property error.
 */
package app.runtime;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;

/** Kotlin's Intrinsics checks under the names the callers use. */
public final class Checks {
    private Checks() {
    }

    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /** Throws UninitializedPropertyAccessException for the lateinit property. */
    public static void throwUninitializedProperty(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }

    public static void throwUninitialized(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }

    public static void reportMissing(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }
}
