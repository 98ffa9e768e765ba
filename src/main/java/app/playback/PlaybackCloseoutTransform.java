/*
 * Mapper that rewrites a MorningRunRecord when playback closes, merging the service's live state
 * into it. It sets the end time and marks prepared or fallback audio as played if either the
 * record or the constructor flag says so. It prefers the service's delivery route unless that
 * route is NONE, and stores the given playback state. When the service ran in alarm mode and
 * alarmTriggered is false, it also fills in a missing failure time, failure reason and user-facing
 * error message.
 */
package app.playback;

import app.text.StringUtils;
import app.dream.MorningRunRecord;
import app.dream.PlaybackState;
import app.dream.RouteKind;
import functions.Mapper;
import app.runtime.Checks;
import cn.alravio.chenhua.ChenhuaPlaybackService;

import java.util.concurrent.ThreadPoolExecutor;

public final class PlaybackCloseoutTransform implements Mapper {
    public final boolean alarmTriggered;
    public final long fallbackMillis;
    public final boolean keepMedia;
    public final boolean keepAlive;
    public final ChenhuaPlaybackService service;
    public final PlaybackState state;

    public PlaybackCloseoutTransform(boolean alarmTriggered, long fallbackMillis, boolean keepMedia, boolean keepAlive, ChenhuaPlaybackService chenhuaPlaybackService, PlaybackState playbackState) {
        this.alarmTriggered = alarmTriggered;
        this.fallbackMillis = fallbackMillis;
        this.keepMedia = keepMedia;
        this.keepAlive = keepAlive;
        this.service = chenhuaPlaybackService;
        this.state = playbackState;
    }

    @Override
    public final Object invoke(Object obj) {
        MorningRunRecord record = (MorningRunRecord) obj;
        ThreadPoolExecutor executor = ChenhuaPlaybackService.playbackExecutor;
        record.getClass();
        String errorMessage = record.errorMessage;
        String failureReason = record.mainlineFailureReason;
        long failureAtMillis = record.mainlineFailureAtMillis;
        boolean alarmTriggered = this.alarmTriggered;
        long fallbackMillis = this.fallbackMillis;
        // When alarmTriggered is true the end time is always fallbackMillis; otherwise the
        // record's own end time is kept.
        long playbackEndedAtMillis = alarmTriggered ? fallbackMillis : record.playbackEndedAtMillis;
        boolean playedPreparedAudio = record.playedPreparedAudio || this.keepMedia;
        boolean playedFallback = record.playedFallback || this.keepAlive;
        ChenhuaPlaybackService chenhuaPlaybackService = this.service;
        RouteKind routeKind = chenhuaPlaybackService.deliveryPath;
        // The service's current route wins; the record's stored route is used only when the
        // service reports NONE.
        if (routeKind == RouteKind.NONE) {
            routeKind = record.deliveryPath;
        }
        // Only for an alarm-mode run with alarmTriggered false: a record failure time above 0 is
        // kept, and 0 or below is replaced. Example: 0 with fallbackMillis 1000 gives 1000.
        if (!alarmTriggered && Checks.equal(chenhuaPlaybackService.currentMode, "alarm")) {
            Long validFailureAt = record.mainlineFailureAtMillis > 0 ? Long.valueOf(failureAtMillis) : null;
            failureAtMillis = validFailureAt != null ? validFailureAt.longValue() : fallbackMillis;
        }
        // playback_closeout_no_media is written only for an untriggered alarm-mode run whose
        // stored reason is blank. In every other case the stored reason is kept.
        String closeoutReason = (alarmTriggered || !Checks.equal(chenhuaPlaybackService.currentMode, "alarm") || !StringUtils.isBlank(record.mainlineFailureReason)) ? failureReason : "playback_closeout_no_media";
        long resolvedFailureAt = failureAtMillis;
        RouteKind resolvedRoute = routeKind;
        // The error message follows the same rule, with a fixed user-facing message replacing a
        // blank one. The route, state, failure time, reason, played flags and end time computed
        // above are passed by position.
        return MorningRunRecord.copy$default(record, null, 0L, 0L, null, null, 0L, null, null, null, 0L, 0L, 0L, 0L, false, false, null, 0L, 0L, false, (alarmTriggered || !Checks.equal(chenhuaPlaybackService.currentMode, "alarm") || !StringUtils.isBlank(record.errorMessage)) ? errorMessage : "本次晨话未能完成播放", null, null, null, 0, null, 0L, null, null, null, null, null, 0L, null, resolvedRoute, this.state, resolvedFailureAt, closeoutReason, 0L, 0L, false, false, playedPreparedAudio, playedFallback, 0L, playbackEndedAtMillis, null, -524289, 10721);
    }
}
