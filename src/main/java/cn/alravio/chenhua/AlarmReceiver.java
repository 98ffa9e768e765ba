/*
 * Routes each alarm broadcast for morning playback, dream playback and their preparation, pickup
 * and closeout follow-ups to a cancel, a closeout or a service start. onReceive sets the runId and
 * deadlineMillis fields first, then gates on stored privacy consent and the broadcast action. It
 * reads trigger time, kind, target time, run id and request code from the extras and matches them
 * against AlarmScheduler's registrations. It logs the delivery to RunLogStore and checks that the
 * run is still current through WakeStore, then branches on the kind. Every service start that
 * needs tracking goes through startServiceTracked, which keeps the broadcast open with goAsync and
 * registers a CompletionGuard in AlarmDeliveryRegistry until the command settles.
 */
package cn.alravio.chenhua;

import app.tasks.NotificationBuilder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.Build;
import android.os.SystemClock;

import com.yixu.chenhua.R;

import app.dream.support.DreamUtils;

import app.background.BackgroundHelper;

import app.chunking.ListUtils;
import app.chunking.SetUtils;

import app.dream.DreamReadyArtifact;
import app.dream.JobStore;
import app.dream.MorningGenerationJob;
import app.dream.MorningJobState;
import app.dream.MorningReadyArtifact;
import app.dream.MorningRunRecord;
import app.dream.MorningTalkState;
import app.dream.PlaybackState;
import app.dream.RunLogStore;
import app.dream.PlaybackTask3;
import app.tasks.TaskRunner;
import app.dream.SystemDownloadRounds;
import app.dream.WakeStore;
import app.dream.WavFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.jvm.internal.Intrinsics;

import app.morning.MorningHub;

import app.playback.AlarmDeliveryHandler;
import app.playback.AlarmDeliveryRegistry;
import app.playback.AlarmRegistration;
import app.playback.AlarmScheduler;
import app.playback.CompletionGuard;
import app.playback.LocalAudioHandoff;
import app.playback.MorningPrepConfig;
import app.playback.PlaybackCloseout;
import app.playback.PlaybackStartFailureTransform;
import app.playback.PreparationHelper;
import app.playback.RetryResult;
import app.playback.TimedSuccess;

import app.prep.PreparationUtils;

import app.lang.Artwork;

import app.review.CallbackAdapter;
import app.review.DispatchTask;

import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;
import app.dream.session.DreamSessionStore;


import app.text.StringUtils;

public final class AlarmReceiver extends BroadcastReceiver {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * Run id of the broadcast being handled, copied from the RUN_ID extra at the start of
     * onReceive, or empty when that extra is absent. startServiceTracked passes it into each
     * tracked delivery. onReceive does not update it when it later mints a new run id, so a backup
     * or watchdog run started here is tracked under the broadcast's original id.
     */
    public String runId;
    /**
     * Deadline on the uptime clock for finishing service dispatch. onReceive sets it to
     * SystemClock.uptimeMillis() plus 25 s, or plus 8 s for a foreground-flagged broadcast.
     * startServiceTracked hands it to CompletionGuard, so it must be set before any tracked start
     * in the same delivery.
     */
    public long deadlineMillis;

    /**
     * Starting runId as an empty string keeps the field non-null, so the null check on it in
     * startServiceTracked passes even before onReceive assigns it.
     */
    public AlarmReceiver() {
        runId = "";
    }

    /**
     * Keeps closeout moving while matching audio is still playing. It first tries the mode's own
     * closeout retry: scheduleDreamCloseoutRetry for "dream", schedulePlaybackCloseoutRetry for
     * any other mode. A TimedSuccess ends the call. Only when that retry fails, runLogOnFailure is
     * true and no equivalent watchdog is armed does it fall back to a generic
     * scheduleCloseoutRetry timed after the expected finish. Callers pass false when the alarm
     * carried FINAL_STATE_RETRY, which leaves a failed retry without that fallback.
     */
    public static void scheduleFinishWatchdog(Context ctx, AlarmScheduler sched, String mode, String alarmRunId, long targetMillis, boolean runLogOnFailure) {
        RetryResult scheduled;
        if (mode.equals("dream")) {
            scheduled = sched.scheduleDreamCloseoutRetry(targetMillis, alarmRunId);
        } else {
            scheduled = sched.schedulePlaybackCloseoutRetry(targetMillis, alarmRunId);
        }
        if (scheduled instanceof TimedSuccess) {
            return;
        }
        // An already armed finish watchdog for the same run and target makes a new one unnecessary
        AlarmRegistration currentWatchdog = sched.loadRegistration(1401);
        // The registration under request code 1401 counts only if its kind, run id and target all
        // match this call. AlarmScheduler must also still find a live PendingIntent for it. A
        // stale registration whose PendingIntent is gone does not block the fallback.
        boolean sharedWatchdogStillValid = currentWatchdog != null
                && currentWatchdog.kind.equals("PLAYBACK_FINISH_WATCHDOG")
                && currentWatchdog.runId.equals(alarmRunId)
                && currentWatchdog.targetPlaybackMillis == targetMillis
                && sched.findPendingIntent(1401, "PLAYBACK_FINISH_WATCHDOG") != null;
        if (!runLogOnFailure || sharedWatchdogStillValid) return;
        ThreadPoolExecutor executor = ChenhuaPlaybackService.playbackExecutor;
        Context applicationContext = ctx.getApplicationContext();
        applicationContext.getClass();
        // The expected finish time is taken from the "chenhua_playback" preferences only when the
        // stored mode, target and run id all equal this call's values. A null stored string is
        // treated as empty, and any mismatch leaves the deadline at 0.
        SharedPreferences startupPrefs = applicationContext.getSharedPreferences("chenhua_playback", 0);
        String storedMode = startupPrefs.getString("playback_mode", "");
        long startupCloseoutDeadline = 0L;
        if ((storedMode == null ? "" : storedMode).equals(mode)
                && startupPrefs.getLong("playback_target", 0L) == targetMillis) {
            String currentPlaybackRunId = startupPrefs.getString("playback_run_id", "");
            if ((currentPlaybackRunId != null ? currentPlaybackRunId : "").equals(alarmRunId)) {
                startupCloseoutDeadline = startupPrefs.getLong("playback_expected_finish_at", 0L);
            }
        }
        // Fires 15 s after the later of now and the stored expected finish. Example: now 1,000,000
        // and playback_expected_finish_at 1,050,000 give max(1,015,000, 1,065,000) = 1,065,000.
        // With no matching stored state the deadline is 0, so the result is now + 15,000.
        RetryResult watchdogScheduled = sched.scheduleCloseoutRetry(mode, alarmRunId, targetMillis,
                Math.max(System.currentTimeMillis() + 15_000L, startupCloseoutDeadline + 15_000L));
        scheduled.getClass().getSimpleName();
        watchdogScheduled.getClass().getSimpleName();
    }

