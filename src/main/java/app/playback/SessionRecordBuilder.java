/*
 * Maps a dream session state to READY after a dream is prepared on the mainline route, filling in
 * media, voice, music and script data plus version and hash fields. The owner supplies a can-run
 * check and a lazy asset loader whose script and config JSON feed the version and the hashes. The
 * session is returned unchanged if the owner cannot run, the session was superseded, its epoch
 * differs, playback or rescue has begun or failed, or the deadline has passed.
 */
package app.playback;

import kotlin.jvm.internal.Intrinsics;
import app.config.ClipEntry;
import app.dream.AssetJsonLoader;
import app.dream.CloudDreamResult;
import app.dream.DreamReadyArtifact;
import app.dream.PickupTrigger;
import app.dream.RouteKind;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;
import functions.Mapper;
import app.tuple.LazyValue;
import app.voice.BgmEntry;
import app.voice.ParamInfo;
import app.voice.VoicePreset;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

// 会话仍有效、尚未开始播放且未过截止时间时写入准备成功态。
public final class SessionRecordBuilder implements Mapper {
    private final DreamPreparer owner;
    private final DreamSessionState session;
    /**
     * A wall-clock deadline in milliseconds, compared with System.currentTimeMillis and also mixed
     * into the fingerprint hash.
     */
    private final long deadline;
    private final File mediaFile;
    private final VoicePreset sourceInfo;
    private final BgmEntry trackInfo;
    private final ClipEntry resourceInfo;
    private final DreamScriptSelection recordState;
    private final String sessionId;
    private final ParamInfo configInfo;
    private final CloudDreamResult trackMeta;
    private final long defaultDuration;
    /**
     * Read when invoke runs, so the copy gets whatever tag was set last.
     */
    private final AtomicReference sessionTag;
    private final DreamReadyArtifact playbackStats;
    private final long startTime;
    private final PickupTrigger playbackMode;

    public SessionRecordBuilder(DreamPreparer owner, DreamSessionState session, long deadline, File mediaFile, VoicePreset sourceInfo, BgmEntry trackInfo, ClipEntry resourceInfo, DreamScriptSelection recordState, String sessionId, ParamInfo configInfo, CloudDreamResult trackMeta, long defaultDuration, AtomicReference sessionTag, DreamReadyArtifact playbackStats, long startTime, PickupTrigger playbackMode) {
        this.owner = owner;
        this.session = session;
        this.deadline = deadline;
        this.mediaFile = mediaFile;
        this.sourceInfo = sourceInfo;
        this.trackInfo = trackInfo;
        this.resourceInfo = resourceInfo;
        this.recordState = recordState;
        this.sessionId = sessionId;
        this.configInfo = configInfo;
        this.trackMeta = trackMeta;
        this.defaultDuration = defaultDuration;
        this.sessionTag = sessionTag;
        this.playbackStats = playbackStats;
        this.startTime = startTime;
        this.playbackMode = playbackMode;
    }

    @Override
    public final Object invoke(Object input) {
        LazyValue fieldsLazy$delegate = this.owner.scheduler;
        DreamSessionState current = (DreamSessionState) input;
        // Any positive mainline failure time, rescue start time or playback start time means
        // playback has already moved on, so the prepared result is not written.
        boolean isPlaybackFailure = current.mainlineFailureAtMillis > 0 || current.rescueStartedAtMillis > 0 || current.playbackStartedAtMillis > 0;
        // Example: with deadline 1000, a call at time 1000 is already too late, because the
        // comparison is greater-or-equal.
        if (!this.owner.service.canRun() || current.superseded || current.operationEpoch != this.session.operationEpoch || isPlaybackFailure || System.currentTimeMillis() >= this.deadline) {
            return current;
        }
        Map dreamIntention = this.recordState.dreamIntention;
        String name = (String) dreamIntention.get("name");
        String anchorImage = (String) dreamIntention.get("anchor_image");
        // The lazy loader is resolved on first use. The script JSON gives the version, or an empty
        // string if it has none, and the config JSON is hashed in full. The fingerprint hashes
        // session id, deadline, config id and context summary joined by '|', for example
        // s1|1000|c2|summary. A provider other than dream_local, including null, is labeled
        // gateway_canonical. A positive prepStartedAtMillis is kept, otherwise defaultDuration is
        // used.
        return DreamSessionState.copy(current, null, 0L, DreamSessionStatus.READY, 0L, false, null, this.mediaFile.getAbsolutePath(), "", this.sourceInfo.id, this.trackInfo.id, this.resourceInfo.scriptProfileId, this.startTime, 0L, 0L, this.recordState.parseMethod, this.recordState.provider, this.recordState.contextSummary,
                ((JSONObject) ((AssetJsonLoader) fieldsLazy$delegate.getValue()).scriptLazy.getValue()).optString("version", ""),
                DreamPreparer.sha256Hex(((JSONObject) ((AssetJsonLoader) fieldsLazy$delegate.getValue()).configLazy.getValue()).toString()),
                DreamPreparer.sha256Hex(this.sessionId + "|" + this.deadline + "|" + this.configInfo.id + "|" + this.recordState.contextSummary),
                this.trackMeta.renderedPromptHash, !Intrinsics.areEqual(this.recordState.provider, "dream_local") ? "gateway_canonical" : "dream_local",
                Long.valueOf(current.prepStartedAtMillis).longValue() > 0 ? Long.valueOf(current.prepStartedAtMillis).longValue() : this.defaultDuration, this.startTime, this.startTime, "ready", "", (String) this.sessionTag.get(), null, null, 0L, this.mediaFile.length(), this.recordState.script.title, this.recordState.script.joinSegments(),
                name == null ? "" : name,
                anchorImage == null ? "" : anchorImage,
                this.playbackStats.committedAtMillis, this.playbackMode, RouteKind.MAINLINE,
                null, 0L, null, 0L, 0L, false, 0L, -939499401, 65025);
    }
}
