/*
 * Receives the exception from a failed preview and shows a short preview-unavailable toast on the
 * entitlement detail activity.
 */
package app.playback;

import android.widget.Toast;

import cn.alravio.chenhua.CommerceEntitlementDetailActivity;

import com.yixu.chenhua.R;

import functions.Mapper;
import kotlin.Unit;

// 失败时弹出提示，不改变详情页状态。
public final class EntitlementPreviewErrorHandler implements Mapper {
    private final int index;
    private final CommerceEntitlementDetailActivity activity;

    public EntitlementPreviewErrorHandler(CommerceEntitlementDetailActivity self, int index) {
        this.index = index;
        this.activity = self;
    }

    @Override
    public final Object invoke(Object input) {
        int i = this.index;
        Unit u = Unit.INSTANCE;
        CommerceEntitlementDetailActivity this$0 = this.activity;
        // The input is cast to Exception, so a non-Exception value throws here; the exception
        // itself is not read afterwards.
        Exception it = (Exception) input;
        // Both index values show the same toast and return Unit.
        switch (i) {
            case 0:
                Toast.makeText(this$0, R.string.commerce_rights_preview_unavailable, 0).show();
                return u;
            default:
                Toast.makeText(this$0, R.string.commerce_rights_preview_unavailable, 0).show();
                return u;
        }
    }
}
