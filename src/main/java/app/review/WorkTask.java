/*
 * Bundles many one-argument callbacks in one class selected by value. Each case casts its input,
 * and where needed the stored receiver, to the types it uses. The cases check share card style
 * unlocks, parse a script from JSON, open connections, classify network and DNS failures, and
 * build a time-limited network refresh. Others re-validate a preparation target before restarting
 * its pickup, release audio resources, gate a local audio request, and test whether a commerce
 * product is available and not free. A receiver or input of the wrong type fails with
 * ClassCastException only when invoke runs.
 */
package app.review;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import app.dream.DreamScriptClient;
import app.dream.JobStore;
import app.dream.MorningGenerationJob;
import app.background.BackgroundHelper;
import app.dream.NetworkRefreshTask;
import app.dream.NetworkSession;
import app.dream.PreparationObservationTarget;
import app.dream.PreparationObserver;
import app.dream.RefreshRetryAction;
import app.dream.TimeBudget;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStore;
import kotlin.jvm.functions.Function1;
import r5.FunctionReferenceBase;
import kotlin.jvm.internal.Intrinsics;
import app.playback.ResourceReleaser;
import app.playback.PreparationHelper;
import app.playback.ResourceSet;
import app.playback.BackgroundAudioExecutor;
import app.playback.LocalAudioExecution;
import app.playback.DeferredResult;
import kotlin.sequences.SequencesKt;
import app.text.StringUtils;
import kotlin.Unit;

import cn.alravio.chenhua.MorningPreparationService;

import commerce.CommerceAccessUi;
import commerce.EntitlementKind;

import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONObject;

public final class WorkTask extends FunctionReferenceBase implements functions.Mapper {
    /**
     * Fixed at construction; picks the case in invoke.
     */
    public final int value;

    public WorkTask(int arity, Object receiver, Class owner, String name, String signature, int value) {
        super(arity, receiver, owner, name, signature);
        this.value = value;
    }

