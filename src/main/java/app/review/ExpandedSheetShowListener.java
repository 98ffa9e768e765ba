/*
 * Restyles a bottom-sheet dialog at show time so that only the content's own surface is visible.
 * The window background and the sheet frame's background both become transparent (color 0), and
 * the dim behind the dialog is set. The frame is then sized to the pixel height captured at
 * construction and opened expanded with dragging disabled. Each window access is null-checked on
 * its own, and all sheet steps are skipped when the design_bottom_sheet view is absent.
 */
package app.review;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.yixu.chenhua.R;

import app.effect.DialogPresenter;

/**
 * {@code DialogInterface.OnShowListener} that captures the
 * {@link DialogPresenter} and the target sheetHeight, then on
 * {@code onShow}:
 *
 * <ol>
 *   <li>makes the window background transparent,</li>
 *   <li>sets dim amount 0.26f,</li>
 *   <li>clears the bottom-sheet frame's background and padding,</li>
 *   <li>sets its height to sheetHeight,</li>
 *   <li>expands the bottom sheet.</li>
 * </ol>
 */
public final class ExpandedSheetShowListener implements DialogInterface.OnShowListener {

    public final DialogPresenter dialog;
    /**
     * Height in pixels given to the sheet; ReviewActionListener passes 80% of the screen height
     * here.
     */
    public final int sheetHeight;

    public ExpandedSheetShowListener(DialogPresenter dialog, int sheetHeight) {
        this.dialog = dialog;
        this.sheetHeight = sheetHeight;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        DialogPresenter presenter = dialog;

        Window window = presenter.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        Window w2 = presenter.getWindow();
        if (w2 != null) {
            w2.setDimAmount(0.26f);
        }

        // The cast assumes the design_bottom_sheet view is a FrameLayout; another view type under
        // that id would throw ClassCastException.
        FrameLayout frame = (FrameLayout) presenter.findViewById(R.id.design_bottom_sheet);
        if (frame != null) {
            // Without its own background and padding, the frame shows the content's rounded
            // surface edge to edge.
            frame.setBackground(new ColorDrawable(0));
            frame.setPadding(0, 0, 0, 0);

            ViewGroup.LayoutParams lp = frame.getLayoutParams();
            lp.height = sheetHeight;
            frame.setLayoutParams(lp);
            frame.requestLayout();

            // This lookup uses the same id as frame, so it resolves to the view already resized
            // above; the behavior is taken from that view.
            View bottomSheet = presenter.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                ViewGroup.LayoutParams bp = bottomSheet.getLayoutParams();
                bp.height = sheetHeight;
                bottomSheet.setLayoutParams(bp);
                bottomSheet.requestLayout();
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                // As in BottomSheetShowListener, skipping collapse while locking dragging keeps
                // the sheet at full expansion until the dialog is dismissed.
                behavior.setSkipCollapsed(true);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setDraggable(false);
            }
        }
    }
}
