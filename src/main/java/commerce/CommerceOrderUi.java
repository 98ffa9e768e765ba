/*
 * Display model that wraps one CommerceOrderSummary. It adds a status label and tone, an
 * OrderStatus2 group, an entitlement availability flag and status, and a test-only flag. The
 * wrapped order is required, and equals and hashCode cover all six fields.
 */
package commerce;

import androidx.activity.SharedSteps;
import app.text.StringUtils;

public final class CommerceOrderUi {
    public final boolean entitlementAvailable;
    public final CommerceStatusUi entitlementStatus;
    public final OrderStatus2 group;
    public final CommerceOrderSummary order;
    public final CommerceStatusUi status;
    public final boolean testOnly;

    public CommerceOrderUi(CommerceOrderSummary order, CommerceStatusUi status, OrderStatus2 group, boolean entitlementAvailable, CommerceStatusUi entitlementStatus, boolean testOnly) {
        // Throws NullPointerException for a null order before anything is stored. status, group
        // and entitlementStatus are not checked, but equals and hashCode dereference them.
        order.getClass();
        this.order = order;
        this.status = status;
        this.group = group;
        this.entitlementAvailable = entitlementAvailable;
        this.entitlementStatus = entitlementStatus;
        this.testOnly = testOnly;
    }

    public final OrderStatus2 getGroup() { return group; }
    public final boolean getTestOnly() { return testOnly; }
    public final CommerceOrderSummary getOrder() { return order; }
    public final CommerceStatusUi getEntitlementStatus() { return entitlementStatus; }
    public final CommerceStatusUi getStatus() { return status; }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof CommerceOrderUi) {
                CommerceOrderUi commerceOrderUi = (CommerceOrderUi) obj;
                // group is compared by reference with ==, and order goes through
                // StringUtils.areEqual. The two CommerceStatusUi fields use their own equals,
                // which checks labelRes and tone.
                return StringUtils.areEqual(this.order, commerceOrderUi.order) && this.status.equals(commerceOrderUi.status) && this.group == commerceOrderUi.group && this.entitlementAvailable == commerceOrderUi.entitlementAvailable && this.entitlementStatus.equals(commerceOrderUi.entitlementStatus) && this.testOnly == commerceOrderUi.testOnly;
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Folds order, status, group, entitlementAvailable and entitlementStatus with multiplier
        // 31, then adds testOnly's Boolean hash with no final multiply.
        return Boolean.hashCode(this.testOnly) + ((this.entitlementStatus.hashCode() + SharedSteps.hashBoolean((this.group.hashCode() + ((this.status.hashCode() + (this.order.hashCode() * 31)) * 31)) * 31, 31, this.entitlementAvailable)) * 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("CommerceOrderUi(order=");
        sb.append(this.order);
        sb.append(", status=");
        sb.append(this.status);
        sb.append(", group=");
        sb.append(this.group);
        sb.append(", entitlementAvailable=");
        sb.append(this.entitlementAvailable);
        sb.append(", entitlementStatus=");
        sb.append(this.entitlementStatus);
        sb.append(", testOnly=");
        return SharedSteps.appendBoolean(sb, this.testOnly, ')');
    }
}
