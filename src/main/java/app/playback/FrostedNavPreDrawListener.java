/*
 * Pre-draw hook for a frosted bottom navigation layout that marks its blurred backdrop as stale
 * whenever the view it samples has pending redraws. The layout is then invalidated so it redraws
 * with the new backdrop.
 */
package app.playback;

import android.view.View;
import android.view.ViewTreeObserver;

import cn.alravio.chenhua.FrostedBottomNavLayout;

public final class FrostedNavPreDrawListener
        implements ViewTreeObserver.OnPreDrawListener {
    public final FrostedBottomNavLayout layout;

    public FrostedNavPreDrawListener(FrostedBottomNavLayout frostedBottomNavLayout) {
        this.layout = frostedBottomNavLayout;
    }

    @Override
    public final boolean onPreDraw() {
        FrostedBottomNavLayout frostedBottomNavLayout = this.layout;
        // Hidden layouts are skipped, so an off-screen nav bar never forces its own redraw.
        if (frostedBottomNavLayout.isShown()) {
            View backdropSource = frostedBottomNavLayout.backdropSource;
            // backdropDirty is set before invalidate, so the redraw it triggers sees the flag and
            // refreshes the backdrop.
            if (backdropSource != null && backdropSource.isDirty()) {
                frostedBottomNavLayout.backdropDirty = true;
                frostedBottomNavLayout.invalidate();
            }
        }
        // Returning true lets the current draw pass go ahead.
        return true;
    }
}
