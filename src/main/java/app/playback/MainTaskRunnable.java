/*
 * Runnable for MainActivity's account and purchase work, selected by mode. Mode 0 runs the
 * purchase coordinator's call for the captured gateway config, clears cloudSyncRunning2, and posts
 * mode 1 to the UI thread when the result reports an expired login. Mode 1 signs out only if the
 * stored session still holds the same auth token. Any other mode reconciles the account
 * preferences sync status under the executor's lock.
 */
package app.playback;

import account.preferences.AccountPreferencesDocument;
import account.preferences.AccountPreferencesRepository;
import account.preferences.AccountPreferencesSyncState;
import account.preferences.SyncStatus;
import app.morning.MorningHub;
import app.dream.CloudGatewayConfig;
import app.net.RequestExecutor;
import receiver.ReceiverRegistrar;
import app.review.ShareSettingsStore;
import cn.alravio.chenhua.MainActivity;
import commerce.CommercePendingReconciliation;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class MainTaskRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    /**
     * Gateway config captured when the task was created; its token is what mode 1 compares and
     * what the default mode validates.
     */
    public final CloudGatewayConfig session;

    public MainTaskRunnable(MainActivity mainActivity, CloudGatewayConfig cloudGatewayConfig, int i) {
        this.mode = i;
        this.activity = mainActivity;
        this.session = cloudGatewayConfig;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = this.activity;
                CloudGatewayConfig cloudGatewayConfig = this.session;
                int i2 = MainActivity.DEFAULT_STATE;
                Object result;
                try {
                    androidx.emoji2.text.t_2 coordinator = mainActivity.cloudSyncController;
                    // Throws when the lateinit field was never assigned; the throw null after it
                    // is not reached.
                    if (coordinator == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("commercePendingPurchaseCoordinator");
                        throw null;
                    }
                    result = coordinator.H(cloudGatewayConfig);
                } catch (Throwable th) {
                    // Any throwable becomes a Failure, so the cast below yields null instead of an
                    // error.
                    result = new app.tuple.Failure(th);
                }
                CommercePendingReconciliation commercePendingReconciliation = (CommercePendingReconciliation) (app.tuple.Result.exceptionOrNull(result) == null ? result : null);
                // Cleared on success and on failure alike, before the auth check.
                mainActivity.cloudSyncRunning2.set(false);
                // A failed call, a null result or a result without authExpired ends the task here.
                if (commercePendingReconciliation == null || !commercePendingReconciliation.authExpired) {
                    return;
                }
                mainActivity.runOnUiThread(new MainTaskRunnable(mainActivity, cloudGatewayConfig, 1));
                return;
            case 1:
                MainActivity mainActivity2 = this.activity;
                CloudGatewayConfig cloudGatewayConfig2 = this.session;
                MorningHub cloudGatewayStore = mainActivity2.cloudGatewayStore;
                if (cloudGatewayStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cloudGatewayStore");
                    throw null;
                }
                // Signing out happens only when the stored token equals the captured one; if the
                // token changed since mode 0 ran, the newer login is left in place.
                if (cloudGatewayStore.loadCloudSession(false).authToken.equals(cloudGatewayConfig2.authToken)) {
                    MorningHub cloudGatewayStore2 = mainActivity2.cloudGatewayStore;
                    if (cloudGatewayStore2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("cloudGatewayStore");
                        throw null;
                    }
                    // Order: clear the stored auth, unregister the receiver, then show the login
                    // gate.
                    MorningHub.clearAuth(cloudGatewayStore2);
                    ReceiverRegistrar receiverRegistrar = mainActivity2.receiverRegistrar;
                    if (receiverRegistrar == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("receiverRegistrar");
                        throw null;
                    }
                    receiverRegistrar.unregister();
                    mainActivity2.showLoginGate();
                    return;
                }
                return;
            default:
                MainActivity mainActivity3 = this.activity;
                CloudGatewayConfig cloudGatewayConfig3 = this.session;
                RequestExecutor requestExecutor = mainActivity3.accountPreferencesSyncCoordinator;
                if (requestExecutor == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("accountPreferencesSyncCoordinator");
                    throw null;
                }
                // The whole read, compare and save runs while holding the executor's monitor, so
                // two such tasks cannot interleave their writes.
                synchronized (requestExecutor) {
                    if (cloudGatewayConfig3.hasValidToken()) {
                        AccountPreferencesSyncState u = ((ShareSettingsStore) requestExecutor.holder).loadSyncState(cloudGatewayConfig3);
                        // States in CONFLICT or UNAVAILABLE are left as they are.
                        if (!app.chunking.SetUtils.setOf(new SyncStatus[]{SyncStatus.CONFLICT, SyncStatus.UNAVAILABLE}).contains(u.status)) {
                            AccountPreferencesDocument i3 = ((AccountPreferencesRepository) requestExecutor.executor).currentDocument().normalize();
                            AccountPreferencesDocument accountPreferencesDocument = u.localProjection;
                            // PENDING when there is no local projection or it differs from the
                            // normalized current document; otherwise a PENDING, OFFLINE or ERROR
                            // state becomes SYNCED and any other status is kept. For example,
                            // OFFLINE with a matching projection gives SYNCED, while SYNCED with a
                            // changed document gives PENDING.
                            SyncStatus syncStatus = accountPreferencesDocument == null ? SyncStatus.PENDING : !i3.equals(accountPreferencesDocument.normalize()) ? SyncStatus.PENDING : app.chunking.SetUtils.setOf(new SyncStatus[]{SyncStatus.PENDING, SyncStatus.OFFLINE, SyncStatus.ERROR}).contains(u.status) ? SyncStatus.SYNCED : u.status;
                            // Only a changed status is written, stamped with the long returned by
                            // the executor's target function.
                            if (syncStatus != u.status) {
                                ((ShareSettingsStore) requestExecutor.holder).saveSyncState(cloudGatewayConfig3, AccountPreferencesSyncState.copy$default(u, syncStatus, null, null, null, null, ((Number) ((Function0) requestExecutor.target).invoke()).longValue(), 62));
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
        }
    }
}
