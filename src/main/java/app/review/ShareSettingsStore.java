/*
 * Wraps one private SharedPreferences file picked at construction and keeps several kinds of
 * settings in it. These are the account preference sync state tied to an auth token fingerprint, a
 * voice and background configuration stored as JSON, and the chosen share-card style for each
 * review kind. Each loader falls back to a default when nothing usable is stored. Each writer puts
 * its value under fixed keys and applies asynchronously.
 */
package app.review;

import android.content.Context;
import android.content.SharedPreferences;

import account.preferences.AccountPreferencesDocument;
import account.preferences.AccountPreferencesSyncState;

import app.dream.CloudGatewayConfig;
import app.config.ClipEntry;
import support.AppUtils;
import app.dream.support.PayHelper;
import app.text.StringUtils;

import auth.trace.PlaybackController;

import cn.alravio.chenhua.CommerceAccountActivity;
import cn.alravio.chenhua.CommerceEntitlementDetailActivity;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public final class ShareSettingsStore {
    public final SharedPreferences prefs;

    /**
     * kind picks the file. Kinds 1, 4 and 5 open their file through the application context; 6 and
     * every other value use the given context, and unlisted kinds share the review share card
     * file.
     */
    public ShareSettingsStore(Context context, int kind) {
        switch (kind) {
            case 1:
                this.prefs = context.getApplicationContext().getSharedPreferences("chenhua_update", Context.MODE_PRIVATE);
                return;
            case 4:
                this.prefs = context.getApplicationContext().getSharedPreferences("chenhua_account_preferences_sync", Context.MODE_PRIVATE);
                return;
            case 5:
                this.prefs = context.getApplicationContext().getSharedPreferences("yixu_chenhua_privacy_consent", Context.MODE_PRIVATE);
                return;
            case 6:
                this.prefs = context.getSharedPreferences("chenhua_dream_config", Context.MODE_PRIVATE);
                return;
            default:
                this.prefs = context.getSharedPreferences("review_share_card", Context.MODE_PRIVATE);
                return;
        }
    }

    public ShareSettingsStore(CommerceEntitlementDetailActivity activity) {
        this.prefs = activity.getApplicationContext().getSharedPreferences("chenhua_theme_preferences", Context.MODE_PRIVATE);
    }

    public ShareSettingsStore(CommerceAccountActivity activity) {
        this.prefs = activity.getApplicationContext().getSharedPreferences("chenhua_account_avatar", Context.MODE_PRIVATE);
    }

    public AccountPreferencesSyncState loadSyncState(CloudGatewayConfig config) {
        // Every miss returns the same empty state: no valid token, a blank or different
        // fingerprint, blank stored JSON, or a parse error.
        if (!config.hasValidToken()) {
            return new AccountPreferencesSyncState(null, null, null, 0L, 127);
        }
        // Only a fingerprint of the token is compared with the stored one; the token itself is
        // never written to this file.
        String fingerprint = PayHelper.fingerprint(config.authToken);
        SharedPreferences prefs = this.prefs;
        String json = "";
        String stored = prefs.getString("token_fingerprint", "");
        String storedFingerprint = stored == null ? "" : stored;
        // The cached state only belongs to the token it was saved with
        if (!StringUtils.isBlank(fingerprint) && storedFingerprint.equals(fingerprint)) {
            try {
                String stateJson = prefs.getString("state_json", "");
                if (stateJson != null) {
                    json = stateJson;
                }
                if (StringUtils.isBlank(json)) {
                    return new AccountPreferencesSyncState(null, null, null, 0L, 127);
                }
                return PlaybackController.parseSyncState(new JSONObject(json));
            } catch (Exception e) {
                return new AccountPreferencesSyncState(null, null, null, 0L, 127);
            }
        }
        return new AccountPreferencesSyncState(null, null, null, 0L, 127);
    }

    public ClipEntry loadConfig() {
        String json = this.prefs.getString("config_json", null);
        if (json != null) {
            ClipEntry parsed = AppUtils.parseVoiceConfig(json);
            if (parsed != null) {
                return parsed;
            }
        }
        // Missing or unparseable JSON yields this fixed default entry, with an update time of 0.
        return new ClipEntry("dream_murmur", "sunday_floorboards", "night_intention", 10, 180, 0L);
    }

    public void saveSyncState(CloudGatewayConfig config, AccountPreferencesSyncState state) {
        try {
            String fingerprint = PayHelper.fingerprint(config.authToken);
            // Without a fingerprint nothing is written, so the previously stored state and
            // fingerprint stay as they were.
            if (StringUtils.isBlank(fingerprint)) {
                return;
            }
            // The fingerprint and the state JSON go through one editor and one apply, so they are
            // stored together.
            SharedPreferences.Editor editor = this.prefs.edit().putString("token_fingerprint", fingerprint);
            JSONObject object = new JSONObject();
            object.put("status", state.status.name());
            Object revision = state.revision;
            // Null fields are written as JSONObject.NULL, so every key is present in the stored
            // object.
            object.put("revision", revision == null ? JSONObject.NULL : revision);
            AccountPreferencesDocument remoteDocument = state.remoteDocument;
            Object conflictJson = null;
            Object remoteJson;
            if (remoteDocument != null) {
                remoteJson = PlaybackController.documentToJson(remoteDocument);
            } else {
                remoteJson = null;
            }
            object.put("remoteDocument", remoteJson == null ? JSONObject.NULL : remoteJson);
            AccountPreferencesDocument localProjection = state.localProjection;
            Object localJson;
            if (localProjection != null) {
                localJson = PlaybackController.documentToJson(localProjection);
            } else {
                localJson = null;
            }
            object.put("localProjection", localJson == null ? JSONObject.NULL : localJson);
            Object conflictRevision = state.conflictRevision;
            object.put("conflictRevision", conflictRevision == null ? JSONObject.NULL : conflictRevision);
            AccountPreferencesDocument conflictDocument = state.conflictDocument;
            if (conflictDocument != null) {
                conflictJson = PlaybackController.documentToJson(conflictDocument);
            }
            object.put("conflictDocument", conflictJson == null ? JSONObject.NULL : conflictJson);
            object.put("updatedAtMillis", state.updatedAtMillis);
            editor.putString("state_json", object.toString()).apply();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void saveConfig(ClipEntry entry) {
        try {
            // The stored copy is stamped with the current time as its update time on each save.
            ClipEntry stamped = ClipEntry.copy(entry, null, null, null, 0, System.currentTimeMillis(), 31);
            JSONObject object = new JSONObject();
            object.put("voiceId", stamped.voiceId);
            object.put("bgmId", stamped.bgmId);
            object.put("scriptProfileId", stamped.scriptProfileId);
            object.put("defaultDelayMinutes", stamped.defaultDelayMinutes);
            // durationSeconds is stored under the key targetDurationSeconds.
            object.put("targetDurationSeconds", stamped.durationSeconds);
            object.put("updatedAtMillis", stamped.updatedAtMillis);
            String json = object.toString();
            this.prefs.edit().putString("config_json", json).apply();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void saveStyleId(ReviewKind reviewKind, String styleId) {
        SharedPreferences.Editor editorEdit = this.prefs.edit();
        String string = reviewKind.name();
        String lowerCase = string.toLowerCase(Locale.ROOT);
        // The key is style_id_ plus the kind's lowercased name, so a kind named ABC uses
        // style_id_abc. The id saved is the one findStyle resolves, not necessarily the styleId
        // passed in.
        editorEdit.putString("style_id_" + lowerCase, ShareCardStyles.findStyle(reviewKind, styleId).styleId).apply();
    }

    public String loadStyleId(ReviewKind reviewKind) {
        List list = ShareCardStyles.STYLES;
        SharedPreferences sharedPreferences = this.prefs;
        String string = reviewKind.name();
        String lowerCase = string.toLowerCase(Locale.ROOT);
        // A missing key passes null to findStyle, so the returned id always comes from a style
        // that findStyle resolves, the same lookup saveStyleId uses.
        return ShareCardStyles.findStyle(reviewKind, sharedPreferences.getString("style_id_" + lowerCase, null)).styleId;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
