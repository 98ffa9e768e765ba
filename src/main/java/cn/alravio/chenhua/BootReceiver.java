/*
 * Restores the morning and dream playback alarms after the device boots or the package is
 * replaced, and runs a single repair when that first restore could not finish. For each kind, the
 * authority state kept in WakeStore decides which boundary is acted on: an active identity,
 * cleared or absent. A boundary is a run or session with a playback target, and the candidates
 * come from stored jobs, run logs, sessions and talk state. A passed target gets an immediate
 * takeover or closeout alarm, and a future one gets its run alarm and a pickup window. Each
 * scheduling path snapshots pickups first and restores them if a step or the final compare-and-put
 * of the identity fails. A failed restore writes a repair record and sets an alarm-clock broadcast
 * back to this receiver, which repairBoot then retries once.
 */
package cn.alravio.chenhua;

import kotlin.jvm.internal.Intrinsics;
import app.chunking.SetUtils;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.activity.e_2;

import app.chunking.MapUtils;
import app.chunking.ListUtils;

import app.dream3.CloseUtils;
import app.dream3.DreamUtils;

import app.dream.ActiveSession;
import app.dream.BootRepair;
import app.dream.ClearedState;
import app.dream.DreamReadyArtifact;
import app.dream.JobStore;
import app.dream.MorningGenerationJob;
import app.dream.MorningJobState;
import app.dream.MorningReadyArtifact;
import app.dream.MorningRunRecord;
import app.dream.MorningTalkState;
import app.dream.PlaybackIdentity;
import app.dream.PlaybackState;
import app.dream.PreferenceEditor;
import app.dream.AbsentState;
import app.dream.RunLogStore;
import app.dream.SystemDownloadRounds;
import app.dream.WakeStore;
import app.dream.WavFile;

import app.morning.MorningHub;


import app.tuple.Failure;

import app.playback.AlarmScheduler;
import app.playback.AlarmSetSnapshot;
import app.playback.Failed;
import app.playback.KindComparator;
import app.playback.MorningBoundary;
import app.playback.MorningPrepConfig;
import app.playback.PreparationHelper;
import app.playback.RetryResult;
import app.playback.TimedSuccess;


import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;
import app.dream.session.DreamSessionStore;

import app.dream.support.PayHelper;

import app.text.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Receives boot, package-replacement and boundary-repair broadcasts; the repair steps are public
 * static methods that take the context explicitly, so they run without a receiver instance.
 */
public final class BootReceiver extends BroadcastReceiver {

    /**
     * Runs a consent check, then repairs both kinds on boot or update broadcasts, or one kind on a
     * repair broadcast.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Both calls throw NullPointerException on a null argument before any work starts.
        context.getClass();
        intent.getClass();
        Object downloadRounds = SystemDownloadRounds.lock;

        WavFile.initPreferences(context);

        // Only these four actions do anything; the two repair actions are the ones
        // scheduleBootRepairAlarm puts on its alarm broadcasts.
        if (Intrinsics.areEqual(intent.getAction(), "android.intent.action.BOOT_COMPLETED")
                || Intrinsics.areEqual(intent.getAction(), "android.intent.action.MY_PACKAGE_REPLACED")
                || Intrinsics.areEqual(intent.getAction(), "cn.alravio.chenhua.action.MORNING_BOOT_BOUNDARY_REPAIR")
                || Intrinsics.areEqual(intent.getAction(), "cn.alravio.chenhua.action.DREAM_BOOT_BOUNDARY_REPAIR")) {
            Context appContext = context.getApplicationContext();
            intent.getAction();
            SharedPreferences privacyPrefs = appContext.getApplicationContext()
                    .getSharedPreferences("yixu_chenhua_privacy_consent", 0);
            // Without an accepted consent at or above the required version, or while a withdrawal
            // is pending, test alarms are cancelled and no repair runs.
            if (privacyPrefs.getInt("accepted_version", 0) < 20260816 || privacyPrefs.getBoolean("withdrawal_pending", false)) {
                new AlarmScheduler(appContext).cancelTestAlarms();
                return;
            }
            // Both repairs share one timestamp, so they judge past against future at the same
            // instant.
            long now = System.currentTimeMillis();

            // Repair broadcasts go through repairBoot, which checks the stored attempt before
            // redoing the repair for that one kind.
            if (Intrinsics.areEqual(intent.getAction(), "cn.alravio.chenhua.action.MORNING_BOOT_BOUNDARY_REPAIR")) {
                repairBoot(now, appContext, true);
                return;
            }
            if (Intrinsics.areEqual(intent.getAction(), "cn.alravio.chenhua.action.DREAM_BOOT_BOUNDARY_REPAIR")) {
                repairBoot(now, appContext, false);
                return;
            }

            // Each kind runs in its own try, so a throw from the morning repair still lets the
            // dream repair run; true marks a boot or update pass that may set a repair alarm.
            Object morningOutcome;
            try {
                repairMorningBoot(now, appContext, true);
                morningOutcome = kotlin.Unit.INSTANCE;
            } catch (Throwable t) {
                morningOutcome = new Failure(t);
            }
            Throwable t = app.tuple.Result.exceptionOrNull(morningOutcome);
            if (t != null) {
                t.getMessage();
            }
            Object dreamOutcome;
            try {
                repairDreamBoot(now, appContext, true);
                dreamOutcome = kotlin.Unit.INSTANCE;
            } catch (Throwable it) {
                dreamOutcome = new Failure(it);
            }
            t = app.tuple.Result.exceptionOrNull(dreamOutcome);
            if (t != null) {
                t.getMessage();
            }
        }
    }

    /**
     * Runs the single retry set up by scheduleBootRepairAlarm. It proceeds only when a repair
     * record exists, the live authority state is an active identity with the same owner and target
     * as the record, and no attempt has been made yet. A missing or mismatched identity removes
     * both the record and its alarm.
     */
    public static void repairBoot(long nowMillis, Context context, boolean isMorning) {
        WakeStore guard = new WakeStore(context, 2);
        BootRepair state = isMorning
                ? guard.readAttemptState("morning_boot_repair")
                : guard.readAttemptState("dream_boot_repair");
        if (state == null) {
            return;
        }
        String key = state.ownerId;
        PreferenceEditor session = isMorning
                ? guard.readState("morning")
                : guard.readState("dream");
        PlaybackIdentity identity = null;
        ActiveSession active = session instanceof ActiveSession ? (ActiveSession) session : null;
        if (active != null) {
            identity = active.identity;
        }
        if (identity == null
                || !Intrinsics.areEqual(identity.ownerId, key)
                || identity.targetPlaybackMillis != state.targetPlaybackMillis) {
            cancelBootRepair(context, isMorning);
            return;
        }
        // only one repair attempt per boundary
        if (state.attempts >= 1) {
            return;
        }
        // The attempt count is stored before the repair runs, so a later broadcast for this
        // boundary stops at the attempts check even if the repair throws. If the write fails, the
        // repair is skipped entirely.
        BootRepair updated = new BootRepair(state.attempts + 1, state.targetPlaybackMillis, key);
        boolean persisted = isMorning
                ? guard.writeAttemptState("morning_boot_repair", updated)
                : guard.writeAttemptState("dream_boot_repair", updated);
        if (!persisted) {
            return;
        }
        // Passing false stops the repair from setting another repair alarm, so a failure here is
        // not retried.
        if (isMorning) {
            repairMorningBoot(nowMillis, context, false);
        } else {
            repairDreamBoot(nowMillis, context, false);
        }
    }

