/*
 * Bundles many parameterless MainActivity actions into one Action class, with $kind choosing the
 * branch that invoke runs. Kind 9 returns the current talk state and kind 11 a new
 * PreparationObserver wired to kind 3; every other branch returns Unit, so callers must know which
 * kinds yield values. Branches that read unset activity fields throw
 * UninitializedPropertyAccessException. The privacy flow is split across kinds 0, 1, 6 and 16:
 * accept, decline, local reset and withdrawal teardown.
 */
package app.playback;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.emoji2.text.l_2;
import androidx.emoji2.text.t_2;
import androidx.emoji2.text.x_2;

import app.background.BackgroundHelper;
import app.briefing.DispatchAction;
import app.briefing.RoutineEditorController;
import app.compliance.BuiltDialog;
import app.compliance.DialogDismissAction;
import app.compliance.LegalDialogs;
import app.compliance.PolicyContent;
import kotlinx.coroutines.Job;
import app.coroutines.CoroutineLauncher;
import app.dream.CloudGatewayConfig;
import app.dream.GenerationJob;
import app.dream.HttpRequestClient;
import app.dream.MorningTalkState;
import app.dream.PreparationObserver;
import app.dream.RequestSession;
import app.dream.support.CipherUtils;
import functions.Action;
import app.morning.MorningHub;
import app.net.RequestExecutor;
import receiver.ReceiverRegistrar;
import app.review.ShareSettingsStore;
import app.tuple.Failure;
import app.tuple.LazyValue;
import app.tuple.Result;
import kotlin.Unit;
import app.ui.StatusPanel;
import app.update.UpdateManager;

import cn.alravio.chenhua.ChenhuaPlaybackService;
import cn.alravio.chenhua.CommerceAccountActivity;
import cn.alravio.chenhua.MainActivity;
import cn.alravio.chenhua.PreparationExecutionService;

import com.yixu.chenhua.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;

public final class MainActivityAction implements Action {
    /**
     * Branch selector; values 0 to 17 each have a case, and any other value opens
     * CommerceAccountActivity.
     */
    public final int $kind;
    public final MainActivity activity;

