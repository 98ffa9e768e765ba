package commerce;

import java.util.Arrays;
import java.util.List;

/** Where a pending purchase stands on this device; value is the stored form. */
public enum OrderStatus {
    ORDER_CREATED("order_created"),
    CHECKOUT_RETURNED("checkout_returned"),
    CONFIRMATION_PENDING("confirmation_pending");

    public final String value;

    OrderStatus(String value) {
        this.value = value;
    }

    public static List<OrderStatus> getEntries() {
        return Arrays.asList(values());
    }
}
