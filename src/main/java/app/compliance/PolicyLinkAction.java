/*
 * When invoked, joins one legal entry's lines into a single text and shows it in a dialog titled
 * with the entry's title.
 */
package app.compliance;

import android.content.Context;

import functions.Action;

import kotlin.Unit;

/**
 * Opens one legal entry as a text dialog: its title over its lines.
 */
public final class PolicyLinkAction implements Action {
    public final Context host;
    public final ComplianceEntry entry;

    public PolicyLinkAction(Context host, ComplianceEntry entry) {
        this.host = host;
        this.entry = entry;
    }

    @Override
    public final Object invoke() {
        StringBuilder text = new StringBuilder();
        for (Object line : entry.lines) {
            // The separator goes only between lines: lines a and b give a, a blank line, then b,
            // and an empty list gives empty text.
            if (text.length() > 0) {
                text.append("\n\n");
            }
            text.append(line);
        }
        LegalDialogs.INSTANCE.showTextDialog(host, entry.title, text.toString());
        return Unit.INSTANCE;
    }
}
