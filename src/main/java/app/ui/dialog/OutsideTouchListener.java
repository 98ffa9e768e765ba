/*
 * Lets a dialog react to touches that fall outside its content area, a rectangle offset by the
 * insets captured at construction. Touches inside are left to the view's normal handling. Touches
 * outside are copied, rewritten, and handed to the dialog's own onTouchEvent.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class OutsideTouchListener implements View.OnTouchListener {
    public final Dialog dialog;
    public final int insetLeft;
    public final int insetTop;
    public final int touchSlop;

    /**
     * Only the rect's left and top are kept; the slop comes from the dialog's context so it
     * matches that display's density.
     */
    public OutsideTouchListener(Dialog dialog, Rect rect) {
        this.dialog = dialog;
        this.insetLeft = rect.left;
        this.insetTop = rect.top;
        this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent event) {
        View contentView = view.findViewById(android.R.id.content);
        int leftInset = this.insetLeft;
        int left = contentView.getLeft() + leftInset;
        int topInset = this.insetTop;
        int top = contentView.getTop() + topInset;
        float rectLeft = left;
        float rectTop = top;
        // The content view's bounds are shifted by the insets, so a touch at its raw position
        // counts as outside when the insets are non-zero.
        if (new RectF(rectLeft, rectTop, contentView.getWidth() + left, contentView.getHeight() + top).contains(event.getX(), event.getY())) {
            return false;
        }
        MotionEvent outsideEvent = MotionEvent.obtain(event);
        // 1 is ACTION_UP, 4 is ACTION_OUTSIDE
        if (event.getAction() == 1) {
            outsideEvent.setAction(4);
        }
        if (Build.VERSION.SDK_INT < 28) {
            // older platforms: report a down event just outside the touch slop
            outsideEvent.setAction(0);
            // With a slop of 16 the point is (-17, -17), one pixel past the slop margin, so it
            // lands outside the window.
            float offset = (-this.touchSlop) - 1;
            outsideEvent.setLocation(offset, offset);
        }
        view.performClick();
        // Hands the copy, not the original, to the dialog and returns whatever the dialog reports
        // as consumed.
        return this.dialog.onTouchEvent(outsideEvent);
    }
}
