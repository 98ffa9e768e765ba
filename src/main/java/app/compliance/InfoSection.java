package app.compliance;

import java.util.ArrayList;

/**
 * A titled group of {@link InfoRow}s.
 */
public final class InfoSection {
    public final String title;
    public final ArrayList rows;

    public InfoSection(String title, ArrayList rows) {
        this.title = title;
        this.rows = rows;
    }
}
