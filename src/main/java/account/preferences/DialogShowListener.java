/*
 * Show listener that finishes setting up a dialog once it appears. In one mode it makes a
 * presenter window's navigation bar transparent. In the other it expands a built bottom sheet,
 * keeps it from being dragged and fades in its card.
 */
package account.preferences;

import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.yixu.chenhua.R;

import app.ui.anim.ViewAnimations;
import app.effect.DialogPresenter;
import app.compliance.BuiltDialog;

/**
 * kind picks the behavior. 0 expects a DialogPresenter, and any other value expects a BuiltDialog.
 * A target of the wrong type fails with ClassCastException only when the dialog is shown.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final int kind;
    public final Object target;

    public DialogShowListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        switch (kind) {
            case 0: {
                Window window = ((DialogPresenter) target).getWindow();
                if (window != null) {
                    // Color 0 is fully transparent in ARGB. A null window is skipped.
                    window.setNavigationBarColor(0);
                }
                return;
            }
            default: {
                BuiltDialog controller = (BuiltDialog) target;
                // Looks up the standard Material bottom-sheet container inside controller.sheet.
                // If it is absent, only the fade-in runs.
                View sheet = controller.sheet.findViewById(R.id.design_bottom_sheet);
                if (sheet != null) {
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(sheet);
                    // Skipping the collapsed state and turning off dragging keep the sheet
                    // expanded, so the user cannot drag it down.
                    behavior.setSkipCollapsed(true);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    behavior.setDraggable(false);
                }
                // Runs whether or not the sheet container was found.
                ViewAnimations.fadeIn(controller.card, 10.0F, 230L);
                return;
            }
        }
    }
}
