/*
 * Opens HTTP connections for one named phase over a chosen Android Network and records each step
 * as telemetry under experienceId. Operations call checkCurrent, which aborts once the session is
 * closed, the thread is interrupted or the optional budgetTracker runs out. openConnection2
 * refreshes the network when the session is not ready, takes the network from the primary request
 * or the default one, and opens the URL through it. refreshNetwork and runWithLock serialize
 * refreshes on refreshLock, and bindNetwork waits in short slices for the shared NetworkBinder.
 * stateLock guards the request and connection slots, and close2 empties them once and releases
 * what they held.
 */
package app.dream;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.os.SystemClock;

import app.briefing.ActionDispatcher;
import app.chunking.ListUtils;
import app.chunking.MapUtils;
import functions.Action;
import app.dispatch.SelectorTask;
import app.review.TextTransform;
import app.review.WorkTask;
import app.tuple.Pair;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 网络处理。
 */
public final class NetworkSession {
    /**
     * Used as the monitor guarding the lazy creation of sharedBindings.
     */
    public static final WavFile sharedLock = new WavFile();
    public static final SelectorTask sharedTask = new SelectorTask(null, 14);
    /**
     * A single NetworkBinder for the process. The first session creates it, every later session
     * reuses it, and it is read and written under sharedLock.
     */
    public static NetworkBinder sharedBindings;
    public final String phaseName;
    public final String experienceId;
    public final Context appContext;
    public final NetworkBinder bindings;
    public final AtomicBoolean closed;
    public final ReentrantLock refreshLock;
    public final Object stateLock;
    /**
     * These are volatile. The secondary slots below are not, and every access to them in this
     * class happens inside stateLock.
     */
    public volatile PendingRequestSlot primaryRequest;
    public volatile LeaseHandle primaryConnection;
    public volatile Network defaultNetwork;
    public volatile Network processBoundNetwork;
    public volatile boolean ready;
    public PendingRequestSlot secondaryRequest;
    public LeaseHandle secondaryConnection;
    public final ConnectivityManager connectivityManager;
    public volatile long lastSeenMillis;
    /**
     * Optional. When it is null, checkCurrent skips the budget check and remainingBudgetMs ignores
     * it.
     */
    public volatile TimeBudget budgetTracker;

