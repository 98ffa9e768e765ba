/*
 * Mapper that marks a MorningRunRecord as having failed to start the playback service. It keeps
 * any existing failure time and reason and fills in only the ones that are missing.
 */
package app.playback;

import app.text.StringUtils;
import app.dream.MorningRunRecord;
import functions.Mapper;

import cn.alravio.chenhua.AlarmReceiver;

public final class PlaybackStartFailureTransform implements Mapper {
    public final long fallbackMillis;

    public PlaybackStartFailureTransform(long j) {
        this.fallbackMillis = j;
    }

    @Override
    public final Object invoke(Object obj) {
        MorningRunRecord record = (MorningRunRecord) obj;
        int i = AlarmReceiver.DEFAULT_VALUE;
        record.getClass();
        long j = record.mainlineFailureAtMillis;
        Long validFailureAt = Long.valueOf(j);
        // A stored time of 0 or below counts as missing. Example: 0 with fallbackMillis 5000 gives
        // 5000.
        if (j <= 0) {
            validFailureAt = null;
        }
        long failureAtMillis = validFailureAt != null ? validFailureAt.longValue() : this.fallbackMillis;
        String str = record.mainlineFailureReason;
        // A blank stored reason becomes playback_service_start_failed; a non-blank one is kept as
        // is.
        return MorningRunRecord.copy$default(record, null, 0L, 0L, null, null, 0L, null, null, null, 0L, 0L, 0L, 0L, false, false, null, 0L, 0L, false, null, null, null, null, 0, null, 0L, null, null, null, null, null, 0L, null, null, null, failureAtMillis, StringUtils.isBlank(str) ? "playback_service_start_failed" : str, 0L, 0L, false, false, false, false, 0L, 0L, null, -1, 16359);
    }
}
