/*
 * Comparator that orders dream session states or morning run records by a time the MorningHub
 * picks from each item's playback end, playback start and creation times; mode 0 handles session
 * states and any other mode handles run records. Both branches pass the second item's time first,
 * so the result is the reverse of compareNullable's own order.
 */
package app.dream;

import app.dream.session.DreamSessionState;
import app.dream.support.PayHelper;
import app.morning.MorningHub;
import java.util.Comparator;

public final class TimelineComparator implements Comparator {
    public final int mode;

    public final MorningHub timeline;

    public TimelineComparator(MorningHub timeline, int mode) {
        this.mode = mode;

        this.timeline = timeline;
    }

    @Override
    public final int compare(Object a, Object b) {
        // Items must match the mode's type, otherwise the casts throw ClassCastException.
        switch (mode) {
            case 0:
                DreamSessionState other = (DreamSessionState) b;
                MorningHub hub = this.timeline;
                long otherTime = other.playbackEndedAtMillis;
                long otherTime1 = other.playbackStartedAtMillis;
                long otherTime2 = other.createdAtMillis;
                // Each side's time is picked by the hub from playback end, playback start and
                // creation time, and the result may be null.
                Long selectedOtherTime = MorningHub.pickTime(hub, otherTime, otherTime1, otherTime2);
                DreamSessionState current = (DreamSessionState) a;
                Long selectedCurrentTime = MorningHub.pickTime(hub, current.playbackEndedAtMillis, current.playbackStartedAtMillis, current.createdAtMillis);
                // The arguments are swapped so b's time comes first; e.g. if compareNullable sorts
                // ascending, later times sort ahead.
                return PayHelper.compareNullable(selectedOtherTime, selectedCurrentTime);
            default:
                // Same logic as mode 0 for MorningRunRecord; a null picked time is left to
                // compareNullable.
                MorningRunRecord otherRecord = (MorningRunRecord) b;
                MorningHub hub2 = this.timeline;
                long otherRecordTime = otherRecord.playbackEndedAtMillis;
                long otherRecordTime1 = otherRecord.playbackStartedAtMillis;
                long otherRecordTime2 = otherRecord.createdAtMillis;
                Long selectedRecordOtherTime = MorningHub.pickTime(hub2, otherRecordTime, otherRecordTime1, otherRecordTime2);
                MorningRunRecord record = (MorningRunRecord) a;
                Long selectedRecordTime = MorningHub.pickTime(hub2, record.playbackEndedAtMillis, record.playbackStartedAtMillis, record.createdAtMillis);
                return PayHelper.compareNullable(selectedRecordOtherTime, selectedRecordTime);
        }
    }
}
