/*
 * An immutable value holding what one morning work run starts from: the target playback time, the
 * run id, the config snapshot, the submitted script job's id, type and time, and the recovery and
 * manual start flags. It also holds the pickup mode and kind, an optional pickup claim, and a
 * refresh flag. equals, hashCode and toString cover all twelve fields, so two requests are equal
 * only when every field matches.
 */
package app.playback;

import kotlin.jvm.internal.Intrinsics;
import app.dream.GenerationPickupClaim;

public final class MorningWorkRequest {
    public final long targetPlaybackMillis;
    public final String runId;
    public final String configSnapshotJson;
    public final String submittedScriptJobId;
    public final String submittedScriptJobType;
    public final long submittedScriptJobAt;
    public final boolean isRecoveryStart;
    public final boolean isManualStart;
    public final PickupMode executionMode;
    public final String pickupKind;
    /**
     * The one field equals and hashCode treat as possibly null: equals uses a null-tolerant
     * comparison, and hashCode counts null as 0.
     */
    public final GenerationPickupClaim pickupClaim;
    public final boolean refreshContext;

    public MorningWorkRequest(long targetPlaybackMillis, String runId, String configSnapshotJson, String submittedScriptJobId, String submittedScriptJobType, long submittedScriptJobAt, boolean isRecoveryStart, boolean isManualStart, PickupMode executionMode, String pickupKind, GenerationPickupClaim pickupClaim, boolean refreshContext) {
        this.targetPlaybackMillis = targetPlaybackMillis;
        this.runId = runId;
        this.configSnapshotJson = configSnapshotJson;
        this.submittedScriptJobId = submittedScriptJobId;
        this.submittedScriptJobType = submittedScriptJobType;
        this.submittedScriptJobAt = submittedScriptJobAt;
        this.isRecoveryStart = isRecoveryStart;
        this.isManualStart = isManualStart;
        this.executionMode = executionMode;
        this.pickupKind = pickupKind;
        this.pickupClaim = pickupClaim;
        this.refreshContext = refreshContext;
    }

    @Override
    public final boolean equals(Object beatSet) {
        if (this == beatSet) {
            return true;
        } else if (!(beatSet instanceof MorningWorkRequest)) {
            return false;
        } else {
            MorningWorkRequest snapshotFrames = (MorningWorkRequest) beatSet;
            // Longs and booleans compare by value, executionMode by identity, and strings with
            // equals on this object's value. A null string field here therefore throws, while a
            // null in the other object just gives false.
            if (this.targetPlaybackMillis == snapshotFrames.targetPlaybackMillis && this.runId.equals(snapshotFrames.runId) && this.configSnapshotJson.equals(snapshotFrames.configSnapshotJson) && this.submittedScriptJobId.equals(snapshotFrames.submittedScriptJobId) && this.submittedScriptJobType.equals(snapshotFrames.submittedScriptJobType) && this.submittedScriptJobAt == snapshotFrames.submittedScriptJobAt && this.isRecoveryStart == snapshotFrames.isRecoveryStart && this.isManualStart == snapshotFrames.isManualStart && this.executionMode == snapshotFrames.executionMode && this.pickupKind.equals(snapshotFrames.pickupKind) && Intrinsics.areEqual(this.pickupClaim, snapshotFrames.pickupClaim) && this.refreshContext == snapshotFrames.refreshContext) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Combines all twelve fields, starting from targetPlaybackMillis. executionMode is
        // dereferenced, so a null mode throws, while a null pickupClaim contributes 0.
        return Boolean.hashCode(this.refreshContext) + ((this.pickupClaim == null ? 0 : this.pickupClaim.hashCode()) + androidx.activity.SharedSteps.hashObject((this.executionMode.hashCode() + androidx.activity.SharedSteps.hashBoolean(androidx.activity.SharedSteps.hashBoolean(androidx.activity.SharedSteps.hashLong(this.submittedScriptJobAt, androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashObject(Long.hashCode(this.targetPlaybackMillis) * 31, 31, this.runId), 31, this.configSnapshotJson), 31, this.submittedScriptJobId), 31, this.submittedScriptJobType), 31), 31, this.isRecoveryStart), 31, this.isManualStart)) * 31, 31, this.pickupKind)) * 31;
    }

    @Override
    public final String toString() {
        // Prints every field in declaration order, including the full config snapshot JSON.
        StringBuilder sb = new StringBuilder().append("MorningWorkRequest(targetPlaybackMillis=").append(this.targetPlaybackMillis).append(", runId=").append(this.runId).append(", configSnapshotJson=").append(this.configSnapshotJson).append(", submittedScriptJobId=").append(this.submittedScriptJobId).append(", submittedScriptJobType=").append(this.submittedScriptJobType).append(", submittedScriptJobAt=").append(this.submittedScriptJobAt).append(", isRecoveryStart=").append(this.isRecoveryStart).append(", isManualStart=").append(this.isManualStart).append(", executionMode=").append(this.executionMode).append(", pickupKind=").append(this.pickupKind).append(", pickupClaim=").append(this.pickupClaim).append(", refreshContext=");
        return androidx.activity.SharedSteps.appendBoolean(sb, this.refreshContext, ')');
    }
}