    public NetworkSession(final Context context, final String phaseName, final String experienceId) {
        this.phaseName = phaseName;
        this.experienceId = experienceId;
        this.appContext = context.getApplicationContext();
        // Null if the system service is missing or is not a ConnectivityManager.
        this.connectivityManager = this.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) instanceof ConnectivityManager connectivityManager ? connectivityManager : null;
        // The lock stops two sessions constructed at the same time from each creating a binder.
        synchronized (sharedLock) {
            NetworkBinder existingBindings = sharedBindings;
            if (existingBindings == null) {
                existingBindings = new NetworkBinder(new ActionDispatcher(3, this.appContext), new TextTransform(11));
                sharedBindings = existingBindings;
            }
            this.bindings = existingBindings;
        }
        this.closed = new AtomicBoolean(false);
        this.refreshLock = new ReentrantLock();
        this.stateLock = new Object();
    }

    /**
     * Runs the usual closed, interrupt and budget checks, then throws DreamIoException
     * network_refresh_timeout once no time remains. Checked exceptions escape undeclared through
     * sneakyThrow.
     */
    public static final void ensureRefreshBudget(final long hardDeadlineMillis, final long deadlineMillis, final NetworkSession receiver) {
        try {
            receiver.checkCurrent("network_refresh");
            if (remainingBudgetMs(hardDeadlineMillis, deadlineMillis, receiver) <= 0L) {
                throw new DreamIoException("network_refresh_timeout");
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static final long remainingBudgetMs(final long hardDeadlineMillis, final long deadlineMillis, final NetworkSession receiver) {
        long now;
        try {
            now = SystemClock.elapsedRealtime();
        } catch (RuntimeException e) {
            now = System.nanoTime() / 1000000L;
        }
        // hardDeadlineMillis works as a length of time and deadlineMillis as its starting clock
        // reading, so the result is that length minus the time elapsed since the start. For
        // example, 2000 starting at 10000 with now at 11500 leaves 500. A tracker with 300 left
        // lowers that to 300; with no tracker, the first figure stands.
        final long remaining = hardDeadlineMillis - (now - deadlineMillis);
        final TimeBudget tracker = receiver.budgetTracker;
        return Math.min(remaining, tracker != null ? tracker.remainingMillis() : Long.MAX_VALUE);
    }

    /** The name most callers use for {@link #checkCurrent}. */
    public final void checkpoint(final String phase) {
        checkCurrent(phase);
    }

    public final void checkCurrent(final String phase) {
        // isInterrupted does not clear the interrupt flag, so later checks on the same thread keep
        // failing.
        if (this.closed.get() || Thread.currentThread().isInterrupted()) {
            throw new PrepareTimeoutException(phase, null);
        }
        TimeBudget tracker = this.budgetTracker;
        if (tracker != null) {
            tracker.checkpoint(phase);
        }
    }

    public final void clearConnection(final LeaseHandle connection) {
        synchronized (this.stateLock) {
            // Clears the slot only if it still holds this exact instance, so releasing an old
            // connection cannot wipe a newer one stored since. The primary slot is never touched
            // here.
            if (this.secondaryConnection == connection) {
                this.secondaryConnection = null;
            }
        }
    }

    public final void clearRequest(final PendingRequestSlot request) {
        synchronized (this.stateLock) {
            // Same identity check as clearConnection, applied to the secondary request slot.
            if (this.secondaryRequest == request) {
                this.secondaryRequest = null;
            }
        }
    }

    public final PendingRequestSlot createRequest() {
        // The first argument is whether the device runs API 29 or later. checkCurrent is handed to
        // the slot as a callback by method reference.
        return new PendingRequestSlot(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q, new NetworkStateMapper(this, 0), new WorkTask(1, this, NetworkSession.class, "checkCurrent", "checkCurrent(Ljava/lang/String;)V", 2), new NetworkStateMapper(this, 1));
    }

    public final HttpURLConnection openConnection2(final String rawUrl) {
        try {
            rawUrl.getClass();
            this.checkCurrent("network_connection");
            // Refreshes first when the session is not ready. stateLock is not held during the
            // refresh, which takes refreshLock instead.
            if (!this.ready) {
                this.refreshNetwork("network_connection");
            }
            Network network;
            synchronized (this.stateLock) {
                this.checkCurrent("network_connection");
                final PendingRequestSlot request = this.primaryRequest;
                // The primary request's result wins if there is one; otherwise defaultNetwork is
                // used, which may also be null.
                network = request != null ? (Network) request.peekResult("network_connection") : null;
                if (network == null) {
                    network = this.defaultNetwork;
                }
            }
            this.checkCurrent("network_connection");
            final String logTag = this.experienceId;
            final Pair phaseField = new Pair("phase", this.phaseName);
            final Pair[] fields = new Pair[3];
            fields[0] = phaseField;
            Long networkHandle;
            if (network != null) {
                networkHandle = network.getNetworkHandle();
            } else {
                networkHandle = null;
            }
            fields[1] = new Pair("networkHandle", networkHandle);
            final String source;
            // The label records how the route was chosen. It is either no network at all, the
            // network this session bound the process to, or some other network whose binding is
            // unconfirmed.
            if (network == null) {
                source = "default_unknown";
            } else if (Intrinsics.areEqual(this.processBoundNetwork, network)) {
                source = "owned_process_binding_and_network_route";
            } else {
                source = "explicit_route_binding_unconfirmed";
            }
            fields[2] = new Pair("source", source);
            EventTelemetry.recordEventWithFields(logTag, "network_connection_opening", MapUtils.mapOf(fields));
            URLConnection routedConnection;
            // With no network, the URL opens through plain URL.openConnection.
            if (network != null) {
                routedConnection = network.openConnection(new URL(rawUrl));
            } else {
                routedConnection = null;
            }
            final URLConnection connection;
            if (routedConnection != null) {
                connection = routedConnection;
            } else {
                connection = new URL(rawUrl).openConnection();
            }
            connection.getClass();
            // rawUrl must give an HTTP connection. For a URL such as file:, this cast throws
            // ClassCastException, which the catch rethrows unchanged.
            return (HttpURLConnection) connection;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void refreshNetwork(final String reason) {
        final NetworkBindingTask block;
        block = new NetworkBindingTask(this, reason, 0);
        // The refresh runs as the block inside runWithLock, so concurrent refreshes of this
        // session take turns. A CacheConfig supplies the wait figure and a NetworkBindingTask
        // supplies the cancellation check.
        this.runWithLock(reason, new CacheConfig(0), new NetworkBindingTask(this, reason, 2), block);
    }

    public final void close2() {
        final ArrayList requests;
        final ArrayList connections;
        synchronized (this.stateLock) {
            // compareAndSet makes the cleanup run once, and later calls return at once. With
            // closed set, every checkCurrent throws, so work in progress stops at its next check.
            if (!this.closed.compareAndSet(false, true)) {
                return;
            }
            // Handles are gathered and the fields are nulled inside the lock. They are cancelled
            // and closed only after the lock is released, so those calls run without stateLock
            // held.
            requests = ListUtils.filterNotNull(new PendingRequestSlot[]{this.primaryRequest, this.secondaryRequest});
            connections = ListUtils.filterNotNull(new LeaseHandle[]{this.primaryConnection, this.secondaryConnection});
            this.primaryRequest = null;
            this.primaryConnection = null;
            this.secondaryRequest = null;
            this.secondaryConnection = null;
            this.defaultNetwork = null;
            this.processBoundNetwork = null;
        }
        for (final Object request : requests) {
            ((PendingRequestSlot) request).cancel();
        }
        for (final Object connection : connections) {
            ((LeaseHandle) connection).close();
        }
    }

    public final void bindNetwork(final LeaseHandle connection, final Network requestedNetwork, final String reason, final long timeoutMs, final boolean forceRebind, final Action cancelledCheck) throws DreamIoException {
        try {
            cancelledCheck.invoke();
            cancelledCheck.invoke();
            final CompletableFuture future = new CompletableFuture<>();
            final NetworkBinder pool = connection.pool;
            // The pending entry for this connection changes only when a different network is
            // requested or forceRebind is set. Each change bumps changeCount, and a forced rebind
            // also records that generation as requestedGeneration. The task queued on the binder's
            // executor receives the future this method then waits on.
            synchronized (pool.lock) {
                if (connection.released) {
                    throw new PrepareTimeoutException("network_binding_closed", null);
                }
                final Network pendingNetwork = (Network) pool.pendingNetworks.get(connection);
                if (!Intrinsics.areEqual(pendingNetwork, requestedNetwork) || forceRebind) {
                    pool.pendingNetworks.remove(connection);
                    pool.pendingNetworks.put(connection, requestedNetwork);
                    final long generation = pool.changeCount + 1L;
                    pool.changeCount = generation;
                    if (forceRebind) {
                        pool.requestedGeneration = generation;
                    }
                }
                pool.executor.execute(new androidx.activity.q_2(future, 5, pool));
            }
            final long startNanos = System.nanoTime();
            // A negative timeout counts as zero, so the first pass through the loop throws
            // network_binding_timeout.
            final long deadline = startNanos + TimeUnit.MILLISECONDS.toNanos(timeoutMs < 0L ? 0L : timeoutMs);
            while (true) {
                cancelledCheck.invoke();
                if (connection.released) {
                    throw new PrepareTimeoutException("network_binding_closed", null);
                }
                final long nanos = deadline - System.nanoTime();
                final long remainingMillis = nanos / 1000000L;
                if (remainingMillis <= 0L) {
                    throw new DreamIoException("network_binding_timeout");
                }
                try {
                    // Each wait lasts at most 50 ms, so cancellation and release are rechecked
                    // between waits. With timeoutMs of 120, that is about 50, 50 and 20 ms before
                    // the timeout. Once less than a whole millisecond remains, the loop gives up.
                    final Network boundNetwork = (Network) future.get(Math.min(50L, remainingMillis), TimeUnit.MILLISECONDS);
                    cancelledCheck.invoke();
                    if (!connection.released) {
                        cancelledCheck.invoke();
                        final String logTag = this.experienceId;
                        final Pair phaseField = new Pair("phase", reason);
                        final Long networkHandle = requestedNetwork.getNetworkHandle();
                        final Pair[] fields = new Pair[5];
                        fields[0] = phaseField;
                        fields[1] = new Pair("networkHandle", networkHandle);
                        // If the bound network differs from the requested one, it is only recorded
                        // as bound=false, and the method still returns normally.
                        final Boolean bound = Intrinsics.areEqual(boundNetwork, requestedNetwork);
                        fields[2] = new Pair("bound", bound);
                        Object boundHandle;
                        if (boundNetwork != null) {
                            boundHandle = boundNetwork.getNetworkHandle();
                        } else {
                            boundHandle = null;
                        }
                        fields[3] = new Pair("boundNetworkHandle", boundHandle);
                        fields[4] = new Pair("dnsRefresh", forceRebind);
                        EventTelemetry.recordEventWithFields(logTag, "process_network_bound", MapUtils.mapOf(fields));
                        return;
                    } else {
                        throw new PrepareTimeoutException("network_binding_closed", null);
                    }
                } catch (TimeoutException ignored) {
                } catch (InterruptedException interruptedException) {
                    // The interrupt flag is restored before converting to PrepareTimeoutException,
                    // so callers still see the interrupt.
                    Thread.currentThread().interrupt();
                    throw new PrepareTimeoutException("network_binding", interruptedException);
                } catch (ExecutionException exception) {
                    final DreamIoException failure = new DreamIoException("network_binding_failed");
                    final Throwable cause = exception.getCause();
                    // The binder task's own exception, unwrapped from ExecutionException, becomes
                    // the cause.
                    failure.initCause(cause != null ? cause : exception);
                    throw failure;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final Object runWithLock(final String phase, final Action budgetCheck, final Action cancelledCheck, final Action block) {
        final ReentrantLock lock = this.refreshLock;
        while (true) {
            final boolean locked;
            cancelledCheck.invoke();
            try {
                // Each attempt waits the budget figure clamped to between 1 and 50 ms, so a budget
                // of 500 waits 50 and a budget of 0 or less waits 1. The loop ends only by
                // returning the block's result or by an exception from one of the actions or the
                // interrupt path.
                locked = lock.tryLock(Math.max(1, Math.min(50, ((Number) budgetCheck.invoke()).longValue())), TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new PrepareTimeoutException(phase, e);
            }
            if (locked) {
                try {
                    // Checked again after the lock is taken, because cancellation may have
                    // happened during the wait. The finally releases the lock even if the block
                    // throws.
                    cancelledCheck.invoke();
                    return block.invoke();
                } finally {
                    lock.unlock();
                }
            }
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast is erased at run time, so the original throwable is thrown as is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
