/*
 * Makes sure only the most recent request for a shared resource wins when several requests race.
 * runProtected takes a ticket from sequence under lock. If the validator accepts the cached value,
 * it returns that value wrapped in a ResourceGuard. Otherwise it runs the action outside the lock.
 * A second locked step installs the new value only if no later call has taken a ticket in the
 * meantime. The displaced entry is then marked closed and passed to the releaser. A superseded
 * result is released instead, and a CancellationException is thrown. The no-argument constructor
 * leaves validator, releaser and lock null.
 */
package app.playback;

import app.briefing.DispatchAction;
import app.cache.CacheEntry;
import functions.Action;
import functions.Mapper;

import java.util.concurrent.CancellationException;

/**
 * 保护资源创建的竞态。
 * 只认最后一次请求；旧请求迟到成功时释放自己创建的值并抛出 CancellationException。
 */
public final class ExecutionProtector {
    /**
     * Incremented once per runProtected call while holding lock; each call remembers its own value
     * to detect a newer call later.
     */
    public long sequence;
    public Object cached;
    public Object validator;
    public Object releaser;
    public Object lock;

    public ExecutionProtector(
            Mapper<?, ?> validator,
            Mapper<?, ?> releaser) {
        this.validator = validator;
        this.releaser = releaser;
        this.lock = new Object();
    }

    @SuppressWarnings("unchecked")
    public ResourceGuard runProtected(Action action) {
        long expectedSequence;
        boolean accepted;
        CacheEntry previous;
        ResourceGuard created;
        synchronized (this.lock) {
            // Takes a ticket. For example, with sequence 4 this call expects 5. A concurrent call
            // that reaches this line afterwards makes it 6, so the first call fails the second
            // check.
            this.sequence = expectedSequence = this.sequence + 1;
            CacheEntry cached = (CacheEntry) this.cached;
            accepted = true;
            previous = null;
            if (cached != null) {
                // A cached entry that the validator rejects is not released here; the call simply
                // falls through to creating a new value.
                cached = !((Boolean) ((Mapper<Object, Boolean>) this.validator)
                                .invoke(cached.value))
                        ? null
                        : cached;
                if (cached == null) {
                    created = null;
                } else {
                    // Counts one more holder before the entry is shared, and the guard carries the
                    // entry so its close action can reach it.
                    ++cached.refCount;
                    created = new ResourceGuard(
                            cached.value,
                            new DispatchAction(this, 26, cached));
                }
            } else {
                created = null;
            }
        }
        if (created != null) {
            return created;
        }
        // The action runs without the lock, so several calls may be creating values at once; the
        // sequence check below decides which one is kept.
        Object value = action.invoke();

        CacheEntry retained = new CacheEntry(value);
        ResourceGuard closable = new ResourceGuard(
                value,
                new DispatchAction(this, 26, retained));
        synchronized (this.lock) {
            if (this.sequence != expectedSequence) {
                accepted = false;
            } else {
                previous = (CacheEntry) this.cached;
                this.cached = retained;
                if (previous != null) {
                    // Flagged closed under the same lock that publishes the new entry, while the
                    // releaser itself runs outside the lock.
                    previous.closed = true;
                }
            }
        }
        if (accepted) {
            if (previous != null) {
                try {
                    ((Mapper<Object, Object>) this.releaser).invoke(previous.value);
                } catch (Throwable e) {
                    // If releasing the displaced value fails, the newly installed guard is closed
                    // before the original failure is rethrown.
                    try {
                        closable.close();
                    } catch (Throwable caught) {
                        if (caught != e) {
                            androidx.activity.d0_2.e(e, caught);
                        }
                    }
                    throw e;
                }
            }
        } else {
            // Superseded: this value was never installed, so it is released here and the caller
            // gets a CancellationException instead of a guard; a failing releaser does not replace
            // that exception.
            CancellationException handle = new CancellationException(
                    "execution_protection_acquisition_superseded");
            try {
                ((Mapper<Object, Object>) this.releaser).invoke(value);
            } catch (Throwable queueFull) {
                androidx.activity.d0_2.e(handle, queueFull);
            }
            throw handle;
        }
        return closable;
    }

    public ExecutionProtector() {
    }
}
