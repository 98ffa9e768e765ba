package androidx.activity;

/** b_2's hash-combine steps under the names the drawing specs call. */
public final class ActivityCompatHelper {
    private ActivityCompatHelper() {
    }

    public static int combineFloat(float value, int hash, int multiplier) {
        return b_2.i(value, hash, multiplier);
    }

    public static int combineInt(int value, int hash, int multiplier) {
        return b_2.j(value, hash, multiplier);
    }
}
