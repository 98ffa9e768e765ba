/*
 * Draws twelve rounded vertical bars that ripple like a soft audio meter, with their height and
 * opacity following level. loopAnimator repeats a linear 0-to-1 cycle every 7.2 s. A one-shot
 * animator, started by animateTo, runs level from its current value to a target. In onDraw each
 * bar's height combines a fixed resting level with a moving three-sine pattern driven by phase,
 * weighted by level. setActive records the wanted state even while detached, onAttachedToWindow
 * replays it, and detaching drops all motion through reset.
 */
package cn.alravio.chenhua;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import functions.Action;

import com.yixu.chenhua.R;

import app.dream.CacheConfig;

import app.playback.WaveformAnimatorListener;
import app.playback.WaveformAnimatorListener2;

import androidx.core.content.ContextCompat;

import app.review.DispatchTask;

public final class SoftWaveformView extends View {
    /**
     * The other four arrays are indexed in step with this one, so each must be at least as long as
     * baseLevels, which sets the bar count and the measured width.
     */
    public final float[] baseLevels;
    public final Paint barPaint;
    public final float[] levelOffsets;
    public final float[] levelScales;
    public final float[] phaseA;
    public final float[] phaseB;
    /**
     * Spacing and strokeWidth are both in dp and are converted to pixels wherever they are used.
     */
    public final float spacing;
    public final float strokeWidth;

