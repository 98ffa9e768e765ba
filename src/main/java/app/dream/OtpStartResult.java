/*
 * A value holder for the result of starting an OTP: challenge id, phone tail and expiry time, with
 * equality, hashing and string form over all three.
 */
package app.dream;

import androidx.activity.HashCombiner;

public final class OtpStartResult {

   public final String challengeId;

   public final String phoneTail;

   public final long expiresAtMillis;

   /**
    * The argument order is expiry, challengeId, phoneTail, which differs from the field order.
    * equals and hashCode call methods on both strings, so both must be non-null.
    */
   public OtpStartResult(long l, String str, String str2) {
      this.challengeId = str;
      this.phoneTail = str2;
      this.expiresAtMillis = l;
   }

   @Override
   public boolean equals(Object other) {
      if(this != other) {
         if(other instanceof OtpStartResult) {
            OtpStartResult that = (OtpStartResult)other;
            if(!this.challengeId.equals(that.challengeId) || !this.phoneTail.equals(that.phoneTail) || this.expiresAtMillis != that.expiresAtMillis) {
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
      // The hash is challengeId's hash times 31, combined by HashCombiner with phoneTail and then
      // added to Long.hashCode of the expiry.
      return Long.hashCode(this.expiresAtMillis) + HashCombiner.hashString(this.challengeId.hashCode() * 31, 31, this.phoneTail);
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder("OtpStartResult(challengeId=");
      builder.append(this.challengeId);
      builder.append(", phoneTail=");
      builder.append(this.phoneTail);
      builder.append(", expiresAtMillis=");
      // appendLong writes the expiry and the closing ')' and returns the finished string.
      return HashCombiner.appendLong(builder, this.expiresAtMillis, ')');
   }
}
