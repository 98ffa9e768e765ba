/*
 * Holds five Object fields whose meaning depends on the constructor that built the instance, which
 * records a tag in kind. The uses are an HTTP request runner with deadlines and fallback attempts,
 * an account-preferences sync step, an open-ID lookup over a binder, a queue of list-adapter
 * update ops, a font-request description and a main-screen helper. For HTTP, executeRequest opens
 * a RequestSession, registers it in the active set and runs runAttempts through executeWithTimeout
 * on a bounded pool. It then maps each failure to an IOException, a RequestCancelledException or
 * an unchecked throwable, and traces each stage through the store function. For adapter ops,
 * addOp, dispatchUpdate, updatePositions and offsetPosition translate positions against the
 * postponed list, and flushUpdates hands everything to the updater before recycleOps returns the
 * ops to the pool. Every method casts fields without checking kind, so it works only on an
 * instance built by the matching constructor.
 */
package app.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.ColorStateList;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import account.preferences.AccountPreferencesDocument;
import account.preferences.AccountPreferencesSyncResult;
import account.preferences.AccountPreferencesSyncState;
import account.preferences.CurrentTimeMillis;
import account.preferences.RemoteAccountPreferences;
import account.preferences.AccountPreferencesRepository;
import account.preferences.SyncStatus;
import app.background.BackgroundHelper;
import app.briefing.ActionDispatcher;
import commerce.AccessCacheStore;
import androidx.core.content.ContextCompat;
import app.dream.CloudGatewayConfig;
import app.dream.ConnectionAttempt;
import app.dream.ErrorTransform;
import app.dream.HttpException;
import app.dream.HttpRequestClient;
import app.dream.IgnoreCallback;
import app.dream.NetworkRefreshRetry;
import app.dream.RequestCancelledException;
import app.dream.RequestSession;
import app.dream.ScheduledCallTask;
import app.dream.ScriptWriteFunction;
import app.dream.SystemGetFallback;
import app.dream.support.CipherUtils;
import app.dream.support.PayHelper;
import app.dream3.DreamUtils;
import app.identifier.OpenIdInterface;
import app.identifier.OpenIdProxy;
import app.openid.OpenIdConnection;
import app.playback.MainActivityCallback;
import app.playback.MainPrivacyController;
import app.pool.ObjectPool;
import app.review.CallbackAdapter;
import app.review.ShareSettingsStore;
import app.review.TextTransform;
import androidx.appcompat.app.AppCompatActivity;
import app.update.UpdateApi;
import commerce.RegistrationTask;
import commerce.AccessSummaries;
import commerce.Availability;
import commerce.CommerceAccessDecision;
import commerce.CommerceContentBinding;
import commerce.FreeAccessTier;
import app.morning.MorningHub;
import media.cache.AudioPlayer;

import cn.alravio.chenhua.CommerceProductActivity;
import cn.alravio.chenhua.MainActivity;

