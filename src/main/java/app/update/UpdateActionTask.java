/*
 * A deferred update action bound to one manager and one release: action type 0 opens the release's
 * download page in an external viewer, and every other type stores the release's version code as
 * dismissed.
 */
package app.update;

import app.review.ShareSettingsStore;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import app.text.StringUtils;

import kotlin.Unit;

import com.yixu.chenhua.R;

import functions.Action;

public final class UpdateActionTask implements Action {
    /**
     * Only 0 is special; any other value, not just 1, takes the dismiss branch.
     */
    public final int actionType;
    public final AppUpdateInfo info;
    public final UpdateManager manager;

    public UpdateActionTask(UpdateManager updateManager, AppUpdateInfo appUpdateInfo, int i) {
        this.actionType = i;
        this.manager = updateManager;
        this.info = appUpdateInfo;
    }

    @Override // functions.Action
    public final Object invoke() {
        int actionType = this.actionType;
        Unit unit = Unit.INSTANCE;
        AppUpdateInfo info = this.info;
        UpdateManager manager = this.manager;
        switch (actionType) {
            case 0: {
                // Open the download page, falling back to the APK link
                Context context = manager.activity;
                String downloadPageUrl = info.downloadPageUrl;
                // A blank page URL, such as an empty or whitespace-only string, falls back to the
                // direct APK URL.
                String url = StringUtils.isBlank(downloadPageUrl) ? info.apkUrl : downloadPageUrl;
                try {
                    context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                } catch (Exception e) {
                    Toast.makeText(context, R.string.update_toast_open_failed, 0).show();
                }
                return unit;
            }
            default: {
                // Remember the dismissed version
                ShareSettingsStore preferences = manager.preferences;
                int latestVersionCode = info.latestVersionCode;
                // apply() writes in the background, so the stored code may land after invoke()
                // returns; a later dismissal overwrites this one.
                preferences.prefs.edit().putInt("dismissed_version_code", latestVersionCode).apply();
                return unit;
            }
        }
    }
}
