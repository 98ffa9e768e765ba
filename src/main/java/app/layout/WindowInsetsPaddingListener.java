/*
 * Keeps a view's height and top padding in step with the top window inset. Each inset dispatch
 * rebuilds both values from the stored bases minHeight and topPadding, so repeated dispatches
 * never stack the inset twice.
 */
package app.layout;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class WindowInsetsPaddingListener implements OnApplyWindowInsetsListener {
    /**
     * ViewOffsetBehavior also writes the child's laid-out top into this field and its left into
     * topPadding.
     */
    public int minHeight;
    public final View view;
    public int topPadding;

    public WindowInsetsPaddingListener(View view, int minHeight, int topPadding) {
        this.minHeight = minHeight;
        this.view = view;
        this.topPadding = topPadding;
    }

    /**
     * minHeight and topPadding start at 0, so a later inset dispatch sets the height to exactly
     * the inset.
     */
    public WindowInsetsPaddingListener(View view) {
        this.view = view;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        int top = insets.getInsets(7).top;
        // A negative minHeight leaves the height untouched; with minHeight 56 and an inset top of
        // 24 the height becomes 80.
        if (this.minHeight >= 0) {
            ViewGroup.LayoutParams lp = this.view.getLayoutParams();
            lp.height = this.minHeight + top;
            this.view.setLayoutParams(this.view.getLayoutParams());
        }
        View view = this.view;
        // Only the top padding changes, to topPadding plus the inset; left, right and bottom are
        // passed back unchanged.
        view.setPadding(view.getPaddingLeft(), this.topPadding + top, this.view.getPaddingRight(), this.view.getPaddingBottom());
        return insets;
    }
}
