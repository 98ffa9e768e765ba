/*
 * Static wrappers that let Java code call Kotlin's StringsKt functions with explicit arguments,
 * plus a few null and equality checks. Several members are interchangeable: areEqual, equal and
 * equalsSafe all come down to Objects.equals, and fail just calls throwUninitialized. The mask
 * parameters of indexOf and lastIndexOf follow Kotlin's default-argument bitmask, where a set bit
 * means the default replaces the passed value.
 */
package app.text;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import kotlin.text.StringsKt;

/** String functions of the Kotlin standard library, called from Java. */
public final class StringUtils {
    private StringUtils() {}

    public static boolean isBlank(CharSequence s) {
        return StringsKt.isBlank(s);
    }

    public static boolean isNullOrBlank(CharSequence s) {
        // null returns true before the Kotlin call; a whitespace-only string such as "  " is also
        // true.
        return s == null || StringsKt.isBlank(s);
    }

    public static boolean isNullOrEmpty(CharSequence s) {
        // Unlike isNullOrBlank, " " has length 1 and so is not empty.
        return s == null || s.length() == 0;
    }

    public static CharSequence trim(CharSequence s) {
        return StringsKt.trim(s);
    }

    public static String trimEnd(String s, char c) {
        // Removes every trailing c, not just one: trimEnd("a//", '/') gives "a".
        return StringsKt.trimEnd(s, new char[]{c});
    }

    /** The first n characters of s. */
    public static String take(int n, String s) {
        // An n at or above the length returns the whole string; Kotlin's take throws
        // IllegalArgumentException for a negative n.
        return StringsKt.take(s, n);
    }

    public static boolean contains(CharSequence s, CharSequence other, boolean ignoreCase) {
        return StringsKt.contains(s, other, ignoreCase);
    }

    public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
        return StringsKt.startsWith(s, prefix, ignoreCase);
    }

    public static boolean endsWith(String s, String suffix, boolean ignoreCase) {
        return StringsKt.endsWith(s, suffix, ignoreCase);
    }

    public static boolean equals(String a, String b, boolean ignoreCase) {
        return StringsKt.equals(a, b, ignoreCase);
    }

    public static boolean regionMatches(CharSequence s, CharSequence other, int otherOffset, int length, boolean ignoreCase) {
        // s is always compared from its index 0; only other takes an offset.
        return StringsKt.regionMatches(s, 0, other, otherOffset, length, ignoreCase);
    }

    public static String replace(String s, String oldValue, String newValue, boolean ignoreCase) {
        return StringsKt.replace(s, oldValue, newValue, ignoreCase);
    }

    /** Kotlin's indexOf with its default mask: bit 1 leaves startIndex at 0, bit 2 ignoreCase false. */
    public static int indexOf(CharSequence s, String str, int startIndex, boolean ignoreCase, int mask) {
        // Trace: mask 6, startIndex 5, ignoreCase true searches from 0 case-sensitively; mask 0
        // uses both passed values as given.
        return StringsKt.indexOf(s, str, (mask & 2) != 0 ? 0 : startIndex, (mask & 4) == 0 && ignoreCase);
    }

    /** lastIndexOf from the end, case-sensitive (the defaults that mask 6 selects). */
    public static int lastIndexOf(int mask, CharSequence s, String str) {
        // mask is ignored; starting at the last index lets a match anywhere in s be found.
        return StringsKt.lastIndexOf(s, str, s.length() - 1, false);
    }

    public static List<String> split(CharSequence s, char[] delimiters) {
        // Limit 0 means no limit, and delimiters match case-sensitively.
        return StringsKt.split(s, delimiters, false, 0);
    }

    public static List<String> asList(String[] values) {
        // Arrays.asList gives a fixed-size view backed by the array: set writes through, and add
        // or remove throw UnsupportedOperationException.
        return Arrays.asList(values);
    }

    public static String substringBefore(String s, char delimiter) {
        // When the delimiter is absent, the whole of s is returned.
        return StringsKt.substringBefore(s, delimiter, s);
    }

    public static String substringAfter(String s, char delimiter, String missing) {
        return StringsKt.substringAfter(s, delimiter, missing);
    }

    public static String substringAfter(String s, String delimiter) {
        return StringsKt.substringAfter(s, delimiter, s);
    }

    public static Long toLongOrNull(String s) {
        // Non-numbers such as "12x", and the empty string, give null instead of throwing.
        return StringsKt.toLongOrNull(s);
    }

    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static void throwUninitialized(String propertyName) {
        // The message reads "lateinit property title has not been initialized" for propertyName
        // "title".
        throw new kotlin.UninitializedPropertyAccessException("lateinit property " + propertyName + " has not been initialized");
    }

    public static boolean equal(Object a, Object b) {
        return areEqual(a, b);
    }

    public static boolean equalsSafe(Object a, Object b) {
        return areEqual(a, b);
    }

    /** Throws for the uninitialized lateinit property, as throwUninitialized. */
    public static void fail(String propertyName) {
        throwUninitialized(propertyName);
    }
}
