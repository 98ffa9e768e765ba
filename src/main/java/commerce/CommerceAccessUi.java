/*
 * Immutable value describing one commerce item for display: its code, title, description,
 * availability, status, entitlement kind, optional expiry, permanent and overlap-with-plus flags
 * and an optional unavailable reason, with field-wise equals, hashCode and toString. description,
 * status and source must be non-null for equals and hashCode to work, since both call methods on
 * them directly.
 */
package commerce;

import app.text.StringUtils;

public final class CommerceAccessUi {
    public final String code;
    public final String title;
    public final String description;
    public final boolean available;
    public final CommerceStatusUi status;
    public final EntitlementKind source;
    /**
     * Nullable; a null validUntil contributes 0 to hashCode.
     */
    public final Long validUntil;
    public final boolean permanent;
    public final boolean overlapWithPlus;
    public final String unavailableReason;

    public CommerceAccessUi(String code, String title, String description, boolean available, CommerceStatusUi status, EntitlementKind source, Long validUntil, boolean permanent, boolean overlapWithPlus, String unavailableReason) {
        // getClass() throws NullPointerException at once for a null code or title, before any
        // field is set.
        code.getClass();
        title.getClass();
        this.code = code;
        this.title = title;
        this.description = description;
        this.available = available;
        this.status = status;
        this.source = source;
        this.validUntil = validUntil;
        this.permanent = permanent;
        this.overlapWithPlus = overlapWithPlus;
        this.unavailableReason = unavailableReason;
    }

    /**
     * Compares every field: source by identity as an enum value, the two booleans with ==,
     * description and status with equals, and the rest through StringUtils.areEqual.
     */
    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof CommerceAccessUi) && StringUtils.areEqual(this.code, ((CommerceAccessUi) obj).code) && StringUtils.areEqual(this.title, ((CommerceAccessUi) obj).title) && this.description.equals(((CommerceAccessUi) obj).description) && this.available == ((CommerceAccessUi) obj).available && this.status.equals(((CommerceAccessUi) obj).status) && this.source == ((CommerceAccessUi) obj).source && StringUtils.areEqual(this.validUntil, ((CommerceAccessUi) obj).validUntil) && this.permanent == ((CommerceAccessUi) obj).permanent && this.overlapWithPlus == ((CommerceAccessUi) obj).overlapWithPlus && StringUtils.areEqual(this.unavailableReason, ((CommerceAccessUi) obj).unavailableReason);
        }
        return true;
    }

    /**
     * Folds the fields in declaration order with multiplier 31, with a null validUntil or
     * unavailableReason contributing 0.
     */
    @Override
    public final int hashCode() {
        int l = androidx.activity.SharedSteps.hashBoolean(androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashObject(this.code.hashCode() * 31, 31, this.title), 31, this.description), 31, this.available);
        int hashCode = (this.source.hashCode() + ((this.status.hashCode() + l) * 31)) * 31;
        Long l2 = this.validUntil;
        int l3 = androidx.activity.SharedSteps.hashBoolean(androidx.activity.SharedSteps.hashBoolean((hashCode + (l2 == null ? 0 : l2.hashCode())) * 31, 31, this.permanent), 31, this.overlapWithPlus);
        String str = this.unavailableReason;
        return l3 + (str != null ? str.hashCode() : 0);
    }

    @Override // java.lang.Object
    public final String toString() {
        StringBuilder sb = new StringBuilder("CommerceAccessUi(code=");
        sb.append(this.code);
        sb.append(", title=");
        sb.append(this.title);
        sb.append(", description=");
        sb.append(this.description);
        sb.append(", available=");
        sb.append(this.available);
        sb.append(", status=");
        sb.append(this.status);
        sb.append(", source=");
        sb.append(this.source);
        sb.append(", validUntil=");
        sb.append(this.validUntil);
        sb.append(", permanent=");
        sb.append(this.permanent);
        sb.append(", overlapWithPlus=");
        sb.append(this.overlapWithPlus);
        sb.append(", unavailableReason=");
        return androidx.activity.SharedSteps.appendValue(sb, this.unavailableReason, ')');
    }
}
