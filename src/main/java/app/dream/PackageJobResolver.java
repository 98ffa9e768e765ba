/*
 * A function reference with two modes for observing a preparation job. Mode 0 sets a ten-second
 * budget and loads the cloud session, resolving a morning occurrence when no job id is known. It
 * then fetches the job's status JSON and returns a PreparationObservationStatus, or null. Any
 * other mode takes such a status; if it still matches the target, it writes the occurrence's
 * schedule under MorningPreparationService.sLock and returns the target with the job id filled in,
 * or null. In both modes the receiver is cast to PreparationObserver.
 */
package app.dream;

import kotlin.jvm.internal.Intrinsics;
import cn.alravio.chenhua.MorningPreparationService;

import java.util.Objects;

import org.json.JSONObject;

import app.morning.MorningHub;
import functions.Action;
import functions.CoroutineBody;
import r5.FunctionReferenceBase;
import support.AppUtils;

public final class PackageJobResolver extends FunctionReferenceBase implements CoroutineBody {
    public final int mode;

    public PackageJobResolver(int arity, Object receiver, Class owner, String name, String signature, int mode) {
        super(arity, receiver, owner, name, signature);
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (this.mode) {
            case 0: {
                PreparationObservationTarget preparationObservationTarget = (PreparationObservationTarget) first;
                Action action = (Action) second;
                preparationObservationTarget.getClass();
                action.getClass();
                PreparationObserver preparationObserver = (PreparationObserver) this.receiver;
                preparationObserver.getClass();
                // The budget ends 10000 ms after now; started at 1000, for example, it ends at
                // 11000. action is wrapped in a NegatedSupplier before it reaches createTimer.
                TimeBudget timer = WavFile.createTimer(System.currentTimeMillis() + 10000L, 10000L, new NegatedSupplier(action, 0), 24);
                timer.checkpoint("visible_status");
                MorningHub morningHub = new MorningHub(Objects.requireNonNull(preparationObserver.appContext), 15);
                CloudGatewayConfig cloudGatewayConfig = morningHub.loadCloudSession(false);
                // With no ready gateway, null comes back before any telemetry, occurrence lookup
                // or status request.
                if (!cloudGatewayConfig.isReady()) {
                    z5.d1_2.a("gateway_unavailable");
                    return null;
                }
                // The round is recorded before the job id is known, so it is logged even when the
                // lookup later yields null.
                EventTelemetry.recordRoundObserved(preparationObservationTarget.playback, preparationObserver.appContext, preparationObservationTarget.experience, preparationObservationTarget.id);
                HttpRequestClient httpRequestClient = new HttpRequestClient(preparationObserver.tag);
                String traceId = preparationObservationTarget.id;
                traceId.getClass();
                httpRequestClient.traceId = traceId;
                httpRequestClient.deadline = timer;
                // An occurrence is looked up only for the morning experience with a blank job id
                // and a non-blank routine id. In every other case the target's own jobId is used.
                MorningRoutineOccurrence resolvedOccurrence = (app.text.StringUtils.isBlank(preparationObservationTarget.jobId) && Intrinsics.areEqual(preparationObservationTarget.experience, "morning") && !app.text.StringUtils.isBlank(preparationObservationTarget.routineId)) ? new MorningRoutineRepository(Objects.requireNonNull(preparationObserver.appContext), morningHub, httpRequestClient, null, 24).resolveOccurrence(preparationObservationTarget.routineId, preparationObservationTarget.playback, timer, null, null) : null;
                String jobId = resolvedOccurrence != null ? resolvedOccurrence.jobId : preparationObservationTarget.jobId;
                // With no job id from either source, no status request is made.
                if (app.text.StringUtils.isBlank(jobId)) {
                    return null;
                }
                // A fresh budget measured from the current time replaces the first on the client,
                // so the status request does not inherit time already spent resolving the
                // occurrence.
                TimeBudget timer2 = WavFile.createTimer(System.currentTimeMillis() + 10000L, 10000L, new NegatedSupplier(action, 1), 24);
                timer2.checkpoint("visible_status");
                httpRequestClient.deadline = timer2;
                // Example: experience morning and job j1 request the base URL plus
                // /v1/morning/package/jobs/j1?includeResult=0, with the gateway's auth headers.
                JSONObject json = httpRequestClient.getJson(cloudGatewayConfig.getBaseUrl() + "/v1/" + preparationObservationTarget.experience + "/package/jobs/" + jobId + "?includeResult=0", AppUtils.buildAuthHeaders(cloudGatewayConfig), 5000, 8000, 10000);
                // The returned status carries the resolved occurrence, which stays null when no
                // lookup was made.
                return new PreparationObservationStatus(jobId, Objects.requireNonNull(json.optString("status")), resolvedOccurrence);
            }
            default: {
                PreparationObservationTarget preparationObservationTarget2 = (PreparationObservationTarget) first;
                PreparationObservationStatus preparationObservationStatus = (PreparationObservationStatus) second;
                preparationObservationTarget2.getClass();
                preparationObservationStatus.getClass();
                PreparationObserver preparationObserver2 = (PreparationObserver) this.receiver;
                preparationObserver2.getClass();
                // updatedTarget copies every field of the target but takes jobId from the status.
                // It is built before the checks and returned only if the final comparison passes.
                PreparationObservationTarget updatedTarget = new PreparationObservationTarget(preparationObservationTarget2.experience, preparationObservationTarget2.id, preparationObservationTarget2.playback, preparationObservationTarget2.snapshot, preparationObservationStatus.jobId, preparationObservationTarget2.routineId, preparationObservationTarget2.routineVersion);
                // A blank status job id is rejected. A non-blank target job id must equal the
                // status job id, while a blank one accepts any: target j1 with status j2 returns
                // null.
                if (app.text.StringUtils.isBlank(preparationObservationStatus.jobId) || (!app.text.StringUtils.isBlank(preparationObservationTarget2.jobId) && !Intrinsics.areEqual(preparationObservationTarget2.jobId, preparationObservationStatus.jobId))) {
                    return null;
                }
                MorningRoutineOccurrence morningRoutineOccurrence = preparationObservationStatus.occurrence;
                if (morningRoutineOccurrence != null) {
                    // The occurrence is applied only for morning, and only with a matching routine
                    // id, routine version, playback time, job type morning_package and job id.
                    if (!Intrinsics.areEqual(preparationObservationTarget2.experience, "morning") || !Intrinsics.areEqual(morningRoutineOccurrence.routineId, preparationObservationTarget2.routineId) || morningRoutineOccurrence.routineVersion != preparationObservationTarget2.routineVersion || morningRoutineOccurrence.targetPlaybackMillis != preparationObservationTarget2.playback || !morningRoutineOccurrence.jobType.equals("morning_package") || !morningRoutineOccurrence.jobId.equals(preparationObservationStatus.jobId)) {
                        return null;
                    }
                    // Under the service lock, the observer's current target for this experience
                    // must still equal the given one and not be expired. This keeps a target
                    // replaced in the meantime from being rescheduled.
                    synchronized (MorningPreparationService.sLock) {
                        if (!Intrinsics.areEqual(preparationObserver2.resolveTarget(preparationObservationTarget2.experience), preparationObservationTarget2) || PreparationObserver.isExpired(preparationObservationTarget2)) {
                            return null;
                        }
                        new JobStore(Objects.requireNonNull(preparationObserver2.appContext)).applySchedule(preparationObservationTarget2.id, morningRoutineOccurrence, false);
                    }
                }
                // The comparison uses updatedTarget, not the original. When the target's jobId was
                // blank, the stored target must already carry the status job id for this to pass.
                if (Intrinsics.areEqual(preparationObserver2.resolveTarget(preparationObservationTarget2.experience), updatedTarget)) {
                    return updatedTarget;
                }
                return null;
            }
        }
    }
}
