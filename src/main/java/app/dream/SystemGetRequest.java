/*
 * A value holder describing one HTTP GET. It holds the URL, a header map, a byte limit, an owner
 * id, a TimeBudget, an absolute elapsed-realtime deadline and a diagnostic round id. Equality,
 * hashing and the string form cover all seven fields.
 */
package app.dream;

import androidx.activity.HashCombiner;
import app.text.StringUtils;
import java.util.Map;

public final class SystemGetRequest {

   public final String url;

   public final Map headers;

   public final int maxBytes;

   public final String ownerId;

   public final TimeBudget deadline;

   public final long requestDeadlineElapsedRealtimeMillis;

   public final String diagnosticRoundId;

   /**
    * url, ownerId and diagnosticRoundId are null-checked with getClass(). headers and deadline are
    * not checked, but equals and hashCode call methods on them, so both must be non-null for those
    * methods to work.
    */
   public SystemGetRequest(String url, Map headers, int maxBytes, String ownerId, TimeBudget deadline, long requestDeadlineElapsedRealtimeMillis, String diagnosticRoundId) {
      url.getClass();
      ownerId.getClass();
      diagnosticRoundId.getClass();
      this.url = url;
      this.headers = headers;
      this.maxBytes = maxBytes;
      this.ownerId = ownerId;
      this.deadline = deadline;
      this.requestDeadlineElapsedRealtimeMillis = requestDeadlineElapsedRealtimeMillis;
      this.diagnosticRoundId = diagnosticRoundId;
   }

   @Override
   public boolean equals(Object other) {
      if(this != other) {
         if(other instanceof SystemGetRequest) {
            SystemGetRequest that = (SystemGetRequest)other;
            // deadline is compared by reference. Two requests holding separate TimeBudget objects
            // are unequal even if those objects would compare equal.
            if(!StringUtils.areEqual(this.url, that.url) || !this.headers.equals(that.headers) || this.maxBytes != that.maxBytes || !StringUtils.areEqual(this.ownerId, that.ownerId) || this.deadline != that.deadline || this.requestDeadlineElapsedRealtimeMillis != that.requestDeadlineElapsedRealtimeMillis || !StringUtils.areEqual(this.diagnosticRoundId, that.diagnosticRoundId)) {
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
      int result = this.url.hashCode() * 31;
      // The header map's hash is added before multiplying by 31, so its place in the chain matches
      // its order in equals.
      result = (this.headers.hashCode() + result) * 31;
      result = HashCombiner.hashString(HashCombiner.hashInt(this.maxBytes, result, 31), 31, this.ownerId);
      // Uses deadline.hashCode(), which stays consistent with the reference comparison in equals
      // because identical objects share one hash.
      result = (this.deadline.hashCode() + result) * 31;
      result = HashCombiner.hashLong(this.requestDeadlineElapsedRealtimeMillis, result, 31);
      // diagnosticRoundId's hash is added last, with no further multiply.
      return this.diagnosticRoundId.hashCode() + result;
   }

   @Override
   public String toString() {
      // The string includes the full header map.
      StringBuilder builder = new StringBuilder("SystemGetRequest(url=");
      builder.append(this.url);
      builder.append(", headers=");
      builder.append(this.headers);
      builder.append(", maxBytes=");
      builder.append(this.maxBytes);
      builder.append(", ownerId=");
      builder.append(this.ownerId);
      builder.append(", deadline=");
      builder.append(this.deadline);
      builder.append(", requestDeadlineElapsedRealtimeMillis=");
      builder.append(this.requestDeadlineElapsedRealtimeMillis);
      builder.append(", diagnosticRoundId=");
      builder.append(this.diagnosticRoundId);
      builder.append(')');
      return builder.toString();
   }
}
