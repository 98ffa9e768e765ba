package styleable;

import com.yixu.chenhua.R;

/** Attribute arrays for obtainStyledAttributes, in ascending id order. */
public final class Styleables {
    /** MaterialAlertDialog: inset bottom, end, start, top (indices 0-3), then backgroundTint (4). */
    public static final int[] alertDialogAttrs = {R.attr.backgroundInsetBottom, R.attr.backgroundInsetEnd,
            R.attr.backgroundInsetStart, R.attr.backgroundInsetTop, R.attr.backgroundTint};
}
