/*
 * Mapper that, given a PlaybackDeadline, prepares a dream playback. It selects voice, background
 * music and script profile from the clip entry, fetches the generated package, and lists metadata
 * for each synthesized part. The work is then claimed through ScheduleStateStore and handed to
 * DreamRescueTask while the claim is active. When a recovered session state comes back, the
 * playback request is published through the service and that state is returned; otherwise the
 * result is null.
 */
package app.playback;

import app.chunking.ListUtils;
import cn.alravio.chenhua.ChenhuaPlaybackService;

import app.briefing.DispatchAction;
import app.morning.MorningHub;
import app.dream.AudioCacheManager;
import app.dream.CloudDreamResult;
import app.dream.DreamScriptClient;
import app.dream.GeneratedScript;
import app.dream.GenerationPickupClaim;
import app.dream.PackageFetcher;
import app.dream.PlaybackTask2;
import app.dream.PickupTrigger;
import app.dream.PlaybackDeadline;
import app.dream.PreparedPackage;
import app.dream.RouteKind;
import app.dream.TimeBudget;
import app.dream.PartCommitReporter;
import app.dream.ScheduleStateStore;
import app.dream.TtsAudioPart;
import app.dream.WakeStore;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStore;
import app.review.DeferredAction;
import app.review.TextTransform;
import app.voice.BgmEntry;
import app.voice.DreamBgmCatalog;
import app.voice.DreamScriptCatalog;
import app.voice.ParamInfo;
import app.voice.PreviewItemA;
import app.voice.VoicePreset;
import androidx.activity.ActivityCompatUnreachable;
import app.config.ClipEntry;
import functions.Mapper;

