/*
 * Network client for two jobs: fetching and validating the app update manifest into an
 * AppUpdateInfo, and reading or replacing account preferences on the cloud gateway. Every call
 * shares the one HttpRequestClient, and each validation failure is reported through
 * e_2.throwIllegalArgument with a short message.
 */
package app.update;

import kotlin.collections.builders.ListBuilder;

import app.chunking.EmptyMap;

import app.dream.CloudGatewayConfig;
import app.dream.HttpRequestClient;

import app.text.StringUtils;

import account.preferences.RemoteAccountPreferences;
import account.preferences.AccountPreferencesDocument;

import androidx.activity.SharedSteps;
import androidx.activity.e_2;

import app.background.AppHelpers;
import support.AppUtils;
import app.dream.support.PayHelper;
import app.common.CommonUtils;
import auth.trace.PlaybackController;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UpdateApi {
    public final HttpRequestClient httpClient;

    /**
     * Both branches build the same client, so the argument has no effect on the instance.
     */
    public UpdateApi(int i) {
        switch (i) {
            default:
                this.httpClient = new HttpRequestClient();
                return;
            case 1:
                this.httpClient = new HttpRequestClient();
                return;
        }
    }

    public AppUpdateInfo parseUpdateInfo(String str) {
        str.getClass();
        // The manifest is fetched first; the HTTPS check on its URL runs after, and the parsed URI
        // becomes the reference host for both download links.
        JSONObject jsonWithDefaults = this.httpClient.getJson(str, EmptyMap.INSTANCE, 4000, 4500, 5000);
        jsonWithDefaults.getClass();
        URI validateHttpsUri = CommonUtils.validateHttpsUri(str, "manifestUrl");
        int schemaVersion = jsonWithDefaults.optInt("schemaVersion", 0);
        // Only schema 1 is accepted; a manifest without schemaVersion reads as 0 and is rejected.
        if (schemaVersion != 1) {
            e_2.throwIllegalArgument(SharedSteps.prefixInt(schemaVersion, "unsupported schemaVersion="));
            return null;
        }
        JSONObject optJSONObject = jsonWithDefaults.optJSONObject("android");
        if (optJSONObject == null) {
            e_2.throwIllegalArgument("missing android object");
            return null;
        }
        String requiredString = AppUtils.getRequiredString(optJSONObject, "downloadPageUrl");
        // Each link is passed to checkHostMatches with the manifest URI before it is kept.
        CommonUtils.checkHostMatches(requiredString, "downloadPageUrl", validateHttpsUri);
        String requiredString2 = AppUtils.getRequiredString(optJSONObject, "apkUrl");
        CommonUtils.checkHostMatches(requiredString2, "apkUrl", validateHttpsUri);
        JSONArray optJSONArray = optJSONObject.optJSONArray("notes");
        ListBuilder createBulletList = PayHelper.createBulletList();
        // Notes are optional; each entry is trimmed and blank ones are dropped, so [" Fix crash ",
        // "", "  "] yields just Fix crash, and the list is sealed afterwards.
        if (optJSONArray != null) {
            int length = optJSONArray.length();
            for (int i = 0; i < length; i++) {
                String optString = optJSONArray.optString(i);
                optString.getClass();
                String obj = StringUtils.trim(optString).toString();
                if (obj.length() <= 0) {
                    obj = null;
                }
                if (obj != null) {
                    createBulletList.add(obj);
                }
            }
        }
        ListBuilder sealList = PayHelper.sealList(createBulletList);
        int optInt = optJSONObject.optInt("latestVersionCode", 0);
        // A missing code reads as 0, so every manifest must carry a positive latestVersionCode.
        if (optInt <= 0) {
            e_2.throwIllegalArgument("latestVersionCode must be positive");
            return null;
        }
        // Rollout defaults to 100 when absent and is passed through clampInt with bounds 0 and
        // 100.
        int clampInt = AppHelpers.clampInt(optJSONObject.optInt("rolloutPercent", 100), 0, 100);
        String requiredString3 = AppUtils.getRequiredString(optJSONObject, "packageName");
        // Channel falls back to beta both when absent and when present but blank.
        String y = SharedSteps.optString(optJSONObject, "channel", "beta");
        if (StringUtils.isBlank(y)) {
            y = "beta";
        }
        String requiredString4 = AppUtils.getRequiredString(optJSONObject, "latestVersionName");
        // Empty-text defaults keep apkSha256 and, below, releaseDate non-null, as the
        // AppUpdateInfo constructor requires.
        String y2 = SharedSteps.optString(optJSONObject, "apkSha256", "");
        long optLong = optJSONObject.optLong("sizeBytes", 0L);
        // A negative size such as -1 is stored as 0.
        if (optLong < 0) {
            optLong = 0;
        }
        String y3 = SharedSteps.optString(optJSONObject, "releaseDate", "");
        // The title gets a built-in default when missing or blank.
        String y4 = SharedSteps.optString(optJSONObject, "title", "发现新版本");
        if (StringUtils.isBlank(y4)) {
            y4 = "发现新版本";
        }
        return new AppUpdateInfo(requiredString3, y, optInt, requiredString4, clampInt, requiredString, requiredString2, y2, optLong, y3, y4, sealList);
    }

    public RemoteAccountPreferences getPreferences(CloudGatewayConfig cloudGatewayConfig) {
        cloudGatewayConfig.getClass();
        // A valid gateway token is required; without one the call is refused before any network
        // request.
        if (!cloudGatewayConfig.hasValidToken()) {
            e_2.throwIllegalArgument("missing_auth");
            return null;
        }
        return PlaybackController.parsePreferencesResponse(HttpRequestClient.getJsonWithDefaults(this.httpClient, cloudGatewayConfig.getBaseUrl() + "/v1/account/preferences", AppUtils.buildAuthHeaders(cloudGatewayConfig), 12000, 8000, 32));
    }

    public RemoteAccountPreferences putPreferences(CloudGatewayConfig cloudGatewayConfig, String str, AccountPreferencesDocument accountPreferencesDocument) throws JSONException {
        cloudGatewayConfig.getClass();
        if (!cloudGatewayConfig.hasValidToken()) {
            e_2.throwIllegalArgument("missing_auth");
            return null;
        }
        String p = cloudGatewayConfig.getBaseUrl() + "/v1/account/preferences";
        JSONObject jSONObject = new JSONObject();
        // A null base revision is sent as explicit JSON null so the key stays in the body, where a
        // plain null would remove it.
        jSONObject.put("baseRevision", str == null ? JSONObject.NULL : str);
        jSONObject.put("preferences", PlaybackController.serializePreferences(accountPreferencesDocument));
        // postJson is given the PUT method and the same path that getPreferences reads.
        return PlaybackController.parsePreferencesResponse(this.httpClient.postJson("PUT", p, jSONObject, AppUtils.buildAuthHeaders(cloudGatewayConfig), 8000, 12000, 17000));
    }
}
