/*
 * Static bridges that let Java code call Kotlin's collection functions. Most methods delegate
 * straight to CollectionsKt or ArraysKt, so Java callers get the same results and exceptions as
 * Kotlin code. A few fix arguments Kotlin would otherwise default: chunked always uses a size of
 * 3, joinToString decodes a default mask, and collectionSizeOrDefault falls back to 10. The two
 * throw helpers raise ArithmeticException with fixed messages.
 */
package app.chunking;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/** Collection functions of the Kotlin standard library, called from Java. */
public final class ListUtils {
    private ListUtils() {}

    public static <T> List<T> listOf(T... items) {
        // Returns a fixed-size list backed by the varargs array: set writes through to the array,
        // while add and remove throw.
        return ArraysKt.asList(items);
    }

    public static <T> T first(Iterable<? extends T> items) {
        // Throws NoSuchElementException on empty input; firstOrNull below returns null instead.
        return CollectionsKt.first(items);
    }

    public static <T> T firstOrNull(Iterable<? extends T> items) {
        return CollectionsKt.firstOrNull(items);
    }

    public static <T> T last(List<? extends T> items) {
        // Throws NoSuchElementException on an empty list.
        return CollectionsKt.last(items);
    }

    public static <T> T getOrNull(List<? extends T> items, int index) {
        return CollectionsKt.getOrNull(items, index);
    }

    public static <T> List<T> toList(Iterable<? extends T> items) {
        return CollectionsKt.toList(items);
    }

    public static <T> ArrayList<T> toMutableList(Iterable<? extends T> items) {
        // Copies into a new ArrayList, so later changes to either side do not affect the other.
        return CollectionsKt.toCollection(items, new ArrayList<T>());
    }

    public static <T> List<T> unmodifiable(List<? extends T> items) {
        // A read-only view: writes through it throw, but changes made to items still show through.
        return Collections.unmodifiableList(items);
    }

    public static <T> Set<T> toSet(Iterable<? extends T> items) {
        return CollectionsKt.toSet(items);
    }

    public static <T> List<T> take(Iterable<? extends T> items, int n) {
        // A negative n throws IllegalArgumentException. Example: take of [a, b, c] with n 2 gives
        // [a, b], and any n above the size gives every item.
        return CollectionsKt.take(items, n);
    }

    public static <T> List<T> takeLast(List<? extends T> items, int n) {
        return CollectionsKt.takeLast(items, n);
    }

    public static <T> List<T> drop(Iterable<? extends T> items, int n) {
        return CollectionsKt.drop(items, n);
    }

    public static <T> List<T> reversed(Iterable<? extends T> items) {
        return CollectionsKt.reversed(items);
    }

    public static <T> List<T> distinct(Iterable<? extends T> items) {
        return CollectionsKt.distinct(items);
    }

    public static <T extends Comparable<? super T>> List<T> sorted(Iterable<? extends T> items) {
        return CollectionsKt.sorted(items);
    }

    public static <T> List<T> sortedWith(Iterable<? extends T> items, Comparator<? super T> comparator) {
        return CollectionsKt.sortedWith(items, comparator);
    }

    public static <T> T minWith(Collection<? extends T> items, Comparator<? super T> comparator) {
        // Returns null for an empty collection instead of the NoSuchElementException that
        // Collections.min would throw. On ties, the first minimum met in iteration order wins.
        return items.isEmpty() ? null : Collections.min(items, comparator);
    }

    public static <T> List<T> filter(Iterable<? extends T> items, Function1<? super T, Boolean> predicate) {
        return CollectionsKt.filter(items, predicate);
    }

    public static <T> boolean removeAll(List<T> items, Function1<? super T, Boolean> predicate) {
        return CollectionsKt.removeAll(items, predicate);
    }

    public static <T> List<T> filterNotNull(Iterable<? extends T> items) {
        return CollectionsKt.filterNotNull(items);
    }

    public static <T> ArrayList<T> filterNotNull(T[] items) {
        return (ArrayList<T>) ArraysKt.filterNotNull(items);
    }

    public static <T> boolean contains(Iterable<? extends T> items, T item) {
        return CollectionsKt.contains(items, item);
    }

    public static <T> ArrayList<T> plus(Collection<? extends T> items, Iterable<? extends T> more) {
        return (ArrayList<T>) CollectionsKt.plus(items, more);
    }

    public static <T> ArrayList<T> plus(Collection<? extends T> items, T item) {
        return (ArrayList<T>) CollectionsKt.plus(items, item);
    }

    /** Rows of three, as the catalog grid lays them out. */
    public static <T> List<List<T>> chunked(Iterable<? extends T> items) {
        // Example: seven items give rows of 3, 3 and 1; the last row stays short rather than being
        // padded.
        return CollectionsKt.chunked(items, 3);
    }

    public static List<Integer> indices(Collection<?> items) {
        // Example: a collection of size 3 gives [0, 1, 2], and an empty one gives an empty list.
        return CollectionsKt.toList(CollectionsKt.getIndices(items));
    }

    public static int collectionSizeOrDefault(Iterable<?> items) {
        // Serves as a capacity guess: a Collection reports its own size, while any other iterable
        // of unknown length gets 10.
        return items instanceof Collection ? ((Collection<?>) items).size() : 10;
    }

    /**
     * Kotlin's joinToString with its default mask: bit 0 separator ", ", bits 1 and 2 no prefix and
     * postfix, bit 5 no transform.
     */
    public static <T> String joinToString(Iterable<? extends T> items, CharSequence separator, CharSequence prefix,
            CharSequence postfix, Function1<? super T, ? extends CharSequence> transform, int mask) {
        // A set mask bit overrides the passed argument. Bit 1 forces ", ", bit 2 drops the prefix,
        // bit 4 drops the postfix and bit 32 drops the transform. A limit of -1 means nothing is
        // truncated, so "..." never appears. Example: [1, 2] with mask 39 (1+2+4+32) gives "1, 2".
        return CollectionsKt.joinToString(items, (mask & 1) != 0 ? ", " : separator, (mask & 2) != 0 ? "" : prefix,
                (mask & 4) != 0 ? "" : postfix, -1, "...", (mask & 32) != 0 ? null : transform);
    }

    /** Adds every item to destination. */
    public static <T> boolean addAll(Iterable<? extends T> items, Collection<? super T> destination) {
        // The argument order is reversed from the Kotlin call: items go into destination, and the
        // result is true only if destination changed.
        return CollectionsKt.addAll(destination, items);
    }

    public static <T> ArrayList<T> mutableListOf(T... items) {
        // Returns a new growable ArrayList copy of the varargs, unlike listOf, which is
        // fixed-size.
        return CollectionsKt.arrayListOf(items);
    }

    public static void throwIndexOverflow() {
        // Never returns normally; like throwCountOverflow below, it always throws
        // ArithmeticException with a fixed message.
        throw new ArithmeticException("Index overflow has happened.");
    }

    public static void throwCountOverflow() {
        throw new ArithmeticException("Count overflow has happened.");
    }
}
