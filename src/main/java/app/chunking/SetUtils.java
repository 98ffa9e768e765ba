package app.chunking;

import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

/** Set functions of the Kotlin standard library, called from Java. */
public final class SetUtils {
    private SetUtils() {}

    public static <T> Set<T> setOf(T... items) {
        return SetsKt.setOf(items);
    }

    public static <T> Set<T> union(Iterable<? extends T> a, Iterable<? extends T> b) {
        return CollectionsKt.union(a, b);
    }
}
