/*
 * Shares one network request and its published result between callers. awaitResult starts a
 * request or joins the existing one, then waits under lock until the result succeeds, fails or the
 * timeout runs out. completeIfCurrent is how updates reach that result, and it wakes the waiters.
 * cancel marks the slot dead for good and starts the current completer; after that, awaitResult
 * and peekResult throw PrepareTimeoutException.
 */
package app.dream;

import functions.Action;
import functions.Mapper;
import app.review.DeferredAction;
import app.review.WorkTask;
import app.runtime.Checks;
import java.util.concurrent.Executor;

/**
 * Slot holding the current network request and the result published for it.
 *
 * <p>All state is published under {@link #lock}; waiters poll it in steps of at most 100 ms.</p>
 */
public final class PendingRequestSlot {
    public final boolean cacheable;
    public final NetworkStateMapper source;
    public final WorkTask logger;
    public final Mapper errorHandler;
    public final Action clock;
    public final Object lock;
    public DeferredResult pending;
    /**
     * Volatile so checkActive can read it without holding lock; cancel writes it under lock.
     */
    public volatile boolean cancelled;

    public PendingRequestSlot(boolean cacheable,
                              NetworkStateMapper source,
                              WorkTask logger,
                              NetworkStateMapper errorHandler) {
        // Times come from Clock.INSTANCE.elapsedMillis through this deferred action, and
        // awaitResult measures its timeout with it.
        DeferredAction clock = new DeferredAction(0, Clock.INSTANCE, Clock.class, "elapsedMillis", "elapsedMillis()J", 15);
        this.cacheable = cacheable;
        this.source = source;
        this.logger = logger;
        this.errorHandler = errorHandler;
        this.clock = clock;
        this.lock = new Object();
    }

    /** Applies an update to the still pending result and reports a changed network snapshot. */
    public static void completeIfCurrent(PendingRequestSlot slot, DeferredResult result, Mapper update) {
        // Updates for a request that was replaced, or that arrive after cancel, are dropped, so a
        // stale completer cannot change the current result. The network snapshot is compared
        // before and after the update, and errorHandler is told only when it changed.
        synchronized (slot.lock) {
            if (!slot.cancelled && slot.pending == result) {
                PickupNetworkState before = result.listeners;
                update.invoke(result);
                slot.lock.notifyAll();
                if (!Checks.areEqual(before, result.listeners)) {
                    slot.errorHandler.invoke(result.listeners);
                }
            }
        }
    }

    public Object awaitResult(String reason, long timeoutMillis, boolean replaceFailed) {
        try {
            checkActive(reason);
            DeferredResult previous = null;
            DeferredResult current;
            synchronized (lock) {
                // Checked again under lock because cancel may have run between the first check and
                // taking the lock.
                checkActive(reason);
                // An existing request is kept unless the caller asks to replace it.
                if (pending != null && !replaceFailed) {
                    current = null;
                } else {
                    previous = pending;
                    current = new DeferredResult(this);
                    // The source maps the new result's resolver to the completer that drives it.
                    // The result is published and waiters are woken while still under lock.
                    current.completer = (NetworkTaskScheduler) source.invoke(current.resolver);
                    pending = current;
                    lock.notifyAll();
                }
            }
            // The replaced request's completer is started outside the lock, the same call cancel
            // makes on the current request.
            if (previous != null) {
                previous.completer.start();
            }
            if (current != null) {
                NetworkTaskScheduler completer = current.completer;
                Executor executor = completer.registrationPool;
                app.dream.DeferredAction register = new app.dream.DeferredAction(completer, 0);
                try {
                    // A failing registration is passed to the completer's logger rather than
                    // thrown, so the caller still waits and can time out.
                    executor.execute(new androidx.activity.q_2(register, 4, completer));
                } catch (Exception exception) {
                    completer.logger.invoke(exception);
                }
            }
            long startMillis = ((Number) clock.invoke()).longValue();
            synchronized (lock) {
                while (true) {
                    checkActive(reason);
                    DeferredResult result = pending;
                    if (result == null) {
                        throw new IllegalArgumentException("Required value was null.");
                    }
                    // Checks run in this order: a failure wins over a block, a block wins over a
                    // finished result without internet, and only then is success tested.
                    Throwable failure = result.failure;
                    if (failure != null) {
                        DreamIoException exception = new DreamIoException("network_request_failed:" + reason);
                        exception.initCause(failure);
                        throw exception;
                    }
                    if (Boolean.TRUE.equals(result.listeners.blocked)) {
                        throw new DreamIoException("network_access_blocked:" + reason);
                    }
                    if (result.done && !result.listeners.internet) {
                        throw new DreamIoException("network_without_internet:" + reason);
                    }
                    // A value is only handed out while the network is available, online and not blocked.
                    if (result.done && result.cancelled && result.listeners.available && result.listeners.internet && !Boolean.TRUE.equals(result.listeners.blocked)) {
                        return result.value;
                    }
                    // For example, with timeoutMillis 250 and 180 ms gone the wait is 70 ms; with
                    // 30 ms gone it is capped at 100 ms. Conditions are therefore re-checked at
                    // least every 100 ms even without a notify, and null is returned once the time
                    // is used up.
                    long waitMillis = timeoutMillis - (((Number) clock.invoke()).longValue() - startMillis);
                    if (waitMillis <= 0L) {
                        return null;
                    }
                    try {
                        lock.wait(Math.min(100L, waitMillis));
                    } catch (InterruptedException exception) {
                        Thread.currentThread().interrupt();
                        throw new PrepareTimeoutException(reason, exception);
                    }
                }
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public void cancel() {
        DeferredResult result = null;
        synchronized (lock) {
            if (cancelled) {
                return;
            }
            cancelled = true;
            lock.notifyAll();
            DeferredResult current = pending;
            if (current != null) {
                result = current;
            }
        }
        if (result != null) {
            result.completer.start();
        }
    }

    public void checkActive(String reason) {
        // Every call also passes reason to logger, so each pass of the wait loop logs it once.
        if (cancelled || Thread.currentThread().isInterrupted()) {
            throw new PrepareTimeoutException(reason, null);
        }
        logger.invoke(reason);
    }

    /**
     * Non-blocking counterpart of awaitResult. It returns null when there is no request, when the
     * result is not finished, or when the network is unavailable. A block throws even before the
     * result is done. Unlike awaitResult, it does not look at result.failure.
     */
    public Object peekResult(String reason) throws DreamIoException {
        synchronized (lock) {
            checkActive(reason);
            DeferredResult result = pending;
            if (result == null) {
                return null;
            }
            if (Boolean.TRUE.equals(result.listeners.blocked)) {
                throw new DreamIoException("network_access_blocked:".concat(reason));
            }
            Object value = result.value;
            if (!result.done || !result.cancelled) {
                return null;
            }
            return (result.listeners.available && result.listeners.internet && !Boolean.TRUE.equals(result.listeners.blocked)) ? value : null;
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
