/*
 * Finishes the look of a bottom-sheet dialog once it is shown, using the panel, offset and animate
 * flag captured at construction. It clears the window and sheet backgrounds and expands the sheet
 * with no collapsed stop. Taps on the outside area go to a ClickHandler that receives the same
 * panel, offset and flag. Finally the panel ends at alpha 1, no vertical offset and scale 1,
 * whatever values it had before the dialog showed.
 */
package app.playback;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.yixu.chenhua.R;

import app.effect.DialogPresenter;
import app.ui.anim.ViewAnimations;
import app.lang.BooleanFlag;

/**
 * Post-show bottom-sheet setup:
 *
 *  - forces a transparent background on the dialog window
 *  - dims the window at `Window.setDimAmount(0.26f)`
 *  - strips the default `design_bottom_sheet` background colour
 *  - pins the sheet to state 3 (expanded)
 *  - wires the `touch_outside` click to a {@link ClickHandler}
 *  - animates the panel into place when `animate=true`, otherwise
 *    puts it there at once
 */
public final class BottomSheetShowListener implements DialogInterface.OnShowListener {
    /**
     * This value is only passed on to the outside-tap ClickHandler. This listener always settles
     * translationY at 0 regardless of it.
     */
    public final float offsetPx;
    public final LinearLayout panel;
    public final boolean animate;

    /**
     * Handed unchanged to the outside-tap ClickHandler and not read here otherwise.
     */
    public final BooleanFlag outsideTapHandler;
    public final DialogPresenter dialog;

    public BottomSheetShowListener(float offsetPx, LinearLayout panel, DialogPresenter dialog, BooleanFlag outsideTapHandler, boolean animate) {
        this.dialog = dialog;
        this.animate = animate;
        this.panel = panel;
        this.outsideTapHandler = outsideTapHandler;
        this.offsetPx = offsetPx;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        DialogPresenter dlg = this.dialog;
        // getWindow can return null, so each window call is guarded on its own.
        Window window = dlg.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
        Window window2 = dlg.getWindow();
        if (window2 != null) {
            window2.setDimAmount(0.26f);
        }
        FrameLayout sheet =
                (FrameLayout) dlg.findViewById(R.id.design_bottom_sheet);
        if (sheet != null) {
            sheet.setBackground(new ColorDrawable(0x00000000));
            BottomSheetBehavior<FrameLayout> behavior =
                    BottomSheetBehavior.from(sheet);
            // With collapsed skipped, a downward drag from expanded goes straight to hidden rather
            // than stopping at peek height.
            behavior.setSkipCollapsed(true);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        View touchOutside = dlg.findViewById(R.id.touch_outside);
        if (touchOutside != null) {
            // Taps outside the sheet go to the ClickHandler.
            BooleanFlag outsideTap = outsideTapHandler;
            boolean animated = animate;
            LinearLayout sheetView = panel;
            float offset = offsetPx;
            touchOutside.setOnClickListener(
                    new ClickHandler(outsideTap, dlg, animated, sheetView, offset, 0));
        }
        if (animate) {
            // Cancelling first keeps an animation still running on the panel from competing with
            // this one. The new one then runs 270 ms from the panel's current values.
            panel.animate().cancel();
            panel.animate()
                    .alpha(1f)
                    .translationY(0f)
                    .scaleX(1f)
                    .scaleY(1f)
                    .setDuration(270L)
                    .setInterpolator(ViewAnimations.standardInterpolator)
                    .start();
        } else {
            // Without animation the same end values the animation targets are applied at once.
            panel.setAlpha(1f);
            panel.setTranslationY(0f);
            panel.setScaleX(1f);
            panel.setScaleY(1f);
        }
    }
}
