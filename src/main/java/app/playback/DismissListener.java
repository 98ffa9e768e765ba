/*
 * When the dialog is dismissed, sets the shared flag, runs the action stored in holder if there is
 * one, empties both holders, and then runs the optional dismissAction. The holder's action
 * therefore always runs before the final callback.
 */
package app.playback;

import android.content.DialogInterface;

import functions.Action;
import app.lang.Artwork;
import app.lang.BooleanFlag;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final BooleanFlag dismissed;
    public final Artwork holder;
    public final Artwork holderAlt;
    public final Action dismissAction;

    public DismissListener(BooleanFlag dismissed, Artwork holder, Artwork holderAlt, Action dismissAction) {
        this.dismissed = dismissed;
        this.holder = holder;
        this.holderAlt = holderAlt;
        this.dismissAction = dismissAction;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        dismissed.value = true;
        Action action = (Action) holder.value;
        if (action != null) {
            action.invoke();
        }
        // Both holders are cleared after the run, so a second dismissal finds no stored action to
        // repeat.
        holder.value = null;
        holderAlt.value = null;
        Action callback = dismissAction;
        if (callback != null) {
            callback.invoke();
        }
    }
}
