package androidx.emoji2.text;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import account.preferences.AccountPreferencesSyncResult;
import app.dream.AccountSessionRepository;
import app.dream.CloudGatewayConfig;
import app.dream.EpochRequest;
import app.dream.LoginResult;
import app.dream.OtpStartResult;
import app.dream.PrepareController;
import app.dream.PreparationObservationStatus;
import app.dream.PreparationObservationTarget;
import app.logging.Logger;
import app.morning.MorningHub;
import app.playback.DreamTask;
import app.playback.FailureDispatchTask;
import app.playback.InputResetTask;
import app.playback.LoginController;
import app.playback.PrepareTask;
import app.playback.RepeatingTaskScope;
import app.playback.ScheduledRun;
import app.tuple.Failure;
import cn.alravio.chenhua.DreamPreparationService;
import cn.alravio.chenhua.MainActivity;
import cn.alravio.chenhua.PreparationExecutionService;
import functions.Action;
import functions.Mapper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app's merged runnable, one small job per kind: 3 checks an observed preparation's job, 5 withdraws the cloud session, 6 starts the
 * dream result pickup of a registered job, 7 shows a sent SMS code, 8 signs in with the SMS code,
 * 9 runs MainActivity's cloud preferences sync, 11 ends a preparation run with a reason;
 * the four-value form with a component name is a periodic task of a RepeatingTaskScope.
 */
public final class l_2 implements Runnable {
    public final int kind;
    public final Object a;
    public final Object b;
    public final Object c;
    public final Object d;

    public l_2(Object a, Object b, Object c, int kind) {
        this.kind = kind;
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = null;
    }

    /** The periodic task: runs action while not stopped and the scope may run. */
    public l_2(AtomicBoolean stopped, RepeatingTaskScope scope, Action action, String component) {
        this.kind = -1;
        this.a = stopped;
        this.b = scope;
        this.c = action;
        this.d = component;
    }

    @Override
    public void run() {
        switch (kind) {
            case -1:
                if (((AtomicBoolean) a).get() || !((RepeatingTaskScope) b).canRun()) {
                    return;
                }
                try {
                    ((Action) c).invoke();
                } catch (RuntimeException e) {
                    Logger.warn(d + "_periodic_failed");
                }
                return;
            case 3: {
                // The PrepareController check job (a: controller, b: its attempt, c: the target).
                // On the executor the job status is read while the attempt is current; on the main
                // thread the attempt ends and a status the observer accepts requests the pickup
                // once per job when the job has succeeded.
                PrepareController controller = (PrepareController) a;
                EpochRequest attempt = (EpochRequest) b;
                PreparationObservationTarget target = (PreparationObservationTarget) c;
                Action current = () -> controller.pendingSession == attempt && controller.isCurrent(attempt.epoch, target.experience);
                Object read;
                try {
                    read = controller.successSink.invoke(target, current);
                } catch (Exception e) {
                    read = new Failure(e);
                }
                Object status = read;
                controller.onTimeout.invoke((Runnable) () -> {
                    if (controller.pendingSession != attempt) {
                        return;
                    }
                    controller.pendingSession = null;
                    if (status instanceof Failure) {
                        controller.logger.invoke(((Failure) status).exception);
                    } else if (status != null && controller.isCurrent(attempt.epoch, target.experience)) {
                        PreparationObservationTarget accepted = (PreparationObservationTarget) controller.failureSink.invoke(target, status);
                        if (accepted != null && "succeeded".equals(((PreparationObservationStatus) status).status) && controller.seenIds.add(accepted.jobId)) {
                            controller.timeoutCallback.invoke(accepted);
                        }
                    }
                });
                return;
            }
            case 5: {
                // a: the cloud gateway dialog helper (activity, gateway store), b: the session,
                // c: the action run on the UI thread once the session is gone.
                x_2 helper = (x_2) a;
                try {
                    new AccountSessionRepository().clearSession((CloudGatewayConfig) b);
                } catch (RuntimeException e) {
                    Logger.warn("privacy_withdrawal_logout_failed");
                }
                MorningHub.clearAuth((MorningHub) helper.b);
                ((android.content.SharedPreferences) ((MorningHub) helper.b).primary).edit().remove("invite_code").putBoolean("enabled", false).apply();
                ((android.app.Activity) helper.activity).runOnUiThread(() -> ((Action) c).invoke());
                return;
            }
            case 6: {
                Context context = (Context) a;
                DreamTask task = (DreamTask) b;
                if (task.posted.compareAndSet(false, true)) {
                    Intent intent = new Intent(context, DreamPreparationService.class)
                            .setAction((Boolean) c ? "cn.alravio.chenhua.action.DREAM_FOREGROUND_POLL" : "cn.alravio.chenhua.action.DREAM_PICKUP_ONCE")
                            .putExtra("cn.alravio.chenhua.extra.DREAM_SESSION_ID", task.key.ownerId)
                            .putExtra("cn.alravio.chenhua.extra.DREAM_TARGET_PLAYBACK_TIME", task.key.targetPlaybackMillis);
                    try {
                        context.startService(intent);
                    } catch (RuntimeException e) {
                        Logger.warn("dream_pickup_start_failed");
                    }
                }
                return;
            }
            case 7: {
                LoginController controller = (LoginController) a;
                controller.otpToken = ((OtpStartResult) b).challengeId;
                controller.otpPhone = (String) c;
                controller.sendingCode = false;
                controller.resendDeadline = System.currentTimeMillis() + 60_000L;
                controller.updateUi();
                controller.mainHandler.post(controller.resendTicker);
                Toast.makeText(controller.activity, "验证码已发送", Toast.LENGTH_SHORT).show();
                return;
            }
            case 8: {
                LoginController controller = (LoginController) a;
                try {
                    LoginResult result = controller.session.loginOtp(controller.store.loadCloudSession(true), (String) b, controller.otpToken, (String) c);
                    controller.store.saveCloudSession(result.expiresAtMillis, result.token, result.phoneTail);
                    controller.activity.runOnUiThread(new InputResetTask(controller, 1));
                } catch (Exception e) {
                    controller.activity.runOnUiThread(new FailureDispatchTask(controller, e, 1));
                }
                return;
            }
            case 9: {
                // a: the activity, b: the sync (MainActivityCallback 7), c: the session. The
                // running flag is released whatever happens; the result is applied on the UI thread.
                MainActivity activity = (MainActivity) a;
                try {
                    AccountPreferencesSyncResult result = (AccountPreferencesSyncResult) ((Mapper) b).invoke(c);
                    activity.runOnUiThread(new androidx.activity.q_2(activity, 13, result));
                } catch (RuntimeException e) {
                    Logger.warn("cloud_preferences_sync_failed");
                } finally {
                    activity.cloudSyncRunning.set(false);
                }
                return;
            }
            case 11: {
                // On the service handler: the run's own preparation (if still registered for it)
                // takes c as its progress text, and the foreground notification shows it.
                PreparationExecutionService service = (PreparationExecutionService) a;
                ScheduledRun run = (ScheduledRun) b;
                PrepareTask task = service.preparations.get(run.scheduledAtMillis);
                if (task != null && task.run == run) {
                    task.tag = (String) c;
                    service.updateForeground();
                }
                return;
            }
            default:
                throw new IllegalStateException("l_2 kind " + kind);
        }
    }
}
