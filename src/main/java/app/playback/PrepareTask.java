/*
 * Mutable record that ties a scheduled run to its scope, execution and commit gate, with two
 * atomic flags and a one-shot latch for sharing start and finish state between threads.
 */
package app.playback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PrepareTask {
    public final ScheduledRun run;
    public final RepeatingTaskScope scope;
    public final PreparationExecution execution;
    public final PendingCommandHolder commitGate;
    /** The worker; set once, right after construction. */
    public PreparationTask job;
    /**
     * Mutable. It starts out holding the lease message argument.
     */
    public String tag;
    /**
     * Both flags start false.
     */
    public final AtomicBoolean started;
    public final AtomicBoolean finished = new AtomicBoolean(false);
    /**
     * Count is 1, so a single countDown releases every thread waiting on it; a CountDownLatch
     * cannot be reset.
     */
    public final CountDownLatch doneLatch = new CountDownLatch(1);

    public PrepareTask(ScheduledRun run, RepeatingTaskScope scope, PreparationExecution execution, PendingCommandHolder commitGate, String tag) {
        this.run = run;
        this.scope = scope;
        this.execution = execution;
        this.commitGate = commitGate;
        this.tag = tag;
        this.started = new AtomicBoolean(false);
    }
}
