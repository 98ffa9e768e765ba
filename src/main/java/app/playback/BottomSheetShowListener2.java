/*
 * Applies window and bottom-sheet styling when a DialogPresenter is shown, choosing one of three
 * setups by $kind. Each setup finishes with a fade-in of the dialog content. The content view's
 * concrete type must match the kind: kinds 0 and 1 cast it to MaterialCardView and any other kind
 * to LinearLayout, so a mismatch throws ClassCastException on show.
 */
package app.playback;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.effect.DialogPresenter;
import app.ui.anim.ViewAnimations;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.card.MaterialCardView;
import com.yixu.chenhua.R;

public final class BottomSheetShowListener2 implements DialogInterface.OnShowListener {
    public final int $kind;
    public final DialogPresenter dialog;
    public final ViewGroup content;

    public BottomSheetShowListener2(DialogPresenter dialogPresenter, ViewGroup viewGroup, int i) {
        this.$kind = i;
        this.dialog = dialogPresenter;
        this.content = viewGroup;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // Kind 0 only dims the window, and kind 1 only reconfigures the sheet behaviour and leaves
        // the default dim. Other kinds do both and also make the window and sheet backgrounds
        // transparent.
        switch (this.$kind) {
            case 0:
                DialogPresenter dialogPresenter = this.dialog;
                MaterialCardView materialCardView = (MaterialCardView) this.content;
                Window window = dialogPresenter.getWindow();
                if (window != null) {
                    // 0.26 lightly dims what lies behind the dialog; a dialog without a window
                    // skips this step.
                    window.setDimAmount(0.26f);
                }
                ViewAnimations animations = ViewAnimations.INSTANCE;
                ViewAnimations.fadeIn(materialCardView, 10.0f, 230L);
                break;
            case 1:
                DialogPresenter dialogPresenter2 = this.dialog;
                MaterialCardView materialCardView2 = (MaterialCardView) this.content;
                View bottomSheet = dialogPresenter2.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    // Skipping the collapsed state, expanding, and disabling drag keep the sheet
                    // fully open and stop the user from dragging it down.
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                    behavior.setSkipCollapsed(true);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    behavior.setDraggable(false);
                }
                ViewAnimations animations2 = ViewAnimations.INSTANCE;
                ViewAnimations.fadeIn(materialCardView2, 10.0f, 230L);
                break;
            default:
                DialogPresenter dialogPresenter3 = this.dialog;
                LinearLayout linearLayout = (LinearLayout) this.content;
                Window window2 = dialogPresenter3.getWindow();
                if (window2 != null) {
                    // A ColorDrawable of 0 is fully transparent; together with the transparent
                    // sheet frame below, it leaves only the content view's own background visible.
                    window2.setBackgroundDrawable(new ColorDrawable(0));
                }
                Window window3 = dialogPresenter3.getWindow();
                if (window3 != null) {
                    window3.setDimAmount(0.26f);
                }
                FrameLayout frameLayout = (FrameLayout) dialogPresenter3.findViewById(R.id.design_bottom_sheet);
                if (frameLayout != null) {
                    frameLayout.setBackgroundColor(0);
                }
                View bottomSheet2 = dialogPresenter3.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet2 != null) {
                    BottomSheetBehavior behavior2 = BottomSheetBehavior.from(bottomSheet2);
                    behavior2.setSkipCollapsed(true);
                    behavior2.setState(BottomSheetBehavior.STATE_EXPANDED);
                    behavior2.setDraggable(false);
                }
                ViewAnimations animations3 = ViewAnimations.INSTANCE;
                // Passes 12 where the card-based kinds pass 10 as the second argument of fadeIn,
                // with the same 230L third argument.
                ViewAnimations.fadeIn(linearLayout, 12.0f, 230L);
                break;
        }
    }
}
