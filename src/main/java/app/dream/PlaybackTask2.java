/*
 * Runs one of four background jobs for dream playback through a single Action, chosen by kind,
 * with the five constructor slots typed differently per job. Kind 0 renders a looped bed track
 * under a gain envelope and mixes voice clips into one interleaved two-channel float buffer,
 * checking the phase guard's deadline as it goes. Kind 1 starts a playback pickup or rescue for a
 * stored dream session and reports whether preparation yielded a state; kind 2 copies rescued
 * audio only if the session's identity is unchanged. Any other kind refreshes a pending generation
 * job's record under two locks.
 */
package app.dream;

import kotlin.jvm.internal.Intrinsics;
import app.chunking.SetUtils;
import app.text.StringUtils;
import android.content.Context;

import app.briefing.DispatchAction;
import app.chunking.MapUtils;
import app.config.ClipEntry;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;
import app.dream.session.DreamSessionStore;
import app.dream.support.DreamUtils;
import support.AppUtils;
import functions.Action;
import app.logging.Logger;
import app.playback.PlaybackPrepareTask;
import app.playback.PlaybackSession;
import app.playback.RepeatingTaskScope;
import app.playback.RescueCoordinator;
import kotlin.Unit;
import app.tuple.Pair;
import cn.alravio.chenhua.ChenhuaPlaybackService;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PlaybackTask2 implements Action {
    /**
     * Selects the branch in invoke: 0, 1 and 2 pick their own cases and every other value takes
     * the job-refresh branch.
     */
    public final int kind;
    /**
     * The five slots are cast in invoke to types that depend on kind; a mismatched object fails
     * with ClassCastException when invoke runs.
     */
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;
    public final Object quaternary;
    public final Object quinary;

    public PlaybackTask2(final Object primary, final Object secondary, final Object tertiary, final Object quaternary, final Object quinary, final int kind) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.quaternary = quaternary;
        this.quinary = quinary;
    }

    @Override
    public final Object invoke() {
        try {
            Object result = null;
            switch (this.kind) {
                case 0: {
                    final Timeline timeline = (Timeline) this.primary;
                    final ServiceCoordinator serviceCoordinator = (ServiceCoordinator) this.secondary;
                    final PcmAudio pcmAudio = (PcmAudio) this.tertiary;
                    final VolumeFader volumeFader = (VolumeFader) this.quaternary;
                    final Iterable voiceClips = (List) this.quinary;
                    final int totalFrames = timeline.totalFrames;
                    // Two floats per frame, interleaved; totalFrames comes from the timeline in
                    // primary, while the gain envelope below reads volumeFader's own timeline.
                    final float[] out = new float[totalFrames * 2];
                    final AudioPhaseGuard scheduler = serviceCoordinator.scheduler;
                    for (int i = 0; i < totalFrames; ++i) {
                        // check the deadline once every 65536 frames
                        if ((i & 0xFFFF) == 0) {
                            scheduler.checkDeadline();
                        }
                        // Parsed as (i % frameCount) * 2, so the bed loops: with 1000 bed frames,
                        // output frame 2500 reads bed frame 500 at offset 1000. A bed with zero
                        // frames throws ArithmeticException on the first frame.
                        final int sampleOffset = i % pcmAudio.frameCount() * 2;
                        final AudioMixSettings config = volumeFader.config;
                        final Timeline timeline2 = volumeFader.timeline;
                        final int[] voiceStarts = timeline2.voiceStarts;
                        final int outroFrames = timeline2.outroFrames;
                        // voiceStarts needs at least one entry; frames before the first voice get
                        // the lead-in envelope.
                        final int firstVoiceStart = voiceStarts[0];
                        float ramp = 1.0f;
                        float gain;
                        if (i < firstVoiceStart) {
                            final float baseGain = volumeFader.gainFor(volumeFader.outroGain(-10.0, i, firstVoiceStart));
                            // Converts milliseconds to frames at 44100 per second and caps at the
                            // lead-in length: fadeInMs 500 gives 22050 frames, cut to 10000 if the
                            // first voice starts at frame 10000; frame 5000 then gets ramp 0.5.
                            final int fadeInFrames = Math.min((int) (config.fadeInMs * 44100L / 1000L), firstVoiceStart);
                            if (fadeInFrames > 0 && i < fadeInFrames) {
                                ramp = (float) i / fadeInFrames;
                            }
                            gain = baseGain * ramp;
                        }
                        else {
                            final int outroStart = timeline2.outroStart;
                            if (i < outroStart) {
                                // Inside a voice, or anywhere here when targetDb is exactly -10.0,
                                // the gain stays at the ceiling.
                                gain = volumeFader.ceilingGain;
                                if (volumeFader.targetDb != -10.0) {
                                    // The loop stops while i is still before voice j's end; when i
                                    // is past that end but before voice j+1 starts, i lies in gap
                                    // j and gets a gain from its offset within bufferDurations[j].
                                    // If no gap matches, the ceiling gain stays.
                                    for (int j = 0, length = voiceStarts.length; j < length; ++j) {
                                        final int voiceEnd = timeline2.voiceEnds[j];
                                        if (i < voiceEnd) {
                                            break;
                                        }
                                        final int[] bufferDurations = timeline2.bufferDurations;
                                        if (j < bufferDurations.length && i < voiceStarts[j + 1]) {
                                            final int gapFrame = i - voiceEnd;
                                            final int gapFrames = bufferDurations[j];
                                            gain = volumeFader.gainFor(volumeFader.outroGain(volumeFader.fadeInGain(gapFrame, gapFrames), gapFrame, gapFrames));
                                            break;
                                        }
                                    }
                                }
                            }
                            else {
                                // Outro frames take a base gain from their position within
                                // outroFrames, times a linear fade over the last fadeOutMs.
                                // Example: outroFrames 1000 and fadeOutMs 10 give 441 fade frames
                                // starting at outro frame 559; outro frame 800 gets ramp 1 -
                                // 241/441, about 0.45.
                                final int outroFrame = i - outroStart;
                                final float baseGain = volumeFader.gainFor(volumeFader.fadeInGain(outroFrame, outroFrames));
                                final int fadeOutFrames = Math.min((int) (config.fadeOutMs * 44100L / 1000L), outroFrames);
                                if (fadeOutFrames > 0) {
                                    final int fadeOutStart = outroFrames - fadeOutFrames;
                                    if (outroFrame >= fadeOutStart) {
                                        ramp = 1.0f - (float) (outroFrame - fadeOutStart) / fadeOutFrames;
                                    }
                                }
                                gain = baseGain * ramp;
                            }
                        }
                        for (int k = 0; k < 2; ++k) {
                            // The bed is written with =, so this pass fills every output sample
                            // before voices are added.
                            out[i * 2 + k] = pcmAudio.samples[sampleOffset + k] * gain;
                        }
                    }
                    int index = 0;
                    // Clips are matched to timeline.voiceStarts by iteration order, so the list
                    // and the array must be in the same order.
                    for (final Object next : voiceClips) {
                        final int nextIndex = index + 1;
                        final PcmAudio voice = (PcmAudio) next;
                        final int voiceStart = timeline.voiceStarts[index];
                        for (int frameCount = voice.frameCount(), frame = 0; frame < frameCount; ++frame) {
                            // Same 65536-frame cadence as the bed loop, restarting at frame 0 of
                            // each clip; checkDeadline's own 50ms throttle still applies.
                            if ((frame & 0xFFFF) == 0x0) {
                                scheduler.checkDeadline();
                            }
                            // Voices are summed onto the bed at full level with no clamping; each
                            // clip must end within totalFrames, or the write runs past out and
                            // throws ArrayIndexOutOfBoundsException.
                            final int outOffset = (voiceStart + frame) * 2;
                            final int voiceOffset = frame * 2;
                            for (int k = 0; k < 2; ++k) {
                                out[outOffset + k] += voice.samples[voiceOffset + k];
                            }
                        }
                        index = nextIndex;
                    }
                    return out;
                }
                case 1: {
                    final PickupTrigger rescue = PickupTrigger.PLAYBACK_RESCUE;
                    final Action readyCheck = (Action) this.primary;
                    final ChenhuaPlaybackService chenhuaPlaybackService = (ChenhuaPlaybackService) this.secondary;
                    final PlaybackSession playbackSession = (PlaybackSession) this.tertiary;
                    final DreamSessionStore dreamSessionStore = (DreamSessionStore) this.quaternary;
                    final DreamSessionState fallbackState = (DreamSessionState) this.quinary;
                    // Runs the caller's check before the store is read; anything it throws leaves
                    // invoke unchanged through the outer catch.
                    readyCheck.invoke();
                    // Prefers the stored copy of the session, falling back to the state captured
                    // when the task was built.
                    DreamSessionState dreamSessionState = dreamSessionStore.findById(fallbackState.sessionId);
                    if (dreamSessionState == null) {
                        dreamSessionState = fallbackState;
                    }
                    final GenerationPickupClaim pickupClaim = playbackSession.pickupClaim;
                    if (pickupClaim != null) {
                        final String mediaId = playbackSession.runId;
                        final long roundId = playbackSession.targetMillis;
                        // Only sessions backed by a dream_package script job and not expired,
                        // played or playing are picked up; scriptJobType must be non-null.
                        if (!StringUtils.isBlank(dreamSessionState.scriptJobId) && dreamSessionState.scriptJobType.equals("dream_package")) {
                            final DreamSessionStatus status = dreamSessionState.status;
                            if (status != DreamSessionStatus.EXPIRED && status != DreamSessionStatus.PLAYED && status != DreamSessionStatus.PLAYING) {
                                final PickupTrigger pickupTrigger;
                                // A positive mainline failure time makes this a rescue; only
                                // rescues pass a DispatchAction over the store and session to the
                                // service's publishIfActive.
                                if (dreamSessionState.mainlineFailureAtMillis > 0L) {
                                    pickupTrigger = rescue;
                                }
                                else {
                                    pickupTrigger = PickupTrigger.PLAYBACK_PICKUP;
                                }
                                if (pickupTrigger == rescue) {
                                    chenhuaPlaybackService.publishIfActive(playbackSession, new DispatchAction(dreamSessionStore, 11, dreamSessionState));
                                }
                                final Pair[] fields = new Pair[2];
                                fields[0] = new Pair("jobReuse", Boolean.TRUE);
                                fields[1] = new Pair("origin", pickupTrigger.name());
                                EventTelemetry.recordEventWithFields(dreamSessionState.sessionId, "playback_pickup_started", MapUtils.mapOf(fields));
                                // The session's targetMillis is passed as the round id and its
                                // runId as the media id.
                                final Context applicationContext = chenhuaPlaybackService.getApplicationContext();
                                EventTelemetry.recordRoundObserved(roundId, applicationContext, "dream", mediaId);
                                final AudioCacheManager audioCacheManager = new AudioCacheManager(Objects.requireNonNull(chenhuaPlaybackService.getApplicationContext()));
                                // When parseVoiceConfig returns null, nothing is prepared and the
                                // task returns false.
                                final ClipEntry voiceConfig = AppUtils.parseVoiceConfig(dreamSessionState.configJson);
                                if (voiceConfig != null) {
                                    try {
                                        final Context applicationContext2 = chenhuaPlaybackService.getApplicationContext();
                                        result = (DreamSessionState) androidx.activity.d0_2.s(applicationContext2, pickupClaim, playbackSession.startTimeoutMillis, playbackSession.budget, playbackSession.requestScope, audioCacheManager.createTempDir(dreamSessionState.sessionId), new PlaybackPrepareTask(chenhuaPlaybackService, voiceConfig, audioCacheManager, mediaId, dreamSessionState, pickupClaim, playbackSession, pickupTrigger, dreamSessionStore));
                                    }
                                    catch (Exception ex) {
                                        // Retryable errors escape wrapped in
                                        // MorningPackageException tagged playback_pickup_deferred;
                                        // any other error is recorded as a failure and swallowed,
                                        // so the task returns false.
                                        if (DreamUtils.isRetryableError(ex)) {
                                            throw new MorningPackageException("playback_pickup_deferred", ex);
                                        }
                                        EventTelemetry.recordFailure(dreamSessionState.sessionId, "dream_playback_package", ex);
                                        ex.getMessage();
                                    }
                                }
                            }
                        }
                    }
                    // Returns a Boolean: true only when the preparation call produced a non-null
                    // state.
                    return result != null;
                }
                case 2: {
                    final DreamSessionStore dreamSessionStore = (DreamSessionStore) this.primary;
                    final DreamSessionState dreamSessionState = (DreamSessionState) this.secondary;
                    final AudioCacheManager audioCacheManager = (AudioCacheManager) this.tertiary;
                    final File audioFile = (File) this.quaternary;
                    final GenerationPickupClaim generationPickupClaim = (GenerationPickupClaim) this.quinary;
                    final String sessionId = dreamSessionState.sessionId;
                    final DreamSessionState byId = dreamSessionStore.findById(sessionId);
                    // Copies only if the stored session still exists, is not superseded and has
                    // the same target time, script job and config as the captured state; otherwise
                    // it logs and returns null. The stored scriptJobId and configJson must be
                    // non-null.
                    if (byId != null && !byId.superseded && byId.targetPlaybackMillis == dreamSessionState.targetPlaybackMillis && byId.scriptJobId.equals(dreamSessionState.scriptJobId) && byId.configJson.equals(dreamSessionState.configJson)) {
                        // The claim's epoch goes to the copy along with the session id and source
                        // file.
                        result = audioCacheManager.copyDreamAudio(sessionId, audioFile, generationPickupClaim.epoch);
                    }
                    else {
                        Logger.log("dream_rescue_identity_changed");
                    }
                    return result;
                }
                default: {
                    final RescueCoordinator coordinator = (RescueCoordinator) this.primary;
                    final AtomicBoolean pending = (AtomicBoolean) this.secondary;
                    final JobStore jobStore = (JobStore) this.tertiary;
                    final String jobId = (String) this.quaternary;
                    final AtomicBoolean cancelFlag = (AtomicBoolean) this.quinary;
                    final RepeatingTaskScope scope = coordinator.scope;
                    if (scope == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("scope");
                        throw null;
                    }
                    // Takes scope.lock and then JobStore.lock. Any path that holds both must
                    // take them in this order to avoid deadlock.
                    synchronized (scope.lock) {
                        update: {
                            // Nothing happens unless the job is still marked pending and the
                            // coordinator does not report it cancelled.
                            if (pending.get() && !RescueCoordinator.isCancelled(coordinator, cancelFlag)) {
                                final MorningGenerationJob record = jobStore.readByRunId(jobId);
                                if (record != null) {
                                    // READY, FAILED and SUPERSEDED count as finished; a finished
                                    // or missing job clears pending at the bottom.
                                    final MorningJobState[] finished = new MorningJobState[3];
                                    finished[0] = MorningJobState.READY;
                                    finished[1] = MorningJobState.FAILED;
                                    final MorningJobState superseded = finished[2] = MorningJobState.SUPERSEDED;
                                    if (!SetUtils.setOf(finished).contains(record.stage)) {
                                        synchronized (JobStore.lock) {
                                            // Re-reads under JobStore.lock so the decision uses
                                            // the latest record, not the one read before locking.
                                            // On this path pending is never cleared, so the next
                                            // run checks again.
                                            final MorningGenerationJob latest = jobStore.readByRunId(jobId);
                                            if (latest == null) {
                                                break update;
                                            }
                                            if (!latest.superseded && latest.stage != superseded) {
                                                // Stores a copy of the latest record carrying the
                                                // current wall-clock time; superseded jobs are left
                                                // untouched.
                                                final MorningGenerationJob touched = MorningGenerationJob.copyWith(latest, 0L, false, false, 0L, null, null, 0L,
                                                        System.currentTimeMillis(), 0, null, null, null, null, 0L,
                                                        0L, null, null, null, 0L, null, 0, null, 0L, null, 0L, 0,
                                                        2147483135);
                                                try {
                                                    jobStore.upsertJob(touched);
                                                }
                                                catch (Throwable ignored) {
                                                    // saving the new timestamp is best effort
                                                }
                                            }
                                            break update;
                                        }
                                    }
                                }
                                pending.set(false);
                            }
                        }
                    }
                    return Unit.INSTANCE;
                }
            }
        }
        catch (Throwable error) {
            // Every Throwable leaves invoke as the same object; the helper throws it itself, so
            // this throw only satisfies the compiler.
            throw rethrowUnchecked(error);
        }
    }

    // rethrows checked exceptions from the called code unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
