package app.compliance;

import java.util.List;
import java.util.regex.Pattern;

/**
 * The content rules read from assets: their version and the (id, phrase) pairs.
 */
public final class ComplianceText {
    /** Whitespace, removed from text and phrases before matching. */
    public static final Matcher WHITESPACE = new Matcher(Pattern.compile("\\s+"));

    public final String text;
    public final List segments;

    public ComplianceText(String text, List segments) {
        this.text = text;
        this.segments = segments;
    }

    public static final class Matcher {
        public final Object pattern;

        public Matcher(Pattern pattern) {
            this.pattern = pattern;
        }
    }
}
