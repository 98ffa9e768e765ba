package r5;

import kotlin.jvm.internal.Intrinsics;

/**
 * Kotlin's intrinsic checks as the compiled code calls them.
 */
public final class i_2 {

    private i_2() {
    }

    /** Null-safe equality. */
    public static boolean a(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    /** Throws for a lateinit property read before it was set. */
    public static void d(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }
}