import com.yixu.chenhua.R;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * Shared holder whose fields are interpreted according to {@link #kind}, which is fixed by the constructor used.
 */
public final class RequestExecutor {
    /**
     * Values set by the constructors: 0 adapter op queue, 1 main screen, 2 HTTP runner, 3 font
     * request, 4 open-ID lookup, 5 preferences sync. Only toString reads it; every other method
     * assumes the right kind.
     */
    public final int kind;
    /**
     * Kind 0 op pool, 1 activity, 2 trace writer called with tag, event and fields, 3 provider
     * authority, 4 open-ID binder proxy (starts null), 5 update API.
     */
    public Object store;
    /**
     * Kind 0 pending op list, 1 text binding, 2 call pool, 3 provider package, 4 package name
     * filled lazily, 5 preferences repository.
     */
    public Object executor;
    /**
     * Kind 0 postponed op list, 1 diagnostic exporter, 2 cleanup pool, 3 query, 4 cached signing
     * fingerprint, 5 sync state store.
     */
    public Object holder;
    /**
     * Kind 0 updater, 1 audio player, 2 set of active sessions, 3 certificate lists, 4 plain
     * object, 5 clock invoked as a no-argument function that returns a millisecond timestamp.
     */
    public final Object target;
    /**
     * Kind 0 helper built with this instance, 1 privacy controller, 2 counter, 3 key joining
     * authority, package and query with hyphens, 4 connection built with this instance, 5
     * predicate on the gateway config that every sync consults first.
     */
    public final Object aux;

    /**
     * Bit 8 of the mask replaces the given writer with an IgnoreCallback, and bit 1 raises the
     * call pool's maximum from 2 to 8 threads. The call pool has no core threads and a
     * SynchronousQueue, so a call is rejected by AbortPolicy as soon as every thread is busy.
     * executeWithTimeout turns that rejection into an IOException.
     */
    public RequestExecutor(ScriptWriteFunction scriptWriter, int zeroMask) {
        this.kind = 2;
        Object writer = (zeroMask & 8) != 0 ? new IgnoreCallback() : scriptWriter;
        int size = (zeroMask & 1) != 0 ? 8 : 2;
        this.store = writer;
        ThreadPoolExecutor callExecutor = new ThreadPoolExecutor(0, size, 30L, TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>(), new androidx.emoji2.text.a_2(2, "AppHttp"),
            new ThreadPoolExecutor.AbortPolicy());
        this.executor = callExecutor;
        // Two threads and a queue of 32. While both threads are busy, the 35th task (2 running
        // plus 32 queued) is rejected. allowCoreThreadTimeOut lets both threads exit after 30 idle
        // seconds.
        ThreadPoolExecutor cleanupExecutor = new ThreadPoolExecutor(2, 2, 30L, TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(32), new androidx.emoji2.text.a_2(2, "AppHttpCleanup"),
            new ThreadPoolExecutor.AbortPolicy());
        cleanupExecutor.allowCoreThreadTimeOut(true);
        this.holder = cleanupExecutor;
        this.target = ConcurrentHashMap.newKeySet();
        this.aux = new AtomicLong();
    }

    /**
     * Uses nanoTime, so changes to the wall clock do not affect it. Integer division truncates:
     * 1,999,999 ns gives 1 ms.
     */
    public static long elapsedMs(RequestSession session) {
        return (System.nanoTime() - session.startNanos) / 1000000L;
    }

    /**
     * If the aux predicate rejects the config, it returns the stored status without touching the
     * network. Otherwise it applies the document through the repository and saves a SYNCED state
     * holding the revision, the normalized input and the normalized repository result, stamped by
     * the clock. Any throwable goes to handleError together with the stored state.
     */
    public AccountPreferencesSyncResult syncOrFallback(CloudGatewayConfig cloudGatewayConfig, String revision,
                                                     AccountPreferencesDocument document) {
        ShareSettingsStore stateStore = (ShareSettingsStore) this.holder;
        if (!(Boolean) ((Function1) this.aux).invoke(cloudGatewayConfig)) {
            SyncStatus status = stateStore.loadSyncState(cloudGatewayConfig).status;
            return new AccountPreferencesSyncResult(status, 6);
        }
        try {
            AccountPreferencesDocument prepared = ((AccountPreferencesRepository) this.executor).applyUpdate(document).normalize();
            SyncStatus synced = SyncStatus.SYNCED;
            AccountPreferencesDocument normalized = document.normalize();
            long now = ((Number) ((Function0) this.target).invoke()).longValue();
            stateStore.saveSyncState(cloudGatewayConfig,
                new AccountPreferencesSyncState(revision, normalized, prepared, now, 48));
            return new AccountPreferencesSyncResult(synced, 4);
        } catch (Throwable e) {
            return handleError(cloudGatewayConfig, stateStore.loadSyncState(cloudGatewayConfig), e);
        }
    }

    /**
     * A timeout is traced under the given event. It then prefers a response already recorded on
     * the session, and otherwise builds a SocketTimeoutException with the timeout as cause, such
     * as the endpoint followed by ": direct GET timeout 3000ms". An ExecutionException is
     * unwrapped to its cause when it has one; anything else is returned unchanged.
     */
    public Throwable resolveFailure(RequestSession session, Exception exception, int attemptMs, String event) {
        if (exception instanceof TimeoutException) {
            String logTag = session.logTag;
            Pair[] fields = new Pair[4];
            fields[0] = new Pair("requestId", session.sequence);
            fields[1] = new Pair("endpoint", session.endpoint);
            fields[2] = new Pair("attemptMs", attemptMs);
            fields[3] = new Pair("elapsedMs", elapsedMs(session));
            trace(logTag, event, MapsKt.mapOf(fields));
            HttpException recorded = session.activeResponse;
            if (recorded != null) {
                return recorded;
            }
            Throwable timeout = new SocketTimeoutException(session.endpoint + ": direct GET timeout " + attemptMs + "ms");
            timeout.initCause(exception);
            return timeout;
        }
        if (exception instanceof ExecutionException) {
            Throwable cause = exception.getCause();
            if (cause == null) {
                return exception;
            }
            return cause;
        }
        return exception;
    }

    /**
     * Publishes the task on the session before checking the deadline, so a cancel that arrives
     * from elsewhere can reach it. Waits for the smaller of attemptMs and the time left before the
     * session deadline, clamped at zero. With attemptMs 5000 and 1200 ms left it waits 1200 ms.
     * With the deadline passed, get(0) throws TimeoutException unless the task has already
     * finished.
     */
    public Object executeWithTimeout(RequestSession session, int attemptMs, Function1 block)
            throws IOException, InterruptedException, ExecutionException, TimeoutException {
        FutureTask task = new FutureTask<>(new ScheduledCallTask(session, block));
        session.runningTask.set(task);
        session.checkDeadline();
        try {
            ((ThreadPoolExecutor) this.executor).execute(task);
        } catch (RejectedExecutionException e) {
            session.cancel("executor_saturated");
            throw new IOException("network_executor_saturated:".concat(session.endpoint), e);
        }
        long deadline = session.deadlineMillis;
        long now;
        try {
            // Falls back to nanoTime converted to milliseconds if elapsedRealtime throws a
            // RuntimeException.
            now = SystemClock.elapsedRealtime();
        } catch (RuntimeException e) {
            now = System.nanoTime() / 1000000L;
        }
        long remaining = deadline - now;
        return task.get(Math.min(attemptMs, remaining < 0L ? 0L : remaining), TimeUnit.MILLISECONDS);
    }

    /**
     * Caches the package name in executor and the SHA-1 fingerprint of the first signing
     * certificate in holder. It then calls the binder with transaction code 1, passing the
     * package, the fingerprint and a literal type string. A RemoteException from the transaction
     * propagates. An empty or null reply string becomes an empty string.
     */
    public String fetchOpenId(Context context) throws RemoteException {
        if (TextUtils.isEmpty((String) this.executor)) {
            this.executor = context.getPackageName();
        }
        if (TextUtils.isEmpty((String) this.holder)) {
            String packageName = (String) this.executor;
            String fingerprint = null;
            Signature[] signatures;
            try {
                // Flag 64 is PackageManager.GET_SIGNATURES, without which signatures would not be
                // filled. An unknown package leaves the fingerprint null.
                signatures = context.getPackageManager().getPackageInfo(packageName, 64).signatures;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                signatures = null;
            }
            if (signatures != null && signatures.length > 0) {
                byte[] certificate = signatures[0].toByteArray();
                try {
                    MessageDigest digest = MessageDigest.getInstance("SHA1");
                    if (digest != null) {
                        byte[] hash = digest.digest(certificate);
                        StringBuilder builder = new StringBuilder();
                        for (byte b : hash) {
                            // OR-ing with 0x100 forces three hex digits, so substring(1, 3) keeps
                            // a zero-padded pair. Byte 0x0a gives "10a" and keeps "0a"; the 0xff
                            // mask turns byte -1 into "1ff" and keeps "ff".
                            builder.append(Integer.toHexString(b & 0xff | 0x100).substring(1, 3));
                        }
                        fingerprint = builder.toString();
                    }
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
            }
            // A null fingerprint is cached too. TextUtils.isEmpty treats null as empty, so the
            // next call tries to compute it again.
            this.holder = fingerprint;
        }
        OpenIdInterface openIdService = (OpenIdInterface) this.store;
        String packageName = (String) this.executor;
        String fingerprint = (String) this.holder;
        OpenIdProxy proxy = (OpenIdProxy) openIdService;
        proxy.getClass();
        // Both parcels are recycled in finally, even when transact or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        String openId;
        try {
            data.writeInterfaceToken("com.heytap.openid.IOpenID");
            data.writeString(packageName);
            data.writeString(fingerprint);
            data.writeString("OUID");
            proxy.remote.transact(1, data, reply, 0);
            // Rethrows any exception the remote side wrote into the reply before reading the
            // string.
            reply.readException();
            openId = reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
        return TextUtils.isEmpty(openId) ? "" : openId;
    }

    /**
     * Reports whether a postponed add or move lands on position once the postponed ops after it
     * are applied. For a move, its target (count) is pushed through offsetPosition starting at the
     * next index; for an add, each slot of its range is pushed through. Example: a lone postponed
     * add at 3 with count 2 checks 3 and 4, so position 4 returns true.
     */
    public boolean hasPostponedAddAt(int position) {
        ArrayList postponed = (ArrayList) this.holder;
        int size = postponed.size();
        for (int i = 0; i < size; i++) {
            AdapterOp op = (AdapterOp) postponed.get(i);
            int opKind = op.kind;
            if (opKind == 8) {
                if (offsetPosition(op.count, i + 1) != position) {
                    continue;
                }
                return true;
            }
            if (opKind == 1) {
                int start = op.position;
                int end = op.count + start;
                for (; start < end; start++) {
                    if (offsetPosition(start, i + 1) == position) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Records every postponed op on the updater without dispatching it again, because addOp
     * already applied it. It then records and dispatches each pending add, remove, update and
     * move. A pending op of any other kind is neither recorded nor dispatched, but it is still
     * recycled. Both lists end up empty with their ops back in the pool, so no op may be held
     * after this call.
     */
    public void flushUpdates() {
        RecyclerUpdater updater = (RecyclerUpdater) this.target;
        ArrayList postponed = (ArrayList) this.holder;
        int size = postponed.size();
        for (int i = 0; i < size; i++) {
            updater.recordOp((AdapterOp) postponed.get(i));
        }
        recycleOps(postponed);
        ArrayList pending = (ArrayList) this.executor;
        int pendingSize = pending.size();
        for (int i = 0; i < pendingSize; i++) {
            AdapterOp op = (AdapterOp) pending.get(i);
            int opKind = op.kind;
            if (opKind != 1) {
                if (opKind != 2) {
                    if (opKind != 4) {
                        if (opKind == 8) {
                            updater.recordOp(op);
                            updater.onMoved(op.position, op.count);
                        }
                    } else {
                        updater.recordOp(op);
                        updater.onUpdated(op.position, op.count);
                    }
                } else {
                    updater.recordOp(op);
                    int start = op.position;
                    int count = op.count;
                    updater.offsetPositionsForRemovingInvisible(start, count);
                }
            } else {
                updater.recordOp(op);
                updater.onInserted(op.position, op.count);
            }
        }
        recycleOps(pending);
    }

    /**
     * Splits a remove or update into runs whose pre-layout positions are contiguous. Each element
     * is first translated back through the postponed ops by updatePositions, and each run is then
     * dispatched in a first pass. Example: an update at 5 with count 3 whose elements map to 5, 6
     * and 9 yields the runs (5,2) and (9,1), the second one dispatched at offset 7.
     */
    public void dispatchUpdate(AdapterOp op) {
        ObjectPool pool = (ObjectPool) this.store;
        int opKind = op.kind;
        if (opKind != 1 && opKind != 8) {
            int previousPosition = updatePositions(op.position, opKind);
            int offsetPositionForPartial = op.position;
            int currentKind = op.kind;
            int positionMultiplier;
            if (currentKind != 2) {
                if (currentKind != 4) {
                    androidx.activity.e_2.throwIllegalArgument("op should be remove or update.", op);
                    return;
                }
                positionMultiplier = 1;
            } else {
                // For a remove, every element is read at op.position, because removing one element
                // shifts the next one into that slot.
                positionMultiplier = 0;
            }
            // Starts at 1 because the first element is already mapped into previousPosition.
            int count = 1;
            for (int i = 1; i < op.count; i++) {
                int position = updatePositions(positionMultiplier * i + op.position, op.kind);
                int kindNow = op.kind;
                // A remove run continues while each mapped position equals the previous one; an
                // update run continues while it is exactly one greater.
                if (kindNow != 2 ? kindNow == 4 && position == previousPosition + 1 : position == previousPosition) {
                    count++;
                } else {
                    AdapterOp newOp = obtainOp(kindNow, previousPosition, count);
                    dispatchFirstPass(newOp, offsetPositionForPartial);
                    pool.addIfAbsent(newOp);
                    // Only updates advance the first-pass offset, because dispatched removes have
                    // already shifted the later items down.
                    if (op.kind == 4) {
                        offsetPositionForPartial += count;
                    }
                    count = 1;
                    previousPosition = position;
                }
            }
            pool.addIfAbsent(op);
            // count is always at least 1 here, so the last run is always dispatched.
            if (count > 0) {
                AdapterOp newOp = obtainOp(op.kind, previousPosition, count);
                dispatchFirstPass(newOp, offsetPositionForPartial);
                pool.addIfAbsent(newOp);
            }
            return;
        }
        androidx.activity.e_2.throwIllegalArgument("should not dispatch add or move for pre layout");
    }

    /**
     * Records op, then notifies an update at the given offset or shifts views for a remove. It
     * uses offset rather than op.position because earlier runs of the same split op have already
     * been applied. Adds and moves reach throwIllegalArgument.
     */
    public void dispatchFirstPass(AdapterOp op, int offset) {
        RecyclerUpdater updater = (RecyclerUpdater) this.target;
        updater.recordOp(op);
        int opKind = op.kind;
        if (opKind != 2) {
            if (opKind == 4) {
                updater.onUpdated(offset, op.count);
                return;
            }
            androidx.activity.e_2.throwIllegalArgument("only remove and update ops can be dispatched in first pass");
            return;
        }
        int count = op.count;
        updater.offsetPositionsForRemovingInvisible(offset, count);
    }

    /**
     * Catching Throwable means that even an Error thrown by the writer never reaches the request
     * code.
     */
    public void trace(String logTag, String event, Map fields) {
        try {
            ((Function3) this.store).invoke(logTag, event, fields);
        } catch (Throwable ignored) {
            // Failures while tracing are ignored.
        }
    }

    /**
     * Uses one budget for both the whole request and each attempt. No system fallback and no
     * native retry are passed, so only the direct attempt runs. A null requestName or logTag fails
     * with NullPointerException before any work; endpoint is not checked.
     */
    public Object execute(String requestName, String endpoint, int budgetMs, String logTag, Function1 block) {
        requestName.getClass();
        logTag.getClass();
        return executeRequest(requestName, endpoint, budgetMs, budgetMs, logTag, new TextTransform(13), null,
            new TextTransform(14), null, budgetMs, block, false);
    }

    /**
     * Runs the direct block first. Interruption and cancellation propagate unchanged; any other
     * failure is normalized by resolveFailure. Up to two further tries may follow, in this order:
     * a native retry, only when the direct try did not time out, nativeRetry is given and its
     * predicate accepts the error; then the system fallback, when it is given and accepted. If
     * neither returns a result, the last error is thrown wrapped in ExecutionException, which
     * executeRequest unwraps.
     */
    public Object runAttempts(RequestSession session, int budgetMs, int attemptMs, Function1 shouldFallBack,
                              Function2 systemFallback, Function1 shouldRetryNatively, Function2 nativeRetry,
                              int retryAttemptMs, Function1 block)
            throws IOException, InterruptedException, ExecutionException, TimeoutException {
        AtomicReference runningTask = session.runningTask;
        AtomicBoolean attemptReplaced = session.attemptReplaced;
        // Box holding the latest error. The box itself is handed to the fallback adapter, so the
        // fallback sees the error from the native retry as well as from the direct try.
        app.lang.Artwork lastError = new app.lang.Artwork(false);
        try {
            return executeWithTimeout(session, attemptMs, block);
        } catch (Exception e) {
            if (e instanceof InterruptedException || e instanceof CancellationException) {
                throw e;
            }
            session.checkDeadline();
            String endpoint = session.endpoint;
            long sequence = session.sequence;
            String logTag = session.logTag;
            boolean timedOut = e instanceof TimeoutException;
            Throwable directError = (Throwable) (lastError.value = resolveFailure(session, e, attemptMs, "http_direct_timeout"));
            if (!timedOut && nativeRetry != null && (Boolean) shouldRetryNatively.invoke(directError)) {
                session.throwIfStopped();
                // Detaches and closes any connection left by the direct attempt before the retry
                // opens its own.
                ConnectionAttempt previousAttempt = (ConnectionAttempt) session.currentAttempt.getAndSet(null);
                if (previousAttempt != null) {
                    session.closeAttempt(previousAttempt);
                }
                Throwable firstError = (Throwable) lastError.value;
                Pair[] startedFields = new Pair[3];
                startedFields[0] = new Pair("requestId", sequence);
                startedFields[1] = new Pair("endpoint", endpoint);
                startedFields[2] = new Pair("elapsedMs", elapsedMs(session));
                trace(logTag, "http_native_retry_started", MapsKt.mapOf(startedFields));
                try {
                    Object result = executeWithTimeout(session, retryAttemptMs,
                        new CallbackAdapter(nativeRetry, 3, firstError));
                    session.checkDeadline();
                    Pair requestIdField = new Pair("requestId", sequence);
                    Pair endpointField = new Pair("endpoint", endpoint);
                    trace(logTag, "http_native_retry_completed", MapsKt.mapOf(new Pair[]{requestIdField,
                        endpointField, new Pair("elapsedMs", elapsedMs(session))}));
                    return result;
                } catch (Exception retryException) {
                    if (retryException instanceof InterruptedException
                            || retryException instanceof CancellationException) {
                        throw retryException;
                    }
                    session.checkDeadline();
                    // From here timedOut reflects the retry, so a retry timeout also leads to the
                    // cancellation below when no fallback runs.
                    timedOut = retryException instanceof TimeoutException;
                    Throwable retryError = resolveFailure(session, retryException, retryAttemptMs,
                        "http_native_retry_timeout");
                    lastError.value = retryError;
                    if (retryError != firstError) {
                        androidx.activity.d0_2.e(retryError, firstError);
                    }
                    Pair[] failedFields = new Pair[3];
                    failedFields[0] = new Pair("requestId", sequence);
                    failedFields[1] = new Pair("endpoint", endpoint);
                    failedFields[2] = new Pair("cause", CipherUtils.describe((Throwable) lastError.value));
                    trace(logTag, "http_native_retry_failed", MapsKt.mapOf(failedFields));
                }
            }
            if (systemFallback != null && (Boolean) shouldFallBack.invoke(lastError.value)) {
                // Marks the attempt as replaced and cancels both the running task and the current
                // connection before the fallback starts, so the old attempt does not keep running
                // beside it.
                attemptReplaced.set(true);
                FutureTask task = (FutureTask) runningTask.get();
                if (task != null) {
                    task.cancel(true);
                }
                session.cancelCurrentAttempt();
                // The fallback gets the full budgetMs as its attempt limit, still capped by the
                // session deadline inside executeWithTimeout.
                return executeWithTimeout(session, budgetMs, new CallbackAdapter(systemFallback, 4, lastError));
            }
            if (timedOut) {
                attemptReplaced.set(true);
                FutureTask task = (FutureTask) runningTask.get();
                if (task != null) {
                    task.cancel(true);
                }
                session.cancelCurrentAttempt();
            }
            throw new ExecutionException((Throwable) lastError.value);
        }
    }

    /**
     * Runs one traced request on a new session and chooses between two paths. With resumeTransfer
     * and a fallback present, it resumes the system transfer; otherwise it runs the normal attempt
     * chain. Each failure is passed to reportFailure before it is rethrown.
     */
    public Object executeRequest(String requestName, String endpoint, int budgetMs, int attemptMs, String logTag,
                                 Function1 shouldFallBack, SystemGetFallback systemFallback,
                                 Function1 shouldRetryNatively, NetworkRefreshRetry nativeRetry, int retryAttemptMs,
                                 Function1 block, boolean resumeTransfer) {
        try {
            ConcurrentHashMap.KeySetView activeSessions = (ConcurrentHashMap.KeySetView) this.target;
            // Checked before any session exists, so a zero or negative budget is neither
            // registered nor traced.
            if (budgetMs <= 0) {
                throw new IOException("request_deadline_exceeded:".concat(endpoint));
            }
            RequestSession session = new RequestSession(this, requestName, logTag, endpoint, budgetMs);
            AtomicReference runningTask = session.runningTask;
            // Registered for the whole call; the finally block removes it on every exit.
            activeSessions.add(session);
            long sequence = session.sequence;
            Pair[] startFields = new Pair[3];
            startFields[0] = new Pair("requestId", sequence);
            startFields[1] = new Pair("endpoint", endpoint);
            startFields[2] = new Pair("budgetMs", budgetMs);
            trace(logTag, "http_start", MapsKt.mapOf(startFields));
            try {
                session.checkDeadline();
                Object result;
                if (resumeTransfer && systemFallback != null) {
                    Pair[] resumedFields = new Pair[2];
                    resumedFields[0] = new Pair("requestId", sequence);
                    resumedFields[1] = new Pair("endpoint", endpoint);
                    trace(logTag, "http_system_transfer_resumed", MapsKt.mapOf(resumedFields));
                    // A resumed transfer skips the direct attempt and gives the fallback the whole
                    // budget.
                    result = executeWithTimeout(session, budgetMs, new ActionDispatcher(4, systemFallback));
                } else {
                    result = runAttempts(session, budgetMs, attemptMs, shouldFallBack, systemFallback,
                        shouldRetryNatively, nativeRetry, retryAttemptMs, block);
                }
                session.checkDeadline();
                Pair[] completeFields = new Pair[3];
                completeFields[0] = new Pair("requestId", sequence);
                completeFields[1] = new Pair("endpoint", endpoint);
                completeFields[2] = new Pair("elapsedMs", elapsedMs(session));
                trace(logTag, "http_complete", MapsKt.mapOf(completeFields));
                return result;
            } catch (TimeoutException e) {
                // Example: a 3000 ms budget that runs out becomes an IOException ending in ":
                // request timeout 3000ms", with the TimeoutException as its cause.
                session.cancel("deadline");
                IOException failure = new IOException(endpoint + ": request timeout " + budgetMs + "ms", e);
                reportFailure(session, failure);
                throw failure;
            } catch (InterruptedException e) {
                session.cancel("interrupted");
                // Restores the interrupt flag so callers further up still see the interruption.
                Thread.currentThread().interrupt();
                RequestCancelledException failure = new RequestCancelledException("interrupted", e);
                reportFailure(session, failure);
                throw failure;
            } catch (CancellationException e) {
                // An expired deadline is reported instead of the plain cancellation.
                Object outcome;
                try {
                    session.checkDeadline();
                    outcome = Unit.INSTANCE;
                } catch (Throwable deadlineError) {
                    outcome = new app.tuple.Failure(deadlineError);
                }
                Throwable failure = app.tuple.Result.exceptionOrNull(outcome);
                if (failure == null) {
                    failure = new RequestCancelledException("cancelled", e);
                }
                reportFailure(session, failure);
                throw failure;
            } catch (ExecutionException e) {
                // Unwraps the error from runAttempts. An Error, IOException or RuntimeException is
                // rethrown unchanged.
                Throwable failure = e;
                Throwable cause = e.getCause();
                if (cause != null) {
                    failure = cause;
                }
                reportFailure(session, failure);
                if (failure instanceof Error) {
                    throw failure;
                }
                if (failure instanceof IOException) {
                    throw failure;
                }
                if (failure instanceof RuntimeException) {
                    throw failure;
                }
                // Any other checked throwable is wrapped. For example, a checked exception named X
                // becomes an IOException with the message endpoint followed by ": X".
                throw new IOException(endpoint + ": " + failure.getClass().getSimpleName(), failure);
            } catch (IOException e) {
                reportFailure(session, e);
                throw e;
            } finally {
                // Deregisters the session, cancels any task still running (cancel has no effect on
                // a finished task) and then finishes the session.
                activeSessions.remove(session);
                FutureTask task = (FutureTask) runningTask.get();
                if (task != null) {
                    task.cancel(true);
                }
                session.finish();
            }
        } catch (Throwable undeclared) {
            // Lets a checked IOException escape a method that declares none, without wrapping it.
            throw rethrowUnchecked(undeclared);
        }
    }

    /**
     * Maps a sync failure to a status. A 401 with invalid_auth or missing_auth returns the
     * existing status and saves nothing. A 403 with account_preferences_disabled gives
     * UNAVAILABLE. An IOException, or a timeout or retryable HTTP error as judged by
     * BackgroundHelper, gives OFFLINE; anything else gives ERROR. In every case except the auth
     * one, a copy of the state with that status and a fresh timestamp is saved.
     */
    public AccountPreferencesSyncResult handleError(CloudGatewayConfig cloudGatewayConfig,
                                                    AccountPreferencesSyncState syncState, Throwable throwable) {
        HttpException httpError = BackgroundHelper.findFirstApiException(throwable);
        if (httpError != null && httpError.statusCode == 401) {
            Set authErrors = SetsKt.setOf(new String[]{"invalid_auth", "missing_auth"});
            RequestExecutor binding = HttpRequestClient.eventBinding;
            if (authErrors.contains(BackgroundHelper.errorCode(throwable))) {
                return new AccountPreferencesSyncResult(syncState.status, 2);
            }
        }
        HttpException httpError1 = BackgroundHelper.findFirstApiException(throwable);
        SyncStatus status;
        resolved: {
            if (httpError1 != null && httpError1.statusCode == 403) {
                RequestExecutor binding = HttpRequestClient.eventBinding;
                if (BackgroundHelper.errorCode(throwable).equals("account_preferences_disabled")) {
                    status = SyncStatus.UNAVAILABLE;
                    break resolved;
                }
            }
            if (!(throwable instanceof IOException)) {
                RequestExecutor binding = HttpRequestClient.eventBinding;
                if (!BackgroundHelper.isTimeout(throwable) && !BackgroundHelper.isRetryableHttpError(throwable)) {
                    status = SyncStatus.ERROR;
                } else {
                    status = SyncStatus.OFFLINE;
                }
            } else {
                status = SyncStatus.OFFLINE;
            }
        }
        ((ShareSettingsStore) this.holder).saveSyncState(cloudGatewayConfig,
            AccountPreferencesSyncState.copy$default(syncState, status, null, null, null, null,
                ((Number) ((Function0) this.target).invoke()).longValue(), 62));
        return new AccountPreferencesSyncResult(status, 6);
    }

    /**
     * Pushes a position forward through the postponed ops from index start onward. It returns
     * where the position ends up, or -1 when a later remove covers it. A move carries its source
     * in position and its target in count. Example: postponed ops "remove at 2, count 3" then "add
     * at 0, count 1", with start 0 and position 6, give 6-3=3 and then 3+1=4. Position 3 instead
     * returns -1.
     */
    public int offsetPosition(int position, int start) {
        ArrayList postponed = (ArrayList) this.holder;
        int size = postponed.size();
        for (; start < size; start++) {
            AdapterOp op = (AdapterOp) postponed.get(start);
            int opKind = op.kind;
            int opPosition = op.position;
            // The moved item jumps to the target. Other items shift down when they are past the
            // source and up when they are at or past the target.
            if (opKind == 8) {
                if (opPosition == position) {
                    position = op.count;
                } else {
                    if (opPosition < position) {
                        position--;
                    }
                    if (op.count <= position) {
                        position++;
                    }
                }
            } else if (opPosition <= position) {
                if (opKind == 2) {
                    int count = op.count;
                    if (position < opPosition + count) {
                        return -1;
                    }
                    position -= count;
                } else if (opKind == 1) {
                    position += op.count;
                }
            }
        }
        return position;
    }

    /**
     * True while ops are waiting in the pending list.
     */
    public boolean hasPending() {
        return ((ArrayList) this.executor).size() > 0;
    }

    /**
     * Reuses a pooled op when pop returns one, and otherwise allocates a new one. All three fields
     * are overwritten either way, so no stale values carry over.
     */
    public AdapterOp obtainOp(int kind, int position, int count) {
        AdapterOp op = (AdapterOp) ((ObjectPool) this.store).pop();
        if (op == null) {
            AdapterOp newOp = new AdapterOp();
            newOp.kind = kind;
            newOp.position = position;
            newOp.count = count;
            return newOp;
        }
        op.kind = kind;
        op.position = position;
        op.count = count;
        return op;
    }

    /**
     * Appends op to the postponed list and applies it to the updater at once. offsetPosition and
     * updatePositions later use that entry to translate positions, and flushUpdates records it. An
     * op of unknown kind is added to the list before throwIllegalArgument is called.
     */
    public void addOp(AdapterOp adapterOp) {
        RecyclerUpdater updater = (RecyclerUpdater) this.target;
        ((ArrayList) this.holder).add(adapterOp);
        int opKind = adapterOp.kind;
        if (opKind != 1) {
            if (opKind != 2) {
                if (opKind != 4) {
                    if (opKind == 8) {
                        updater.onMoved(adapterOp.position, adapterOp.count);
                        return;
                    }
                    androidx.activity.e_2.throwIllegalArgument("Unknown update op type for ", adapterOp);
                    return;
                }
                updater.onUpdated(adapterOp.position, adapterOp.count);
                return;
            }
            int start = adapterOp.position;
            int count = adapterOp.count;
            // A remove here uses the laid-out-or-new-view shift, whereas first-pass and flushed
            // pending removes use the invisible-view shift.
            updater.offsetPositionsForRemovingLaidOutOrNewView(start, count);
            return;
        }
        updater.onInserted(adapterOp.position, adapterOp.count);
    }

    /**
     * Walks the cause chain starting at throwable and takes the first element kept by the filter
     * as the HttpException. statusCode stays null when nothing matches. It then traces http_failed
     * with the endpoint, elapsed time, request ID, status code and a description of the throwable.
     */
    public void reportFailure(RequestSession session, Throwable throwable) {
        String logTag = session.logTag;
        Pair endpointField = new Pair("endpoint", session.endpoint);
        Pair elapsedField = new Pair("elapsedMs", elapsedMs(session));
        Pair requestIdField = new Pair("requestId", session.sequence);
        kotlin.sequences.Sequence causeChain = kotlin.sequences.SequencesKt.generateSequence(throwable, new TextTransform(15));
        ErrorTransform httpErrorFilter = ErrorTransform.IDENTITY;
        HttpException httpError = (HttpException) kotlin.sequences.SequencesKt.firstOrNull(new kotlin.sequences.FilteringSequence(causeChain, true, httpErrorFilter));
        Integer statusCode = httpError != null ? Integer.valueOf(httpError.statusCode) : null;
        Pair[] fields = new Pair[5];
        fields[0] = endpointField;
        fields[1] = elapsedField;
        fields[2] = requestIdField;
        fields[3] = new Pair("statusCode", statusCode);
        fields[4] = new Pair("cause", CipherUtils.describe(throwable));
        trace(logTag, "http_failed", MapsKt.mapOf(fields));
    }

    /**
     * Returns each op to the pool through addIfAbsent and empties the list, so the caller must not
     * keep these ops. A null entry throws NullPointerException at getClass.
     */
    public void recycleOps(ArrayList list) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            AdapterOp op = (AdapterOp) list.get(i);
            op.getClass();
            ((ObjectPool) this.store).addIfAbsent(op);
        }
        list.clear();
    }

    /**
     * Only kind 3 describes itself; other kinds use Object's default text. Each certificate list
     * prints in brackets as Base64 strings encoded with flag 0, Base64.DEFAULT. The text always
     * ends with "mCertificatesArray: 0".
     */
    @Override
    public String toString() {
        if (this.kind != 3) {
            return super.toString();
        }
        List certificates = (List) this.target;
        StringBuilder builder = new StringBuilder();
        builder.append("FontRequest {mProviderAuthority: " + (String) this.store + ", mProviderPackage: "
            + (String) this.executor + ", mQuery: " + (String) this.holder + ", mCertificates:");
        for (int i = 0; i < certificates.size(); i++) {
            builder.append(" [");
            List set = (List) certificates.get(i);
            for (int j = 0; j < set.size(); j++) {
                builder.append(" \"");
                builder.append(Base64.encodeToString((byte[]) set.get(j), 0));
                builder.append("\"");
            }
            builder.append(" ]");
        }
        return builder.append("}mCertificatesArray: 0").toString();
    }

    /**
     * Needs kind 1, with store holding the activity whose layout contains the icon view. Clears
     * the view's text, then shows the state through its content description and a background tint
     * taken from the color resource.
     */
    public void setStatusBadge(int colorRes, String description) {
        AppCompatActivity activity = (MainActivity) this.store;
        TextView view = (TextView) activity.findViewById(R.id.tvSystemScheduleIcon);
        view.setText("");
        view.setContentDescription(description);
        view.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, colorRes)));
    }

    /**
     * Saves a CONFLICT copy of the state that carries the server's revision and normalized
     * document, stamped with the clock.
     */
    public void markConflict(CloudGatewayConfig cloudGatewayConfig, AccountPreferencesSyncState syncState,
                             String revision, AccountPreferencesDocument document) {
        ShareSettingsStore stateStore = (ShareSettingsStore) this.holder;
        AccountPreferencesDocument normalized = document.normalize();
        long now = ((Number) ((Function0) this.target).invoke()).longValue();
        stateStore.saveSyncState(cloudGatewayConfig, AccountPreferencesSyncState.copy$default(syncState,
            SyncStatus.CONFLICT, null, null, revision, normalized, now, 14));
    }

    /**
     * Saves an ERROR copy with a fresh timestamp and reports ERROR. Used when the server answer
     * lacks a revision or a document.
     */
    public AccountPreferencesSyncResult markError(CloudGatewayConfig cloudGatewayConfig,
                                                  AccountPreferencesSyncState syncState) {
        ShareSettingsStore stateStore = (ShareSettingsStore) this.holder;
        long now = ((Number) ((Function0) this.target).invoke()).longValue();
        SyncStatus status = SyncStatus.ERROR;
        stateStore.saveSyncState(cloudGatewayConfig, AccountPreferencesSyncState.copy$default(syncState,
            status, null, null, null, null, now, 62));
        return new AccountPreferencesSyncResult(status, 6);
    }

    /**
     * Walks the postponed ops backward to map position to its value before those ops. At the same
     * time it adjusts them for an element added (cmd 1) or removed (cmd 2) at that spot, then
     * drops ops that became empty. Example: a postponed add at 2 with count 3 maps position 7 to
     * 4, and a postponed remove adds its count back.
     */
    public int updatePositions(int position, int cmd) {
        ObjectPool pool = (ObjectPool) this.store;
        ArrayList postponed = (ArrayList) this.holder;
        for (int i = postponed.size() - 1; i >= 0; i--) {
            AdapterOp op = (AdapterOp) postponed.get(i);
            int opKind = op.kind;
            int opPosition = op.position;
            if (opKind == 8) {
                int opCount = op.count;
                int end;
                int start;
                // Orders the move's two ends so that the range check works for moves in either
                // direction.
                if (opPosition < opCount) {
                    end = opCount;
                    start = opPosition;
                } else {
                    start = opCount;
                    end = opPosition;
                }
                if (position >= start && position <= end) {
                    // Inside a forward move (source at the lower end), the target end shifts and
                    // the position goes up one. Inside a backward move, the source end shifts and
                    // the position goes down one.
                    if (start == opPosition) {
                        if (cmd == 1) {
                            opCount++;
                            op.count = opCount;
                        } else if (cmd == 2) {
                            opCount--;
                            op.count = opCount;
                        }
                        position++;
                    } else {
                        if (cmd == 1) {
                            opPosition++;
                            op.position = opPosition;
                        } else if (cmd == 2) {
                            opPosition--;
                            op.position = opPosition;
                        }
                        position--;
                    }
                } else if (position < opPosition) {
                    if (cmd == 1) {
                        opPosition++;
                        op.position = opPosition;
                        opCount++;
                        op.count = opCount;
                    } else if (cmd == 2) {
                        opPosition--;
                        op.position = opPosition;
                        opCount--;
                        op.count = opCount;
                    }
                }
            } else if (opPosition <= position) {
                if (opKind == 1) {
                    position -= op.count;
                } else if (opKind == 2) {
                    position += op.count;
                }
            } else if (cmd == 1) {
                opPosition++;
                op.position = opPosition;
            } else if (cmd == 2) {
                opPosition--;
                op.position = opPosition;
            }
        }
        // Removes moves whose source now equals their target or whose target went negative, and
        // other ops whose count fell to 0 or below. Running backward means each removal leaves the
        // indices still to be visited unchanged.
        for (int i = postponed.size() - 1; i >= 0; i--) {
            AdapterOp op = (AdapterOp) postponed.get(i);
            int opKind = op.kind;
            int opCount = op.count;
            if (opKind == 8) {
                if (opCount == op.position || opCount < 0) {
                    postponed.remove(i);
                    pool.addIfAbsent(op);
                }
            } else if (opCount <= 0) {
                postponed.remove(i);
                pool.addIfAbsent(op);
            }
        }
        return position;
    }

    /**
     * Pushes the normalized document under the given revision, and returns the current status
     * untouched when the config is inactive. On success, a missing revision or document marks
     * ERROR; otherwise SYNCED is saved with the server revision, the normalized server document
     * and the normalized baseDocument.
     */
    public AccountPreferencesSyncResult syncPreferences(CloudGatewayConfig cloudGatewayConfig,
                                                        AccountPreferencesSyncState syncState, String revision,
                                                        AccountPreferencesDocument document,
                                                        AccountPreferencesDocument baseDocument) {
        SyncStatus status = syncState.status;
        UpdateApi api = (UpdateApi) this.store;
        Function1 isActive = (Function1) this.aux;
        if (!(Boolean) isActive.invoke(cloudGatewayConfig)) {
            return new AccountPreferencesSyncResult(status, 6);
        }
        RemoteAccountPreferences remote;
        try {
            remote = api.putPreferences(cloudGatewayConfig, revision, document.normalize());
        } catch (Throwable e) {
            HttpException httpError = BackgroundHelper.findFirstApiException(e);
            // Only a 409 carrying account_preferences_conflict triggers a fetch of the server
            // copy. A failure of that fetch, and every other error, goes through handleError.
            if (httpError != null && httpError.statusCode == 409) {
                RequestExecutor binding = HttpRequestClient.eventBinding;
                if (BackgroundHelper.errorCode(e).equals("account_preferences_conflict")) {
                    RemoteAccountPreferences current;
                    try {
                        current = api.getPreferences(cloudGatewayConfig);
                    } catch (Throwable e1) {
                        return handleError(cloudGatewayConfig, syncState, e1);
                    }
                    AccountPreferencesSyncResult result;
                    // Checked again after the network calls, so a config made inactive in the
                    // meantime is left unchanged.
                    if (!(Boolean) isActive.invoke(cloudGatewayConfig)) {
                        result = new AccountPreferencesSyncResult(status, 6);
                    } else {
                        String currentRevision = current.revision;
                        AccountPreferencesDocument currentDocument = current.document;
                        // A conflict is saved only when the server copy exists and has both a
                        // revision and a document; otherwise the result is ERROR.
                        if (current.exists && currentRevision != null && currentDocument != null) {
                            markConflict(cloudGatewayConfig, syncState, currentRevision, currentDocument);
                            result = new AccountPreferencesSyncResult(SyncStatus.CONFLICT, 6);
                        } else {
                            result = markError(cloudGatewayConfig, syncState);
                        }
                    }
                    return result;
                }
            }
            return handleError(cloudGatewayConfig, syncState, e);
        }
        String remoteRevision = remote.revision;
        if (remoteRevision == null) {
            return markError(cloudGatewayConfig, syncState);
        }
        AccountPreferencesDocument remoteDocument = remote.document;
        if (remoteDocument == null) {
            return markError(cloudGatewayConfig, syncState);
        }
        ((ShareSettingsStore) this.holder).saveSyncState(cloudGatewayConfig,
            new AccountPreferencesSyncState(remoteRevision, remoteDocument.normalize(), baseDocument.normalize(),
                ((Number) ((Function0) this.target).invoke()).longValue(), 48));
        return new AccountPreferencesSyncResult(SyncStatus.SYNCED, 6);
    }

    /**
     * A FreeAccessTier requirement is granted directly as available under tier "free". Any other
     * requirement is resolved by the access cache against the session from
     * loadCloudSession(false). Available access runs onAvailable; otherwise the product screen for
     * the content code opens and onAvailable is not called.
     */
    public void refreshPlanState(CommerceContentBinding binding, Function0 onAvailable) {
        Set summaryKeys = AccessSummaries.OWNERSHIP_KEYWORDS;
        Context activity = (MainActivity) this.store;
        Context applicationContext = activity.getApplicationContext();
        applicationContext.getClass();
        AccessCacheStore accessStore = new AccessCacheStore(applicationContext, 0);
        RegistrationTask requirement = binding.accessRequirement;
        requirement.getClass();
        CommerceAccessDecision decision;
        if (requirement.equals(FreeAccessTier.INSTANCE)) {
            List tiers = PayHelper.singletonListOf("free");
            Availability availability = Availability.AVAILABLE;
            decision = new CommerceAccessDecision(requirement, availability, "free", tiers, null, 240);
        } else {
            Context cacheContext = activity.getApplicationContext();
            cacheContext.getClass();
            decision = AccessCacheStore.resolveAccess(accessStore,
                new MorningHub(cacheContext, 15).loadCloudSession(false), requirement);
        }
        if (decision.isAvailable()) {
            onAvailable.invoke();
            return;
        }
        int requestCode = CommerceProductActivity.STABILITY;
        activity.startActivity(DreamUtils.buildProductIntent(activity, binding.contentCode));
    }

    /**
     * Puts the fixed CURRENT_TIME_MILLIS clock in target and the callback in aux, which the sync
     * methods invoke as a predicate on the config.
     */
    public RequestExecutor(UpdateApi api, AccountPreferencesRepository repository, ShareSettingsStore stateStore,
                           MainActivityCallback callback) {
        this.kind = 5;
        CurrentTimeMillis clock = CurrentTimeMillis.CURRENT_TIME_MILLIS;
        this.store = api;
        this.executor = repository;
        this.holder = stateStore;
        this.target = clock;
        this.aux = callback;
    }

    /**
     * The package name and fingerprint start null and are filled by the first fetchOpenId call.
     * store also starts null and must hold the binder proxy before that call.
     */
    public RequestExecutor() {
        this.kind = 4;
        this.store = null;
        this.executor = null;
        this.holder = null;
        this.target = new Object();
        this.aux = new OpenIdConnection(this);
    }

    /**
     * A null text binding, exporter or player fails fast at getClass; the activity and privacy
     * controller are not checked.
     */
    public RequestExecutor(MainActivity mainActivity, androidx.emoji2.text.x_2 textBinding,
                           androidx.emoji2.text.t_2 diagnosticExporter, AudioPlayer audioPlayer,
                           MainPrivacyController mainPrivacyController) {
        this.kind = 1;
        textBinding.getClass();
        diagnosticExporter.getClass();
        audioPlayer.getClass();
        this.store = mainActivity;
        this.executor = textBinding;
        this.holder = diagnosticExporter;
        this.target = audioPlayer;
        this.aux = mainPrivacyController;
    }

    /** Kind 1: the main screen (activity and host), its permission helper and its settings callbacks. */
    public final Object getActivity() {
        return store;
    }

    /**
     * Returns the same activity as getActivity.
     */
    public final Object getHost() {
        return store;
    }

    /**
     * Returns executor, which the kind-1 constructor fills with its textBinding argument.
     */
    public final Object getPermissionHelper() {
        return executor;
    }

    /**
     * Returns aux, the privacy controller for kind 1.
     */
    public final Object getCallbacks() {
        return aux;
    }

    /**
     * Authority, package and certificates must not be null. A null query is accepted and shows up
     * in the aux key as "null", giving for example "a-b-null".
     */
    public RequestExecutor(String providerAuthority, String providerPackage, String query, List certificates) {
        this.kind = 3;
        providerAuthority.getClass();
        this.store = providerAuthority;
        providerPackage.getClass();
        this.executor = providerPackage;
        this.holder = query;
        certificates.getClass();
        this.target = certificates;
        this.aux = providerAuthority + "-" + providerPackage + "-" + query;
    }

    /**
     * Pending ops live in executor and postponed ops in holder, and both lists start empty.
     */
    public RequestExecutor(RecyclerUpdater updater) {
        this.kind = 0;
        this.store = new ObjectPool(30);
        this.executor = new ArrayList<>();
        this.holder = new ArrayList<>();
        this.target = updater;
        this.aux = new androidx.fragment.app.n_2(8, this);
    }

    /**
     * The cast to T is unchecked under erasure, so the throwable is thrown as it is, even when
     * checked. The RuntimeException return type exists only so that callers can write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