    /**
     * Writes a repair record with zero attempts and sets an alarm-clock broadcast back to this
     * receiver. Blank keys are ignored, and so are targets at or before now. A record for the same
     * owner and target that has already been attempted is left alone, so a failed repair does not
     * set itself up again. For example, a stored record with owner r1, target 5000 and attempts 1
     * makes a call with r1 and 5000 return early.
     */
    public static void scheduleBootRepairAlarm(Context context, boolean isMorning, String key, long targetMillis) {
        if (StringUtils.isBlank(key) || targetMillis <= System.currentTimeMillis()) {
            return;
        }
        WakeStore guard = new WakeStore(context, 2);
        BootRepair existing = isMorning
                ? guard.readAttemptState("morning_boot_repair")
                : guard.readAttemptState("dream_boot_repair");
        if (Intrinsics.areEqual(existing == null ? null : existing.ownerId, key)
                && existing.targetPlaybackMillis == targetMillis
                && existing.attempts >= 1) {
            return;
        }
        // The record is written before the alarm, and if the write fails no alarm is set, since
        // repairBoot would find nothing to act on.
        BootRepair pending = new BootRepair(0, targetMillis, key);
        boolean written = isMorning
                ? guard.writeAttemptState("morning_boot_repair", pending)
                : guard.writeAttemptState("dream_boot_repair", pending);
        if (!written) {
            return;
        }
        String action = isMorning
                ? "cn.alravio.chenhua.action.MORNING_BOOT_BOUNDARY_REPAIR"
                : "cn.alravio.chenhua.action.DREAM_BOOT_BOUNDARY_REPAIR";
        // Separate request codes keep the morning and dream repair alarms from replacing each
        // other; the activity shown for the alarm clock uses the code plus 5000.
        int requestCode = isMorning ? 3901 : 3902;
        // The alarm fires ten seconds from now, not at the target; the target travels only in the
        // intent data.
        long garbage = System.currentTimeMillis() + 10000L;
        Intent receiver = new Intent(context, BootReceiver.class);
        receiver.setAction(action);
        // The data URI carries owner and target, so cancelBootRepair must rebuild exactly this URI
        // to find the same PendingIntent.
        receiver.setData(buildRepairUri(targetMillis, action, key));
        PendingIntent repairIntent = PendingIntent.getBroadcast(context, requestCode, receiver, 201326592);
        PendingIntent openIntent = PendingIntent.getActivity(context, requestCode + 5000, new Intent(context, MainActivity.class), 201326592);
        // Any throw from the alarm service is caught and dropped, which leaves the record written
        // with no alarm set.
        try {
            Object alarmManager = context.getSystemService("alarm");
            alarmManager.getClass();
            ((AlarmManager) alarmManager).setAlarmClock(new AlarmManager.AlarmClockInfo(garbage, openIntent), repairIntent);
        } catch (Throwable t) {
        }
    }

