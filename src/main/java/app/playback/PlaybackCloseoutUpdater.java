/*
 * Maps a dream session state to its closed-out form once playback ends. It returns a copy carrying
 * the final status, route, completion state and failure fields, or the same state unchanged if the
 * session has expired.
 */
package app.playback;

import app.text.StringUtils;
import cn.alravio.chenhua.ChenhuaPlaybackService;

import app.dream.PlaybackState;
import app.dream.RouteKind;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;
import functions.Mapper;

// 写入最终播放状态，成功和失败共用一个状态机。
public final class PlaybackCloseoutUpdater implements Mapper {
    private final boolean completed;
    private final PlaybackState completionStatus;
    private final boolean keepPosition;
    private final long position;
    private final ChenhuaPlaybackService service;

    public PlaybackCloseoutUpdater(boolean playbackSuccess, PlaybackState completionStatus, boolean scheduleRescue, long position, ChenhuaPlaybackService self) {
        this.completed = playbackSuccess;
        this.completionStatus = completionStatus;
        // Set from the constructor's scheduleRescue argument. When true, position becomes the
        // playback end time, and the default error and failure reason are not filled in.
        this.keepPosition = scheduleRescue;
        this.position = position;
        this.service = self;
    }

    @Override
    public final Object invoke(Object input) {
        DreamSessionState current = (DreamSessionState) input;
        if (current.status == DreamSessionStatus.EXPIRED) {
            return current;
        }

        // PLAYED needs both the success flag and a COMPLETED completion status; any other
        // combination gives FAILED.
        DreamSessionStatus status = (this.completed && this.completionStatus == PlaybackState.COMPLETED) ? DreamSessionStatus.PLAYED : DreamSessionStatus.FAILED;
        // When the service's route is NONE, the session keeps its existing delivery path.
        RouteKind route = this.service.deliveryPath;
        // Without keepPosition, mainlineFailureAtMillis keeps a positive existing value or else
        // takes position; for example, 0 becomes 5000 when position is 5000.
        return DreamSessionState.copy(current, null, 0L, status, 0L, false, null, null, !this.keepPosition && StringUtils.isNullOrEmpty(current.error) ? "本次晚梦未能完成播放" : current.error, null, null, null, 0L, 0L, this.keepPosition ? this.position : current.playbackEndedAtMillis, null, null, null, null, null, null, null, null, 0L, 0L, 0L, null, null, null, null, null, 0L, 0L, null, null, null, null, 0L, null, route == RouteKind.NONE ? current.deliveryPath : route, this.completionStatus, this.keepPosition ? current.mainlineFailureAtMillis : Long.valueOf(current.mainlineFailureAtMillis).longValue() > 0 ? Long.valueOf(current.mainlineFailureAtMillis).longValue() : this.position, !this.keepPosition && StringUtils.isNullOrEmpty(current.mainlineFailureReason) ? "playback_closeout_no_media" : current.mainlineFailureReason, 0L, 0L, false, 0L, -16649, 61695);
    }
}
