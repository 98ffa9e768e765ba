package app.layout;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Behavior that lays out its child and then records the child's top and left position.
 */
public abstract class ViewOffsetBehavior extends CoordinatorLayout.Behavior {

    public WindowInsetsPaddingListener offsetHelper;

    /**
     * Lays the child out normally, then pins the recorded top and left to where layout placed it.
     */
    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        layoutChild(parent, child, layoutDirection);
        // Created once, on the first layout, and bound to that child; later layouts reuse it.
        if (offsetHelper == null) {
            offsetHelper = new WindowInsetsPaddingListener(child);
        }
        // Record the laid-out position and move the view back onto it
        WindowInsetsPaddingListener offsetHelper = this.offsetHelper;
        // The recorded values equal the current position, so both offsets below are zero; a top of
        // 40 gives 0 - (40 - 40).
        offsetHelper.minHeight = offsetHelper.view.getTop();
        offsetHelper.topPadding = offsetHelper.view.getLeft();
        View view = offsetHelper.view;
        int topOffset = 0 - (view.getTop() - offsetHelper.minHeight);
        view.offsetTopAndBottom(topOffset);
        view.offsetLeftAndRight(0 - (view.getLeft() - offsetHelper.topPadding));
        return true;
    }

    /**
     * Subclasses override this to place the child differently before the position is recorded.
     */
    public void layoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        // Let the parent lay it out by default
        parent.onLayoutChild(child, layoutDirection);
    }
}
