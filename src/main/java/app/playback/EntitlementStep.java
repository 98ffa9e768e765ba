/*
 * A switch-dispatched callback bound to the entitlement detail activity, where the step fixed at
 * construction picks the action run by invoke. Steps 0 and 3 read the right code and category from
 * the launching intent, and steps 1 and 2 show short toasts. Step 4 builds an AudioPlayer whose
 * callback is a fresh step-5 instance. Step 5, like any step above 4, falls through to the default
 * branch, which resets the preview button label.
 */
package app.playback;

import android.widget.TextView;
import android.widget.Toast;

import functions.Action;
import kotlin.Unit;
import cn.alravio.chenhua.CommerceEntitlementDetailActivity;
import commerce.Category;
import commerce.CategoryLookup;
import media.cache.AudioPlayer;

import com.yixu.chenhua.R;

public final class EntitlementStep implements Action {
    public final int step;
    public final CommerceEntitlementDetailActivity activity;

    public EntitlementStep(CommerceEntitlementDetailActivity commerceEntitlementDetailActivity, int i) {
        this.step = i;
        this.activity = commerceEntitlementDetailActivity;
    }

    @Override
    public final Object invoke() {
        int i = this.step;
        Unit unit = Unit.INSTANCE;
        CommerceEntitlementDetailActivity commerceEntitlementDetailActivity = this.activity;
        switch (i) {
            case 0:
                {
                    int initFlag = CommerceEntitlementDetailActivity.DEFAULT_VALUE;
                    String stringExtra = commerceEntitlementDetailActivity.getIntent().getStringExtra("commerce_right_code");
                    // A missing extra yields an empty string, so callers of step 0 never receive
                    // null.
                    return stringExtra == null ? "" : stringExtra;
                }
            case 1:
                {
                    int initFlag = CommerceEntitlementDetailActivity.DEFAULT_VALUE;
                    Toast.makeText(commerceEntitlementDetailActivity, "正在下载完整曲目", 0).show();
                    return unit;
                }
            case 2:
                {
                    int initFlag = CommerceEntitlementDetailActivity.DEFAULT_VALUE;
                    Toast.makeText(commerceEntitlementDetailActivity, "正在下载试听资源", 0).show();
                    return unit;
                }
            case 3:
                {
                    int initFlag = CommerceEntitlementDetailActivity.DEFAULT_VALUE;
                    String stringExtra = commerceEntitlementDetailActivity.getIntent().getStringExtra("commerce_right_category");
                    Category.Companion.getClass();
                    Category category = CategoryLookup.findByName(stringExtra);
                    // When the lookup finds no category, OTHER_CONTENT is returned, so step 3
                    // never yields null.
                    return category == null ? Category.OTHER_CONTENT : category;
                }
            case 4:
                {
                    int initFlag = CommerceEntitlementDetailActivity.DEFAULT_VALUE;
                    // The player's callback is step 5, handled by the default branch, which puts
                    // the play label back on the preview button.
                    return new AudioPlayer(commerceEntitlementDetailActivity, new EntitlementStep(commerceEntitlementDetailActivity, 5));
                }
            default:
                {
                    TextView textView = commerceEntitlementDetailActivity.previewButton;
                    // The button field may be null, in which case the label reset is skipped and
                    // Unit is still returned.
                    if (textView != null) {
                        textView.setText(R.string.commerce_rights_preview_play);
                    }
                    return unit;
                }
        }
    }
}
