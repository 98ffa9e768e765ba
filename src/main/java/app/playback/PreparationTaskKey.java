/*
 * Key for one preparation task built from experience, owner id and target playback time, and used
 * as the map key in PreparationRegistry. equals and hashCode both use all three fields, so keys
 * constructed separately from the same values reach the same entry.
 */
package app.playback;

import app.text.StringUtils;

/**
 * 准备任务的业务键：体验类型 + 归属 id + 目标播放时间。
 */
public final class PreparationTaskKey {
    public final String experience;

    public final String ownerId;

    public final long targetPlaybackMillis;

    public PreparationTaskKey(long targetPlaybackMillis,
                       String experience,
                       String ownerId) {
        // ownerId must be non-null. experience is not checked here, but equals and hashCode call
        // methods on it.
        ownerId.getClass();
        this.experience = experience;
        this.ownerId = ownerId;
        this.targetPlaybackMillis = targetPlaybackMillis;
    }

    public final long getTargetPlaybackMillis() {
        return this.targetPlaybackMillis;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof PreparationTaskKey) {
                PreparationTaskKey castOther = (PreparationTaskKey) other;
                // The target times must match exactly, and owner ids are compared through
                // StringUtils.equalsSafe.
                if (experience.equals(castOther.experience)
                        && StringUtils.equalsSafe(this.ownerId, castOther.ownerId)
                        && this.targetPlaybackMillis == castOther.targetPlaybackMillis) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Combines experience's hash times 31 with ownerId through a helper, then adds
        // Long.hashCode of the time; each part comes from a field that equals compares.
        int acquireBlocking = androidx.activity.SharedSteps.hashObject(this.experience.hashCode() * 31, 31, this.ownerId);
        int voiceId = Long.hashCode(this.targetPlaybackMillis) + acquireBlocking;
        return voiceId;
    }

    public String toString() {
        StringBuilder localRadio = new StringBuilder()
                .append("PreparationTaskKey(experience=").append(this.experience)
                .append(", ownerId=").append(this.ownerId)
                .append(", targetPlaybackMillis=");
        long runId = this.targetPlaybackMillis;
        // The time and the closing ')' are appended through a helper.
        return androidx.activity.SharedSteps.appendLong(localRadio, runId, ')');
    }
}
