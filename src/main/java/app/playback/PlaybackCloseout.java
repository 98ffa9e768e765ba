/*
 * Closes out an alarm or dream playback run locally. It validates the input, secures a closeout
 * pickup claim, and marks the run's record ERROR unless it is already terminal. It then releases
 * the claim, clears matching playback preferences, cancels scheduled work and logs an event. False
 * is returned on invalid input, when no claim can be held, or when the record update does not read
 * back as ERROR; true is returned once the cleanup has run. closeOutUnclaimed runs the same path
 * without a caller claim.
 */
package app.playback;

import app.chunking.SetUtils;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.dream.GenerationPickupClaim;
import app.dream.GenerationPickupClaimResult;
import app.dream.MorningRunRecord;
import app.dream.PlaybackState;
import app.dream.RunLogStore;
import app.dream.ScheduleStateStore;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStore;
import util.Equality;
import app.text.StringUtils;
import app.tuple.Failure;
import app.tuple.Result;
import cn.alravio.chenhua.ChenhuaPlaybackService;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

public final class PlaybackCloseout {
    /**
     * Records already in one of these states are not overwritten with ERROR.
     */
    public static final Set terminalStates = SetUtils.setOf(new PlaybackState[] {PlaybackState.COMPLETED, PlaybackState.INTERRUPTED, PlaybackState.ERROR});

