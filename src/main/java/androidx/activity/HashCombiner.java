package androidx.activity;

import java.util.List;

/** The hash-combine and toString-ending steps of b_2 under the names some data classes call. */
public final class HashCombiner {
    private HashCombiner() {
    }

    public static int hashString(int hash, int multiplier, String value) {
        return b_2.k(hash, multiplier, value);
    }

    public static int hashLong(long value, int hash, int multiplier) {
        return b_2.m(value, hash, multiplier);
    }

    public static int hashInt(int value, int hash, int multiplier) {
        return b_2.j(value, hash, multiplier);
    }

    public static int hashList(List value, int hash, int multiplier) {
        return b_2.n(value, hash, multiplier);
    }

    public static String appendLong(StringBuilder sb, long value, char end) {
        return b_2.u(sb, value, end);
    }
}
