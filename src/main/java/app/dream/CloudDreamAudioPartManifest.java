/*
 * Immutable description of one numbered part of a cloud dream audio track: where to fetch it, its
 * format, its byte length and an etag. equals and hashCode cover those five fields, and toString
 * also prints a ready flag that has no backing field.
 */
package app.dream;

import kotlin.jvm.internal.Intrinsics;
import androidx.activity.SharedSteps;

public final class CloudDreamAudioPartManifest {
   public final int partIndex;
   public final String audioUrl;
   public final String format;
   /**
    * Held as a long, compared by value in equals and folded into the hash through
    * SharedSteps.hashLong.
    */
   public final long byteLength;
   public final String etag;

   public CloudDreamAudioPartManifest(int partIndex, String audioUrl, String format, long byteLength, String etag) {
      this.partIndex = partIndex;
      this.audioUrl = audioUrl;
      this.format = format;
      this.byteLength = byteLength;
      this.etag = etag;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (other instanceof CloudDreamAudioPartManifest) {
         CloudDreamAudioPartManifest that = (CloudDreamAudioPartManifest)other;
         // audioUrl, format and etag may be null and are compared null-tolerantly, and partIndex
         // and byteLength by value.
         if (this.partIndex == that.partIndex && Intrinsics.areEqual(this.audioUrl, that.audioUrl)
               && Intrinsics.areEqual(this.format, that.format) && this.byteLength == that.byteLength
               && Intrinsics.areEqual(this.etag, that.etag)) {
            return true;
         }
      }
      return false;
   }

   @Override
   public final int hashCode() {
      int result = SharedSteps.hashObject(SharedSteps.hashObject(Integer.hashCode(this.partIndex) * 31, 31, this.audioUrl), 31, this.format);
      // Fields are folded in declaration order: partIndex, audioUrl, format, byteLength, then
      // etag.
      int withEtag = SharedSteps.hashObject(SharedSteps.hashLong(this.byteLength, result, 31), 31, this.etag);
      // The manifest is always ready, so "ready" hashes as the constant true.
      return Boolean.hashCode(true) + withEtag;
   }

   @Override
   public final String toString() {
      // ready=true is written as a literal, so every manifest prints as ready whatever its other
      // fields hold.
      return SharedSteps.appendValue(new StringBuilder("CloudDreamAudioPartManifest(partIndex=").append(this.partIndex)
            .append(", audioUrl=").append(this.audioUrl).append(", format=").append(this.format)
            .append(", byteLength=").append(this.byteLength).append(", etag="), this.etag, ", ready=true)");
   }
}
