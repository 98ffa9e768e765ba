/*
 * A slide-to-confirm control for stopping playback: the user drags a round knob along a horizontal
 * track. Releasing it at 85% or more of the track width fires onSlideComplete through
 * performClick. onTouchEvent owns the drag state in dragging, touchOffset and thumbX, and onDraw
 * renders from thumbX alone. A release short of the threshold, or a cancelled gesture, animates
 * the knob back to minX. Because the view is clickable and reports itself as a button, an
 * accessibility or key click also reaches performClick and fires the same callback without any
 * slide.
 */
package cn.alravio.chenhua;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import animation.SlideUpdateListener;

import app.background.AppHelpers;

import functions.Action;

import com.yixu.chenhua.R;

import androidx.core.content.ContextCompat;

public final class SlideToStopView extends View {
    public final float cornerRadius;
    public final Paint errorPaint;
    public final Paint fillPaint;
    public final Paint hintPaint;
    public final Paint knobPaint;
    public final float minX;
    public Action onSlideComplete;
    public final RectF track;
    public final Paint trackPaint;
    public final Paint subHintPaint;
    public float thumbX;
    public boolean dragging;
    public float touchOffset;
    public android.animation.ValueAnimator animator;

    public SlideToStopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Paint trackPaint = new Paint(1);
        trackPaint.setColor(context.getColor(R.color.divider_form));
        this.trackPaint = trackPaint;
        Paint errorPaint = new Paint(1);
        errorPaint.setColor(ContextCompat.getColor(context, R.color.status_error));
        this.errorPaint = errorPaint;
        Paint fillPaint = new Paint(1);
        fillPaint.setColor(ContextCompat.getColor(context, R.color.slide_stop_fill_pending));
        this.fillPaint = fillPaint;
        Paint knobPaint = new Paint(1);
        knobPaint.setColor(-1);
        knobPaint.setShadowLayer(4.0f, 0.0f, 2.0f, 855638016);
        this.knobPaint = knobPaint;
        Paint hintPaint = new Paint(1);
        hintPaint.setColor(ContextCompat.getColor(context, R.color.text_slide_hint));
        hintPaint.setTextSize(TypedValue.applyDimension(2, 18.0f, getResources().getDisplayMetrics()));
        hintPaint.setTextAlign(Paint.Align.CENTER);
        this.hintPaint = hintPaint;
        Paint subHintPaint = new Paint(1);
        subHintPaint.setColor(ContextCompat.getColor(context, R.color.text_tertiary));
        subHintPaint.setTextSize(TypedValue.applyDimension(2, 14.0f, getResources().getDisplayMetrics()));
        subHintPaint.setTextAlign(Paint.Align.CENTER);
        this.subHintPaint = subHintPaint;
        this.track = new RectF();
        // Both the corner radius and the minX inset are raw pixels, not converted from dp.
        this.cornerRadius = 16.0f;
        this.minX = 16.0f;
        setClickable(true);
        setFocusable(true);
        setContentDescription(context.getString(R.string.a11y_stop_playback_hint));
    }

    public final Action getOnSlideComplete() {
        return this.onSlideComplete;
    }

    public final void setOnSlideComplete(Action action) {
        this.onSlideComplete = action;
    }

    @Override // android.view.View
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Track height is 18% of the view height, kept within 20–40 px, and its top sits at 68% of
        // the height. For h = 200 the track spans y 136 to 172.
        float trackHeight = AppHelpers.clampFloat(h * 0.18f, 20.0f, 40.0f);
        float trackTop = h * 0.68f;
        this.track.set(this.minX, trackTop, w - this.minX, trackHeight + trackTop);
        // The knob is moved home only when no drag is in progress and the animator field is empty,
        // so a resize mid-gesture does not make it jump.
        if (!this.dragging && this.animator == null) {
            this.thumbX = this.minX;
        }
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText("晨话播放中", getWidth() / 2.0f, getHeight() * 0.28f, this.subHintPaint);
        canvas.drawRoundRect(this.track, this.cornerRadius, this.cornerRadius, this.trackPaint);
        // Progress is the knob's travel divided by the track width. For w = 400 the track is 368
        // px wide, so the 0.85 mark sits at thumbX ≈ 328.8.
        float progress = AppHelpers.clampFloat((this.thumbX - this.minX) / this.track.width(), 0.0f, 1.0f);
        if (progress > 0.0f) {
            float fillRight = this.minX + (this.thumbX - this.minX);
            // The fill turns to the error color at the same 0.85 that triggers the stop on
            // release, so the user sees that letting go will act.
            Paint paint = progress >= 0.85f ? this.errorPaint : this.fillPaint;
            canvas.drawRoundRect(new RectF(this.minX, this.track.top, fillRight, this.track.bottom), this.cornerRadius, this.cornerRadius, paint);
        }
        // This value is used as a radius, so the knob's diameter is 3.2 times the track height and
        // it overhangs the track above and below.
        float knobSize = this.track.height() * 1.6f;
        canvas.drawCircle(this.thumbX, this.track.centerY(), knobSize, this.knobPaint);
        canvas.drawText("滑动停止播放", getWidth() / 2.0f, getHeight() * 0.52f, this.hintPaint);
    }

    @Override // android.view.View
    public final boolean performClick() {
        super.performClick();
        Action cb = this.onSlideComplete;
        if (cb != null) {
            // The callback is invoked for every click that reaches here, slide or not. Returning
            // true marks the click as handled even when no callback is set.
            cb.invoke();
        }
        return true;
    }

    @Override // android.view.View
    public final void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        if (info != null) {
            // Reporting the class as a Button makes accessibility services announce the view as
            // one.
            info.setClassName("android.widget.Button");
        }
    }

    @Override // android.view.View
    public final boolean onTouchEvent(MotionEvent event) {
        // Action codes 0–3 are down, up, move and cancel.
        switch (event.getAction()) {
            case 0:
                float knobSize = this.track.height() * 1.6f;
                // A press counts only within two knob radii of the knob horizontally; the vertical
                // position is ignored.
                if (Math.abs(event.getX() - this.thumbX) <= knobSize * 2.0f) {
                    this.dragging = true;
                    // Remembering where inside the knob the finger landed keeps the knob from
                    // jumping under the finger on the first move.
                    this.touchOffset = event.getX() - this.thumbX;
                    android.animation.ValueAnimator a = this.animator;
                    if (a != null) {
                        // Grabbing the knob stops any return animation that is still running.
                        a.cancel();
                    }
                    this.animator = null;
                    return true;
                }
                return false;
            case 1:
                if (this.dragging) {
                    this.dragging = false;
                    float progress = (this.thumbX - this.minX) / this.track.width();
                    if (progress >= 0.85f) {
                        // Haptic constant 0 is the long-press feedback. After completion the knob
                        // is left where it was released.
                        performHapticFeedback(0);
                        performClick();
                        return true;
                    }
                    animateBack();
                    return true;
                }
                return false;
            case 2:
                if (this.dragging) {
                    // The knob is held between minX and one pixel short of the track's right edge,
                    // so progress stays just under 1. For w = 400 the maximum is about 0.997.
                    this.thumbX = AppHelpers.clampFloat(event.getX() - this.touchOffset, this.minX, this.track.right - 1.0f);
                    invalidate();
                    return true;
                }
                return false;
            case 3:
                if (this.dragging) {
                    this.dragging = false;
                    // A cancelled gesture never completes, whatever its progress.
                    animateBack();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    public final void animateBack() {
        // The animation runs from the current position back to minX over 250 ms. It is kept in
        // animator so that a new touch can cancel it, and while that field is set onSizeChanged
        // does not move the knob.
        android.animation.ValueAnimator back = android.animation.ValueAnimator.ofFloat(this.thumbX, this.minX);
        back.setDuration(250L);
        back.addUpdateListener(new SlideUpdateListener(2, this));
        back.start();
        this.animator = back;
    }
}
