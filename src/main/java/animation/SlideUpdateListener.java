package animation;

import android.animation.ValueAnimator;

import cn.alravio.chenhua.SlideToStopView;

/**
 * Moves the knob of a SlideToStopView to the animated value (a Float) and redraws it. The kind
 * is the one the view passes; it has no other kind.
 */
public final class SlideUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final SlideToStopView view;

    public SlideUpdateListener(int kind, SlideToStopView view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        this.view.thumbX = (Float) animation.getAnimatedValue();
        this.view.invalidate();
    }
}
