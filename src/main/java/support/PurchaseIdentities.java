package support;

import commerce.AccessRight;
import commerce.BoundaryEntry;
import commerce.ByteFormatter;
import commerce.Category;
import commerce.CommerceAccountSnapshot;
import commerce.CommerceDestination;
import commerce.CommerceOrderSummary;
import commerce.CommerceRightsBuilder;

import java.util.Set;

/** Where the rights a purchased product granted are shown, found through the account's recent orders. */
public final class PurchaseIdentities {
    private PurchaseIdentities() {
    }

    /**
     * A plus pass or subscription opens the Plus page, a voice, share card, BGM or theme its right's
     * detail; anything else (or a product not among the recent orders) the owned content page.
     */
    public static CommerceDestination resolve(String productId, CommerceAccountSnapshot snapshot) {
        for (Object o : snapshot.recentOrders) {
            CommerceOrderSummary order = (CommerceOrderSummary) o;
            if (!order.productId.equals(productId)) {
                continue;
            }
            if (order.productType.equalsIgnoreCase("plus_pass") || order.productType.equalsIgnoreCase("subscription")) {
                return ByteFormatter.INSTANCE;
            }
            String code = order.productEntitlementCode != null ? order.productEntitlementCode : order.productCode;
            Set[] sets = {CommerceRightsBuilder.voiceIds, CommerceRightsBuilder.shareCardStyleIds,
                    CommerceRightsBuilder.bgmIds, CommerceRightsBuilder.themeIds};
            Category[] categories = {Category.VOICE, Category.SHARE_CARD, Category.MUSIC, Category.THEME};
            for (int i = 0; i < sets.length; i++) {
                if (sets[i].contains(code)) {
                    return new AccessRight(categories[i], code);
                }
            }
            break;
        }
        return BoundaryEntry.INSTANCE;
    }
}
