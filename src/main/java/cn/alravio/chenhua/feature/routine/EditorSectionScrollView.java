/*
 * Watches every touch on its way to the children: it records the down point, and on release it
 * compares the distance travelled. A movement that is mostly horizontal and longer than swipeSlop
 * calls the listener with 1 or -1. Each event is still passed on to NestedScrollView, so vertical
 * scrolling and taps on children keep working.
 */
package cn.alravio.chenhua.feature.routine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.widget.NestedScrollView;

import functions.Mapper;

/**
 * The routine editor's scroll view. A horizontal swipe across it moves to the next (+1, swipe left)
 * or previous (-1, swipe right) editor section through the listener set by setOnSectionSwipe.
 */
public final class EditorSectionScrollView extends NestedScrollView {
    private Mapper onSectionSwipe;
    private float downX;
    private float downY;
    private final int swipeSlop;

    public EditorSectionScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Four times the platform touch slop. Example: a slop of 8 px gives 32 px, so a swipe
        // needs clearly more travel than the start of a scroll.
        swipeSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
    }

    public void setOnSectionSwipe(Mapper listener) {
        this.onSectionSwipe = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // Example with swipeSlop 32: dx -120 and dy 40 pass (120 > 32 and 120 > 80) and
                // call invoke(1); with dy 70 the second test fails (120 > 140 is false) and
                // nothing is called. A cancelled gesture never reaches this check.
                if (onSectionSwipe != null && Math.abs(dx) > swipeSlop && Math.abs(dx) > 2 * Math.abs(dy)) {
                    onSectionSwipe.invoke(dx < 0 ? 1 : -1);
                }
                break;
            default:
                break;
        }
        // The swipe check does not consume the event, so a swipe can also move the scroll view
        // slightly.
        return super.dispatchTouchEvent(event);
    }
}
