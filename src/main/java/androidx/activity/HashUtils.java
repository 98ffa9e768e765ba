package androidx.activity;

/** SharedSteps' hash-combine and toString ending under the names LoginResult calls. */
public final class HashUtils {
    private HashUtils() {
    }

    public static int hashCombine(int hash, int multiplier, String value) {
        return SharedSteps.hashObject(hash, multiplier, value);
    }

    public static String appendLong(StringBuilder sb, long value, char end) {
        return SharedSteps.appendLong(sb, value, end);
    }
}
