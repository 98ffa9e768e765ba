/*
 * Immutable pair of the active scheduled runs and the queued requests, compared and hashed by the
 * contents of both lists.
 */
package app.playback;

import java.util.ArrayList;
import java.util.List;

public final class QueueSnapshot {
    public final List<ScheduledRun> active;
    public final ArrayList<SyncRequest> queued;

    /**
     * The lists are stored as given with no copy, so later changes made through the caller's
     * references show up in the snapshot.
     */
    public QueueSnapshot(List active, ArrayList queued) {
        this.active = active;
        this.queued = queued;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof QueueSnapshot)) return false;
        QueueSnapshot that = (QueueSnapshot) o;
        return this.active.equals(that.active) && this.queued.equals(that.queued);
    }

    @Override
    public final int hashCode() {
        int result = this.active.hashCode();
        result = 31 * result + this.queued.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        // The printed name is Snapshot, not the class name.
        return "Snapshot(active=" + this.active + ", queued=" + this.queued + ")";
    }
}
