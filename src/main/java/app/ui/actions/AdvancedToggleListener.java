/*
 * Click handler that shows or hides an advanced settings section. It reads the panel's current
 * visibility, asks ViewAnimations to animate layout changes in the panel's parent, then flips the
 * panel and details views together and sets the label to the matching expand or collapse string.
 */
package app.ui.actions;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import app.net.RequestExecutor;
import app.ui.anim.ViewAnimations;

import cn.alravio.chenhua.MainActivity;

import com.yixu.chenhua.R;

public final class AdvancedToggleListener implements View.OnClickListener {
    public final View panel;
    public final View details;
    public final TextView label;
    public final RequestExecutor host;

    public AdvancedToggleListener(View view, View view2, TextView textView, RequestExecutor requestExecutor) {
        this.panel = view;
        this.details = view2;
        this.label = textView;
        this.host = requestExecutor;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        View view2 = this.panel;
        // 0 is View.VISIBLE; the details view is never checked, so it follows the panel's state
        // rather than its own.
        boolean visible = view2.getVisibility() == 0;
        ViewAnimations instance = ViewAnimations.instance;
        ViewParent parent = view2.getParent();
        // Set up before the visibility changes so that they are animated; a parent that is not a
        // ViewGroup is passed as null.
        ViewAnimations.animateLayoutChanges(instance, parent instanceof ViewGroup ? (ViewGroup) parent : null);
        View view3 = this.details;
        TextView textView = this.label;
        RequestExecutor requestExecutor = this.host;
        if (visible) {
            // 8 is View.GONE, so the hidden views take no space.
            view2.setVisibility(8);
            view3.setVisibility(8);
            textView.setText(((MainActivity) requestExecutor.store).getString(R.string.settings_advanced_expand));
            return;
        }
        view2.setVisibility(0);
        view3.setVisibility(0);
        textView.setText(((MainActivity) requestExecutor.store).getString(R.string.settings_advanced_collapse));
    }
}
