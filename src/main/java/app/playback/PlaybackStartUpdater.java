/*
 * Maps a morning run record to a ready copy. The copy carries the generated audio path and its
 * size, the script title, text and search metadata, the start time, the pickup mode and the entry
 * route.
 */
package app.playback;

import app.dream.MorningReadyArtifact;
import app.dream.MorningRunRecord;
import app.dream.PickupTrigger;
import app.dream.RouteKind;
import functions.Mapper;

import java.io.File;

// 把运行记录切换为就绪态，并填入播放资产与脚本信息。
public final class PlaybackStartUpdater implements Mapper {
    /**
     * Also stored into the copy as the record's rescue flag.
     */
    private final boolean isRescue;
    private final MorningReadyArtifact result;
    private final long startedAtMillis;
    private final String scriptText;
    private final PickupTrigger mode;
    private final RouteKind entrySource;

    public PlaybackStartUpdater(boolean isRescue, MorningReadyArtifact result,
            long startedAtMillis, String scriptText,
            PickupTrigger mode, RouteKind entrySource) {
        this.isRescue = isRescue;
        this.result = result;
        this.startedAtMillis = startedAtMillis;
        this.scriptText = scriptText;
        this.mode = mode;
        this.entrySource = entrySource;
    }

    @Override
    public final Object invoke(Object input) {
        MorningRunRecord current = (MorningRunRecord) input;

        // 救援时清空错误信息
        String errorMsg = this.isRescue ? "" : current.errorMessage;

        String mediaUri = this.result.audioPath;
        // File.length reads the size on disk when invoke runs and gives 0 if the audio file does
        // not exist.
        long fileLength = new File(this.result.audioPath).length();
        String scriptTitle = this.result.scriptTitle;
        String scriptSummary = this.result.scriptText;
        String searchMetaJson = this.result.searchMetaJson;

        // 救援保留原始创建时间，否则使用当前时间
        long createdAtMillis = this.isRescue ? current.createdAtMillis : System.currentTimeMillis();

        // startedAtMillis fills two separate time fields of the copy. The constructor's scriptText
        // and the artifact's scriptText go to different fields.
        return MorningRunRecord.copy(current,
                null, 0L, 0L, null,
                null, 0L, null, null, null, 0L, 0L, 0L, 0L,
                false, false, "ready", 0L, this.startedAtMillis,
                this.isRescue, errorMsg,
                null, null, null, 0, mediaUri, fileLength, scriptTitle, scriptSummary, this.scriptText, searchMetaJson, null, this.startedAtMillis, this.mode, this.entrySource, null, 0L, null, 0L, createdAtMillis, false,
                false, false, false, 0L, 0L,
                null, 1089568767, 16316);
    }
}
