/*
 * Moves a generated WAV into the ready cache and starts playback setup, but only while the stored
 * job still matches the one captured when this task was built. invoke checks the deadline,
 * re-reads the job by runId and compares its identity fields. On a match it derives the promoted
 * file and builds a PlaybackSessionLoader around it. It returns whatever
 * PreparationUtils.runWithRollback yields for that loader, a MorningRescueJob and a
 * ServiceRunnableDispatcher over the same WakeStore.
 */
package app.playback;

import kotlin.jvm.internal.Intrinsics;
import app.dream.AudioCacheManager;
import app.dream.CloudMorningPackageResult;
import app.dream.GeneratedScript;
import app.dream.GenerationPickupClaim;
import app.dream.JobStore;
import app.dream.MorningGenerationJob;
import app.dream.PickupTrigger;
import app.dream.PlaybackDeadline;
import app.dream.ScheduleStateStore;
import app.dream.ServiceRunnableDispatcher;
import app.dream.WakeStore;
import app.morning.MorningHub;
import app.prep.PreparationUtils;
import app.voice.VoicePreset;
import cn.alravio.chenhua.ChenhuaPlaybackService;
import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

public final class PromoteCacheTask implements functions.Action {
    public final PlaybackDeadline guard;
    public final JobStore store;
    public final MorningGenerationJob job;
    public final AudioCacheManager sink;
    public final MorningPrepConfig cache;
    public final long epoch;
    public final File file;
    public final GenerationPickupClaim settings;
    public final WakeStore source;
    public final GeneratedScript client;
    public final CloudMorningPackageResult retry;
    public final MorningHub scheduler;
    public final String sessionId;
    public final String label;
    public final PickupTrigger timing;
    public final VoicePreset stateListener;
    public final ScheduleStateStore logger;
    public final ChenhuaPlaybackService service;
    public PromoteCacheTask(PlaybackDeadline guard, JobStore store, MorningGenerationJob job, long epoch, AudioCacheManager sink, File file, GenerationPickupClaim settings, WakeStore source, MorningPrepConfig cache, String sessionId, GeneratedScript client, CloudMorningPackageResult retry, String label, PickupTrigger timing, ScheduleStateStore logger, MorningHub scheduler, VoicePreset stateListener, ChenhuaPlaybackService service) {
        this.guard = guard;
        this.store = store;
        this.job = job;
        this.epoch = epoch;
        this.sink = sink;
        this.file = file;
        this.settings = settings;
        this.source = source;
        this.cache = cache;
        this.sessionId = sessionId;
        this.client = client;
        this.retry = retry;
        this.label = label;
        this.timing = timing;
        this.logger = logger;
        this.scheduler = scheduler;
        this.stateListener = stateListener;
        this.service = service;
    }

    @Override
    public final Object invoke() {
        ThreadPoolExecutor executor = ChenhuaPlaybackService.playbackExecutor;
        // The deadline is checked before any store read or file work.
        this.guard.checkDeadline();
        String str = this.job.runId;
        MorningGenerationJob findAnyByRunId = this.store.findByRunId(str);
        // Only promote when the stored job still matches the one this task was created for
        if (findAnyByRunId == null || findAnyByRunId.superseded
                || findAnyByRunId.targetPlaybackMillis != this.epoch
                || !Intrinsics.areEqual(findAnyByRunId.scriptJobId, this.job.scriptJobId)
                || findAnyByRunId.executeAtMillis != this.job.executeAtMillis
                || !Intrinsics.areEqual(findAnyByRunId.configSnapshot, this.job.configSnapshot)) {
            z5.d1_2.a("morning_rescue_identity_changed_before_promote");
            return null;
        }
        // The promoted file is derived from the ready WAV path for runId, the generated file and
        // the claim's epoch. Both the loader and the rescue job use this promoted file, not the
        // original one.
        File promotedFile = new androidx.emoji2.text.t_2(this.sink.readyWavFile(str),
                null, 6)
                .E(this.file, this.settings.epoch);
        WakeStore wakeStore = this.source;
        JobStore jobStore = this.store;
        PlaybackSessionLoader sessionLoader = new PlaybackSessionLoader(wakeStore, this.job, this.epoch, this.cache,
                this.sessionId, this.client, this.retry,
                promotedFile, this.label, this.timing);
        // MorningRescueJob receives both the freshly read stored job and the job captured at
        // construction.
        return PreparationUtils.runWithRollback(sessionLoader,
                new MorningRescueJob(this.logger, this.settings, this.scheduler, this.client, this.retry,
                        this.stateListener, promotedFile,
                        this.epoch, this.sessionId, jobStore, findAnyByRunId, this.job, this.service),
                new ServiceRunnableDispatcher(wakeStore, 1));
    }
}
