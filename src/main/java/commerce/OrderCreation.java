/*
 * Pairs an order summary with its checkout data, as CommerceApi.parseCreation reads them from an
 * order creation reply.
 */
package commerce;

import androidx.annotation.NonNull;

public final class OrderCreation{
    /** 订单摘要。 */
    @NonNull public final CommerceOrderSummary order;
    /** 付款材料。 */
    @NonNull public final CommerceCheckout checkout;

    public OrderCreation(@NonNull CommerceOrderSummary order,@NonNull CommerceCheckout checkout){
        this.order = order;
        this.checkout = checkout;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof OrderCreation) {
                OrderCreation other = (OrderCreation) o;
                // Both parts must match, and neither may be null, because their equals and
                // hashCode are called directly.
                if (order.equals(other.order) && checkout.equals(other.checkout)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int i = order.hashCode() * 31;
        return checkout.hashCode() + i;
    }

    @Override
    public final String toString() {
        // Printed under the name CommerceOrderCreation.
        return "CommerceOrderCreation(order=" + order + ", checkout=" + checkout + ")";
    }
}
