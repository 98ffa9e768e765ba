/*
 * Runs MainActivity's consent-gated startup, tab switching, account entry and settings saving,
 * working directly on the activity's fields. refresh checks stored privacy consent first and shows
 * the login gate when consent is missing. Otherwise it loads data and then starts refresh, intent
 * handling, receivers, alarms and cloud sync in a fixed order. Several steps read activity fields
 * that must already be set; a null field stops the call through throwUninitialized.
 */
package app.playback;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.emoji2.text.x_2;

import cn.alravio.chenhua.AccountSecurityActivity;
import cn.alravio.chenhua.CloudAccessActivity;
import cn.alravio.chenhua.MainActivity;

import com.yixu.chenhua.R;

import app.morning.MorningHub;
import app.dream.CloudGatewayConfig;
import app.ui.StatusPanel;
import app.dream2.DreamPageController;
import receiver.ReceiverRegistrar;
import app.review.ShareCardPresenter;
import app.briefing.RoutineEditorController;
import app.text.StringUtils;

public final class MainPrivacyController {
    public final MainActivity activity;

    public MainPrivacyController(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /**
     * Consent counts only when the stored accepted_version is at least 20260816 and no withdrawal
     * is pending. A missing preference reads as 0, so a fresh install is not consented.
     */
    public boolean isConsentAccepted() {
        SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("yixu_chenhua_privacy_consent", Context.MODE_PRIVATE);
        int acceptedVersion = prefs.getInt("accepted_version", 0);
        boolean withdrawalPending = prefs.getBoolean("withdrawal_pending", false);
        return acceptedVersion >= 20260816 && !withdrawalPending;
    }

    public void refresh() {
        int stability = MainActivity.DEFAULT_STATE;
        if (!isConsentAccepted()) {
            activity.showLoginGate();
            return;
        }
        // When ensureDataLoaded returns false, refresh stops before any page refresh, receiver
        // registration, alarm arming or sync is started.
        if (!activity.ensureDataLoaded()) return;
        activity.refreshAll();
        ShareCardPresenter reviewController = activity.reviewController;
        if (reviewController == null) {
            StringUtils.throwUninitialized("reviewController");
            throw null;
        }
        reviewController.prefetchAudio(null);
        activity.refreshAuthState();
        Intent intent = activity.getIntent();
        activity.handleLaunchIntent(intent);
        ReceiverRegistrar receiverRegistrar = activity.receiverRegistrar;
        if (receiverRegistrar == null) {
            StringUtils.throwUninitialized("receiverRegistrar");
            throw null;
        }
        receiverRegistrar.register();
        activity.requestNotificationPermission();
        // Signed in: the auto-play alarms are armed as switching auto-play on does.
        if (activity.currentRoutine.autoPlayEnabled) MainActivity.applyRoutineConfig(activity, 1);
        MainActivity.startCloudSync(activity);
        activity.startCloudGatewaySync();
        Toast.makeText(activity, activity.getString(R.string.login_success), Toast.LENGTH_SHORT).show();
    }

    /**
     * The tab index is recorded first, so it is updated even if an uninitialised controller throws
     * further down.
     */
    public void onTabChanged(int tab) {
        activity.currentTabIndex = tab;
        boolean waveformActive = true;
        // Leaving tab 1 cancels any pending dream page update.
        if (tab != 1) {
            DreamPageController dreamPageController = activity.dreamPageController;
            if (dreamPageController == null) {
                StringUtils.throwUninitialized("dreamPageController");
                throw null;
            }
            dreamPageController.cancelPendingUpdate();
        }
        activity.syncVoiceSelection();
        StatusPanel homePageController = activity.homePageController;
        // The waveform stays active only on tab 0 while the routine editor is not ready. Any other
        // tab, or a ready editor, turns it off. Without a home page controller this step is
        // skipped entirely.
        if (homePageController != null) {
            if (tab == 0) {
                RoutineEditorController routineEditorController = activity.routineEditorController;
                if (routineEditorController == null) {
                    StringUtils.throwUninitialized("routineEditorController");
                    throw null;
                }
                if (routineEditorController.isReady()) {
                    waveformActive = false;
                }
            } else {
                waveformActive = false;
            }
            homePageController.setWaveformActive(waveformActive);
        }
    }

    public void open() {
        x_2 helper = activity.cloudGatewayDialogHelper;
        if (helper == null) {
            StringUtils.throwUninitialized("cloudGatewayDialogHelper");
            throw null;
        }
        Context context = (MainActivity) helper.a;
        CloudGatewayConfig status = ((MorningHub) helper.b).loadCloudSession(false);
        // A signed-in account opens account security. Otherwise an enabled gateway with an invite
        // code opens cloud access, and anything else falls through to helper.z().
        if (status.hasValidToken()) {
            context.startActivity(new Intent(context, AccountSecurityActivity.class));
            return;
        }
        if (status.enabled && !StringUtils.isBlank(status.inviteCode)) {
            context.startActivity(new Intent(context, CloudAccessActivity.class));
            return;
        }
        helper.z();
    }

    public void persistSettings(MorningPrepConfig value) {
        // The in-memory routine is replaced before persisting, and a persist failure is swallowed.
        // The activity therefore keeps the new value even when it was not saved, and a null
        // repository throws only after currentRoutine has already changed.
        activity.currentRoutine = value;
        MorningHub repository = activity.repository;
        if (repository == null) {
            StringUtils.throwUninitialized("repository");
            throw null;
        }
        try {
            repository.persistConfig(value);
        } catch (Throwable failure) {
        }
    }
}
