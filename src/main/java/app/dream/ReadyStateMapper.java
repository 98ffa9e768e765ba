/*
 * Maps a dream session state to its READY form when it belongs to the captured session and is
 * still CREATED or PREPARING; any other state is returned unchanged. The READY copy is filled with
 * the output file's path and size, metadata from the loader's script and config JSON, the captured
 * track fields and a derived id. Because the incoming status is checked, applying the mapper to a
 * state that is already READY returns that state as it is.
 */
package app.dream;

import app.chunking.SetUtils;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;

import functions.Mapper;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public final class ReadyStateMapper implements Mapper {
    public final DreamSessionState session;
    public final File file;
    public final AssetJsonLoader metadataSource;
    public final String identity;
    public final String versionTag;
    public final Map extras;
    public final DreamReadyArtifact fallback;
    public final String codec;
    public final String sourceUrl;
    public final String artist;
    public final String album;
    public final String title;
    public final String language;
    public final String channel;
    public final PickupTrigger origin;
    public final long durationMs;

    public ReadyStateMapper(DreamPickup2 pickup, DreamSessionState session, File file, AssetJsonLoader metadataSource, String identity, String versionTag, Map extras, DreamReadyArtifact fallback, String codec, String sourceUrl, long durationMs, String artist, String album, String title, String language, String channel, PickupTrigger origin) {
        this.session = session;
        this.file = file;
        this.metadataSource = metadataSource;
        this.identity = identity;
        this.versionTag = versionTag;
        this.extras = extras;
        this.fallback = fallback;
        this.codec = codec;
        this.sourceUrl = sourceUrl;
        this.durationMs = durationMs;
        this.artist = artist;
        this.album = album;
        this.title = title;
        this.language = language;
        this.channel = channel;
        this.origin = origin;
    }

    @Override
    public final Object invoke(Object input) {
        DreamSessionState state = (DreamSessionState) input;
        state.getClass();
        DreamSessionState currentJob = this.session;
        // isSameJob compares the incoming state with the captured session. Only CREATED and
        // PREPARING advance; any other status passes through.
        if (DreamPickup2.isSameJob(state, currentJob) && SetUtils.setOf(new DreamSessionStatus[]{DreamSessionStatus.CREATED, DreamSessionStatus.PREPARING}).contains(state.status)) {
            File file = this.file;
            String str3 = file.getAbsolutePath();
            AssetJsonLoader metadataSource = this.metadataSource;
            // A missing version yields an empty string rather than an error.
            String idStr = ((JSONObject) metadataSource.scriptLazy.getValue()).optString("version", "");
            String datas = ((JSONObject) metadataSource.configLazy.getValue()).toString();
            // The hash covers the whole config JSON as serialized by JSONObject.toString, so any
            // config change changes it.
            String sha256Hex = DreamPickup2.sha256Hex(datas);
            // For example, session s1, target 1000, identity a and tag v2 hash "s1|1000|a|v2", so
            // a new target time or version gives a new id.
            String appendIdentity = currentJob.sessionId + "|" + currentJob.targetPlaybackMillis + "|" + this.identity + "|" + this.versionTag;
            String id = DreamPickup2.sha256Hex(appendIdentity);
            // File.length returns 0 for a missing file rather than throwing.
            long size = file.length();
            Map extras = this.extras;
            String s = (String) extras.get("name");
            // Absent name and anchor_image extras become empty strings.
            if (s == null) {
                s = "";
            }
            String imageStr = (String) extras.get("anchor_image");
            if (imageStr == null) {
                imageStr = "";
            }
            // The ready time is the fallback artifact's commit time, not the current clock.
            long readyAtMillis = this.fallback.committedAtMillis;
            long durationMs = this.durationMs;
            // durationMs is passed in three positions of the copy, alongside the gateway_canonical
            // and ready labels and RouteKind.MAINLINE.
            return DreamSessionState.copy(state, null, 0L, DreamSessionStatus.READY, 0L, false, null, str3, "", this.codec, this.sourceUrl, this.identity, durationMs, 0L, 0L, this.artist, this.album, this.versionTag, idStr, sha256Hex,
                    id, this.title, "gateway_canonical", 0L, durationMs, durationMs, "ready", "", "", null, null, 0L, size, this.language, this.channel, s, imageStr,
                    readyAtMillis, this.origin, RouteKind.MAINLINE, null, 0L, null, 0L, 0L, false, 0L, -931110793, 65025);
        }
        return state;
    }
}
