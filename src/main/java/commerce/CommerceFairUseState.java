/*
 * Immutable snapshot of fair-use settings: whether it is enabled, a policy version, time zone,
 * tier, limits and a list of experiences, with field-wise equals, hashCode and toString.
 */
package commerce;

import java.util.ArrayList;

public final class CommerceFairUseState {

    public final boolean enabled;

    public final int policyVersion;

    public final String timeZone;

    public final String tier;

    public final CommerceFairUseLimits limits;

    /**
     * The caller's list is stored as given, so later changes to it show through here and change
     * equals and hashCode.
     */
    public final ArrayList experiences;

    public CommerceFairUseState(boolean enabled, int policyVersion, String timeZone, String tier, CommerceFairUseLimits limits, ArrayList experiences) {
        this.enabled = enabled;
        this.policyVersion = policyVersion;
        this.timeZone = timeZone;
        this.tier = tier;
        this.limits = limits;
        this.experiences = experiences;
    }

    /**
     * timeZone, tier, limits and experiences are compared with equals on this object's values, so
     * they must be non-null here.
     */
    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof CommerceFairUseState) && this.enabled == ((CommerceFairUseState) obj).enabled && this.policyVersion == ((CommerceFairUseState) obj).policyVersion && this.timeZone.equals(((CommerceFairUseState) obj).timeZone) && this.tier.equals(((CommerceFairUseState) obj).tier) && this.limits.equals(((CommerceFairUseState) obj).limits) && this.experiences.equals(((CommerceFairUseState) obj).experiences);
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.experiences.hashCode() + ((this.limits.hashCode() + androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashInt(this.policyVersion, Boolean.hashCode(this.enabled) * 31, 31), 31, this.timeZone), 31, this.tier)) * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "CommerceFairUseState(enabled=" + this.enabled + ", policyVersion=" + this.policyVersion + ", timeZone=" + this.timeZone + ", tier=" + this.tier + ", limits=" + this.limits + ", experiences=" + this.experiences + ")";
    }
}
