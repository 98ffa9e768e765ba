/*
 * A NestedScrollView whose height is capped at maxHeight. Mode 0 always measures against that cap,
 * and other modes also respect a smaller height imposed by the parent.
 */
package app.review;

import android.content.Context;
import android.view.View;

import androidx.core.widget.NestedScrollView;

public final class FixedHeightScrollView extends NestedScrollView {
    public final int maxHeight;
    public final int mode;

    public FixedHeightScrollView(Context context, int size, int mode) {
        super(context, null);
        this.mode = mode;
        switch (mode) {
            case 1:
                context.getClass();
                this.maxHeight = size;
                return;
            default:
                this.maxHeight = size;
                return;
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        switch (mode) {
            case 0:
                // Integer.MIN_VALUE is MeasureSpec.AT_MOST, so the content may be shorter than
                // maxHeight but never taller, whatever the parent asked.
                int heightSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, Integer.MIN_VALUE);
                super.onMeasure(widthMeasureSpec, heightSpec);
                return;
            default:
                int mode = View.MeasureSpec.getMode(heightMeasureSpec);
                int size = View.MeasureSpec.getSize(heightMeasureSpec);
                int limited = this.maxHeight;
                // Mode value 0 is UNSPECIFIED, whose size carries no limit. For example, maxHeight
                // 600 under a parent EXACTLY 400 gives AT_MOST 400, while UNSPECIFIED gives
                // AT_MOST 600.
                if (mode != 0) {
                    limited = Math.min(limited, size);
                }
                int fixedSpec = View.MeasureSpec.makeMeasureSpec(limited, Integer.MIN_VALUE);
                super.onMeasure(widthMeasureSpec, fixedSpec);
                return;
        }
    }
}
