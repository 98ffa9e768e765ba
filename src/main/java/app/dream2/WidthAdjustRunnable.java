/*
 * Sizes the target view to a fraction of the reference view's current width, never below 24dp.
 */
package app.dream2;

import android.view.View;
import android.view.ViewGroup;

public final class WidthAdjustRunnable implements Runnable {
    public final DreamPageController controller;
    public final View targetView;
    public final View widthRefView;
    public final float widthPct;

    public WidthAdjustRunnable(DreamPageController pageController, View view, View view2, float f) {
        this.controller = pageController;
        this.targetView = view;
        this.widthRefView = view2;
        this.widthPct = f;
    }

    @Override
    public final void run() {
        // 最小宽度为 24dp
        int dp = (int) (24.0f * this.controller.activity.getResources().getDisplayMetrics().density);
        ViewGroup.LayoutParams layoutParams = this.targetView.getLayoutParams();
        // Example: at density 2.0 the floor is 48 px. A 600 px reference at 0.5 gives 300; at 0.05
        // it gives 30, which is raised to 48. A reference not yet laid out has width 0 and also
        // gets the floor.
        int width = (int) (this.widthRefView.getWidth() * this.widthPct);
        layoutParams.width = width >= dp ? width : dp;
        this.targetView.setLayoutParams(layoutParams);
    }
}
