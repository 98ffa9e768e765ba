/*
 * Transforms the passed item according to the mode, using the self object and long value captured
 * at construction. Modes 0 and 1 treat self as the playback service. They return a copy of a run
 * record or a session state with playback set to PLAYING and the long stamped in as the current
 * time. When the service's fallbackActive flag is set, both copies also get a failure time, a
 * non-blank failure reason and error text. Any other mode treats self as a session id String and
 * item as a Throwable, records a telemetry event and returns Unit.
 */
package app.playback;

import app.text.StringUtils;
import cn.alravio.chenhua.ChenhuaPlaybackService;

import app.chunking.MapUtils;
import app.dream.EventTelemetry;
import app.dream.JobStore;
import app.dream.MorningGenerationJob;
import app.dream.MorningRunRecord;
import app.dream.PlaybackState;
import app.dream.RouteKind;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;
import app.dream3.DreamUtils;
import functions.Mapper;
import app.tuple.Pair;
import kotlin.Unit;

import java.util.Objects;

/**
 * Mode 0 marks a morning run record as playing, mode 1 a dream session
 * state; both fold in the playback service's fallback state. Any other
 * mode records that playing protection is unavailable.
 */
public final class PlaybackResultMapper implements Mapper {
    public final int mode;
    /**
     * Used as the current time in every mode. It is copied into the records and sent as the epoch
     * field of the telemetry event.
     */
    public final long index;
    public final Object self;

    public PlaybackResultMapper(Object self, long index, int mode) {
        this.mode = mode;
        this.self = self;
        this.index = index;
    }

