/*
 * Value pair of owner id and target playback time, used as an identity; note that the constructor
 * takes the time first and the owner second. Equality tolerates a null ownerId, but hashCode
 * dereferences it, so hashing needs it non-null.
 */
package app.dream;

import java.util.Objects;

/** Identity of a playback: its owner and target playback time. */
public final class PlaybackIdentity {
    public final String ownerId;
    public final long targetPlaybackMillis;

    public PlaybackIdentity(long targetPlaybackMillis, String ownerId) {
        this.ownerId = ownerId;
        this.targetPlaybackMillis = targetPlaybackMillis;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PlaybackIdentity)) return false;
        PlaybackIdentity other = (PlaybackIdentity) o;
        return Objects.equals(ownerId, other.ownerId) && targetPlaybackMillis == other.targetPlaybackMillis;
    }

    @Override public int hashCode() {
        int result = ownerId.hashCode() * 31;
        return Long.hashCode(targetPlaybackMillis) + result;
    }

    @Override public String toString() {
        return "Identity(ownerId=" + ownerId + ", targetPlaybackMillis=" + targetPlaybackMillis + ')';
    }
}
