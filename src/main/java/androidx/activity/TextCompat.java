package androidx.activity;

/** b_2's string concatenation and toString ending under the names the playback service calls. */
public final class TextCompat {
    private TextCompat() {
    }

    public static String concat(String a, String b, String c) {
        return b_2.r(a, b, c);
    }

    public static String appendTail(StringBuilder sb, long value, char end) {
        return b_2.u(sb, value, end);
    }
}