    public static void logTimestamp(long millis) {
        String formattedTime = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault()).format(new Date(millis));
        formattedTime.getClass();
    }

    /**
     * Posts a high-importance error notification that opens MainActivity when tapped. It tells the
     * user that automatic playback was blocked by background restrictions and to check the app's
     * autostart permission. onReceive posts it after a failed service start in its final playback
     * dispatch branch, whatever the kind.
     */
    public static void showPlaybackBlockedNotification(Context context) {
        Object systemService = context.getSystemService("notification");
        systemService.getClass();
        NotificationManager notificationManager = (NotificationManager) systemService;
        NotificationChannel channel = new NotificationChannel("chenhua_playback_error", "播放失败", NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("晨话无法自动播放时通知");
        // createNotificationChannel runs on every post. For an id that already exists, Android
        // keeps the existing channel and only applies the new name and description, so repeated
        // calls do not create duplicates.
        notificationManager.createNotificationChannel(channel);
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent;
        // From API 31 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
        // there. FLAG_UPDATE_CURRENT with request code 0 makes each post refresh the same
        // PendingIntent instead of adding another.
        if (Build.VERSION.SDK_INT >= 31) {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        NotificationBuilder builder = new NotificationBuilder(context, "chenhua_playback_error");
        builder.notification.icon = R.drawable.ic_notification_mark;
        builder.color = context.getColor(R.color.accent);
        builder.contentTitle = NotificationBuilder.limitLength("晨话播放被阻止");
        builder.contentText = NotificationBuilder.limitLength("后台运行受限，请点击打开应用后检查自启动权限");
        builder.priority = 1;
        builder.setFlag(16, true);
        builder.contentIntent = pendingIntent;
        Notification notification = builder.build();
        notification.getClass();
        // Posting under the fixed id 9999 with no tag replaces any earlier blocked-playback
        // notification instead of stacking a second one.
        notificationManager.notify(9999, notification);
    }

    /**
     * Schedules a closeout retry, then asks the playback service for a local closeout. It does
     * nothing when StringUtils.isBlank(runId) holds or the target is 0 or less. If the retry cannot be
     * scheduled, or the service command throws, the run is closed out here with a reason built
     * from label.
     */
    public final void retryPlaybackCloseout(Context ctx, AlarmScheduler sched, String mode, String runId, long targetPlaybackMillis, String label) {
        if (StringUtils.isBlank(runId) || targetPlaybackMillis <= 0L) return;
        RetryResult res;
        // Dream runs arm the dream retry alarm. Mode "alarm" and any other mode arm the playback
        // retry alarm.
        if (mode.equals("dream")) {
            res = sched.scheduleDreamCloseoutRetry(targetPlaybackMillis, runId);
        } else {
            res = sched.schedulePlaybackCloseoutRetry(targetPlaybackMillis, runId);
        }
        res.getClass().getSimpleName();
        // The service command is sent only after a retry alarm has been confirmed, so a retry is
        // already queued when the command goes out. When the schedule fails, the run is closed out
        // immediately and the service is not asked.
        if (res instanceof TimedSuccess) {
            Intent closeoutIntent = new Intent(ctx, ChenhuaPlaybackService.class);
            closeoutIntent.setAction("com.yixu.chenhua.FORCE_LOCAL_CLOSEOUT");
            // MARK_PLAYED is true only for mode "alarm". This matches the other starts in this
            // class, which set it for morning playback and clear it for dream playback.
            closeoutIntent.putExtra("com.yixu.chenhua.extra.MARK_PLAYED", mode.equals("alarm"));
            closeoutIntent.putExtra("com.yixu.chenhua.extra.TARGET_PLAYBACK_TIME", targetPlaybackMillis);
            closeoutIntent.putExtra("com.yixu.chenhua.extra.PLAYBACK_MODE", mode);
            closeoutIntent.putExtra("com.yixu.chenhua.extra.IS_TEST", false);
            closeoutIntent.putExtra("com.yixu.chenhua.extra.RUN_ID", runId);
            try {
                startServiceTracked(ctx, closeoutIntent);
            } catch (Exception ex) {
                ex.getMessage();
                Set closeoutStates = PlaybackCloseout.terminalStates;
                // Each reason string is the label plus a suffix. Example: for label
                // "late_PLAYBACK_EXACT", a dispatch failure is recorded as
                // "late_PLAYBACK_EXACT_service_dispatch_failed". This path calls closeOut with a
                // null last argument, unlike the branches in onReceive, which use
                // closeOutUnclaimed.
                PlaybackCloseout.closeOut(ctx, mode, runId, targetPlaybackMillis, label.concat("_service_dispatch_failed"), null);
            }
        } else {
            Set closeoutStates = PlaybackCloseout.terminalStates;
            PlaybackCloseout.closeOut(ctx, mode, runId, targetPlaybackMillis, label.concat("_state_retry_schedule_failed"), null);
        }
    }

    /**
     * Starts an intent as a foreground service while keeping the broadcast open. goAsync's
     * PendingResult is wrapped into a CompletionGuard together with a random command id, runId, an
     * elapsed-realtime stamp and deadlineMillis. The guard is registered in
     * AlarmDeliveryRegistry.pendingDeliveries, then PlaybackTask3, built from the intent, command
     * id, deadline and context, is invoked. A false result settles the guard with
     * "service_not_found". A throw settles it with "service_dispatch_failed" and is rethrown, so a
     * caller's catch block runs after the delivery is settled.
     */
    public final void startServiceTracked(Context context, Intent intent) {
        app.tuple.LazyValue registryInit = AlarmDeliveryRegistry.handlerSupplier;
        // goAsync hands over this delivery's PendingResult. When it yields null there is nothing
        // to hold open, so the intent is started directly with startForegroundService, with no
        // guard and no registry entry.
        BroadcastReceiver.PendingResult pending = goAsync();
        // Both fields are read once into locals, so the guard sees the deadline and run id exactly
        // as onReceive set them before this call.
        long deadline = this.deadlineMillis;
        String runId = this.runId;
        intent.getClass();
        runId.getClass();
        if (pending == null) {
            context.startForegroundService(intent);
            return;
        }
        // A fresh random UUID keys this delivery in the registry, so separate dispatches do not
        // share an entry.
        String commandId = UUID.randomUUID().toString();
        commandId.getClass();
        long uptime = SystemClock.elapsedRealtime();
        Artwork holder = new Artwork(false);
        TaskRunner mainHandler = new TaskRunner(9, holder);
        CompletionGuard completion = (CompletionGuard) (holder.value = new CompletionGuard(deadline,
                new AlarmDeliveryHandler(commandId, pending, mainHandler, runId, uptime)));
        // The guard is registered before the task is invoked. The registry therefore already holds
        // it under commandId while the command carrying that id is being dispatched.
        AlarmDeliveryRegistry.pendingDeliveries.put(commandId, completion);
        Object obj = holder.value;
        if (obj == null) {
            Intrinsics.throwUninitializedPropertyAccessException("completion");
            throw null;
        }
        CompletionGuard completionRef = (CompletionGuard) obj;
        PlaybackTask3 task = new PlaybackTask3(intent, commandId, deadline, mainHandler, holder, runId, context);
        try {
            if (!((Boolean) task.invoke()).booleanValue()) {
                completionRef.run("service_not_found");
                return;
            }
        } catch (Throwable th) {
            completionRef.run("service_dispatch_failed");
            throw th;
        }
    }

    /**
     * Same as startServiceTracked, but any Exception is swallowed and the caller continues as if
     * the start had succeeded. By the time the exception reaches here, the guard has already been
     * settled with "service_dispatch_failed". Only the morning result pickup uses this variant.
     */
    public final void startServiceSafely(Context context, Intent intent) {
        try {
            startServiceTracked(context, intent);
        } catch (Exception exception) {
            exception.getMessage();
        }
    }

    /**
     * Handles one alarm delivery in a fixed order: the per-delivery fields, the consent gate, the
     * local-audio handoff, the action filter and extras, the registration check, run logging, the
     * retired-prepare drop and the current-run claim, then per-kind handling. The per-kind
     * branches rely on the earlier steps having returned for unregistered, retired or
     * no-longer-current alarms.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // A null context or intent ends handling with nothing logged or cancelled.
        if (context == null || intent == null) return;
        Object obj = SystemDownloadRounds.lock;
        WavFile.initPreferences(context);
        // Foreground-flagged broadcasts get a shorter dispatch budget
        long timeout = 25_000L;
        if ((intent.getFlags() & 268435456) != 0) {
            timeout = 8_000L;
        }
        // Example: an uptime of 100,000 ms gives deadlineMillis 125,000, or 108,000 when the
        // foreground flag is set. It is set before anything else in this method can call
        // startServiceTracked.
        this.deadlineMillis = SystemClock.uptimeMillis() + timeout;
        String runIdVal = intent.getStringExtra("com.yixu.chenhua.extra.RUN_ID");
        if (runIdVal == null) runIdVal = "";
        this.runId = runIdVal;
        Context appCtx = context.getApplicationContext();
        // Alarms are handled only when the stored consent version reaches the required minimum and
        // no withdrawal is pending. A missing preference reads as version 0, so an install that
        // never accepted falls to the final else, where only the test alarms are cancelled.
        SharedPreferences prefs = appCtx.getSharedPreferences("yixu_chenhua_privacy_consent", 0);
        int version = prefs.getInt("accepted_version", 0);
        boolean pendingWithdraw = prefs.getBoolean("withdrawal_pending", false);
        if (version >= 20260816 && !pendingWithdraw) {
            app.tuple.LazyValue handoffExecutor = LocalAudioHandoff.executor;
            // A broadcast that LocalAudioHandoff claims ends here, before the action check, so
            // local audio broadcasts do not need the "com.yixu.chenhua" action.
            if (LocalAudioHandoff.handleLocalAudioBroadcast(intent, new DispatchTask(8, this))) return;
            long now = System.currentTimeMillis();
            logTimestamp(now);
            String action = intent.getAction();
            // Only the "com.yixu.chenhua" action proceeds. Calling equals on the literal also
            // covers a null action.
            if (!"com.yixu.chenhua".equals(action)) return;
            BaseBundle extras = intent.getExtras();
            long rawTriggerTime;
            // Without extras, the trigger time is 0, IsTest is false, the kind becomes PLAYBACK,
            // the target equals the trigger time (0), the run id is "" and the request code is -1.
            // With extras present, a missing target extra reads as 0 instead of the trigger time,
            // because Bundle.getLong defaults to 0.
            if (extras != null) {
                rawTriggerTime = extras.getLong("TriggerTime");
            } else {
                rawTriggerTime = 0;
            }
            long triggerTime = rawTriggerTime;
            boolean isTest = false;
            if (extras != null) {
                isTest = extras.getBoolean("IsTest");
            }
            String kind;
            if (extras != null) {
                kind = extras.getString("com.yixu.chenhua.extra.TRIGGER_KIND");
            } else {
                kind = null;
            }
            // An alarm without an explicit kind is typed from IsTest: TEST when set, PLAYBACK
            // otherwise. Both are in the registration set below, so both must still match a
            // registered alarm.
            if (kind == null) {
                if (isTest) {
                    kind = "TEST";
                } else {
                    kind = "PLAYBACK";
                }
            }
            long targetTime;
            if (extras != null) {
                targetTime = extras.getLong("com.yixu.chenhua.extra.TARGET_PLAYBACK_TIME");
            } else {
                targetTime = triggerTime;
            }
            String runId;
            if (extras != null) {
                runId = extras.getString("com.yixu.chenhua.extra.RUN_ID");
            } else {
                runId = null;
            }
            if (runId == null) runId = "";
            int requestCode;
            if (extras != null) {
                requestCode = extras.getInt("RequestCode");
            } else {
                requestCode = -1;
            }
            Context jobCtx = context.getApplicationContext();
            jobCtx.getClass();
            AlarmScheduler scheduler = new AlarmScheduler(jobCtx);
            // Known kinds must match a registered alarm before they are handled
            Set requiresRegistration = SetUtils.setOf(new String[]{"PREPARE", "PLAYBACK", "TEST", "DREAM_PLAYBACK", "DREAM_PLAYBACK_EXACT", "DREAM_PLAYBACK_CLOSEOUT", "DREAM_PLAYBACK_CLOSEOUT_RETRY", "DREAM_PREPARE_RECOVERY", "DREAM_PREPARE_FINAL_CHECK", "MORNING_RESULT_PICKUP_OPPORTUNITY", "MORNING_RESULT_PICKUP_HARD", "MORNING_RESULT_PICKUP_FINAL", "DREAM_RESULT_PICKUP_OPPORTUNITY", "DREAM_RESULT_PICKUP_HARD", "DREAM_RESULT_PICKUP_FINAL", "PREPARE_RECOVERY", "PREPARE_FINAL_CHECK", "PREPARE_WATCHDOG", "PLAYBACK_EXACT", "PLAYBACK_FINISH_WATCHDOG", "PLAYBACK_CLOSEOUT", "PLAYBACK_CLOSEOUT_RETRY"});
            // consumeRegistration receives the kind, request code, run id, target, trigger time
            // and the intent's data URI. A false result drops the broadcast without logging. A
            // kind outside this set, such as an unrecognised string, skips the check and continues
            // to the routing below.
            if (requiresRegistration.contains(kind)
                    && !scheduler.consumeRegistration(kind, requestCode, runId, targetTime, triggerTime, intent.getData())) {
                return;
            }
            String canonicalKind = kind;
            // Example: trigger 1,000,000 and now 1,002,500 give 2,500, which appears in the log
            // detail as "delayMs=2500". The value is negative when an alarm arrives before its
            // trigger time.
            long delayMillis = now - triggerTime;
            // canonicalKind equals kind on every path: each matching case assigns the string kind
            // already holds, and unmatched kinds keep the initial value. It is used only in log
            // event names and details.
            switch (kind.hashCode()) {
                case -2125990299:
                    if (kind.equals("PREPARE_WATCHDOG")) {
                        canonicalKind = "PREPARE_WATCHDOG";
                        break;
                    }
                    break;
                case -1961007736:
                    if (kind.equals("DREAM_RESULT_PICKUP_HARD")) {
                        canonicalKind = "DREAM_RESULT_PICKUP_HARD";
                        break;
                    }
                    break;
                case -1633171941:
                    if (kind.equals("PLAYBACK")) {
                        canonicalKind = "PLAYBACK";
                        break;
                    }
                    break;
                case -1534953062:
                    if (kind.equals("MORNING_RESULT_PICKUP_FINAL")) {
                        canonicalKind = "MORNING_RESULT_PICKUP_FINAL";
                        break;
                    }
                    break;
                case -1418178359:
                    if (kind.equals("DREAM_PREPARE_RECOVERY")) {
                        canonicalKind = "DREAM_PREPARE_RECOVERY";
                        break;
                    }
                    break;
                case -1017454946:
                    if (kind.equals("DREAM_PLAYBACK_CLOSEOUT")) {
                        canonicalKind = "DREAM_PLAYBACK_CLOSEOUT";
                        break;
                    }
                    break;
                case -942382325:
                    if (kind.equals("DREAM_PREPARE_FINAL_CHECK")) {
                        canonicalKind = "DREAM_PREPARE_FINAL_CHECK";
                        break;
                    }
                    break;
                case -742199257:
                    if (kind.equals("MORNING_RESULT_PICKUP_HARD")) {
                        canonicalKind = "MORNING_RESULT_PICKUP_HARD";
                        break;
                    }
                    break;
                case -663310247:
                    if (kind.equals("DREAM_RESULT_PICKUP_FINAL")) {
                        canonicalKind = "DREAM_RESULT_PICKUP_FINAL";
                        break;
                    }
                    break;
                case -235411465:
                    if (kind.equals("MORNING_RESULT_PICKUP_OPPORTUNITY")) {
                        canonicalKind = "MORNING_RESULT_PICKUP_OPPORTUNITY";
                        break;
                    }
                    break;
                case -207325190:
                    if (kind.equals("PLAYBACK_CLOSEOUT")) {
                        canonicalKind = "PLAYBACK_CLOSEOUT";
                        break;
                    }
                    break;
                case -37379581:
                    if (kind.equals("PLAYBACK_CLOSEOUT_RETRY")) {
                        canonicalKind = "PLAYBACK_CLOSEOUT_RETRY";
                        break;
                    }
                    break;
                case 2571410:
                    if (kind.equals("TEST")) {
                        canonicalKind = "TEST";
                        break;
                    }
                    break;
                case 203232615:
                    if (kind.equals("PREPARE_FINAL_CHECK")) {
                        canonicalKind = "PREPARE_FINAL_CHECK";
                        break;
                    }
                    break;
                case 294992827:
                    if (kind.equals("PLAYBACK_EXACT")) {
                        canonicalKind = "PLAYBACK_EXACT";
                        break;
                    }
                    break;
                case 399612135:
                    if (kind.equals("PREPARE")) {
                        canonicalKind = "PREPARE";
                        break;
                    }
                    break;
                case 551876503:
                    if (kind.equals("DREAM_PLAYBACK_EXACT")) {
                        canonicalKind = "DREAM_PLAYBACK_EXACT";
                        break;
                    }
                    break;
                case 814773781:
                    if (kind.equals("PLAYBACK_FINISH_WATCHDOG")) {
                        canonicalKind = "PLAYBACK_FINISH_WATCHDOG";
                        break;
                    }
                    break;
                case 824712173:
                    if (kind.equals("PREPARE_RECOVERY")) {
                        canonicalKind = "PREPARE_RECOVERY";
                        break;
                    }
                    break;
                case 1276476839:
                    if (kind.equals("DREAM_PLAYBACK_CLOSEOUT_RETRY")) {
                        canonicalKind = "DREAM_PLAYBACK_CLOSEOUT_RETRY";
                        break;
                    }
                    break;
                case 1677235959:
                    if (kind.equals("DREAM_PLAYBACK")) {
                        canonicalKind = "DREAM_PLAYBACK";
                        break;
                    }
                    break;
                case 1731318646:
                    if (kind.equals("DREAM_RESULT_PICKUP_OPPORTUNITY")) {
                        canonicalKind = "DREAM_RESULT_PICKUP_OPPORTUNITY";
                        break;
                    }
                    break;
            }
            // Run logging needs both a non-blank run id and a positive target. upsertRun records
            // the run with mode "dream" for the nine DREAM_ kinds listed and "" for every other
            // kind.
            if (!StringUtils.isBlank(runId) && targetTime > 0) {
                Context runLogCtx = context.getApplicationContext();
                runLogCtx.getClass();
                RunLogStore runLogStore = new RunLogStore(runLogCtx);
                String mode;
                switch (kind) {
                    case "DREAM_PLAYBACK":
                        mode = "dream";
                        break;
                    case "DREAM_RESULT_PICKUP_HARD":
                        mode = "dream";
                        break;
                    case "DREAM_PREPARE_RECOVERY":
                        mode = "dream";
                        break;
                    case "DREAM_PLAYBACK_CLOSEOUT":
                        mode = "dream";
                        break;
                    case "DREAM_PREPARE_FINAL_CHECK":
                        mode = "dream";
                        break;
                    case "DREAM_PLAYBACK_CLOSEOUT_RETRY":
                        mode = "dream";
                        break;
                    case "DREAM_RESULT_PICKUP_FINAL":
                        mode = "dream";
                        break;
                    case "DREAM_PLAYBACK_EXACT":
                        mode = "dream";
                        break;
                    case "DREAM_RESULT_PICKUP_OPPORTUNITY":
                        mode = "dream";
                        break;
                    default:
                        mode = "";
                        break;
                }
                runLogStore.upsertRun(targetTime, runId, mode);
                String canonicalKindLower = canonicalKind.toLowerCase(Locale.ROOT);
                canonicalKindLower.getClass();
                // Example: kind PLAYBACK_EXACT with trigger and target 1,000,000 and now 1,002,500
                // appends "receiver_playback_exact" with detail "delayMs=2500 trigger=1000000
                // target=1000000". This happens before the current-run claim, so an alarm later
                // dropped as no longer current still leaves this event.
                runLogStore.appendEvent(runId, "receiver_" + canonicalKindLower, "delayMs=" + delayMillis + " trigger=" + triggerTime + " target=" + targetTime);
            }
            // Retired prepare alarms are only logged when they carry a run id
            Set prepareAlarms = SetUtils.setOf(new String[]{"PREPARE", "MORNING_RESULT_PICKUP_OPPORTUNITY", "PREPARE_RECOVERY", "PREPARE_FINAL_CHECK", "DREAM_PREPARE_RECOVERY", "DREAM_PREPARE_FINAL_CHECK", "PREPARE_WATCHDOG"});
            // Every kind in this set returns here, whether or not a run id was available for the
            // log event.
            if (prepareAlarms.contains(kind)) {
                if (!StringUtils.isBlank(runId)) {
                    Context preCtx = context.getApplicationContext();
                    preCtx.getClass();
                    RunLogStore preLog = new RunLogStore(preCtx);
                    preLog.appendEvent(runId, "retired_prepare_alarm_ignored", "kind=".concat(canonicalKind));
                }
                return;
            }
            // These two sets split the run-bound kinds by feature. TEST, both closeout retries and
            // the finish watchdog are in neither set, so they skip the current-run claim.
            Set morningActive = SetUtils.setOf(new String[]{"PREPARE", "PLAYBACK", "PLAYBACK_EXACT", "PLAYBACK_CLOSEOUT", "MORNING_RESULT_PICKUP_OPPORTUNITY", "MORNING_RESULT_PICKUP_HARD", "MORNING_RESULT_PICKUP_FINAL"});
            Set dreamActive = SetUtils.setOf(new String[]{"DREAM_PLAYBACK", "DREAM_PLAYBACK_EXACT", "DREAM_PLAYBACK_CLOSEOUT", "DREAM_RESULT_PICKUP_OPPORTUNITY", "DREAM_RESULT_PICKUP_HARD", "DREAM_RESULT_PICKUP_FINAL"});
            boolean isMorningActive = morningActive.contains(kind);
            boolean isDreamActive = dreamActive.contains(kind);
            PlaybackState error = PlaybackState.ERROR;
            PlaybackState interrupted = PlaybackState.INTERRUPTED;
            MorningJobState superseded = MorningJobState.SUPERSEDED;
            PlaybackState completed = PlaybackState.COMPLETED;
            // Alarms of a run that is no longer current cancel the rest of that run's alarms
            if (isMorningActive || isDreamActive) {
                Context wakeCtx = context.getApplicationContext();
                wakeCtx.getClass();
                WakeStore wakeStore = new WakeStore(wakeCtx, 2);
                boolean alarmCurrent;
                // Morning kinds are judged against both the generation job and the run log record
                // for this run id. Dream kinds are judged only against the dream session.
                if (isMorningActive) {
                    Context morningCtx = context.getApplicationContext();
                    morningCtx.getClass();
                    JobStore jobStore = new JobStore(morningCtx);
                    MorningGenerationJob morningJob = jobStore.findByRunId(runId);
                    Context runCtx = context.getApplicationContext();
                    runCtx.getClass();
                    RunLogStore runStore = new RunLogStore(runCtx);
                    MorningRunRecord morningRun = runStore.findByRunId(runId);
                    // The live flag passed to tryClaim is (job matches) OR (run matches),
                    // because && binds tighter than ||. The job side needs a non-cancelled job for
                    // the same target that is not SUPERSEDED. The run side needs an open run for
                    // the same target whose prepareResult is "success" and whose playback state is
                    // not COMPLETED, INTERRUPTED or ERROR.
                    alarmCurrent = wakeStore.tryClaim("morning", runId, targetTime,
                            morningJob != null && !morningJob.superseded && morningJob.getTargetPlaybackMillis() == targetTime
                            && morningJob.getStage() != superseded
                            || morningRun != null && !morningRun.isSuperseded() && morningRun.getTargetPlaybackMillis() == targetTime
                            && morningRun.generationSuccess
                            && !SetUtils.setOf(new PlaybackState[]{completed, interrupted, error}).contains(morningRun.getPlaybackResult()));
                } else {
                    Context dreamCtx = context.getApplicationContext();
                    dreamCtx.getClass();
                    DreamSessionStore dreamStore = new DreamSessionStore(dreamCtx);
                    DreamSessionState dreamSession = dreamStore.findById(runId);
                    // For a dream, the live flag needs a session that exists, is not superseded,
                    // has this target and has a playback result other than COMPLETED, INTERRUPTED
                    // or ERROR. The result of tryClaimDream then decides.
                    alarmCurrent = wakeStore.tryClaimDream(runId, targetTime,
                            dreamSession != null && !dreamSession.superseded && dreamSession.getTargetPlaybackMillis() == targetTime
                            && !SetUtils.setOf(new PlaybackState[]{completed, interrupted, error}).contains(dreamSession.playbackResult));
                }
                // A run that fails its claim has every alarm for this target and run id cancelled,
                // so the remaining alarms of that run stop arriving.
                if (!alarmCurrent) {
                    if (isMorningActive) {
                        scheduler.cancelMorningAll(targetTime, runId);
                    } else {
                        scheduler.cancelDreamAll(targetTime, runId);
                    }
                    return;
                }
            }
            // The block below runs unless this is a PREPARE alarm with a positive target that has
            // already been reached. That case goes to the final else-if, which only logs.
            if (!Intrinsics.areEqual(kind, "PREPARE") || targetTime <= 0 || now < targetTime) {
                // The four playback boundary kinds get 150,000 ms (2.5 minutes) after the target
                // before the test below treats them as late.
                boolean playbackAlarm = Intrinsics.areEqual(kind, "PLAYBACK") || Intrinsics.areEqual(kind, "PLAYBACK_EXACT") || Intrinsics.areEqual(kind, "DREAM_PLAYBACK") || Intrinsics.areEqual(kind, "DREAM_PLAYBACK_EXACT");
                // A playback boundary delivered late is handed to closeout instead of starting playback
                if (playbackAlarm && targetTime > 0 && now >= targetTime + 150_000L) {
                    // The mode is "dream" for the two dream kinds and "alarm" for the two morning
                    // kinds. These are the mode strings BackgroundHelper and the playback service
                    // are called with throughout this method.
                    String playbackMode = "alarm";
                    if (Intrinsics.areEqual(kind, "DREAM_PLAYBACK") || Intrinsics.areEqual(kind, "DREAM_PLAYBACK_EXACT")) {
                        playbackMode = "dream";
                    }
                    ThreadPoolExecutor executor = ChenhuaPlaybackService.playbackExecutor;
                    Context inFlightCtx = context.getApplicationContext();
                    inFlightCtx.getClass();
                    boolean inFlight = BackgroundHelper.isCommandInFlight(targetTime, inFlightCtx, playbackMode, runId);
                    Context playingCtx = context.getApplicationContext();
                    playingCtx.getClass();
                    // Playback counts here only when BackgroundHelper reports this target and run
                    // playing and no command for it is in flight. While a command is still in
                    // flight, the playing state is not counted.
                    boolean audibleForeignPlayback = BackgroundHelper.isPlayingTarget(targetTime, playingCtx, playbackMode, runId) && !inFlight;
                    boolean terminal;
                    if (Intrinsics.areEqual(playbackMode, "dream")) {
                        Set terminalDream = SetUtils.setOf(new PlaybackState[]{completed, interrupted, error});
                        Context dreamCtx = context.getApplicationContext();
                        dreamCtx.getClass();
                        DreamSessionStore dreamStore = new DreamSessionStore(dreamCtx);
                        DreamSessionState dreamSession = dreamStore.findById(runId);
                        terminal = ListUtils.contains(terminalDream, dreamSession != null ? dreamSession.playbackResult : null);
                    } else {
                        Set terminalAlarm = SetUtils.setOf(new PlaybackState[]{completed, interrupted, error});
                        Context runCtx = context.getApplicationContext();
                        runCtx.getClass();
                        RunLogStore runStore = new RunLogStore(runCtx);
                        MorningRunRecord morningRun = runStore.findByRunId(runId);
                        terminal = ListUtils.contains(terminalAlarm, morningRun != null ? morningRun.getPlaybackResult() : null);
                    }
                    // A terminal playback result leaves nothing to close, so all alarms for the
                    // run are cancelled. A missing session or record reads as null, which is not
                    // terminal.
                    if (terminal) {
                        if (Intrinsics.areEqual(playbackMode, "dream")) {
                            scheduler.cancelDreamAll(targetTime, runId);
                        } else {
                            scheduler.cancelMorningAll(targetTime, runId);
                        }
                        return;
                    }
                    // Matching audio is still playing, so a finish watchdog is armed to come back
                    // later instead of closing the run now.
                    if (audibleForeignPlayback) {
                        scheduleFinishWatchdog(context, scheduler, playbackMode, runId, targetTime, true);
                        return;
                    }
                    // A delivery past target + 165 s closes the run without asking the service.
                    // Example with target T: arrival at T + 155 s goes to retryPlaybackCloseout
                    // with label "late_" plus the kind, while arrival at T + 170 s is closed here
                    // with the reason shown.
                    if (now >= targetTime + 165_000L) {
                        Set closeoutStates = PlaybackCloseout.terminalStates;
                        PlaybackCloseout.closeOutUnclaimed(context, playbackMode, runId, targetTime, "playback_boundary_delivered_after_closeout_window");
                        return;
                    }
                    retryPlaybackCloseout(context, scheduler, playbackMode, runId, targetTime, "late_".concat(kind));
                    return;
                }
                // A PLAYBACK alarm more than 7,200,000 ms (two hours) past its target asks
                // PreparationHelper to reschedule the morning routine and starts no playback.
                if (Intrinsics.areEqual(kind, "PLAYBACK") && targetTime > 0 && now - targetTime > 7_200_000L) {
                    Context refreshCtx = context.getApplicationContext();
                    refreshCtx.getClass();
                    PreparationHelper.scheduleMorningRoutine(refreshCtx, "receiver_stale_playback");
                    return;
                }
                boolean morningResultReady = Intrinsics.areEqual(kind, "MORNING_RESULT_PICKUP_HARD") || Intrinsics.areEqual(kind, "MORNING_RESULT_PICKUP_FINAL");
                Set dreamPrepareKinds = SetUtils.setOf(new String[]{"DREAM_RESULT_PICKUP_OPPORTUNITY", "DREAM_PREPARE_RECOVERY", "DREAM_PREPARE_FINAL_CHECK"});
                // The dream opportunity and dream prepare kinds cancel dream preparation and the
                // DREAM_RESULT_PICKUP_OPPORTUNITY alarm under request code 2501, then stop.
                if (dreamPrepareKinds.contains(kind)) {
                    scheduler.cancelDreamPrepare();
                    scheduler.cancelAlarm(2501, "DREAM_RESULT_PICKUP_OPPORTUNITY");
                    return;
                }
                boolean dreamResultReady = kind.equals("DREAM_RESULT_PICKUP_HARD") || kind.equals("DREAM_RESULT_PICKUP_FINAL");
                DreamSessionStatus expired = DreamSessionStatus.EXPIRED;
                MorningJobState failed = MorningJobState.FAILED;
                MorningJobState ready = MorningJobState.READY;
                DreamSessionStatus played = DreamSessionStatus.PLAYED;
                // Result pickups act only with a non-blank run id and a positive target that is
                // still in the future. A pickup arriving at or after its target returns without
                // cancelling anything.
                if (morningResultReady || dreamResultReady) {
                    if (!StringUtils.isBlank(runId) && targetTime > 0 && now < targetTime) {
                        if (morningResultReady) {
                            MorningGenerationJob morningJob = new JobStore(Objects.requireNonNull(context.getApplicationContext()))
                                    .findByRunId(runId);
                            MorningReadyArtifact readyArtifact = new WakeStore(Objects.requireNonNull(context.getApplicationContext()), 1)
                                    .loadReady(runId);
                            // A ready artifact counts only if it is valid and matches the job's
                            // run id, target, execute time, config snapshot, script job id and
                            // audio path, with the job in READY.
                            boolean artifactMatches = morningJob != null && morningJob.getStage() == ready
                                    && readyArtifact != null && WakeStore.isReadyRecordValid(readyArtifact)
                                    && Intrinsics.areEqual(readyArtifact.runId, runId)
                                    && readyArtifact.targetPlaybackMillis == targetTime
                                    && readyArtifact.executeAtMillis == morningJob.executeAtMillis
                                    && Intrinsics.areEqual(readyArtifact.snapshotJson, morningJob.configSnapshot)
                                    && Intrinsics.areEqual(readyArtifact.scriptJobId, morningJob.getScriptJobId())
                                    && Intrinsics.areEqual(readyArtifact.audioPath, morningJob.outputAudioPath);
                            // A missing or mismatched artifact triggers another pickup unless the
                            // job is FAILED or SUPERSEDED. A missing job has a null stage and also
                            // triggers one. Example: a HARD pickup with no artifact while the job
                            // is still in SCRIPT schedules the FINAL pickup and starts the pickup
                            // service. The later FINAL pickup only starts the service again.
                            if (!artifactMatches && (morningJob != null ? morningJob.getStage() : null) != failed
                                    && (morningJob != null ? morningJob.getStage() : null) != superseded) {
                                if (Intrinsics.areEqual(kind, "MORNING_RESULT_PICKUP_HARD")) {
                                    scheduler.scheduleFinalPickup(targetTime, "morning", runId);
                                }
                                AtomicReference executionRef = PreparationExecutionService.CURRENT;
                                Intent pickupIntent = PreparationHelper.buildServiceIntent(context, MorningPreparationService.class);
                                // Preparation service extras use the "cn.alravio.chenhua.extra."
                                // prefix, while playback service extras use
                                // "com.yixu.chenhua.extra.". The two sets of keys are distinct
                                // strings.
                                pickupIntent.setAction("cn.alravio.chenhua.action.MORNING_PICKUP_ONCE");
                                pickupIntent.putExtra("cn.alravio.chenhua.extra.TARGET_PLAYBACK_TIME", targetTime);
                                pickupIntent.putExtra("cn.alravio.chenhua.extra.RUN_ID", runId);
                                pickupIntent.putExtra("cn.alravio.chenhua.extra.PREPARE_PICKUP_KIND", kind);
                                // Script job details are forwarded only when the job exists.
                                // Without a job, the service receives only the target, run id and
                                // pickup kind.
                                if (morningJob != null) {
                                    pickupIntent.putExtra("cn.alravio.chenhua.extra.SCRIPT_JOB_ID", morningJob.getScriptJobId());
                                    pickupIntent.putExtra("cn.alravio.chenhua.extra.SCRIPT_JOB_TYPE", morningJob.scriptJobType);
                                    pickupIntent.putExtra("cn.alravio.chenhua.extra.SCRIPT_JOB_SUBMITTED_AT", morningJob.scriptJobSubmittedAtMillis);
                                    pickupIntent.putExtra("cn.alravio.chenhua.extra.PREPARE_MANUAL_START", morningJob.manualRequest);
                                }
                                // A failure to start the pickup service is swallowed. For a HARD
                                // pickup, the FINAL alarm scheduled just above remains as the next
                                // attempt.
                                startServiceSafely(context, pickupIntent);
                                return;
                            }
                            // Reached when the artifact matches or the job is FAILED or
                            // SUPERSEDED. In either case no further pickups are needed for this
                            // run.
                            scheduler.cancelMorningPickups(targetTime, runId);
                            Objects.toString(morningJob.getStage());
                            return;
                        }
                        DreamSessionState dreamSession = new DreamSessionStore(Objects.requireNonNull(context.getApplicationContext()))
                                .findById(runId);
                        DreamReadyArtifact dreamReadyArtifact = new WakeStore(Objects.requireNonNull(context.getApplicationContext()), 0)
                                .loadDreamReady(runId);
                        // For dreams the artifact must match the session's id, target, config,
                        // script job id and audio path, with the session READY.
                        boolean dreamArtifactMatches = dreamSession != null && dreamSession.getStatus() == DreamSessionStatus.READY
                                && dreamReadyArtifact != null && WakeStore.isMorningRecordValid(dreamReadyArtifact)
                                && Intrinsics.areEqual(dreamReadyArtifact.sessionId, runId)
                                && dreamReadyArtifact.targetPlaybackMillis == targetTime
                                && Intrinsics.areEqual(dreamReadyArtifact.snapshotJson, dreamSession.configJson)
                                && Intrinsics.areEqual(dreamReadyArtifact.scriptJobId, dreamSession.scriptJobId)
                                && Intrinsics.areEqual(dreamReadyArtifact.audioPath, dreamSession.audioPath);
                        // PLAYING, PLAYED, FAILED and EXPIRED sessions get no further pickup. A
                        // null session reads as null, which is not in the set.
                        boolean inNonRetryableDreamState = ListUtils.contains(SetUtils.setOf(new DreamSessionStatus[]{DreamSessionStatus.PLAYING, played, DreamSessionStatus.FAILED, expired}),
                                dreamSession != null ? dreamSession.getStatus() : null);
                        // Unlike the morning branch, a missing dream session does not trigger a
                        // pickup; it falls through to cancelling the dream pickups. Example: a
                        // HARD pickup for a READY session whose artifact's audio path differs
                        // schedules the dream FINAL pickup and requests another pickup.
                        if (dreamSession != null && !dreamArtifactMatches && !inNonRetryableDreamState) {
                            if (Intrinsics.areEqual(kind, "DREAM_RESULT_PICKUP_HARD")) {
                                scheduler.scheduleDreamFinalPickup(targetTime, runId);
                            }
                            PreparationHelper.requestDreamPickup(context, dreamSession, false, kind, new CallbackAdapter(this, 7, context), 4);
                            return;
                        }
                        // A matching artifact, a non-retryable state or a missing session ends the
                        // dream pickup alarms for this target and run.
                        scheduler.cancelDreamPickups(targetTime, runId);
                        Objects.toString(dreamSession != null ? dreamSession.getStatus() : null);
                        return;
                    }
                    return;
                }
                // The chain below routes the remaining kinds by exact kind and, for most, a
                // positive target. Any combination not matched falls to the final else, which
                // starts ChenhuaPlaybackService.
                if (!Intrinsics.areEqual(kind, "PREPARE_RECOVERY") && !Intrinsics.areEqual(kind, "PREPARE_FINAL_CHECK")) {
                    // A DREAM_PLAYBACK alarm with a run id is checked against its session first. A
                    // missing session, or one already PLAYED or EXPIRED, cancels all dream alarms
                    // for the run. Any other session continues to the final else and starts dream
                    // playback.
                    if (Intrinsics.areEqual(kind, "DREAM_PLAYBACK") && !StringUtils.isBlank(runId)) {
                        DreamSessionState dreamSession = new DreamSessionStore(Objects.requireNonNull(context.getApplicationContext()))
                                .findById(runId);
                        if (dreamSession == null) {
                            new AlarmScheduler(Objects.requireNonNull(context.getApplicationContext())).cancelDreamAll(targetTime, runId);
                            return;
                        }
                        if (dreamSession.getStatus() == played || dreamSession.getStatus() == expired) {
                            Objects.toString(dreamSession.getStatus());
                            new AlarmScheduler(Objects.requireNonNull(context.getApplicationContext())).cancelDreamAll(targetTime, runId);
                            return;
                        }
                    }
                    // The watchdog decides in this priority order: the talk is already valid for
                    // this target, a job is running for it, less than 300,000 ms (5 minutes)
                    // remain, or else start preparation. Example: target T and now T − 4 min, with
                    // nothing prepared or running, logs "prepare_watchdog_too_close" and starts
                    // nothing.
                    if (Intrinsics.areEqual(kind, "PREPARE_WATCHDOG") && targetTime > 0L) {
                        MorningHub morningHub = new MorningHub(Objects.requireNonNull(context.getApplicationContext()), 17);
                        MorningPrepConfig prepConfig = morningHub.loadMorningConfig();
                        MorningTalkState talkState = morningHub.loadTalkState();
                        JobStore jobStore = new JobStore(Objects.requireNonNull(context.getApplicationContext()));
                        boolean prepared = MorningHub.isStillValid(talkState, prepConfig, targetTime);
                        boolean running = jobStore.findRunningForTarget(targetTime) != null;
                        boolean tooClose = now + 300_000L > targetTime;
                        RunLogStore watchdogLog = new RunLogStore(Objects.requireNonNull(context.getApplicationContext()));
                        // A blank run id is replaced with a freshly generated one so the
                        // registered run and its events have an id. The runId field is left
                        // unchanged.
                        if (StringUtils.isBlank(runId)) {
                            runId = RunLogStore.newRunId();
                        }
                        String watchdogEvent = prepared ? "prepare_watchdog_skipped_ready"
                                : running ? "prepare_watchdog_skipped_running"
                                : tooClose ? "prepare_watchdog_too_close"
                                : "prepare_watchdog_started_service";
                        RunLogStore.registerRun(watchdogLog, runId, targetTime);
                        watchdogLog.appendEvent(runId, watchdogEvent, "");
                        // The outcome is logged either way. startServiceTracked has already
                        // settled the delivery before an exception reaches this catch.
                        if (!prepared && !running && !tooClose) {
                            AtomicReference executionRef = PreparationExecutionService.CURRENT;
                            Intent prepareIntent = PreparationHelper.buildServiceIntent(context, MorningPreparationService.class);
                            prepareIntent.putExtra("cn.alravio.chenhua.extra.TARGET_PLAYBACK_TIME", targetTime);
                            prepareIntent.putExtra("cn.alravio.chenhua.extra.RUN_ID", runId);
                            try {
                                startServiceTracked(context, prepareIntent);
                                watchdogLog.appendEvent(runId, "prepare_watchdog_service_start_requested", "");
                                return;
                            } catch (Exception ex) {
                                ex.getMessage();
                                String message = ex.getMessage();
                                watchdogLog.appendEvent(runId, "prepare_watchdog_service_start_failed", message == null ? "" : message);
                                return;
                            }
                        }
                    } else if (Intrinsics.areEqual(kind, "PLAYBACK_EXACT") && targetTime > 0L) {
                        MorningTalkState talkState = new MorningHub(Objects.requireNonNull(context.getApplicationContext()), 17).loadTalkState();
                        RunLogStore exactLog = new RunLogStore(Objects.requireNonNull(context.getApplicationContext()));
                        if (StringUtils.isBlank(runId)) {
                            runId = RunLogStore.newRunId();
                        }
                        // A play counts only when the played stamp is set and the talk's stored
                        // target equals this target, so a play for an earlier target does not
                        // block this one.
                        boolean alreadyPlayed = talkState.playedAtMillis > 0L && talkState.targetPlaybackMillis == targetTime;
                        MorningRunRecord runRecord = exactLog.findByRunId(runId);
                        if (runRecord != null && runRecord.getTargetPlaybackMillis() == targetTime) {
                            Long.compare(runRecord.playbackStartedAtMillis, 0L);
                        }
                        SharedPreferences playbackPrefs = context.getSharedPreferences("chenhua_playback", 0);
                        boolean playbackActive = playbackPrefs.getBoolean("playback_active", false);
                        String storedRunId = playbackPrefs.getString("playback_run_id", "");
                        String activeRunId = storedRunId == null ? "" : storedRunId;
                        long activeTarget = playbackPrefs.getLong("playback_target", 0L);
                        if (playbackActive && Intrinsics.areEqual(activeRunId, runId)) {
                            Long.compare(activeTarget, targetTime);
                        }
                        ThreadPoolExecutor executor = ChenhuaPlaybackService.playbackExecutor;
                        Context liveCtx = context.getApplicationContext();
                        liveCtx.getClass();
                        boolean livePlayback = BackgroundHelper.isPlayingTarget(targetTime, liveCtx, "alarm", runId);
                        // Unlike the boundary check above, which returns at target + 150 s, this
                        // branch marks the alarm too late only at target + 165 s.
                        boolean tooLate = now >= targetTime + 165_000L;
                        // Events follow the same priority as the decisions: already played, then
                        // live playback, then too late, then started. Example: target T with
                        // nothing played and nothing playing, arriving at T + 10 s, logs
                        // "playback_exact_started_service".
                        String exactEvent = alreadyPlayed ? "playback_exact_skipped_already_played"
                                : livePlayback ? "playback_exact_skipped_live_playback_command"
                                : tooLate ? "playback_exact_too_late"
                                : "playback_exact_started_service";
                        RunLogStore.registerRun(exactLog, runId, targetTime);
                        exactLog.appendEvent(runId, exactEvent, "");
                        Context inFlightCtx = context.getApplicationContext();
                        inFlightCtx.getClass();
                        boolean inFlight = BackgroundHelper.isCommandInFlight(targetTime, inFlightCtx, "alarm", runId);
                        // The closeout alarm is armed while playback is still due and either
                        // nothing is playing or a command is in flight. The start below
                        // additionally needs no live playback. With live playback and a command in
                        // flight, only the closeout is armed. With live playback and no command in
                        // flight, nothing is armed or sent.
                        if (!alreadyPlayed && !tooLate && (!livePlayback || inFlight)) {
                            scheduler.schedulePlaybackCloseout(targetTime, runId);
                        }
                        if (!alreadyPlayed && !livePlayback && !tooLate) {
                            Intent playbackIntent = new Intent(context, ChenhuaPlaybackService.class);
                            playbackIntent.putExtra("com.yixu.chenhua.extra.MARK_PLAYED", true);
                            playbackIntent.putExtra("com.yixu.chenhua.extra.TARGET_PLAYBACK_TIME", targetTime);
                            playbackIntent.putExtra("com.yixu.chenhua.extra.PLAYBACK_MODE", "alarm");
                            playbackIntent.putExtra("com.yixu.chenhua.extra.IS_TEST", false);
                            if (!StringUtils.isBlank(runId)) {
                                playbackIntent.putExtra("com.yixu.chenhua.extra.RUN_ID", runId);
                            }
                            try {
                                // "command_dispatched" is logged before the start is attempted, so
                                // it appears even when the start throws. The catch ends handling,
                                // and the closeout alarm armed above stays pending for this case.
                                exactLog.appendEvent(runId, "command_dispatched", "source=playback_exact");
                                startServiceTracked(context, playbackIntent);
                                return;
                            } catch (Exception ex) {
                                ex.getMessage();
                                return;
                            }
                        }
                    } else if (Intrinsics.areEqual(kind, "DREAM_PLAYBACK_EXACT") && targetTime > 0L) {
                        // A dream exact alarm whose session is missing, retargeted or superseded
                        // cancels every dream alarm for the run. No lateness check is needed here,
                        // because any delivery at or after target + 150 s has already returned
                        // through the boundary check above.
                        DreamSessionState dreamSession = new DreamSessionStore(Objects.requireNonNull(context.getApplicationContext()))
                                .findById(runId);
                        if (dreamSession == null || dreamSession.getTargetPlaybackMillis() != targetTime || dreamSession.superseded) {
                            scheduler.cancelDreamAll(targetTime, runId);
                            return;
                        }
                        // The session counts as played when a playback start time is recorded or
                        // its status is PLAYED.
                        boolean dreamPlayed = dreamSession.playbackStartedAtMillis > 0L || dreamSession.getStatus() == played;
                        ThreadPoolExecutor executor = ChenhuaPlaybackService.playbackExecutor;
                        Context inFlightCtx = context.getApplicationContext();
                        inFlightCtx.getClass();
                        boolean inFlight = BackgroundHelper.isCommandInFlight(targetTime, inFlightCtx, "dream", runId);
                        Context liveCtx = context.getApplicationContext();
                        liveCtx.getClass();
                        boolean livePlayback = BackgroundHelper.isPlayingTarget(targetTime, liveCtx, "dream", runId);
                        if (dreamPlayed) {
                            scheduler.cancelDreamAll(targetTime, runId);
                            return;
                        }
                        // The dream closeout is armed when nothing is playing or a command is in
                        // flight. A new command goes out only when none is in flight, which here
                        // also means nothing is playing. With live playback and no command in
                        // flight, this branch does nothing.
                        if (!livePlayback || inFlight) {
                            scheduler.scheduleDreamCloseout(targetTime, runId);
                            if (!inFlight) {
                                Intent dreamIntent = new Intent(context, ChenhuaPlaybackService.class);
                                // Dream playback starts with MARK_PLAYED false. A dispatch
                                // exception is swallowed, and the closeout alarm armed just before
                                // is left in place.
                                dreamIntent.putExtra("com.yixu.chenhua.extra.MARK_PLAYED", false);
                                dreamIntent.putExtra("com.yixu.chenhua.extra.TARGET_PLAYBACK_TIME", targetTime);
                                dreamIntent.putExtra("com.yixu.chenhua.extra.IS_TEST", false);
                                dreamIntent.putExtra("com.yixu.chenhua.extra.PLAYBACK_MODE", "dream");
                                dreamIntent.putExtra("com.yixu.chenhua.extra.RUN_ID", runId);
                                try {
                                    startServiceTracked(context, dreamIntent);
                                    return;
                                } catch (Exception ex) {
                                    ex.getMessage();
                                    return;
                                }
                            }
                        }
                    } else if (Intrinsics.areEqual(kind, "DREAM_PLAYBACK_CLOSEOUT") && targetTime > 0L) {
                        // Closes out a dream run. A played session cancels all alarms. Matching
                        // audio still playing arms a finish watchdog. A delivery past target + 165
                        // s closes out unclaimed. Otherwise a retry alarm is armed and the service
                        // is asked for a local closeout; failing to arm the retry or to start the
                        // service closes out unclaimed, each with its own reason.
                        DreamSessionState dreamSession = new DreamSessionStore(Objects.requireNonNull(context.getApplicationContext()))
                                .findById(runId);
                        if (dreamSession != null && dreamSession.getTargetPlaybackMillis() == targetTime && !dreamSession.superseded) {
                            ThreadPoolExecutor executor = ChenhuaPlaybackService.playbackExecutor;
                            Context inFlightCtx = context.getApplicationContext();
                            inFlightCtx.getClass();
                            boolean inFlight = BackgroundHelper.isCommandInFlight(targetTime, inFlightCtx, "dream", runId);
                            Context liveCtx = context.getApplicationContext();
                            liveCtx.getClass();
                            boolean audibleForeignPlayback = BackgroundHelper.isPlayingTarget(targetTime, liveCtx, "dream", runId) && !inFlight;
                            boolean dreamPlayed = dreamSession.playbackStartedAtMillis > 0L || dreamSession.getStatus() == played;
                            boolean tooLate = now >= targetTime + 165_000L;
                            if (dreamPlayed) {
                                scheduler.cancelDreamAll(targetTime, runId);
                                return;
                            }
                            if (audibleForeignPlayback) {
                                scheduleFinishWatchdog(context, scheduler, "dream", runId, targetTime, true);
                                return;
                            }
                            if (tooLate) {
                                Set closeoutStates = PlaybackCloseout.terminalStates;
                                PlaybackCloseout.closeOutUnclaimed(context, "dream", runId, targetTime, "closeout_alarm_delivered_too_late");
                                return;
                            }
                            // The retry is armed before the command is sent, so a retry alarm
                            // already exists when the command goes out. Example: at T + 100 s with
                            // nothing played or playing, the retry is armed and
                            // FORCE_LOCAL_CLOSEOUT is sent with MARK_PLAYED false.
                            RetryResult retryResult = scheduler.scheduleDreamCloseoutRetry(targetTime, runId);
                            retryResult.getClass().getSimpleName();
                            if (!(retryResult instanceof TimedSuccess)) {
                                Set closeoutStates = PlaybackCloseout.terminalStates;
                                PlaybackCloseout.closeOutUnclaimed(context, "dream", runId, targetTime, "closeout_state_retry_schedule_failed");
                                return;
                            }
                            Intent closeoutIntent = new Intent(context, ChenhuaPlaybackService.class);
                            closeoutIntent.setAction("com.yixu.chenhua.FORCE_LOCAL_CLOSEOUT");
                            closeoutIntent.putExtra("com.yixu.chenhua.extra.MARK_PLAYED", false);
                            closeoutIntent.putExtra("com.yixu.chenhua.extra.TARGET_PLAYBACK_TIME", targetTime);
                            closeoutIntent.putExtra("com.yixu.chenhua.extra.PLAYBACK_MODE", "dream");
                            closeoutIntent.putExtra("com.yixu.chenhua.extra.IS_TEST", false);
                            closeoutIntent.putExtra("com.yixu.chenhua.extra.RUN_ID", runId);
                            try {
                                startServiceTracked(context, closeoutIntent);
                                return;
                            } catch (Exception ex) {
                                ex.getMessage();
                                Set closeoutStates = PlaybackCloseout.terminalStates;
                                PlaybackCloseout.closeOutUnclaimed(context, "dream", runId, targetTime, "closeout_service_dispatch_failed");
                                return;
                            }
                        }
                        // A missing, retargeted or superseded session ends all dream alarms for
                        // the run.
                        scheduler.cancelDreamAll(targetTime, runId);
                        return;
                    } else if (Intrinsics.areEqual(kind, "DREAM_PLAYBACK_CLOSEOUT_RETRY") && targetTime > 0L) {
                        // The retry does not re-check the session's target or superseded flag. A
                        // COMPLETED result or PLAYED status cancels all alarms. Matching audio
                        // re-arms the finish watchdog, with its fallback only when
                        // FINAL_STATE_RETRY is absent. Anything else, including a missing session,
                        // is closed out unclaimed immediately instead of being retried again.
                        DreamSessionState dreamSession = new DreamSessionStore(Objects.requireNonNull(context.getApplicationContext()))
                                .findById(runId);
                        ThreadPoolExecutor executor = ChenhuaPlaybackService.playbackExecutor;
                        Context inFlightCtx = context.getApplicationContext();
                        inFlightCtx.getClass();
                        boolean inFlight = BackgroundHelper.isCommandInFlight(targetTime, inFlightCtx, "dream", runId);
                        Context liveCtx = context.getApplicationContext();
                        liveCtx.getClass();
                        boolean audibleForeignPlayback = BackgroundHelper.isPlayingTarget(targetTime, liveCtx, "dream", runId) && !inFlight;
                        if ((dreamSession != null ? dreamSession.playbackResult : null) == completed
                                || (dreamSession != null ? dreamSession.getStatus() : null) == played) {
                            scheduler.cancelDreamAll(targetTime, runId);
                            return;
                        }
                        if (audibleForeignPlayback) {
                            scheduleFinishWatchdog(context, scheduler, "dream", runId, targetTime,
                                    !(extras != null && extras.getBoolean("com.yixu.chenhua.extra.FINAL_STATE_RETRY")));
                            return;
                        }
                        Set closeoutStates = PlaybackCloseout.terminalStates;
                        PlaybackCloseout.closeOutUnclaimed(context, "dream", runId, targetTime, "closeout_state_retry");
                        return;
                    } else if (Intrinsics.areEqual(kind, "PLAYBACK_CLOSEOUT") && targetTime > 0L) {
                        MorningTalkState talkState = new MorningHub(Objects.requireNonNull(context.getApplicationContext()), 17).loadTalkState();
                        boolean alreadyPlayed = talkState.playedAtMillis > 0L && talkState.targetPlaybackMillis == targetTime;
                        MorningRunRecord runRecord = new RunLogStore(Objects.requireNonNull(context.getApplicationContext()))
                                .findByRunId(runId);
                        boolean runCompleted = (runRecord != null ? runRecord.getPlaybackResult() : null) == completed;
                        ThreadPoolExecutor executor = ChenhuaPlaybackService.playbackExecutor;
                        Context inFlightCtx = context.getApplicationContext();
                        inFlightCtx.getClass();
                        boolean inFlight = BackgroundHelper.isCommandInFlight(targetTime, inFlightCtx, "alarm", runId);
                        Context liveCtx = context.getApplicationContext();
                        liveCtx.getClass();
                        boolean audibleForeignPlayback = BackgroundHelper.isPlayingTarget(targetTime, liveCtx, "alarm", runId) && !inFlight;
                        boolean tooLate = now >= targetTime + 165_000L;
                        if (!alreadyPlayed && !runCompleted) {
                            if (audibleForeignPlayback) {
                                scheduleFinishWatchdog(context, scheduler, "alarm", runId, targetTime, true);
                                return;
                            }
                            if (tooLate) {
                                Set closeoutStates = PlaybackCloseout.terminalStates;
                                PlaybackCloseout.closeOutUnclaimed(context, "alarm", runId, targetTime, "closeout_alarm_delivered_too_late");
                                return;
                            }
                            RetryResult retryResult = scheduler.schedulePlaybackCloseoutRetry(targetTime, runId);
                            retryResult.getClass().getSimpleName();
                            if (!(retryResult instanceof TimedSuccess)) {
                                Set closeoutStates = PlaybackCloseout.terminalStates;
                                PlaybackCloseout.closeOutUnclaimed(context, "alarm", runId, targetTime, "closeout_state_retry_schedule_failed");
                                return;
                            }
                            Intent closeoutIntent = new Intent(context, ChenhuaPlaybackService.class);
                            closeoutIntent.setAction("com.yixu.chenhua.FORCE_LOCAL_CLOSEOUT");
                            closeoutIntent.putExtra("com.yixu.chenhua.extra.MARK_PLAYED", true);
                            closeoutIntent.putExtra("com.yixu.chenhua.extra.TARGET_PLAYBACK_TIME", targetTime);
                            closeoutIntent.putExtra("com.yixu.chenhua.extra.PLAYBACK_MODE", "alarm");
                            closeoutIntent.putExtra("com.yixu.chenhua.extra.IS_TEST", false);
                            closeoutIntent.putExtra("com.yixu.chenhua.extra.RUN_ID", runId);
                            try {
                                startServiceTracked(context, closeoutIntent);
                                return;
                            } catch (Exception ex) {
                                ex.getMessage();
                                Set closeoutStates = PlaybackCloseout.terminalStates;
                                PlaybackCloseout.closeOutUnclaimed(context, "alarm", runId, targetTime, "closeout_service_dispatch_failed");
                                return;
                            }
                        }
                        scheduler.cancelMorningAll(targetTime, runId);
                        return;
                    } else if (Intrinsics.areEqual(kind, "PLAYBACK_CLOSEOUT_RETRY") && targetTime > 0L) {
                        ThreadPoolExecutor executor = ChenhuaPlaybackService.playbackExecutor;
                        Context inFlightCtx = context.getApplicationContext();
                        inFlightCtx.getClass();
                        boolean inFlight = BackgroundHelper.isCommandInFlight(targetTime, inFlightCtx, "alarm", runId);
                        Context liveCtx = context.getApplicationContext();
                        liveCtx.getClass();
                        boolean audibleForeignPlayback = BackgroundHelper.isPlayingTarget(targetTime, liveCtx, "alarm", runId) && !inFlight;
                        MorningRunRecord runRecord = new RunLogStore(Objects.requireNonNull(context.getApplicationContext()))
                                .findByRunId(runId);
                        if ((runRecord != null ? runRecord.getPlaybackResult() : null) == completed) {
                            scheduler.cancelMorningAll(targetTime, runId);
                            return;
                        }
                        if (audibleForeignPlayback) {
                            scheduleFinishWatchdog(context, scheduler, "alarm", runId, targetTime,
                                    !(extras != null && extras.getBoolean("com.yixu.chenhua.extra.FINAL_STATE_RETRY")));
                            return;
                        }
                        Set closeoutStates = PlaybackCloseout.terminalStates;
                        PlaybackCloseout.closeOutUnclaimed(context, "alarm", runId, targetTime, "closeout_state_retry");
                        return;
                    } else if (Intrinsics.areEqual(kind, "PLAYBACK_FINISH_WATCHDOG")) {
                        SharedPreferences playbackPrefs = context.getSharedPreferences("chenhua_playback", 0);
                        boolean playbackActive = playbackPrefs.getBoolean("playback_active", false);
                        String storedMode = playbackPrefs.getString("playback_mode", "");
                        if (storedMode == null) {
                            storedMode = "";
                        }
                        String storedRunIdValue = playbackPrefs.getString("playback_run_id", "");
                        String storedRunId = storedRunIdValue != null ? storedRunIdValue : "";
                        long storedTarget = playbackPrefs.getLong("playback_target", 0L);
                        if (extras != null) {
                            String extraMode = extras.getString("com.yixu.chenhua.extra.PLAYBACK_MODE");
                            if (extraMode != null) {
                                storedMode = extraMode;
                            }
                        }
                        if (targetTime <= 0L) {
                            targetTime = storedTarget;
                        }
                        if (StringUtils.isBlank(runId)) {
                            runId = storedRunId;
                        }
                        // Targets mismatch only when both are positive and differ. Example: a
                        // stored target of 5,000 with a broadcast target of 0 adopts 5,000 and
                        // matches, while a broadcast target of 6,000 does not match.
                        boolean targetMatches = !(targetTime > 0L && storedTarget > 0L && targetTime != storedTarget);
                        // Run ids follow the same rule: only two ids that both fail StringUtils.isBlank and
                        // differ count as a mismatch.
                        boolean runMatches = !(!StringUtils.isBlank(runId) && !StringUtils.isBlank(storedRunId) && !Intrinsics.areEqual(runId, storedRunId));
                        // A watchdog delivered too early is re-armed for its trigger time
                        if (triggerTime > now + 5000L) {
                            // Early means more than 5,000 ms before the trigger: a trigger at now
                            // + 8,000 is re-armed, while one at now + 3,000 is handled now.
                            // Without extras, PREPARED defaults to true and FALLBACK to false.
                            // With extras present, a missing key reads as false through
                            // Bundle.getBoolean.
                            new AlarmScheduler(Objects.requireNonNull(context.getApplicationContext()))
                                    .scheduleFinishWatchdog(triggerTime, storedMode, targetTime, runId,
                                    extras != null ? extras.getBoolean("com.yixu.chenhua.extra.WATCHDOG_PLAYED_PREPARED") : true,
                                    extras != null ? extras.getBoolean("com.yixu.chenhua.extra.WATCHDOG_PLAYED_FALLBACK") : false);
                            return;
                        }
                        // Only active playback for a matching target and run is handed to the
                        // service. Otherwise the watchdog ends without any action.
                        if (playbackActive && targetMatches && runMatches) {
                            Intent watchdogIntent = new Intent(context, ChenhuaPlaybackService.class);
                            watchdogIntent.setAction("com.yixu.chenhua.FINISH_WATCHDOG");
                            watchdogIntent.putExtra("com.yixu.chenhua.extra.TARGET_PLAYBACK_TIME", targetTime);
                            watchdogIntent.putExtra("com.yixu.chenhua.extra.PLAYBACK_MODE", storedMode);
                            watchdogIntent.putExtra("com.yixu.chenhua.extra.RUN_ID", runId);
                            watchdogIntent.putExtra("com.yixu.chenhua.extra.WATCHDOG_PLAYED_PREPARED",
                                    extras != null ? extras.getBoolean("com.yixu.chenhua.extra.WATCHDOG_PLAYED_PREPARED") : true);
                            watchdogIntent.putExtra("com.yixu.chenhua.extra.WATCHDOG_PLAYED_FALLBACK",
                                    extras != null ? extras.getBoolean("com.yixu.chenhua.extra.WATCHDOG_PLAYED_FALLBACK") : false);
                            try {
                                startServiceTracked(context, watchdogIntent);
                                return;
                            } catch (Exception ex) {
                                ex.getMessage();
                                Set closeoutStates = PlaybackCloseout.terminalStates;
                                // A failed dispatch closes out using the resolved mode, run and
                                // target, not the raw extras.
                                PlaybackCloseout.closeOutUnclaimed(context, storedMode, runId, targetTime, "finish_watchdog_service_dispatch_failed");
                                return;
                            }
                        }
                    } else {
                        // Any broadcast not taken by the branches above starts
                        // ChenhuaPlaybackService. DREAM_PLAYBACK starts dream playback with
                        // MARK_PLAYED false. Every other kind goes out as mode "test" for TEST or
                        // "alarm" otherwise, with MARK_PLAYED true only for PLAYBACK.
                        Intent playbackIntent;
                        String originalRunId;
                        if (Intrinsics.areEqual(kind, "DREAM_PLAYBACK")) {
                            playbackIntent = new Intent(context, ChenhuaPlaybackService.class);
                            playbackIntent.putExtra("com.yixu.chenhua.extra.MARK_PLAYED", false);
                            playbackIntent.putExtra("com.yixu.chenhua.extra.TARGET_PLAYBACK_TIME", targetTime);
                            playbackIntent.putExtra("com.yixu.chenhua.extra.IS_TEST", false);
                            playbackIntent.putExtra("com.yixu.chenhua.extra.PLAYBACK_MODE", "dream");
                            if (!StringUtils.isBlank(runId)) {
                                playbackIntent.putExtra("com.yixu.chenhua.extra.RUN_ID", runId);
                            }
                            // originalRunId keeps the run id as the broadcast carried it, and the
                            // logging after dispatch uses that id.
                            originalRunId = runId;
                        } else {
                            boolean markPlayed = Intrinsics.areEqual(kind, "PLAYBACK");
                            boolean testPlayback = Intrinsics.areEqual(kind, "TEST");
                            // A playback alarm without a run id starts a backup run
                            boolean backupRun = markPlayed && StringUtils.isBlank(runId);
                            if (backupRun) {
                                originalRunId = runId;
                                new RunLogStore(Objects.requireNonNull(context.getApplicationContext()));
                                // A backup run gets a new id while originalRunId stays blank, so
                                // the prepare and failure logging after dispatch is skipped for
                                // it.
                                runId = RunLogStore.newRunId();
                            } else {
                                originalRunId = runId;
                            }
                            if (markPlayed) {
                                if (backupRun) {
                                    RunLogStore backupLog = new RunLogStore(Objects.requireNonNull(context.getApplicationContext()));
                                    RunLogStore.registerRun(backupLog, runId, targetTime);
                                    MorningRunRecord backupRecord = backupLog.findByRunId(runId);
                                    if (backupRecord != null) {
                                        // The registered backup record is rewritten through
                                        // MorningRunRecord.copy with this target and the "success"
                                        // and "backup_playback_alarm" values. A save failure is
                                        // ignored, so the playback command still goes out.
                                        MorningRunRecord updatedRecord = MorningRunRecord.copy(backupRecord, null, 0L, 0L, null, null, 0L,
                                                "success", null, "backup_playback_alarm", 0L,
                                                targetTime, 0L, 0L, false, false, null, 0L, 0L, false,
                                                null, null, null, null, 0, null, 0L, null, null,
                                                null, null, null, 0L, null, null, null, 0L,
                                                null, 0L, 0L, false, false, false, false, 0L,
                                                0L, null, -1345, 16383);
                                        try {
                                            backupLog.saveRun(updatedRecord);
                                        } catch (Throwable th) {
                                        }
                                    }
                                    backupLog.appendEvent(runId, "receiver_playback_backup",
                                            "delayMs=" + delayMillis + " trigger=" + triggerTime + " target=" + targetTime);
                                }
                                // Every PLAYBACK dispatch logs "command_dispatched" before the
                                // start is attempted, under the backup id when one was minted.
                                new RunLogStore(Objects.requireNonNull(context.getApplicationContext()))
                                        .appendEvent(runId, "command_dispatched", "source=playback_alarm");
                            }
                            playbackIntent = new Intent(context, ChenhuaPlaybackService.class);
                            playbackIntent.putExtra("com.yixu.chenhua.extra.MARK_PLAYED", markPlayed);
                            playbackIntent.putExtra("com.yixu.chenhua.extra.TARGET_PLAYBACK_TIME", targetTime);
                            playbackIntent.putExtra("com.yixu.chenhua.extra.IS_TEST", testPlayback);
                            playbackIntent.putExtra("com.yixu.chenhua.extra.PLAYBACK_MODE", testPlayback ? "test" : "alarm");
                            if (!StringUtils.isBlank(runId)) {
                                playbackIntent.putExtra("com.yixu.chenhua.extra.RUN_ID", runId);
                            }
                        }
                        try {
                            // After a successful start, "prepare_service_start_requested" is
                            // logged only for a PREPARE kind that carried a run id.
                            startServiceTracked(context, playbackIntent);
                            if (!StringUtils.isBlank(originalRunId) && Intrinsics.areEqual(kind, "PREPARE")) {
                                new RunLogStore(Objects.requireNonNull(context.getApplicationContext()))
                                        .appendEvent(originalRunId, "prepare_service_start_requested", "");
                                return;
                            }
                        } catch (Exception ex) {
                            ex.getMessage();
                            if (!StringUtils.isBlank(originalRunId) && Intrinsics.areEqual(kind, "PREPARE")) {
                                RunLogStore prepareLog = new RunLogStore(Objects.requireNonNull(context.getApplicationContext()));
                                String message = ex.getMessage();
                                prepareLog.appendEvent(originalRunId, "prepare_service_start_failed", message == null ? "" : message);
                            }
                            // A failed PLAYBACK start clears the stored playback state. When the
                            // broadcast had a run id, it also records the failure time on that run
                            // through PlaybackStartFailureTransform and logs the exception
                            // message.
                            if (Intrinsics.areEqual(kind, "PLAYBACK")) {
                                ThreadPoolExecutor executor = ChenhuaPlaybackService.playbackExecutor;
                                BackgroundHelper.clearPlaybackState(context);
                                if (!StringUtils.isBlank(originalRunId)) {
                                    long failedAt = System.currentTimeMillis();
                                    RunLogStore failureLog = new RunLogStore(Objects.requireNonNull(context.getApplicationContext()));
                                    RunLogStore.registerRun(failureLog, originalRunId, targetTime);
                                    failureLog.updateRun(originalRunId, new PlaybackStartFailureTransform(failedAt));
                                    String message = ex.getMessage();
                                    failureLog.appendEvent(originalRunId, "playback_service_start_failed",
                                            "preserved P+10/P+150 takeover: ".concat(message == null ? "" : message));
                                }
                            }
                            // The blocked-playback notification is posted for any failed start in
                            // this branch, whatever the kind.
                            showPlaybackBlockedNotification(context);
                            return;
                        }
                    }
                } else if (Intrinsics.areEqual(kind, "PREPARE_FINAL_CHECK") && targetTime > now) {
                    MorningHub morningHub = new MorningHub(Objects.requireNonNull(context.getApplicationContext()), 17);
                    MorningPrepConfig prepConfig = morningHub.loadMorningConfig();
                    MorningTalkState talkState = morningHub.loadTalkState();
                    MorningReadyArtifact readyArtifact = new WakeStore(Objects.requireNonNull(context.getApplicationContext()), 1)
                            .loadReady(runId);
                    MorningGenerationJob morningJob = new JobStore(Objects.requireNonNull(context.getApplicationContext()))
                            .findByRunId(runId);
                    // The prepared audio must still match the current job and settings
                    if (readyArtifact != null && WakeStore.isReadyRecordValid(readyArtifact)
                            && Intrinsics.areEqual(readyArtifact.runId, runId)
                            && readyArtifact.targetPlaybackMillis == targetTime
                            && (morningJob != null && readyArtifact.executeAtMillis == morningJob.executeAtMillis)
                            && readyArtifact.scheduleVersion == prepConfig.updatedAtMillis
                            && Intrinsics.areEqual(readyArtifact.snapshotJson, morningJob.configSnapshot)
                            && Intrinsics.areEqual(readyArtifact.scriptJobId, morningJob != null ? morningJob.getScriptJobId() : null)
                            && Intrinsics.areEqual(readyArtifact.audioPath, morningJob.outputAudioPath)
                            && !StringUtils.isBlank(readyArtifact.audioManifestJson)
                            && DreamUtils.checkPcmWavFile(new File(readyArtifact.audioPath)).isValid()
                            && MorningHub.isReadyFor(talkState, targetTime)) {
                        AlarmScheduler finalScheduler = new AlarmScheduler(Objects.requireNonNull(context.getApplicationContext()));
                        // Confirmation needs a TimedSuccess from scheduling playback at the
                        // configured hour and minute, and isMorningScheduleReady for this run,
                        // target and config version. If either fails, nothing is marked ready and
                        // recovery stays armed.
                        if (finalScheduler.schedulePlayback(prepConfig.playbackHour, prepConfig.playbackMinute, targetTime, runId) instanceof TimedSuccess
                                && finalScheduler.isMorningScheduleReady(true, runId, targetTime, prepConfig.updatedAtMillis)) {
                            // The talk is marked ready and scheduled first, then the job is saved
                            // as READY with now as its stamp, and recovery is cancelled last.
                            morningHub.markReady(talkState.scriptSummary, talkState.contextSummary, talkState.voiceId, readyArtifact.audioPath, targetTime, readyArtifact.snapshotJson);
                            morningHub.scheduleTalk(targetTime, true);
                            if (!StringUtils.isBlank(runId)) {
                                JobStore updateJobStore = new JobStore(Objects.requireNonNull(context.getApplicationContext()));
                                MorningGenerationJob updateMorningJob = updateJobStore.findByRunId(runId);
                                if (updateMorningJob != null) {
                                    String audioPath = readyArtifact.audioPath;
                                    updateJobStore.saveQuietly(MorningGenerationJob.copyWith(updateMorningJob, 0L, false, false, 0L, null, ready, 0L,
                                            now, 0, null, talkState.contextSummary, audioPath, null, 0L, 0L,
                                            null, null, null, 0L, null, 0, null, 0L, null, 0L, 0,
                                            2147470719));
                                }
                            }
                            finalScheduler.cancelRecovery(runId);
                            return;
                        }
                    }
                } else {
                    // While a morning preparation task is active for this target and run, recovery
                    // is skipped and an event is logged.
                    if (Intrinsics.areEqual(kind, "PREPARE_RECOVERY")) {
                        Object serviceLock = MorningPreparationService.sLock;
                        if (PreparationUtils.isMorningTaskActive(targetTime, runId)) {
                            RunLogStore skipRunLog = new RunLogStore(Objects.requireNonNull(context.getApplicationContext()));
                            RunLogStore.registerRun(skipRunLog, runId, targetTime);
                            skipRunLog.appendEvent(runId, "prepare_recovery_skipped_active_service", "");
                            return;
                        }
                    }
                    if (!StringUtils.isBlank(runId)) {
                        JobStore jobStore = new JobStore(Objects.requireNonNull(context.getApplicationContext()));
                        MorningGenerationJob morningJob = jobStore.findByRunId(runId);
                        MorningJobState jobStage;
                        // A job matches only with the same run id and target, not superseded, and
                        // in a stage other than READY, FAILED or SUPERSEDED. A non-matching or
                        // missing job cancels recovery for the run.
                        boolean morningJobMatch = morningJob != null && !StringUtils.isBlank(runId) && targetTime > 0L
                                && Intrinsics.areEqual(morningJob.runId, runId) && morningJob.targetPlaybackMillis == targetTime
                                && !morningJob.superseded && (jobStage = morningJob.stage) != ready
                                && jobStage != failed && jobStage != superseded;
                        if (!morningJobMatch) {
                            new AlarmScheduler(Objects.requireNonNull(context.getApplicationContext())).cancelRecovery(runId);
                            Objects.toString(morningJob != null ? morningJob.getStage() : null);
                            return;
                        }
                        // tooClose means less than 60,000 ms before the target. Attempts are
                        // exhausted at 18. The heartbeat is stale when a fresh read finds no job
                        // or a heartbeat older than 35,000 ms. The SCRIPT stage counts as stuck
                        // once it started more than 130,000 ms ago.
                        if (morningJob != null) {
                            boolean hasTarget = targetTime > 0L;
                            boolean tooClose = hasTarget && now + 60_000L > targetTime;
                            boolean terminal = morningJob.getStage() == ready || morningJob.getStage() == failed || morningJob.getStage() == superseded;
                            boolean attemptsExhausted = morningJob.attempt >= 18;
                            MorningGenerationJob freshJob = jobStore.findByRunId(runId);
                            boolean heartbeatStale = !(freshJob != null && System.currentTimeMillis() - freshJob.heartbeatAtMillis <= 35_000L);
                            long scriptStartedAt;
                            boolean scriptStageTooLong = morningJob.getStage() == MorningJobState.SCRIPT
                                    && (scriptStartedAt = morningJob.stageStartedAtMillis) > 0L && now - scriptStartedAt > 130_000L;
                            // At or past the target, the run is left to playback: recovery alarms
                            // are cancelled and the handoff is logged with the target.
                            if (hasTarget && now >= targetTime && !terminal) {
                                RunLogStore handoffLog = new RunLogStore(Objects.requireNonNull(context.getApplicationContext()));
                                new AlarmScheduler(Objects.requireNonNull(context.getApplicationContext())).cancelRecovery(runId);
                                RunLogStore.registerRun(handoffLog, runId, targetTime);
                                handoffLog.appendEvent(runId, "prepare_recovery_handed_to_playback", "target=" + targetTime);
                                return;
                            }
                            // With attempts exhausted, preparation is failed through MorningHub
                            // and the job abandoned. Timeout and failed events are logged, and the
                            // run record is updated with now and the redacted message; a save
                            // failure is ignored.
                            if (attemptsExhausted && !terminal) {
                                MorningHub failHub = new MorningHub(Objects.requireNonNull(context.getApplicationContext()), 17);
                                RunLogStore failLogStore = new RunLogStore(Objects.requireNonNull(context.getApplicationContext()));
                                MorningHub.failPrepare(failHub);
                                jobStore.abandonJob(runId);
                                RunLogStore.registerRun(failLogStore, runId, targetTime);
                                failLogStore.appendEvent(runId, "prepare_timeout", "prepare_timeout: recovery attempts exhausted");
                                failLogStore.appendEvent(runId, "failed", "prepare_timeout: recovery attempts exhausted");
                                MorningRunRecord timeoutRun = failLogStore.findByRunId(runId);
                                if (timeoutRun != null) {
                                    MorningRunRecord timeoutRunUpdate = MorningRunRecord.copy(timeoutRun, null, 0L, 0L, null, null, 0L, null,
                                            null, null, 0L, 0L, 0L, 0L, false, false, null, 0L,
                                            now, false,
                                            app.dream3.DreamUtils.redactSecrets("prepare_timeout: recovery attempts exhausted"),
                                            null, null, null, 0, "", 0L, null, null, null, null,
                                            null, 0L, null, null, null, 0L, null, 0L, 0L, false,
                                            false, false, false, 0L, 0L, null, -51249153, 16383);
                                    try {
                                        failLogStore.saveRun(timeoutRunUpdate);
                                        return;
                                    } catch (Throwable th) {
                                        return;
                                    }
                                }
                                return;
                            }
                            // Only a stale or stuck job gets another recovery attempt
                            if (!(!terminal && !attemptsExhausted && !tooClose && heartbeatStale || scriptStageTooLong)) {
                                Objects.toString(morningJob.getStage());
                                // When the target is too close but the job could otherwise retry,
                                // recovery is cancelled and the run is handed to playback. Other
                                // non-retry cases end without action.
                                if (tooClose && !terminal && !attemptsExhausted) {
                                    new AlarmScheduler(Objects.requireNonNull(context.getApplicationContext())).cancelRecovery(runId);
                                    new RunLogStore(Objects.requireNonNull(context.getApplicationContext()))
                                            .appendEvent(runId, "prepare_recovery_handed_to_playback", "tooClose=true");
                                    return;
                                }
                                return;
                            }
                            // The attempt count is bumped before the service start, so a failed
                            // start still uses up one of the 18 attempts.
                            jobStore.bumpAttempt(runId);
                        }
                    }
                    // A blank run id skips the job checks above, and recovery starts with only the
                    // target and PREPARE_RECOVERY_START.
                    AtomicReference executionRef = PreparationExecutionService.CURRENT;
                    Intent morningRecoveryService = PreparationHelper.buildServiceIntent(context, MorningPreparationService.class);
                    morningRecoveryService.putExtra("cn.alravio.chenhua.extra.TARGET_PLAYBACK_TIME", targetTime);
                    morningRecoveryService.putExtra("cn.alravio.chenhua.extra.PREPARE_RECOVERY_START", true);
                    if (!StringUtils.isBlank(runId)) {
                        morningRecoveryService.putExtra("cn.alravio.chenhua.extra.RUN_ID", runId);
                    }
                    try {
                        // Success and failure are logged against the run only when a run id is
                        // present. An exception is caught after startServiceTracked has settled
                        // the delivery.
                        startServiceTracked(context, morningRecoveryService);
                        if (!StringUtils.isBlank(runId)) {
                            Context recoveryLogCtx = context.getApplicationContext();
                            recoveryLogCtx.getClass();
                            RunLogStore recoveryLogStore = new RunLogStore(recoveryLogCtx);
                            recoveryLogStore.appendEvent(runId, "prepare_recovery_service_start_requested", "");
                            return;
                        }
                    } catch (Exception recoveryServiceException) {
                        recoveryServiceException.getMessage();
                        if (!StringUtils.isBlank(runId)) {
                            Context recoveryFailureCtx = context.getApplicationContext();
                            recoveryFailureCtx.getClass();
                            RunLogStore recoveryFailureLogStore = new RunLogStore(recoveryFailureCtx);
                            String morningRecoveryServiceFailureMessage = recoveryServiceException.getMessage();
                            recoveryFailureLogStore.appendEvent(runId, "prepare_recovery_service_start_failed",
                                    morningRecoveryServiceFailureMessage == null ? "" : morningRecoveryServiceFailureMessage);
                        }
                    }
                }
            } else if (!StringUtils.isBlank(runId)) {
                // A PREPARE alarm arriving at or after its positive target only logs its target
                // and the current time, and leaves playback takeover as it is.
                Context preparedLogCtx = context.getApplicationContext();
                preparedLogCtx.getClass();
                RunLogStore preparedLogStore = new RunLogStore(preparedLogCtx);
                String priorPrepareEvent = "stale_prepare_preserved_playback_takeover";
                String priorPrepareDetail = "target=" + targetTime + " now=" + now;
                preparedLogStore.appendEvent(runId, priorPrepareEvent, priorPrepareDetail);
            }
        } else {
            // Without consent, or while a withdrawal is pending, only the test alarms are
            // cancelled and no other handling in this method runs.
            new AlarmScheduler(Objects.requireNonNull(context.getApplicationContext())).cancelTestAlarms();
        }
    }
}
