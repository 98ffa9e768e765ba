// Stand-in for Material's dropdown-menu end icon delegate, which Material 1.4.0 keeps
// package-private under another shape. Nothing in the app creates one; only the members the
// copied listeners call.
package textfield;

import android.widget.AutoCompleteTextView;

public abstract class Refresher {
    public AutoCompleteTextView input;
    public boolean wasPopupShowing;
    public boolean focused;
    public boolean pending;

    public abstract void refresh();

    public abstract void refresh(boolean popupShowing);

    public abstract void updateState();

    public abstract void setActive(boolean active);
}