    @Override
    public final Object invoke(Object item) {
        int md = this.mode;
        long now = index;
        // Failure reason used when fallback is active but the recorded reason is blank.
        String modeFinalFallback = "prepared_audio_unavailable";
        // Stays null unless a positive failure time was recorded. That decides whether the
        // recorded time or now is used below.
        Long nowOrFailure = null;

        return switch (md) {
            case 0 -> {
                ChenhuaPlaybackService pbs = (ChenhuaPlaybackService) self;
                MorningRunRecord morningRunRecord = (MorningRunRecord) item;
                morningRunRecord.getClass();

                String effectiveError = morningRunRecord.errorMessage;
                String jobError = "";

                // The job store is read only during fallback, to supply error text when the record
                // has none. A missing job or a null lastError leaves jobError empty.
                if (pbs.fallbackActive) {
                    MorningGenerationJob job = new JobStore(Objects.requireNonNull(pbs.getApplicationContext())).findByRunId(pbs.currentRunId);
                    String lastError = job != null ? job.lastError : null;
                    if (lastError != null) {
                        jobError = lastError;
                    }
                }

                boolean testPlayback = Objects.equals(pbs.currentMode, "test");
                boolean generatedAtTarget = pbs.mainlinePlayed;
                boolean modeFinalValue = pbs.fallbackActive;
                RouteKind currentPlaybackRoute = pbs.deliveryPath;
                // NONE on the service means it has no route of its own, so the record's stored
                // route is kept.
                if (currentPlaybackRoute == RouteKind.NONE) {
                    currentPlaybackRoute = morningRunRecord.deliveryPath;
                }

                boolean generationSuccess = morningRunRecord.generationSuccess;
                // A run that fell back is never reported as a successful generation.
                if (modeFinalValue) {
                    generationSuccess = false;
                }

                long effectiveFailureAtMillis = morningRunRecord.mainlineFailureAtMillis;
                // In fallback, a recorded time of 1200 is kept, while a recorded 0 with now at
                // 5000 gives 5000. Outside fallback the recorded value passes through unchanged,
                // even when it is 0.
                if (modeFinalValue) {
                    // Keep a recorded failure time, otherwise use now.
                    if (effectiveFailureAtMillis > 0L) {
                        nowOrFailure = effectiveFailureAtMillis;
                    }
                    if (nowOrFailure != null) {
                        effectiveFailureAtMillis = nowOrFailure;
                    } else {
                        effectiveFailureAtMillis = now;
                    }
                }

                boolean effectivePlaybackActive = pbs.fallbackActive;
                String mainlineDecisionLabel = morningRunRecord.mainlineFailureReason;
                String finalFailureReason = mainlineDecisionLabel;
                if (effectivePlaybackActive) {
                    // XOR with true negates isBlank, so a non-blank reason is kept and a blank one
                    // becomes the fallback label.
                    finalFailureReason = StringUtils.isBlank(mainlineDecisionLabel) ^ true ? mainlineDecisionLabel : modeFinalFallback;
                }

                String errorMessage = effectiveError;
                // In fallback the error text is taken from the record's own message, then the
                // job's last error, then a fixed message, in that order, and the result goes
                // through redactSecrets. Outside fallback the record's message is copied as it is.
                if (pbs.fallbackActive) {
                    String redacted = effectiveError;
                    if (StringUtils.isBlank(redacted)) {
                        if (StringUtils.isBlank(jobError)) {
                            redacted = "playback: prepared audio unavailable";
                        } else {
                            redacted = jobError;
                        }
                    }
                    errorMessage = DreamUtils.redactSecrets(redacted);
                }

                // Passes the route, the PLAYING state, the failure time and reason, the success
                // value, the test and fallback flags, and now. Each argument's position must match
                // copy's parameter order exactly, including the two trailing ints.
                yield MorningRunRecord.copy(
                        morningRunRecord,
                        null, 0L, 0L, null, null, 0L, null, null, null,
                        0L, 0L, 0L, 0L, false, false, null,
                        0L, 0L, generationSuccess,
                        errorMessage, null, null, null, 0, null,
                        0L, null, null, null, null, null,
                        0L, null,
                        currentPlaybackRoute, PlaybackState.PLAYING,
                        effectiveFailureAtMillis, finalFailureReason, 0L, 0L, false, testPlayback,
                        generatedAtTarget, modeFinalValue,
                        now, 0L, null, -786433, 12513
                );
            }
            case 1 -> {
                ChenhuaPlaybackService pbs = (ChenhuaPlaybackService) self;
                DreamSessionState dreamSessionState = (DreamSessionState) item;
                dreamSessionState.getClass();

                // mainlinePlayed wins over fallbackActive. With both set the status is PLAYING,
                // with only fallback it is FAILED, and with neither the stored status stays.
                DreamSessionStatus status = dreamSessionState.status;
                if (pbs.mainlinePlayed) {
                    status = DreamSessionStatus.PLAYING;
                } else if (pbs.fallbackActive) {
                    status = DreamSessionStatus.FAILED;
                }

                // Unlike mode 0, the service route is used even when it is NONE.
                RouteKind sessionRouteKind = pbs.deliveryPath;
                String errorCode = dreamSessionState.error;
                // The session's own error is kept when it is non-blank; only a blank one is
                // replaced during fallback.
                if (pbs.fallbackActive && StringUtils.isBlank(errorCode)) {
                    errorCode = "prepared audio unavailable; fallback cue started";
                }

                long effectiveFailureAtMillis = dreamSessionState.mainlineFailureAtMillis;
                if (pbs.fallbackActive) {
                    // Keep a recorded failure time, otherwise use now.
                    if (effectiveFailureAtMillis > 0L) {
                        nowOrFailure = effectiveFailureAtMillis;
                    }
                    if (nowOrFailure != null) {
                        effectiveFailureAtMillis = nowOrFailure;
                    } else {
                        effectiveFailureAtMillis = now;
                    }
                }

                boolean effectiveModeFinal = pbs.fallbackActive;
                String mainlineFailureReason = dreamSessionState.mainlineFailureReason;
                String mainlineDecisionLabel = mainlineFailureReason;
                if (effectiveModeFinal) {
                    mainlineDecisionLabel = StringUtils.isBlank(mainlineFailureReason) ^ true ? mainlineFailureReason : modeFinalFallback;
                }

                yield DreamSessionState.copy(
                        dreamSessionState,
                        null, 0L, status, 0L, false, null,
                        null, errorCode, null, null, null,
                        0L, now, 0L,
                        null, null, null, null,
                        null, null, null, null,
                        0L, 0L, 0L,
                        null, null, null, null, null, 0L,
                        0L, null, null, null,
                        null, 0L, null,
                        sessionRouteKind, PlaybackState.PLAYING,
                        effectiveFailureAtMillis, mainlineDecisionLabel, 0L, 0L, false, 0L,
                        -8457, 61695
                );
            }
            default -> {
                // Here self is the session id, so this mode casts it differently from the other
                // two.
                String sessionId = (String) self;
                Pair[] mapOfPairs = new Pair[2];
                Throwable throwable = (Throwable) item;
                throwable.getClass();

                Long nowMillis = now;
                mapOfPairs[0] = new Pair("epoch", nowMillis);
                // Only the simple class name is sent, for example IllegalStateException. The
                // message and stack trace are not included.
                String throwableType = throwable.getClass().getSimpleName();
                mapOfPairs[1] = new Pair("errorType", throwableType);

                EventTelemetry.recordEventWithFields(
                        sessionId,
                        "playing_protection_unavailable", MapUtils.mapOf(mapOfPairs)
                );

                yield Unit.INSTANCE;
            }
        };
    }
}
