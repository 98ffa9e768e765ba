/*
 * Holds what CommerceApi.confirmOrder builds from a confirm reply: the order summary, whether a
 * refund is required, and a trimmed fulfillment error code or null.
 */
package commerce;

import kotlin.jvm.internal.Intrinsics;
import androidx.activity.SharedSteps;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 服务端回传的订单确认结果。
 */
public final class OrderConfirmation{
    /** 确认后的订单摘要。 */
    @NonNull public final CommerceOrderSummary order;
    /** 是否需要退款。 */
    public final boolean refundRequired;
    /** 服务端返回的履约错误码，没有时为 null。 */
    @Nullable public final String fulfillmentErrorCode;

    public OrderConfirmation(@NonNull CommerceOrderSummary order,boolean refundRequired,@Nullable String fulfillmentErrorCode){
        this.order = order;
        this.refundRequired = refundRequired;
        this.fulfillmentErrorCode = fulfillmentErrorCode;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof OrderConfirmation) {
                OrderConfirmation other = (OrderConfirmation) o;
                // fulfillmentErrorCode is compared null-safely, since confirmOrder stores null for
                // a blank code.
                if (order.equals(other.order) && refundRequired == other.refundRequired
                        && Intrinsics.areEqual(fulfillmentErrorCode, other.fulfillmentErrorCode)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int l = SharedSteps.hashBoolean(order.hashCode() * 31, 31, refundRequired);
        String fulfillmentErrorCode = this.fulfillmentErrorCode;
        // A null code adds 0 to the order-and-flag hash, matching equals.
        return l + (fulfillmentErrorCode == null ? 0 : fulfillmentErrorCode.hashCode());
    }

    @Override
    public final String toString() {
        // Printed under the name CommerceOrderConfirmation; SharedSteps.appendValue appends the
        // possibly null code and the closing parenthesis.
        return SharedSteps.appendValue(new StringBuilder("CommerceOrderConfirmation(order=").append(order)
                .append(", refundRequired=").append(refundRequired).append(", fulfillmentErrorCode="),
                fulfillmentErrorCode, ')');
    }
}
