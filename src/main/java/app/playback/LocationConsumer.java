package app.playback;

import android.location.Location;

import java.util.function.Consumer;

import sync.IncompleteState;
import sync.PendingContinuation;

/**
 * Delivers a location to the pending continuation only while it is still incomplete. Results
 * arriving after completion or cancellation are dropped.
 */
public final class LocationConsumer implements Consumer {
    public final PendingContinuation $target;

    public LocationConsumer(PendingContinuation pendingContinuation) {
        this.$target = pendingContinuation;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        Location location = (Location) obj;
        Object loadState = PendingContinuation.STATE_UPDATER.get(this.$target);
        if (loadState instanceof IncompleteState) {
            this.$target.resume(location);
        }
    }
}
