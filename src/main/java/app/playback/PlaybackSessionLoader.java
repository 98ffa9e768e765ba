package app.playback;

import app.dream.CloudMorningPackageResult;
import app.dream.GeneratedScript;
import app.dream.MorningGenerationJob;
import app.dream.MorningTtsPart;
import app.dream.PickupTrigger;
import app.dream.WakeStore;
import cn.alravio.chenhua.ChenhuaPlaybackService;
import kotlin.jvm.functions.Function0;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Deferred commit of a ready morning package into wakeStore for this run. It collects the job,
 * script, package parts and audio file.
 */
public final class PlaybackSessionLoader implements Function0 {
    public final WakeStore wakeStore;
    public final MorningGenerationJob job;
    public final long runId;
    public final MorningPrepConfig prepConfig;
    public final String source;
    public final GeneratedScript script;
    public final CloudMorningPackageResult packageResult;
    public final File audioFile;
    public final String tag;
    public final PickupTrigger pickupTrigger;

    public PlaybackSessionLoader(WakeStore wakeStore, MorningGenerationJob morningGenerationJob, long j, MorningPrepConfig morningPrepConfig, String str, GeneratedScript generatedScript, CloudMorningPackageResult cloudMorningPackageResult, File file, String str2, PickupTrigger pickupTrigger) {
        this.wakeStore = wakeStore;
        this.job = morningGenerationJob;
        this.runId = j;
        this.prepConfig = morningPrepConfig;
        this.source = str;
        this.script = generatedScript;
        this.packageResult = cloudMorningPackageResult;
        this.audioFile = file;
        this.tag = str2;
        this.pickupTrigger = pickupTrigger;
    }

    @Override
    public final Object invoke() {
        ThreadPoolExecutor executor = ChenhuaPlaybackService.ioExecutor;
        MorningGenerationJob morningGenerationJob = this.job;
        String str = morningGenerationJob.jobId;
        // Start time precedence is startAtMillis if positive, then retryAtMillis if positive, then
        // createdAtMillis. For example, start 0 with retry 7000 gives 7000.
        Long valueOf = morningGenerationJob.startAtMillis > 0 ? Long.valueOf(morningGenerationJob.startAtMillis) : null;
        long longValue;
        if (valueOf != null) {
            longValue = valueOf.longValue();
        } else {
            // Fall back to the retry time, then to the creation time.
            Long valueOf2 = morningGenerationJob.retryAtMillis > 0 ? Long.valueOf(morningGenerationJob.retryAtMillis) : null;
            longValue = valueOf2 != null ? valueOf2.longValue() : morningGenerationJob.createdAtMillis;
        }
        long j = this.prepConfig.targetMillis;
        String str2 = morningGenerationJob.templateId;
        GeneratedScript generatedScript = this.script;
        String str3 = generatedScript.scriptId;
        String joinSegments = generatedScript.joinSegments();
        CloudMorningPackageResult cloudMorningPackageResult = this.packageResult;
        String str4 = cloudMorningPackageResult.packageId;
        Iterable iterable = cloudMorningPackageResult.parts;
        // Only part indexes are passed on, in the package's order. Gaps and duplicates are not
        // checked here.
        ArrayList arrayList = new ArrayList(app.chunking.ListUtils.collectionSizeOrDefault(iterable));
        for (MorningTtsPart morningTtsPart : (Iterable<MorningTtsPart>) iterable) {
            arrayList.add(Integer.valueOf(morningTtsPart.index));
        }
        File file = this.audioFile;
        // The audio file is passed both as a File and as its absolute path string.
        String absolutePath = file.getAbsolutePath();
        return this.wakeStore.commitReady(str, this.runId, longValue, j, this.source, str2, str3, joinSegments, str4, file, arrayList, this.tag, absolutePath, this.pickupTrigger, Long.MAX_VALUE);
    }
}
