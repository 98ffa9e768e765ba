/*
 * A comparator that reduces each MorningRunRecord to a single long timestamp and passes the two
 * timestamps to PayHelper.compareNullable.
 */
package app.playback2;

import app.dream.MorningRunRecord;
import app.dream.support.PayHelper;

import java.util.Comparator;

// Orders records by their target playback time when positive, otherwise by creation time.
public final class ReliabilityOrder implements Comparator<MorningRunRecord> {
   @Override
   public int compare(MorningRunRecord first, MorningRunRecord second) {
      Long firstTarget = first.targetPlaybackMillis;
      Long firstPositive;
      // Zero and negative targets both count as unset. For example, a record with target 0 and
      // createdAtMillis 1000 is compared as 1000.
      if (firstTarget > 0L) {
         firstPositive = firstTarget;
      } else {
         firstPositive = null;
      }

      long firstTime;
      if (firstPositive != null) {
         firstTime = firstPositive;
      } else {
         firstTime = first.createdAtMillis;
      }

      Long secondTarget = second.targetPlaybackMillis;
      Long secondPositive;
      if (secondTarget > 0L) {
         secondPositive = secondTarget;
      } else {
         secondPositive = null;
      }

      long secondTime;
      if (secondPositive != null) {
         secondTime = secondPositive;
      } else {
         secondTime = second.createdAtMillis;
      }

      return PayHelper.compareNullable(firstTime, secondTime);
   }
}
