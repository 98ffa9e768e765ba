/*
 * Helpers for fading, pulsing and press-scaling views. Each checks isAnimationEnabled and falls
 * back to setting the final state at once when the system animator scale is zero, and offsets are
 * given in dp and multiplied by screen density. applyVisibility is the central show/hide path: it
 * cancels the running view animation, then either lets a parent transition animate the change,
 * fades the view itself, or sets visibility directly. State lives on the views themselves; the
 * class holds only interpolators and one shared instance.
 */
package app.ui.anim;

import android.provider.Settings;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.PathInterpolator;

import app.tuple.Failure;

import app.ui.anim.VisibilityEndAction;

public final class ViewAnimations {
    /**
     * INSTANCE and instance are the same object, used as the receiver for applyVisibility.
     */
    public static final ViewAnimations instance = new ViewAnimations();
    public static final ViewAnimations INSTANCE = instance;
    public static final PathInterpolator standardInterpolator = new PathInterpolator(0.2f, 0.0f, 0.0f, 1.0f);
    public static final PathInterpolator emphasizedInterpolator = new PathInterpolator(0.3f, 0.0f, 0.2f, 1.0f);

    static {
        new DecelerateInterpolator();
    }

    public static boolean isAnimationEnabled(View view) {
        Object obj;
        try {
            // Only a scale of exactly 0.0 counts as disabled; the 1.0 default applies when the
            // setting is absent.
            obj = Boolean.valueOf(!(Settings.Global.getFloat(view.getContext().getContentResolver(), "animator_duration_scale", 1.0f) == 0.0f));
        } catch (Throwable th) {
            obj = new Failure(th);
        }
        // A failed settings lookup counts as animations being enabled
        if (obj instanceof Failure) {
            return true;
        }
        return ((Boolean) obj).booleanValue();
    }

