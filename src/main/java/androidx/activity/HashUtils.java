package androidx.activity;

/** b_2's hash-combine and toString ending under the names LoginResult calls. */
public final class HashUtils {
    private HashUtils() {
    }

    public static int hashCombine(int hash, int multiplier, String value) {
        return b_2.k(hash, multiplier, value);
    }

    public static String appendLong(StringBuilder sb, long value, char end) {
        return b_2.u(sb, value, end);
    }
}
