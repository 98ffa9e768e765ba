/*
 * Immutable result of an access check. It records which requirement was checked, its Availability,
 * where access came from, why access is missing, and fallback content codes. isAvailable is the
 * only derived query; AccessSummaries reads the sources and the availability to pick a status
 * line.
 */
package commerce;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.EmptyList;
import app.chunking.EmptyMap;

import java.util.List;
import java.util.Map;

public final class CommerceAccessDecision {

    public final RegistrationTask requirement;
    public final Availability state;
    /**
     * A single source that may be null, whereas accessSources is a list that the main constructor
     * requires to be non-null.
     */
    public final String accessSource;
    public final List accessSources;
    public final String unavailableReason;
    public final String lastEntitlementStatus;
    public final String fallbackContentCode;
    /**
     * Fallback codes keyed per entry. The constructor requires this map to be non-null, and the
     * short constructor always leaves it empty.
     */
    public final Map fallbackContentCodes;

    /**
     * Short constructor in which bits of defaultsMask replace arguments with defaults: 4 nulls
     * accessSource, 8 substitutes an empty list for accessSources, and 0x10 nulls
     * unavailableReason. lastEntitlementStatus and fallbackContentCode are always null here.
     * Example: mask 0x0C keeps unavailableReason but drops both source arguments.
     */
    public CommerceAccessDecision(RegistrationTask registrationKey, Availability accessState, String accessSource, List accessSources, String unavailableReason, int defaultsMask) {
        this(registrationKey, accessState, (defaultsMask & 4) != 0 ? null : accessSource,
                (defaultsMask & 8) != 0 ? EmptyList.INSTANCE : accessSources,
                (defaultsMask & 0x10) != 0 ? null : unavailableReason, null, null, EmptyMap.INSTANCE);
    }

    /**
     * Only AVAILABLE counts; any other state, including null, yields false.
     */
    public final boolean isAvailable() {
        return this.state == Availability.AVAILABLE;
    }

    /**
     * Equality covers all eight fields, so two decisions that differ only in their fallback codes
     * are unequal.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CommerceAccessDecision)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.requirement, ((CommerceAccessDecision) obj).requirement)) {
            return false;
        }
        if (this.state != ((CommerceAccessDecision) obj).state) {
            return false;
        }
        if (!Intrinsics.areEqual(this.accessSource, ((CommerceAccessDecision) obj).accessSource)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.accessSources, ((CommerceAccessDecision) obj).accessSources)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.unavailableReason, ((CommerceAccessDecision) obj).unavailableReason)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.lastEntitlementStatus, ((CommerceAccessDecision) obj).lastEntitlementStatus)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.fallbackContentCode, ((CommerceAccessDecision) obj).fallbackContentCode)) {
            return false;
        }
        return Intrinsics.areEqual(this.fallbackContentCodes, ((CommerceAccessDecision) obj).fallbackContentCodes);
    }

    /**
     * Fields are folded in declaration order with multiplier 31, and null strings contribute 0.
     * This keeps the hash tied to the same fields that equals compares.
     */
    public int hashCode() {
        int result = this.requirement.hashCode() * 31;
        result = (this.state.hashCode() + result) * 31;
        String accessSource2 = this.accessSource;
        result = (result + (accessSource2 == null ? 0 : accessSource2.hashCode())) * 31;
        result = androidx.activity.SharedSteps.hashValue(this.accessSources, result, 31);
        String unavailableReason2 = this.unavailableReason;
        result = (result + (unavailableReason2 == null ? 0 : unavailableReason2.hashCode())) * 31;
        String lastEntitlementStatus2 = this.lastEntitlementStatus;
        result = (result + (lastEntitlementStatus2 == null ? 0 : lastEntitlementStatus2.hashCode())) * 31;
        String fallbackContentCode2 = this.fallbackContentCode;
        result = (result + (fallbackContentCode2 != null ? fallbackContentCode2.hashCode() : 0)) * 31;
        return this.fallbackContentCodes.hashCode() + result;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("CommerceAccessDecision(requirement=");
        sb.append(this.requirement);
        sb.append(", state=");
        sb.append(this.state);
        sb.append(", accessSource=");
        sb.append(this.accessSource);
        sb.append(", accessSources=");
        sb.append(this.accessSources);
        sb.append(", unavailableReason=");
        sb.append(this.unavailableReason);
        sb.append(", lastEntitlementStatus=");
        sb.append(this.lastEntitlementStatus);
        sb.append(", fallbackContentCode=");
        sb.append(this.fallbackContentCode);
        sb.append(", fallbackContentCodes=");
        sb.append(this.fallbackContentCodes);
        sb.append(')');
        return sb.toString();
    }

    /**
     * Main constructor: requirement, accessSources and fallbackContentCodes must be non-null, or
     * getClass throws. state and the four strings may be null.
     */
    public CommerceAccessDecision(RegistrationTask requirement, Availability state, String accessSource, List accessSources, String unavailableReason, String lastEntitlementStatus, String fallbackContentCode, Map fallbackContentCodes) {
        requirement.getClass();
        accessSources.getClass();
        fallbackContentCodes.getClass();
        this.requirement = requirement;
        this.state = state;
        this.accessSource = accessSource;
        this.accessSources = accessSources;
        this.unavailableReason = unavailableReason;
        this.lastEntitlementStatus = lastEntitlementStatus;
        this.fallbackContentCode = fallbackContentCode;
        this.fallbackContentCodes = fallbackContentCodes;
    }
}
