/*
 * Animator listener for the waveform view that runs a completion callback only when the animation
 * ends without having been cancelled. On end, it clears the view's animator field only if that
 * field still holds the ending animation. A newer animator already installed on the view is
 * therefore left in place.
 */
package app.playback;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import functions.Action;
import cn.alravio.chenhua.SoftWaveformView;

/**
 * 跟踪是否被取消的 AnimatorListenerAdapter。
 *   - onAnimationCancel 仅置标志 true
 *   - onAnimationEnd 自身清空 animator 引用后，仅当未被取消才执行 completionCallback
 */
public final class WaveformAnimatorListener2 extends AnimatorListenerAdapter {

    public final SoftWaveformView waveformView;
    public final Action completionCallback;

    /**
     * Never reset, so once a cancel is seen this listener skips the callback on every later end.
     */
    public boolean cancelled = false;

    public WaveformAnimatorListener2(SoftWaveformView waveformView,
            Action completionCallback) {
        super();
        this.waveformView = waveformView;
        this.completionCallback = completionCallback;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        animation.getClass();
        cancelled = true;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        animation.getClass();
        if (waveformView.animator == animation) {
            waveformView.animator = null;
        }

        if (!cancelled) {
            completionCallback.invoke();
        }
    }
}
