package app.playback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the collaborators for one preparation run. The flags are atomic so other threads see
 * changes. The latch counts from 1, so one countDown releases every waiter.
 */
public final class PrepareTask {
    public PreparationStore store;
    public final RepeatingTaskScope engine;
    public final PreparationExecution player;
    public final PreparationTask preparer;
    public final PendingCommandHolder job;
    /**
     * Mutable. It starts out holding the failureReason argument.
     */
    public String tag;
    public final AtomicBoolean started;
    public final AtomicBoolean finished = new AtomicBoolean(false);
    public final CountDownLatch doneLatch = new CountDownLatch(1);

    public PrepareTask(RepeatingTaskScope repeatingTaskScope, PreparationExecution nowPlaying, PreparationTask preparer, PendingCommandHolder routinePrepareLock, String failureReason) {
        this.engine = repeatingTaskScope;
        this.player = nowPlaying;
        this.preparer = preparer;
        this.job = routinePrepareLock;
        this.tag = failureReason;
        this.started = new AtomicBoolean(false);
    }
}
