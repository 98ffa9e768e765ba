package app.compliance;

import functions.Action;

import kotlin.Unit;

/**
 * Closes a dialog shell; kind tells the callers' buttons apart and acts the same for all.
 */
public final class DialogDismissAction implements Action {
    public final BuiltDialog dialog;
    public final int kind;

    public DialogDismissAction(BuiltDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        dialog.sheet.dismiss();
        return Unit.INSTANCE;
    }
}
