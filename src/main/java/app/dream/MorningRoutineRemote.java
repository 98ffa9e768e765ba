/*
 * Immutable snapshot of a remotely held morning routine. It holds the routine's identity and
 * version, an enabled flag, and the local time, time zone and weekdays of its schedule. It also
 * holds a lead time before preparation, the schedule contract version, the package request with
 * its payload hash, and two optional occurrences. equals, hashCode and toString each cover all
 * twelve fields in the constructor's parameter order, so adding a field means updating all three.
 */
package app.dream;

import app.text.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MorningRoutineRemote {
    public final boolean enabled;
    /**
     * Of the reference fields, only nextSchedule and occurrence may be null on the receiver;
     * equals calls equals directly on each of the others.
     */
    public final MorningRoutineOccurrence nextSchedule;
    public final MorningRoutineOccurrence occurrence;
    public final JSONObject packageRequest;
    public final String payloadHash;
    public final long prepareLeadMillis;
    public final int scheduleContractVersion;
    public final String localTime;
    public final String routineId;
    public final int routineVersion;
    public final String timeZoneId;
    public final JSONArray weekdays;


    public MorningRoutineRemote(String routineId, int routineVersion, boolean enabled, String localTime, String timeZoneId,
                                JSONArray weekdays, long prepareLeadMillis, int scheduleContractVersion,
                                JSONObject packageRequest, String payloadHash, MorningRoutineOccurrence nextSchedule, MorningRoutineOccurrence occurrence) {
        this.routineId = routineId;
        this.routineVersion = routineVersion;
        this.enabled = enabled;
        this.localTime = localTime;
        this.timeZoneId = timeZoneId;
        this.weekdays = weekdays;
        this.prepareLeadMillis = prepareLeadMillis;
        this.scheduleContractVersion = scheduleContractVersion;
        this.packageRequest = packageRequest;
        this.payloadHash = payloadHash;
        this.nextSchedule = nextSchedule;
        this.occurrence = occurrence;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof MorningRoutineRemote) {
                MorningRoutineRemote that = (MorningRoutineRemote) other;
                // Fields are compared in constructor order and the first mismatch returns false.
                // The reference fields before nextSchedule are dereferenced on this object, so
                // they must not be null.
                if (this.routineId.equals(that.routineId)) {
                    if (this.routineVersion == that.routineVersion) {
                        if (this.enabled == that.enabled) {
                            if (this.localTime.equals(that.localTime)) {
                                if (this.timeZoneId.equals(that.timeZoneId)) {
                                    // org.json's JSONArray and JSONObject do not override equals,
                                    // so weekdays and packageRequest match only when both routines
                                    // share the same instances.
                                    if (this.weekdays.equals(that.weekdays)) {
                                        if (this.prepareLeadMillis == that.prepareLeadMillis) {
                                            if (this.scheduleContractVersion == that.scheduleContractVersion) {
                                                if (this.packageRequest.equals(that.packageRequest)) {
                                                    if (this.payloadHash.equals(that.payloadHash)) {
                                                        // The two occurrences go through
                                                        // StringUtils.areEqual rather than a direct equals
                                                        // call, matching the null checks that hashCode
                                                        // applies to them.
                                                        if (StringUtils.areEqual(this.nextSchedule, that.nextSchedule)) {
                                                            if (StringUtils.areEqual(this.occurrence, that.occurrence)) {
                                                                return true;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        int idHash = this.routineId.hashCode();
        // Each shared helper folds one more field into the running value with multiplier 31,
        // following constructor order from routineId through payloadHash.
        int versionHash = androidx.activity.SharedSteps.hashInt(this.routineVersion, idHash * 31, 31);
        int textHash = androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashBoolean(versionHash, 31, this.enabled), 31, this.localTime), 31, this.timeZoneId);
        // For org.json arrays this is identity-based, which is consistent with equals.
        int weekdaysHash = this.weekdays.hashCode();
        long leadMillis = this.prepareLeadMillis;
        int contractVersion = this.scheduleContractVersion;
        int payloadHashCode = androidx.activity.SharedSteps.hashObject((this.packageRequest.hashCode() + androidx.activity.SharedSteps.hashInt(contractVersion, androidx.activity.SharedSteps.hashLong(leadMillis, (textHash + weekdaysHash) * 31, 31), 31)) * 31, 31, this.payloadHash);
        MorningRoutineOccurrence next = this.nextSchedule;
        int occurrenceHash = 0;
        int result;
        // A null nextSchedule contributes 0, so a routine without one still hashes without
        // throwing.
        if (next == null) {
            result = 0;
        } else {
            result = next.hashCode();
        }

        // Multiplying after nextSchedule is added leaves room for occurrence as the last term,
        // which is added without a final multiply.
        result = (result + payloadHashCode) * 31;
        MorningRoutineOccurrence occurrence = this.occurrence;
        // The same null-to-0 rule applies as for nextSchedule.
        if (occurrence != null) {
            occurrenceHash = occurrence.hashCode();
        }

        return result + occurrenceHash;
    }

    @Override
    public final String toString() {
        // packageRequest and weekdays print as their JSON text, and a null occurrence prints as
        // null.
        return "MorningRoutineRemote(routineId=" + this.routineId + ", routineVersion=" + this.routineVersion + ", enabled=" + this.enabled + ", localTime=" + this.localTime + ", timeZoneId=" + this.timeZoneId + ", weekdays=" + this.weekdays + ", prepareLeadMillis=" + this.prepareLeadMillis + ", scheduleContractVersion=" + this.scheduleContractVersion + ", packageRequest=" + this.packageRequest + ", payloadHash=" + this.payloadHash + ", nextSchedule=" + this.nextSchedule + ", occurrence=" + this.occurrence + ")";
    }
}
