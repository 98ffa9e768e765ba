/*
 * Click handler that runs an optional confirm action and then dismisses the dialog, so the action
 * runs while the dialog is still showing.
 */
package app.playback;

import android.view.View;

import app.effect.DialogPresenter;
import functions.Action;

public final class DialogDismissListener implements View.OnClickListener {
   public final int kind;
   public final Action onConfirm;
   public final DialogPresenter dialog;

   public DialogDismissListener(int kind, DialogPresenter dialog, Action onConfirm) {
      this.kind = kind;
      this.onConfirm = onConfirm;
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      int kind = this.kind;
      androidx.appcompat.app.AppCompatDialog dialog = this.dialog;
      Action onConfirm = this.onConfirm;
      switch (kind) {
         case 0:
            if (onConfirm != null) {
               onConfirm.invoke();
            }

            dialog.dismiss();
            return;
         case 1:
            if (onConfirm != null) {
               onConfirm.invoke();
            }

            dialog.dismiss();
            return;
         // Unlike kinds 0 and 1, this branch has no null check, so onConfirm must be non-null for
         // any other kind or the click throws before dismissing.
         default:
            onConfirm.invoke();
            dialog.dismiss();
            return;
      }
   }
}
