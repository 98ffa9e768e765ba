/*
 * Arms, checks, snapshots and cancels the app's morning and dream playback alarms through
 * AlarmManager, each tied to one fixed request code. Every alarm also has a JSON registration kept
 * in SharedPreferences under its request code. That registration is encoded into the broadcast
 * Intent's data URI, so a PendingIntent can later be found again only by rebuilding the same
 * identity. Multi-step schedulers take a snapshot of the registrations first, arm alarms in a
 * fixed order and, on failure, cancel what matches the run or restore the snapshot. Cancels clear
 * both the system alarm and the stored registration.
 */
package app.playback;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;

import app.common.CommonUtils;
import app.dream.ItemMapper;
import app.dream.ResultPickupPlan;
import app.morning.MorningHub;
import app.review.DeferredAction;

import cn.alravio.chenhua.AlarmReceiver;
import cn.alravio.chenhua.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

public final class AlarmScheduler {
    /**
     * Used for SharedPreferences, the alarm service and every Intent and PendingIntent built here.
     */
    public final Context context;

    public AlarmScheduler(Context context) {
        Objects.requireNonNull(context);
        this.context = context;
    }

    public static void logTime(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        sdf.format(new Date(time));
    }

    /**
     * The twelve kinds listed here are always armed with setAlarmClock by scheduleAlarm$default,
     * whatever the caller passes, and restorePickups re-arms them the same way.
     */
    public static boolean isPlaybackKind(String kind) {
        return app.chunking.SetUtils.setOf(new String[]{"PLAYBACK", "PLAYBACK_EXACT", "PLAYBACK_CLOSEOUT", "PLAYBACK_CLOSEOUT_RETRY", "DREAM_PLAYBACK", "DREAM_PLAYBACK_EXACT", "DREAM_PLAYBACK_CLOSEOUT", "DREAM_PLAYBACK_CLOSEOUT_RETRY", "MORNING_RESULT_PICKUP_HARD", "MORNING_RESULT_PICKUP_FINAL", "DREAM_RESULT_PICKUP_HARD", "DREAM_RESULT_PICKUP_FINAL"}).contains(kind);
    }

    /**
     * Codes snapshotted and restored around morning scheduling: the playback, exact, closeout and
     * closeout-retry codes plus the hard and final pickup codes, so a restore also replaces the
     * morning playback alarms.
     */
    public static List morningRequestCodes() {
        return app.chunking.ListUtils.listOf(new Integer[]{1002, 1301, 1402, 1403, 1502, 1503});
    }

    public static Uri toUri(AlarmRegistration alarmRegistration) {
        Uri uriBuild = new Uri.Builder().scheme("chenhua").authority("alarm").appendPath(alarmRegistration.kind).appendPath(String.valueOf(alarmRegistration.requestCode)).appendQueryParameter("run", alarmRegistration.runId).appendQueryParameter("target", String.valueOf(alarmRegistration.targetPlaybackMillis)).appendQueryParameter("version", String.valueOf(alarmRegistration.scheduleVersion)).build();
        Objects.requireNonNull(uriBuild);
        return uriBuild;
    }

