/*
 * Adapts a TextWatcher to a single Action. The two earlier callbacks do nothing, and
 * afterTextChanged invokes the action once per edit without passing the Editable, so the action
 * has to read the text itself.
 */
package app.briefing;

import android.text.Editable;
import android.text.TextWatcher;

import functions.Action;

/** Runs the action after every text change. */
public final class AfterTextChangedWatcher implements TextWatcher {
    public final Action action;

    public AfterTextChangedWatcher(Action action) {
        this.action = action;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        action.invoke();
    }
}
