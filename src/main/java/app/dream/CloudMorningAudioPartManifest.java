/*
 * Immutable description of one indexed audio part with a URL, format, byte length, tag and ready
 * flag; equals, hashCode and toString all use the same six fields, so equal manifests hash alike.
 */
package app.dream;

import kotlin.jvm.internal.Intrinsics;


public final class CloudMorningAudioPartManifest {
  public final int partIndex;
  public final String audioUrl;
  public final String format;
  public final long byteLength;
  public final String etag;
  public final boolean ready;

  /**
   * Parameters follow the field order, unlike CloudJobExpediteResult.
   */
  public CloudMorningAudioPartManifest(
      int partIndex, String audioUrl, String format, long byteLength, String etag, boolean ready) {
    this.partIndex = partIndex;
    this.audioUrl = audioUrl;
    this.format = format;
    this.byteLength = byteLength;
    this.etag = etag;
    this.ready = ready;
  }

  @Override
  public final boolean equals(Object o) {
    if (this != o) {
      if (o instanceof CloudMorningAudioPartManifest) {
        CloudMorningAudioPartManifest other = (CloudMorningAudioPartManifest) o;
        // audioUrl and etag are compared through Intrinsics.areEqual. format uses format.equals and
        // must be non-null.
        if (partIndex == other.partIndex
            && Intrinsics.areEqual(audioUrl, other.audioUrl)
            && format.equals(other.format)
            && byteLength == other.byteLength
            && Intrinsics.areEqual(etag, other.etag)
            && ready == other.ready) {
          return true;
        }
      }
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    // Starts from partIndex's hash times 31 and folds in audioUrl, then format, with 31 as each
    // step's multiplier.
    int hash =
        androidx.activity.SharedSteps.hashObject(
            androidx.activity.SharedSteps.hashObject(Integer.hashCode(partIndex) * 31, 31, audioUrl), 31, format);
    // Continues with byteLength and then etag on the running hash; the ready flag's hash is added
    // last without multiplying.
    int withEtag =
        androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashLong(byteLength, hash, 31), 31, etag);
    return Boolean.hashCode(ready) + withEtag;
  }

  @Override
  public final String toString() {
    // If audioUrl or etag is null, StringBuilder.append writes the text null.
    return androidx.activity.SharedSteps.appendBoolean(
        new StringBuilder("CloudMorningAudioPartManifest(partIndex=")
            .append(partIndex)
            .append(", audioUrl=")
            .append(audioUrl)
            .append(", format=")
            .append(format)
            .append(", byteLength=")
            .append(byteLength)
            .append(", etag=")
            .append(etag)
            .append(", ready="),
        ready,
        ')');
  }
}
