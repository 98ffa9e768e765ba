package app.chunking;

import java.util.LinkedHashMap;
import java.util.Map;

import app.tuple.Pair;

/** Map functions of the Kotlin standard library, called from Java. */
public final class MapUtils {
    private MapUtils() {}

    public static Map mapOf(Pair... pairs) {
        return pairs.length == 0 ? java.util.Collections.emptyMap() : linkedMapOf(pairs);
    }

    public static LinkedHashMap linkedMapOf(Pair... pairs) {
        LinkedHashMap map = new LinkedHashMap(mapCapacity(pairs.length));
        for (Pair pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }

    /** A HashMap capacity that holds expectedSize entries without rehashing. */
    public static int mapCapacity(int expectedSize) {
        if (expectedSize < 0) return expectedSize;
        if (expectedSize < 3) return expectedSize + 1;
        if (expectedSize < (1 << 30)) return (int) (expectedSize / 0.75f + 1.0f);
        return Integer.MAX_VALUE;
    }
}