    public SoftWaveformView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.strokeWidth = 4.0f;
        this.spacing = 4.0f;
        this.baseLevels = new float[]{0.24f, 0.34f, 0.3f, 0.42f, 0.25f, 0.38f, 0.29f, 0.24f, 0.36f, 0.22f, 0.32f, 0.27f};
        this.levelOffsets = new float[]{0.24f, 0.28f, 0.22f, 0.3f, 0.24f, 0.29f, 0.25f, 0.22f, 0.27f, 0.23f, 0.26f, 0.24f};
        this.levelScales = new float[]{0.5f, 0.61f, 0.56f, 0.63f, 0.53f, 0.66f, 0.59f, 0.52f, 0.62f, 0.51f, 0.6f, 0.54f};
        this.phaseA = new float[]{0.15f, 1.08f, 2.42f, 3.64f, 5.02f, 0.72f, 2.01f, 3.18f, 4.46f, 5.72f, 1.62f, 3.92f};
        this.phaseB = new float[]{2.3f, 4.82f, 0.54f, 3.16f, 5.64f, 1.32f, 4.12f, 0.04f, 2.76f, 5.12f, 1.94f, 3.48f};
        Paint barPaint = new Paint(1);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(ContextCompat.getColor(context, R.color.warm_accent_strong));
        this.barPaint = barPaint;
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        // A repeat count of -1 repeats forever and mode 1 restarts from 0, so the cycle loops
        // every 7.2 s at constant speed.
        animator.setDuration(7200L);
        animator.setRepeatCount(-1);
        animator.setRepeatMode(1);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new WaveformAnimatorListener(this, 0));
        this.loopAnimator = animator;
    }

    public final ValueAnimator loopAnimator;
    public float level;
    public float phase;
    public boolean active;
    public ValueAnimator animator;

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applies the 4 dp stroke in pixels. If setActive(true) ran while detached, the active
        // state resumes here without a fade.
        float strokeWidthPx = TypedValue.applyDimension(1, this.strokeWidth, getResources().getDisplayMetrics());
        this.barPaint.setStrokeWidth(strokeWidthPx);
        if (this.active) {
            setActive(true, false);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both animators are cancelled when the view leaves the window. active is kept, so
        // reattaching resumes the ripple.
        reset();
    }

    public final void reset() {
        ValueAnimator animator = this.animator;
        if (animator != null) {
            animator.cancel();
        }
        this.animator = null;
        this.loopAnimator.cancel();
        // Phase and level both go back to 0, so a later start begins from the quiet state.
        this.phase = 0.0f;
        this.level = 0.0f;
        invalidate();
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = this.baseLevels.length;
        // The measure specs are ignored: 12 bars of 4 dp plus 11 gaps of 4 dp give 92 dp, by 20 dp
        // high.
        int width = (int) TypedValue.applyDimension(1, ((this.strokeWidth + this.spacing) * count) - this.spacing, getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(1, 20.0f, getResources().getDisplayMetrics());
        setMeasuredDimension(width, height);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float strokeWidthPx = TypedValue.applyDimension(1, this.strokeWidth, getResources().getDisplayMetrics());
        float spacingPx = TypedValue.applyDimension(1, this.spacing, getResources().getDisplayMetrics());
        float baseStep = strokeWidthPx + spacingPx;
        // The baseline sits half a stroke above the bottom so the round cap stays inside the view,
        // and maxHeight leaves room for the caps at both ends.
        float centerY = getHeight() - (strokeWidthPx / 2.0f);
        float maxHeight = strokeWidthPx < getHeight() ? getHeight() - strokeWidthPx : 0.0f;
        // One loop of phase from 0 to 1 is one full turn of 2π radians.
        float phaseAngle = (float) (this.phase * 6.283185307179586d);
        // Opacity runs from 56 at level 0 to 176 at level 1.
        float alpha = 56.0f + (this.level * 120.0f);
        Paint paint = this.barPaint;
        if (!Float.isNaN(alpha)) {
            paint.setAlpha(Math.round(alpha));
            int length = this.baseLevels.length;
            for (int i = 0; i < length; i++) {
                // Three sines of different speeds give each bar an irregular motion in [0, 1]
                float wave = ((((float) Math.sin((this.phaseA[i] * 0.47f) + phaseAngle)) * 0.15f) + ((((float) Math.sin((2.0f * phaseAngle) + this.phaseA[i])) * 0.56f) + (((float) Math.sin((5.0f * phaseAngle) + this.phaseB[i])) * 0.29f)) + 1.0f) * 0.5f;
                // The speed multipliers 1, 2 and 5 are whole numbers, so the pattern matches at
                // phase 0 and 1 and the loop restart shows no jump. The weights 0.15 + 0.56 + 0.29
                // sum to 1, which keeps wave within [0, 1]. For bar 0, irregular therefore ranges
                // over 0.24 + 0.5 × [0, 1], that is 0.24 to 0.74.
                float irregular = this.levelOffsets[i] + (wave * this.levelScales[i]);
                float seed = this.baseLevels[i];
                float heightPx = androidx.activity.SharedSteps.multiplyAddMultiply(irregular - seed, this.level, seed, maxHeight);
                // Bars step by one stroke plus one gap, and each bar is centered half a stroke in
                // from the left edge of its slot.
                float x = (i * baseStep) + (strokeWidthPx / 2.0f);
                canvas.drawLine(x, centerY, x, centerY - heightPx, paint);
            }
            return;
        }
        androidx.activity.e_2.throwIllegalArgument("Cannot round NaN value.");
    }

    public final void setActive(boolean isActive, boolean animated) {
        this.active = isActive;
        // When the view is detached, or animator durations are turned off system-wide, it drops
        // straight to the still state. active is still recorded for onAttachedToWindow.
        if (!isAttachedToWindow() || !android.animation.ValueAnimator.areAnimatorsEnabled()) {
            reset();
            return;
        }
        if (isActive) {
            // A loop that is already running is left alone, so repeated calls do not restart the
            // pattern.
            if (!this.loopAnimator.isRunning()) {
                this.loopAnimator.start();
            }
            if (animated) {
                // Fades level up to 1 over 180 ms.
                animateTo(1.0f, 180L, new CacheConfig(7));
                return;
            }
            ValueAnimator animator = this.animator;
            if (animator != null) {
                animator.cancel();
            }
            this.animator = null;
            // Without animation, any fade in flight is cancelled and level jumps straight to 1.
            this.level = 1.0f;
            invalidate();
            return;
        }
        // A fade-out runs only when there is something to fade; otherwise reset stops everything
        // at once.
        if (animated && this.level > 0.0f) {
            animateTo(0.0f, 240L, new DispatchTask(16, this));
        } else {
            reset();
        }
    }

    public final void animateTo(float target, long durationMillis, Action onFinished) {
        ValueAnimator existing = this.animator;
        if (existing != null) {
            existing.cancel();
        }
        // A target already within 0.001 is applied immediately, and onFinished runs synchronously
        // before this method returns.
        if (Math.abs(this.level - target) < 0.001f) {
            this.level = target;
            invalidate();
            onFinished.invoke();
            return;
        }
        // The animation starts from the current level, so a fade reversed midway continues from
        // where it stopped.
        ValueAnimator animator = ValueAnimator.ofFloat(this.level, target);
        animator.setDuration(durationMillis);
        // This cubic curve, with control points (0.22, 0) and (0.18, 1), eases in and out around a
        // steep middle.
        animator.setInterpolator(new PathInterpolator(0.22f, 0.0f, 0.18f, 1.0f));
        animator.addUpdateListener(new WaveformAnimatorListener(this, 1));
        animator.addListener(new WaveformAnimatorListener2(this, onFinished));
        animator.start();
        this.animator = animator;
    }
}
