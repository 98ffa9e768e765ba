/*
 * Turns a ready rescue artifact into a committed session state, guarded twice. It first re-checks
 * the pickup claim and gives up if it is gone. Then it hands a PlaybackRecordUpdater, built from
 * the captured fields, the artifact and the current time, to the store's updateSession. Finally it
 * checks the returned state against the values it expected. The result is the committed state, or
 * null when either check fails.
 */
package app.playback;

import cn.alravio.chenhua.ChenhuaPlaybackService;

import app.dream.CloudDreamResult;
import app.dream.DreamReadyArtifact;
import app.dream.GeneratedScript;
import app.dream.GenerationPickupClaim;
import app.dream.PickupTrigger;
import app.dream.ScheduleStateStore;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStore;
import app.config.ClipEntry;
import app.voice.BgmEntry;
import app.voice.VoicePreset;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

// Commits the ready rescue audio to the session store while the pickup claim is still held.
public final class DreamRescueCommit implements functions.Mapper {
    public final ScheduleStateStore claimer;
    public final GenerationPickupClaim claimKey;
    public final DreamSessionStore store;
    public final DreamSessionState initialState;
    public final File outputFile;
    public final VoicePreset scheduler;
    public final BgmEntry limits;
    public final ClipEntry media;
    public final long sessionId;
    public final GeneratedScript options;
    public final CloudDreamResult policy;
    public final PickupTrigger fallback;

    public DreamRescueCommit(ScheduleStateStore claimer, GenerationPickupClaim claimKey, DreamSessionStore store, DreamSessionState initialState, File outputFile, VoicePreset scheduler, BgmEntry limits, ClipEntry media, long sessionId, GeneratedScript options, CloudDreamResult policy, PickupTrigger fallback) {
        this.claimer = claimer;
        this.claimKey = claimKey;
        this.store = store;
        this.initialState = initialState;
        this.outputFile = outputFile;
        this.scheduler = scheduler;
        this.limits = limits;
        this.media = media;
        this.sessionId = sessionId;
        this.options = options;
        this.policy = policy;
        this.fallback = fallback;
    }

    @Override
    public final Object invoke(Object obj) {
        // The store key is the string id from initialState; the long sessionId field is only
        // passed through to the updater.
        String sessionId = this.initialState.sessionId;
        DreamReadyArtifact ready = (DreamReadyArtifact) obj;
        ThreadPoolExecutor executor = ChenhuaPlaybackService.playbackExecutor;
        ready.getClass();
        // Checked before building the updater so a lost claim leaves the store untouched.
        if (!this.claimer.checkActiveClaim(this.claimKey)) {
            z5.d1_2.a("dream_rescue_claim_lost_after_ready");
            return null;
        }
        final PlaybackRecordUpdater playbackRecordUpdater = new PlaybackRecordUpdater(this.initialState, this.outputFile, this.scheduler, this.limits, this.media, this.sessionId, this.options, this.policy, ready, this.fallback, System.currentTimeMillis());
        DreamSessionState committed = this.store.updateSession(sessionId, playbackRecordUpdater);
        // The store result must echo what this commit wrote. For example, if operationEpoch came
        // back 5 while initialState had 4, or audioPath differs from outputFile's absolute path,
        // the write is treated as not applied and null is returned.
        if (committed == null
                || !committed.sessionId.equals(sessionId)
                || committed.targetPlaybackMillis != this.initialState.targetPlaybackMillis
                || committed.operationEpoch != this.initialState.operationEpoch
                || committed.readyCommittedAtMillis != ready.committedAtMillis
                || !committed.audioPath.equals(this.outputFile.getAbsolutePath())) {
            z5.d1_2.a("dream_rescue_state_commit_failed");
            return null;
        }
        return committed;
    }
}
