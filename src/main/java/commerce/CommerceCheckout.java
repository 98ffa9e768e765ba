/*
 * Immutable value that pairs a checkout type and payment provider with an optional order string;
 * equals, hashCode and toString all cover the three fields in declaration order.
 */
package commerce;

import androidx.activity.SharedSteps;
import kotlin.jvm.internal.Intrinsics;

/**
 * type and paymentProvider must be non-null for equals and hashCode. orderStr may be null; it
 * hashes as 0 and is compared through Intrinsics.areEqual.
 */
public final class CommerceCheckout {
    public final String type;
    public final String paymentProvider;
    public final String orderStr;

    public CommerceCheckout(String type, String paymentProvider, String orderStr) {
        this.type = type;
        this.paymentProvider = paymentProvider;
        this.orderStr = orderStr;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof CommerceCheckout) {
            CommerceCheckout commerceCheckout = (CommerceCheckout) obj;
            return this.type.equals(commerceCheckout.type) && this.paymentProvider.equals(commerceCheckout.paymentProvider) && Intrinsics.areEqual(this.orderStr, commerceCheckout.orderStr);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The hash starts from type.hashCode() times 31 and folds in paymentProvider. orderStr is
        // then added with no trailing multiply and contributes 0 when null.
        int result = SharedSteps.hashObject(this.type.hashCode() * 31, 31, this.paymentProvider);
        String orderStr = this.orderStr;
        return result + (orderStr == null ? 0 : orderStr.hashCode());
    }

    @Override
    public final String toString() {
        // Produces CommerceCheckout(type=..., paymentProvider=..., orderStr=...), handing the last
        // value and the closing parenthesis to SharedSteps.appendValue together.
        return SharedSteps.appendValue(new StringBuilder("CommerceCheckout(type=").append(this.type).append(", paymentProvider=").append(this.paymentProvider).append(", orderStr="), this.orderStr, ')');
    }
}
