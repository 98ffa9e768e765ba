package app.compliance;

import android.app.Dialog;

import functions.Action;

import kotlin.Unit;

/**
 * A consent dialog button: closes the dialog, then runs the button's action. kind tells the
 * buttons apart (0 agree, 1 refuse) and acts the same for both.
 */
public final class DismissAndRunAction implements Action {
    public final int kind;
    public final Dialog dialog;
    public final Action action;

    public DismissAndRunAction(int kind, Dialog dialog, Action action) {
        this.kind = kind;
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public final Object invoke() {
        dialog.dismiss();
        action.invoke();
        return Unit.INSTANCE;
    }
}
