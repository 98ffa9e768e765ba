// Reads SwipeDismissBehavior's drag helper, which Material 1.4.0 keeps package-private with no
// getter; ActionRunnable case 7 settles it.
package com.google.android.material.behavior;

import androidx.customview.widget.ViewDragHelper;

public final class SwipeDismissDragHelper {
    private SwipeDismissDragHelper() {
    }

    public static ViewDragHelper of(SwipeDismissBehavior<?> behavior) {
        return behavior.viewDragHelper;
    }
}
