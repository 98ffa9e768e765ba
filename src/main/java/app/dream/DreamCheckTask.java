/*
 * Bundles four checks behind one Action; variant decides how owner, expected, key and timeMillis
 * are read. Variants 0 and 1 confirm that a stored dream session or morning job still matches the
 * snapshot the task was built with. Only then do they claim its wake slot through
 * WakeStore.tryClaim. Variant 2 runs the cancellation token, then acquires preparation resources
 * and wraps them in a ReleasableHandle. Variant 3 reports whether a wait should end because of
 * rescue, stop or a reached deadline.
 */
package app.dream;

import app.chunking.SetUtils;
import android.content.Context;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import functions.Action;
import app.playback.BackgroundAudioExecutor;
import app.playback.ExecutionStage;
import app.playback.ReleasableHandle;
import app.playback.RescueCoordinator;
import app.playback.ResourceSet;
import util.Equality;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;
import app.dream.session.DreamSessionStore;

public final class DreamCheckTask implements Action {
    public final int variant;
    /**
     * owner, expected and key hold different types per variant and are cast back in invoke, so
     * each constructor must pair them with the matching variant.
     */
    public final Object owner;
    public final Object expected;
    public final Object key;
    public final long timeMillis;

    public DreamCheckTask(Action cancellationToken, BackgroundAudioExecutor executor, String key, long timeMillis) {
        this.variant = 2;
        this.owner = cancellationToken;
        this.expected = executor;
        this.key = key;
        this.timeMillis = timeMillis;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                PackageFetcher dreamFetcher = (PackageFetcher) this.owner;
                String dreamToken = (String) this.key;
                DreamSessionState expectedState = (DreamSessionState) this.expected;
                Context context = dreamFetcher.appContext;
                DreamSessionStore dreamSessionStore = new DreamSessionStore(Objects.requireNonNull(context));
                String dreamId = dreamFetcher.ownerKey;
                DreamSessionState currentState = dreamSessionStore.findById(dreamId);
                boolean dreamReady = false;
                // The stored session must still exist, must not be superseded and must still point
                // at the same script job before any other field is compared.
                if (currentState != null && !currentState.superseded && currentState.scriptJobId.equals(dreamToken)) {
                    long wakeAtMillis = currentState.targetPlaybackMillis;
                    long expectedWakeAtMillis = this.timeMillis;
                    // Every snapshot field must match, and playback must not have started or
                    // finished. Because && stops at the first failing test, the claim is reached
                    // only after all of them pass, so a stale task never takes the wake slot.
                    if (wakeAtMillis == expectedWakeAtMillis && currentState.configJson.equals(expectedState.configJson) && currentState.operationEpoch == expectedState.operationEpoch && currentState.playbackResult == PlaybackState.NOT_STARTED && !SetUtils.setOf(new DreamSessionStatus[]{DreamSessionStatus.EXPIRED, DreamSessionStatus.PLAYED, DreamSessionStatus.PLAYING}).contains(currentState.status)) {
                        context.getClass();
                        WakeStore wakeStore = new WakeStore(context, 2);
                        // The answer is whatever tryClaim returns for the dream key of this
                        // session and wake time.
                        dreamReady = wakeStore.tryClaim("dream", dreamId, expectedWakeAtMillis, false);
                    }
                }
                return Boolean.valueOf(dreamReady);
            case 1:
                PackageFetcher morningFetcher = (PackageFetcher) this.owner;
                String morningToken = (String) this.key;
                MorningGenerationJob expectedJob = (MorningGenerationJob) this.expected;
                Context morningContext = morningFetcher.appContext;
                JobStore jobStore = new JobStore(Objects.requireNonNull(morningContext));
                String morningId = morningFetcher.ownerKey;
                MorningGenerationJob currentJob = jobStore.findByRunId(morningId);
                Object lock = RunLogStore.LOCK;
                MorningRunRecord runRecord = new RunLogStore(Objects.requireNonNull(morningContext)).findByRunId(morningId);
                boolean morningReady = false;
                // Mirrors the dream check, but a missing run record counts as not started, and the
                // job stage must not be SUPERSEDED in addition to the flag.
                if (currentJob != null && !currentJob.superseded && Equality.equal(currentJob.scriptJobId, morningToken)) {
                    long jobWakeAtMillis = currentJob.targetPlaybackMillis;
                    long expectedJobWakeAtMillis = this.timeMillis;
                    if (jobWakeAtMillis == expectedJobWakeAtMillis && Equality.equal(currentJob.configSnapshot, expectedJob.configSnapshot) && currentJob.stage != MorningJobState.SUPERSEDED && ((runRecord == null || runRecord.playbackResult == PlaybackState.NOT_STARTED) && new WakeStore(morningContext, 2).tryClaim("morning", morningId, expectedJobWakeAtMillis, false))) {
                        morningReady = true;
                    }
                }
                return Boolean.valueOf(morningReady);
            case 2:
                Action cancellationToken = (Action) this.owner;
                BackgroundAudioExecutor backgroundAudioExecutor = (BackgroundAudioExecutor) this.expected;
                String stageKey = (String) this.key;
                // The token is invoked before resources are requested and is also passed along to
                // acquireResources.
                cancellationToken.invoke();
                ResourceSet resources = backgroundAudioExecutor.acquireResources(stageKey, ExecutionStage.PREPARATION, this.timeMillis, cancellationToken);
                return new ReleasableHandle(backgroundAudioExecutor, resources, 5);
            default:
                AtomicBoolean stopped = (AtomicBoolean) this.owner;
                RescueCoordinator rescueCoordinator = (RescueCoordinator) this.key;
                AtomicBoolean rescueFlag = (AtomicBoolean) this.expected;
                boolean due = true;
                // Returns true when rescued or stopped; otherwise true only once a positive
                // deadline is reached. With deadline 1000, time 999 gives false and 1000 gives
                // true; a deadline of 0 or less never fires on its own.
                if (!RescueCoordinator.isRescued(rescueCoordinator, rescueFlag) && !stopped.get()) {
                    long currentTimeMillis = System.currentTimeMillis();
                    long deadlineMillis = this.timeMillis;
                    if (deadlineMillis <= 0L || currentTimeMillis < deadlineMillis) {
                        due = false;
                    }
                }
                return Boolean.valueOf(due);
        }
    }

    /**
     * Variant 0 reads expected as a DreamSessionState, variant 1 as a MorningGenerationJob.
     */
    public DreamCheckTask(PackageFetcher fetcher, String key, long timeMillis, Object expected, int variant) {
        this.variant = variant;
        this.owner = fetcher;
        this.key = key;
        this.timeMillis = timeMillis;
        this.expected = expected;
    }

    public DreamCheckTask(AtomicBoolean stopped, long timeMillis, RescueCoordinator rescueCoordinator, AtomicBoolean rescueFlag) {
        this.variant = 3;
        this.owner = stopped;
        this.timeMillis = timeMillis;
        this.key = rescueCoordinator;
        this.expected = rescueFlag;
    }
}
