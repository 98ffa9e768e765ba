package app.playback;

import android.animation.ValueAnimator;

import cn.alravio.chenhua.SoftWaveformView;

/**
 * A property value of 0 drives phase, and any other value drives level. The
 * animated value must be a Float or the cast fails. Every update redraws the view.
 */
public final class WaveformAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final int property;
    public final SoftWaveformView view;

    public WaveformAnimatorListener(SoftWaveformView view, int i3) {
        this.property = i3;
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.property) {
            case 0:
                SoftWaveformView view = this.view;
                Object animatedValue = valueAnimator.getAnimatedValue();
                view.phase = (Float) animatedValue;
                view.invalidate();
                return;
            default:
                SoftWaveformView view3 = this.view;
                Object animatedValue2 = valueAnimator.getAnimatedValue();
                view3.level = (Float) animatedValue2;
                view3.invalidate();
                return;
        }
    }
}
