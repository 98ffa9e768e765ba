/*
 * Immutable value holder for one fair-use experience: its type and state, an optional limited
 * period and an optional reset time, with equals, hashCode and toString computed from all four
 * fields.
 */
package commerce;

import app.text.StringUtils;

public final class CommerceFairUseExperience {
    public final String experienceType;
    public final String state;
    public final String limitedPeriod;
    /**
     * resetAt is boxed and may be null; equals routes it and limitedPeriod through
     * StringUtils.areEqual.
     */
    public final Long resetAt;

    public CommerceFairUseExperience(String experienceType, String state, String limitedPeriod, Long resetAt) {
        this.experienceType = experienceType;
        this.state = state;
        this.limitedPeriod = limitedPeriod;
        this.resetAt = resetAt;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CommerceFairUseExperience)) {
            return false;
        }
        CommerceFairUseExperience commerceFairUseExperience = (CommerceFairUseExperience) obj;
        // experienceType and state are compared with String.equals, so both must be non-null or
        // this throws.
        return this.experienceType.equals(commerceFairUseExperience.experienceType) && this.state.equals(commerceFairUseExperience.state) && StringUtils.areEqual(this.limitedPeriod, commerceFairUseExperience.limitedPeriod) && StringUtils.areEqual(this.resetAt, commerceFairUseExperience.resetAt);
    }

    @Override
    public final int hashCode() {
        // Same 31-multiplier fold as equals' field order, with the two optional fields hashing as
        // 0 when null.
        int result = this.experienceType.hashCode();
        result = result * 31 + this.state.hashCode();
        result = result * 31 + (this.limitedPeriod == null ? 0 : this.limitedPeriod.hashCode());
        result = result * 31 + (this.resetAt == null ? 0 : this.resetAt.hashCode());
        return result;
    }

    @Override
    public final String toString() {
        return "CommerceFairUseExperience(experienceType=" + this.experienceType + ", state=" + this.state + ", limitedPeriod=" + this.limitedPeriod + ", resetAt=" + this.resetAt + ')';
    }
}
