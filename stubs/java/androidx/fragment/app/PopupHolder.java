// Stand-in for appcompat's package-private CascadingMenuPopup hover listener (its outer popup),
// which app code cannot reach in appcompat 1.3.1. Only the member BackgroundTask uses.
package androidx.fragment.app;

public abstract class PopupHolder {
    public Object popup;
}
