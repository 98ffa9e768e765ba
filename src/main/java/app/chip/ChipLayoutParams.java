/*
 * Margin layout params for chip layouts, with the three usual constructors: explicit width and
 * height, values inflated from XML attributes, and a copy of existing params.
 */
package app.chip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class ChipLayoutParams extends ViewGroup.MarginLayoutParams {


    public ChipLayoutParams(int width, int height) {
        super(width, height);
    }


    public ChipLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public ChipLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }

}
