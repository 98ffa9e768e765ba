package app.playback;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A run with its scheduled time and a flag that starts out false.
 */
public final class ScheduledRun {
    public final SyncRequest run;
    public final long scheduledAtMillis;
    /**
     * As an AtomicBoolean, started can be flipped once with compareAndSet even when several
     * threads share this object.
     */
    public final AtomicBoolean started;

    public ScheduledRun(SyncRequest run, long scheduledAtMillis) {
        AtomicBoolean started = new AtomicBoolean(false);
        this.run = run;
        this.scheduledAtMillis = scheduledAtMillis;
        this.started = started;
    }
}
