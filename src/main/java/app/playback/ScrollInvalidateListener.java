/*
 * On every scroll change in the observed view tree, marks the frosted bottom nav's backdrop dirty
 * and invalidates the view so it is redrawn.
 */
package app.playback;

import android.view.ViewTreeObserver;

import cn.alravio.chenhua.FrostedBottomNavLayout;

public final class ScrollInvalidateListener implements ViewTreeObserver.OnScrollChangedListener {
    public final FrostedBottomNavLayout repo;

    public ScrollInvalidateListener(FrostedBottomNavLayout holder) {
        this.repo = holder;
    }

    @Override
    public final void onScrollChanged() {
        FrostedBottomNavLayout pathBuilder = this.repo;
        pathBuilder.backdropDirty = true;
        pathBuilder.invalidate();
    }
}
