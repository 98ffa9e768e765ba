/*
 * Moves a morning run record to its ready state on the mainline route. It fills in the preset,
 * topics, style, duration, output file, script text, context and commit details captured at
 * construction. If the record is superseded, has any failure or rescue timestamp, or the wall
 * clock has reached deadlineMillis, the record is returned unchanged, so a late or replaced run is
 * not marked ready.
 */
package app.dream;

import app.chunking.ListUtils;
import functions.Mapper;
import app.playback.MorningPrepConfig;
import app.voice.VoicePreset;

import java.io.File;
import java.util.List;

public final class PackageStateUpdate implements Mapper {
    /**
     * Compared with System.currentTimeMillis; at or after this time no update is made.
     */
    public final long deadlineMillis;
    /**
     * Start time used when the record has no prep start.
     */
    public final long fallbackTimestamp;
    public final MorningReadyArtifact config;
    public final VoicePreset scriptRef;
    public final MorningPrepConfig packageSpec;
    public final File outputDir;
    public final GeneratedScript partsSource;
    public final CloudMorningPackageResult renderContext;
    /**
     * maxBytes, allowPartial and keepOutput are copied into the record as given.
     */
    public final long maxBytes;
    public final boolean allowPartial;
    public final boolean keepOutput;

    public PackageStateUpdate(long deadlineMillis, long fallbackTimestamp, MorningReadyArtifact config, VoicePreset scriptRef, MorningPrepConfig packageSpec, File outputDir, GeneratedScript partsSource, CloudMorningPackageResult renderContext, long maxBytes, boolean allowPartial, boolean keepOutput) {
        this.deadlineMillis = deadlineMillis;
        this.fallbackTimestamp = fallbackTimestamp;
        this.config = config;
        this.scriptRef = scriptRef;
        this.packageSpec = packageSpec;
        this.outputDir = outputDir;
        this.partsSource = partsSource;
        this.renderContext = renderContext;
        this.maxBytes = maxBytes;
        this.allowPartial = allowPartial;
        this.keepOutput = keepOutput;
    }

    @Override
    public final Object invoke(Object obj) {
        MorningRunRecord running = (MorningRunRecord) obj;
        running.getClass();
        if (!running.superseded && running.mainlineFailureAtMillis <= 0L && running.rescueStartedAtMillis <= 0L
                && running.rescueCompletedAtMillis <= 0L && System.currentTimeMillis() < this.deadlineMillis) {
            long prepStarted = running.prepStartedAtMillis;
            Long startedAtMillis = prepStarted;
            // A non-positive prep start counts as unset: a prepStartedAtMillis of 0 yields
            // fallbackTimestamp, and 1200 yields 1200.
            if (prepStarted <= 0L) {
                startedAtMillis = null;
            }
            long startMillis = startedAtMillis != null ? startedAtMillis.longValue() : this.fallbackTimestamp;
            MorningReadyArtifact artifact = this.config;
            long committedAtMillis = artifact.committedAtMillis;
            String presetId = this.scriptRef.id;
            MorningPrepConfig spec = this.packageSpec;
            List topics = ListUtils.toList(spec.topics);
            String scriptStyle = spec.scriptStyle;
            int targetDurationSeconds = spec.targetDurationSeconds;
            File output = this.outputDir;
            // Path and size are read when the mapper runs; File.length gives 0 if the file is
            // missing by then.
            String absolutePath = output.getAbsolutePath();
            long length = output.length();
            GeneratedScript script = this.partsSource;
            String title = script.title;
            String text = script.joinSegments();
            CloudMorningPackageResult result = this.renderContext;
            String contextSummary = result.contextSummary;
            String searchMetaJson = result.searchMetaJson;
            long readyCommittedAtMillis = artifact.committedAtMillis;
            PickupTrigger readyOrigin = artifact.readyOrigin;
            // The artifact's commit time is passed twice, once as the committed time and once as
            // the ready commit time, and the route is set to MAINLINE.
            return MorningRunRecord.copy$default(running, null, 0L, 0L, null, null, 0L, null, null, null, 0L, 0L, 0L,
                    this.maxBytes, this.allowPartial, this.keepOutput, null, startMillis, committedAtMillis, true, null,
                    presetId, topics, scriptStyle, targetDurationSeconds, absolutePath, length, title, text,
                    contextSummary, searchMetaJson, null, readyCommittedAtMillis, readyOrigin, RouteKind.MAINLINE,
                    null, 0L, null, 0L, 0L, false, false, false, false, 0L, 0L, null, 1074302975, 16380);
        }
        return running;
    }
}
