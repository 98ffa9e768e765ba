/*
 * Builds the arguments for WakeStore.commitReady from a morning generation job and its cloud
 * package, and returns whatever commitReady returns. It picks an execute time, collects the
 * package's TTS part indexes and passes both the job's runId and the loader's runId, along with
 * the script title, joined segments, search metadata, the audio file and its absolute path.
 */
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

public final class PlaybackSessionLoader implements functions.Action {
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
        ThreadPoolExecutor executor = ChenhuaPlaybackService.playbackExecutor;
        MorningGenerationJob morningGenerationJob = this.job;
        // Execute time precedence is executeAtMillis if positive, then the script job's submit
        // time if positive, then createdAtMillis.
        long longValue = morningGenerationJob.executeAtMillis > 0 ? morningGenerationJob.executeAtMillis : morningGenerationJob.scriptJobSubmittedAtMillis > 0 ? morningGenerationJob.scriptJobSubmittedAtMillis : morningGenerationJob.createdAtMillis;
        // Only part indexes are passed on, in the package's order. Gaps and duplicates are checked
        // by commitReady.
        ArrayList arrayList = new ArrayList();
        // A package with no TTS parts yields an empty list.
        for (Object part : this.packageResult.ttsParts) {
            arrayList.add(Integer.valueOf(((MorningTtsPart) part).partIndex));
        }
        File file = this.audioFile;
        String absolutePath = file.getAbsolutePath();
        // Two run ids are passed: the job's own runId first, then the one given to this loader;
        // prepConfig contributes only its updatedAtMillis, and the last argument is
        // Long.MAX_VALUE.
        return this.wakeStore.commitReady(morningGenerationJob.runId, this.runId, longValue, this.prepConfig.updatedAtMillis, this.source, morningGenerationJob.scriptJobId, this.script.title, this.script.joinSegments(), this.packageResult.searchMetaJson, file, arrayList, this.tag, absolutePath, this.pickupTrigger, Long.MAX_VALUE);
    }
}
