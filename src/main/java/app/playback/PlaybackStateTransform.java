/*
 * Rewrites a morning run record when real playback is written. It fills in the playback source,
 * start time, total duration, tag, artwork, topics, script style, target length, local audio path
 * and size, and a history title. A record that has already played prepared audio, is superseded,
 * or has any playback start, end or mainline failure time is returned unchanged. Applying the
 * transform again after a start time is set therefore keeps the first write. The result is built
 * with MorningRunRecord.copy from the original record plus the values computed here.
 */
package app.playback;

import app.chunking.ListUtils;
import java.io.File;
import java.util.List;

import app.dream.MorningRunRecord;
import app.dream.MorningTalkState;
import functions.Mapper;
import app.lang.Artwork;
import app.text.StringUtils;

/** 真实播放写入时覆盖播放快照和播放来源，保留历史诊断。 */
public final class PlaybackStateTransform implements Mapper<MorningRunRecord, MorningRunRecord> {
    public final String sourceLabel;
    public final long fallbackMillis;
    public final long totalMillis;
    public final String tag;
    public final Artwork artwork;
    public final MorningPrepConfig playlistInfo;
    public final boolean isLocal;
    public final MorningTalkState playerSettings;
    public final String fallbackTitle;

    public PlaybackStateTransform(
            String sourceLabel,
            long fallback,
            long totalMillis,
            String tag,
            Artwork artwork,
            MorningPrepConfig playlistInfo,
            boolean isLocal,
            MorningTalkState playerSettings,
            String fallbackTitle) {
        this.sourceLabel = sourceLabel;
        this.fallbackMillis = fallback;
        this.totalMillis = totalMillis;
        this.tag = tag;
        this.artwork = artwork;
        this.playlistInfo = playlistInfo;
        this.isLocal = isLocal;
        this.playerSettings = playerSettings;
        this.fallbackTitle = fallbackTitle;
    }

    @Override
    public final MorningRunRecord invoke(MorningRunRecord target) {
        // Read up front because both the stored path and the file size are derived from it.
        String audioPath = PlaybackStateTransform.this.playerSettings.audioPath;
        // 已结束或已有开始/结束/失败时间的记录保持原样
        if (target.playedPreparedAudio || target.superseded
                || target.playbackStartedAtMillis > 0L || target.playbackEndedAtMillis > 0L || target.mainlineFailureAtMillis > 0L) {
            return target;
        }
        String status =
                PlaybackStateTransform.this.sourceLabel;
        // A blank source label is recorded as "failed".
        if (StringUtils.isBlank(status)) status = "failed";
        Long playStarted = target.prepStartedAtMillis;
        // A non-positive prep start counts as missing. For example, 0 becomes null and the start
        // falls back to fallbackMillis, while a prep start of 1700 is used as the start time.
        if (playStarted <= 0) playStarted = null;
        Number prepStarted = playStarted;
        long playbackStartedAt = prepStarted != null
                ? prepStarted.longValue()
                : PlaybackStateTransform.this.fallbackMillis;
        String artworkUrl = (String) PlaybackStateTransform.this.artwork.value;
        List<String> topics = ListUtils.toList(PlaybackStateTransform.this.playlistInfo.topics);
        String scriptStyle = PlaybackStateTransform.this.playlistInfo.scriptStyle;
        int paragraphTarget = PlaybackStateTransform.this.playlistInfo.targetDurationSeconds;
        // Non-local playback stores an empty path and a size of 0, and the file system is not
        // touched.
        String audioPath2 =
                PlaybackStateTransform.this.isLocal ? audioPath : "";
        // File.length returns 0 for a file that does not exist, so a stale local path yields size
        // 0 rather than an exception.
        long fileSize =
                PlaybackStateTransform.this.isLocal ? new File(audioPath).length() : 0L;
        String historyTitle = PlaybackStateTransform.this.fallbackTitle;
        // A blank fallback title is replaced by the record's context summary.
        if (StringUtils.isBlank(historyTitle)) {
            historyTitle = target.contextSummary;
        }
        // copy is positional, so the computed values must stay in exactly these slots; moving one
        // would write it into a different field without any compile error.
        MorningRunRecord updated = MorningRunRecord.copy(
                target,
                null,
                0L,
                0L,
                null,
                null,
                0L,
                null,
                null,
                null,
                0L,
                0L,
                0L,
                0L,
                false,
                false,
                status,
                playbackStartedAt,
                PlaybackStateTransform.this.totalMillis,
                false,
                PlaybackStateTransform.this.tag,
                artworkUrl,
                topics,
                scriptStyle,
                paragraphTarget,
                audioPath2,
                fileSize,
                null,
                null,
                historyTitle,
                null,
                null,
                0L,
                null,
                null,
                null,
                0L,
                null,
                0L,
                0L,
                false,
                false,
                false,
                false,
                0L,
                0L,
                null,
                -335511553,
                16383);
        return updated;
    }
}
