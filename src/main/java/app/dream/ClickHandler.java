package app.dream;

import android.app.Activity;
import android.content.Intent;

import java.util.Set;

import app.coroutines.CoroutineLauncher;
import app.review.PurchaseCoroutine;
import cn.alravio.chenhua.CommerceContentActivity;
import cn.alravio.chenhua.CommerceEntitlementDetailActivity;
import cn.alravio.chenhua.CommerceProductActivity;
import cn.alravio.chenhua.CommercePurchaseActivity;
import commerce.AlipayPaymentVerifier;
import commerce.Category;
import commerce.CommerceCatalogProduct;
import commerce.CommerceRightsBuilder;
import commerce.CommerceSuccess;
import functions.Action;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * A click whose work kind picks. 4, on a product the account may use (owned or through Plus)
 * (styleKey, CommerceProductActivity, right code, capabilities): a share-card style asked for by
 * its id goes back to the asking screen, any other right opens its detail page. 5, the purchase
 * confirm button (CommercePurchaseActivity, CommerceSuccess, product, channel): starts the purchase,
 * whose outcome opens the payment status. 6, a preparation worker's body (service, MediaSession,
 * RepeatingTaskScope, PrepareTask). The one-argument form is a disabled button's.
 */
public final class ClickHandler implements Action {
    private final Object first;
    private final Object second;
    private final Object third;
    private final Object fourth;
    private final int kind;

    public ClickHandler(Object first, Object second, Object third, Object fourth, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.kind = kind;
    }

    public ClickHandler(int kind) {
        this(null, null, null, null, kind);
    }

    public final void onClick() {
        invoke();
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 4: {
                CommerceProductActivity activity = (CommerceProductActivity) second;
                String code = (String) third;
                if (first != null) {
                    activity.setResult(Activity.RESULT_OK, new Intent().putExtra("commerce_style_id", (String) first));
                    activity.finish();
                    break;
                }
                Set[] sets = {CommerceRightsBuilder.voiceIds, CommerceRightsBuilder.shareCardStyleIds,
                        CommerceRightsBuilder.bgmIds, CommerceRightsBuilder.themeIds};
                Category[] categories = {Category.VOICE, Category.SHARE_CARD, Category.MUSIC, Category.THEME};
                Intent intent = new Intent(activity, CommerceContentActivity.class);
                for (int i = 0; i < sets.length; i++) {
                    if (sets[i].contains(code)) {
                        intent = new Intent(activity, CommerceEntitlementDetailActivity.class)
                                .putExtra("commerce_right_category", categories[i].code).putExtra("commerce_right_code", code);
                    }
                }
                activity.launchIntent(intent);
                break;
            }
            case 5: {
                CommercePurchaseActivity activity = (CommercePurchaseActivity) first;
                if (second == null || activity.purchaseInProgress) {
                    break;
                }
                activity.purchaseInProgress = true;
                if (activity.confirmButton != null) {
                    activity.confirmButton.setEnabled(false);
                }
                CoroutineLauncher.launch(activity.scope, null, (Function2) new PurchaseCoroutine(activity,
                        (CommerceSuccess) second, (CommerceCatalogProduct) third, (AlipayPaymentVerifier) fourth,
                        activity.confirmButton), 3);
                break;
            }
            case 6:
                // The session's work runs in the scope; a finished task reports its end in
                // finishWorker.
                ((app.playback.MediaSession) second).setListener((app.playback.RepeatingTaskScope) third);
                ((app.playback.PrepareTask) fourth).finished.set(true);
                break;
            default:
                break;
        }
        return Unit.INSTANCE;
    }
}
