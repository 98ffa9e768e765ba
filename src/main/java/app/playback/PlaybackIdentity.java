/*
 * Value key for one scheduled playback, made of kind, owner id, target time and schedule version;
 * two identities are equal only when all four match, and hashCode combines the same four.
 */
package app.playback;

import androidx.activity.SharedSteps;

public final class PlaybackIdentity {
    public final String kind;
    public final String ownerId;
    public final long scheduleVersion;
    public final long targetPlaybackMillis;

    /**
     * The argument order puts targetPlaybackMillis before scheduleVersion; both are long, so
     * swapping them compiles without error and produces a different identity.
     */
    public PlaybackIdentity(String kind, String ownerId, long targetPlaybackMillis, long scheduleVersion) {
        this.kind = kind;
        this.ownerId = ownerId;
        this.targetPlaybackMillis = targetPlaybackMillis;
        this.scheduleVersion = scheduleVersion;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof PlaybackIdentity) {
                PlaybackIdentity playbackIdentity = (PlaybackIdentity) obj;
                if (this.kind.equals(playbackIdentity.kind) && this.ownerId.equals(playbackIdentity.ownerId) && this.targetPlaybackMillis == playbackIdentity.targetPlaybackMillis && this.scheduleVersion == playbackIdentity.scheduleVersion) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // The kind hash times 31 is folded with ownerId and targetPlaybackMillis using multiplier
        // 31, then scheduleVersion's Long hash is added; kind and ownerId are dereferenced without
        // checks.
        return Long.hashCode(this.scheduleVersion) + SharedSteps.hashLong(this.targetPlaybackMillis, SharedSteps.hashObject(this.kind.hashCode() * 31, 31, this.ownerId), 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("Identity(kind=");
        sb.append(this.kind);
        sb.append(", ownerId=");
        sb.append(this.ownerId);
        sb.append(", targetPlaybackMillis=");
        sb.append(this.targetPlaybackMillis);
        sb.append(", scheduleVersion=");
        return SharedSteps.appendLong(sb, this.scheduleVersion, ')');
    }
}
