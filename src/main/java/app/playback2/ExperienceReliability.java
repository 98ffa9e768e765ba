/*
 * Holds one immutable snapshot of thirteen int counts and two nullable Long millisecond values.
 * The constructor copies each argument into a public final field without any validation, so
 * callers own any consistency between the counts. equals, hashCode and toString each visit the
 * same fifteen fields in constructor order, which gives the class value semantics. Any field added
 * later must be added to all four members, or equal objects could hash differently.
 */
package app.playback2;

import kotlin.jvm.internal.Intrinsics;


public final class ExperienceReliability {
   public final int acceptanceEligible;
   public final int fallbackPlayed;
   public final int foregroundPrepared;
   public final int legacyUnclassified;
   public final int manualRecords;
   /**
    * Boxed so it can be null; equals, hashCode and toString all accept null here, as they do for
    * playbackStartDelayP95Millis.
    */
   public final Long playbackStartDelayP95Millis;
   public final int playbackSucceeded;
   public final int playbackUnconfirmed;
   public final Long preparationP95Millis;
   public final int preparationSucceeded;
   public final int preparationTerminal;
   public final int records;
   public final int rescuePlayed;
   public final int playbackDue;
   public final int shortWindowRecords;

   /**
    * Arguments are positional, in the same order that equals and hashCode use, not the
    * alphabetical order of the field declarations above. Swapping two adjacent int arguments still
    * compiles, so every call site must match this order exactly.
    */
   public ExperienceReliability(int records, int acceptanceEligible, int preparationTerminal, int preparationSucceeded, int playbackDue, int playbackSucceeded, int rescuePlayed, int fallbackPlayed, int playbackUnconfirmed, int foregroundPrepared, int manualRecords, int shortWindowRecords, int legacyUnclassified, Long preparationP95Millis, Long playbackStartDelayP95Millis) {
      this.records = records;
      this.acceptanceEligible = acceptanceEligible;
      this.preparationTerminal = preparationTerminal;
      this.preparationSucceeded = preparationSucceeded;
      this.playbackDue = playbackDue;
      this.playbackSucceeded = playbackSucceeded;
      this.rescuePlayed = rescuePlayed;
      this.fallbackPlayed = fallbackPlayed;
      this.playbackUnconfirmed = playbackUnconfirmed;
      this.foregroundPrepared = foregroundPrepared;
      this.manualRecords = manualRecords;
      this.shortWindowRecords = shortWindowRecords;
      this.legacyUnclassified = legacyUnclassified;
      this.preparationP95Millis = preparationP95Millis;
      this.playbackStartDelayP95Millis = playbackStartDelayP95Millis;
   }

   @Override
   public boolean equals(Object other) {
      // The same reference skips every field check and reaches the final return true.
      if (this != other) {
         // A null argument fails instanceof, so equals(null) returns false through the else
         // branch.
         if (other instanceof ExperienceReliability) {
            // Each int field is compared in turn and the first mismatch returns false; the order
            // only affects how early the method stops.
            if (this.records != ((ExperienceReliability)other).records) {
               return false;
            }

            if (this.acceptanceEligible != ((ExperienceReliability)other).acceptanceEligible) {
               return false;
            }

            if (this.preparationTerminal != ((ExperienceReliability)other).preparationTerminal) {
               return false;
            }

            if (this.preparationSucceeded != ((ExperienceReliability)other).preparationSucceeded) {
               return false;
            }

            if (this.playbackDue != ((ExperienceReliability)other).playbackDue) {
               return false;
            }

            if (this.playbackSucceeded != ((ExperienceReliability)other).playbackSucceeded) {
               return false;
            }

            if (this.rescuePlayed != ((ExperienceReliability)other).rescuePlayed) {
               return false;
            }

            if (this.fallbackPlayed != ((ExperienceReliability)other).fallbackPlayed) {
               return false;
            }

            if (this.playbackUnconfirmed != ((ExperienceReliability)other).playbackUnconfirmed) {
               return false;
            }

            if (this.foregroundPrepared != ((ExperienceReliability)other).foregroundPrepared) {
               return false;
            }

            if (this.manualRecords != ((ExperienceReliability)other).manualRecords) {
               return false;
            }

            if (this.shortWindowRecords != ((ExperienceReliability)other).shortWindowRecords) {
               return false;
            }

            if (this.legacyUnclassified != ((ExperienceReliability)other).legacyUnclassified) {
               return false;
            }

            // The two percentile fields are boxed, so they are compared through Intrinsics.areEqual
            // rather than with !=.
            if (!Intrinsics.areEqual(this.preparationP95Millis, ((ExperienceReliability)other).preparationP95Millis)) {
               return false;
            }

            // Intrinsics.areEqual treats two nulls as equal and exactly one null as unequal, so
            // two snapshots that both lack this value still match.
            if (!Intrinsics.areEqual(this.playbackStartDelayP95Millis, ((ExperienceReliability)other).playbackStartDelayP95Millis)) {
               return false;
            }
         } else {
            return false;
         }
      }

      return true;
   }

