/*
 * Loads a config container on a background runnable, applies its text content to the SdkInstance,
 * stores the instance's rebuilt JSON config, and logs a business entry tagged with the cache flag
 * and version.
 */
package app.payment;

import android.content.Context;


import support.AppUtils;

import services.AppServices;

import app.config.ConfigLoader;

import app.morning.MorningPlaybackController;

import app.dream3.DreamUtils;

import org.json.JSONObject;

public final class OfflineConfigTask implements Runnable {
    public final Context context;
    public final SdkInstance dm;
    public final boolean fromCache;
    public final AppServices order;
    public final int version;

    public OfflineConfigTask(SdkInstance sdkInstance, AppServices appServices, Context context, boolean z, int i) {
        this.dm = sdkInstance;
        this.order = appServices;
        this.context = context;
        this.fromCache = z;
        this.version = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        SdkInstance sdkInstance = this.dm;
        AppServices appServices = this.order;
        try {
            // A null container means nothing was loaded, so applying, storing and logging are all
            // skipped.
            MorningPlaybackController container = new ConfigLoader(1).load(appServices, this.context, "");
            if (container != null) {
                SdkInstance.applyConfig(sdkInstance, appServices, (String) container.content);
                // Storing has its own catch, so a failed write is only logged and the business log
                // below still runs.
                try {
                    JSONObject config = sdkInstance.buildConfig();
                    DreamUtils.writeEncryptedPref(this.context, "alipay_cashier_dynamic_config", config.toString(), null);
                } catch (Exception e) {
                    AppUtils.logException(e);
                }
                // Produces entries such as offcfg|true|3 for fromCache true and version 3.
                AppUtils.logBiz(appServices, "offcfg|" + this.fromCache + "|" + this.version);
            }
        } catch (Throwable th) {
            AppUtils.logException(th);
        }
    }
}
