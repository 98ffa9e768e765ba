package app.compliance;

import kotlin.jvm.functions.Function0;

/**
 * A settings-style row: title, value line and the action its tap runs.
 */
public final class InfoRow {
    public final String title;
    public final String value;
    public final Function0 action;

    public InfoRow(String title, String value, Function0 action) {
        this.title = title;
        this.value = value;
        this.action = action;
    }
}
