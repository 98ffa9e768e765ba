/*
 * Runs one of many small deferred tasks, picked by the mode number set in the constructor, with
 * the two Object fields cast to whatever types that mode expects. The tasks cover registering a
 * back callback, scrolling an editor, applying a typeface, completing futures, exporting
 * diagnostics to a chosen URI, consent and state checks before refresh broadcasts, a cloud session
 * refresh, applying an account sync result, polling preparation work and hiding a status chip.
 * Mode 9 runs the export and then passes its result to a mode 10 instance through runOnUiThread,
 * which shows the outcome. Pairing a mode with objects of other types fails with a
 * ClassCastException when run.
 */
package androidx.activity;

import kotlin.jvm.internal.Intrinsics;
import app.chunking.SetUtils;
import app.chunking.ListUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.EditText;
import android.widget.Toast;

import cn.alravio.chenhua.MainActivity;
import cn.alravio.chenhua.PreparationExecutionService;

import com.yixu.chenhua.R;

import account.preferences.AccountPreferencesSyncResult;

import app.ui.anim.ViewAnimations;

import app.briefing.RoutineEditorController;

import app.dream.CloudGatewayConfig;
import app.dream.WavFile;
import app.dream.PickupDiagnosticsExporter;
import app.dream.EventTelemetry;
import app.dream.MorningGenerationJob;
import app.dream.NetworkBinder;
import app.dream.NetworkTaskScheduler;
import app.dream.JobStore;
import app.dream.MorningJobState;
import app.dream.SessionRefreshResult;
import app.dream.Transfer;
import app.dream.WakeStore;
import app.dream.SystemDownloadRounds;

import app.dream2.DreamPageController;

import app.playback.ManagedWorkScope;
import app.playback.MorningWorkRequest;
import app.playback.PlaybackWorker;
import app.playback.RescueCoordinator;
import app.playback.LoginController;
import app.playback.DreamTask;
import app.playback.PreparationRegistry;
import app.playback.PreparationTaskKey;
import app.playback.PlaylistChange;
import app.playback.InputResetTask;

import app.ui.StatusPanel;

import app.dream3.CloseUtils;


import app.fonts.FontLoader;

import functions.Action;
import functions.Mapper;

import app.morning.MorningHub;

import host.HostActivity;
import host.Releaser;


import app.tuple.Failure;

import app.prep.PreparationUtils;

import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;
import app.dream.session.DreamSessionStore;

import auth.trace.PlaybackController;

import app.text.StringUtils;