    /**
     * Cancels the repair alarm that matches the stored record, then removes the record. The
     * PendingIntent lookup rebuilds the action, request code and URI from the record, so the
     * lookup must happen before the removal. With no record, only the removal happens.
     */
    public static void cancelBootRepair(Context context, boolean isMorning) {
        WakeStore guard = new WakeStore(context, 2);
        BootRepair state = isMorning
                ? guard.readAttemptState("morning_boot_repair")
                : guard.readAttemptState("dream_boot_repair");
        String action = isMorning
                ? "cn.alravio.chenhua.action.MORNING_BOOT_BOUNDARY_REPAIR"
                : "cn.alravio.chenhua.action.DREAM_BOOT_BOUNDARY_REPAIR";
        int requestCode = isMorning ? 3901 : 3902;
        if (state != null) {
            Intent intent = new Intent(context, BootReceiver.class);
            intent.setAction(action);
            intent.setData(buildRepairUri(state.targetPlaybackMillis, action, state.ownerId));
            // This lookup can return null when no matching broadcast is registered; then nothing
            // is cancelled and only the record is removed.
            PendingIntent pending = PendingIntent.getBroadcast(context, requestCode, intent, 603979776);
            if (pending != null) {
                Object alarmManager = context.getSystemService("alarm");
                alarmManager.getClass();
                ((AlarmManager) alarmManager).cancel(pending);
                pending.cancel();
            }
        }
        // commit writes synchronously, so the record is gone by the time this method returns.
        SharedPreferences preferences = (SharedPreferences) guard.storage;
        if (isMorning) {
            preferences.edit().remove("morning_boot_repair").commit();
        } else {
            preferences.edit().remove("dream_boot_repair").commit();
        }
    }

    public static Uri buildRepairUri(long targetMillis, String action, String key) {
        Uri.Builder builder = new Uri.Builder()
                .scheme("chenhua")
                .authority("boot-boundary-repair");
        int lastDot = action.lastIndexOf(46, action.length() - 1);
        String segment = lastDot == -1 ? action : action.substring(lastDot + 1, action.length());
        return builder
                .appendPath(segment)
                .appendQueryParameter("owner", key)
                .appendQueryParameter("target", String.valueOf(targetMillis))
                .build();
    }

