/*
 * Handles broadcasts for the main activity, with the action fixed at construction selecting one of
 * four refresh routines. Every branch first reads the privacy consent preferences and does nothing
 * unless the accepted version meets the threshold and no withdrawal is pending. The branches reach
 * the activity's late-set controller and repository, which throw an uninitialized-property
 * exception if they are still unset.
 */
package app.playback;

import kotlin.jvm.internal.Intrinsics;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.alravio.chenhua.MainActivity;

import app.dream2.DreamPageController;
import app.morning.MorningHub;

public final class PrivacyConsentReceiver extends BroadcastReceiver {
    /**
     * 0 syncs voice selection; 1 refreshes routine settings; 2 clears the consent flag and
     * refreshes the home, settings and dream views; any other value reloads state from the
     * repository.
     */
    private final int action;
    private final MainActivity activity;

    public PrivacyConsentReceiver(MainActivity self, int action) {
        super();
        this.action = action;
        this.activity = self;
    }

    @Override
    public final void onReceive(Context ctx, Intent intent) {
        int i = this.action;
        MainActivity this$0 = this.activity;
        switch (i) {
            case 0:
                SharedPreferences prefs = this$0.getApplicationContext().getSharedPreferences("yixu_chenhua_privacy_consent", 0);
                // The gate is re-read from preferences on every broadcast, so a withdrawal
                // recorded later takes effect at the next delivery.
                if (prefs.getInt("accepted_version", 0) >= 20260816 && !prefs.getBoolean("withdrawal_pending", false)) {
                    DreamPageController dreamPageController = this$0.dreamPageController;
                    if (dreamPageController == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("dreamPageController");
                        throw null;
                    }
                    System.currentTimeMillis();
                    // Voice selection is synced on the activity held by the dream page
                    // controller's host.
                    MainActivity host = dreamPageController.host.activity;
                    host.syncVoiceSelection();
                    // When tab index 1 is showing, a cleanup task is also posted to the UI thread.
                    if (this$0.currentTabIndex == 1) {
                        this$0.runOnUiThread(new MainActivityCleanupTask(this$0, 2));
                    }
                }
                return;
            case 1:
                SharedPreferences prefs2 = this$0.getApplicationContext().getSharedPreferences("yixu_chenhua_privacy_consent", 0);
                if (prefs2.getInt("accepted_version", 0) >= 20260816 && !prefs2.getBoolean("withdrawal_pending", false)) {
                    this$0.stopRoutineEditor();
                    this$0.updateSettingsStatus();
                    // Routine config is applied only when auto play is enabled and location
                    // permission is held.
                    if (this$0.currentRoutine.autoPlayEnabled && MainActivity.hasLocationPermission(this$0)) {
                        MainActivity.applyRoutineConfig(this$0, 3);
                    }
                }
                return;
            case 2:
                SharedPreferences prefs3 = this$0.getApplicationContext().getSharedPreferences("yixu_chenhua_privacy_consent", 0);
                if (prefs3.getInt("accepted_version", 0) >= 20260816 && !prefs3.getBoolean("withdrawal_pending", false)) {
                    if (intent != null) {
                        intent.getBooleanExtra("com.yixu.chenhua.extra.PLAYBACK_ACTIVE", false);
                    }
                    this$0.consentAccepted = false;
                    // Greeting and settings are always refreshed here; the dream page is refreshed
                    // only while tab index 1 is showing.
                    this$0.refreshHomeGreeting();
                    this$0.updateSettingsStatus();
                    if (this$0.currentTabIndex == 1) {
                        this$0.refreshDreamPage();
                    }
                }
                return;
            default:
                SharedPreferences prefs4 = this$0.getApplicationContext().getSharedPreferences("yixu_chenhua_privacy_consent", 0);
                if (prefs4.getInt("accepted_version", 0) >= 20260816 && !prefs4.getBoolean("withdrawal_pending", false)) {
                    // An unset repository throws at this first check, before any of the three
                    // fields is replaced.
                    MorningHub morningHub = this$0.repository;
                    if (morningHub == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("repository");
                        throw null;
                    }
                    this$0.currentRoutine = morningHub.loadMorningConfig();
                    MorningHub morningHub2 = this$0.repository;
                    if (morningHub2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("repository");
                        throw null;
                    }
                    this$0.currentRound = morningHub2.loadTalkState();
                    MorningHub morningHub3 = this$0.repository;
                    if (morningHub3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("repository");
                        throw null;
                    }
                    this$0.diagnosticState = morningHub3.loadGenerationJob();
                    // refreshAll runs only after routine, round and diagnostic state have all been
                    // reloaded, so it sees the new values.
                    this$0.refreshAll();
                    this$0.syncVoiceSelection();
                }
                return;
        }
    }
}
