/*
 * Exposes a chip to accessibility services as up to two virtual views: id 0 is the chip body and
 * id 1 is its close icon. getVisibleVirtualViews decides which ids exist,
 * onPopulateNodeForVirtualView describes each one, getVirtualViewAt maps a touch point to an id,
 * and onPerformActionForVirtualView turns a click on an id into the matching chip click. All close
 * icon geometry comes from closeIconBounds, which reads the chip drawable's close icon touch area.
 */
package app.chip;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;
import com.yixu.chenhua.R;

import java.util.ArrayList;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

public final class ChipAccessibilityHelper extends ExploreByTouchHelper {
    public final Chip chip;

    public ChipAccessibilityHelper(Chip chip, Chip host) {
        super(host);
        this.chip = chip;
    }


    @Override
    public final void getVisibleVirtualViews(java.util.List virtualViewIds) {
        // Id 0 is always reported, so the chip body stays reachable even when the chip has no
        // close icon.
        virtualViewIds.add(Integer.valueOf(0));
        Rect emptyBounds = new Rect();

        Chip chip = this.chip;
        boolean canClose = chip.getCloseIcon() != null;
        if (canClose) {
            ChipDrawable drawable = (ChipDrawable) chip.getChipDrawable();
            // Id 1 is added only when a close icon is set and the drawable currently shows it, so
            // a hidden icon gets no node.
            if (drawable != null && drawable.isCloseIconVisible()) {
                int secondValue = 1;
                virtualViewIds.add(Integer.valueOf(secondValue));
            }
        }

    }


    @Override
    public final void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node) {
        Object info = node.unwrap();
        if (virtualViewId == 1) {
            Chip chip = this.chip;

            CharSequence charSequence = chip.getCloseIconContentDescription();
            if (charSequence != null) {
                ((AccessibilityNodeInfo) info).setContentDescription(charSequence);
            } else {
                CharSequence tempCS = chip.getText();
                String description;
                Object[] objects = new Object[1];
                // With no chip text the format argument becomes an empty string, and the later
                // trim strips whatever whitespace the format leaves at the ends.
                boolean bTextEmpty = TextUtils.isEmpty(tempCS);


                if(bTextEmpty) {
                    tempCS = "";
                }

                objects[0] = tempCS;

                Context context = chip.getContext();
                int firstValue = R.string.mtrl_chip_close_icon_content_description;

                description = context.getString(firstValue, objects);
                String trimmed = description.trim();
                AccessibilityNodeInfo nodeInfo = node.unwrap();
                nodeInfo.setContentDescription((CharSequence) trimmed);
            }

            // The node uses the same rectangle as the hit test in getVirtualViewAt, so touch
            // exploration and the reported bounds agree.
            Rect rect = closeIconBounds(chip);
            AccessibilityNodeInfo nodeInfo = node.unwrap();
            nodeInfo.setBoundsInParent(rect);
            AccessibilityNodeInfoCompat.AccessibilityActionCompat click = AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK;
            // Only click is offered, and onPerformActionForVirtualView rejects every other action.
            node.addAction(click);
            boolean enabled = chip.isEnabled();
            ((AccessibilityNodeInfo) info).setEnabled(enabled);
        } else {
            ((AccessibilityNodeInfo) info).setContentDescription("");
            // ExploreByTouchHelper requires each populated node to have a description and parent
            // bounds, so any other id, including the body, gets an empty description and empty
            // bounds.
            Rect emptyBounds = new Rect();
            ((AccessibilityNodeInfo) info).setBoundsInParent(emptyBounds);
        }
    }

    @Override
    protected int getVirtualViewAt(float x, float y) {
        // A point inside the close icon rectangle maps to 1, and every other point maps to the
        // body. Example: with bounds (80,10,100,30), a touch at (85.9, 20.2) is tested as (85,20)
        // and gives 1.
        return chip.getCloseIcon() != null && closeIconBounds(chip).contains((int) x, (int) y) ? 1 : 0;
    }

    @Override
    protected boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments) {
        if (action != AccessibilityNodeInfoCompat.ACTION_CLICK) {
            return false;
        }
        // Id 0 runs the chip's normal click and id 1 runs its close icon click; any other id
        // returns false.
        return virtualViewId == 0 ? chip.performClick() : virtualViewId == 1 && chip.performCloseIconClick();
    }

    // The close icon's touch bounds, rounded to whole pixels; empty without a close icon.
    private static Rect closeIconBounds(Chip chip) {
        RectF bounds = new RectF();
        if (chip.getCloseIcon() != null) {
            ((ChipDrawable) chip.getChipDrawable()).getCloseIconTouchBounds(bounds);
        }
        // The casts drop fractions toward zero, so 12.8 becomes 12 on each side; with no close
        // icon the RectF stays all zero and the result is an empty rectangle.
        return new Rect((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
    }
}
