/*
 * Immutable value record of how a playback finished. It holds the end time, the resulting state,
 * which of the playback, prepared and fallback paths had been started, and whether the scheduled
 * round is to be finalized. Equality, hashing and text form cover all six fields.
 */
package app.playback;

import app.dream.PlaybackState;

public final class PlaybackFinishObservation {
   public final long endedAtMillis;
   public final PlaybackState result;
   public final boolean playbackWasStarted;
   public final boolean preparedWasStarted;
   public final boolean fallbackWasStarted;
   public final boolean finalizeScheduledRound;

   public PlaybackFinishObservation(long endedAtMillis, PlaybackState result, boolean playbackWasStarted, boolean preparedWasStarted, boolean fallbackWasStarted, boolean finalizeScheduledRound) {
      this.endedAtMillis = endedAtMillis;
      this.result = result;
      this.playbackWasStarted = playbackWasStarted;
      this.preparedWasStarted = preparedWasStarted;
      this.fallbackWasStarted = fallbackWasStarted;
      this.finalizeScheduledRound = finalizeScheduledRound;
   }

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         if (!(other instanceof PlaybackFinishObservation)) {
            return false;
         }

         PlaybackFinishObservation observation = (PlaybackFinishObservation) other;
         // result is compared by reference rather than with equals, so two observations are equal
         // only when they hold the same state object; the other five fields are compared by value.
         if (this.endedAtMillis != observation.endedAtMillis || this.result != observation.result || this.playbackWasStarted != observation.playbackWasStarted || this.preparedWasStarted != observation.preparedWasStarted || this.fallbackWasStarted != observation.fallbackWasStarted || this.finalizeScheduledRound != observation.finalizeScheduledRound) {
            return false;
         }
      }

      return true;
   }

   @Override
   public final int hashCode() {
      // Fields are folded in declaration order with multiplier 31; result.hashCode() is called
      // directly, so hashing needs a non-null result, while equals and toString do not.
      int hash = Long.hashCode(this.endedAtMillis) * 31;
      int combined = androidx.activity.SharedSteps.hashBoolean(androidx.activity.SharedSteps.hashBoolean(androidx.activity.SharedSteps.hashBoolean((this.result.hashCode() + hash) * 31, 31, this.playbackWasStarted), 31, this.preparedWasStarted), 31, this.fallbackWasStarted);
      return Boolean.hashCode(this.finalizeScheduledRound) + combined;
   }

   @Override
   public final String toString() {
      return androidx.activity.SharedSteps.appendBoolean(
         new StringBuilder("PlaybackFinishObservation(endedAtMillis=").append(this.endedAtMillis).append(", result=").append(this.result).append(", playbackWasStarted=").append(this.playbackWasStarted).append(", preparedWasStarted=").append(this.preparedWasStarted).append(", fallbackWasStarted=").append(this.fallbackWasStarted).append(", finalizeScheduledRound="),
         this.finalizeScheduledRound,
         ')'
      );
   }
}
