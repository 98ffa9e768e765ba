/*
 * Runs one morning-package generation job against a playback deadline. It first checks that the
 * job is still current; when no script job id was submitted, it resolves and commits the job's
 * routine occurrence. It then fetches the prepared cloud package, builds a JSON list of its audio
 * parts, and promotes the extracted package into the ready cache under the pickup claim. It
 * returns null when any check fails, or a Boolean telling whether promotion produced an artifact.
 * The PlaybackSession is changed only through the service's publishIfActive, and any failure is
 * rethrown unchanged.
 */
package app.playback;

import kotlin.jvm.internal.Intrinsics;
import app.text.StringUtils;
import android.content.Context;

import cn.alravio.chenhua.ChenhuaPlaybackService;

import app.chunking.MapUtils;
import app.chunking.ListUtils;
import app.dream.ActionTask;
import app.dream.AudioCacheManager;
import app.dream.CloudMorningAudioPartManifest;
import app.dream.CloudMorningPackageResult;
import app.dream.WakeStore;
import app.dream.CurrentTimeSupplier;
import app.dream.PreparedPackage;
import app.dream.GenerationPickupClaim;
import app.dream.JobStore;
import app.dream.MorningGenerationJob;
import app.dream.MorningReadyArtifact;
import app.dream.MorningRoutineOccurrence;
import app.dream.MorningRoutineRepository;
import app.dream.MorningTtsPart;
import app.dream.PackageFetcher;
import app.dream.GeneratedScript;
import app.dream.PickupTrigger;
import app.dream.PlaybackDeadline;
import app.dream.TimeBudget;
import app.dream.RouteKind;
import app.dream.RunLogStore;
import app.dream.ScheduleStateStore;
import functions.Mapper;
import app.logging.Logger;
import app.morning.MorningHub;
import app.review.DeferredAction;
import app.review.TaskAction;
import app.voice.BgmEntry;
import app.voice.ChoiceRegistry;
import app.voice.VoicePreset;
import app.voice.VoicePresetCatalog;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MorningPlaybackJob implements Mapper {
    public final ChenhuaPlaybackService items;
    public final long initUnified;
    /**
     * The job as passed in; invoke replaces only its local copy with the committed job, never this
     * field.
     */
    public final MorningGenerationJob elapsedMicros;
    public final MorningPrepConfig computed;
    /**
     * The claim that gates both the package extraction and the cache promotion.
     */
    public final GenerationPickupClaim destroyed;
    public final String timeoutCandidate;
    public final JobStore key;
    /**
     * Picks the delivery route: PLAYBACK_RESCUE maps to RouteKind.RESCUE, and every other trigger
     * to MAINLINE.
     */
    public final PickupTrigger initComponents;
    public final MorningHub startedWithExisting;
    public final PlaybackSession finished;
    public final AudioCacheManager orientationMode;

    public MorningPlaybackJob(ChenhuaPlaybackService items, MorningGenerationJob morningGenerationJob, MorningPrepConfig morningPrepConfig, AudioCacheManager composePrewarmStore, String str, long j, GenerationPickupClaim generationPickupClaim, PlaybackSession playbackRequest, PickupTrigger pickupTrigger, JobStore store, MorningHub trace) {
        this.items = items;
        this.elapsedMicros = morningGenerationJob;
        this.computed = morningPrepConfig;
        this.orientationMode = composePrewarmStore;
        this.timeoutCandidate = str;
        this.initUnified = j;
        this.destroyed = generationPickupClaim;
        this.finished = playbackRequest;
        this.initComponents = pickupTrigger;
        this.key = store;
        this.startedWithExisting = trace;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            PickupTrigger playbackTrigger = this.initComponents;
            MorningHub trace = this.startedWithExisting;
            // The argument must be a PlaybackDeadline. Its reporter budget feeds occurrence
            // resolution and the fetch, and its planner feeds the repository.
            PlaybackDeadline deadline = (PlaybackDeadline) obj;
            TimeBudget requestContext = deadline.reporter;

            ChenhuaPlaybackService service = this.items;
            Context applicationContext = service.getApplicationContext();
            Context applicationContext2 = service.getApplicationContext();
            MorningHub repositoryTrace = new MorningHub(applicationContext2, 15);
            // The repository is wired to this deadline; the DeferredAction refers to the
            // deadline's beforeNetworkRequest method.
            MorningRoutineRepository repository = new MorningRoutineRepository(
                    applicationContext,
                    repositoryTrace,
                    deadline.planner,
                    new DeferredAction(0, deadline, PlaybackDeadline.class, "beforeNetworkRequest", "beforeNetworkRequest()V", 20),
                    new LogEventTask(deadline, 0)
            );
            LogEventTask ensureActive = new LogEventTask(deadline, 1);
            CurrentTimeSupplier clock = CurrentTimeSupplier.instance;
            MorningGenerationJob job = this.elapsedMicros;
            String scriptJobId = job.scriptJobId;
            int occurrenceIndex = job.routineVersion;
            String scheduleId = job.routineId;
            // This LogEventTask is invoked again after each blocking step below. A job flagged
            // superseded ends here with null, before any lookup.
            ensureActive.invoke();
            if (job.superseded) {
                Logger.log("morning_playback_job_superseded");
                return null;
            }

            long targetMillis = this.initUnified;
            PlaybackSession request = this.finished;
            JobStore store = this.key;
            // There are two identity paths. A submitted script job id must belong to a
            // morning_package job. Without one, the job needs a routine id and a positive routine
            // version so its occurrence can be resolved and committed.
            if (!StringUtils.isBlank(scriptJobId)) {
                if (!Intrinsics.areEqual(job.scriptJobType, "morning_package")) {
                    Logger.log("morning_playback_job_type_invalid");
                    return null;
                }
            } else {
                if (StringUtils.isBlank(scheduleId) || occurrenceIndex <= 0) {
                    Logger.log("morning_playback_schedule_identity_missing");
                    return null;
                }
                MorningRoutineOccurrence occurrence = repository.resolveOccurrence(job.routineId, targetMillis, requestContext, null, Integer.valueOf(occurrenceIndex));
                ensureActive.invoke();
                String occurrenceJobId = occurrence.jobId;
                // The resolved occurrence must match the job exactly: same routine id, version and
                // target playback time, a non-blank job id, type morning_package, and a positive
                // execute time. Any difference returns null.
                if (!Intrinsics.areEqual(occurrence.routineId, scheduleId) || occurrence.routineVersion != occurrenceIndex
                        || occurrence.targetPlaybackMillis != job.targetPlaybackMillis || StringUtils.isBlank(occurrenceJobId)
                        || !occurrence.jobType.equals("morning_package") || occurrence.executeAtMillis <= 0L) {
                    Logger.log("morning_playback_occurrence_identity_mismatch");
                    return null;
                }
                long expiresAt = occurrence.resultExpiresAtMillis;
                // An expiry of 0 or less means no expiry. For example, expiresAt 5000 with the
                // clock at 5000 already counts as expired.
                if (expiresAt > 0L && expiresAt <= ((Number) clock.invoke()).longValue()) {
                    Logger.log("morning_playback_occurrence_expired");
                    return null;
                }
                // The commit runs through publishIfActive as a TaskAction on the store. Its result
                // replaces the local job, so later steps read the committed script job id.
                ActionTask commitTask = new ActionTask(ensureActive, job, occurrence, clock, 0);
                job = (MorningGenerationJob) service.publishIfActive(request, new TaskAction(store, job, commitTask, 12));
                ensureActive.invoke();
                // Confirms the commit took effect: the returned job must now carry both the
                // occurrence's job id and its occurrence id.
                if (!Intrinsics.areEqual(job.scriptJobId, occurrenceJobId) || !Intrinsics.areEqual(job.occurrenceId, occurrence.occurrenceId)) {
                    Logger.log("morning_playback_occurrence_not_committed");
                    return null;
                }
            }

            // Logged only on the occurrence path; scriptJobId still holds the value read before
            // the commit.
            if (StringUtils.isBlank(scriptJobId)) {
                Context applicationContext3 = service.getApplicationContext();
                new RunLogStore(Objects.requireNonNull(applicationContext3)).appendEvent(
                        job.runId,
                        "playback_occurrence_resolved",
                        "jobId=" + job.scriptJobId
                );
            }

            Context applicationContext4 = service.getApplicationContext();
            MorningHub catalogTrace = new MorningHub(applicationContext4, 27);
            MorningPrepConfig config = this.computed;
            // Voice and background music are looked up by the config's ids, and the chosen music's
            // audio source is passed to the fetch.
            VoicePreset voice = VoicePresetCatalog.findLocalized(config.voiceId, catalogTrace);
            BgmEntry bgm = ChoiceRegistry.selectMorningPreset(config.bgmId, catalogTrace);
            Context applicationContext5 = service.getApplicationContext();
            AudioCacheManager prewarmStore = this.orientationMode;
            String timeoutCandidate = this.timeoutCandidate;
            // Fetches by the job's current scriptJobId, which on the occurrence path is the newly
            // committed one.
            PreparedPackage fetched = PackageFetcher.fetchPackage$default(
                    new PackageFetcher(applicationContext5, prewarmStore, timeoutCandidate),
                    repository,
                    config,
                    voice,
                    targetMillis,
                    job.scriptJobId,
                    requestContext,
                    null,
                    bgm.audioSource,
                    null,
                    640
            );
            CloudMorningPackageResult packageResult = (CloudMorningPackageResult) fetched.content;
            File packageFile = fetched.audioFile;
            GeneratedScript header = packageResult.script;
            // A package without a script skips this block and reaches the IllegalArgument path at
            // the end instead of returning.
            if (header != null) {
                String configSnapshot = job.configSnapshot;
                JSONArray partsArray = new JSONArray();
                Iterable manifests = packageResult.audioParts;
                // The manifest map is sized from the manifest count through MapUtils, with a floor
                // of 16.
                int capacity = MapUtils.mapCapacity(ListUtils.collectionSizeOrDefault(manifests));
                int initialCapacity = capacity < 16 ? 16 : capacity;
                LinkedHashMap manifestsByPart = new LinkedHashMap<>(initialCapacity);
                // Indexes manifests by partIndex; a later manifest with the same index replaces an
                // earlier one.
                for (Object manifest : manifests) {
                    manifestsByPart.put(((CloudMorningAudioPartManifest) manifest).partIndex, manifest);
                }
                // Each TTS part, in KindComparator order, becomes one JSON entry. A part with no
                // matching manifest gets an empty audioUrl and etag.
                for (MorningTtsPart part : (List<MorningTtsPart>) ListUtils.sortedWith(packageResult.ttsParts, new KindComparator(3))) {
                    CloudMorningAudioPartManifest manifest = (CloudMorningAudioPartManifest) manifestsByPart.get(part.partIndex);
                    JSONObject jsonObject = new JSONObject().put("partIndex", part.partIndex).put("format", part.format);
                    File partFile = part.audioFile;
                    // byteLength is the file's length when the part has a file, otherwise the
                    // length of its in-memory bytes.
                    jsonObject = jsonObject.put("byteLength", partFile != null ? partFile.length() : part.audioBytes.length);
                    String audioUrl = manifest != null ? manifest.audioUrl : null;
                    if (audioUrl == null) {
                        audioUrl = "";
                    }
                    jsonObject = jsonObject.put("audioUrl", audioUrl);
                    String etag = manifest != null ? manifest.etag : null;
                    if (etag == null) {
                        etag = "";
                    }
                    partsArray.put(jsonObject.put("etag", etag));
                }
                String partsJson = partsArray.toString();
                Context context3 = service.getApplicationContext();
                ScheduleStateStore scheduleOperation = new ScheduleStateStore(context3, 0);
                Context context4 = service.getApplicationContext();
                WakeStore cacheManager = new WakeStore(context4, 1);
                GenerationPickupClaim claim = this.destroyed;
                // Extraction runs only under the claim. A null result skips promotion, and the
                // method returns false.
                File extracted = (File) scheduleOperation.runIfClaimed(claim,
                        new PromoteTask(store, job, targetMillis, prewarmStore, packageFile, claim));
                boolean promoted;
                if (extracted != null) {
                    MorningReadyArtifact artifact;
                    // The extracted file is deleted in every case: when the cache promotion
                    // returns an artifact, returns null, or throws.
                    try {
                        artifact = (MorningReadyArtifact) scheduleOperation.runIfActive(claim,
                                new PromoteCacheTask(deadline, store, job, targetMillis, prewarmStore, extracted, claim,
                                        cacheManager, config, configSnapshot, header, packageResult, partsJson,
                                        playbackTrigger, scheduleOperation, trace, voice, service));
                    } finally {
                        extracted.delete();
                    }
                    if (artifact != null) {
                        // The delivery route is set on the request only after an artifact exists,
                        // and is then published through the service.
                        request.deliveryPath = playbackTrigger == PickupTrigger.PLAYBACK_RESCUE ? RouteKind.RESCUE : RouteKind.MAINLINE;
                        service.publishIfActive(request, new PlaybackRescueTask(service, job, 1));
                        new File(artifact.audioPath).length();
                        promoted = true;
                    } else {
                        promoted = false;
                    }
                } else {
                    promoted = false;
                }
                return promoted;
            }
            // Reached only when the fetched package has no script.
            androidx.activity.e_2.throwIllegalArgument("Required value was null.");
            return null;
        } catch (Throwable failure) {
            throw sneakyThrow(failure);
        }
    }

    // Rethrows the throwable unchanged, checked or not.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