    public static void fadeIn(View view, float f2, long j) {
        view.getClass();
        // Cancelling first stops a running fade or pulse from still driving alpha, translation or
        // scale during this fade-in.
        view.animate().cancel();
        if (!isAnimationEnabled(view)) {
            view.setAlpha(1.0f);
            view.setTranslationY(0.0f);
            view.setVisibility(View.VISIBLE);
            return;
        }
        // Example: an offset of 8 at density 2.0 starts the view 16 pixels lower, then it slides
        // up to rest while becoming opaque over j milliseconds.
        float f3 = view.getResources().getDisplayMetrics().density;
        view.setAlpha(0.0f);
        view.setTranslationY(f2 * f3);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1.0f).translationY(0.0f).setDuration(j).setInterpolator(standardInterpolator).start();
    }

    public static void fadeOut$default(ViewAnimations viewAnimations, View view, float f2, int i) {
        // Bit 2 of the mask means the offset was not given and defaults to 4dp
        if ((i & 2) != 0) {
            f2 = 4.0f;
        }
        view.getClass();
        view.animate().cancel();
        // When animations are off, the view is hidden at once with alpha and translation reset, so
        // a later show starts from a neutral state.
        if (!isAnimationEnabled(view)) {
            view.setAlpha(1.0f);
            view.setTranslationY(0.0f);
            view.setVisibility(View.GONE);
            return;
        }
        float f3 = view.getResources().getDisplayMetrics().density;
        // Example: offset 4 at density 3.0 moves the view 12 pixels down while it fades to
        // transparent over 220 ms, and VisibilityEndAction(view, 1) runs at the end.
        view.animate().alpha(0.0f).translationY(f2 * f3).setDuration(220L).setInterpolator(emphasizedInterpolator).withEndAction(new VisibilityEndAction(view, 1)).start();
    }

    public static void fadeOut(View view, float offsetDp) {
        // 220 ms matches the fixed duration of fadeOut$default.
        fadeOut(view, offsetDp, 220L);
    }

    /** As fadeOut$default, with the given offset in dp and duration. */
    public static void fadeOut(View view, float offsetDp, long durationMillis) {
        view.animate().cancel();
        if (!isAnimationEnabled(view)) {
            view.setAlpha(1.0f);
            view.setTranslationY(0.0f);
            view.setVisibility(View.GONE);
            return;
        }
        float density = view.getResources().getDisplayMetrics().density;
        view.animate().alpha(0.0f).translationY(offsetDp * density).setDuration(durationMillis).setInterpolator(emphasizedInterpolator).withEndAction(new VisibilityEndAction(view, 1)).start();
    }

    public static void pulse(final View view, float f2) {
        view.getClass();
        if (!isAnimationEnabled(view)) {
            return;
        }
        view.animate().cancel();
        // When animations are off, this returns before cancelling, and the scale is left as it
        // was; otherwise the view scales to f2 over 120 ms and ends with VisibilityEndAction(view,
        // 2).
        view.animate().scaleX(f2).scaleY(f2).setDuration(120L).setInterpolator(emphasizedInterpolator).withEndAction(new VisibilityEndAction(view, 2)).start();
    }

    public static void animateLayoutChanges(ViewAnimations viewAnimations, ViewGroup viewGroup) {
        if (viewGroup != null && isAnimationEnabled(viewGroup)) {
            TransitionSet interpolator = new TransitionSet().addTransition(new ChangeBounds()).addTransition(new Fade(3)).setDuration(220L).setInterpolator(standardInterpolator);
            // beginDelayedTransition captures the current layout, so only changes made after this
            // call are animated; Fade(3) combines Fade.IN and Fade.OUT to cover views appearing
            // and disappearing.
            TransitionManager.beginDelayedTransition(viewGroup, interpolator);
        }
    }

    public static void attachPressFeedback(View view, float f2) {
        view.getClass();
        // setOnTouchListener replaces any touch listener already on the view.
        view.setOnTouchListener(new PressFeedbackListener(f2));
    }

    public static void setVisibleAnimated(int i, View view, boolean z) {
        ViewParent parent;
        ViewGroup viewGroup = null;
        // Bit 4 of the mask means the parent is used as the transition root
        if ((i & 4) != 0 && (parent = view.getParent()) instanceof ViewGroup) {
            viewGroup = (ViewGroup) parent;
        }
        // animate is always true here, so i = 4 with a ViewGroup parent takes the transition path,
        // and i = 0 takes the fade path.
        instance.applyVisibility(view, z, viewGroup, true);
    }

    public final void applyVisibility(View view, boolean show, ViewGroup viewGroup, boolean animate) {
        view.getClass();
        int expectedVisibility = show ? View.VISIBLE : View.GONE;
        // Already in the target state: nothing is cancelled or restarted. A visible view that is
        // not fully opaque may still be fading out, so a show request goes on.
        if (view.getVisibility() == expectedVisibility && !(show && view.getAlpha() != 1.0f)) return;
        view.animate().cancel();
        // With a transition root, the view gets its final alpha, offset and visibility at once,
        // and the root's transition animates the change; animateLayoutChanges must run before
        // setVisibility for the start state to be captured.
        if (animate && isAnimationEnabled(view) && viewGroup != null) {
            animateLayoutChanges(this, viewGroup);
            view.setAlpha(1.0f);
            view.setTranslationY(0.0f);
            view.setVisibility(expectedVisibility);
            return;
        }
        if (animate && isAnimationEnabled(view)) {
            if (show) {
                fadeIn(view, 8.0f, 220L);
                return;
            } else {
                // Mask 14 has bit 2 set, so the 0.0f passed is replaced by a 4dp offset.
                fadeOut$default(this, view, 0.0f, 14);
                return;
            }
        }
        // Reached when animate is false or animations are off: the end state is applied with no
        // animation.
        view.setAlpha(1.0f);
        view.setTranslationY(0.0f);
        view.setVisibility(expectedVisibility);
    }
}
