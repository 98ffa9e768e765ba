/*
 * Value pair linking an ImageLayoutMode with the TextView offered for it; equality and hash cover
 * both fields, so it works as a map key or list element.
 */
package app.review;

import android.widget.TextView;

public final class ModeOptionRef {
    public final ImageLayoutMode mode;
    public final TextView view;

    public ModeOptionRef(ImageLayoutMode imageLayoutMode, TextView textView) {
        // getClass throws NullPointerException for a null mode, rejecting it at construction.
        imageLayoutMode.getClass();
        this.mode = imageLayoutMode;
        this.view = textView;
    }

    public final boolean equals(Object object) {
        if (this != object) {
            // Modes are enum constants, so identity comparison suffices, while views use equals.
            return (object instanceof ModeOptionRef) ? (this.mode == ((ModeOptionRef) object).mode && this.view.equals(((ModeOptionRef) object).view)) : false;
        }
        return true;
    }

    public final int hashCode() {
        return this.view.hashCode() + (this.mode.hashCode() * 31);
    }

    public final String toString() {
        return "ModeOptionRef(mode=" + this.mode + ", view=" + this.view + ")";
    }
}
