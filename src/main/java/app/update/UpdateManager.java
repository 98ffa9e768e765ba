/*
 * Coordinates update checks for the main activity: it resolves the manifest URL once, owns the
 * coroutine scope and settings store, and starts a new UpdateChecker job only when the previous
 * one is not active. Progress goes out through the UI callback or a toast.
 */
package app.update;

import app.review.ShareSettingsStore;

import android.widget.Toast;

import app.briefing.ActionDispatcher;

import cn.alravio.chenhua.MainActivity;

import com.yixu.chenhua.R;

import java.util.Objects;

import app.coroutines.CoroutineLauncher;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.CoroutineScope;

public final class UpdateManager {
    public final MainActivity activity;
    public final String manifestUrl;
    public final CoroutineScope coroutineScope;
    public final UpdateApi httpClient;
    public Job updateJob;
    public final ShareSettingsStore preferences;
    public final ActionDispatcher uiCallback;

    public UpdateManager(MainActivity mainActivity, ActionDispatcher actionDispatcher) {
        UpdateApi updateApi = new UpdateApi(0);
        ShareSettingsStore shareSettingsStore = new ShareSettingsStore(Objects.requireNonNull(mainActivity.getApplicationContext()), 1);
        this.activity = mainActivity;
        this.uiCallback = actionDispatcher;
        // A set system property has its trailing slashes stripped before /update.json is appended,
        // so a value ending in /base// becomes .../base/update.json; without the property a fixed
        // default manifest URL is used.
        this.manifestUrl = System.getProperty("chenhua.gateway.url") == null ? "https://updates.example/update.json" : System.getProperty("chenhua.gateway.url").replaceAll("/+$", "") + "/update.json";
        this.httpClient = updateApi;
        this.preferences = shareSettingsStore;
        this.coroutineScope = CoroutineLauncher.newScope();
    }

    /** Downloads and parses the update manifest. */
    public final AppUpdateInfo fetchUpdateInfo() {
        return this.httpClient.parseUpdateInfo(this.manifestUrl);
    }

    public final void checkForUpdate(boolean z) {
        Job task = this.updateJob;
        // A check starts only when no job exists or the last one finished; with the flag set, the
        // UI callback first shows a checking status, and a call during a running check shows a
        // short toast instead, or does nothing when the flag is clear.
        if (task == null || !task.isActive()) {
            if (z) {
                this.uiCallback.invoke(Integer.valueOf(R.string.update_status_checking));
            }
            this.updateJob = CoroutineLauncher.launch(this.coroutineScope, null, new UpdateChecker(this, z, null), 3);
        } else if (z) {
            Toast.makeText(this.activity, R.string.update_toast_checking, 0).show();
        }
    }
}
