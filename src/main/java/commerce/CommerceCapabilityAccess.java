/*
 * Immutable description of one capability's access state. It holds a capability code, display
 * texts, an access class and its sources, an availability flag, and an optional reason and last
 * entitlement status. equals and hashCode use the same nine fields. unavailableReason and
 * lastEntitlementStatus are the only fields that hashCode guards against null.
 */
package commerce;

import androidx.activity.SharedSteps;
import java.util.AbstractList;
import app.text.StringUtils;

public final class CommerceCapabilityAccess {
    public final boolean available;
    public final String accessClass;
    public final String accessSource;
    public final AbstractList accessSources;
    public final String capabilityCode;
    public final String description;
    public final String displayName;
    public final String lastEntitlementStatus;
    public final String unavailableReason;

    public CommerceCapabilityAccess(String capabilityCode, String displayName, String description, String accessClass, boolean available, String accessSource, AbstractList accessSources, String unavailableReason, String lastEntitlementStatus) {
        // Throws NullPointerException at construction for a null capabilityCode; no other argument
        // is checked here.
        capabilityCode.getClass();
        this.capabilityCode = capabilityCode;
        this.displayName = displayName;
        this.description = description;
        this.accessClass = accessClass;
        this.available = available;
        this.accessSource = accessSource;
        this.accessSources = accessSources;
        this.unavailableReason = unavailableReason;
        this.lastEntitlementStatus = lastEntitlementStatus;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof CommerceCapabilityAccess) {
                CommerceCapabilityAccess commerceCapabilityAccess = (CommerceCapabilityAccess) obj;
                // capabilityCode, unavailableReason and lastEntitlementStatus go through
                // StringUtils.areEqual. The rest use equals or == on this object's values, so
                // displayName, description, accessClass, accessSource and accessSources must be
                // non-null for the comparison to run.
                if (StringUtils.areEqual(this.capabilityCode, commerceCapabilityAccess.capabilityCode) && this.displayName.equals(commerceCapabilityAccess.displayName) && this.description.equals(commerceCapabilityAccess.description) && this.accessClass.equals(commerceCapabilityAccess.accessClass) && this.available == commerceCapabilityAccess.available && this.accessSource.equals(commerceCapabilityAccess.accessSource) && this.accessSources.equals(commerceCapabilityAccess.accessSources) && StringUtils.areEqual(this.unavailableReason, commerceCapabilityAccess.unavailableReason) && StringUtils.areEqual(this.lastEntitlementStatus, commerceCapabilityAccess.lastEntitlementStatus)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Folds capabilityCode through accessSource with multiplier 31 via SharedSteps, adds
        // accessSources' hash, then multiplies by 31 again to make room for the nullable fields.
        int result = (this.accessSources.hashCode() + SharedSteps.hashObject(SharedSteps.hashBoolean(SharedSteps.hashObject(SharedSteps.hashObject(SharedSteps.hashObject(this.capabilityCode.hashCode() * 31, 31, this.displayName), 31, this.description), 31, this.accessClass), 31, this.available), 31, this.accessSource)) * 31;
        String reason = this.unavailableReason;
        // A null unavailableReason or lastEntitlementStatus adds 0; with both null the result is
        // simply the folded value times 31.
        int hashCode = reason == null ? 0 : reason.hashCode();
        String status = this.lastEntitlementStatus;
        return ((hashCode + result) * 31) + (status != null ? status.hashCode() : 0);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("CommerceCapabilityAccess(capabilityCode=");
        sb.append(this.capabilityCode);
        sb.append(", displayName=");
        sb.append(this.displayName);
        sb.append(", description=");
        sb.append(this.description);
        sb.append(", accessClass=");
        sb.append(this.accessClass);
        sb.append(", available=");
        sb.append(this.available);
        sb.append(", accessSource=");
        sb.append(this.accessSource);
        sb.append(", accessSources=");
        sb.append(this.accessSources);
        sb.append(", unavailableReason=");
        sb.append(this.unavailableReason);
        sb.append(", lastEntitlementStatus=");
        // Ends the text with the last field and the closing ')' through SharedSteps.appendValue.
        return SharedSteps.appendValue(sb, this.lastEntitlementStatus, ')');
    }
}
