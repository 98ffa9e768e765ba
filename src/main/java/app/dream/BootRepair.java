/*
 * Immutable value pairing an owner id with a target playback time in milliseconds and an attempt
 * count, with field-by-field equality, hashing and a readable string form.
 */
package app.dream;

import kotlin.jvm.internal.Intrinsics;

public final class BootRepair {
    public final String ownerId;
    public final long targetPlaybackMillis;
    public final int attempts;

    public BootRepair(int attempts, long targetPlaybackMillis, String ownerId) {
        this.ownerId = ownerId;
        this.targetPlaybackMillis = targetPlaybackMillis;
        this.attempts = attempts;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof BootRepair)) return false;
        BootRepair o = (BootRepair) other;
        return Intrinsics.areEqual(ownerId, o.ownerId)
            && targetPlaybackMillis == o.targetPlaybackMillis
            && attempts == o.attempts;
    }

    @Override
    public int hashCode() {
        // Combines the three fields with the usual 31 multiplier to match equals;
        // ownerId.hashCode() is called directly, so hashing needs a non-null ownerId even though
        // equals accepts a null one.
        int result = ownerId.hashCode();
        result = 31 * result + Long.hashCode(targetPlaybackMillis);
        result = 31 * result + Integer.hashCode(attempts);
        return result;
    }

    @Override
    public String toString() {
        return "BootRepair(ownerId=" + ownerId
            + ", targetPlaybackMillis=" + targetPlaybackMillis
            + ", attempts=" + attempts + ')';
    }
}
