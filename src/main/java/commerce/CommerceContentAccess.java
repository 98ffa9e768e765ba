/*
 * Immutable snapshot of one content item's access state. It holds the item's code, type and
 * display name, its access class, whether it is unlocked, the primary access source and the full
 * list of sources, and an optional unavailability reason. It also holds the last entitlement
 * status and fallback content codes, both as a single optional code and as a map. equals, hashCode
 * and toString each cover all eleven fields in declaration order, so the three must change
 * together when a field is added.
 */
package commerce;

import java.util.List;
import java.util.Map;

import androidx.activity.SharedSteps;
import kotlin.jvm.internal.Intrinsics;

public final class CommerceContentAccess {
    public final String contentCode;
    public final String contentType;
    public final String displayName;
    public final String accessClass;
    public final boolean unlocked;
    public final String accessSource;
    public final List accessSources;
    public final String unavailableReason;
    public final String lastEntitlementStatus;
    public final String fallbackContentCode;
    public final Map fallbackContentCodes;

    /**
     * References are stored as passed. The accessSources list and fallbackContentCodes map stay
     * shared with the caller, so mutating either later shifts this object's equality and hash.
     */
    public CommerceContentAccess(String contentCode, String contentType, String displayName, String accessClass, boolean unlocked, String accessSource, List accessSources, String unavailableReason, String lastEntitlementStatus, String fallbackContentCode, Map fallbackContentCodes) {
        this.contentCode = contentCode;
        this.contentType = contentType;
        this.displayName = displayName;
        this.accessClass = accessClass;
        this.unlocked = unlocked;
        this.accessSource = accessSource;
        this.accessSources = accessSources;
        this.unavailableReason = unavailableReason;
        this.lastEntitlementStatus = lastEntitlementStatus;
        this.fallbackContentCode = fallbackContentCode;
        this.fallbackContentCodes = fallbackContentCodes;
    }

    /**
     * contentCode is compared through Intrinsics.areEqual, but hashCode calls contentCode.hashCode() directly,
     * so a null contentCode throws there. accessSources is a List, so ["plus","purchase"] and
     * ["purchase","plus"] are unequal, while the fallbackContentCodes Map ignores entry order.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof CommerceContentAccess) {
            CommerceContentAccess commerceContentAccess = (CommerceContentAccess) o;
            // fallbackContentCodes is dereferenced with equals, so it must be non-null even when
            // it has no entries. contentType, displayName, accessClass and accessSource likewise
            // have no null guard.
            return Intrinsics.areEqual(this.contentCode, commerceContentAccess.contentCode) && this.contentType.equals(commerceContentAccess.contentType) && this.displayName.equals(commerceContentAccess.displayName) && this.accessClass.equals(commerceContentAccess.accessClass) && this.unlocked == commerceContentAccess.unlocked && this.accessSource.equals(commerceContentAccess.accessSource) && this.accessSources.equals(commerceContentAccess.accessSources) && Intrinsics.areEqual(this.unavailableReason, commerceContentAccess.unavailableReason) && Intrinsics.areEqual(this.lastEntitlementStatus, commerceContentAccess.lastEntitlementStatus) && Intrinsics.areEqual(this.fallbackContentCode, commerceContentAccess.fallbackContentCode) && this.fallbackContentCodes.equals(commerceContentAccess.fallbackContentCodes);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Folds in the six leading fields in declaration order, starting from
        // contentCode.hashCode() times 31. unlocked is mixed in as a boolean between accessClass
        // and accessSource.
        int result = SharedSteps.hashObject(SharedSteps.hashBoolean(SharedSteps.hashObject(SharedSteps.hashObject(SharedSteps.hashObject(this.contentCode.hashCode() * 31, 31, this.contentType), 31, this.displayName), 31, this.accessClass), 31, this.unlocked), 31, this.accessSource);
        int withSources = SharedSteps.hashValue(this.accessSources, result, 31);
        String unavailableReason = this.unavailableReason;
        // The three optional strings each add 0 when null, in step with the null-tolerant
        // Intrinsics.areEqual comparisons in equals.
        int hashCode = (withSources + (unavailableReason == null ? 0 : unavailableReason.hashCode())) * 31;
        String lastEntitlementStatus = this.lastEntitlementStatus;
        int hashCode2 = (hashCode + (lastEntitlementStatus == null ? 0 : lastEntitlementStatus.hashCode())) * 31;
        String fallbackContentCode = this.fallbackContentCode;
        // The map hash is added last with no trailing multiply. Map.hashCode sums entry hashes,
        // so, like Map.equals, it ignores insertion order.
        return this.fallbackContentCodes.hashCode() + ((hashCode2 + (fallbackContentCode != null ? fallbackContentCode.hashCode() : 0)) * 31);
    }

    @Override
    public final String toString() {
        return "CommerceContentAccess(contentCode=" + this.contentCode + ", contentType=" + this.contentType + ", displayName=" + this.displayName + ", accessClass=" + this.accessClass + ", unlocked=" + this.unlocked + ", accessSource=" + this.accessSource + ", accessSources=" + this.accessSources + ", unavailableReason=" + this.unavailableReason + ", lastEntitlementStatus=" + this.lastEntitlementStatus + ", fallbackContentCode=" + this.fallbackContentCode + ", fallbackContentCodes=" + this.fallbackContentCodes + ")";
    }
}
