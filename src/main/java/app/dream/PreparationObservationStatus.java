/*
 * A value holder that pairs a job id with a status string and an optional
 * MorningRoutineOccurrence. Equality and hashing cover all three.
 */
package app.dream;

import androidx.activity.HashCombiner;
import app.text.StringUtils;

public final class PreparationObservationStatus {

   public final String jobId;

   public final String status;

   public final MorningRoutineOccurrence occurrence;

   public PreparationObservationStatus(String str, String str2, MorningRoutineOccurrence occurrence) {
      // Only jobId is null-checked; status and occurrence are stored as given.
      str.getClass();
      this.jobId = str;
      this.status = str2;
      this.occurrence = occurrence;
   }

   @Override
   public boolean equals(Object other) {
      if(this != other) {
         if(other instanceof PreparationObservationStatus) {
            PreparationObservationStatus that = (PreparationObservationStatus)other;
            if(!StringUtils.areEqual(this.jobId, that.jobId) || !StringUtils.areEqual(this.status, that.status) || !StringUtils.areEqual(this.occurrence, that.occurrence)) {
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
      // The hash starts from jobId's hash times 31 and is combined by HashCombiner with status.
      int result = HashCombiner.hashString(this.jobId.hashCode() * 31, 31, this.status);
      MorningRoutineOccurrence occurrence = this.occurrence;
      int occurrenceHash;
      // A null occurrence adds 0 to the hash.
      if(occurrence == null) {
         occurrenceHash = 0;
      } else {
         occurrenceHash = occurrence.hashCode();
      }

      return result + occurrenceHash;
   }

   @Override
   public String toString() {
      return "PreparationObservationStatus(jobId=" + this.jobId + ", status=" + this.status + ", occurrence=" + this.occurrence + ")";
   }
}
