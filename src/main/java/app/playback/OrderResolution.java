/*
 * Immutable pair of an order summary, which may be null, and a stale flag, with equals, hashCode
 * and toString all based on both fields.
 */
package app.playback;

import app.text.StringUtils;

import commerce.CommerceOrderSummary;

public final class OrderResolution {
    public final CommerceOrderSummary order;
    public final boolean stale;

    public OrderResolution(CommerceOrderSummary order, boolean stale) {
        this.order = order;
        this.stale = stale;
    }

    public int hashCode() {
        CommerceOrderSummary commerceOrderSummary = this.order;
        int hashCode = (commerceOrderSummary == null ? 0 : commerceOrderSummary.hashCode()) * 31;
        // Example: a null order with stale true gives 0 * 31 + Boolean.hashCode(true) = 1231.
        return Boolean.hashCode(this.stale) + hashCode;
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof OrderResolution) {
                OrderResolution orderResolution = (OrderResolution) obj;
                // Equal only when the orders compare equal through StringUtils.areEqual and the
                // flags match.
                if (StringUtils.areEqual(this.order, orderResolution.order)&&this.stale == orderResolution.stale) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("OrderResolution(order=");
        sb.append(this.order);
        sb.append(", stale=");
        // Produces text such as OrderResolution(order=..., stale=true).
        return androidx.activity.SharedSteps.appendBoolean(sb, this.stale, ')');
    }
}