    /**
     * Central arming path used by every scheduler here; it returns TimedSuccess(triggerAt), Failed
     * or PermissionDeniedResult and never throws for AlarmManager failures.
     */
    public static RetryResult scheduleAlarm$default(AlarmScheduler morningScheduleSetup, long triggerAt, int hours, int minutes, String kind, int requestCode, long targetPlaybackMillis, String runId, boolean useAlarmClock, Long scheduleVersion, functions.Mapper postScheduleHook, int defaults) {
        // Bits 128, 256 and 512 select the default value of the trailing optional arguments.
        if ((defaults & 128) != 0) {
            // Example: 768 is 256 plus 512, so the caller's useAlarmClock is kept, while 896 also
            // sets bit 128 and forces it to false.
            useAlarmClock = false;
        }
        if ((defaults & 256) != 0) {
            scheduleVersion = null;
        }
        if ((defaults & 512) != 0) {
            postScheduleHook = new ItemMapper(26);
        }
        Context context = morningScheduleSetup.context;
        // Consent gate: nothing is stored or armed unless the accepted privacy version reaches the
        // fixed minimum and no withdrawal is pending.
        SharedPreferences consent = context.getApplicationContext().getSharedPreferences("yixu_chenhua_privacy_consent", 0);
        int acceptedVersion = consent.getInt("accepted_version", 0);
        boolean withdrawalPending = consent.getBoolean("withdrawal_pending", false);
        if (acceptedVersion < 20260816 || withdrawalPending) {
            return new Failed("privacy_consent_required");
        }
        Object systemService = context.getSystemService("alarm");
        Objects.requireNonNull(systemService);
        AlarmManager alarmManager = (AlarmManager) systemService;
        // Playback kinds always take the alarm-clock route, so the exact-alarm permission check
        // below applies only to kinds armed with setExactAndAllowWhileIdle.
        boolean shouldSetAlarmClock = useAlarmClock || isPlaybackKind(kind);
        if (!shouldSetAlarmClock && Build.VERSION.SDK_INT >= 31 && !alarmManager.canScheduleExactAlarms()) {
            return new PermissionDeniedResult("SCHEDULE_EXACT_ALARM not granted");
        }
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("com.yixu.chenhua");
        intent.putExtra("Hours", hours);
        intent.putExtra("Minutes", minutes);
        intent.putExtra("TriggerTime", triggerAt);
        intent.putExtra("RequestCode", requestCode);
        intent.putExtra("com.yixu.chenhua.extra.TRIGGER_KIND", kind);
        intent.putExtra("com.yixu.chenhua.extra.TARGET_PLAYBACK_TIME", targetPlaybackMillis);
        intent.putExtra("IsTest", kind.equals("TEST"));
        if (!app.text.StringUtils.isBlank(runId)) {
            intent.putExtra("com.yixu.chenhua.extra.RUN_ID", runId);
        }
        // The hook may add extras; it runs before the data URI is set, and extras do not affect
        // which PendingIntent is matched.
        postScheduleHook.invoke(intent);
        // With no explicit version, the morning config's updatedAtMillis becomes the version, so
        // later intact checks can compare against the config that was current at arming.
        long effectiveVersion = scheduleVersion != null ? scheduleVersion.longValue() : new MorningHub(Objects.requireNonNull(context.getApplicationContext()), 17).loadMorningConfig().updatedAtMillis;
        AlarmRegistration candidate = new AlarmRegistration(kind, requestCode, runId, targetPlaybackMillis, effectiveVersion, triggerAt);
        // The old registration is read before it is overwritten so that it can be put back if
        // arming throws, and so that its differently keyed PendingIntent can be cancelled after
        // success.
        AlarmRegistration previous = morningScheduleSetup.loadRegistration(requestCode);
        // Persisting first means a stored record exists whenever the alarm is live; if the commit
        // fails, nothing is armed.
        if (!morningScheduleSetup.saveRegistration(candidate)) {
            return new Failed("alarm_registration_persist_failed");
        }
        intent.setData(toUri(candidate));
        // The flag set depends on the API level; the request code plus the data URI decide whether
        // an existing PendingIntent is reused.
        PendingIntent pendingIntent = Build.VERSION.SDK_INT >= 31 ? PendingIntent.getBroadcast(context, requestCode, intent, 201326592) : PendingIntent.getBroadcast(context, requestCode, intent, 134217728);
        try {
            if (shouldSetAlarmClock) {
                Intent launchConfigIntent = new Intent(context, MainActivity.class);
                // The show intent uses requestCode + 5000, for example 1002 becomes 6002, so it
                // stays apart from the broadcast request codes used here.
                PendingIntent nextAlarmClockIntent = PendingIntent.getActivity(context, requestCode + 5000, launchConfigIntent, 201326592);
                alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerAt, nextAlarmClockIntent), pendingIntent);
            } else {
                alarmManager.setExactAndAllowWhileIdle(0, triggerAt, pendingIntent);
            }
            // An older registration for the same code with a different identity has a different
            // URI, so it is a separate PendingIntent and must be cancelled explicitly or it would
            // still fire.
            if (previous != null && !toUri(previous).equals(toUri(candidate))) {
                morningScheduleSetup.cancelRegistration(previous);
            }
            // This removes any alarm at this code that was armed without a data URI; the new alarm
            // carries data, so it does not match and is left armed.
            morningScheduleSetup.cancelRequest(requestCode);
            logTime(triggerAt);
            logTime(targetPlaybackMillis);
            logTime(System.currentTimeMillis());
            return new TimedSuccess(triggerAt);
        } catch (SecurityException se) {
            // Rollback: restore the prior registration record, or delete the new one if there was
            // none, so the stored state matches what AlarmManager still holds.
            if (previous != null) {
                morningScheduleSetup.saveRegistration(previous);
            } else {
                morningScheduleSetup.removeRegistration(requestCode);
            }
            String message = se.getMessage();
            return new PermissionDeniedResult(message == null ? "SecurityException" : message);
        } catch (Exception e) {
            if (previous != null) {
                morningScheduleSetup.saveRegistration(previous);
            } else {
                morningScheduleSetup.removeRegistration(requestCode);
            }
            String message2 = e.getMessage();
            return new Failed(message2 == null ? "Unknown error" : message2);
        }
    }

    /**
     * Dream counterpart of morningRequestCodes: playback, exact, closeout and closeout-retry codes
     * plus the hard and final pickup codes.
     */
    public static List dreamRequestCodes() {
        return app.chunking.ListUtils.listOf(new Integer[]{2001, 2601, 2602, 2603, 2502, 2503});
    }

    public final RetryResult scheduleMorningBoundary(long targetPlaybackMillis, int hours, int minutes, String runId, long scheduleVersion) {
        // A target that is already due is rejected before any snapshot or alarm work starts.
        if (targetPlaybackMillis <= System.currentTimeMillis()) {
            return new Failed("prepared_playback_target_expired");
        }
        // The rest is delegated to CommonUtils.executeWithFinally, and its return value is cast to
        // RetryResult.
        return (RetryResult) CommonUtils.executeWithFinally(new SessionComponents(this, runId, targetPlaybackMillis, scheduleVersion), new DeferredAction(0, this, AlarmScheduler.class, "captureMorningAlarmSnapshot", "captureMorningAlarmSnapshot$app()Lcn/alravio/chenhua/SimpleClock$AlarmSetSnapshot;", 24), new DreamSessionTask(this, targetPlaybackMillis, hours, minutes, runId), new ItemMapper(28), new TimedSuccess(targetPlaybackMillis), new Failed("prepared_playback_boundary_unconfirmed"), new SessionStateDispatcher(this, 1));
    }

    public final PendingIntent findPendingIntent(int requestCode, String kind) {
        // The lookup is tried with a second flag set when the first yields no PendingIntent.
        PendingIntent pendingIntent = buildPendingIntent(requestCode, 603979776, kind);
        return pendingIntent == null ? buildPendingIntent(requestCode, 570425344, kind) : pendingIntent;
    }

    public final PendingIntent buildPendingIntent(int requestCode, int flags, String kind) {
        // The stored identity is used only when its kind equals the requested kind; otherwise the
        // Intent carries no data and can match only an alarm armed without a URI.
        AlarmRegistration expectedRegistration = loadRegistration(requestCode);
        if (expectedRegistration == null || !expectedRegistration.kind.equals(kind)) {
            expectedRegistration = null;
        }
        Intent intent = new Intent(this.context, AlarmReceiver.class);
        intent.setAction("com.yixu.chenhua");
        intent.putExtra("com.yixu.chenhua.extra.TRIGGER_KIND", kind);
        if (expectedRegistration != null) {
            intent.setData(toUri(expectedRegistration));
        }
        // From API 31 the caller's flags are used and a throwing lookup becomes null; below 31 the
        // flags argument is ignored and the first fixed set is always used.
        if (Build.VERSION.SDK_INT >= 31) {
            try {
                return PendingIntent.getBroadcast(this.context, requestCode, intent, flags);
            } catch (Exception e) {
                return null;
            }
        }
        return PendingIntent.getBroadcast(this.context, requestCode, intent, 603979776);
    }

    /**
     * A PendingIntent must exist. The stored identity is compared only when app.text.StringUtils.isBlank(runId) is
     * false and the target is positive. The version is compared only when scheduleVersion is above
     * zero.
     */
    public final boolean isRegistrationIntact(String kind, int requestCode, String runId, long targetPlaybackMillis, long scheduleVersion) {
        // With a blank runId or a non-positive target, only the PendingIntent's presence decides
        // the result.
        boolean pendingIntentPresent = findPendingIntent(requestCode, kind) != null;
        AlarmRegistration registration = loadRegistration(requestCode);
        PlaybackIdentity playbackIdentity = registration == null ? null : new PlaybackIdentity(registration.kind, registration.runId, registration.targetPlaybackMillis, registration.scheduleVersion);
        if (!pendingIntentPresent || (!app.text.StringUtils.isBlank(runId) && targetPlaybackMillis > 0 && (playbackIdentity == null || !playbackIdentity.kind.equals(kind) || !playbackIdentity.ownerId.equals(runId) || playbackIdentity.targetPlaybackMillis != targetPlaybackMillis || (scheduleVersion > 0 && playbackIdentity.scheduleVersion != scheduleVersion)))) {
            return false;
        }
        return true;
    }

    /**
     * This only checks the three dream playback alarms for this run and target and arms nothing;
     * passing 0L skips the version comparison.
     */
    public final boolean canArmDreamAlarms(long targetPlaybackMillis, String runId) {
        Objects.requireNonNull(runId);
        if (app.text.StringUtils.isBlank(runId) || targetPlaybackMillis <= 0) {
            return false;
        }
        for (app.tuple.Pair pair : (List<app.tuple.Pair>) app.chunking.ListUtils.listOf(new app.tuple.Pair[]{new app.tuple.Pair("DREAM_PLAYBACK", 2001), new app.tuple.Pair("DREAM_PLAYBACK_EXACT", 2601), new app.tuple.Pair("DREAM_PLAYBACK_CLOSEOUT", 2602)})) {
            String kind = (String) pair.first;
            int requestCode = ((Number) pair.second).intValue();
            if (!isRegistrationIntact(kind, requestCode, runId, targetPlaybackMillis, 0L)) {
                return false;
            }
        }
        return true;
    }

    public final boolean isMorningScheduleReady(boolean allowSameDay, String runId, long targetPlaybackMillis, long scheduleVersion) {
        // This readiness check also cancels morning prepare alarms and may drop a duplicated final
        // pickup before reading state.
        cancelMorningPrepare();
        dropStalePickup(true);
        boolean playbackIntact = isRegistrationIntact("PLAYBACK", 1002, runId, targetPlaybackMillis, scheduleVersion);
        boolean exactIntact = isRegistrationIntact("PLAYBACK_EXACT", 1301, runId, targetPlaybackMillis, scheduleVersion);
        boolean closeoutIntact = isRegistrationIntact("PLAYBACK_CLOSEOUT", 1402, runId, targetPlaybackMillis, scheduleVersion);
        // The hard or the final pickup is enough, so the loop stops at the first intact one.
        List pickups = app.chunking.ListUtils.listOf(new app.tuple.Pair[]{new app.tuple.Pair("MORNING_RESULT_PICKUP_HARD", 1502), new app.tuple.Pair("MORNING_RESULT_PICKUP_FINAL", 1503)});
        boolean pickupIntact = false;
        if (!pickups.isEmpty()) {
            Iterator it = pickups.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                app.tuple.Pair pair = (app.tuple.Pair) it.next();
                String kind = (String) pair.first;
                int requestCode = ((Number) pair.second).intValue();
                if (isRegistrationIntact(kind, requestCode, runId, targetPlaybackMillis, scheduleVersion)) {
                    pickupIntact = true;
                    break;
                }
            }
        }
        // With no positive target passed in, the target stored for code 1002 is used instead, or 0
        // when there is none.
        Long requestedTarget = targetPlaybackMillis > 0 ? Long.valueOf(targetPlaybackMillis) : null;
        long target;
        if (requestedTarget != null) {
            target = requestedTarget.longValue();
        } else {
            AlarmRegistration playbackRegistration = loadRegistration(1002);
            target = playbackRegistration != null ? playbackRegistration.targetPlaybackMillis : 0L;
        }
        // Pickups are not needed within two minutes of the target; for example, target 1,000,000
        // and now 900,000 give 880,000 ≤ 900,000, so this is true.
        boolean inPickupWindow = target > 0 && target - ((long) 120000) <= System.currentTimeMillis();
        return playbackIntact && exactIntact && closeoutIntact && (allowSameDay || pickupIntact || inPickupWindow);
    }

    /**
     * Order is closeout, then the exact alarm 10 s after the target, then the main alarm; any
     * failure cancels only the alarms that match this run and target, so other runs keep theirs.
     */
    public final RetryResult scheduleDreamPlayback(long triggerAt, String runId) {
        RetryResult closeoutResult = scheduleDreamCloseout(triggerAt, runId);
        if (!(closeoutResult instanceof TimedSuccess)) {
            cancelDreamPlayback(triggerAt, runId);
            return closeoutResult;
        }
        RetryResult exactResult = scheduleAlarm$default(this, ((long) 10000) + triggerAt, 0, 0, "DREAM_PLAYBACK_EXACT", 2601, triggerAt, runId, true, null, null, 768);
        if (!(exactResult instanceof TimedSuccess)) {
            cancelDreamPlayback(triggerAt, runId);
            return exactResult;
        }
        // The main dream alarm passes bit 128, but its kind is a playback kind, so it is still
        // armed with setAlarmClock.
        RetryResult playbackResult = scheduleAlarm$default(this, triggerAt, 0, 0, "DREAM_PLAYBACK", 2001, triggerAt, runId, false, null, null, 896);
        if (!(playbackResult instanceof TimedSuccess)) {
            cancelDreamPlayback(triggerAt, runId);
        }
        return playbackResult;
    }

    /**
     * Morning counterpart of scheduleDreamPlayback using codes 1402, 1301 and 1002, with hours and
     * minutes also put into the exact and main Intents.
     */
    public final RetryResult schedulePlayback(int hours, int minutes, long triggerAt, String runId) {
        RetryResult closeoutResult = schedulePlaybackCloseout(triggerAt, runId);
        if (!(closeoutResult instanceof TimedSuccess)) {
            cancelPlayback(triggerAt, runId);
            return closeoutResult;
        }
        RetryResult exactResult = scheduleAlarm$default(this, ((long) 10000) + triggerAt, hours, minutes, "PLAYBACK_EXACT", 1301, triggerAt, runId, true, null, null, 768);
        if (!(exactResult instanceof TimedSuccess)) {
            cancelPlayback(triggerAt, runId);
            return exactResult;
        }
        RetryResult playbackResult = scheduleAlarm$default(this, triggerAt, hours, minutes, "PLAYBACK", 1002, triggerAt, runId, false, null, null, 896);
        if (!(playbackResult instanceof TimedSuccess)) {
            cancelPlayback(triggerAt, runId);
        }
        return playbackResult;
    }

    /**
     * Returns null for a missing, blank or unparsable record, and for records that lack kind or
     * requestCode; the other fields default to empty or 0 when absent.
     */
    public final AlarmRegistration loadRegistration(int requestCode) {
        SharedPreferences registrations = this.context.getSharedPreferences("chenhua_alarm_registrations", 0);
        String key = String.valueOf(requestCode);
        String string = registrations.getString(key, "");
        if (string == null) {
            string = "";
        }
        if (app.text.StringUtils.isBlank(string)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(string);
            AlarmRegistration registration = new AlarmRegistration(Objects.requireNonNull(json.getString("kind")), json.getInt("requestCode"), Objects.requireNonNull(json.optString("runId")), json.optLong("targetPlaybackMillis"), json.optLong("scheduleVersion"), json.optLong("triggerTimeMillis"));
            return registration;
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Snapshots the morning alarm codes, arms playback, and on failure restores that snapshot,
     * which also replaces whatever playback alarms were armed at those codes.
     */
    public final RetryResult preparePlayback(int hours, int minutes, long triggerAt, String runId) {
        if (triggerAt <= System.currentTimeMillis()) {
            return new Failed("prepared_playback_target_expired");
        }
        // Taking the snapshot already cancels the morning prepare alarms and may drop a duplicated
        // final pickup.
        AlarmSetSnapshot snapshot = snapshotMorningPickups();
        cancelPrepareRetries();
        RetryResult retryResultSchedulePlayback = schedulePlayback(hours, minutes, triggerAt, runId);
        boolean scheduled = retryResultSchedulePlayback instanceof TimedSuccess;
        if (scheduled) {
            cancelAlarm(1001, "PREPARE");
            cancelAlarm(1101, "PREPARE");
            cancelAlarm(1201, "PREPARE_WATCHDOG");
            cancelAlarm(1202, "PREPARE_WATCHDOG");
        }
        if (!scheduled) {
            restoreMorningPickups(snapshot);
        }
        return retryResultSchedulePlayback;
    }

    /**
     * commit() writes synchronously, so a load right after sees the removal.
     */
    public final void removeRegistration(int requestCode) {
        this.context.getSharedPreferences("chenhua_alarm_registrations", 0).edit().remove(String.valueOf(requestCode)).commit();
    }

    /**
     * First tears down every listed code that has a stored registration, by URI and record, then
     * re-arms each snapshot entry with its stored trigger, target and version; it returns false if
     * any re-arm fails, and re-arms also pass the consent gate.
     */
    public final boolean restorePickups(AlarmSetSnapshot previous, List pickupRequestCodes) {
        // Duplicate codes are removed so that no code is cancelled twice.
        for (Number number : (Iterable<Number>) app.chunking.ListUtils.distinct(pickupRequestCodes)) {
            int reqCode = number.intValue();
            AlarmRegistration entry = loadRegistration(reqCode);
            if (entry != null) {
                cancelRegistration(entry);
                removeRegistration(reqCode);
            }
        }
        boolean allRestored = true;
        for (Object item : previous.entries) {
            AlarmSnapshotEntry entry2 = (AlarmSnapshotEntry) item;
            // Bit 512 only: the snapshot's own scheduleVersion is kept, even when it is 0, and
            // playback kinds go back to setAlarmClock.
            Object result = scheduleAlarm$default(this, entry2.triggerTimeMillis, 0, 0, entry2.kind, entry2.requestCode, entry2.targetPlaybackMillis, entry2.runId, isPlaybackKind(entry2.kind), entry2.scheduleVersion, null, 512);
            if (!(result instanceof TimedSuccess)) {
                allRestored = false;
            }
        }
        if (!allRestored) {
            previous.entries.size();
        }
        return allRestored;
    }

    public final void restoreDreamPickups(AlarmSetSnapshot previous) {
        previous.getClass();
        cancelDreamPrepare();
        // The opportunity pickup at 2501 is outside dreamRequestCodes, so it is cancelled here and
        // not restored.
        cancelAlarm(2501, "DREAM_RESULT_PICKUP_OPPORTUNITY");
        restorePickups(previous, dreamRequestCodes());
    }

    public final void restoreMorningPickups(AlarmSetSnapshot previous) {
        previous.getClass();
        cancelMorningPrepare();
        restorePickups(previous, morningRequestCodes());
    }

    /**
     * The result of scheduleFinalPickup is discarded, so a closed window passes silently.
     */
    public final void scheduleDreamFinalPickup(long targetPlaybackMillis, String runId) {
        scheduleFinalPickup(targetPlaybackMillis, "dream", runId);
    }

    public final RetryResult scheduleDreamCloseout(long triggerAt, String ownerId) {
        Objects.requireNonNull(ownerId);
        if (app.text.StringUtils.isBlank(ownerId) || triggerAt <= 0) {
            return new Failed("dream_playback_closeout_identity_missing");
        }
        // The closeout fires 150 s after the target but never sooner than 2 s from now; for a
        // target 200,000 ms in the past, target + 150,000 is already past, so now + 2,000 is used.
        long closeoutAt = Math.max(150000L + triggerAt, System.currentTimeMillis() + 2000L);
        return scheduleAlarm$default(this, closeoutAt, 0, 0, "DREAM_PLAYBACK_CLOSEOUT", 2602, triggerAt, ownerId, true, null, null, 768);
    }

    public final RetryResult scheduleDreamCloseoutRetry(long targetPlaybackMillis, String runId) {
        Objects.requireNonNull(runId);
        // The retry is fixed at 165 s after the target and is refused once that moment is within 1
        // s of now.
        long retryAt = 165000L + targetPlaybackMillis;
        if (app.text.StringUtils.isBlank(runId) || retryAt <= System.currentTimeMillis() + 1000L) {
            return new Failed("dream_playback_closeout_retry_exhausted");
        }
        return scheduleAlarm$default(this, retryAt, 0, 0, "DREAM_PLAYBACK_CLOSEOUT_RETRY", 2603, targetPlaybackMillis, runId, true, null, null, 768);
    }

    public final RetryResult scheduleDreamCloseoutRetryWindow(long targetPlaybackMillis, String runId) {
        Objects.requireNonNull(runId);
        if (app.text.StringUtils.isBlank(runId) || targetPlaybackMillis <= 0) {
            return new Failed("dream_playback_closeout_identity_missing");
        }
        // Reuses the generic retry path with a point 15 s from now; any kind other than "dream"
        // maps to the morning codes there.
        return scheduleCloseoutRetry("dream", runId, targetPlaybackMillis, System.currentTimeMillis() + 15000);
    }

    public final RetryResult scheduleFinalPickup(long targetPlaybackMillis, String kind, String runId) {
        long now = System.currentTimeMillis();
        // The final pickup sits 2 minutes before the target and needs more than 2 s of lead;
        // target = now + 121,000 gives now + 1,000, which is within now + 2,000, so it fails.
        long finalPickupAt = targetPlaybackMillis - ((long) 120000);
        Long openAt = finalPickupAt <= now + 2000L ? null : Long.valueOf(finalPickupAt);
        if (openAt == null) {
            return new Failed("final_pickup_window_closed");
        }
        long shownAt = openAt.longValue();
        // Only the exact string "morning" selects the morning kind and code; any other value
        // selects the dream pair.
        boolean isMorning = kind.equals("morning");
        return scheduleAlarm$default(this, shownAt, 0, 0, isMorning ? "MORNING_RESULT_PICKUP_FINAL" : "DREAM_RESULT_PICKUP_FINAL", isMorning ? 1503 : 2503, targetPlaybackMillis, runId, false, null, null, 896);
    }

    public final RetryResult schedulePlaybackCloseout(long triggerAt, String ownerId) {
        Objects.requireNonNull(ownerId);
        if (app.text.StringUtils.isBlank(ownerId) || triggerAt <= 0) {
            return new Failed("playback_closeout_identity_missing");
        }
        // Same timing rule as the dream closeout: 150 s after the target, clamped to at least 2 s
        // from now.
        long closeoutAt = Math.max(150000L + triggerAt, System.currentTimeMillis() + 2000L);
        return scheduleAlarm$default(this, closeoutAt, 0, 0, "PLAYBACK_CLOSEOUT", 1402, triggerAt, ownerId, true, null, null, 768);
    }

    public final RetryResult schedulePlaybackCloseoutRetry(long targetPlaybackMillis, String runId) {
        Objects.requireNonNull(runId);
        // Fixed at 165 s after the target, the same as the dream retry, but stored under code
        // 1403.
        long retryAt = 165000L + targetPlaybackMillis;
        if (app.text.StringUtils.isBlank(runId) || retryAt <= System.currentTimeMillis() + 1000L) {
            return new Failed("playback_closeout_retry_exhausted");
        }
        return scheduleAlarm$default(this, retryAt, 0, 0, "PLAYBACK_CLOSEOUT_RETRY", 1403, targetPlaybackMillis, runId, true, null, null, 768);
    }

    public final RetryResult schedulePlaybackCloseoutRetryWindow(long targetPlaybackMillis, String runId) {
        Objects.requireNonNull(runId);
        if (app.text.StringUtils.isBlank(runId) || targetPlaybackMillis <= 0) {
            return new Failed("playback_closeout_identity_missing");
        }
        return scheduleCloseoutRetry("alarm", runId, targetPlaybackMillis, System.currentTimeMillis() + 15000);
    }

    public final ResultPickupPlan morningPickup(String runId, long targetPlaybackMillis, long scheduledAt) {
        Objects.requireNonNull(runId);
        return schedulePickupWindow("morning", runId, targetPlaybackMillis, scheduledAt);
    }

    public final void cancelTestAlarms() {
        cancelAllPlayback();
        cancelAlarm(1003, "TEST");
        cancelDreamAlarms();
    }

    /**
     * Idempotent: an existing retry with the same run and target that fires no later than retryAt,
     * and whose PendingIntent still exists, is kept, and its own trigger time is returned.
     */
    public final RetryResult scheduleCloseoutRetry(String kind, String runId, long targetPlaybackMillis, long retryAt) {
        Objects.requireNonNull(kind);
        Objects.requireNonNull(runId);
        if (app.text.StringUtils.isBlank(runId) || targetPlaybackMillis <= 0 || retryAt <= System.currentTimeMillis() + 1000L) {
            return new Failed("playback_closeout_state_retry_invalid");
        }
        boolean isDream = kind.equals("dream");
        String retryKind = isDream ? "DREAM_PLAYBACK_CLOSEOUT_RETRY" : "PLAYBACK_CLOSEOUT_RETRY";
        int retryRequestCode = isDream ? 2603 : 1403;
        AlarmRegistration existing = loadRegistration(retryRequestCode);
        if (existing != null && existing.kind.equals(retryKind) && existing.runId.equals(runId) && existing.targetPlaybackMillis == targetPlaybackMillis && existing.triggerTimeMillis <= retryAt && findPendingIntent(retryRequestCode, retryKind) != null) {
            return new TimedSuccess(existing.triggerTimeMillis);
        }
        // Bit 256 only: alarm-clock mode is on, the version comes from the morning config, and
        // ItemMapper(27) is used as the Intent hook.
        return scheduleAlarm$default(this, retryAt, 0, 0, retryKind, retryRequestCode, targetPlaybackMillis, runId, true, null, new ItemMapper(27), 256);
    }

    /**
     * Run-scoped cancel: an alarm whose stored run or target differs, such as one from a newer
     * run, is left armed.
     */
    public final void cancelIfMatches(String kind, int requestCode, String runId, long targetPlaybackMillis) {
        AlarmRegistration entry = loadRegistration(requestCode);
        if (entry != null && entry.kind.equals(kind) && entry.runId.equals(runId) && entry.targetPlaybackMillis == targetPlaybackMillis) {
            cancelAlarm(requestCode, kind);
        }
    }

    /**
     * Code 1401 is shared by all finish watchdogs, so a new one replaces the previous one; the
     * alarm-clock mode is chosen only for kinds "alarm" and "dream".
     */
    public final RetryResult scheduleFinishWatchdog(long triggerAt, String kind, long targetPlaybackMillis, String runId, boolean state, boolean audioOutcome) {
        Objects.requireNonNull(kind);
        Objects.requireNonNull(runId);
        if (triggerAt <= System.currentTimeMillis() + 1000L) {
            return new Failed("finish_watchdog_too_close");
        }
        return scheduleAlarm$default(this, triggerAt, 0, 0, "PLAYBACK_FINISH_WATCHDOG", 1401, targetPlaybackMillis, runId, kind.equals("alarm") || kind.equals("dream"), null, new PlaybackIntentFiller(kind, state, audioOutcome), 256);
    }

    /**
     * The registration record is removed even when no PendingIntent was found, including when the
     * stored kind differs from the passed kind and the URI-keyed alarm is therefore not matched.
     */
    public final void cancelAlarm(int requestCode, String kind) {
        Object systemService = this.context.getSystemService("alarm");
        Objects.requireNonNull(systemService);
        AlarmManager alarmManager = (AlarmManager) systemService;
        PendingIntent pendingIntent = findPendingIntent(requestCode, kind);
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
        removeRegistration(requestCode);
    }

    /**
     * The stored hard and final pickups are snapshotted before changes; any exception, including a
     * failed arm, restores them and is then rethrown.
     */
    public final ResultPickupPlan schedulePickupWindow(String kind, String runId, long targetPlaybackMillis, long scheduledAt) {
        boolean isMorning = kind.equals("morning");
        if (isMorning) {
            cancelMorningPrepare();
        } else {
            cancelDreamPrepare();
            cancelAlarm(2501, "DREAM_RESULT_PICKUP_OPPORTUNITY");
        }
        String hardKind = isMorning ? "MORNING_RESULT_PICKUP_HARD" : "DREAM_RESULT_PICKUP_HARD";
        String finalKind = isMorning ? "MORNING_RESULT_PICKUP_FINAL" : "DREAM_RESULT_PICKUP_FINAL";
        int hardRequestCode = isMorning ? 1502 : 2502;
        int finalRequestCode = isMorning ? 1503 : 2503;
        List pickupRequestCodes = app.chunking.ListUtils.listOf(new Integer[]{Integer.valueOf(hardRequestCode), Integer.valueOf(finalRequestCode)});
        AlarmSetSnapshot previous = snapshotPickups(pickupRequestCodes);
        try {
            ResultPickupPlan plan = CommonUtils.buildTimeWindow(System.currentTimeMillis(), scheduledAt, targetPlaybackMillis);
            Long finalAt = plan.finalAtMillis;
            Long hardAt = plan.hardAtMillis;
            // The hard pickup is preferred; the final one is armed only when the plan has no hard
            // time, and neither is armed when both are null.
            Long scheduledAtMillis = hardAt == null ? finalAt : hardAt;
            if (scheduledAtMillis != null) {
                long scheduledAt2 = scheduledAtMillis.longValue();
                boolean isHardPickup = hardAt != null;
                String pickupKind = isHardPickup ? hardKind : finalKind;
                int requestCode = isHardPickup ? hardRequestCode : finalRequestCode;
                Object resultObj = scheduleAlarm$default(this, scheduledAt2, 0, 0, pickupKind, requestCode, targetPlaybackMillis, runId, false, null, null, 896);
                if (!(resultObj instanceof TimedSuccess)) {
                    throw new IllegalStateException(((kind + "_pickup_schedule_failed:" + kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(resultObj.getClass()).getSimpleName())).toString());
                }
            }
            // A slot the plan leaves empty is cleared, but only if it still belongs to this run
            // and target.
            if (hardAt == null) {
                cancelIfMatches(hardKind, hardRequestCode, runId, targetPlaybackMillis);
            }
            if (finalAt == null) {
                cancelIfMatches(finalKind, finalRequestCode, runId, targetPlaybackMillis);
            }
            return plan;
        } catch (Exception e) {
            restorePickups(previous, pickupRequestCodes);
            throw e;
        }
    }

    /**
     * Unconditional: every dream alarm is cancelled whatever run owns it, unlike cancelDreamAll.
     */
    public final void cancelDreamAlarms() {
        cancelAlarm(2001, "DREAM_PLAYBACK");
        cancelDreamPrepare();
        for (app.tuple.Pair pair : (List<app.tuple.Pair>) app.chunking.ListUtils.listOf(new app.tuple.Pair[]{new app.tuple.Pair("DREAM_RESULT_PICKUP_OPPORTUNITY", 2501), new app.tuple.Pair("DREAM_RESULT_PICKUP_HARD", 2502), new app.tuple.Pair("DREAM_RESULT_PICKUP_FINAL", 2503)})) {
            String kind = (String) pair.first;
            int requestCode = ((Number) pair.second).intValue();
            cancelAlarm(requestCode, kind);
        }
        cancelAlarm(2601, "DREAM_PLAYBACK_EXACT");
        cancelAlarm(2602, "DREAM_PLAYBACK_CLOSEOUT");
        cancelAlarm(2603, "DREAM_PLAYBACK_CLOSEOUT_RETRY");
    }

    public final RetryResult scheduleMorningPlayback(int hours, int minutes, long triggerAt, String runId) {
        runId.getClass();
        AlarmSetSnapshot previous = snapshotMorningPickups();
        RetryResult playback = schedulePlayback(hours, minutes, triggerAt, runId);
        if (playback instanceof TimedSuccess) {
            // The pickup window is anchored 30 minutes, 1,800,000 ms, before the playback target.
            long pickupWindowStart = triggerAt - 1800000L;
            try {
                ResultPickupPlan plan = schedulePickupWindow("morning", runId, triggerAt, pickupWindowStart);
                Long hardAtMillis = plan.hardAtMillis;
                long pickupAt;
                if (hardAtMillis != null) {
                    pickupAt = hardAtMillis.longValue();
                } else {
                    Long finalAtMillis = plan.finalAtMillis;
                    pickupAt = finalAtMillis == null ? 0L : finalAtMillis.longValue();
                }
                // The second value is the armed pickup time: hard first, then final, otherwise 0.
                playback = new TimedSuccess(triggerAt, pickupAt);
            } catch (Exception e) {
                // A pickup failure turns the whole result into Failed, so the restore below rolls
                // back both the pickups and the playback codes.
                playback = new Failed("morning_pickup_schedule_failed:" + e.getClass().getSimpleName());
            }
        }
        if (playback instanceof TimedSuccess) {
            cancelPrepareRetries();
        } else {
            // On failure the snapshot covers codes 1002, 1301, 1402 and 1403 as well, so the new
            // playback alarms are replaced by the earlier ones.
            restoreMorningPickups(previous);
        }
        return playback;
    }

    public final void cancelDreamPrepare() {
        cancelAlarm(2002, "DREAM_PREPARE_RECOVERY");
        cancelAlarm(2003, "DREAM_PREPARE_FINAL_CHECK");
    }

    public final void cancelDreamPlayback(long targetPlaybackMillis, String runId) {
        cancelIfMatches("DREAM_PLAYBACK", 2001, runId, targetPlaybackMillis);
        cancelIfMatches("DREAM_PLAYBACK_EXACT", 2601, runId, targetPlaybackMillis);
        cancelIfMatches("DREAM_PLAYBACK_CLOSEOUT", 2602, runId, targetPlaybackMillis);
    }

    public final RetryResult scheduleDreamRun(long triggerAt, String runId) {
        runId.getClass();
        logTime(triggerAt);
        AlarmSetSnapshot previous = snapshotDreamPickups();
        RetryResult playback = scheduleDreamPlayback(triggerAt, runId);
        if (playback instanceof TimedSuccess) {
            // Only a fully armed dream playback clears the prepare alarms; otherwise the pickup
            // snapshot is restored.
            cancelDreamPrepare();
        } else {
            restoreDreamPickups(previous);
        }
        return playback;
    }

    public final void cancelDreamRecovery(String runId) {
        cancelAlarm(2002, "DREAM_PREPARE_RECOVERY");
        cancelAlarm(2003, "DREAM_PREPARE_FINAL_CHECK");
    }

    public final RetryResult scheduleMorningPrepare(int hours, int minutes, long triggerAt, String runId) {
        runId.getClass();
        AlarmSetSnapshot previous = snapshotMorningPickups();
        RetryResult playback = schedulePlayback(hours, minutes, triggerAt, runId);
        if (playback instanceof TimedSuccess) {
            cancelPrepareRetries();
            // Code 1001 is cancelled only when it belongs to this run and target, while 1101, 1201
            // and 1202 are cancelled unconditionally.
            cancelIfMatches("PREPARE", 1001, runId, triggerAt);
            cancelAlarm(1101, "PREPARE");
            cancelAlarm(1201, "PREPARE_WATCHDOG");
            cancelAlarm(1202, "PREPARE_WATCHDOG");
            cancelMorningPickups(triggerAt, runId);
            // A 0 pickup time is returned because the morning pickups for this run were just
            // cancelled.
            playback = new TimedSuccess(triggerAt, 0L);
        }
        if (!(playback instanceof TimedSuccess)) {
            restoreMorningPickups(previous);
        }
        return playback;
    }

    public final void cancelDreamPickups(long targetPlaybackMillis, String runId) {
        List tupleList = app.chunking.ListUtils.listOf(new app.tuple.Pair[]{new app.tuple.Pair("DREAM_RESULT_PICKUP_OPPORTUNITY", 2501), new app.tuple.Pair("DREAM_RESULT_PICKUP_HARD", 2502), new app.tuple.Pair("DREAM_RESULT_PICKUP_FINAL", 2503)});
        for (app.tuple.Pair pair : (List<app.tuple.Pair>) tupleList) {
            cancelIfMatches((String) pair.first, ((Number) pair.second).intValue(), runId, targetPlaybackMillis);
        }
    }

    /**
     * Here triggerAt is compared with each registration's stored target, so only alarms of this
     * exact run and target are removed.
     */
    public final void cancelDreamAll(long triggerAt, String runId) {
        runId.getClass();
        for (app.tuple.Pair pair : (List<app.tuple.Pair>) app.chunking.ListUtils.listOf(new app.tuple.Pair[]{new app.tuple.Pair("DREAM_PLAYBACK", 2001), new app.tuple.Pair("DREAM_PLAYBACK_EXACT", 2601), new app.tuple.Pair("DREAM_PLAYBACK_CLOSEOUT", 2602), new app.tuple.Pair("DREAM_PLAYBACK_CLOSEOUT_RETRY", 2603), new app.tuple.Pair("DREAM_RESULT_PICKUP_OPPORTUNITY", 2501), new app.tuple.Pair("DREAM_RESULT_PICKUP_HARD", 2502), new app.tuple.Pair("DREAM_RESULT_PICKUP_FINAL", 2503)})) {
            cancelIfMatches((String) pair.first, ((Number) pair.second).intValue(), runId, triggerAt);
        }
    }

    public final void cancelRequest(int requestCode) {
        // Without a data URI this Intent matches only an alarm armed with no data at this code;
        // URI-keyed alarms are left alone and no registration record is touched.
        Intent intent = new Intent(this.context, AlarmReceiver.class);
        intent.setAction("com.yixu.chenhua");
        PendingIntent pi;
        try {
            pi = PendingIntent.getBroadcast(this.context, requestCode, intent, 603979776);
        } catch (Throwable e) {
            pi = null;
        }
        if (pi == null) {
            return;
        }
        Object systemService = this.context.getSystemService("alarm");
        Objects.requireNonNull(systemService);
        ((AlarmManager) systemService).cancel(pi);
        pi.cancel();
    }

    public final void cancelAllPlayback() {
        // Cancels every morning-side code regardless of run, including codes 1102 and 1302, which
        // no method here arms.
        for (app.tuple.Pair pair : (List<app.tuple.Pair>) app.chunking.ListUtils.listOf(new app.tuple.Pair[]{new app.tuple.Pair("PREPARE", 1001), new app.tuple.Pair("PLAYBACK", 1002), new app.tuple.Pair("PREPARE", 1101), new app.tuple.Pair("PLAYBACK", 1102), new app.tuple.Pair("PREPARE_RECOVERY", 1004), new app.tuple.Pair("PREPARE_FINAL_CHECK", 1005), new app.tuple.Pair("MORNING_RESULT_PICKUP_OPPORTUNITY", 1501), new app.tuple.Pair("MORNING_RESULT_PICKUP_HARD", 1502), new app.tuple.Pair("MORNING_RESULT_PICKUP_FINAL", 1503), new app.tuple.Pair("PREPARE_WATCHDOG", 1201), new app.tuple.Pair("PREPARE_WATCHDOG", 1202), new app.tuple.Pair("PLAYBACK_EXACT", 1301), new app.tuple.Pair("PLAYBACK_EXACT", 1302), new app.tuple.Pair("PLAYBACK_FINISH_WATCHDOG", 1401), new app.tuple.Pair("PLAYBACK_CLOSEOUT", 1402), new app.tuple.Pair("PLAYBACK_CLOSEOUT_RETRY", 1403)})) {
            String kind = (String) pair.first;
            int requestCode = ((Number) pair.second).intValue();
            cancelAlarm(requestCode, kind);
        }
    }

    public final void cancelPlayback(long targetPlaybackMillis, String runId) {
        cancelIfMatches("PLAYBACK", 1002, runId, targetPlaybackMillis);
        cancelIfMatches("PLAYBACK_EXACT", 1301, runId, targetPlaybackMillis);
        cancelIfMatches("PLAYBACK_CLOSEOUT", 1402, runId, targetPlaybackMillis);
    }

    public final void cancelMorningPickups(long targetPlaybackMillis, String runId) {
        List tupleList = app.chunking.ListUtils.listOf(new app.tuple.Pair[]{new app.tuple.Pair("MORNING_RESULT_PICKUP_OPPORTUNITY", 1501), new app.tuple.Pair("MORNING_RESULT_PICKUP_HARD", 1502), new app.tuple.Pair("MORNING_RESULT_PICKUP_FINAL", 1503)});
        for (app.tuple.Pair pair : (List<app.tuple.Pair>) tupleList) {
            cancelIfMatches((String) pair.first, ((Number) pair.second).intValue(), runId, targetPlaybackMillis);
        }
    }

    public final void cancelMorningAll(long targetPlaybackMillis, String runId) {
        for (app.tuple.Pair pair : (List<app.tuple.Pair>) app.chunking.ListUtils.listOf(new app.tuple.Pair[]{new app.tuple.Pair("PREPARE", 1001), new app.tuple.Pair("PLAYBACK", 1002), new app.tuple.Pair("PLAYBACK_EXACT", 1301), new app.tuple.Pair("PLAYBACK_CLOSEOUT", 1402), new app.tuple.Pair("PLAYBACK_CLOSEOUT_RETRY", 1403), new app.tuple.Pair("MORNING_RESULT_PICKUP_OPPORTUNITY", 1501), new app.tuple.Pair("MORNING_RESULT_PICKUP_HARD", 1502), new app.tuple.Pair("MORNING_RESULT_PICKUP_FINAL", 1503)})) {
            cancelIfMatches((String) pair.first, ((Number) pair.second).intValue(), runId, targetPlaybackMillis);
        }
    }

    /**
     * Clears secondary and retry alarms, but leaves 1001, 1002, 1301 and 1402 in place.
     */
    public final void cancelPrepareRetries() {
        for (app.tuple.Pair pair : (List<app.tuple.Pair>) app.chunking.ListUtils.listOf(new app.tuple.Pair[]{new app.tuple.Pair("PREPARE", 1101), new app.tuple.Pair("PLAYBACK", 1102), new app.tuple.Pair("PREPARE_WATCHDOG", 1201), new app.tuple.Pair("PREPARE_WATCHDOG", 1202), new app.tuple.Pair("PLAYBACK_EXACT", 1302), new app.tuple.Pair("PLAYBACK_CLOSEOUT_RETRY", 1403), new app.tuple.Pair("PREPARE_RECOVERY", 1004), new app.tuple.Pair("PREPARE_FINAL_CHECK", 1005)})) {
            String kind = (String) pair.first;
            int requestCode = ((Number) pair.second).intValue();
            cancelAlarm(requestCode, kind);
        }
    }

    /**
     * Removes prepare, watchdog, recovery and opportunity alarms; the hard and final pickups and
     * the playback alarms stay.
     */
    public final void cancelMorningPrepare() {
        for (app.tuple.Pair pair : (List<app.tuple.Pair>) app.chunking.ListUtils.listOf(new app.tuple.Pair[]{new app.tuple.Pair("PREPARE", 1001), new app.tuple.Pair("PREPARE", 1101), new app.tuple.Pair("MORNING_RESULT_PICKUP_OPPORTUNITY", 1501), new app.tuple.Pair("PREPARE_RECOVERY", 1004), new app.tuple.Pair("PREPARE_FINAL_CHECK", 1005), new app.tuple.Pair("PREPARE_WATCHDOG", 1201), new app.tuple.Pair("PREPARE_WATCHDOG", 1202)})) {
            String kind = (String) pair.first;
            int requestCode = ((Number) pair.second).intValue();
            cancelAlarm(requestCode, kind);
        }
    }

    public final void cancelRecovery(String runId) {
        runId.getClass();
        cancelAlarm(1004, "PREPARE_RECOVERY");
        cancelAlarm(1005, "PREPARE_FINAL_CHECK");
    }

    /**
     * Cancels the exact PendingIntent for this stored identity without touching the preferences
     * record; callers such as restorePickups remove the record themselves.
     */
    public final void cancelRegistration(AlarmRegistration registration) {
        Intent intent = new Intent(this.context, AlarmReceiver.class);
        intent.setAction("com.yixu.chenhua");
        intent.setData(toUri(registration));
        PendingIntent pi;
        try {
            pi = PendingIntent.getBroadcast(this.context, registration.requestCode, intent, 603979776);
        } catch (Throwable e) {
            pi = null;
        }
        if (pi == null) {
            return;
        }
        Object systemService = this.context.getSystemService("alarm");
        Objects.requireNonNull(systemService);
        ((AlarmManager) systemService).cancel(pi);
        pi.cancel();
    }

    /**
     * When a hard pickup is still in the future for the same run and target as the final pickup,
     * the final one is cancelled so only one pickup remains.
     */
    public final void dropStalePickup(boolean morning) {
        int finalPickupCode = morning ? 1503 : 2503;
        AlarmRegistration hard = loadRegistration(morning ? 1502 : 2502);
        if (hard == null) {
            return;
        }
        AlarmRegistration finalP = loadRegistration(finalPickupCode);
        if (finalP == null) {
            return;
        }
        String ownerId = finalP.runId;
        if (hard.triggerTimeMillis > System.currentTimeMillis() && hard.runId.equals(ownerId) && hard.targetPlaybackMillis == finalP.targetPlaybackMillis) {
            cancelIfMatches(finalP.kind, finalPickupCode, ownerId, finalP.targetPlaybackMillis);
        }
    }

    /**
     * Besides snapshotting, this cancels prepare alarms and may drop the final pickup, so the
     * snapshot reflects the cleaned-up state.
     */
    public final AlarmSetSnapshot snapshotMorningPickups() {
        cancelMorningPrepare();
        dropStalePickup(true);
        return snapshotPickups(morningRequestCodes());
    }

    /**
     * Codes without a registration contribute no entry, so restoring later leaves those codes
     * empty.
     */
    public final AlarmSetSnapshot snapshotPickups(List pickupRequestCodes) {
        Iterable requestCodes = app.chunking.ListUtils.distinct(pickupRequestCodes);
        ArrayList destination = new ArrayList();
        for (Number code : (Iterable<Number>) requestCodes) {
            int requestCode = code.intValue();
            AlarmRegistration registration = loadRegistration(requestCode);
            AlarmSnapshotEntry alarmSnapshotEntry = registration == null ? null : new AlarmSnapshotEntry(registration.kind, registration.requestCode, registration.runId, registration.targetPlaybackMillis, registration.scheduleVersion, registration.triggerTimeMillis);
            if (alarmSnapshotEntry != null) {
                destination.add(alarmSnapshotEntry);
            }
        }
        return new AlarmSetSnapshot(destination);
    }

    public final AlarmSetSnapshot snapshotDreamPickups() {
        cancelDreamPrepare();
        cancelAlarm(2501, "DREAM_RESULT_PICKUP_OPPORTUNITY");
        dropStalePickup(false);
        return snapshotPickups(dreamRequestCodes());
    }

    /**
     * One-shot check: every stored field and the Intent's data URI must match, and a match deletes
     * the record, so a repeated delivery returns false.
     */
    public final boolean consumeRegistration(String kind, int requestCode, String runId, long targetPlaybackMillis, long triggerTimeMillis, Uri data) {
        boolean matches = false;
        if (requestCode < 0 || data == null) {
            return false;
        }
        AlarmRegistration registration = loadRegistration(requestCode);
        if (registration == null) {
            return false;
        }
        if (registration.kind.equals(kind) && registration.requestCode == requestCode && registration.runId.equals(runId) && registration.targetPlaybackMillis == targetPlaybackMillis && registration.triggerTimeMillis == triggerTimeMillis && data.equals(toUri(registration))) {
            matches = true;
        }
        if (matches) {
            removeRegistration(requestCode);
        }
        return matches;
    }

    /**
     * This is refused when app.text.StringUtils.isBlank(runId) holds or the target is not in the future.
     */
    public final RetryResult scheduleDreamPlaybackGuarded(long triggerAt, String runId) {
        // The dream guard also rejects a blank run, not only an expired target.
        if (app.text.StringUtils.isBlank(runId) || triggerAt <= System.currentTimeMillis()) {
            return new Failed("dream_playback_target_expired");
        }
        // The rest is delegated to CommonUtils.executeWithFinally, mirroring
        // scheduleMorningBoundary with dream-side pieces.
        return (RetryResult) CommonUtils.executeWithFinally(new RepositoryLookup(this, runId, triggerAt, 0), new DeferredAction(0, this, AlarmScheduler.class, "captureDreamAlarmSnapshot", "captureDreamAlarmSnapshot$app()Lcn/alravio/chenhua/SimpleClock$AlarmSetSnapshot;", 23), new RepositoryLookup(this, runId, triggerAt, 1), new ItemMapper(29), new TimedSuccess(triggerAt), new Failed("dream_playback_boundary_unconfirmed"), new SessionStateDispatcher(this, 0));
    }

    /**
     * Returns commit()'s result, so false means the write did not persist; an exception from
     * building the JSON propagates to the caller.
     */
    public final boolean saveRegistration(AlarmRegistration registration) {
        try {
            SharedPreferences.Editor editor = this.context.getSharedPreferences("chenhua_alarm_registrations", 0).edit();
            int requestCode = registration.requestCode;
            return editor.putString(String.valueOf(requestCode), new JSONObject().put("kind", registration.kind).put("requestCode", requestCode).put("runId", registration.runId).put("targetPlaybackMillis", registration.targetPlaybackMillis).put("scheduleVersion", registration.scheduleVersion).put("triggerTimeMillis", registration.triggerTimeMillis).toString()).commit();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception (such as JSONException) unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
