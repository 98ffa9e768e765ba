/*
 * Renders a three-state preview button: idle with a play icon, loading with a spinning drawable,
 * and previewing with a stop icon. setState maps the two flags to one state and rebuilds the text,
 * colour, accessibility description and leading icon, dropping any previous spinner.
 * updateAnimation runs the spinner's animator only while the button is loading and visibly on
 * screen. Every attach, detach and visibility callback re-evaluates it.
 */
package cn.alravio.chenhua;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.yixu.chenhua.R;

import androidx.appcompat.widget.AppCompatTextView;

import app.playback.SpinnerDrawable;

public final class ChenhuaPreviewButton extends AppCompatTextView {

    public boolean loading;
    public boolean previewing;
    public int state;
    public SpinnerDrawable loadingDrawable;

    public ChenhuaPreviewButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // -1 matches none of the states, so the setState call at the end of the constructor is
        // never skipped by the equality check.
        this.state = -1;
        setGravity(17);
        setIncludeFontPadding(false);
        setTextSize(13f);
        setTypeface(Typeface.create("sans-serif-medium", 0));
        setMinimumHeight(dpToPx(48));
        setPadding(dpToPx(12), 0, dpToPx(12), 0);
        setCompoundDrawablePadding(dpToPx(7));
        setClickable(true);
        setFocusable(true);
        setBackgroundResource(R.drawable.bg_preview_button);
        setState(false, false);
    }

    /**
     * Rounds to the nearest pixel: at density 1.5, 7dp gives 10.5 + 0.5 = 11.
     */
    public final int dpToPx(int dp) {
        return (int) ((getResources().getDisplayMetrics().density * dp) + 0.5f);
    }

    @Override
    public CharSequence getAccessibilityClassName() {
        // Reported as a Button so accessibility services announce it as one.
        return "android.widget.Button";
    }

    public final void setState(boolean loading, boolean selected) {
        // 0 = idle, 1 = loading, 2 = previewing
        int newState = loading ? 1 : selected ? 2 : 0;
        if (newState == this.state) return;

        this.state = newState;
        this.loading = loading;
        this.previewing = selected && !loading;

        // The old spinner's animator is cancelled before the reference is dropped, so an
        // unreachable animation does not keep running.
        SpinnerDrawable spinner = this.loadingDrawable;
        if (spinner != null) {
            spinner.spinAnimator.cancel();
        }
        this.loadingDrawable = null;

        setSelected(loading);
        setActivated(previewing);

        int color = ContextCompat.getColor(getContext(),
                previewing ? R.color.text_on_accent : R.color.accent_strong);
        setTextColor(color);
        setText(loading ? "载入中" : previewing ? "停止" : "试听");
        setContentDescription(loading ? "正在载入试听，点击取消" : previewing ? "停止试听" : "试听");

        Drawable icon;
        if (loading) {
            SpinnerDrawable spinner2 = new SpinnerDrawable(
                    color, getResources().getDisplayMetrics().density);
            this.loadingDrawable = spinner2;
            icon = spinner2;
        } else {
            int iconRes = previewing ? R.drawable.ic_choice_stop_20 : R.drawable.ic_choice_play_20;
            Drawable raw = ContextCompat.getDrawable(getContext(), iconRes);
            // mutate keeps the tint from changing other users of the same drawable resource.
            icon = raw.mutate();
            icon.setTint(color);
        }

        // Bounds must be set because compound drawables draw at their own bounds; both icon kinds
        // are 18dp square.
        icon.setBounds(0, 0, dpToPx(18), dpToPx(18));
        setCompoundDrawablesRelative(icon, null, null, null);
        updateAnimation();
    }

    public final void updateAnimation() {
        // The spinner runs only while loading, attached, shown and with the window VISIBLE (0); in
        // any other case it is stopped.
        boolean shouldAnimate = this.loading && isAttachedToWindow() && isShown()
                && getWindowVisibility() == 0;
        if (shouldAnimate) {
            SpinnerDrawable spinner = this.loadingDrawable;
            if (spinner != null) {
                ValueAnimator animator = spinner.spinAnimator;
                // Respects the system's animator setting and never restarts an animator that has
                // already started.
                if (ValueAnimator.areAnimatorsEnabled() && !animator.isStarted()) {
                    animator.start();
                    return;
                }
                return;
            }
            return;
        }
        SpinnerDrawable spinner = this.loadingDrawable;
        if (spinner != null) {
            spinner.spinAnimator.cancel();
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    public final void onDetachedFromWindow() {
        // Cancelled before detaching so the animator does not outlive the window.
        SpinnerDrawable spinner = this.loadingDrawable;
        if (spinner != null) {
            spinner.spinAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    @Override
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        updateAnimation();
    }
}