   @Override
   public int hashCode() {
      // Seeds the hash with records times 31. Each hashInt call after it takes the next field, the
      // running result and 31, in the same field order that equals checks.
      int result = Integer.hashCode(this.records) * 31;
      result = androidx.activity.SharedSteps.hashInt(this.acceptanceEligible, result, 31);
      result = androidx.activity.SharedSteps.hashInt(this.preparationTerminal, result, 31);
      result = androidx.activity.SharedSteps.hashInt(this.preparationSucceeded, result, 31);
      result = androidx.activity.SharedSteps.hashInt(this.playbackDue, result, 31);
      result = androidx.activity.SharedSteps.hashInt(this.playbackSucceeded, result, 31);
      result = androidx.activity.SharedSteps.hashInt(this.rescuePlayed, result, 31);
      result = androidx.activity.SharedSteps.hashInt(this.fallbackPlayed, result, 31);
      result = androidx.activity.SharedSteps.hashInt(this.playbackUnconfirmed, result, 31);
      result = androidx.activity.SharedSteps.hashInt(this.foregroundPrepared, result, 31);
      result = androidx.activity.SharedSteps.hashInt(this.manualRecords, result, 31);
      result = androidx.activity.SharedSteps.hashInt(this.shortWindowRecords, result, 31);
      result = androidx.activity.SharedSteps.hashInt(this.legacyUnclassified, result, 31);
      Long preparationP95 = this.preparationP95Millis;
      // A null value contributes 0 before the multiply by 31; for example, a value of 1500L adds
      // Long.hashCode(1500), which is 1500.
      result = (result + (preparationP95 == null ? 0 : preparationP95.hashCode())) * 31;
      Long playbackStartDelayP95 = this.playbackStartDelayP95Millis;
      // The last field is added without a further multiply, so the hash ends on this term.
      return result + (playbackStartDelayP95 != null ? playbackStartDelayP95.hashCode() : 0);
   }

   @Override
   public String toString() {
      // The fields are copied into locals before the string is built. The output reads like
      // ExperienceReliability(records=3, acceptanceEligible=2, ..., preparationP95Millis=null,
      // playbackStartDelayP95Millis=820).
      int records = this.records;
      int acceptanceEligible = this.acceptanceEligible;
      int preparationTerminal = this.preparationTerminal;
      int preparationSucceeded = this.preparationSucceeded;
      int playbackDue = this.playbackDue;
      int playbackSucceeded = this.playbackSucceeded;
      int rescuePlayed = this.rescuePlayed;
      int fallbackPlayed = this.fallbackPlayed;
      int playbackUnconfirmed = this.playbackUnconfirmed;
      int foregroundPrepared = this.foregroundPrepared;
      int manualRecords = this.manualRecords;
      int shortWindowRecords = this.shortWindowRecords;
      int legacyUnclassified = this.legacyUnclassified;
      Long preparationP95Millis = this.preparationP95Millis;
      Long playbackStartDelayP95Millis = this.playbackStartDelayP95Millis;
      StringBuilder builder = new StringBuilder();
      builder.append("ExperienceReliability(records=");
      builder.append(records);
      builder.append(", acceptanceEligible=");
      builder.append(acceptanceEligible);
      builder.append(", preparationTerminal=");
      builder.append(preparationTerminal);
      builder.append(", preparationSucceeded=");
      builder.append(preparationSucceeded);
      builder.append(", playbackDue=");
      builder.append(playbackDue);
      builder.append(", playbackSucceeded=");
      builder.append(playbackSucceeded);
      builder.append(", rescuePlayed=");
      builder.append(rescuePlayed);
      builder.append(", fallbackPlayed=");
      builder.append(fallbackPlayed);
      builder.append(", playbackUnconfirmed=");
      builder.append(playbackUnconfirmed);
      builder.append(", foregroundPrepared=");
      builder.append(foregroundPrepared);
      builder.append(", manualRecords=");
      builder.append(manualRecords);
      builder.append(", shortWindowRecords=");
      builder.append(shortWindowRecords);
      builder.append(", legacyUnclassified=");
      builder.append(legacyUnclassified);
      builder.append(", preparationP95Millis=");
      // StringBuilder.append given a null Long writes the text null instead of throwing.
      builder.append(preparationP95Millis);
      builder.append(", playbackStartDelayP95Millis=");
      builder.append(playbackStartDelayP95Millis);
      builder.append(")");
      return builder.toString();
   }
}
