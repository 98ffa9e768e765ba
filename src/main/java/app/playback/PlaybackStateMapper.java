/*
 * Finalizes either a MorningRunRecord (kind 0) or a DreamSessionState (any other kind).
 * overrideEnabled picks the mode. When it is false, the playback result is forced to ERROR (and
 * the session status to FAILED), and the mainline failure time and reason are kept as found. When
 * it is true, result and status are kept, and a missing failure time or blank reason is filled
 * from fallbackValue and fallbackText. In both modes, the service's delivery path wins unless it
 * is NONE, and a blank error is filled from fallbackText.
 */
package app.playback;

import app.dream.MorningRunRecord;
import app.dream.PlaybackState;
import app.dream.RouteKind;
import app.dream.RunLogStore;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;
import app.dream3.DreamUtils;
import cn.alravio.chenhua.ChenhuaPlaybackService;
import functions.Mapper;
import app.text.StringUtils;

public final class PlaybackStateMapper implements Mapper {
    public final int kind;
    public final boolean overrideEnabled;
    public final ChenhuaPlaybackService service;
    public final long fallbackValue;
    public final String fallbackText;

    public PlaybackStateMapper(boolean overrideEnabled, ChenhuaPlaybackService service, long fallbackValue, String fallbackText, int kind) {
        this.kind = kind;
        this.overrideEnabled = overrideEnabled;
        this.service = service;
        this.fallbackValue = fallbackValue;
        this.fallbackText = fallbackText;
    }

    @Override // functions.Mapper
    public final Object invoke(Object obj) {
        Long failureAt;
        PlaybackState playbackState;
        switch (this.kind) {
            case 0:
                MorningRunRecord morningRunRecord = (MorningRunRecord) obj;
                boolean override = this.overrideEnabled;
                PlaybackState recordPlaybackState = morningRunRecord.playbackResult;
                if (!override) {
                    // Without override, the record's own playback result is discarded.
                    recordPlaybackState = PlaybackState.ERROR;
                }
                RouteKind routeKind = this.service.deliveryPath;
                // When the service holds NONE, the path already stored in the record is kept.
                if (routeKind == RouteKind.NONE) {
                    routeKind = morningRunRecord.deliveryPath;
                }
                long failureAtMillis = morningRunRecord.mainlineFailureAtMillis;
                if (override) {
                    // Only a positive timestamp counts as present. For example, 0 with
                    // fallbackValue 5000 becomes 5000, while 1200 stays 1200. With override off,
                    // the raw value is kept, even 0.
                    failureAt = failureAtMillis > 0 ? Long.valueOf(failureAtMillis) : null;
                    failureAtMillis = failureAt != null ? failureAt.longValue() : this.fallbackValue;
                }
                String failureReason = morningRunRecord.mainlineFailureReason;
                // A blank reason is filled only in override mode; otherwise it stays blank.
                if (override && StringUtils.isBlank(failureReason)) {
                    Object lock = RunLogStore.LOCK;
                    // The record branch passes the fallback text through redactSecrets before
                    // storing it.
                    failureReason = DreamUtils.redactSecrets(this.fallbackText);
                }
                String errorMessage = morningRunRecord.errorMessage;
                // The error message is filled whatever overrideEnabled is.
                if (StringUtils.isBlank(errorMessage)) {
                    Object logLock = RunLogStore.LOCK;
                    errorMessage = DreamUtils.redactSecrets(this.fallbackText);
                }
                // The final two integers are copy$default default masks for this positional
                // argument list and must track any change to it.
                return MorningRunRecord.copy$default(morningRunRecord, null, 0L, 0L, null, null, 0L, null, null, null, 0L, 0L, 0L, 0L, false, false, null, 0L, 0L, false, errorMessage, null, null, null, 0, null, 0L, null, null, null, null, null, 0L, null, routeKind, recordPlaybackState, failureAtMillis, failureReason, 0L, 0L, false, false, false, false, 0L, 0L, null, -524289, 16353);
            default:
                DreamSessionState sessionState = (DreamSessionState) obj;
                boolean sessionOverride = this.overrideEnabled;
                // With override off, the session is marked FAILED no matter what status it held.
                DreamSessionStatus status = sessionOverride ? sessionState.status : DreamSessionStatus.FAILED;
                if (sessionOverride) {
                    playbackState = sessionState.playbackResult;
                } else {
                    playbackState = PlaybackState.ERROR;
                }
                RouteKind sessionRoute = this.service.deliveryPath;
                if (sessionRoute == RouteKind.NONE) {
                    sessionRoute = sessionState.deliveryPath;
                }
                // Same positive-only rule as the record branch: a non-positive time becomes
                // fallbackValue when override is on.
                long sessionFailureAtMillis = sessionState.mainlineFailureAtMillis;
                if (sessionOverride) {
                    failureAt = sessionFailureAtMillis > 0 ? Long.valueOf(sessionFailureAtMillis) : null;
                    sessionFailureAtMillis = failureAt != null ? failureAt.longValue() : this.fallbackValue;
                }
                String sessionFailureReason = sessionState.mainlineFailureReason;
                if (sessionOverride && StringUtils.isBlank(sessionFailureReason)) {
                    // Unlike the record branch, the session branch stores fallbackText as given,
                    // without redactSecrets.
                    sessionFailureReason = this.fallbackText;
                }
                String sessionError = sessionState.error;
                if (StringUtils.isBlank(sessionError)) {
                    sessionError = this.fallbackText;
                }
                // Masks again select which positions keep the session's existing values; only
                // status, error, route, result and the two failure fields are replaced.
                return DreamSessionState.copy$default(sessionState, null, 0L, status, 0L, false, null, null, sessionError, null, null, null, 0L, 0L, 0L, null, null, null, null, null, null, null, null, 0L, 0L, 0L, null, null, null, null, null, 0L, 0L, null, null, null, null, 0L, null, sessionRoute, playbackState, sessionFailureAtMillis, sessionFailureReason, 0L, 0L, false, 0L, -265, 61695);
        }
    }
}
