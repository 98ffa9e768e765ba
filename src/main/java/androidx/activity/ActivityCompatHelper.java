package androidx.activity;

/** SharedSteps' hash-combine steps under the names the drawing specs call. */
public final class ActivityCompatHelper {
    private ActivityCompatHelper() {
    }

    public static int combineFloat(float value, int hash, int multiplier) {
        return SharedSteps.hashFloat(value, hash, multiplier);
    }

    public static int combineInt(int value, int hash, int multiplier) {
        return SharedSteps.hashInt(value, hash, multiplier);
    }
}
