/*
 * An amount in minor currency units paired with a currency code, compared and hashed by both.
 */
package commerce;

import androidx.activity.SharedSteps;
import androidx.annotation.NonNull;

public final class CommercePrice{
    /** 金额的最小单位数值。 */
    public final long amountMinor;
    /** 币种代码。 */
    @NonNull public final String currency;

    /**
     * No checks are made here; fetchCatalog builds a price only after the amount proves
     * non-negative and the currency passes Currency.getInstance.
     */
    public CommercePrice(long amountMinor,@NonNull String currency){
        this.amountMinor = amountMinor;
        this.currency = currency;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof CommercePrice) {
                CommercePrice other = (CommercePrice) o;
                if (currency.equals(other.currency) && amountMinor == other.amountMinor) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Currency comes first in the hash: its hash times 31, plus Long.hashCode(amountMinor).
        int i = currency.hashCode() * 31;
        return Long.hashCode(amountMinor) + i;
    }

    @Override
    public final String toString() {
        // SharedSteps.appendLong adds the amount and the closing parenthesis.
        return SharedSteps.appendLong(new StringBuilder("CommercePrice(currency=").append(currency).append(", amountMinor="),
                amountMinor, ')');
    }
}
