/*
 * An action that turns a prepared dream session's cached audio into an encoded artifact and
 * commits the playback package. It first verifies finalization ownership, then reloads the session
 * and checks that nothing it depends on has changed. It then encodes the audio for the claim's
 * epoch and verifies ownership again. Finally it runs a PayloadBuilder, a DreamPlaybackCommitter
 * and a PlaybackDispatcher through PreparationUtils.runWithRollback and returns the resulting
 * Triple. A failed check throws before anything is committed.
 */
package app.playback;

import app.chunking.SetUtils;
import app.tuple.Triple;
import app.config.ClipEntry;
import app.dream.AudioCacheManager;
import app.dream.CloudDreamResult;
import app.dream.CloudScriptHandoff;
import app.dream.GenerationException;
import app.dream.GenerationPickupClaim;
import app.dream.PayloadBuilder;
import app.dream.PickupTrigger;
import app.dream.PlaybackDispatcher;
import app.dream.ScheduleStateStore;
import app.dream.WakeStore;
import app.voice.BgmEntry;
import app.voice.ParamInfo;
import app.voice.VoicePreset;
import app.prep.PreparationUtils;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;
import app.dream.session.DreamSessionStore;
import app.lang.Artwork;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class DreamPromoteTask implements functions.Action {
    public final AudioCacheManager cacheManager;
    public final GenerationPickupClaim claim;
    public final Artwork artwork;
    public final ScheduleStateStore scheduleStore;
    public final PickupMode pickupMode;
    public final DreamPreparer preparer;
    public final GenerationPickupClaim ownerClaim;
    public final CloudDreamResult cloudResult;
    public final String searchMetaJson;
    public final PickupTrigger trigger;
    public final AtomicBoolean readyFlag;
    public final AtomicBoolean releasedFlag;
    public final VoicePreset voicePreset;
    public final BgmEntry bgmEntry;
    public final ClipEntry clipEntry;
    public final ParamInfo paramInfo;
    public final long startTimeMillis;
    public final AtomicReference pendingRef;
    public final long deadlineMillis;
    public final DreamSessionStore store;
    public final String sessionId;
    public final DreamSessionState expectedState;
    public final long targetPlaybackMillis;
    public final CloudScriptHandoff scriptHandoff;
    public final File cacheFile;
    public final WakeStore wakeStore;
    public final long expiresAtMillis;
    public final DreamScriptSelection selection;

    /**
     * Stores its arguments only. The two AtomicBoolean flags and the AtomicReference are later
     * handed unchanged to the DreamPlaybackCommitter. Whatever the committer writes into them is
     * therefore visible to the code that created this task.
     */
    public DreamPromoteTask(DreamSessionStore dreamSessionStore, String str, DreamSessionState dreamSessionState, long j, CloudScriptHandoff cloudScriptHandoff, AudioCacheManager audioCacheManager, File file, GenerationPickupClaim generationPickupClaim, Artwork artwork, ScheduleStateStore scheduleStateStore, PickupMode pickupMode, DreamPreparer dreamPreparer, GenerationPickupClaim generationPickupClaim2, WakeStore wakeStore, long j2, DreamScriptSelection dreamScriptSelection, CloudDreamResult cloudDreamResult, String str2, PickupTrigger pickupTrigger, AtomicBoolean atomicBoolean, AtomicBoolean atomicBoolean2, VoicePreset voicePreset, BgmEntry bgmEntry, ClipEntry clipEntry, ParamInfo paramInfo, long j3, AtomicReference atomicReference, long j4) {
        this.store = dreamSessionStore;
        this.sessionId = str;
        this.expectedState = dreamSessionState;
        this.targetPlaybackMillis = j;
        this.scriptHandoff = cloudScriptHandoff;
        this.cacheManager = audioCacheManager;
        this.cacheFile = file;
        this.claim = generationPickupClaim;
        this.artwork = artwork;
        this.scheduleStore = scheduleStateStore;
        this.pickupMode = pickupMode;
        this.preparer = dreamPreparer;
        this.ownerClaim = generationPickupClaim2;
        this.wakeStore = wakeStore;
        this.expiresAtMillis = j2;
        this.selection = dreamScriptSelection;
        this.cloudResult = cloudDreamResult;
        this.searchMetaJson = str2;
        this.trigger = pickupTrigger;
        this.readyFlag = atomicBoolean;
        this.releasedFlag = atomicBoolean2;
        this.voicePreset = voicePreset;
        this.bgmEntry = bgmEntry;
        this.clipEntry = clipEntry;
        this.paramInfo = paramInfo;
        this.startTimeMillis = j3;
        this.pendingRef = atomicReference;
        this.deadlineMillis = j4;
    }

    @Override // functions.Action
    public final Object invoke() {
        // First ownership checkpoint, tagged dream_package_audio_promote. Its return value is
        // ignored, so it can halt the promotion only by throwing.
        DreamPreparer.verifyFinalization(this.scheduleStore, this.claim, this.targetPlaybackMillis, this.pickupMode, this.preparer, this.sessionId, this.ownerClaim, this.store, "dream_package_audio_promote");
        DreamSessionState findById = this.store.findById(this.sessionId);
        if (findById == null) {
            throw new GenerationException("prepare_timeout: dream session disappeared", null);
        }
        // This check is stricter than the one in DreamPrepareTask. Besides supersession, epoch and
        // the three timestamps, the session must still have this task's target time, config JSON
        // and script job id, and its status must be CREATED or PREPARING. Example: a session
        // rescheduled to a different targetPlaybackMillis, or already beyond PREPARING, throws
        // here.
        if (findById.superseded || findById.operationEpoch != this.expectedState.operationEpoch || findById.targetPlaybackMillis != this.targetPlaybackMillis || !findById.configJson.equals(this.expectedState.configJson) || !findById.scriptJobId.equals(this.scriptHandoff.jobId) || findById.mainlineFailureAtMillis > 0 || findById.rescueStartedAtMillis > 0 || findById.playbackStartedAtMillis > 0 || !SetUtils.setOf(new DreamSessionStatus[]{DreamSessionStatus.CREATED, DreamSessionStatus.PREPARING}).contains(findById.status)) {
            throw new GenerationException("prepare_timeout: dream session ownership changed", null);
        }
        GenerationPickupClaim generationPickupClaim = this.claim;
        // Encoding uses the same claim epoch that the copy step in DreamPrepareTask uses.
        File encodeDreamAudio = this.cacheManager.encodeDreamAudio(this.sessionId, this.cacheFile, generationPickupClaim.epoch);
        // The shared Artwork holder is cleared once encoding succeeds. From here on the encoded
        // file travels only through the payload builder and the committer.
        this.artwork.value = null;
        // Second checkpoint, tagged dream_package_artifact_commit. It catches ownership lost
        // during encoding before the commit below starts.
        DreamPreparer.verifyFinalization(this.scheduleStore, this.claim, this.targetPlaybackMillis, this.pickupMode, this.preparer, this.sessionId, this.ownerClaim, this.store, "dream_package_artifact_commit");
        // runWithRollback receives three parts: the payload builder, which is given the encoded
        // file and the wake store; the committer, which is given the encoded file and every shared
        // flag and deadline; and a PlaybackDispatcher on the same wake store. The result is cast
        // to Triple.
        return (Triple) PreparationUtils.runWithRollback(new PayloadBuilder(this.wakeStore, this.sessionId, this.targetPlaybackMillis, this.expiresAtMillis, this.expectedState, this.scriptHandoff, this.selection, this.cloudResult, encodeDreamAudio, this.searchMetaJson, this.trigger), new DreamPlaybackCommitter(this.preparer, this.sessionId, this.targetPlaybackMillis, this.store, this.expectedState, this.readyFlag, this.releasedFlag, this.scriptHandoff, encodeDreamAudio, this.scheduleStore, this.claim, this.pickupMode, this.ownerClaim, this.voicePreset, this.bgmEntry, this.clipEntry, this.selection, this.paramInfo, this.cloudResult, this.startTimeMillis, this.pendingRef, this.deadlineMillis, this.trigger), new PlaybackDispatcher(this.wakeStore, 2));
    }
}
