/*
 * Guards the last step of playback delivery: checkDeadline first stops on cancellation, then fails
 * once the clock passes deadlineMillis plus a 150-second grace window.
 */
package app.dream;

import java.io.File;

public final class PlaybackDeadline {
    public final long sessionId;
    public final TimeBudget reporter;
    public final HttpRequestClient planner;
    public final NetworkSession source;
    public final long deadlineMillis;

    public PlaybackDeadline(long sessionId,
              TimeBudget reporter,
              HttpRequestClient planner,
            File file,
            NetworkSession source,
            long deadlineMillis) {
        this.sessionId = sessionId;
        this.reporter = reporter;
        this.planner = planner;
        this.source = source;
        this.deadlineMillis = deadlineMillis;
    }

    public final void checkDeadline() {
        this.reporter.throwIfCancelled("playback_ready_commit");
        // For example, with deadlineMillis 1,000,000 the check passes up to 1,149,999 and throws
        // from 1,150,000 on.
        if (System.currentTimeMillis() >= this.deadlineMillis + 150000L) {
            throw new GenerationException("prepare_timeout: playback delivery window ended", null);
        }
    }

}
