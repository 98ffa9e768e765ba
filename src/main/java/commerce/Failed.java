/*
 * Immutable outcome that carries an optional order id and the Throwable that ended the order, with
 * value equality over both.
 */
package commerce;

import kotlin.jvm.internal.Intrinsics;

public final class Failed implements CommerceOutcome {
    public final String orderId;
    public final Throwable cause;

    public Failed(String orderId, Throwable cause) {
        this.orderId = orderId;
        this.cause = cause;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof Failed) {
            Failed failed = (Failed) o;
            // Throwable does not override equals, so unless the cause's class does, two Failed
            // values match only when they hold the same exception instance.
            return Intrinsics.areEqual(this.orderId, failed.orderId) && this.cause.equals(failed.cause);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        String orderId = this.orderId;
        return this.cause.hashCode() + ((orderId == null ? 0 : orderId.hashCode()) * 31);
    }

    @Override
    public final String toString() {
        return "Failed(orderId=" + this.orderId + ", cause=" + this.cause + ")";
    }
}