import app.tasks.TaskRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public final class q_2 implements Runnable {

    public final int a;
    public final Object b;
    public final Object c;

    /**
     * target and argument are stored untyped and cast in run, so each caller must pair the mode
     * with matching object types.
     */
    public q_2(final Object target, final int mode, final Object argument) {
        this.a = mode;
        this.b = target;
        this.c = argument;
    }

    @Override
    public final void run() {
        // The default label sits before case 17, but Java still sends 17 to its own case; default
        // covers every other value, passing c as an Exception to the Mapper in b.
        switch (this.a) {
            // Reached when the back callback was created off the main looper and this task was
            // posted there; it performs the same j_2 registration done directly on the main
            // thread.
            case 0: {
                final HostActivity hostActivity = (HostActivity) this.b;
                final l0_2 backCallback = (l0_2) this.c;
                // static read keeps r_2 initialised
                int classInit = r_2.x;
                hostActivity.a.a(new j_2(backCallback, hostActivity));
                return;
            }
            case 1: {
                final RoutineEditorController routineEditorController = (RoutineEditorController) this.b;
                final View view = (View) this.c;
                // getClass on a null view throws NullPointerException, so a missing view fails
                // here before the scroll call.
                view.getClass();
                routineEditorController.scrollToViewIfNeeded(view);
                return;
            }
            case 2: {
                ((RoutineEditorController) this.b).scrollToViewIfNeeded((EditText) this.c);
                return;
            }
            case 3: {
                ((FontLoader) this.b).setTypeface((Typeface) this.c);
                return;
            }
            case 4: {
                final Action action = (Action) this.b;
                final NetworkTaskScheduler networkTaskScheduler = (NetworkTaskScheduler) this.c;
                // Any Exception from the action goes to the scheduler's logger and does not leave
                // run; Errors are not caught.
                try {
                    action.invoke();
                    return;
                } catch (final Exception ex) {
                    networkTaskScheduler.logger.invoke(ex);
                    return;
                }
            }
            case 5: {
                final CompletableFuture completableFuture = (CompletableFuture) this.b;
                final NetworkBinder executor = (NetworkBinder) this.c;
                // The future is completed on both paths, so anything waiting on it gets either the
                // binding or the exception instead of blocking indefinitely.
                try {
                    Object binding = NetworkBinder.syncNetworkBinding(executor);
                    completableFuture.complete(binding);
                    return;
                } catch (final Exception ex) {
                    completableFuture.completeExceptionally((Throwable) ex);
                    return;
                }
            }
            case 6: {
                final Transfer scheduledDownloads = (Transfer) this.b;
                final Context scheduler = (Context) this.c;
                // Drops this transfer's token from the shared timer map before asking WavFile to
                // schedule a sync with the given context.
                SystemDownloadRounds.timers.remove((Object) scheduledDownloads.token);
                Object lock = SystemDownloadRounds.lock;
                WavFile.scheduleSync(scheduler);
                return;
            }
            case 7: {
                final Releaser releaser = (Releaser) this.b;
                final Runnable runnable = (Runnable) this.c;
                // The finally block releases even when the runnable throws, and that exception
                // still propagates after the release.
                try {
                    runnable.run();
                    return;

                } finally {
                    releaser.release();
                }
            }
            case 8: {
                ((ManagedWorkScope) this.b).runWithTracking((PlaybackWorker) this.c);
                return;
            }
            // Builds the diagnostics file on EventTelemetry's executor, copies it into the chosen
            // URI and reports on the UI thread. Any Throwable along the way becomes a Failure
            // result instead of escaping, including a timeout, a null stream or a copy error.
            case 9: {
                final androidx.emoji2.text.t_2 emojiDiagnosticsInspector = (androidx.emoji2.text.t_2) this.b;
                final Uri uri = (Uri) this.c;
                Object exportResult;
                try {
                    final EventTelemetry instance = EventTelemetry.instance;
                    final Context applicationContext = ((MainActivity) emojiDiagnosticsInspector.b).getApplicationContext();
                    applicationContext.getClass();
                    EventTelemetry.appContext = applicationContext.getApplicationContext();
                    final FutureTask futureTask = new FutureTask<>(new PickupDiagnosticsExporter(applicationContext));
                    EventTelemetry.executor.execute(futureTask);
                    // Blocks this thread for at most 10 seconds; a slower exporter makes get throw
                    // TimeoutException, and the export is reported as failed.
                    final File file = (File) futureTask.get(10L, TimeUnit.SECONDS);
                    file.getClass();
                    final OutputStream openOutputStream = ((MainActivity) emojiDiagnosticsInspector.b).getContentResolver().openOutputStream(uri, "w");
                    long copy;
                    // On failure each open stream is closed through closeFinally with the original
                    // exception, which is rethrown to the outer catch; on success the input is
                    // closed before the output.
                    try {
                        if (openOutputStream == null) {
                            throw new IllegalStateException("diagnostic_destination_unavailable");
                        }
                        final FileInputStream fileInputStream = new FileInputStream(file);
                        try {
                            copy = PlaybackController.copy(fileInputStream, openOutputStream);
                        } catch (final Throwable exception) {
                            CloseUtils.closeFinally(fileInputStream, exception);
                            throw exception;
                        }
                        fileInputStream.close();
                    } catch (final Throwable exception2) {
                        CloseUtils.closeFinally(openOutputStream, exception2);
                        throw exception2;
                    }
                    openOutputStream.close();
                    // exportResult holds the long returned by copy, boxed; mode 10 only checks
                    // whether it is a Failure.
                    exportResult = copy;
                }
                catch (final Throwable t) {
                    exportResult = new Failure(t);
                }
                ((MainActivity) emojiDiagnosticsInspector.b).runOnUiThread(new q_2(emojiDiagnosticsInspector, 10, exportResult));
                return;
            }
            case 10: {
                final androidx.emoji2.text.t_2 emojiDiagnosticsInspector2 = (androidx.emoji2.text.t_2) this.b;
                final Serializable exportResult = (Serializable) this.c;
                final Activity mainActivity = (MainActivity) emojiDiagnosticsInspector2.b;
                // The export can finish after the activity is gone, and a destroyed activity gets
                // no toast.
                if (mainActivity.isDestroyed()) {
                    return;
                }
                // Any result that is not a Failure counts as saved; duration 1 is
                // Toast.LENGTH_LONG.
                Toast.makeText((Context)mainActivity, !(exportResult instanceof Failure) ? R.string.diag_export_saved : R.string.diag_export_failed, 1).show();
                return;
            }
            case 11: {
                final Context context = (Context) this.b;
                final DreamTask dreamTask = (DreamTask) this.c;
                // Consent is read from private preferences. A missing accepted_version reads as 0
                // and fails the minimum-version check, as does a pending withdrawal, so nothing is
                // sent without current consent.
                final SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("yixu_chenhua_privacy_consent", 0);
                final int acceptedVersion = sharedPreferences.getInt("accepted_version", 0);
                final boolean withdrawalPending = sharedPreferences.getBoolean("withdrawal_pending", false);
                if (acceptedVersion < 20_260_816 || withdrawalPending || !PreparationUtils.isPreparationDesired(dreamTask.key.targetPlaybackMillis, context, "dream", dreamTask.key.ownerId)) {
                    return;
                }
                final DreamSessionStore dreamSessionStore = new DreamSessionStore(context);
                final DreamSessionState byId = dreamSessionStore.findById(dreamTask.key.ownerId);
                // Broadcasts only for a stored session that the task still finds eligible, whose
                // target playback time is still ahead and whose status is CREATED or PREPARING; a
                // PLAYED session, for example, returns here.
                if (byId == null || !dreamTask.isEligible(context, byId) || dreamTask.key.targetPlaybackMillis <= System.currentTimeMillis() || !SetUtils.setOf(new DreamSessionStatus[] { DreamSessionStatus.CREATED, DreamSessionStatus.PREPARING }).contains(byId.status)) {
                    return;
                }
                // setPackage limits delivery to this app's own components.
                context.sendBroadcast(new Intent("cn.alravio.chenhua.DREAM_STATE_CHANGED").setPackage(context.getPackageName()));
                return;
            }
            case 12: {
                final LoginController pendingLoginController = (LoginController) this.b;
                final CloudGatewayConfig cloudGatewayConfig = (CloudGatewayConfig) this.c;
                try {
                    final SessionRefreshResult refresh = pendingLoginController.session.refresh(cloudGatewayConfig);
                    final MorningHub store = pendingLoginController.store;
                    final String token = cloudGatewayConfig.authToken;
                    final String phoneTail = refresh.phoneTail;
                    // The saved session keeps the token from the config passed in and the
                    // refreshed expiry; the phone tail comes from the refresh unless it is blank,
                    // and then the config's tail is kept.
                    final String phoneTail2 = StringUtils.isBlank(phoneTail) ? cloudGatewayConfig.accountPhoneTail : phoneTail;
                    store.saveCloudSession(refresh.expiresAtMillis, token, phoneTail2);
                }
                catch (final Exception ex) {
                    // Only failures that handleAuthFailure reports as handled lead to the mode 2
                    // InputResetTask on the UI thread; other exceptions end here with no further
                    // action.
                    if (pendingLoginController.store.handleAuthFailure(ex)) {
                        pendingLoginController.activity.runOnUiThread(new InputResetTask(pendingLoginController, 2));
                    }
                }
                finally {
                    // active is cleared after success and failure alike, so the controller is
                    // never left marked busy.
                    pendingLoginController.active = false;
                }
                return;
            }
            case 13: {
                final MainActivity mainActivity2 = (MainActivity) this.b;
                final AccountPreferencesSyncResult accountPreferencesSyncResult = (AccountPreferencesSyncResult) this.c;
                // static read keeps MainActivity initialised
                int classInit = MainActivity.DEFAULT_STATE;
                // An expired login takes priority: stored auth is cleared and receivers are
                // unregistered before the login gate and a short toast (duration 0) appear, and
                // the rest of the sync result is ignored.
                if (accountPreferencesSyncResult.authExpired) {
                    // auth expired -> clear the session and show the login gate
                    if (mainActivity2.cloudGatewayStore == null) {
                        // throwUninitializedPropertyAccessException always throws, naming the
                        // unset field, so the throw null after it is never reached.
                        Intrinsics.throwUninitializedPropertyAccessException("cloudGatewayStore");
                        throw null;
                    }
                    MorningHub.clearAuth(mainActivity2.cloudGatewayStore);
                    if (mainActivity2.receiverRegistrar == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("receiverRegistrar");
                        throw null;
                    }
                    mainActivity2.receiverRegistrar.unregister();
                    mainActivity2.showLoginGate();
                    Toast.makeText((Context)mainActivity2, "\u767b\u5f55\u5df2\u8fc7\u671f\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55", 0).show();
                    return;
                }
                else {
                    // Data is reloaded only when the sync applied remote values and consent is
                    // recorded. The routine is loaded first because the rescheduler is given it,
                    // and the account section is refreshed either way.
                    if (accountPreferencesSyncResult.appliedRemote && mainActivity2.consentGiven) {
                        if (mainActivity2.repository == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("repository");
                            throw null;
                        }
                        mainActivity2.currentRoutine = mainActivity2.repository.loadMorningConfig();
                        if (mainActivity2.repository == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("repository");
                            throw null;
                        }
                        mainActivity2.currentRound = mainActivity2.repository.loadTalkState();
                        if (mainActivity2.repository == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("repository");
                            throw null;
                        }
                        mainActivity2.diagnosticState = mainActivity2.repository.loadGenerationJob();
                        if (mainActivity2.routineConfigRescheduler == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("routineConfigRescheduler");
                            throw null;
                        }
                        mainActivity2.routineConfigRescheduler.scheduleReload(mainActivity2.currentRoutine, false);
                        mainActivity2.refreshAll();
                    }
                    mainActivity2.refreshAccountSection();
                    return;
                }
            }
            case 14: {
                final RescueCoordinator rescueOnNetworkHandler = (RescueCoordinator) this.b;
                final MorningWorkRequest morningWorkRequest = (MorningWorkRequest) this.c;
                final SharedPreferences sharedPreferences2 = rescueOnNetworkHandler.getApplicationContext().getSharedPreferences("yixu_chenhua_privacy_consent", 0);
                final int acceptedVersion2 = sharedPreferences2.getInt("accepted_version", 0);
                final boolean withdrawalPending2 = sharedPreferences2.getBoolean("withdrawal_pending", false);
                // Same consent gate as mode 11, read through the coordinator's application
                // context.
                if (acceptedVersion2 < 20_260_816 || withdrawalPending2) {
                    return;
                }
                final Context contextBootstrap = rescueOnNetworkHandler.getApplicationContext();
                contextBootstrap.getClass();
                // A run that no longer wants preparation, or has no job record, ends without a
                // claim or broadcast.
                if (!PreparationUtils.isPreparationDesired(morningWorkRequest.targetPlaybackMillis, contextBootstrap, "morning", morningWorkRequest.runId)) {
                    return;
                }
                final JobStore jobStore = new JobStore(rescueOnNetworkHandler.getApplicationContext());
                final MorningGenerationJob byRunId = jobStore.findByRunId(morningWorkRequest.runId);

                if (byRunId == null) {
                    return;
                }
                final WakeStore forPlaybackController = new WakeStore(rescueOnNetworkHandler.getApplicationContext(), 2);
                // stillCurrent is true only for a job that is not superseded and whose target
                // equals the request's; a job at target 2000 against a request at 1000 gives
                // false.
                final boolean stillCurrent = !byRunId.superseded && byRunId.targetPlaybackMillis == morningWorkRequest.targetPlaybackMillis;
                // The claim is attempted with stillCurrent passed along, and a refused claim stops
                // here.
                final boolean tryClaim = forPlaybackController.tryClaim("morning", morningWorkRequest.runId, morningWorkRequest.targetPlaybackMillis, stillCurrent);
                if (!tryClaim) {
                    return;
                }
                // After a successful claim the job is checked again. A superseded job, a changed
                // target, a target time already past, or a stage of READY, FAILED or SUPERSEDED
                // means no broadcast.
                if (byRunId.superseded || byRunId.targetPlaybackMillis != morningWorkRequest.targetPlaybackMillis || morningWorkRequest.targetPlaybackMillis <= System.currentTimeMillis() || SetUtils.setOf(new MorningJobState[] { MorningJobState.READY, MorningJobState.FAILED, MorningJobState.SUPERSEDED }).contains(byRunId.stage)) {
                    return;
                }
                // STATE_CHANGED goes only to this app's package, and only after every check above
                // passes.
                rescueOnNetworkHandler.sendBroadcast(new Intent("cn.alravio.chenhua.STATE_CHANGED").setPackage(rescueOnNetworkHandler.getPackageName()));
                return;
            }
            case 15: {
                final PreparationExecutionService outwardNavigator = (PreparationExecutionService) this.b;
                final PreparationTaskKey key = (PreparationTaskKey) this.c;
                // A destroyed service skips polling entirely.
                if (outwardNavigator.destroyed) {
                    return;
                }
                PlaylistChange playlistChange;
                // pollFor runs while holding the object PreparationRegistry returns for this
                // key. Applying the change and stopIfIdle happen outside that lock.
                synchronized (PreparationRegistry.acquire(key)) {
                    playlistChange = outwardNavigator.store.pollFor(key, false, System.currentTimeMillis());
                }
                // applyChanges gets the polled change with both other arguments null, and
                // stopIfIdle follows every poll.
                outwardNavigator.applyChanges(playlistChange, null, null);
                outwardNavigator.stopIfIdle();
                return;
            }
            case 16: {
                final DreamPageController homeScreenRenderer = (DreamPageController) this.b;
                final DreamSessionState dreamSessionState = (DreamSessionState) this.c;
                // Both fields are cleared before any check, so even a skipped update leaves no
                // pending task and no remembered running id.
                homeScreenRenderer.pendingUpdate = null;

                Activity activity = homeScreenRenderer.activity;

                homeScreenRenderer.lastPlayingRunId = "";
                // Only the newest stored session is compared, fetched with a limit of 1; an empty
                // list gives null and skips the update.
                DreamSessionState firstOrNull = (DreamSessionState) ListUtils.firstOrNull(homeScreenRenderer.repository.getRecentSessions(1));
                MainActivity activity2 = homeScreenRenderer.host.activity;
                // The page is redrawn only while the host is resumed on tab index 1, the activity
                // is neither finishing nor destroyed, and the newest session is this one with
                // status PLAYED.
                if (activity2.currentTabIndex != 1 || !activity2.resumed) {
                    return;
                }
                if (activity.isFinishing() || activity.isDestroyed() || firstOrNull == null || !firstOrNull.sessionId.equals(dreamSessionState.sessionId) || firstOrNull.status != DreamSessionStatus.PLAYED) {
                    return;
                }
                homeScreenRenderer.updateDreamPage();
                return;
            }
            default: {
                ((Mapper) this.b).invoke((Exception) this.c);
                return;
            }
            case 17: {
                final StatusPanel statusPanelController = (StatusPanel) this.b;
                final String statusKey = (String) this.c;
                // hideTask is cleared whether or not the chip ends up hidden.
                statusPanelController.hideTask = null;
                // Hides only when the panel still shows the key this task carries; if another key
                // replaced it, the chip is left as it is.
                if (Intrinsics.areEqual(statusPanelController.statusKey, statusKey)) {
                    statusPanelController.statusKey = null;
                    if (statusPanelController.statusChip == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("statusChip");
                        throw null;
                    }
                    // Any running chip animation is cancelled first so the fade does not compete
                    // with it.
                    statusPanelController.statusChip.animate().cancel();
                    if (statusPanelController.statusChip == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("statusChip");
                        throw null;
                    }
                    // Fades to transparent while rising 3 density-independent pixels over 180 ms;
                    // at density 2.0 that is -6.0 px. The end action is a mode 17 TaskRunner
                    // holding the panel.
                    ViewPropertyAnimator animator = statusPanelController.statusChip.animate().alpha(0.0f).translationY(-3.0f *
                            statusPanelController.activity.getResources().getDisplayMetrics().density)
                            .setDuration(180L)
                            .setInterpolator(ViewAnimations.emphasizedInterpolator);
                    animator.withEndAction(new TaskRunner(17, statusPanelController))
                            .start();
                    // break leaves the switch; when the key differs, case 17 just ends because it
                    // is the last label.
                    break;
                }
            }
        }
    }
}
