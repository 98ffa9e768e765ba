/*
 * Maps a dream session state to READY once a dream has been prepared. It fills in the media path
 * and size, the voice, background music and script profile ids, the script title and text,
 * provider data, and the dream intention's name and anchor image. A session that has been
 * superseded or no longer matches the prepared one is returned unchanged.
 */
package app.playback;

import app.config.ClipEntry;
import app.dream.CloudDreamResult;
import app.dream.DreamReadyArtifact;
import app.dream.GeneratedScript;
import app.dream.PickupTrigger;
import app.dream.RouteKind;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;
import functions.Mapper;
import app.voice.BgmEntry;
import app.voice.VoicePreset;

import java.io.File;
import java.util.Map;

// 会话仍匹配时重写为准备成功态。
public final class PlaybackRecordUpdater implements Mapper {
    private final DreamSessionState session;
    private final File mediaFile;
    private final VoicePreset sourceInfo;
    private final BgmEntry trackInfo;
    private final ClipEntry resourceInfo;
    private final long defaultDuration;
    private final GeneratedScript track;
    private final CloudDreamResult trackMeta;
    private final DreamReadyArtifact playbackStats;
    /**
     * The pickup trigger also decides the route and whether the rescue completion time is set.
     */
    private final PickupTrigger playbackMode;
    private final long position;

    public PlaybackRecordUpdater(DreamSessionState sessionState, File source, VoicePreset sourceInfo, BgmEntry trackInfo, ClipEntry resourceInfo, long defaultDur, GeneratedScript track, CloudDreamResult trackMeta, DreamReadyArtifact stats, PickupTrigger mode, long position) {
        this.session = sessionState;
        this.mediaFile = source;
        this.sourceInfo = sourceInfo;
        this.trackInfo = trackInfo;
        this.resourceInfo = resourceInfo;
        this.defaultDuration = defaultDur;
        this.track = track;
        this.trackMeta = trackMeta;
        this.playbackStats = stats;
        this.playbackMode = mode;
        this.position = position;
    }

    @Override
    public final Object invoke(Object input) {
        DreamSessionState current = (DreamSessionState) input;
        // The session matches only when operation epoch, target playback time and script job id
        // all equal the captured session's. current.scriptJobId is dereferenced, so it must not be
        // null.
        if (current.superseded || current.operationEpoch != this.session.operationEpoch || current.targetPlaybackMillis != this.session.targetPlaybackMillis || !current.scriptJobId.equals(this.session.scriptJobId)) {
            return current;
        }
        // The dream intention map must be present; a missing name or anchor_image key becomes an
        // empty string below.
        Map dreamIntention = this.trackMeta.dreamIntention;
        String name = (String) dreamIntention.get("name");
        String anchorImage = (String) dreamIntention.get("anchor_image");
        // A positive prepStartedAtMillis is kept, otherwise defaultDuration is used. The file
        // length is read at this moment, so a missing file gives 0. PLAYBACK_RESCUE mode sets the
        // RESCUE route and stamps rescueCompletedAtMillis with position; any other mode gives
        // MAINLINE and keeps the old rescue time.
        return DreamSessionState.copy(current, null, 0L, DreamSessionStatus.READY, 0L, false, null, this.mediaFile.getAbsolutePath(), "", this.sourceInfo.id, this.trackInfo.id, this.resourceInfo.scriptProfileId, this.position, 0L, 0L, this.track.parseMethod, this.trackMeta.provider, this.trackMeta.contextSummary, null, null, null,
                this.trackMeta.renderedPromptHash, "gateway_package",
                Long.valueOf(current.prepStartedAtMillis).longValue() > 0 ? Long.valueOf(current.prepStartedAtMillis).longValue() : this.defaultDuration, 0L, this.position, "ready", "", "", null, null, 0L, this.mediaFile.length(), this.track.title, this.track.joinSegments(),
                name == null ? "" : name,
                anchorImage == null ? "" : anchorImage,
                this.playbackStats.committedAtMillis, this.playbackMode, this.playbackMode == PickupTrigger.PLAYBACK_RESCUE ? RouteKind.RESCUE : RouteKind.MAINLINE,
                null, 0L,
                null, 0L, this.playbackMode == PickupTrigger.PLAYBACK_RESCUE ? this.position : current.rescueCompletedAtMillis, false, 0L, -920887177, 56833);
    }
}
