/*
 * Enumerates the states a subscription can report, as used by CommercePlusPresentation.
 */
package commerce;

public enum SubscriptionStatus {
    PENDING,
    ACTIVE,
    GRACE_PERIOD,
    PAUSED,
    CANCELLED_UNTIL_EXPIRY,
    EXPIRED,
    REFUNDED,
    REVOKED,
    INACTIVE,
    OUT_OF_SYNC,
}
