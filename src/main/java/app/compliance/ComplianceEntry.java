package app.compliance;

import java.util.List;

/**
 * One titled entry of the legal texts: a title, a one-line summary and its detail lines.
 */
public final class ComplianceEntry {
    public final String title;
    public final String summary;
    public final List lines;

    public ComplianceEntry(String title, String summary, List lines) {
        this.title = title;
        this.summary = summary;
        this.lines = lines;
    }
}
