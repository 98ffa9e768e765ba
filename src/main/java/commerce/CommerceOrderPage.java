/*
 * Immutable page of order summaries plus the cursor for the next page. A null nextCursor is
 * allowed and hashes as 0.
 */
package commerce;

import androidx.activity.SharedSteps;
import java.util.ArrayList;
import app.text.StringUtils;

public final class CommerceOrderPage {
    public final String nextCursor;
    public final ArrayList<CommerceOrderSummary> orders;

    /**
     * Takes the cursor first, while equals, hashCode and toString put orders first.
     */
    public CommerceOrderPage(String nextCursor, ArrayList orders) {
        this.orders = orders;
        this.nextCursor = nextCursor;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof CommerceOrderPage) {
                CommerceOrderPage commerceOrderPage = (CommerceOrderPage) obj;
                return this.orders.equals(commerceOrderPage.orders) && StringUtils.areEqual(this.nextCursor, commerceOrderPage.nextCursor);
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Example: orders hashing to 5 with a null cursor gives 5*31 + 0 = 155.
        int hashCode = this.orders.hashCode() * 31;
        String cursor = this.nextCursor;
        return hashCode + (cursor == null ? 0 : cursor.hashCode());
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("CommerceOrderPage(orders=");
        sb.append(this.orders);
        sb.append(", nextCursor=");
        return SharedSteps.appendValue(sb, this.nextCursor, ')');
    }
}
