// Stand-in for Material's TextDrawableHelper state (its dirty flag and delegate are private in
// 1.4.0). Only the members ChipStateListener uses.
package q4;

import java.lang.ref.WeakReference;

public abstract class TextWidthTracker {
    public boolean widthDirty;
    public WeakReference<Object> delegateRef;
}
