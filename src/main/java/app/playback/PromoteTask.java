/*
 * Writes a generated file as the ready WAV for a job's run, but only while the stored job still
 * matches on run, target time and script job id.
 */
package app.playback;

import kotlin.jvm.internal.Intrinsics;
import app.dream.AudioCacheManager;
import app.dream.GenerationPickupClaim;
import app.dream.JobStore;
import app.dream.MorningGenerationJob;
import cn.alravio.chenhua.ChenhuaPlaybackService;
import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

public final class PromoteTask implements functions.Action {
    public final JobStore store;
    public final MorningGenerationJob job;
    public final AudioCacheManager writer;
    public final long epoch;
    public final File file;
    public final GenerationPickupClaim settings;
    public PromoteTask(JobStore store, MorningGenerationJob job, long epoch, AudioCacheManager writer, File file, GenerationPickupClaim settings) {
        this.store = store;
        this.job = job;
        this.epoch = epoch;
        this.writer = writer;
        this.file = file;
        this.settings = settings;
    }
    @Override
    public final Object invoke() {
        ThreadPoolExecutor threadPoolExecutor = ChenhuaPlaybackService.playbackExecutor;
        String str = job.runId;
        // This local job is the stored copy and shadows the field, so the comparisons read the
        // captured job through this.job. Unlike PromoteCacheTask, this check does not compare
        // executeAtMillis or configSnapshot.
        MorningGenerationJob job = store.findByRunId(str);
        if (job != null && !job.superseded && job.targetPlaybackMillis == this.epoch && Intrinsics.areEqual(job.scriptJobId, this.job.scriptJobId)) {
            // Returns the writer's result for runId, the file and the claim's epoch.
            return this.writer.writeReadyWav(str, this.file, this.settings.epoch);
        }
        z5.d1_2.a("morning_rescue_identity_changed");
        return null;
    }
}
