/*
 * A one-shot guard around a preparation task. execute runs the acquire action, then the task, and
 * always the release action, while close can cancel from another thread. The phase moves from NEW
 * through ACQUIRING and RUNNING to FINISHED under lock, and a second execute call is rejected.
 */
package app.playback;

import java.util.concurrent.CancellationException;

public final class PreparationExecution implements AutoCloseable {
    public final app.review.DeferredAction acquireAction;
    public final Object lock;
    public final app.review.DeferredAction releaseAction;
    public final app.dream.PartCommitReporter reporter;
    public boolean closed;
    public Thread executingThread;
    public LoadPhase phase;

    public PreparationExecution(app.dream.PartCommitReporter reporter, app.review.DeferredAction acquireAction, app.review.DeferredAction releaseAction) {
        this.reporter = reporter;
        this.acquireAction = acquireAction;
        this.releaseAction = releaseAction;
        this.lock = new Object();
        this.phase = LoadPhase.NEW;
    }

    public final void execute(app.dream.PartPreparationTask preparationTask) {
        synchronized (this.lock) {
            if (this.closed) {
                throw new CancellationException("preparation_execution_closed");
            }
            if (this.phase != LoadPhase.NEW) {
                throw new IllegalStateException("preparation_execution_already_started");
            }
            this.phase = LoadPhase.ACQUIRING;
            this.executingThread = Thread.currentThread();
        }
        try {
            this.reporter.invoke();
            this.acquireAction.invoke();
            this.reporter.invoke();
            synchronized (this.lock) {
                // A close that arrives during acquire is caught here, before the task starts. The
                // release action still runs in the finally block.
                if (this.closed) {
                    throw new CancellationException("preparation_execution_closed_during_acquire");
                }
                this.phase = LoadPhase.RUNNING;
            }
            preparationTask.invoke();
        } finally {
            // Release runs even when acquire or the task threw. The inner finally clears the
            // thread and sets FINISHED even if release throws, so a later close cannot interrupt a
            // thread that has left execute.
            try {
                this.releaseAction.invoke();
            } finally {
                synchronized (this.lock) {
                    this.executingThread = null;
                    this.phase = LoadPhase.FINISHED;
                }
            }
        }
    }

    @Override // java.lang.AutoCloseable
    public final void close() {
        synchronized (this.lock) {
            this.closed = true;
            Thread thread = this.executingThread;
            if (thread != null) {
                // Interrupting the executing thread is how close reaches a task already running. A
                // close before execute makes the next execute throw CancellationException.
                thread.interrupt();
            }
        }
    }
}