import java.io.File;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PlaybackPrepareTask
        implements Mapper {
    public final ChenhuaPlaybackService playbackService;
    public final ClipEntry sourceConfig;
    public final AudioCacheManager session;
    public final String mediaId;
    public final DreamSessionState request;
    public final GenerationPickupClaim store;
    public final PlaybackSession state;
    public final PickupTrigger mode;
    public final DreamSessionStore callback;

    public PlaybackPrepareTask(ChenhuaPlaybackService chenhuaPlaybackService, ClipEntry clipEntry, AudioCacheManager audioCacheManager, String mediaId, DreamSessionState dreamSessionState, GenerationPickupClaim generationPickupClaim, PlaybackSession playbackRequest, PickupTrigger pickupTrigger, DreamSessionStore dreamSessionStore) {
        this.playbackService = chenhuaPlaybackService;
        this.sourceConfig = clipEntry;
        this.session = audioCacheManager;
        this.mediaId = mediaId;
        this.request = dreamSessionState;
        this.store = generationPickupClaim;
        this.state = playbackRequest;
        this.mode = pickupTrigger;
        this.callback = dreamSessionStore;
    }

    @Override
    public final Object invoke(Object object) {
        try {
            PickupTrigger pickupTrigger = this.mode;
            PlaybackDeadline deadline = (PlaybackDeadline) object;
            ChenhuaPlaybackService service = this.playbackService;
            MorningHub catalogContext = new MorningHub(Objects.requireNonNull(service.getApplicationContext()), 27);
            ClipEntry clipEntry = this.sourceConfig;
            // Voice and music are chosen by id against the catalog context, while the script
            // profile is found by its id alone or falls back to the default.
            VoicePreset preset = PreviewItemA.selectDreamVoice(clipEntry.voiceId, catalogContext);
            BgmEntry bgm = DreamBgmCatalog.selectDreamPreset(clipEntry.bgmId, catalogContext);
            ParamInfo param = DreamScriptCatalog.findProfileOrDefault(clipEntry.scriptProfileId);
            long startedAt = deadline.sessionId;
            TimeBudget trace = deadline.reporter;
            AudioCacheManager cache = this.session;
            PackageFetcher fetcher = new PackageFetcher(Objects.requireNonNull(service.getApplicationContext()), cache, this.mediaId);
            // The client is given a deferred call to the deadline's beforeNetworkRequest and a
            // PartCommitReporter over the same trace that the fetch also uses.
            DreamScriptClient client = new DreamScriptClient(Objects.requireNonNull(service.getApplicationContext()),
                    new MorningHub(Objects.requireNonNull(service.getApplicationContext()), 15), deadline.planner,
                    new DeferredAction(0, deadline, PlaybackDeadline.class, "beforeNetworkRequest", "beforeNetworkRequest()V", 19),
                    new PartCommitReporter(trace, 2));
            DreamSessionState sessionState = this.request;
            // The fetch uses the profile id, the session's target playback length and script job,
            // and the selected music's audio source.
            PreparedPackage prepared = fetcher.fetchDreamPackage(client, clipEntry, param.id, sessionState.targetPlaybackMillis,
                    sessionState.scriptJobId, sessionState.scriptJobType, bgm.audioSource, trace, null, new TextTransform(28));
            CloudDreamResult result = (CloudDreamResult) prepared.content;
            File audioFile = prepared.audioFile;
            GeneratedScript script = result.script;
            // A result without a script ends at the illegalState call with "Required value was
            // null.".
            if (script != null) {
                // Size and format of every synthesized part, in sorted order.
                JSONArray partMetadata = new JSONArray();
                // The parts are sorted with KindComparator(2).
                for (TtsAudioPart part : (List<TtsAudioPart>) ListUtils.sortedWith(result.ttsParts, new KindComparator(2))) {
                    JSONObject entry = new JSONObject().put("partIndex", part.partIndex).put("format", part.format);
                    File partFile = part.audioFile;
                    long length;
                    // byteLength comes from the file when the part has one, otherwise from its
                    // in-memory bytes; a part with no file and 48000 bytes gets 48000.
                    if (partFile != null) {
                        length = partFile.length();
                    } else {
                        length = part.audioBytes.length;
                    }
                    partMetadata.put(entry.put("byteLength", length));
                }
                String metadata = partMetadata.toString();
                ScheduleStateStore scheduleStore = new ScheduleStateStore(Objects.requireNonNull(service.getApplicationContext()), 0);
                WakeStore wakeStore = new WakeStore(Objects.requireNonNull(service.getApplicationContext()), 0);
                DreamSessionStore sessionStore = this.callback;
                GenerationPickupClaim claim = this.store;
                PlaybackTask2 pickupStep = new PlaybackTask2(sessionStore, sessionState, cache, audioFile, claim, 2);
                // runIfClaimed runs the pickup step only when the claim is held; a null file ends
                // preparation with a null result.
                File claimedFile = (File) scheduleStore.runIfClaimed(claim, pickupStep);
                if (claimedFile != null) {
                    DreamSessionState recovered;
                    // The claimed file is deleted in finally, whether the rescue task returns,
                    // returns null or throws.
                    try {
                        recovered = (DreamSessionState) scheduleStore.runIfActive(claim, new DreamRescueTask(deadline, sessionStore,
                                sessionState, cache, claimedFile, claim, wakeStore, script, result, metadata, pickupTrigger,
                                scheduleStore, preset, bgm, clipEntry, startedAt));
                    } finally {
                        claimedFile.delete();
                    }
                    if (recovered != null) {
                        // Only the PLAYBACK_RESCUE trigger is routed as RESCUE; every other
                        // trigger, null included, is routed as MAINLINE.
                        RouteKind route = pickupTrigger == PickupTrigger.PLAYBACK_RESCUE ? RouteKind.RESCUE : RouteKind.MAINLINE;
                        PlaybackSession playbackRequest = this.state;
                        // The delivery path is set on the shared request before it is published,
                        // so the published request carries the chosen route.
                        playbackRequest.deliveryPath = route;
                        service.publishIfActive(playbackRequest, new DispatchAction(service, 12, sessionState));
                        new File(recovered.audioPath).length();
                        return recovered;
                    }
                }
                // Reached when the claim step gave no file or the rescue task returned null.
                return null;
            }
            ActivityCompatUnreachable.illegalState("Required value was null.");
            return null;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