    public static boolean closeOut(Context context, String mode, String runId, long targetPlaybackMillis, String reason, GenerationPickupClaim claim) {
        String realScheduleKind;
        String realPickupKind;
        if (StringUtils.isBlank(runId)) {
            return false;
        }
        boolean targetValid = targetPlaybackMillis > 0;
        // Only a positive target and the exact modes "alarm" or "dream" pass; for example, mode
        // "morning" returns false.
        if (!targetValid || (!mode.equals("alarm") && !mode.equals("dream"))) {
            return false;
        }
        GenerationPickupClaim activeClaim = claim;
        Context appCtx = context.getApplicationContext();
        // Alarm mode maps to the "morning" schedule kind and MORNING_PLAYBACK_CLOSEOUT, and dream
        // mode maps to "dream" and DREAM_PLAYBACK_CLOSEOUT.
        if (mode.equals("dream")) {
            realScheduleKind = "dream";
        } else {
            realScheduleKind = "morning";
        }
        if (mode.equals("dream")) {
            realPickupKind = "DREAM_PLAYBACK_CLOSEOUT";
        } else {
            realPickupKind = "MORNING_PLAYBACK_CLOSEOUT";
        }
        ScheduleStateStore scheduleStateStore = new ScheduleStateStore(appCtx, 0);
        if (activeClaim != null) {
            // The caller's claim is reused only if it matches kind, owner, target and pickup kind
            // and is still active; otherwise a fresh claim is sought below.
            if (!Equality.equalsSafe(activeClaim.experience, realScheduleKind) || !Equality.equalsSafe(activeClaim.ownerId, runId) || activeClaim.targetPlaybackMillis != targetPlaybackMillis || !Equality.equalsSafe(activeClaim.pickupKind, realPickupKind) || !scheduleStateStore.checkActiveClaim(activeClaim)) {
                activeClaim = null;
            }
        }
        if (activeClaim == null) {
            Object candidateResult;
            try {
                GenerationPickupClaimResult pickup = ScheduleStateStore.claimPickup(scheduleStateStore, realScheduleKind, runId, targetPlaybackMillis, realPickupKind);
                GenerationPickupClaim existing = pickup.claim;
                // An acquired claim is used directly, while a claim held for another purpose
                // yields null and so false.
                if (pickup.acquired) {
                    candidateResult = existing;
                } else if (Equality.equalsSafe(existing.experience, realScheduleKind) && Equality.equalsSafe(existing.ownerId, runId) && existing.targetPlaybackMillis == targetPlaybackMillis && StringUtils.endsWith(existing.pickupKind, "_PLAYBACK_CLOSEOUT", false)) {
                    // Another closeout already holds the claim for this run: take it over.
                    candidateResult = ScheduleStateStore.advanceClaim(scheduleStateStore, pickup.claim, realPickupKind);
                } else {
                    candidateResult = null;
                }
            } catch (Throwable th) {
                // A throw while claiming is treated the same as having no claim.
                candidateResult = new Failure(th);
            }
            activeClaim = (GenerationPickupClaim) (candidateResult instanceof Failure ? null : candidateResult);
            if (activeClaim == null) {
                return false;
            }
        }
        long now = System.currentTimeMillis();
        if (mode.equals("dream")) {
            DreamSessionStore dreamStore = new DreamSessionStore(appCtx);
            Object sessionResult;
            try {
                // The session lookup runs under the store lock and takes the first session whose
                // id equals the run id; finding none is not an error, so cleanup still proceeds.
                synchronized (DreamSessionStore.LOCK) {
                    Object found = null;
                    Iterator iterator = dreamStore.readAllSessions().iterator();
                    while (iterator.hasNext()) {
                        Object element = iterator.next();
                        if (((DreamSessionState) element).sessionId.equals(runId)) {
                            found = element;
                            break;
                        }
                    }
                    sessionResult = (DreamSessionState) found;
                }
            } catch (Throwable th) {
                sessionResult = new Failure(th);
            }
            Throwable accessFailure = Result.exceptionOrNull(sessionResult);
            if (accessFailure != null) {
                // Only a failed read aborts the closeout; a missing session does not.
                return false;
            }
            DreamSessionState session = (DreamSessionState) sessionResult;
            // ERROR is written only for a live session at the same target that is neither
            // superseded nor terminal; otherwise the session is left untouched.
            if (session != null && session.targetPlaybackMillis == targetPlaybackMillis && !session.superseded && !terminalStates.contains(session.playbackResult)) {
                DreamSessionState updatedSession = dreamStore.updateSession(runId, new PlaybackFailureUpdater(0, targetPlaybackMillis, now, reason));
                // The update must read back as ERROR for the same id and target, or the closeout
                // stops with the claim still held.
                if (updatedSession == null || !updatedSession.sessionId.equals(runId) || updatedSession.targetPlaybackMillis != targetPlaybackMillis || updatedSession.playbackResult != PlaybackState.ERROR) {
                    return false;
                }
            }
        } else {
            RunLogStore runStore = new RunLogStore(appCtx);
            // Upserting before the lookup ensures the run has a record to update.
            runStore.upsertRun(targetPlaybackMillis, runId, "");
            MorningRunRecord runRecord = runStore.findByRunId(runId);
            // A matching terminal record is left as is; a missing record, a different target or a
            // non-terminal state is overwritten with ERROR.
            if (runRecord == null || runRecord.targetPlaybackMillis != targetPlaybackMillis || !terminalStates.contains(runRecord.playbackResult)) {
                MorningRunRecord updateRun = runStore.updateRun(runId, new PlaybackFailureUpdater(1, targetPlaybackMillis, now, reason));
                if (updateRun == null || !Equality.equalsSafe(updateRun.runId, runId) || updateRun.targetPlaybackMillis != targetPlaybackMillis || updateRun.playbackResult != PlaybackState.ERROR) {
                    return false;
                }
            }
        }
        // Reached only after the record step succeeds or is skipped; the earlier false returns do
        // not release the claim.
        scheduleStateStore.releaseClaim(activeClaim);
        ThreadPoolExecutor threadPoolExecutor = ChenhuaPlaybackService.playbackExecutor;
        SharedPreferences prefs = appCtx.getSharedPreferences("chenhua_playback", 0);
        boolean matchesActive = false;
        // The active playback entry is cleared only when mode, target and run id all match, with
        // absent strings read as empty; a different run at the same target stays untouched.
        if (prefs.getBoolean("playback_active", false)) {
            String activeMode = prefs.getString("playback_mode", "");
            if ((activeMode == null ? "" : activeMode).equals(mode) && prefs.getLong("playback_target", 0L) == targetPlaybackMillis) {
                String activeRunId = prefs.getString("playback_run_id", "");
                matchesActive = (activeRunId == null ? "" : activeRunId).equals(runId);
            }
        }
        boolean matchesCommand = false;
        // The in-flight command entry uses the same all-fields match as the active entry.
        if (prefs.getBoolean("playback_command_in_flight", false)) {
            String commandMode = prefs.getString("playback_command_mode", "");
            if ((commandMode == null ? "" : commandMode).equals(mode) && prefs.getLong("playback_command_target", 0L) == targetPlaybackMillis) {
                String commandRunId = prefs.getString("playback_command_run_id", "");
                matchesCommand = (commandRunId == null ? "" : commandRunId).equals(runId);
            }
        }
        if (matchesActive || matchesCommand) {
            SharedPreferences.Editor editor = prefs.edit();
            if (matchesActive) {
                editor.putBoolean("playback_active", false).putString("playback_mode", "").putLong("playback_target", 0L).putLong("playback_started_at", 0L).putString("playback_run_id", "").remove("playback_expected_finish_at");
            }
            if (matchesCommand) {
                editor.putBoolean("playback_command_in_flight", false).remove("playback_command_mode").remove("playback_command_target").remove("playback_command_run_id").remove("playback_command_started_at");
            }
            // commit writes synchronously, so the cleared entries are visible before the alarms
            // are cancelled.
            editor.commit();
        }
        AlarmScheduler scheduler = new AlarmScheduler(appCtx);
        // Cancels the finish watchdog only when it matches this run and target.
        scheduler.cancelIfMatches("PLAYBACK_FINISH_WATCHDOG", 1401, runId, targetPlaybackMillis);
        if (mode.equals("dream")) {
            scheduler.cancelDreamAll(targetPlaybackMillis, runId);
            // setPackage keeps the state broadcast inside this app.
            appCtx.sendBroadcast(new Intent("cn.alravio.chenhua.DREAM_STATE_CHANGED").setPackage(appCtx.getPackageName()));
        } else {
            scheduler.cancelMorningAll(targetPlaybackMillis, runId);
            Object resultScheduleMorning;
            try {
                // A failure to reschedule the morning routine is caught and only its message is
                // read, so the closeout still returns true.
                resultScheduleMorning = PreparationHelper.scheduleMorningRoutine(appCtx, "playback_local_closeout");
            } catch (Throwable th) {
                resultScheduleMorning = new Failure(th);
            }
            Throwable schedFailure = Result.exceptionOrNull(resultScheduleMorning);
            if (schedFailure != null) {
                schedFailure.getMessage();
            }
        }
        new RunLogStore(appCtx).appendEvent(runId, "playback_local_closeout", "mode=" + mode + " reason=" + reason);
        return true;
    }

    public static void closeOutUnclaimed(Context context, String mode, String runId, long targetPlaybackMillis, String reason) {
        // Passes a null claim, so closeOut always tries to claim pickup itself.
        closeOut(context, mode, runId, targetPlaybackMillis, reason, null);
    }
}
