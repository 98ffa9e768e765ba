package androidx.activity;

/** requireNotNull's failure: IllegalArgumentException with the message. */
public final class ValueChecks {
    private ValueChecks() {
    }

    public static void requireFailed(String message) {
        e_2.throwIllegalArgument(message);
    }
}
