/*
 * Converts account preferences between JSON and model objects: documentToJson, and its alias
 * serializePreferences, writes a document, and parseDocument reads one back.
 * parsePreferencesResponse and parseSyncState use parseDocument for their nested documents.
 * Parsing is lenient: missing strings read as empty, missing numbers as 0, and a missing nested
 * part makes the whole document null rather than an error. Two helpers that do not touch JSON
 * share the class: one dims a picker wheel, the other copies a stream.
 */
package auth.trace;

import account.preferences.AccountPreferencesDocument;
import account.preferences.AccountPreferencesSyncState;
import account.preferences.DreamPreferences;
import account.preferences.MorningPreferences;
import account.preferences.RemoteAccountPreferences;
import account.preferences.SyncStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** JSON of the account preferences: the wire document, the gateway's answer and the stored sync state. */
public final class PlaybackController {
    private PlaybackController() {
    }

    public static JSONObject documentToJson(AccountPreferencesDocument document) throws JSONException {
        MorningPreferences morning = document.morning;
        DreamPreferences dream = document.dream;
        // The keys written here are the same ones parseDocument reads, so a document survives a
        // round trip.
        return new JSONObject().put("schemaVersion", document.schemaVersion)
                .put("morning", new JSONObject().put("voiceId", morning.voiceId).put("bgmId", morning.bgmId)
                        .put("scriptStyle", morning.scriptStyle)
                        .put("targetDurationSeconds", morning.targetDurationSeconds)
                        .put("topics", new JSONArray(morning.topics)))
                .put("dream", new JSONObject().put("voiceId", dream.voiceId).put("bgmId", dream.bgmId)
                        .put("scriptProfileId", dream.scriptProfileId).put("durationSeconds", dream.durationSeconds));
    }

    public static JSONObject serializePreferences(AccountPreferencesDocument document) throws JSONException {
        // Gives exactly what documentToJson gives.
        return documentToJson(document);
    }

    /** Null when the object or one of its parts is missing. */
    public static AccountPreferencesDocument parseDocument(JSONObject json) {
        // A null json and a missing morning or dream part both end in a null document.
        JSONObject morning = json == null ? null : json.optJSONObject("morning");
        JSONObject dream = json == null ? null : json.optJSONObject("dream");
        if (morning == null || dream == null) {
            return null;
        }
        List<String> topics = new ArrayList<>();
        JSONArray array = morning.optJSONArray("topics");
        // A missing topics array yields an empty list; non-string elements are turned into strings
        // by optString.
        for (int i = 0; array != null && i < array.length(); i++) {
            topics.add(array.optString(i));
        }
        // schemaVersion defaults to 1 when absent, while the other numbers default to 0.
        return new AccountPreferencesDocument(json.optInt("schemaVersion", 1),
                new MorningPreferences(morning.optString("voiceId"), morning.optString("bgmId"),
                        morning.optString("scriptStyle"), morning.optInt("targetDurationSeconds"), topics),
                new DreamPreferences(dream.optString("voiceId"), dream.optString("bgmId"),
                        dream.optString("scriptProfileId"), dream.optInt("durationSeconds")));
    }

    private static String optNullableString(JSONObject json, String key) {
        // isNull is true both for an absent key and for JSON null, so either case gives null
        // instead of a string.
        return json.isNull(key) ? null : json.optString(key);
    }

    public static RemoteAccountPreferences parsePreferencesResponse(JSONObject json) {
        // exists reads false when absent, and a missing preferences object leaves the document
        // null.
        return new RemoteAccountPreferences(json.optBoolean("exists", false), optNullableString(json, "revision"),
                parseDocument(json.optJSONObject("preferences")));
    }

    public static AccountPreferencesSyncState parseSyncState(JSONObject json) {
        // SyncStatus.valueOf throws IllegalArgumentException when status is missing (read as "")
        // or names no constant; a missing updatedAtMillis reads as 0.
        return new AccountPreferencesSyncState(SyncStatus.valueOf(json.optString("status")),
                optNullableString(json, "revision"), parseDocument(json.optJSONObject("remoteDocument")),
                parseDocument(json.optJSONObject("localProjection")), optNullableString(json, "conflictRevision"),
                parseDocument(json.optJSONObject("conflictDocument")), json.optLong("updatedAtMillis"));
    }

    /** A morning routine occurrence as the gateway sends it; missing fields read as empty or 0 for the caller to reject. */
    public static app.dream.MorningRoutineOccurrence parseOccurrence(JSONObject json) {
        // Each field has an explicit empty or 0 default, so an incomplete occurrence is still
        // built and never throws.
        return new app.dream.MorningRoutineOccurrence(json.optString("routineId", ""), json.optInt("routineVersion", 0),
                json.optString("occurrenceId", ""), json.optString("jobId", ""), json.optString("jobType", ""),
                json.optString("status", ""), json.optLong("executeAtMillis", 0L), json.optLong("targetPlaybackMillis", 0L),
                json.optLong("resultExpiresAtMillis", 0L));
    }

    /**
     * Two-wheel picker: while one wheel scrolls the other is dimmed, and it is restored when the
     * scroll ends; animate fades instead of switching at once.
     */
    public static void updateScrollState(boolean animate, android.widget.NumberPicker picker,
                                         android.widget.NumberPicker other, boolean scrolling) {
        // While scrolling, the other wheel drops to 0.45 alpha; when the scroll ends, it returns
        // to 1.
        float alpha = scrolling ? 0.45f : 1f;
        // The active wheel becomes fully opaque at once and is never animated.
        picker.setAlpha(1f);
        if (animate) {
            // The fade runs over 150 ms.
            other.animate().alpha(alpha).setDuration(150L).start();
        } else {
            other.setAlpha(alpha);
        }
    }

    /** Copies the whole stream; returns the byte count. */
    public static long copy(java.io.InputStream in, java.io.OutputStream out) throws java.io.IOException {
        // Copies through an 8192-byte buffer until end of stream; neither stream is closed here.
        return kotlin.io.ByteStreamsKt.copyTo(in, out, 8192);
    }
}
