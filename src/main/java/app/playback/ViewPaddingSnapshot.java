/*
 * Value record of a view together with four padding values and a flag for the bottom inset. Two
 * snapshots are equal when their views are equal and all other fields match.
 */
package app.playback;

import android.view.View;

import app.runtime.Checks;

public final class ViewPaddingSnapshot {
    public final View view;
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;
    public final boolean includeBottomInset;

    public ViewPaddingSnapshot(View view, int i, int i2, int i3, int i4, boolean z) {
        // getClass() rejects a null view at construction; hashCode relies on this when it calls
        // view.hashCode().
        view.getClass();
        this.view = view;
        this.left = i;
        this.top = i2;
        this.right = i3;
        this.bottom = i4;
        this.includeBottomInset = z;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ViewPaddingSnapshot) {
                ViewPaddingSnapshot viewPaddingSnapshot = (ViewPaddingSnapshot) obj;
                if (Checks.equal(this.view, viewPaddingSnapshot.view) && this.left == viewPaddingSnapshot.left && this.top == viewPaddingSnapshot.top && this.right == viewPaddingSnapshot.right && this.bottom == viewPaddingSnapshot.bottom && this.includeBottomInset == viewPaddingSnapshot.includeBottomInset) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Seeds with the view's hash times 31, folds in left, top, right and bottom, then adds the
        // flag's hash. These are the same fields that equals compares.
        return Boolean.hashCode(this.includeBottomInset) + androidx.activity.SharedSteps.hashInt(this.bottom, androidx.activity.SharedSteps.hashInt(this.right, androidx.activity.SharedSteps.hashInt(this.top, androidx.activity.SharedSteps.hashInt(this.left, this.view.hashCode() * 31, 31), 31), 31), 31);
    }

    public final String toString() {
        // The printed label is PaddingSnapshot, which differs from the class name
        // ViewPaddingSnapshot.
        return androidx.activity.SharedSteps.appendBoolean(new StringBuilder("PaddingSnapshot(view=").append(this.view).append(", left=").append(this.left).append(", top=").append(this.top).append(", right=").append(this.right).append(", bottom=").append(this.bottom).append(", includeBottomInset="), this.includeBottomInset, ')');
    }
}
