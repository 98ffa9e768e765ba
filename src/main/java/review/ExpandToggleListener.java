/*
 * Each click flips the details view between VISIBLE and GONE and rotates the chevron to 90 or 0
 * degrees over 180 ms.
 */
package review;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import app.ui.anim.ViewAnimations;

/** Folds a details section open or shut; the chevron turns down while it is open. */
public final class ExpandToggleListener implements View.OnClickListener {
    public final View details;
    public final int kind;
    public final TextView chevron;

    public ExpandToggleListener(View details, int kind, TextView chevron) {
        this.details = details;
        this.kind = kind;
        this.chevron = chevron;
    }

    @Override
    public final void onClick(View view) {
        // Any state other than VISIBLE, including INVISIBLE, counts as shut, so the click opens
        // it.
        boolean open = this.details.getVisibility() != View.VISIBLE;
        ViewParent parent = this.details.getParent();
        // This runs before the visibility changes. A parent that is not a ViewGroup is passed as
        // null.
        ViewAnimations.animateLayoutChanges(ViewAnimations.instance, parent instanceof ViewGroup ? (ViewGroup) parent : null);
        this.details.setVisibility(open ? View.VISIBLE : View.GONE);
        this.chevron.animate().rotation(open ? 90.0f : 0.0f).setDuration(180L).start();
    }
}
