// Stand-in for Material's password-toggle end icon delegate, which Material 1.4.0 keeps
// package-private under another shape. Nothing in the app creates one; only the members the
// copied listener calls.
package textfield;

import android.widget.EditText;

public abstract class PasswordField {
    public EditText editText;

    public abstract void refreshState();
}
