/*
 * Shrinks a touched view to the given scale on press and eases it back to full size on release or
 * cancel, skipping both when animations are off or the view is disabled.
 */
package app.ui.anim;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;

public final class PressFeedbackListener implements View.OnTouchListener {
    public final float scale;

    public PressFeedbackListener(float f2) {
        this.scale = f2;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(final View v, MotionEvent event) {
        if (!ViewAnimations.isAnimationEnabled(v)) {
            return false;
        }
        if (!v.isEnabled()) {
            return false;
        }
        int actionMasked = event.getActionMasked();
        // 0 is ACTION_DOWN, 1 is ACTION_UP and 3 is ACTION_CANCEL; moves and other actions leave
        // the running animation alone.
        if (actionMasked == 0) {
            ViewPropertyAnimator animator = v.animate();
            animator.scaleX(this.scale).scaleY(this.scale).setDuration(70L).setInterpolator(ViewAnimations.emphasizedInterpolator).start();
        } else if (actionMasked == 1 || actionMasked == 3) {
            v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(120L).setInterpolator(ViewAnimations.standardInterpolator).start();
        }
        // Returning false leaves the event unconsumed, so the view's own click and press handling
        // still runs.
        return false;
    }
}
