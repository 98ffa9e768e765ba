// Stands in for core's KeyEventDispatcher.Component (its dispatch under the name d0_2.m calls).
package viewcompat;

import android.view.KeyEvent;

public interface KeyEventHandler {
    boolean dispatchKeyEvent(KeyEvent event);
}
