/*
 * A Comparator whose sort key is chosen by the kind fixed at construction. Each case casts both
 * arguments to one record type and compares a single field through PayHelper.compareNullable, so
 * mixing types within one comparator instance fails with a cast error.
 */
package app.playback;

import app.dream.AccountSession;
import app.dream.MorningTtsPart;
import app.dream.TtsAudioPart;
import app.dream.support.PayHelper;

import java.util.Comparator;

public final class KindComparator implements Comparator {
    public final int kind;

    public KindComparator(int i) {
        this.kind = i;
    }

    @Override
    public final int compare(Object t, Object t2) {
        switch (this.kind) {
            case 0:
                // The arguments are swapped here, so AccountSession values are ordered by current
                // in the reverse direction from the other kinds.
                return PayHelper.compareNullable(((AccountSession) t2).current, ((AccountSession) t).current);
            case 1:
                return PayHelper.compareNullable(((MorningBoundary) t).targetPlaybackMillis, ((MorningBoundary) t2).targetPlaybackMillis);
            case 2:
                return PayHelper.compareNullable(((TtsAudioPart) t).partIndex, ((TtsAudioPart) t2).partIndex);
            case 3:
                return PayHelper.compareNullable(((MorningTtsPart) t).partIndex, ((MorningTtsPart) t2).partIndex);
            case 4:
                // Kind 4 performs the same TtsAudioPart comparison as kind 2.
                return PayHelper.compareNullable(((TtsAudioPart) t).partIndex, ((TtsAudioPart) t2).partIndex);
            case 5:
                return PayHelper.compareNullable(((PreparationTaskKey) t).experience, ((PreparationTaskKey) t2).experience);
            default:
                // Any kind other than 0 to 5 lands here and compares TimedRecord by the nested
                // key's target playback time.
                return PayHelper.compareNullable(((TimedRecord) t).payload.key.targetPlaybackMillis, ((TimedRecord) t2).payload.key.targetPlaybackMillis);
        }
    }
}