    /**
     * Restores the dream alarms for one session chosen from the ten most recent. With an active
     * identity, only its own matching session counts; an absent state claims the first eligible
     * session; a cleared state selects nothing. A passed target gets a takeover or closeout alarm,
     * and a future one gets its run alarm and pickup window. The identity is stored last, by
     * compare-and-put.
     */
    public static void repairDreamBoot(long nowMillis, Context context, boolean afterAppUpdate) {
        AlarmScheduler scheduler = new AlarmScheduler(context);
        // Pending dream prepare alarms are cancelled up front; the later steps install whatever
        // the selected session still needs.
        scheduler.cancelDreamPrepare();
        Iterable<DreamSessionState> recentSessions = new DreamSessionStore(context).getRecentSessions(10);
        WakeStore guard = new WakeStore(context, 2);
        PreferenceEditor state = guard.readState("dream");
        ActiveSession active = state instanceof ActiveSession ? (ActiveSession) state : null;
        PlaybackIdentity activeIdentity = active == null ? null : active.identity;
        DreamSessionState activeSession = null;
        // A session matches the active identity only when both session id and target agree, so a
        // changed target under the same id does not match.
        if (activeIdentity != null) {
            for (DreamSessionState one : recentSessions) {
                if (one.sessionId.equals(activeIdentity.ownerId) && one.targetPlaybackMillis == activeIdentity.targetPlaybackMillis) {
                    activeSession = one;
                    break;
                }
            }
        }
        DreamSessionState selected = null;
        // In the absent state, the first recent session with an id, a positive target, and that is
        // neither superseded nor settled is taken; any state that is not active, cleared or absent
        // throws.
        if (active == null) {
            if (!state.equals(ClearedState.INSTANCE)) {
                if (!state.equals(AbsentState.INSTANCE)) {
                    e_2.throwNoWhenBranchMatched();
                    return;
                } else {
                    for (DreamSessionState one : recentSessions) {
                        if (!StringUtils.isBlank(one.sessionId)
                                && one.targetPlaybackMillis > 0L
                                && !one.superseded
                                && !isSettled(one)) {
                            selected = one;
                            break;
                        }
                    }
                }
            }
        } else {
            // An active identity keeps its own session only while that session is neither
            // superseded nor settled; it is never swapped for a different session.
            selected = activeSession != null && !activeSession.superseded && !isSettled(activeSession) ? activeSession : null;
        }
        if (selected == null) {
            // With nothing selected, an active identity whose session is missing from the recent
            // list gets a repair alarm on boot or update passes, and an absent state calls release
            // for the dream key and its repair key.
            if (!state.equals(ClearedState.INSTANCE)) {
                if (activeIdentity != null && activeSession == null && afterAppUpdate) {
                    scheduleBootRepairAlarm(context, false, activeIdentity.ownerId, activeIdentity.targetPlaybackMillis);
                }
                if (state.equals(AbsentState.INSTANCE)) {
                    guard.release("dream", "dream_boot_repair");
                }
            }
            return;
        }
        DreamSessionState chosen = selected;
        String key = chosen.sessionId;
        long targetMillis = chosen.targetPlaybackMillis;
        // Claiming happens only from the absent state; the state is read again so the
        // compare-and-put below compares against the claimed value.
        if (state.equals(AbsentState.INSTANCE)) {
            if (!guard.tryClaim("dream", key, targetMillis, true)) {
                return;
            }
            state = guard.readState("dream");
        }
        if (targetMillis <= nowMillis) {
            // within 150 s after the target the playback itself is taken over, later only the closeout
            if (nowMillis < 150000L + targetMillis) {
                // Pickups are snapshotted before all dream alarms are cancelled, so a failed
                // takeover can put them back.
                AlarmSetSnapshot before = scheduler.snapshotDreamPickups();
                scheduler.cancelDreamAlarms();
                RetryResult takeover = StringUtils.isBlank(key) || targetMillis <= 0L
                        ? new Failed("dream_playback_takeover_identity_missing")
                        : AlarmScheduler.scheduleAlarm$default(
                        scheduler,
                        System.currentTimeMillis() + 2000L,
                        0,
                        0,
                        "DREAM_PLAYBACK_EXACT",
                        2601,
                        targetMillis,
                        key,
                        true,
                        null,
                        null,
                        768
                );
                RetryResult closeout = scheduler.scheduleDreamCloseout(targetMillis, key);
                // The identity is written only if both alarms succeeded, and the compare-and-put
                // fails if the stored state changed since it was read.
                boolean installed = takeover instanceof TimedSuccess
                        && closeout instanceof TimedSuccess
                        && guard.compareAndPutClaim("dream", state, new PlaybackIdentity(targetMillis, key));
                if (!installed) {
                    scheduler.restoreDreamPickups(before);
                }
                takeover.getClass().getSimpleName();
                closeout.getClass().getSimpleName();
                return;
            }
            // Past the window no playback is attempted; only the closeout retry window is
            // scheduled, under the same snapshot-and-restore rule.
            AlarmSetSnapshot before = scheduler.snapshotDreamPickups();
            scheduler.cancelDreamAlarms();
            RetryResult closeout = scheduler.scheduleDreamCloseoutRetryWindow(targetMillis, key);
            boolean installed = closeout instanceof TimedSuccess
                    && guard.compareAndPutClaim("dream", state, new PlaybackIdentity(targetMillis, key));
            if (!installed) {
                scheduler.restoreDreamPickups(before);
            }
            closeout.getClass().getSimpleName();
            return;
        }
        // A second store instance re-reads the dream state here, and this value, not the one read
        // at the top, is what the final compare-and-put checks.
        WakeStore dreamStore = new WakeStore(context, 0);
        WakeStore idStore = new WakeStore(context, 2);
        PreferenceEditor currentState = idStore.readState("dream");
        long heardTime = chosen.executeAtMillis;
        DreamReadyArtifact artifact = dreamStore.loadDreamReady(key);
        // The ready artifact counts only if every field matches the chosen session and it was
        // committed at a positive time before the target; in that case no pickup window is needed.
        boolean fastReady = chosen.status == DreamSessionStatus.READY
                && artifact != null
                && WakeStore.isMorningRecordValid(artifact)
                && artifact.sessionId.equals(key)
                && artifact.targetPlaybackMillis == targetMillis
                && artifact.executeAtMillis == heardTime
                && artifact.snapshotJson.equals(chosen.configJson)
                && Intrinsics.areEqual(artifact.scriptJobId, chosen.scriptJobId)
                && artifact.audioPath.equals(chosen.audioPath)
                && 1L <= artifact.committedAtMillis
                && artifact.committedAtMillis < targetMillis;
        AlarmSetSnapshot before = scheduler.snapshotDreamPickups();
        // The run alarm comes first; if it fails, pickups are restored and, on boot or update
        // passes, a repair alarm is set for this session.
        RetryResult alarm = scheduler.scheduleDreamRun(targetMillis, key);
        if (!(alarm instanceof TimedSuccess)) {
            scheduler.restoreDreamPickups(before);
            if (afterAppUpdate) {
                scheduleBootRepairAlarm(context, false, key, targetMillis);
            }
            return;
        }
        try {
            // Ready audio cancels the pickups. A created or preparing session, or a ready one
            // without a matching artifact, gets a pickup window at its execute time. If that time
            // is not positive, the window is 30 minutes before target: a target of 7 200 000 gives
            // 5 400 000. Other statuses leave pickups untouched.
            if (fastReady) {
                scheduler.cancelDreamPickups(targetMillis, key);
            } else if (DreamSessionStatus.CREATED == chosen.status
                    || DreamSessionStatus.PREPARING == chosen.status
                    || DreamSessionStatus.READY == chosen.status) {
                Long preview = heardTime > 0L ? Long.valueOf(heardTime) : null;
                long default30 = preview != null ? preview.longValue() : targetMillis - 1800000L;
                scheduler.schedulePickupWindow("dream", key, chosen.targetPlaybackMillis, default30);
            }
        } catch (Exception t) {
            scheduler.restoreDreamPickups(before);
            if (afterAppUpdate) {
                scheduleBootRepairAlarm(context, false, key, targetMillis);
            }
            return;
        }
        // A successful compare-and-put finishes the restore, so the repair record and its alarm
        // are dropped. A lost race restores pickups and sets a repair on boot or update passes.
        if (idStore.compareAndPutClaim("dream", currentState, new PlaybackIdentity(targetMillis, key))) {
            cancelBootRepair(context, false);
            alarm.getClass().getSimpleName();
        } else {
            scheduler.restoreDreamPickups(before);
            if (afterAppUpdate) {
                scheduleBootRepairAlarm(context, false, key, targetMillis);
            }
        }
    }

