/*
 * Finishes a dream pickup once its ready artifact arrives. invoke schedules the guarded playback
 * alarm for the session's target time. It then commits the ready state through the session store,
 * using a ReadyStateMapper built from the held job, voice, music and script fields. Returning Unit
 * means the commit held and the pickup alarms were cancelled. Returning null means the alarm or
 * the commit was not confirmed, and a log line says which.
 */
package app.dream;

import java.io.File;
import java.util.Map;
import java.util.Objects;

import functions.Mapper;
import kotlin.Unit;
import app.logging.Logger;
import app.playback.AlarmScheduler;
import app.playback.TimedSuccess;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;
import app.dream.session.DreamSessionStore;

public final class DreamPickup implements Mapper {
    public final DreamSessionState session;
    public final DreamPickup2 worker;
    public final DreamSessionStore store;
    public final File directory;
    public final String jobId;
    public final String jobType;
    /**
     * partUrls, the script and the metadata fields are passed untouched to ReadyStateMapper.
     */
    public final Map partUrls;
    public final String script;
    public final String title;
    public final String voiceId;
    public final String voiceName;
    public final String bgmId;
    public final String bgmTitle;
    public final String locale;
    public final PickupTrigger trigger;

    public DreamPickup(DreamPickup2 worker, DreamSessionState session, DreamSessionStore store, File directory, String jobId, String jobType, Map partUrls, String script, String title, String voiceId, String voiceName, String bgmId, String bgmTitle, String locale, PickupTrigger trigger) {
        this.worker = worker;
        this.session = session;
        this.store = store;
        this.directory = directory;
        this.jobId = jobId;
        this.jobType = jobType;
        this.partUrls = partUrls;
        this.script = script;
        this.title = title;
        this.voiceId = voiceId;
        this.voiceName = voiceName;
        this.bgmId = bgmId;
        this.bgmTitle = bgmTitle;
        this.locale = locale;
        this.trigger = trigger;
    }

    @Override
    public final Object invoke(Object obj) {
        DreamReadyArtifact dreamReadyArtifact = (DreamReadyArtifact) obj;
        dreamReadyArtifact.getClass();
        DreamPickup2 dreamPickup2 = this.worker;
        AlarmScheduler alarmScheduler = new AlarmScheduler(Objects.requireNonNull(dreamPickup2.getApplicationContext()));
        DreamSessionState dreamSessionState = this.session;
        String sessionId = dreamSessionState.sessionId;
        long wakeAtMillis = dreamSessionState.targetPlaybackMillis;
        // The commit happens only after the alarm is confirmed as TimedSuccess, so this path never
        // marks a session ready without a scheduled playback.
        if (!(alarmScheduler.scheduleDreamPlaybackGuarded(wakeAtMillis, sessionId) instanceof TimedSuccess)) {
            Logger.log("dream_playback_alarm_unconfirmed");
            return null;
        }
        AssetJsonLoader assetJsonLoader = new AssetJsonLoader(Objects.requireNonNull(dreamPickup2.getApplicationContext()));
        // One timestamp read here is handed to the mapper for the ready update.
        long currentTimeMillis = System.currentTimeMillis();
        ReadyStateMapper readyUpdate = new ReadyStateMapper(dreamPickup2, dreamSessionState, this.directory, assetJsonLoader, this.jobId, this.jobType, this.partUrls, dreamReadyArtifact, this.script, this.title, currentTimeMillis, this.voiceId, this.voiceName, this.bgmId, this.bgmTitle, this.locale, this.trigger);
        DreamSessionState updated = this.store.updateSession(sessionId, readyUpdate);
        DreamSessionStatus dreamSessionStatus = updated != null ? updated.status : null;
        // A null update, any other status or a different readyCommittedAtMillis means the stored
        // ready state is not this artifact's commit, so the pickups stay scheduled.
        if (dreamSessionStatus == DreamSessionStatus.READY && updated.readyCommittedAtMillis == dreamReadyArtifact.committedAtMillis) {
            // Pickup alarms are cancelled only after the session is confirmed READY with this
            // artifact's commit time.
            new AlarmScheduler(Objects.requireNonNull(dreamPickup2.getApplicationContext())).cancelDreamPickups(wakeAtMillis, sessionId);
            return Unit.INSTANCE;
        }
        Logger.log("dream_pickup_ready_commit_rejected");
        return null;
    }
}
