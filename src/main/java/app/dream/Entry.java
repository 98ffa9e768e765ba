/*
 * Immutable triple of an epoch number, a TimeBudget deadline and a PreparationStartCheck.
 */
package app.dream;

import app.playback.PreparationStartCheck;

public final class Entry {
   public final long epoch;
   public final TimeBudget deadline;
   public final PreparationStartCheck current;

   public Entry(long epoch, TimeBudget deadline, PreparationStartCheck current) {
      this.epoch = epoch;
      this.deadline = deadline;
      this.current = current;
   }

   @Override
   public String toString() {
      return "Entry(epoch=" + this.epoch + ", deadline=" + this.deadline + ", current=" + this.current + ')';
   }

   @Override
   public int hashCode() {
      int result = Long.hashCode(this.epoch);
      result = result * 31 + this.deadline.hashCode();
      result = result * 31 + this.current.hashCode();
      return result;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof Entry)) {
         return false;
      } else {
         Entry that = (Entry)other;
         // deadline and current are compared by identity rather than equals, so entries holding
         // distinct but equal-valued objects are unequal. hashCode calls hashCode on both, so
         // neither may be null.
         if (this.epoch != that.epoch) {
            return false;
         } else if (this.deadline != that.deadline) {
            return false;
         } else {
            return this.current == that.current;
         }
      }
   }
}
