package h4;

import android.animation.ValueAnimator;

import app.playback.SpinnerDrawable;

/**
 * Turns a SpinnerDrawable to the animated angle (a Float) and redraws it. Kind 1 is the one the
 * drawable passes; it has no other kind.
 */
public final class SpinnerTickListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final SpinnerDrawable drawable;

    public SpinnerTickListener(int kind, SpinnerDrawable drawable) {
        this.kind = kind;
        this.drawable = drawable;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        this.drawable.sweepAngle = (Float) animation.getAnimatedValue();
        this.drawable.invalidateSelf();
    }
}
