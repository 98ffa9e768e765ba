package app.ui.anim;

import android.view.View;

/**
 * Runs when a view animation ends, by kind: 1 hides the faded-out view and resets its alpha and
 * offset for a later show, 2 scales a pulsed view back to normal, any other kind enables the view
 * again.
 */
public final class VisibilityEndAction implements Runnable {
    public final View view;
    public final int kind;

    public VisibilityEndAction(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1:
                view.setVisibility(View.GONE);
                view.setAlpha(1.0f);
                view.setTranslationY(0.0f);
                return;
            case 2:
                view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(120L).setInterpolator(ViewAnimations.emphasizedInterpolator).start();
                return;
            default:
                view.setEnabled(true);
        }
    }
}
