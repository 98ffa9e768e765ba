/*
 * Immutable set of refund figures: an automatic window in hours, a cooldown length in days, an
 * optional cooldown end, an in-progress flag and a reason text, compared and hashed by value.
 */
package commerce;

import app.text.StringUtils;

public final class CommerceRefundDisclosure {
    public final int automaticWindowHours;
    public final int cooldownDays;
    /**
     * May be null and is compared through StringUtils.areEqual; this class does not fix its unit.
     */
    public final Long cooldownUntil;
    public final boolean refundInProgress;
    /**
     * Must be non-null: equals and hashCode call its methods directly.
     */
    public final String reason;

    public CommerceRefundDisclosure(int automaticWindowHours, int cooldownDays, Long cooldownUntil, boolean refundInProgress, String reason) {
        this.automaticWindowHours = automaticWindowHours;
        this.cooldownDays = cooldownDays;
        this.cooldownUntil = cooldownUntil;
        this.refundInProgress = refundInProgress;
        this.reason = reason;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CommerceRefundDisclosure)) {
            return false;
        }
        CommerceRefundDisclosure commerceRefundDisclosure = (CommerceRefundDisclosure) obj;
        return this.automaticWindowHours == commerceRefundDisclosure.automaticWindowHours && this.cooldownDays == commerceRefundDisclosure.cooldownDays && StringUtils.areEqual(this.cooldownUntil, commerceRefundDisclosure.cooldownUntil) && this.refundInProgress == commerceRefundDisclosure.refundInProgress && this.reason.equals(commerceRefundDisclosure.reason);
    }

    @Override
    public final int hashCode() {
        // Starts from automaticWindowHours and folds each later field with multiplier 31; for 48
        // hours and 7 days the first two steps give 48 * 31 + 7 = 1495.
        int result = Integer.hashCode(this.automaticWindowHours);
        result = result * 31 + Integer.hashCode(this.cooldownDays);
        result = result * 31 + (this.cooldownUntil == null ? 0 : this.cooldownUntil.hashCode());
        result = result * 31 + Boolean.hashCode(this.refundInProgress);
        result = result * 31 + this.reason.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "CommerceRefundDisclosure(automaticWindowHours=" + this.automaticWindowHours + ", cooldownDays=" + this.cooldownDays + ", cooldownUntil=" + this.cooldownUntil + ", refundInProgress=" + this.refundInProgress + ", reason=" + this.reason + ')';
    }
}
