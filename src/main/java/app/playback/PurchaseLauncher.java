/*
 * An action that opens the purchase screen for one catalog product. It builds an intent for
 * CommercePurchaseActivity with the product's id under the commerce_product_id extra and passes it
 * to the activity's launchIntent. Every kind value takes the same steps.
 */
package app.playback;

import android.content.Intent;

import kotlin.Unit;

import cn.alravio.chenhua.CommerceProductActivity;
import cn.alravio.chenhua.CommercePurchaseActivity;

public final class PurchaseLauncher implements functions.Action {
    public final int kind;
    public final CommerceProductActivity activity;
    public final commerce.CommerceCatalogProduct product;

    public PurchaseLauncher(CommerceProductActivity commerceProductActivity, commerce.CommerceCatalogProduct commerceCatalogProduct, int i) {
        this.kind = i;
        this.activity = commerceProductActivity;
        this.product = commerceCatalogProduct;
    }

    @Override // functions.Action
    public final Object invoke() {
        int i = this.kind;
        Unit unit = Unit.INSTANCE;
        CommerceProductActivity commerceProductActivity = this.activity;
        commerce.CommerceCatalogProduct commerceCatalogProduct = this.product;
        switch (i) {
            case 0:
                int i2 = CommerceProductActivity.STABILITY;
                // The id is read when the action runs, not when it was built, so the intent
                // carries whatever id the product holds at that moment. A null product throws here
                // before any screen opens.
                Intent putExtra = new Intent(commerceProductActivity, (Class<?>) CommercePurchaseActivity.class).putExtra("commerce_product_id", commerceCatalogProduct.id);
                commerceProductActivity.launchIntent(putExtra);
                return unit;
            case 1:
                int i3 = CommerceProductActivity.STABILITY;
                Intent putExtra2 = new Intent(commerceProductActivity, (Class<?>) CommercePurchaseActivity.class).putExtra("commerce_product_id", commerceCatalogProduct.id);
                commerceProductActivity.launchIntent(putExtra2);
                return unit;
            default:
                int i4 = CommerceProductActivity.STABILITY;
                Intent putExtra3 = new Intent(commerceProductActivity, (Class<?>) CommercePurchaseActivity.class).putExtra("commerce_product_id", commerceCatalogProduct.id);
                commerceProductActivity.launchIntent(putExtra3);
                return unit;
        }
    }
}