    /**
     * A session counts as settled once it has played or expired, has a playback end time, or ended
     * with a completed, interrupted or error result; settled sessions are never picked for a
     * restore.
     */
    public static boolean isSettled(DreamSessionState session) {
        return session.status == DreamSessionStatus.PLAYED
                || session.status == DreamSessionStatus.EXPIRED
                || session.playbackEndedAtMillis > 0L
                || SetUtils.setOf(new PlaybackState[]{
                PlaybackState.COMPLETED,
                PlaybackState.INTERRUPTED,
                PlaybackState.ERROR
        }).contains(session.playbackResult);
    }

    /**
     * A boundary is resolved when the talk state confirms playback at exactly its target with a
     * positive executed time. It is also resolved when its run record has an end time or a
     * terminal result. The first test compares only the target, so any boundary sharing that
     * target counts as resolved; a null run leaves only the first test.
     */
    public static boolean isBoundaryResolved(MorningBoundary boundary, long confirmedTarget, long confirmedExecute, MorningRunRecord run) {
        if (confirmedTarget == boundary.targetPlaybackMillis && confirmedExecute > 0L) {
            return true;
        }
        return run != null
                && (run.playbackEndedAtMillis > 0L || SetUtils.setOf(new PlaybackState[]{
                PlaybackState.COMPLETED,
                PlaybackState.INTERRUPTED,
                PlaybackState.ERROR
        }).contains(run.playbackResult));
    }

    /**
     * Keys a boundary by run id and target: r1 and 5000 give r1:5000, so one run can have several
     * boundaries with different targets.
     */
    public static String boundaryKey(long targetMillis, String runId) {
        return runId + ":" + targetMillis;
    }

