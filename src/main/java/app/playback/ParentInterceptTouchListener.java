package app.playback;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * Keeps the parent from intercepting touches while the view is being
 * pressed or dragged, and releases it on up or cancel.
 */
public final class ParentInterceptTouchListener implements View.OnTouchListener {

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        // Repeated on every move, so the request stays in force for the whole gesture.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            ViewParent parent = view.getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            ViewParent parent = view.getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
        // Returning false lets the view's own touch handling still run.
        return false;
    }
}
