/*
 * Window-insets listener that pushes content away from system bars and display cutouts. For each
 * side it takes the larger of the bar inset and the cutout inset, adds it to the padding stored in
 * each view snapshot, and adds it to fixed base margins on one anchor view. Because it always
 * starts from the stored base values, repeated inset dispatches replace the extra space rather
 * than accumulate it.
 */
package app.playback;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;
import java.util.Iterator;

public final class InsetsPaddingListener implements OnApplyWindowInsetsListener {
    public final View anchor;
    public final ArrayList leftViews;
    public final int marginBottom;
    public final int marginLeft;
    public final int marginRight;
    public final ArrayList rightViews;

    public InsetsPaddingListener(ArrayList arrayList, ArrayList arrayList2, View view, int marginLeft, int marginRight, int marginBottom) {
        this.leftViews = arrayList;
        this.rightViews = arrayList2;
        this.anchor = view;
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
        this.marginBottom = marginBottom;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insetsCompat) {
        WindowInsetsCompat windowInsets2 = insetsCompat;
        Insets insets = windowInsets2.getInsets(7);
        Insets insets2 = windowInsets2.getInsets(2);
        Insets insets3 = windowInsets2.getInsets(128);
        // Example: a bar inset of 0 and a cutout inset of 80 on the left give 80, so a snapshot
        // with left 16 gets padding 96.
        int max = Math.max(insets.left, insets3.left);
        int top = insets.top;
        int cutoutTop = insets3.top;
        int max2 = Math.max(top, cutoutTop);
        int max3 = Math.max(insets.right, insets3.right);
        int max4 = Math.max(insets2.bottom, insets3.bottom);
        Iterator it = this.leftViews.iterator();
        while (it.hasNext()) {
            ViewPaddingSnapshot viewPaddingSnapshot = (ViewPaddingSnapshot) it.next();
            // Views in leftViews get all four sides adjusted; the bottom inset is added only when
            // the snapshot asks for it.
            viewPaddingSnapshot.view.setPadding(max + viewPaddingSnapshot.left, max2 + viewPaddingSnapshot.top, max3 + viewPaddingSnapshot.right, (viewPaddingSnapshot.includeBottomInset ? max4 : 0) + viewPaddingSnapshot.bottom);
        }
        Iterator it2 = this.rightViews.iterator();
        while (it2.hasNext()) {
            ViewPaddingSnapshot viewPaddingSnapshot2 = (ViewPaddingSnapshot) it2.next();
            // Views in rightViews change only horizontally and keep their current top and bottom
            // padding.
            viewPaddingSnapshot2.view.setPadding(max + viewPaddingSnapshot2.left, viewPaddingSnapshot2.view.getPaddingTop(), max3 + viewPaddingSnapshot2.right, viewPaddingSnapshot2.view.getPaddingBottom());
        }
        View view2 = this.anchor;
        ViewGroup.LayoutParams layoutParams = view2.getLayoutParams();
        // The anchor must use margin layout params, otherwise this cast throws.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
        marginLayoutParams.leftMargin = this.marginLeft + max;
        marginLayoutParams.rightMargin = this.marginRight + max3;
        marginLayoutParams.bottomMargin = this.marginBottom + max4;
        view2.setLayoutParams(marginLayoutParams);
        // Insets are returned unconsumed, so child views still receive them.
        return insetsCompat;
    }
}
