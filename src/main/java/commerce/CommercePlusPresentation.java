/*
 * Describes how a plus subscription is presented: its status, whether the plus tier and plus
 * contents are shown, an optional expiry and whether it renews automatically, with value equality.
 */
package commerce;

import app.text.StringUtils;

public final class CommercePlusPresentation {

    public final SubscriptionStatus status;

    public final boolean showPlusTier;

    public final boolean showPlusContents;

    /**
     * Nullable; null contributes 0 to hashCode and is compared through StringUtils.areEqual.
     */
    public final Long validUntil;

    public final boolean autoRenew;

    public CommercePlusPresentation(SubscriptionStatus status, boolean showPlusTier, boolean showPlusContents, Long validUntil, boolean autoRenew) {
        this.status = status;
        this.showPlusTier = showPlusTier;
        this.showPlusContents = showPlusContents;
        this.validUntil = validUntil;
        this.autoRenew = autoRenew;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this != obj) {
            // status is compared by identity as an enum value, the booleans with ==.
            return (obj instanceof CommercePlusPresentation) && this.status == ((CommercePlusPresentation) obj).status && this.showPlusTier == ((CommercePlusPresentation) obj).showPlusTier && this.showPlusContents == ((CommercePlusPresentation) obj).showPlusContents && StringUtils.areEqual(this.validUntil, ((CommercePlusPresentation) obj).validUntil) && this.autoRenew == ((CommercePlusPresentation) obj).autoRenew;
        }
        return true;
    }

    /**
     * status must be non-null here because its hashCode is called directly.
     */
    @Override
    public final int hashCode() {
        int l = androidx.activity.SharedSteps.hashBoolean(androidx.activity.SharedSteps.hashBoolean(this.status.hashCode() * 31, 31, this.showPlusTier), 31, this.showPlusContents);
        Long l2 = this.validUntil;
        return Boolean.hashCode(this.autoRenew) + ((l + (l2 == null ? 0 : l2.hashCode())) * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        StringBuilder sb = new StringBuilder("CommercePlusPresentation(status=");
        sb.append(this.status);
        sb.append(", showPlusTier=");
        sb.append(this.showPlusTier);
        sb.append(", showPlusContents=");
        sb.append(this.showPlusContents);
        sb.append(", validUntil=");
        sb.append(this.validUntil);
        sb.append(", autoRenew=");
        return androidx.activity.SharedSteps.appendBoolean(sb, this.autoRenew, ')');
    }
}
