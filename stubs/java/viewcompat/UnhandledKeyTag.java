// Stands in for core's private ViewCompat.UnhandledKeyEventManager (the per-view tag): only the
// members d0_2 uses.
package viewcompat;

import android.util.SparseArray;
import android.view.KeyEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

public final class UnhandledKeyTag {
    public static final ArrayList trackedViews = new ArrayList();
    public WeakHashMap handledViews;
    public SparseArray capturedKeys;
    public WeakReference<KeyEvent> lastEvent;
}
