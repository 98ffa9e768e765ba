/*
 * Runs the pickup of a cloud-generated dream package for one session. runPickup reloads the
 * session, checks that it is still waiting for playback, takes a wake claim and fetches the
 * package through PackageFetcher. It then hands the script, the part metadata and the staged audio
 * to runPickupClaim. runPickupClaim runs two steps under the schedule state store: a
 * part-preparation step while the spec is claimed, then a pickup job while it is active, and it
 * deletes the staged file afterwards. canResume and isSameJob decide whether the stored session
 * still matches the one being worked on, and pickupBlocked can stop work at those checks. Stage
 * changes go through publishState, which updates the session and sends the package-scoped state
 * broadcast.
 */
package app.dream;

import app.chunking.SetUtils;
import app.text.StringUtils;
import android.content.ContextWrapper;
import android.content.Intent;

import app.chunking.ListUtils;
import kotlin.collections.builders.ListBuilder;
import app.config.ClipEntry;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;
import app.dream.session.DreamSessionStore;
import support.AppUtils;
import app.dream.support.PayHelper;
import app.io.FileUtils;
import app.logging.Logger;
import app.morning.MorningHub;
import app.playback.InvertedCheckSupplier;
import app.playback.RepeatingTaskScope;
import app.lang.Artwork;
import app.review.TextTransform;
import java.nio.charset.StandardCharsets;
import kotlin.Unit;
import app.voice.BgmEntry;
import app.voice.DreamBgmCatalog;
import app.voice.DreamScriptCatalog;
import app.voice.ParamInfo;
import app.voice.VoicePreset;
import app.voice.PreviewItemA;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DreamPickup2 extends ContextWrapper {
    /**
     * Supplier consulted in canResume and before a pending state is published; a true result
     * blocks the resume and suppresses the pending update.
     */
    public final InvertedCheckSupplier pickupBlocked;

    /**
     * Only the scope's application context is kept, so every getApplicationContext call in this
     * class resolves to it.
     */
    public DreamPickup2(RepeatingTaskScope scope, InvertedCheckSupplier pickupBlocked) {
        super(scope.getApplicationContext());
        this.pickupBlocked = pickupBlocked;
    }

    /**
     * True only if the existing session is not superseded and its session id, target time, config
     * snapshot, script job id and operation epoch all match. The existing copy must also have
     * recorded no mainline failure, rescue start or playback start; those timestamps are checked
     * on existing only. For example, an existing session with playbackStartedAtMillis of 5 never
     * matches, even against an otherwise identical incoming one.
     */
    public static boolean isSameJob(DreamSessionState existing, DreamSessionState incoming) {
        return !existing.superseded && existing.sessionId.equals(incoming.sessionId)
                && existing.targetPlaybackMillis == incoming.targetPlaybackMillis
                && existing.configJson.equals(incoming.configJson)
                && existing.scriptJobId.equals(incoming.scriptJobId)
                && existing.operationEpoch == incoming.operationEpoch
                && existing.mainlineFailureAtMillis <= 0L
                && existing.rescueStartedAtMillis <= 0L
                && existing.playbackStartedAtMillis <= 0L;
    }

    /**
     * Hashes the UTF-8 bytes of input with SHA-256 and writes each of the 32 digest bytes as two
     * lowercase hex digits, giving 64 characters. %02x on a Byte prints a negative value in its
     * unsigned form, so -1 becomes "ff" and 10 becomes "0a".
     */
    public static String sha256Hex(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = input.getBytes(StandardCharsets.UTF_8);
            byte[] hash = digest.digest(bytes);
            StringBuilder builder = new StringBuilder();
            for (byte value : hash) {
                builder.append(String.format("%02x", Byte.valueOf(value)));
            }
            return builder.toString();
        } catch (Throwable thrown) {
            // Any failure, including a missing algorithm, is rethrown as is without being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Both steps run through stateStore: runIfClaimed with PartPreparationTask yields the staged
     * audio file, and runIfActive with PickupJob then consumes it. A null file from the first step
     * is only logged, while a null result from the second throws dream_pickup_claim_lost.
     */
    public final void runPickupClaim(DreamSessionStore sessionStore, DreamSessionState currentSession,
            ScheduleStateStore stateStore, GenerationPickupClaim spec, File partsTemp, String title, String text,
            String parseMethod, String provider, String contextSummary, String renderedPromptHash,
            Map dreamIntention, ArrayList partIndexes, String partsJson, String voicePresetId, String bgmId,
            String paramKey, String searchMetaJson, PickupTrigger origin) {
        AudioCacheManager cacheManager = new AudioCacheManager(Objects.requireNonNull(getApplicationContext()));
        WakeStore wakeStore = new WakeStore(Objects.requireNonNull(getApplicationContext()), 0);
        // Mutable holder shared with PickupJob; the finally block deletes whatever file it holds
        // once that job returns or throws.
        Artwork stagedFile = new Artwork(false);
        File claimedFile = (File) stateStore.runIfClaimed(spec,
                new PartPreparationTask(this, sessionStore, currentSession, stateStore, spec, cacheManager, partsTemp,
                        0));
        if (claimedFile != null) {
            stagedFile.value = claimedFile;
            try {
                if ((Unit) stateStore.runIfActive(spec,
                        new PickupJob(this, sessionStore, currentSession, stateStore, spec, cacheManager, stagedFile,
                                wakeStore, title, text, searchMetaJson, partIndexes, partsJson, origin, paramKey,
                                contextSummary, dreamIntention, voicePresetId, bgmId, parseMethod, provider,
                                renderedPromptHash)) == null) {
                    throw new IllegalStateException("dream_pickup_claim_lost");
                }
            } finally {
                // Runs on success and on failure, so the staged file is removed either way; the
                // result of delete is ignored.
                File staged = (File) stagedFile.value;
                if (staged != null) {
                    staged.delete();
                }
            }
            return;
        }
        // Reached when the claimed step returned no file. Nothing is thrown, so runPickup goes on
        // with its cleanup and broadcast.
        Logger.warn("dream_pickup_claim_lost");
    }

    public final boolean canResume(DreamSessionStore sessionStore, DreamSessionState currentSession,
            ScheduleStateStore stateStore, GenerationPickupClaim spec) {
        String id = currentSession.sessionId;
        // The comparison uses the persisted copy, so changes written to the store since
        // currentSession was read make the resume fail.
        DreamSessionState stored = sessionStore.findById(id);
        // The checks short-circuit in order, so pickupBlocked is invoked only once a stored
        // session exists.
        if (stored != null && !(Boolean) this.pickupBlocked.invoke() && stateStore.checkActiveClaim(spec)
                && isSameJob(stored, currentSession)
                && SetUtils.setOf(new DreamSessionStatus[]{DreamSessionStatus.CREATED, DreamSessionStatus.PREPARING})
                        .contains(stored.status)) {
            // The wake claim is attempted last, only after every other check has passed, so a
            // failed check never takes it.
            if (new WakeStore(getApplicationContext(), 2).tryClaim("dream", id, currentSession.targetPlaybackMillis,
                    false)) {
                return true;
            }
        }
        return false;
    }

    /**
     * ownerId is the session id. The method returns quietly when no such session exists, publishes
     * pickup_missing_job when the session is not eligible, and otherwise runs the whole
     * fetch-and-claim path. Checked exceptions, including JSONException, escape unwrapped through
     * sneakyThrow.
     */
    public final void runPickup(String ownerId, long targetMillis, PickupTrigger origin, GenerationPickupClaim spec,
            TimeBudget budget, HttpRequestClient httpClient) throws JSONException {
        try {
            // getClass throws NullPointerException early for a null owner id or spec.
            ownerId.getClass();
            spec.getClass();
            DreamSessionStore sessionStore = new DreamSessionStore(Objects.requireNonNull(getApplicationContext()));
            DreamSessionState session = sessionStore.findById(ownerId);
            if (session == null) {
                return;
            }
            String scriptJobType = session.scriptJobType;
            String scriptJobId = session.scriptJobId;
            // Eligible only when the session is not superseded, is scheduled for exactly
            // targetMillis, is still CREATED or PREPARING, and has no failure, rescue or playback
            // recorded.
            if (!session.superseded && session.targetPlaybackMillis == targetMillis
                    && SetUtils.setOf(new DreamSessionStatus[]{DreamSessionStatus.CREATED, DreamSessionStatus.PREPARING})
                            .contains(session.status)
                    && session.mainlineFailureAtMillis <= 0L && session.rescueStartedAtMillis <= 0L
                    && session.playbackStartedAtMillis <= 0L) {
                // tryClaim runs before the job id and type checks, so it is attempted even when
                // the job then turns out to be missing or of another type.
                if (new WakeStore(getApplicationContext(), 2).tryClaim("dream", session.sessionId, targetMillis, false)
                        && !StringUtils.isBlank(scriptJobId) && scriptJobType.equals("dream_package")) {
                    ScheduleStateStore stateStore = new ScheduleStateStore(getApplicationContext(), 0);
                    Object cacheCompanion = AudioCacheManager.Companion;
                    File ownerDir = new AudioCacheManager(Objects.requireNonNull(getApplicationContext()))
                            .createTempDir(ownerId);
                    // One scratch directory per claim epoch under the owner's temp dir; the
                    // finally block below removes it on every exit path.
                    File pickupDir = new File(ownerDir, "pickup_" + spec.epoch);
                    pickupDir.mkdirs();
                    try {
                        // Published before the config is parsed, so a snapshot that fails to parse
                        // still leaves pickup_started in the session.
                        publishState(ownerId, targetMillis, "pickup_started", "");
                        ClipEntry voiceConfig = AppUtils.parseVoiceConfig(session.configJson);
                        if (voiceConfig == null) {
                            throw new IllegalStateException("dream_pickup_snapshot_invalid");
                        }
                        // The script profile id serves as paramKey, which picks the script profile
                        // and is passed on with the result.
                        String paramKey = voiceConfig.scriptProfileId;
                        MorningHub catalogSource = new MorningHub(getApplicationContext(), 27);
                        List presetEntries = PreviewItemA.VOICE_PRESETS;
                        // Voice and background music are resolved from the ids in the session's
                        // own config snapshot.
                        VoicePreset voicePreset = PreviewItemA.selectDreamVoice(voiceConfig.voiceId, catalogSource);
                        ListBuilder bgmEntries = DreamBgmCatalog.dreamBgms;
                        BgmEntry bgmEntry = DreamBgmCatalog.selectDreamPreset(voiceConfig.bgmId, catalogSource);
                        List paramEntries = DreamScriptCatalog.PROFILES;
                        ParamInfo paramInfo = DreamScriptCatalog.findProfileOrDefault(paramKey);
                        MorningHub progressSink = new MorningHub(ownerId, 16, this);
                        // Re-checked right before the network fetch, since the stored session may
                        // have changed while the catalogs were read; this also retries the wake
                        // claim.
                        if (!canResume(sessionStore, session, stateStore, spec)) {
                            throw new IllegalStateException("dream_pickup_owner_changed");
                        }
                        Object fetchQueue = PackageFetcher.QUEUE;
                        PackageFetcher fetcher = new PackageFetcher(getApplicationContext(),
                                new AudioCacheManager(Objects.requireNonNull(getApplicationContext())), ownerId);
                        DreamScriptClient scriptClient = new DreamScriptClient(getApplicationContext(),
                                new MorningHub(getApplicationContext(), 15), httpClient,
                                new PartCommitReporter(budget, 0), 8);
                        // The package is fetched for the session's original script job, with the
                        // chosen music track's audio source and the caller's time budget.
                        PreparedPackage prepared = fetcher.fetchDreamPackage(scriptClient, voiceConfig, paramInfo.id,
                                targetMillis, scriptJobId, scriptJobType, bgmEntry.audioSource, budget, progressSink,
                                new TextTransform(28));
                        CloudDreamResult content = (CloudDreamResult) prepared.content;
                        File audioFile = prepared.audioFile;
                        GeneratedScript script = content.script;
                        List ttsParts = content.ttsParts;
                        if (script == null) {
                            throw new IllegalArgumentException("Required value was null.");
                        }
                        String title = script.title;
                        String text = script.joinSegments();
                        String parseMethod = script.parseMethod;
                        String provider = content.provider;
                        String contextSummary = content.contextSummary;
                        String renderedPromptHash = content.renderedPromptHash;
                        Map dreamIntention = content.dreamIntention;
                        // partIndexes keeps the order in which the parts arrive, while partsJson
                        // below is sorted with SortComparator(3).
                        int partCount = ListUtils.collectionSizeOrDefault(ttsParts);
                        ArrayList partIndexes = new ArrayList<>(partCount);
                        for (TtsAudioPart part : (Iterable<TtsAudioPart>) ttsParts) {
                            partIndexes.add(Integer.valueOf(part.partIndex));
                        }
                        JSONArray partsArray = new JSONArray();
                        for (TtsAudioPart part : (List<TtsAudioPart>) ListUtils.sortedWith(ttsParts,
                                new SortComparator(3))) {
                            JSONObject entry = new JSONObject().put("partIndex", part.partIndex)
                                    .put("format", part.format);
                            File partFile = part.audioFile;
                            long length;
                            // Parts stored on disk report the file's length, others the size of
                            // their in-memory bytes. A 48000-byte file gives byteLength 48000, and
                            // a 1024-byte array gives 1024.
                            if (partFile != null) {
                                length = partFile.length();
                            } else {
                                length = part.audioBytes.length;
                            }
                            partsArray.put(entry.put("byteLength", length).put("audioUrl", part.audioUrl)
                                    .put("etag", part.etag));
                        }
                        String partsJson = partsArray.toString();
                        runPickupClaim(sessionStore, session, stateStore, spec, audioFile, title, text, parseMethod,
                                provider, contextSummary, renderedPromptHash, dreamIntention, partIndexes, partsJson,
                                voicePreset.id, bgmEntry.id, paramKey, content.searchMetaJson, origin);
                        // These cleanup steps run whenever runPickupClaim returns normally,
                        // including when it only logged a lost claim; if it throws, the cached
                        // parts entry for scriptJobId is kept.
                        PayHelper.deleteCacheEntry(getApplicationContext(), "dream_package_parts", scriptJobId);
                        // Dream audio cleanup is given the sessions returned by
                        // getRecentSessions(10).
                        new MorningHub(getApplicationContext(), 19).cleanupDreamAudio(sessionStore.getRecentSessions(10));
                        sendBroadcast(new Intent("com.example.app.DREAM_STATE_CHANGED").setPackage(getPackageName()));
                    } catch (Exception failure) {
                        // a pending cloud script job is reported instead of being propagated
                        if (!(failure instanceof CloudScriptJobPendingException)) {
                            // Every other exception propagates unchanged to the outer handler.
                            throw failure;
                        }
                        CloudScriptJobPendingException pending = (CloudScriptJobPendingException) failure;
                        EventTelemetry telemetry = EventTelemetry.instance;
                        // The pending job is recorded as a failure under dream_package before any
                        // state is published.
                        EventTelemetry.recordFailure(ownerId, "dream_package", pending);
                        // The pending stage is written only while pickup is unblocked and this
                        // spec still holds the active claim, so a run that lost its claim leaves
                        // the session unchanged.
                        if (!(Boolean) this.pickupBlocked.invoke() && stateStore.checkActiveClaim(spec)) {
                            publishState(ownerId, targetMillis, "package_pending", pending.reason);
                        }
                    } finally {
                        // Removes the per-epoch scratch directory whether the pickup finished, is
                        // pending or failed.
                        FileUtils.delete(pickupDir);
                    }
                    return;
                }
            }
            // Reached for an ineligible session, a failed wake claim, a blank job id or a job type
            // other than dream_package.
            publishState(ownerId, targetMillis, "pickup_missing_job", "");
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Stores the stage and detail through a PreparingTransition for targetMillis, then sends the
     * state-changed broadcast limited to this package.
     */
    public final void publishState(String ownerId, long targetMillis, String stage, String detail) {
        new DreamSessionStore(Objects.requireNonNull(getApplicationContext())).updateSession(ownerId,
                new PreparingTransition(targetMillis, detail, stage));
        sendBroadcast(new Intent("com.example.app.DREAM_STATE_CHANGED").setPackage(getPackageName()));
    }

    /**
     * Throws the given throwable unchanged. The unchecked cast is erased, so checked exceptions
     * pass without a throws clause, and the RuntimeException return type lets callers write throw
     * sneakyThrow(t) even though it never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
