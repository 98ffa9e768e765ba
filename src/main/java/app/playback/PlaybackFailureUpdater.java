/*
 * Turns a session or morning run record into a failed-playback record for one run. kind 0 handles
 * DreamSessionState and any other kind MorningRunRecord; both leave the record untouched when it
 * targets another playback time or is superseded. Otherwise the copy keeps an earlier recorded
 * failure time and reason when present, falls back to the constructor's values, fills a default
 * error text when none exists and sets playback state to ERROR.
 */
package app.playback;

import app.dream.MorningRunRecord;
import app.dream.PlaybackState;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;
import kotlin.jvm.functions.Function1;

public final class PlaybackFailureUpdater implements functions.Mapper {
    public final int kind;
    public final long runId;
    /**
     * Used as the failure time only when the record has no positive mainlineFailureAtMillis.
     */
    public final long fallbackEndedAtMillis;
    public final String fallbackReason;

    public PlaybackFailureUpdater(int i, long j, long j2, String str) {
        this.kind = i;
        this.runId = j;
        this.fallbackEndedAtMillis = j2;
        this.fallbackReason = str;
    }

    @Override
    public final Object invoke(Object obj) {
        int i = this.kind;
        String str = this.fallbackReason;
        long j = this.fallbackEndedAtMillis;
        long j2 = this.runId;
        switch (i) {
            case 0:
                DreamSessionState dreamSessionState = (DreamSessionState) obj;
                // Guard: runId must match the record's target playback time and the record must
                // not be superseded; otherwise it is returned as is.
                if (dreamSessionState.targetPlaybackMillis != j2 || dreamSessionState.superseded) {
                    return dreamSessionState;
                }
                long j3 = dreamSessionState.mainlineFailureAtMillis;
                // A recorded time of 0 or below counts as none. For example, 0 with
                // fallbackEndedAtMillis 5000 gives 5000, while 1200 gives 1200.
                Long valueOf = j3 > 0 ? Long.valueOf(j3) : null;
                long longValue = valueOf != null ? valueOf.longValue() : j;
                String str2 = dreamSessionState.mainlineFailureReason;
                // The record's own endReason is kept unless app.text.StringUtils.isBlank holds for it. Only then does
                // fallbackReason apply.
                if (!app.text.StringUtils.isBlank(str2)) {
                    str = str2;
                }
                String str3 = dreamSessionState.error;
                // The existing error is kept unless app.text.StringUtils.isBlank holds for it. Only then is a fixed
                // default message used.
                if (app.text.StringUtils.isBlank(str3)) {
                    str3 = "本次晚梦未能完成播放";
                }
                // The dream copy sets status FAILED, the chosen error, playback state ERROR, the
                // failure time and the reason.
                return DreamSessionState.copy$default(dreamSessionState, null, 0L, DreamSessionStatus.FAILED, 0L, false, null, null, str3, null, null, null, 0L, 0L, 0L, null, null, null, null, null, null, null, null, 0L, 0L, 0L, null, null, null, null, null, 0L, 0L, null, null, null, null, 0L, null, null, PlaybackState.ERROR, longValue, str, 0L, 0L, false, 0L, -265, 61951);
            default:
                MorningRunRecord morningRunRecord = (MorningRunRecord) obj;
                if (morningRunRecord.targetPlaybackMillis != j2 || morningRunRecord.superseded) {
                    return morningRunRecord;
                }
                // Same rules as the dream branch: a positive recorded failure time and a non-blank
                // recorded reason win over the constructor's values.
                long j4 = morningRunRecord.mainlineFailureAtMillis;
                Long valueOf2 = j4 > 0 ? Long.valueOf(j4) : null;
                long longValue2 = valueOf2 != null ? valueOf2.longValue() : j;
                String str4 = morningRunRecord.mainlineFailureReason;
                if (!app.text.StringUtils.isBlank(str4)) {
                    str = str4;
                }
                String str5 = morningRunRecord.errorMessage;
                if (app.text.StringUtils.isBlank(str5)) {
                    str5 = "本次晨话未能完成播放";
                }
                // The morning copy sets errorMessage, playback state ERROR, failure time and
                // reason; no status enum is passed here, unlike the dream branch.
                return MorningRunRecord.copy$default(morningRunRecord, null, 0L, 0L, null, null, 0L, null, null, null, 0L, 0L, 0L, 0L, false, false, null, 0L, 0L, false, str5, null, null, null, 0, null, 0L, null, null, null, null, null, 0L, null, null, PlaybackState.ERROR, longValue2, str, 0L, 0L, false, false, false, false, 0L, 0L, null, -524289, 16355);
        }
    }
}