    @Override
    public final Object invoke(Object o) {
        switch (this.value) {
            case 0: {
                ReviewShareCardStyle style = (ReviewShareCardStyle) o;
                // The presenter decides whether the style is unlocked; the boolean result is
                // returned boxed.
                return ((ShareCardPresenter) this.receiver).isShareCardStyleUnlocked(style);
            }
            case 1: {
                JSONObject object = (JSONObject) o;
                return DreamScriptClient.parseScript(object);
            }
            case 2: {
                String s = (String) o;
                ((NetworkSession) this.receiver).checkCurrent(s);
                return Unit.INSTANCE;
            }
            case 3: {
                String s = (String) o;
                // Cases 3, 4 and 7 make the same call and return the opened connection.
                return ((NetworkSession) this.receiver).openConnection2(s);
            }
            case 4: {
                String s = (String) o;
                return ((NetworkSession) this.receiver).openConnection2(s);
            }
            case 5: {
                Throwable e = (Throwable) o;
                // True for any throwable that BackgroundHelper classifies as a network failure;
                // case 6 narrows this to DNS failures.
                return BackgroundHelper.isNetworkFailure(e);
            }
            case 6: {
                Throwable e = (Throwable) o;
                // Stays false unless the error is a network failure and some throwable in the
                // walked sequence matches. A match is an UnknownHostException or a message
                // containing EAI_NODATA or EAI_AGAIN, ignoring case. The walk starts with e
                // itself.
                boolean offline = false;
                if (BackgroundHelper.isNetworkFailure(e)) {
                    // Walk the cause chain looking for DNS resolution failures.
                    for (Iterator iterator = SequencesKt.generateSequence(e, new account.preferences.MappingFunction(0)).iterator(); iterator.hasNext();) {
                        Throwable cause = (Throwable) iterator.next();
                        if (!(cause instanceof UnknownHostException)) {
                            String message = cause.getMessage();
                            // Null messages become empty strings, so the substring checks never
                            // receive null.
                            if (message == null) {
                                message = "";
                            }
                            if (!StringUtils.contains(message, "EAI_NODATA", true)) {
                                String retryMessage = cause.getMessage();
                                if (retryMessage == null) {
                                    retryMessage = "";
                                }
                                // For example, a cause whose message is "getaddrinfo failed:
                                // eai_again" passes this check and makes the result true. A
                                // message with neither code moves the walk on to the next cause.
                                if (!StringUtils.contains(retryMessage, "EAI_AGAIN", true)) {
                                    continue;
                                }
                            }
                        }
                        // Reached by an UnknownHostException or by either message match; the first
                        // match ends the walk.
                        offline = true;
                        break;
                    }
                }
                return offline;
            }
            case 7: {
                String s = (String) o;
                return ((NetworkSession) this.receiver).openConnection2(s);
            }
            case 8: {
                long requested = ((Number) o).longValue();
                NetworkSession session = (NetworkSession) this.receiver;
                long now;
                try {
                    // elapsedRealtime can throw a RuntimeException outside a device runtime, for
                    // example in local JVM tests. The fallback derives milliseconds from nanoTime
                    // instead.
                    now = SystemClock.elapsedRealtime();
                } catch (RuntimeException e) {
                    now = System.nanoTime() / 1000000L;
                }
                long lastRefreshAt = session.lastSeenMillis;
                long clamped = requested < 0L ? 0L : requested;
                TimeBudget budget = session.budgetTracker;
                // The timeout is the smaller of the clamped request and the budget's remaining
                // time, or just the request when there is no budget. For example, a request of
                // 5000 with 1200 ms left gives 1200, and a request of -10 gives 0.
                long timeout = Math.min(clamped, budget != null ? budget.remainingMillis() : Long.MAX_VALUE);
                RefreshRetryAction refreshTask = new RefreshRetryAction(timeout, now, session);
                // Runs under the session's lock named network_refresh, passing three tasks that
                // share the same timeout and start time. The result is cast to Function1, so any
                // other return type fails here.
                return (Function1) session.runWithLock("network_refresh", refreshTask, new RefreshRetryAction(session, timeout, now, 1),
                        new NetworkRefreshTask(session, lastRefreshAt, now, timeout));
            }
            case 9: {
                String s = (String) o;
                return ((PreparationObserver) this.receiver).resolveTarget(s);
            }
            case 10: {
                PreparationObservationTarget target = (PreparationObservationTarget) o;
                // Checks the target alone; the receiver is not used in this case.
                return PreparationObserver.isExpired(target);
            }
            case 11: {
                PreparationObservationTarget target = (PreparationObservationTarget) o;
                PreparationObserver observer = (PreparationObserver) this.receiver;
                Context context = observer.appContext;
                String kind = target.experience;
                String configSnapshotJson = target.snapshot;
                long targetPlaybackTime = target.playback;
                String runId = target.id;
                String resultToken = target.jobId;
                boolean started = false;
                // A pickup is restarted only when the target is still the one resolved for its
                // kind, has not expired and has a non-blank job id. Otherwise the case returns
                // false without opening any store.
                if (Intrinsics.areEqual(observer.resolveTarget(kind), target) && !PreparationObserver.isExpired(target)
                        && !StringUtils.isBlank(resultToken)) {
                    if (Intrinsics.areEqual(kind, "dream")) {
                        // requireNonNull throws before any store is opened if the observer has no
                        // app context.
                        DreamSessionState session = new DreamSessionStore(Objects.requireNonNull(context)).findById(runId);
                        // The stored session must match the target's config snapshot, job id and
                        // playback time exactly; any mismatch leaves started false.
                        if (session != null && (session.configJson.equals(configSnapshotJson)
                                && session.scriptJobId.equals(resultToken)
                                && session.targetPlaybackMillis == targetPlaybackTime)) {
                            // started takes whatever requestDreamPickup reports rather than
                            // assuming success.
                            started = PreparationHelper.requestDreamPickup(context, session, true, null, null, 24);
                        }
                    } else {
                        // Any kind other than dream is treated as a morning job and looked up by
                        // run id.
                        MorningGenerationJob job = new JobStore(Objects.requireNonNull(context)).findByRunId(runId);
                        if (job != null) {
                            String jobConfig = job.configSnapshot;
                            // Applies the same three-way match as the dream branch, using the
                            // job's stored config snapshot and script job id.
                            if (Intrinsics.areEqual(jobConfig, configSnapshotJson) && Intrinsics.areEqual(job.scriptJobId, resultToken)
                                    && job.targetPlaybackMillis == targetPlaybackTime) {
                                Intent intent = PreparationHelper.buildServiceIntent(context, MorningPreparationService.class);
                                intent.setAction("cn.alravio.chenhua.action.MORNING_PICKUP_ONCE");
                                intent.putExtra("cn.alravio.chenhua.extra.RUN_ID", runId);
                                intent.putExtra("cn.alravio.chenhua.extra.TARGET_PLAYBACK_TIME", targetPlaybackTime);
                                intent.putExtra("cn.alravio.chenhua.extra.PREPARE_PICKUP_KIND",
                                        "MORNING_FOREGROUND_RESULT");
                                intent.putExtra("cn.alravio.chenhua.extra.PREPARE_MANUAL_START", job.manualRequest);
                                intent.putExtra("configSnapshotJson", jobConfig);
                                // startForegroundService requires API 26 or higher, and the
                                // started service must then call startForeground promptly. started
                                // becomes true as soon as this call returns, without waiting for
                                // the service.
                                context.startForegroundService(intent);
                                started = true;
                            }
                        }
                    }
                }
                return started;
            }
            case 12: {
                ResourceSet event = (ResourceSet) o;
                // A static release; the receiver is not used in this case.
                BackgroundAudioExecutor.releaseResources2(event);
                return Unit.INSTANCE;
            }
            case 13: {
                String s = (String) o;
                // Decides under the latch's lock whether s can be handled now. The listener is
                // notified in the finally block whatever the outcome.
                LocalAudioExecution handler = (LocalAudioExecution) this.receiver;
                try {
                    DeferredResult state = handler.latch;
                    boolean mayBegin = false;
                    // closed, started and finished are read and failed is set under the state's lock,
                    // so concurrent requests see one consistent decision. A closed state drops the
                    // request.
                    synchronized (state) {
                        if (!state.closed) {
                            if (state.started && !state.finished) {
                                // Mark the request as pending instead of starting it now.
                                state.failed = true;
                            } else {
                                // Reached when the state is not closed and not mid-run, meaning it
                                // either never started or already finished.
                                mayBegin = true;
                            }
                        }
                    }
                    // cancel runs outside the lock and can still refuse; in that case s is not
                    // handled here.
                    if (mayBegin && state.cancel()) {
                        handler.finish(s);
                    }
                } finally {
                    // Runs on every exit path, including when cancel or finish throws; a null
                    // listener is skipped.
                    ResourceReleaser hold = handler.listener;
                    if (hold != null) {
                        hold.markDone(false);
                    }
                }
                return Unit.INSTANCE;
            }
            case 14: {
                CommerceAccessUi product = (CommerceAccessUi) o;
                // True only for an available product whose source is not FREE.
                return product.available && product.source != EntitlementKind.FREE;
            }
            // Any value that is not 0 to 14, including negative values, takes this branch, expects
            // a CommerceAccessUi and applies the same test as case 14.
            default: {
                CommerceAccessUi product = (CommerceAccessUi) o;
                return product.available && product.source != EntitlementKind.FREE;
            }
        }
    }
}
