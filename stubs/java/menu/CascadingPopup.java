// Stand-in for appcompat's package-private CascadingMenuPopup (its mShouldCloseImmediately flag),
// which app code cannot reach in appcompat 1.3.1. Only the member BackgroundTask uses.
package menu;

public abstract class CascadingPopup {
    public boolean closingMenu;
}
