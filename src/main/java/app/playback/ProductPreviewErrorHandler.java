/*
 * A Mapper on the product screen that takes an Exception, ignores its details, and shows a short
 * preview-unavailable toast on the activity, returning Unit. Every kind takes the same steps.
 */
package app.playback;

import android.widget.Toast;

import kotlin.Unit;

import cn.alravio.chenhua.CommerceProductActivity;

import com.yixu.chenhua.R;

public final class ProductPreviewErrorHandler implements functions.Mapper {
    public final int kind;
    public final CommerceProductActivity activity;

    public ProductPreviewErrorHandler(CommerceProductActivity commerceProductActivity, int i) {
        this.kind = i;
        this.activity = commerceProductActivity;
    }

    @Override // functions.Mapper
    public final Object invoke(Object obj) {
        int i = this.kind;
        Unit unit = Unit.INSTANCE;
        CommerceProductActivity commerceProductActivity = this.activity;
        // The argument is cast to Exception, so a non-Exception argument throws ClassCastException
        // before any toast appears.
        Exception exc = (Exception) obj;
        switch (i) {
            case 0:
                int i2 = CommerceProductActivity.STABILITY;
                Toast.makeText(commerceProductActivity, R.string.commerce_rights_preview_unavailable, 0).show();
                return unit;
            default:
                int i3 = CommerceProductActivity.STABILITY;
                Toast.makeText(commerceProductActivity, R.string.commerce_rights_preview_unavailable, 0).show();
                return unit;
        }
    }
}