    public MainActivityAction(MainActivity mainActivity, int i) {
        this.$kind = i;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke() {
        int i = this.$kind;
        // Loop index that only kind 16 uses, when cancelling request sessions.
        int i2 = 0;
        Unit unit = Unit.INSTANCE;
        final MainActivity mainActivity = this.activity;
        switch (i) {
            case 0:
                // Kinds 0 and 1 both clear privacyPromptShowing before acting, whichever choice
                // closed the prompt.
                mainActivity.privacyPromptShowing = false;
                ShareSettingsStore shareSettingsStore = mainActivity.privacyConsentStore;
                if (shareSettingsStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("privacyConsentStore");
                    throw null;
                }
                long currentTimeMillis = System.currentTimeMillis();
                // Records acceptance: accepted_version gets the same constant that kind 16
                // compares against, accepted_at gets the current wall-clock time, and any pending
                // withdrawal is cleared. apply() writes to disk asynchronously.
                shareSettingsStore.prefs.edit()
                        .putInt("accepted_version", 20260816)
                        .putLong("accepted_at", currentTimeMillis)
                        .putBoolean("withdrawal_pending", false)
                        .apply();
                mainActivity.checkUpdateOnce();
                mainActivity.showPrivacyConsentIfNeeded();
                return unit;
            case 1:
                mainActivity.privacyPromptShowing = false;
                // Declining closes the activity and removes its task.
                mainActivity.finishAndRemoveTask();
                return unit;
            case 2:
                int i3 = MainActivity.DEFAULT_STATE;
                // Opens the system location source settings screen; no result is awaited.
                mainActivity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                return unit;
            case 3:
                MainActivity mainActivity2 = mainActivity;
                // Does nothing unless the activity is resumed and consent is given. Talk state and
                // generation job are reloaded on every call, then only the visible tab is redrawn:
                // tab 0 refreshes greeting, status panel, routine action and diagnostic summary,
                // tab 1 the dream page, and any other tab nothing more.
                if (mainActivity2.resumed && mainActivity2.consentGiven) {
                    MorningHub morningHub = mainActivity2.repository;
                    if (morningHub == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("repository");
                        throw null;
                    }
                    mainActivity2.currentRound = morningHub.loadTalkState();
                    MorningHub morningHub2 = mainActivity2.repository;
                    if (morningHub2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("repository");
                        throw null;
                    }
                    mainActivity2.diagnosticState = morningHub2.loadGenerationJob();
                    int i4 = mainActivity2.currentTabIndex;
                    if (i4 == 0) {
                        mainActivity2.refreshHomeGreeting();
                        StatusPanel statusPanel = mainActivity2.homePageController;
                        if (statusPanel == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("homePageController");
                            throw null;
                        }
                        statusPanel.updateGenPanel();
                        RoutineEditorController routineEditorController = mainActivity2.routineEditorController;
                        if (routineEditorController == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("routineEditorController");
                            throw null;
                        }
                        routineEditorController.refreshMainAction();
                        t_2 diagnosticExporter = mainActivity2.diagnosticUiHelper;
                        if (diagnosticExporter == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("diagnosticUiHelper");
                            throw null;
                        }
                        MainActivity mainActivity3 = (MainActivity) diagnosticExporter.b;
                        ((TextView) mainActivity3.findViewById(R.id.tvDiagnosticSummary)).setText(diagnosticExporter.f(true));
                    } else if (i4 == 1) {
                        mainActivity2.refreshDreamPage();
                    }
                }
                return unit;
            case 4:
                int i5 = MainActivity.DEFAULT_STATE;
                mainActivity.refreshAccountSection();
                return unit;
            case 5:
                // Throws UninitializedPropertyAccessException when the helper is not set;
                // otherwise delegates to it.
                x_2 textBinding = mainActivity.cloudGatewayDialogHelper;
                if (textBinding != null) {
                    textBinding.z();
                    return unit;
                }
                Intrinsics.throwUninitializedPropertyAccessException("cloudGatewayDialogHelper");
                throw null;
            case 6:
                ShareSettingsStore shareSettingsStore2 = mainActivity.privacyConsentStore;
                if (shareSettingsStore2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("privacyConsentStore");
                    throw null;
                }
                // Kind 6 resets local state: commit() clears every key in the consent store
                // synchronously, including accepted_version. The routine, talk state and
                // generation job are then replaced with freshly built objects before the prompt is
                // shown again.
                shareSettingsStore2.prefs.edit().clear().commit();
                mainActivity.consentGiven = false;
                mainActivity.setupComplete = false;
                mainActivity.currentRoutine = new MorningPrepConfig(null, null, null, 0, null, null, null, false, 0, 0, 0L, 65535);
                mainActivity.currentRound = new MorningTalkState(null, null, null, null, null, 0L, 0L, 0L, false, null, 4095);
                mainActivity.diagnosticState = new GenerationJob(null, null, null, null, 0, null, 0L, 0L, 4095);
                Toast.makeText(mainActivity, "已撤回隐私同意", 0).show();
                mainActivity.showPrivacyConsentIfNeeded();
                return unit;
            case 7:
                RoutineEditorController routineEditorController2 = mainActivity.routineEditorController;
                // Unlike kind 10, previews are updated only once routineEditorController has been
                // set, so this kind does nothing before the editor exists.
                if (routineEditorController2 != null) {
                    mainActivity.updateEditorPreviews();
                }
                return unit;
            case 8:
                int i6 = MainActivity.DEFAULT_STATE;
                Toast.makeText(mainActivity, "正在下载背景音乐", 0).show();
                return unit;
            case 9:
                // Acts as a supplier of the activity's current talk state.
                return mainActivity.currentRound;
            case 10:
                int i7 = MainActivity.DEFAULT_STATE;
                mainActivity.updateEditorPreviews();
                return unit;
            case 11:
                int i8 = MainActivity.DEFAULT_STATE;
                Context context = mainActivity.getApplicationContext();
                Objects.requireNonNull(context);
                // The observer receives a kind-3 action as its callback, which is the guarded
                // state reload and tab refresh above.
                return new PreparationObserver(context, new MainActivityAction(mainActivity, 3));
            case 12:
                LegalDialogs.secondaryInstance.showPrivacyPolicy(mainActivity);
                return unit;
            case 13:
                LegalDialogs.secondaryInstance.showAboutDialog(mainActivity);
                return unit;
            case 14:
                // Opens the public ICP filing lookup page; shows a toast if no browser can handle it.
                Object obj;
                try {
                    mainActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://beian.miit.gov.cn")));
                    obj = unit;
                } catch (Throwable th) {
                    // Any Throwable from startActivity, not only a missing handler, is wrapped in
                    // a Failure and leads to the toast.
                    obj = new Failure(th);
                }
                if (Result.exceptionOrNull(obj) != null) {
                    Toast.makeText(mainActivity, "暂时无法打开备案查询页面", 0).show();
                }
                return unit;
            case 15:
                LegalDialogs.secondaryInstance.showUserAgreement(mainActivity);
                return unit;
            case 16:
                MainActivity mainActivity4 = mainActivity;
                // Reads consent directly from the yixu_chenhua_privacy_consent preferences rather
                // than through privacyConsentStore.
                SharedPreferences sharedPreferences = mainActivity4.getApplicationContext()
                        .getSharedPreferences("yixu_chenhua_privacy_consent", 0);
                int acceptedVersion = sharedPreferences.getInt("accepted_version", 0);
                boolean z = sharedPreferences.getBoolean("withdrawal_pending", false);
                // Withdrawal proceeds only when the stored version is at least the accepted
                // constant and no withdrawal is pending. Otherwise only the status is refreshed,
                // so a repeated tap during a withdrawal starts nothing new; e.g. accepted_version
                // 0 skips the teardown.
                if (acceptedVersion < 20260816 || z) {
                    mainActivity4.updateSettingsStatus();
                } else {
                    // Withdraw consent: stop all background work, then clear cloud data on a worker thread.
                    MorningHub morningHub3 = mainActivity4.cloudGatewayStore;
                    if (morningHub3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("cloudGatewayStore");
                        throw null;
                    }
                    // The cloud session is captured before any teardown and later handed to the
                    // worker thread.
                    CloudGatewayConfig gatewayConfig = morningHub3.loadCloudSession(false);
                    ShareSettingsStore shareSettingsStore3 = mainActivity4.privacyConsentStore;
                    if (shareSettingsStore3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("privacyConsentStore");
                        throw null;
                    }
                    // commit() stores the pending flag synchronously, before teardown begins, and
                    // that flag makes the check above refuse a second withdrawal.
                    shareSettingsStore3.prefs.edit().putBoolean("withdrawal_pending", true).commit();
                    ReceiverRegistrar receiverRegistrar = mainActivity4.receiverRegistrar;
                    if (receiverRegistrar == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("receiverRegistrar");
                        throw null;
                    }
                    // Teardown order: receivers, city lookup job, update job and its scope,
                    // in-flight requests, test alarms, both services, then stored playback state
                    // and the media preview.
                    receiverRegistrar.unregister();
                    Job coroutineJob = mainActivity4.cityLookupJob;
                    if (coroutineJob != null) {
                        CoroutineLauncher.cancel(coroutineJob);
                    }
                    // The job reference is nulled and the picker flag reset even when no job was
                    // running.
                    mainActivity4.cityLookupJob = null;
                    mainActivity4.isCityPickerOpen = false;
                    x_2 textBinding2 = mainActivity4.updateController;
                    if (textBinding2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("updateController");
                        throw null;
                    }
                    UpdateManager updateManager = (UpdateManager) ((LazyValue) textBinding2.d).getValue();
                    Job checkJob = updateManager.updateJob;
                    if (checkJob != null) {
                        CoroutineLauncher.cancel(checkJob);
                    }
                    CoroutineLauncher.cancelScope(updateManager.coroutineScope);
                    RequestExecutor sessionRegistry = HttpRequestClient.eventBinding;
                    ConcurrentHashMap.KeySetView activeSessions = (ConcurrentHashMap.KeySetView) sessionRegistry.target;
                    // Matching sessions are copied to a list first, then each is cancelled with
                    // reason privacy_withdrawal; sessions whose elapsedMs is negative are left
                    // running.
                    ArrayList<Object> list = new ArrayList<>();
                    for (Object o : activeSessions) {
                        RequestSession requestSession = (RequestSession) o;
                        if (RequestExecutor.elapsedMs(requestSession) >= 0L) {
                            list.add(o);
                        }
                    }
                    int size = list.size();
                    while (i2 < size) {
                        Object session = list.get(i2);
                        i2++;
                        ((RequestSession) session).cancel("privacy_withdrawal");
                    }
                    new AlarmScheduler(Objects.requireNonNull(mainActivity4.getApplicationContext())).cancelTestAlarms();
                    mainActivity4.stopService(new Intent(mainActivity4, PreparationExecutionService.class));
                    mainActivity4.stopService(new Intent(mainActivity4, ChenhuaPlaybackService.class));
                    ThreadPoolExecutor executor = ChenhuaPlaybackService.playbackExecutor;
                    Context applicationContext2 = mainActivity4.getApplicationContext();
                    applicationContext2.getClass();
                    // Uses the application context, so the cleanup does not depend on this
                    // activity.
                    BackgroundHelper.clearPlaybackState(applicationContext2);
                    mainActivity4.closeMediaPreview();
                    mainActivity4.updateSettingsStatus();
                    x_2 textBinding3 = mainActivity4.cloudGatewayDialogHelper;
                    if (textBinding3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("cloudGatewayDialogHelper");
                        throw null;
                    }
                    MainActivityAction onWithdrawn = new MainActivityAction(mainActivity4, 6);
                    // The final step runs on a new thread that receives the dialog helper, the
                    // gateway config captured above and a kind-6 action for the local reset.
                    new Thread(new l_2(textBinding3, gatewayConfig, onWithdrawn, 5)).start();
                }
                return unit;
            case 17:
                // Kinds 12, 13 and 15 show the privacy policy, about dialog and user agreement
                // through the same LegalDialogs.secondaryInstance.
                LegalDialogs legalDialogs = LegalDialogs.secondaryInstance;
                BuiltDialog builtDialog = LegalDialogs.createDialogShell(mainActivity);
                ViewGroup viewGroup = builtDialog.container;
                viewGroup.addView(LegalDialogs.createTitleText(mainActivity, "个人信息管理"));
                List privacyNotes = PolicyContent.privacyNotes;
                viewGroup.addView(LegalDialogs.createScrollableText(mainActivity, CipherUtils.toPlainText(PolicyContent.accessLines())));
                // Adds a two-button row: the first button gets a DialogDismissAction for this
                // dialog, the second a DispatchAction built with the dialog and the activity.
                viewGroup.addView(LegalDialogs.createButtonRow(legalDialogs, mainActivity, "知道了", new DialogDismissAction(builtDialog, 2), "撤回同意", new DispatchAction(builtDialog, 28, mainActivity), 96));
                LegalDialogs.showDialog(builtDialog);
                return unit;
            default:
                mainActivity.startActivity(new Intent(mainActivity, CommerceAccountActivity.class));
                return unit;
        }
    }
}
