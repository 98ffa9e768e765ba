/*
 * Outcome that carries only an order id. Equality and hashing use that id, which must be non-null
 * because both call its methods directly.
 */
package commerce;

public final class RefundRequired implements CommerceOutcome {

    public final String orderId;

    public RefundRequired(String orderNo) {
        this.orderId = orderNo;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RefundRequired)) {
            return false;
        }
        return this.orderId.equals(((RefundRequired) obj).orderId);
    }

    public int hashCode() {
        return this.orderId.hashCode();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("RefundRequired(orderId=");
        sb.append(this.orderId);
        sb.append(')');
        return sb.toString();
    }
}
