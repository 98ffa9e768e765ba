/*
 * Static one-line steps that other classes forward to. The hash steps all compute (hash of value +
 * hash) * multiplier, so a data class chains them field by field. The append steps finish a
 * toString by adding the last value and a closing character. No step keeps state.
 */
package androidx.activity;

import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

import app.playback.ScheduledCancel;

/**
 * Small shared steps of generated code: hashCode combining ((value hash + h) * m), toString
 * endings, string concatenation, JSON reads and closing.
 */
public final class SharedSteps {
    private SharedSteps() {
    }

    /** Applies a fragment effect state to its view: 1 removed, 2 visible, 3 gone, 4 invisible. */
    public static void applyViewEffect(View view, int state) {
        // Any state other than 1 to 4 is ignored; state 1 only detaches the view, and does nothing
        // when it has no parent.
        switch (state) {
            case 1:
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                }
                break;
            case 2:
                view.setVisibility(View.VISIBLE);
                break;
            case 3:
                view.setVisibility(View.GONE);
                break;
            case 4:
                view.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    public static float multiplyAddMultiply(float a, float b, float c, float d) {
        // Example: (2 * 3 + 1) * 4 = 28.
        return (a * b + c) * d;
    }

    public static int hashFloat(float value, int hash, int multiplier) {
        // Example: hashInt(5, 31, 31) = (5 + 31) * 31 = 1116; sums and products wrap on int
        // overflow instead of failing.
        return (Float.hashCode(value) + hash) * multiplier;
    }

    public static int hashInt(int value, int hash, int multiplier) {
        return (Integer.hashCode(value) + hash) * multiplier;
    }

    public static int hashObject(int hash, int multiplier, Object value) {
        // A null value throws NullPointerException, as does hashValue.
        return (value.hashCode() + hash) * multiplier;
    }

    public static int hashBoolean(int hash, int multiplier, boolean value) {
        // Boolean.hashCode gives 1231 for true and 1237 for false.
        return (Boolean.hashCode(value) + hash) * multiplier;
    }

    public static int hashLong(long value, int hash, int multiplier) {
        // Long.hashCode folds the two halves together: (int) (value ^ (value >>> 32)).
        return (Long.hashCode(value) + hash) * multiplier;
    }

    public static int hashValue(Object value, int hash, int multiplier) {
        return (value.hashCode() + hash) * multiplier;
    }

    public static String prefixInt(int value, String prefix) {
        return prefix + value;
    }

    public static String wrapInt(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    /** {@code first} is the value read just before; it must not be null. */
    public static String optStringAfter(String first, JSONObject json, String key, String fallback) {
        // getClass() throws NullPointerException when first is null, before json is read; the
        // returned string does not depend on first.
        first.getClass();
        return json.optString(key, fallback);
    }

    public static String appendInt(StringBuilder sb, int value, char end) {
        // Example: a builder holding "Foo(x=" with 3 and ')' returns "Foo(x=3)"; the builder keeps
        // the appended text.
        return sb.append(value).append(end).toString();
    }

    public static String appendLong(StringBuilder sb, long value, char end) {
        return sb.append(value).append(end).toString();
    }

    public static String appendValue(StringBuilder sb, Object value, char end) {
        return sb.append(value).append(end).toString();
    }

    public static String appendValue(StringBuilder sb, Object value, String end) {
        return sb.append(value).append(end).toString();
    }

    public static String appendBoolean(StringBuilder sb, boolean value, char end) {
        return sb.append(value).append(end).toString();
    }

    public static String optString(JSONObject json, String key, String fallback) {
        return json.optString(key, fallback);
    }

    public static void close(AutoCloseable closeable) throws Exception {
        // Any exception from close propagates unchanged.
        closeable.close();
    }

    public static void closeTask(ScheduledCancel task) {
        task.close();
    }
}
