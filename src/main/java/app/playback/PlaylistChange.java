/*
 * A value holding the outcome of a playlist update: the runs started, the runs retired, the sync
 * requests dropped, and whether a merge happened. equals and hashCode cover all four fields, and
 * toString labels the value "Change(...)".
 */
package app.playback;

import java.util.List;

public final class PlaylistChange {
    public final List<ScheduledRun> started;
    public final List<ScheduledRun> retired;
    public final List<SyncRequest> dropped;
    public final boolean merged;

    /**
     * Raw List parameters are stored as given, without checking their element types against the
     * fields.
     */
    public PlaylistChange(List started, List retired, List dropped, boolean merged) {
        this.started = started;
        this.retired = retired;
        this.dropped = dropped;
        this.merged = merged;
    }

    @Override
    public final boolean equals(Object pristine) {
        if (this == pristine) {
            return true;
        } else if (!(pristine instanceof PlaylistChange)) {
            return false;
        } else {
            PlaylistChange articleSelector = (PlaylistChange) pristine;
            // The lists compare with List.equals, so element order matters and each list must be
            // non-null on this side.
            if (this.started.equals(articleSelector.started) && this.retired.equals(articleSelector.retired) && this.dropped.equals(articleSelector.dropped) && this.merged == articleSelector.merged) {
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public final int hashCode() {
        return Boolean.hashCode(this.merged) + androidx.activity.SharedSteps.hashValue(this.dropped, androidx.activity.SharedSteps.hashValue(this.retired, this.started.hashCode() * 31, 31), 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder().append("Change(started=").append(this.started).append(", retired=").append(this.retired).append(", dropped=").append(this.dropped).append(", merged=");
        return androidx.activity.SharedSteps.appendBoolean(sb, this.merged, ')');
    }
}
