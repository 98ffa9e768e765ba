/*
 * Sizes, expands and locks the dialog's bottom sheet when it is shown, then fades the card in.
 * Both branches of onShow run the same steps and differ only in the height fraction and the first
 * fadeIn argument: mode 0 uses 0.97 and 12.0f, and every other mode uses 0.94 and 10.0f. The sheet
 * view is looked up by the Material design_bottom_sheet id. When that lookup returns null, only
 * the card animation runs.
 */
package app.review;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.card.MaterialCardView;
import com.yixu.chenhua.R;

import app.effect.DialogPresenter;
import app.ui.anim.ViewAnimations;

/**
 * {@code DialogInterface.OnShowListener} that, once the dialog is shown,
 *
 * <ol>
 *   <li>sets the bottom sheet height to 97% (mode 0) or 94% of the screen height,</li>
 *   <li>expands the bottom sheet,</li>
 *   <li>animates the card in.</li>
 * </ol>
 */
public final class BottomSheetShowListener implements DialogInterface.OnShowListener {

    /**
     * Only 0 selects the taller sheet; any other value, negative ones included, falls to the
     * default branch.
     */
    public final int mode;
    public final DialogPresenter dialog;
    public final Context context;
    public final MaterialCardView card;

    public BottomSheetShowListener(DialogPresenter dialog, Context context, MaterialCardView card, int mode) {
        this.mode = mode;
        this.dialog = dialog;
        this.context = context;
        this.card = card;
    }

    @Override
    public void onShow(DialogInterface di) {
        switch (mode) {
            case 0: {
                Context ctx = context;
                // The float product is truncated by the cast. On a screen 2400 px high, 2400 ×
                // 0.97 = 2328 px.
                int sheetHeight = (int) (ctx.getResources().getDisplayMetrics().heightPixels * 0.97f);
                View sheetView = dialog.findViewById(R.id.design_bottom_sheet);
                if (sheetView != null) {
                    ViewGroup.LayoutParams layoutParams = sheetView.getLayoutParams();
                    layoutParams.height = sheetHeight;
                    sheetView.setLayoutParams(layoutParams);
                    sheetView.requestLayout();

                    BottomSheetBehavior behavior = BottomSheetBehavior.from(sheetView);
                    // Skipping the collapsed state, expanding and turning dragging off together
                    // mean the sheet opens fully and cannot be swiped down to a smaller state.
                    behavior.setSkipCollapsed(true);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    behavior.setDraggable(false);
                }
                // This call sits outside the null check, so the card animates even when no sheet
                // view was found.
                ViewAnimations.fadeIn(card, 12.0f, 230L);
                return;
            }
            default: {
                Context ctx = context;
                // Same truncating cast at 94%. A 2400 px screen gives 2400 × 0.94 = 2256 px.
                int sheetHeight = (int) (ctx.getResources().getDisplayMetrics().heightPixels * 0.94f);
                View sheetView = dialog.findViewById(R.id.design_bottom_sheet);
                if (sheetView != null) {
                    ViewGroup.LayoutParams layoutParams = sheetView.getLayoutParams();
                    layoutParams.height = sheetHeight;
                    sheetView.setLayoutParams(layoutParams);
                    sheetView.requestLayout();

                    BottomSheetBehavior behavior = BottomSheetBehavior.from(sheetView);
                    behavior.setSkipCollapsed(true);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    behavior.setDraggable(false);
                }
                ViewAnimations.fadeIn(card, 10.0f, 230L);
            }
        }
    }
}
