// Stand-in for Material's clear-text end icon delegate, which Material 1.4.0 keeps package-private
// under another shape. Nothing in the app creates one; only the members the copied listeners call.
package textfield;

import android.widget.EditText;

public abstract class ClearableInput {
    public EditText editText;

    public abstract void setVisible(boolean visible);

    public abstract void refreshState();

    public abstract boolean shouldShowIcon();

    public abstract void animateIcon(boolean show);
}
