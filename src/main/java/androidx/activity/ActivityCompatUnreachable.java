package androidx.activity;

/** Throw helpers of generated code (require, check and when failures); see e_2. */
public final class ActivityCompatUnreachable {
    private ActivityCompatUnreachable() {
    }

    /** A failed require: IllegalArgumentException with the message. */
    public static void fail(String message) {
        e_2.throwIllegalArgument(message);
    }

    public static void report(String message) {
        e_2.throwIllegalArgument(message);
    }

    public static void fail() {
        e_2.throwIllegalArgument();
    }

    /** A failed check: IllegalStateException with the message. */
    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }

    /** A when without a matching branch. */
    public static void raise() {
        e_2.throwNoWhenBranchMatched();
    }

    public static void unreachable() { e_2.throwNoWhenBranchMatched(); }

    public static void noWhenBranchMatched() {
        e_2.throwNoWhenBranchMatched();
    }
}
