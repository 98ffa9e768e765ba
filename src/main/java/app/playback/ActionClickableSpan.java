/*
 * Wraps an Action as a clickable text span, so tapping the span runs it.
 */
package app.playback;

import android.text.style.ClickableSpan;
import android.view.View;

import functions.Action;

public final class ActionClickableSpan extends ClickableSpan {
    public final Action action;

    public ActionClickableSpan(Action action) {
        super();
        this.action = action;
    }

    @Override // android.text.style.ClickableSpan
    public final void onClick(View view) {
        // getClass() acts as a null check: a null view throws before the action runs.
        view.getClass();
        this.action.invoke();
    }
}
