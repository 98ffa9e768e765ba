/*
 * Thin forwards to SharedSteps: each hash step returns (hash of value + hash) * multiplier, and
 * appendLong finishes a toString.
 */
package androidx.activity;

import java.util.List;

/** The hash-combine and toString-ending steps of SharedSteps under the names some data classes call. */
public final class HashCombiner {
    private HashCombiner() {
    }

    /**
     * Unlike the other hash steps here, takes hash and multiplier before the value, matching
     * SharedSteps.hashObject; a null value throws NullPointerException.
     */
    public static int hashString(int hash, int multiplier, String value) {
        return SharedSteps.hashObject(hash, multiplier, value);
    }

    public static int hashLong(long value, int hash, int multiplier) {
        return SharedSteps.hashLong(value, hash, multiplier);
    }

    public static int hashInt(int value, int hash, int multiplier) {
        return SharedSteps.hashInt(value, hash, multiplier);
    }

    public static int hashList(List value, int hash, int multiplier) {
        return SharedSteps.hashValue(value, hash, multiplier);
    }

    public static String appendLong(StringBuilder sb, long value, char end) {
        return SharedSteps.appendLong(sb, value, end);
    }
}
