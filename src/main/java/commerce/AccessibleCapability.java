/*
 * Immutable value holding one capability entry: its code, display text, availability flag, status,
 * list of access sources, optional expiry and optional reason text. equals, hashCode and toString
 * all use the same eight fields in declaration order, so two instances built from the same data
 * compare equal and hash alike.
 */
package commerce;

import kotlin.jvm.internal.Intrinsics;
import java.util.List;

public final class AccessibleCapability {

    public final String capabilityCode;

    public final String displayName;

    public final String description;

    public final boolean available;

    public final String status;

    public final List accessSources;

    public final Long validUntil;

    public final String unavailableReason;

    /**
     * accessSources.getClass() throws NullPointerException when the list is null. The other fields
     * are not checked here, but equals and hashCode dereference capabilityCode, displayName,
     * description and status, so those four must be non-null as well; only validUntil and
     * unavailableReason may be null.
     */
    public AccessibleCapability(String capabilityCode, String displayName, String description, boolean available, String status, List accessSources, Long validUntil, String unavailableReason) {
        accessSources.getClass();
        this.capabilityCode = capabilityCode;
        this.displayName = displayName;
        this.description = description;
        this.available = available;
        this.status = status;
        this.accessSources = accessSources;
        this.validUntil = validUntil;
        this.unavailableReason = unavailableReason;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AccessibleCapability)) {
            return false;
        }
        AccessibleCapability that = (AccessibleCapability) other;
        // Fields are compared in the order they are hashed, and the && chain stops at the first
        // mismatch; the list and the two nullable fields are compared below with the null-safe
        // areEqual.
        if (this.capabilityCode.equals(that.capabilityCode) && this.displayName.equals(that.displayName) && this.description.equals(that.description) && this.available == that.available && this.status.equals(that.status)) {
            List<String> thisAccess = this.accessSources;
            List<String> thatAccess = that.accessSources;
            if (Intrinsics.areEqual(thisAccess, thatAccess)) {
                if (Intrinsics.areEqual(this.validUntil, that.validUntil) && Intrinsics.areEqual(this.unavailableReason, that.unavailableReason)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int result = this.capabilityCode.hashCode();
        // Standard 31-multiplier fold: each step is result*31 + fieldHash, with available
        // contributing Boolean.hashCode, which is 1231 for true and 1237 for false.
        int result2 = ((((((((((result * 31) + this.displayName.hashCode()) * 31) + this.description.hashCode()) * 31) + Boolean.hashCode(this.available)) * 31) + this.status.hashCode()) * 31) + this.accessSources.hashCode()) * 31;
        Long validUntil = this.validUntil;
        // A null validUntil or unavailableReason contributes 0 instead of throwing.
        int result3 = ((result2 + (validUntil == null ? 0 : validUntil.hashCode())) * 31) + (this.unavailableReason == null ? 0 : this.unavailableReason.hashCode());
        return result3;
    }

    @Override
    public final String toString() {
        String capabilityCode = this.capabilityCode;
        String displayName = this.displayName;
        String description = this.description;
        boolean available = this.available;
        String status = this.status;
        List<String> accessSources = this.accessSources;
        return "CommerceAccessibleCapability(capabilityCode=" + capabilityCode + ", displayName=" + displayName + ", description=" + description + ", available=" + available + ", status=" + status + ", accessSources=" + accessSources + ", validUntil=" + this.validUntil + ", unavailableReason=" + this.unavailableReason + ")";
    }
}
