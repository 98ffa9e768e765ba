/*
 * Runnable that carries one of two jobs, chosen by the kind set in its constructor. Kind 0 formats
 * a statistics string and appends it as a record. Kind 1 closes an open cascading popup menu and
 * then performs the action of the chosen item's submenu. The four Object fields are shared by both
 * jobs and cast back in run according to kind, so each constructor must fill them in the layout
 * its branch expects.
 */
package app.dream.support;

import support.AppUtils;
import android.content.Context;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.fragment.app.PopupHolder;

import menu.CascadingPopup;
import menu.PopupInfo;

import services.AppServices;

public final class BackgroundTask implements Runnable {
    /**
     * 0 comes from the context/strings/services constructor and 1 from the popup constructor; run
     * treats any other value like 1.
     */
    public final int kind;
    public final Object context;
    public final Object item;
    public final Object arg;
    public final Object extra;

    public BackgroundTask(Context context, String str, String str2, AppServices appServices) {
        this.kind = 0;
        this.context = context;
        this.item = appServices;
        this.arg = str;
        this.extra = str2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                try {
                    PayHelper.appendStatRecord((Context) this.context, ((AppServices) this.item).statistics.format((String) this.arg), (String) this.extra);
                } catch (Throwable th) {
                    AppUtils.logException(th);
                }
                return;
            default:
                CascadingPopup popup = (CascadingPopup) ((PopupHolder) this.extra).popup;
                MenuItemImpl menuItem = (MenuItemImpl) this.item;
                PopupInfo popupInfo = (PopupInfo) this.context;
                if (popupInfo != null) {
                    // the flag is raised only while the open menu is being closed
                    popup.closingMenu = true;
                    popupInfo.menu.close(false);
                    popup.closingMenu = false;
                }
                // Only an enabled item that has a submenu is acted on, but the earlier close
                // happens either way.
                if (menuItem.isEnabled() && menuItem.hasSubMenu()) {
                    ((MenuBuilder) this.arg).performItemAction(menuItem, null, 4);
                }
                return;
        }
    }

    public BackgroundTask(PopupHolder popupHolder, PopupInfo popupInfo, MenuItemImpl menuItemEntry, MenuBuilder menuModel) {
        this.kind = 1;
        this.extra = popupHolder;
        this.context = popupInfo;
        this.item = menuItemEntry;
        this.arg = menuModel;
    }
}
