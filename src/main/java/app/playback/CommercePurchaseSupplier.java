/*
 * Provider bound to a purchase screen whose id picks one action: reading the product id from the
 * launching intent, creating payment preferences, showing the loading state, or opening the user
 * agreement. Each instance performs the single action chosen at construction every time it is
 * invoked.
 */
package app.playback;

import app.compliance.LegalDialogs;
import functions.Action;
import kotlin.Unit;
import cn.alravio.chenhua.CommercePurchaseActivity;
import commerce.PaymentPreferences;

public final class CommercePurchaseSupplier implements Action {
    public final int id;
    public final CommercePurchaseActivity activity;

    public CommercePurchaseSupplier(CommercePurchaseActivity commercePurchaseActivity, int id) {
        this.id = id;
        this.activity = commercePurchaseActivity;
    }

    @Override
    public final Object invoke() {
        int id = this.id;
        Unit unit = Unit.INSTANCE;
        CommercePurchaseActivity commercePurchaseActivity = this.activity;
        switch (id) {
            case 0: {
                int classInit = CommercePurchaseActivity.CLASS_INIT;
                String stringExtra = commercePurchaseActivity.getIntent().getStringExtra("commerce_product_id");
                // A missing extra yields an empty string rather than null, so callers always
                // receive a String.
                return stringExtra == null ? "" : stringExtra;
            }
            case 1: {
                int classInit = CommercePurchaseActivity.CLASS_INIT;
                // Each call builds a new PaymentPreferences for this activity rather than reusing
                // one.
                return new PaymentPreferences(commercePurchaseActivity);
            }
            case 2: {
                int classInit = CommercePurchaseActivity.CLASS_INIT;
                // Ids 2 and 3 both switch the screen to its loading state and return Unit.
                commercePurchaseActivity.showLoading();
                return unit;
            }
            case 3: {
                int classInit = CommercePurchaseActivity.CLASS_INIT;
                commercePurchaseActivity.showLoading();
                return unit;
            }
            default: {
                int classInit = CommercePurchaseActivity.CLASS_INIT;
                // Any other id opens the user agreement dialog.
                LegalDialogs.INSTANCE.showUserAgreement(commercePurchaseActivity);
                return unit;
            }
        }
    }
}
