/*
 * Debounces configuration changes into one delayed routine reload. scheduleReload stores the
 * config, sets reloadScheduled and reposts reloadRunnable on a main-looper handler with a 1.5 s
 * delay. applyPendingReload consumes the flag, reschedules the morning routine, reloads the config
 * and state through MorningHub, hands them to the MainActivity and refreshes its screens.
 */
package app.reload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.dream.MorningTalkState;

import app.morning.MorningHub;

import app.playback.MainActivityCallback;
import app.playback.MorningPrepConfig;
import app.playback.PreparationHelper;
import app.playback.RetryResult;

import app.tasks.TaskRunner;

import cn.alravio.chenhua.MainActivity;

import lang.ClassReflector;

/**
 * Delays and applies a routine reload after the configuration changes.
 */
public final class ResumeReloadScheduler {

    public final Context context;

    public final MorningHub gatewayStore;

    public final MainActivityCallback activityHost;

    public final Handler handler;

    public final TaskRunner reloadRunnable;

    public boolean reloadScheduled;

    public MorningPrepConfig pendingConfig;

    public ResumeReloadScheduler(
            Context context,
            MorningHub gatewayStore,
            MainActivityCallback activityHost) {
        this.context = context;
        this.gatewayStore = gatewayStore;
        this.activityHost = activityHost;
        // The handler is bound to the main looper, so the delayed runnable runs on the UI thread
        // and may touch the activity's views.
        this.handler = new Handler(Looper.getMainLooper());
        reloadRunnable = new TaskRunner(
                5, this
        );
        // pendingConfig starts as a default-built config, so applyPendingReload never reads a null
        // pendingConfig.
        pendingConfig = new MorningPrepConfig(null, null, null, 0, null, null, null, false, 0, 0, 0L, 65535);
    }

    /**
     * Schedules a delayed reload when auto play is enabled and {@code force} is not set.
     *
     * @param config updated configuration.
     * @param force when set, no reload is scheduled.
     */
    public final void scheduleReload(MorningPrepConfig config, boolean force) {
        if (!force && config.autoPlayEnabled) {
            pendingConfig = config;
            reloadScheduled = true;
            // Removing the earlier post before posting again restarts the timer, so several
            // changes within 1.5 s lead to one reload.
            handler.removeCallbacks(reloadRunnable);
            handler.postDelayed(reloadRunnable, 1500L);
        }
    }

    public final void applyPendingReload() {
        if (!reloadScheduled) {
            return;
        }
        // The flag is cleared before any work is done, so a second call without a new schedule
        // returns at once.
        reloadScheduled = false;
        if (!pendingConfig.autoPlayEnabled) {
            return;
        }
        RetryResult ignored = PreparationHelper.scheduleMorningRoutine(context, "routine_config_change");
        // The config is read fresh from MorningHub after the reschedule; pendingConfig only
        // decides whether the reload happens.
        MorningPrepConfig config = gatewayStore.loadMorningConfig();
        MorningTalkState state = gatewayStore.loadTalkState();
        ClassReflector.getKotlinClass(ignored.getClass()).getJavaClass().getSimpleName();
        MainActivity activity = activityHost.activity;
        activity.currentRoutine = config;
        activity.currentRound = state;
        // The alarm is rescheduled before the status, greeting and summary views refresh, so those
        // views are drawn from the new routine.
        activity.rescheduleNextAlarm(true);
        activity.updateSettingsStatus();
        activity.refreshHomeGreeting();
        activity.refreshPreparationStatus();
        activity.renderRoutineSummary(true);
    }
}
