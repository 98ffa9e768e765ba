/*
 * Commits a ready dream package once its playback alarm is confirmed. invoke receives the
 * DreamReadyArtifact, calls DreamPreparer.verifyFinalization with a stage label before each step,
 * schedules the playback alarm, then writes the session through sessionStore.updateSession with a
 * SessionRecordBuilder built from the captured fields. The stored session is checked against the
 * captured session and artifact, and a mismatch throws GenerationException. On success it sets the
 * shared committed and inFlight flags, cancels recovery and pickup alarms, deletes the cached
 * package parts and returns the audio file, artifact and session as a Triple; an unconfirmed alarm
 * returns null.
 */
package app.playback;

import android.content.Context;
import app.config.ClipEntry;
import app.dream.CloudDreamResult;
import app.dream.CloudScriptHandoff;
import app.dream.DreamReadyArtifact;
import app.dream.GenerationException;
import app.dream.GenerationPickupClaim;
import app.dream.PickupTrigger;
import app.dream.ScheduleStateStore;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;
import app.dream.session.DreamSessionStore;
import app.dream.support.PayHelper;
import app.voice.BgmEntry;
import app.voice.ParamInfo;
import app.voice.VoicePreset;
import kotlin.Triple;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class DreamPlaybackCommitter implements functions.Mapper {
    public final DreamPreparer preparer;
    public final String sessionId;
    /**
     * Used both as the alarm's run id and as the target playback time the committed session must
     * carry.
     */
    public final long runId;
    public final DreamSessionStore sessionStore;
    public final DreamSessionState session;
    /**
     * Shared with the caller; set to true only after the stored session passes every check.
     */
    public final AtomicBoolean committed;
    /**
     * Shared with the caller; cleared in the same success path right after committed is set, and
     * left untouched when the alarm is unconfirmed or the check throws.
     */
    public final AtomicBoolean inFlight;
    public final CloudScriptHandoff handoff;
    public final File audioFile;
    public final ScheduleStateStore scheduleStateStore;
    public final GenerationPickupClaim pickupClaim;
    public final PickupMode pickupMode;
    public final GenerationPickupClaim fallbackClaim;
    public final VoicePreset voicePreset;
    public final BgmEntry bgmEntry;
    public final ClipEntry clipEntry;
    public final DreamScriptSelection scriptSelection;
    public final ParamInfo paramInfo;
    public final CloudDreamResult dreamResult;
    public final long requestedAtMillis;
    public final AtomicReference resultRef;
    public final long deadlineMillis;
    public final PickupTrigger pickupTrigger;

    public DreamPlaybackCommitter(DreamPreparer dreamPreparer, String str, long j, DreamSessionStore dreamSessionStore, DreamSessionState dreamSessionState, AtomicBoolean atomicBoolean, AtomicBoolean atomicBoolean2, CloudScriptHandoff cloudScriptHandoff, File file, ScheduleStateStore scheduleStateStore, GenerationPickupClaim generationPickupClaim, PickupMode pickupMode, GenerationPickupClaim generationPickupClaim2, VoicePreset voicePreset, BgmEntry bgmEntry, ClipEntry clipEntry, DreamScriptSelection dreamScriptSelection, ParamInfo paramInfo, CloudDreamResult cloudDreamResult, long j2, AtomicReference atomicReference, long j3, PickupTrigger pickupTrigger) {
        this.preparer = dreamPreparer;
        this.sessionId = str;
        this.runId = j;
        this.sessionStore = dreamSessionStore;
        this.session = dreamSessionState;
        this.committed = atomicBoolean;
        this.inFlight = atomicBoolean2;
        this.handoff = cloudScriptHandoff;
        this.audioFile = file;
        this.scheduleStateStore = scheduleStateStore;
        this.pickupClaim = generationPickupClaim;
        this.pickupMode = pickupMode;
        this.fallbackClaim = generationPickupClaim2;
        this.voicePreset = voicePreset;
        this.bgmEntry = bgmEntry;
        this.clipEntry = clipEntry;
        this.scriptSelection = dreamScriptSelection;
        this.paramInfo = paramInfo;
        this.dreamResult = cloudDreamResult;
        this.requestedAtMillis = j2;
        this.resultRef = atomicReference;
        this.deadlineMillis = j3;
        this.pickupTrigger = pickupTrigger;
    }

    @Override
    public final Object invoke(Object obj) {
        DreamReadyArtifact readyArtifact = (DreamReadyArtifact) obj;
        // Stage checks come before each side effect: this one precedes the alarm, the next one the
        // session write, the last one the cleanup.
        DreamPreparer.verifyFinalization(this.scheduleStateStore, this.pickupClaim, this.runId, this.pickupMode, this.preparer, this.sessionId, this.fallbackClaim, this.sessionStore, "dream_package_alarm_commit");
        AlarmScheduler alarmScheduler = new AlarmScheduler(Objects.requireNonNull(this.preparer.getApplicationContext()));
        long j = this.runId;
        String str = this.sessionId;
        // Only a TimedSuccess from the guarded scheduler continues; any other result skips the
        // session write and reaches the null return.
        if (alarmScheduler.scheduleDreamPlaybackGuarded(j, str) instanceof TimedSuccess) {
            DreamPreparer.verifyFinalization(this.scheduleStateStore, this.pickupClaim, this.runId, this.pickupMode, this.preparer, this.sessionId, this.fallbackClaim, this.sessionStore, "dream_package_session_commit");
            DreamSessionState dreamSessionState = this.session;
            File file = this.audioFile;
            VoicePreset voicePreset = this.voicePreset;
            BgmEntry bgmEntry = this.bgmEntry;
            ClipEntry clipEntry = this.clipEntry;
            DreamScriptSelection dreamScriptSelection = this.scriptSelection;
            ParamInfo paramInfo = this.paramInfo;
            CloudDreamResult dreamResult = this.dreamResult;
            long j2 = this.requestedAtMillis;
            AtomicReference atomicReference = this.resultRef;
            long j3 = this.deadlineMillis;
            PickupTrigger pickupTrigger = this.pickupTrigger;
            // The builder gets every captured input plus the ready artifact; the store may return
            // null, which the next check treats as a lost race.
            DreamSessionState updateSession = this.sessionStore.updateSession(str, new SessionRecordBuilder(this.preparer, dreamSessionState, j, file, voicePreset, bgmEntry, clipEntry, dreamScriptSelection, str, paramInfo, dreamResult, j2, atomicReference, readyArtifact, j3, pickupTrigger));
            // Five conditions must all hold: same session id, target playback time equal to runId,
            // operation epoch unchanged from the captured session, status READY, and
            // readyCommittedAtMillis equal to the artifact's committedAtMillis. For example, a
            // session that another owner rewrote with a different epoch fails the third test, and
            // the commit throws instead of cleaning up.
            if (!Intrinsics.areEqual(updateSession != null ? updateSession.sessionId : null, str) || updateSession.targetPlaybackMillis != j || updateSession.operationEpoch != dreamSessionState.operationEpoch || updateSession.status != DreamSessionStatus.READY || updateSession.readyCommittedAtMillis != readyArtifact.committedAtMillis) {
                throw new GenerationException("prepare_timeout: dream playback owner won commit race", null);
            }
            DreamPreparer.verifyFinalization(this.scheduleStateStore, this.pickupClaim, this.runId, this.pickupMode, this.preparer, this.sessionId, this.fallbackClaim, this.sessionStore, "dream_package_terminal_cleanup");
            // The flags change only here, after the stored session has been confirmed as this
            // commit's own.
            this.committed.set(true);
            this.inFlight.set(false);
            AlarmScheduler alarmScheduler2 = new AlarmScheduler(Objects.requireNonNull(this.preparer.getApplicationContext()));
            String str2 = this.sessionId;
            // Once the session is READY, the recovery alarm for this session and the pickup alarms
            // for this run are cancelled.
            alarmScheduler2.cancelDreamRecovery(str2);
            new AlarmScheduler(Objects.requireNonNull(this.preparer.getApplicationContext())).cancelDreamPickups(this.runId, str2);
            Object requireNonNull = Objects.requireNonNull(this.preparer.getApplicationContext());
            String str3 = this.handoff.jobId;
            // The cached parts are removed under the handoff's jobId in the "dream_package_parts"
            // area.
            PayHelper.deleteCacheEntry((Context) requireNonNull, "dream_package_parts", str3);
            return new Triple(file, readyArtifact, updateSession);
        }
        // Alarm not confirmed: the session is not written, both flags stay as they were and null
        // is returned.
        z5.d1_2.a("dream_playback_alarm_unconfirmed");
        return null;
    }
}
