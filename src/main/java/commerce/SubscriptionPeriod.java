/*
 * Validity periods. CommerceLabels.validityLabel maps them to labels by ordinal, so declaration
 * order matters.
 */
package commerce;

public enum SubscriptionPeriod {
    PERMANENT,
    DAILY,
    MONTHLY,
    QUARTERLY,
    YEARLY,
    SUBSCRIPTION,
    UNKNOWN;
}
