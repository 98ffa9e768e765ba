package app.chip;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.chip.Chip;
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
        virtualViewIds.add(Integer.valueOf(0));
        Rect emptyBounds = Chip.C;

        Chip chip = this.chip;
        boolean canClose = chip.c();
        if (canClose) {
            GatewayProvider drawable = chip.j;
            if (drawable != null && drawable.closeIconVisible && chip.m != null) {
                int secondValue = 1;
                virtualViewIds.add(Integer.valueOf(secondValue));
            }
        }

    }


    @Override
    public final void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node) {
        Object info = node.unwrap();
        // For id 1, an explicit close-icon description wins; otherwise one is formatted from the
        // chip text.
        if (virtualViewId == 1) {
            Chip chip = this.chip;

            CharSequence charSequence = chip.getCloseIconContentDescription();
            if (charSequence != null) {
                ((AccessibilityNodeInfo) info).setContentDescription(charSequence);
            } else {
                CharSequence tempCS = chip.getText();
                String description;
                Object[] objects = new Object[1];
                boolean bTextEmpty = TextUtils.isEmpty(tempCS);


                // Empty or null text is formatted as "". The result is trimmed, so no stray space
                // is left where the text would go.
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

            // The close icon's bounds, click action and enabled state follow the chip.
            Rect rect = Chip.a(chip);
            AccessibilityNodeInfo nodeInfo = node.unwrap();
            nodeInfo.setBoundsInParent(rect);
            AccessibilityNodeInfoCompat.AccessibilityActionCompat click = AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK;
            node.addAction(click);
            boolean enabled = chip.isEnabled();
            ((AccessibilityNodeInfo) info).setEnabled(enabled);
        } else {
            ((AccessibilityNodeInfo) info).setContentDescription("");
            Rect emptyBounds = Chip.C;
            ((AccessibilityNodeInfo) info).setBoundsInParent(emptyBounds);
        }
    }

}
