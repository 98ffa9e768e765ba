/*
 * Outcome that carries only an order id. Equality and hashing use that id, which must be non-null
 * because both call its methods directly.
 */
package commerce;

public final class QueryRequired implements CommerceOutcome {

    public final String orderId;

    public QueryRequired(String orderNo) {
        this.orderId = orderNo;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof QueryRequired)) {
            return false;
        }
        return this.orderId.equals(((QueryRequired) obj).orderId);
    }

    public int hashCode() {
        return this.orderId.hashCode();
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("QueryRequired(orderId=");
        sb.append(this.orderId);
        sb.append(')');
        return sb.toString();
    }
}