    /**
     * Restores the morning alarms. Boundaries are gathered from active jobs and from run records;
     * those not yet resolved are pending, and the authority state decides which one to act on.
     * After an optional claim, a future boundary must still match the current config. A passed one
     * then gets takeover or closeout alarms; a future one gets a prepare or playback alarm and a
     * pickup window. The identity is stored last, by compare-and-put.
     */
    public static void repairMorningBoot(long nowMillis, Context context, boolean afterAppUpdate) {
        ClearedState cleared = ClearedState.INSTANCE;
        AbsentState editor = AbsentState.INSTANCE;
        AlarmScheduler scheduler = new AlarmScheduler(context);
        scheduler.cancelRecovery("");

        MorningHub morningHub = new MorningHub(context, 17);
        MorningPrepConfig config = morningHub.loadMorningConfig();
        long configVersion = config.updatedAtMillis;

        // With auto play off, one commit under the shared preference lock sets the authority to
        // cleared and removes the repair record; then all playback alarms are cancelled and no
        // boundary is chosen.
        if (!config.autoPlayEnabled) {
            SharedPreferences boundaryDb = context.getApplicationContext()
                    .getSharedPreferences("chenhua_boundary_authority", 0);
            synchronized (WakeStore.prefsLock) {
                try {
                    boundaryDb.edit()
                            .putString("morning", new JSONObject().put("state", "cleared").toString())
                            .remove("morning_boot_repair")
                            .commit();
                } catch (JSONException e) {
                    // JSONObject.put declares a checked exception, so it is rethrown unchecked.
                    throw BootReceiver.<RuntimeException>sneakyThrow(e);
                }
            }
            scheduler.cancelAllPlayback();
            return;
        }

        MorningTalkState morningTalk = morningHub.loadTalkState();
        JobStore jobStore = new JobStore(context);

        // --- run map ---
        Iterable<MorningRunRecord> rawRuns = new RunLogStore(context).listDistinctRuns();
        // Dream-kind records are left out, so only morning runs feed the run map and the
        // boundaries.
        ArrayList<MorningRunRecord> filteredRuns = new ArrayList<MorningRunRecord>();
        for (MorningRunRecord run : rawRuns) {
            if (!Intrinsics.areEqual(run.recordKind, "dream")) {
                filteredRuns.add(run);
            }
        }
        // The map is presized from the run count with a floor of 16; a run id seen twice keeps the
        // later record.
        int mapCap = ListUtils.collectionSizeOrDefault(filteredRuns);
        mapCap = MapUtils.mapCapacity(mapCap);
        if (mapCap < 16) {
            mapCap = 16;
        }
        LinkedHashMap<String, MorningRunRecord> runMap = new LinkedHashMap<String, MorningRunRecord>(mapCap);
        for (MorningRunRecord r : filteredRuns) {
            runMap.put(r.runId, r);
        }

        // --- live identity ---
        WakeStore guard = new WakeStore(context, 2);
        PreferenceEditor authorityState = guard.readState("morning");
        ActiveSession activeSession = authorityState instanceof ActiveSession ? (ActiveSession) authorityState : null;
        PlaybackIdentity activeIdentity = activeSession == null ? null : activeSession.identity;

        // --- boundaries ---
        LinkedHashMap<String, MorningBoundary> boundaries = new LinkedHashMap<String, MorningBoundary>();

        // active jobs
        Iterable<MorningGenerationJob> rawJobs = jobStore.listActiveJobs();
        ArrayList<MorningGenerationJob> activeJobs = new ArrayList<MorningGenerationJob>();
        for (MorningGenerationJob job : rawJobs) {
            // Only jobs with a run id, a positive target and no superseded flag become boundaries.
            if (!StringUtils.isBlank(job.runId) && job.targetPlaybackMillis > 0L && !job.superseded) {
                activeJobs.add(job);
            }
        }
        // Jobs are inserted first with put, so for a shared key the job's execute and creation
        // times win over the run record's.
        for (MorningGenerationJob job : activeJobs) {
            boundaries.put(boundaryKey(job.targetPlaybackMillis, job.runId),
                    new MorningBoundary(job.runId, job.targetPlaybackMillis, job.executeAtMillis, job.createdAtMillis, job));
        }

        // runs with valid targets
        ArrayList<MorningRunRecord> runsWithTargets = new ArrayList<MorningRunRecord>();
        for (MorningRunRecord run : filteredRuns) {
            if (!StringUtils.isBlank(run.runId) && run.targetPlaybackMillis > 0L && !run.superseded) {
                runsWithTargets.add(run);
            }
        }
        for (MorningRunRecord run : runsWithTargets) {
            String cand = boundaryKey(run.targetPlaybackMillis, run.runId);
            MorningBoundary newB = new MorningBoundary(
                    run.runId, run.targetPlaybackMillis, run.executeAtMillis, run.createdAtMillis,
                    jobStore.findByRunId(run.runId));
            // putIfAbsent keeps any existing job boundary; a boundary from a run alone carries the
            // job found by its run id, which may be null.
            boundaries.putIfAbsent(cand, newB);
        }

        // pending boundaries
        java.util.Collection<MorningBoundary> pendingBoundaries = boundaries.values();
        pendingBoundaries.getClass();
        ArrayList<MorningBoundary> pendingList = new ArrayList<MorningBoundary>();
        for (MorningBoundary b : pendingBoundaries) {
            b.getClass();
            // A boundary stays pending unless the talk state or its run record marks it resolved.
            if (!isBoundaryResolved(b, morningTalk.targetPlaybackMillis, morningTalk.playedAtMillis, runMap.get(b.runId))) {
                pendingList.add(b);
            }
        }

        // candidate triggers
        Iterable<Long> rawCandidates = ListUtils.listOf(new Long[]{morningTalk.scheduledTriggerMillis, config.lastScheduledTriggerMillis, morningTalk.targetPlaybackMillis});
        ArrayList<Long> candidates = new ArrayList<Long>();
        for (Long c : rawCandidates) {
            if (c.longValue() > 0L) {
                candidates.add(c);
            }
        }

        // identity boundary
        MorningBoundary identitySelection = activeIdentity == null
                ? null
                : boundaries.get(boundaryKey(activeIdentity.targetPlaybackMillis, activeIdentity.ownerId));
        boolean identityComplete = identitySelection != null
                && isBoundaryResolved(identitySelection,
                morningTalk.targetPlaybackMillis, morningTalk.playedAtMillis,
                runMap.get(identitySelection.runId));

        MorningBoundary selected = null;

        // An active identity only ever keeps its own unresolved boundary; a cleared state selects
        // nothing; any state besides these and absent throws.
        if (activeSession != null) {
            if (identitySelection != null && !identityComplete) {
                selected = identitySelection;
            }
        } else if (authorityState.equals(cleared)) {
            selected = null;
        } else if (!authorityState.equals(editor)) {
            e_2.throwNoWhenBranchMatched();
            return;
        } else {
            boolean found = false;
            // The first candidate trigger equal to some pending target decides. Among several
            // matches, the greatest creation time wins, and on ties the one first in insertion
            // order.
            for (Long trigger : candidates) {
                long ty = trigger.longValue();
                ArrayList<MorningBoundary> matching = new ArrayList<MorningBoundary>();
                for (MorningBoundary b : pendingList) {
                    if (b.targetPlaybackMillis == ty) {
                        matching.add(b);
                    }
                }
                // newest boundary for this trigger wins
                MorningBoundary preferred = null;
                if (!matching.isEmpty()) {
                    preferred = matching.get(0);
                    if (matching.size() > 1) {
                        long maxCreated = preferred.createdAtMillis;
                        for (MorningBoundary b : matching) {
                            long crVal = b.createdAtMillis;
                            if (maxCreated < crVal) {
                                preferred = b;
                                maxCreated = crVal;
                            }
                        }
                    }
                }
                if (preferred != null) {
                    selected = preferred;
                    found = true;
                    break;
                }
            }
            // Without a trigger match, the pending boundary with the earliest future target is
            // chosen, newest creation first on equal targets. With now at 5000, targets 9000 and
            // 7000 give 7000.
            if (!found) {
                ArrayList<MorningBoundary> futureBoundaries = new ArrayList<MorningBoundary>();
                for (MorningBoundary b : pendingList) {
                    if (b.targetPlaybackMillis > nowMillis) {
                        futureBoundaries.add(b);
                    }
                }
                // earliest target first, newest creation on ties
                MorningBoundary preferred = null;
                if (!futureBoundaries.isEmpty()) {
                    preferred = futureBoundaries.get(0);
                    for (MorningBoundary b : futureBoundaries) {
                        MorningBoundary pref = preferred;
                        Long srcTarget = pref.targetPlaybackMillis;
                        Long cndTarget = b.targetPlaybackMillis;
                        // A positive result means the current choice has the later target, or, on
                        // equal targets, that b was created later, so b replaces it.
                        int within = PayHelper.compareNullable(srcTarget, cndTarget);
                        if (within == 0) {
                            within = PayHelper.compareNullable(b.createdAtMillis, pref.createdAtMillis);
                        }
                        if (within > 0) {
                            preferred = b;
                        }
                    }
                }
                if (preferred != null) {
                    selected = preferred;
                } else {
                    // When no pending target lies in the future, the minimum of all pending
                    // boundaries under KindComparator(1) is taken.
                    selected = (MorningBoundary) ListUtils.minWith(
                            pendingList,
                            new KindComparator(1)
                    );
                }
            }
        }

        // --- no actionable boundary ---
        if (selected == null) {
            // With nothing to act on and a state that is not cleared, the morning routine is asked
            // to reschedule when there is no identity or its boundary exists but is resolved. An
            // identity whose boundary is absent instead gets a repair alarm, and only on boot or
            // update passes.
            if (!authorityState.equals(cleared)) {
                if (activeIdentity == null || identitySelection != null) {
                    PreparationHelper.scheduleMorningRoutine(context, "boot_restore_missing_boundary").getClass().getSimpleName();
                    return;
                }
                if (afterAppUpdate) {
                    scheduleBootRepairAlarm(
                            context, true, activeIdentity.ownerId, activeIdentity.targetPlaybackMillis);
                    return;
                }
            }
            return;
        }

        MorningBoundary actionable = selected;
        MorningGenerationJob helperObj = actionable.job;
        String runId = actionable.runId;

        // --- claim ---
        if (authorityState.equals(editor)) {
            long targetVal = actionable.targetPlaybackMillis;
            runId.getClass();
            if (!guard.tryClaim("morning", runId, targetVal, true)) {
                return;
            }
            authorityState = guard.readState("morning");
        }

        // --- future boundary: config must be unchanged ---
        long execVal = actionable.targetPlaybackMillis;

        // A future boundary is acted on only if its config is unchanged: the job's snapshot must
        // equal a snapshot of the current config. Without a job snapshot, the linked run's
        // schedule version must equal the config's update time. On a mismatch the routine is
        // rescheduled from scratch, and the claim above has already been made.
        if (execVal > nowMillis) {
            String runSnapshot = CloseUtils.snapshotOf(DreamUtils.convertDraft(config));
            boolean configMatch;
            if (helperObj != null && helperObj.configSnapshot != null) {
                configMatch = helperObj.configSnapshot.equals(runSnapshot);
            } else {
                MorningRunRecord linked = runMap.get(runId);
                configMatch = linked != null && linked.scheduleVersion == configVersion;
            }
            if (!configMatch) {
                PreparationHelper.scheduleMorningRoutine(context, "boot_restore_config_changed").getClass().getSimpleName();
                return;
            }
        }

        // ===== gate 1: target already reached =====
        if (execVal <= nowMillis) {
            // This uses the same 150 s takeover window as the dream path. Inside it, an exact
            // playback alarm two seconds out plus a closeout are set; after it, only the closeout
            // retry window. The identity is written only when all of these succeed.
            if (nowMillis < 150000L + execVal) {
                AlarmSetSnapshot pickupPreQp = scheduler.snapshotMorningPickups();
                // All playback alarms are cancelled here, with pickups snapshotted first so a
                // failure can restore them.
                scheduler.cancelAllPlayback();
                runId.getClass();
                RetryResult qpResult;
                if (StringUtils.isBlank(runId) || execVal <= 0L) {
                    qpResult = new Failed("playback_takeover_identity_missing");
                } else {
                    qpResult = AlarmScheduler.scheduleAlarm$default(scheduler,
                            System.currentTimeMillis() + 2000L,
                            0,
                            0,
                            "PLAYBACK_EXACT",
                            1301,
                            execVal,
                            runId,
                            true,
                            null,
                            null,
                            768);
                }
                RetryResult closeoutResult = scheduler.schedulePlaybackCloseout(execVal, runId);
                boolean qpSuccess = qpResult instanceof TimedSuccess
                        && closeoutResult instanceof TimedSuccess
                        && guard.compareAndPutClaim("morning", authorityState, new PlaybackIdentity(execVal, runId));
                if (!qpSuccess) {
                    scheduler.restoreMorningPickups(pickupPreQp);
                }
                qpResult.getClass().getSimpleName();
                closeoutResult.getClass().getSimpleName();
                return;
            } else {
                AlarmSetSnapshot pickupPreCl = scheduler.snapshotMorningPickups();
                scheduler.cancelAllPlayback();
                RetryResult closeoutResult = scheduler.schedulePlaybackCloseoutRetryWindow(execVal, runId);
                boolean closeSuccess = closeoutResult instanceof TimedSuccess
                        && guard.compareAndPutClaim("morning", authorityState, new PlaybackIdentity(execVal, runId));
                if (!closeSuccess) {
                    scheduler.restoreMorningPickups(pickupPreCl);
                }
                closeoutResult.getClass().getSimpleName();
                return;
            }
        }

        // ===== gate 2: future boundary — fast-path / rebuild =====
        WakeStore talkGuard = new WakeStore(context, 2);
        PreferenceEditor afterIdentityClaim = talkGuard.readState("morning");
        boolean fastPath;

        MorningReadyArtifact preRecord = new WakeStore(context, 1).loadReady(runId);
        // The fast path needs a READY job and a ready record that matches it in run, target,
        // execute time, schedule version, snapshot, script job and audio. The record must also be
        // committed at a positive time before the target, and the talk state must still be valid
        // for this target.
        fastPath = helperObj != null
                && helperObj.stage == MorningJobState.READY
                && preRecord != null
                && WakeStore.isReadyRecordValid(preRecord)
                && Intrinsics.areEqual(preRecord.runId, runId)
                && preRecord.targetPlaybackMillis == execVal
                && preRecord.executeAtMillis == helperObj.executeAtMillis
                && preRecord.scheduleVersion == configVersion
                && Intrinsics.areEqual(preRecord.snapshotJson, helperObj.configSnapshot)
                && Intrinsics.areEqual(preRecord.scriptJobId, helperObj.scriptJobId)
                && preRecord.audioPath.equals(helperObj.outputAudioPath)
                && 1L <= preRecord.committedAtMillis
                && preRecord.committedAtMillis < execVal
                && MorningHub.isStillValid(morningHub.loadTalkState(), config, execVal);

        // Schedule alarm
        AlarmSetSnapshot pickupPreAlarm = scheduler.snapshotMorningPickups();
        int besideH = config.playbackHour;
        int besideM = config.playbackMinute;
        RetryResult alarmResult;
        // The fast path installs the prepare alarm and the other path the playback alarm, both at
        // the configured hour and minute. A failure restores pickups and, on boot or update
        // passes, sets a repair alarm.
        if (fastPath) {
            alarmResult = scheduler.scheduleMorningPrepare(besideH, besideM, execVal, actionable.runId);
        } else {
            alarmResult = scheduler.scheduleMorningPlayback(besideH, besideM, execVal, actionable.runId);
        }
        if (!(alarmResult instanceof TimedSuccess)) {
            scheduler.restoreMorningPickups(pickupPreAlarm);
            if (afterAppUpdate) {
                scheduleBootRepairAlarm(context, true, actionable.runId, execVal);
            }
            return;
        }

        // Schedule pickup window
        try {
            // Fast-path boundaries drop their pickups, and failed or superseded jobs get none.
            // Everything else gets a pickup at the boundary's execute time, or 30 minutes before
            // target when that time is not positive.
            if (fastPath) {
                scheduler.cancelMorningPickups(execVal, runId);
            } else if (helperObj != null && (helperObj.stage == MorningJobState.FAILED || helperObj.stage == MorningJobState.SUPERSEDED)) {
                // failed or superseded jobs get no pickup window
            } else {
                long pickup = actionable.executeAtMillis;
                Long helperPickup = pickup;
                if (pickup <= 0L) {
                    helperPickup = null;
                }
                long pickupTs = helperPickup != null
                        ? helperPickup.longValue()
                        : execVal - 1800000L;
                scheduler.morningPickup(actionable.runId, execVal, pickupTs);
            }
        } catch (Exception e) {
            scheduler.restoreMorningPickups(pickupPreAlarm);
            if (afterAppUpdate) {
                scheduleBootRepairAlarm(context, true, actionable.runId, execVal);
            }
            return;
        }

        // CAS persist
        if (talkGuard.compareAndPutClaim("morning", afterIdentityClaim, new PlaybackIdentity(execVal, runId))) {
            cancelBootRepair(context, true);
            alarmResult.getClass().getSimpleName();
        } else {
            scheduler.restoreMorningPickups(pickupPreAlarm);
            if (afterAppUpdate) {
                scheduleBootRepairAlarm(context, true, actionable.runId, execVal);
            }
        }
        return;
    }

    // rethrows a checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because T is erased, the cast does no runtime check and the original checked exception
        // propagates unchanged; the RuntimeException return type lets callers write throw in front
        // of the call.
        throw (T) thrown;
    }
}
