/*
 * A Consumer that passes a received Location into a suspended coroutine. It resumes the coroutine
 * only while the continuation is still active, so a callback arriving after cancellation or an
 * earlier resume is ignored.
 */
package app.playback;

import android.location.Location;

import java.util.function.Consumer;

import kotlinx.coroutines.CancellableContinuation;

public final class LocationConsumer implements Consumer {
    public final CancellableContinuation $target;

    public LocationConsumer(CancellableContinuation pendingContinuation) {
        this.$target = pendingContinuation;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        Location location = (Location) obj;
        if (this.$target.isActive()) {
            this.$target.resumeWith(location);
        }
    }
}
