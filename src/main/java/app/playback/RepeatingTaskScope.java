/*
 * Owns a group of fixed-delay periodic tasks on a shared ScheduledExecutorService and cancels them
 * together on close. canRun combines this scope's closed flag, an external cancellation flag and
 * the PreparationStartCheck result. Each scheduled task gets its own stopped flag, shared with its
 * ScheduledCancel handle. The tasks list, guarded by its own monitor, tracks handles until close
 * drains it. close takes effect once and ignores failures from individual handles.
 */
package app.playback;

import app.chunking.ListUtils;
import android.content.Context;
import android.content.ContextWrapper;
import app.review.CallbackAdapter;
import functions.Action;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class RepeatingTaskScope extends ContextWrapper implements AutoCloseable {
    public final long createdAt;
    public final AtomicBoolean cancelled;
    public final long intervalMillis;
    public final Object lock;
    public final PreparationStartCheck condition;
    public final CallbackAdapter taskSource;
    public final ScheduledExecutorService executor;
    public final AtomicBoolean closed;
    public final ArrayList tasks;

    public RepeatingTaskScope(Context context, long createdAt, AtomicBoolean cancelToken, long intervalMillis, Object lock, PreparationStartCheck preparationStartCheck, CallbackAdapter callbackAdapter, ScheduledThreadPoolExecutor executor) {
        // The application context is wrapped instead of the passed one, so the scope holds no
        // reference to the caller's own context.
        super(context.getApplicationContext());
        this.createdAt = createdAt;
        this.cancelled = cancelToken;
        this.intervalMillis = intervalMillis;
        this.lock = lock;
        this.condition = preparationStartCheck;
        this.taskSource = callbackAdapter;
        this.executor = executor;
        this.closed = new AtomicBoolean(false);
        this.tasks = new ArrayList();
    }

    public final long getIntervalMillis() {
        return this.intervalMillis;
    }

    public final boolean canRun() {
        // Evaluation is left to right, so the condition is invoked only while neither flag is set.
        return !this.closed.get() && !this.cancelled.get() && ((Boolean) this.condition.invoke()).booleanValue();
    }

    public final ScheduledCancel schedulePeriodic(String component, Action action) {
        AtomicBoolean stopped = new AtomicBoolean(false);
        // The first run comes 10000 ms after scheduling, and each later run starts 10000 ms after
        // the previous one ends. The same stopped flag goes to both the runnable and the handle.
        ScheduledFuture future = this.executor.scheduleWithFixedDelay(new androidx.emoji2.text.l_2(stopped, this, action, component), 10000, 10000, TimeUnit.MILLISECONDS);
        ScheduledCancel scheduledCancel = new ScheduledCancel(stopped, future);
        synchronized (this.tasks) {
            // close sets closed before taking this lock. A task scheduled during close is
            // therefore either in the list before it is copied, or sees closed and goes to SharedSteps.closeTask
            // at once, so none is left running untracked.
            if (this.closed.get()) {
                androidx.activity.SharedSteps.closeTask(scheduledCancel);
            } else {
                this.tasks.add(scheduledCancel);
            }
        }
        // The handle is returned even when the scope was already closed, in which case it has
        // already been closed.
        return scheduledCancel;
    }

    @Override // java.lang.AutoCloseable
    public final void close() {
        Iterable iterable;
        // compareAndSet makes close idempotent: only the first call drains and closes the tasks.
        if (this.closed.compareAndSet(false, true)) {
            synchronized (this.tasks) {
                iterable = ListUtils.toList(this.tasks);
                this.tasks.clear();
            }
            Iterator it = iterable.iterator();
            while (it.hasNext()) {
                try {
                    // A failure closing one handle is swallowed so the remaining handles are still
                    // closed.
                    androidx.activity.SharedSteps.close((AutoCloseable) it.next());
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
