package androidx.activity;

/** SharedSteps' string concatenation and toString ending under the names the playback service calls. */
public final class TextCompat {
    private TextCompat() {
    }

    public static String concat(String a, String b, String c) {
        return SharedSteps.concat(a, b, c);
    }

    public static String appendTail(StringBuilder sb, long value, char end) {
        return SharedSteps.appendLong(sb, value, end);
    }
}
