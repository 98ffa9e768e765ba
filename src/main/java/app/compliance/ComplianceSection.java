/*
 * Pairs a section title with its entries in two final fields that the constructor sets once.
 */
package app.compliance;

import java.util.List;

/**
 * A titled group of entries.
 */
public final class ComplianceSection {
    public final String title;
    public final List entries;

    public ComplianceSection(String title, List entries) {
        this.title = title;
        this.entries = entries;
    }
}
