// Stand-in for appcompat's package-private CascadingMenuPopup.CascadingMenuInfo, which app code
// cannot reach in appcompat 1.3.1. Only the member BackgroundTask uses.
package menu;

import androidx.appcompat.view.menu.MenuBuilder;

public abstract class PopupInfo {
    public MenuBuilder menu;
}
