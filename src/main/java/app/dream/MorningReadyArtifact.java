/*
 * An immutable value record for a morning run whose script and audio are ready. It holds
 * identifiers, scheduling and commit times, JSON snapshots, script text, audio locations and the
 * PickupTrigger that marked it ready. equals compares every field, using StringUtils.areEqual for
 * strings and the parts list and == for numbers and the trigger. hashCode folds the same fields in
 * the same order with multiplier 31, so values that are equal also hash equal.
 */
package app.dream;

import androidx.activity.HashCombiner;
import app.text.StringUtils;
import java.util.List;

public final class MorningReadyArtifact {

   public final String runId;

   public final long targetPlaybackMillis;

   public final long executeAtMillis;

   public final long scheduleVersion;

   public final String snapshotJson;

   public final String scriptJobId;

   public final String scriptTitle;

   public final String scriptText;

   public final String searchMetaJson;

   public final String audioPath;

   public final List audioParts;

   public final String audioManifestJson;

   public final String reviewAudioPath;

   public final long committedAtMillis;

   public final PickupTrigger readyOrigin;

   /**
    * snapshotJson, scriptJobId, scriptTitle, searchMetaJson and readyOrigin are null-checked with
    * getClass(), which throws before any field is assigned. runId, scriptText, audioPath, parts,
    * audioManifestJson and reviewAudioPath are stored without a check.
    */
   public MorningReadyArtifact(String str, long targetPlaybackMillis, long executeAtMillis, long scheduleVersion, String snapshotJson, String scriptJobId, String scriptTitle, String scriptText, String searchMetaJson, String audioPath, List parts, String audioManifestJson, String reviewAudioPath, long committedAtMillis, PickupTrigger readyOrigin) {
      snapshotJson.getClass();
      scriptJobId.getClass();
      scriptTitle.getClass();
      searchMetaJson.getClass();
      readyOrigin.getClass();
      this.runId = str;
      this.targetPlaybackMillis = targetPlaybackMillis;
      this.executeAtMillis = executeAtMillis;
      this.scheduleVersion = scheduleVersion;
      this.snapshotJson = snapshotJson;
      this.scriptJobId = scriptJobId;
      this.scriptTitle = scriptTitle;
      this.scriptText = scriptText;
      this.searchMetaJson = searchMetaJson;
      this.audioPath = audioPath;
      this.audioParts = parts;
      this.audioManifestJson = audioManifestJson;
      this.reviewAudioPath = reviewAudioPath;
      this.committedAtMillis = committedAtMillis;
      this.readyOrigin = readyOrigin;
   }

   public final long getCommittedAtMillis()  {
      return committedAtMillis;
   }

   public final String getReviewAudioPath()  {
      return reviewAudioPath;
   }

   @Override
   public boolean equals(Object other) {
      // The same reference short-circuits to true without comparing any fields.
      if(this != other) {
         if(other instanceof MorningReadyArtifact) {
            MorningReadyArtifact that = (MorningReadyArtifact)other;
            // One differing field is enough to return false. readyOrigin is compared by reference,
            // not with equals().
            if(!StringUtils.areEqual(this.runId, that.runId) || this.targetPlaybackMillis != that.targetPlaybackMillis || this.executeAtMillis != that.executeAtMillis || this.scheduleVersion != that.scheduleVersion || !StringUtils.areEqual(this.snapshotJson, that.snapshotJson) || !StringUtils.areEqual(this.scriptJobId, that.scriptJobId) || !StringUtils.areEqual(this.scriptTitle, that.scriptTitle) || !StringUtils.areEqual(this.scriptText, that.scriptText) || !StringUtils.areEqual(this.searchMetaJson, that.searchMetaJson) || !StringUtils.areEqual(this.audioPath, that.audioPath) || !StringUtils.areEqual(this.audioParts, that.audioParts) || !StringUtils.areEqual(this.audioManifestJson, that.audioManifestJson) || !StringUtils.areEqual(this.reviewAudioPath, that.reviewAudioPath) || this.committedAtMillis != that.committedAtMillis || this.readyOrigin != that.readyOrigin) {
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
      // The chain starts from runId's hash times 31. Each following HashCombiner call receives the
      // running value and 31 along with the next field.
      int result = this.runId.hashCode() * 31;
      result = HashCombiner.hashLong(this.targetPlaybackMillis, result, 31);
      result = HashCombiner.hashLong(this.executeAtMillis, result, 31);
      // The nested calls read inside-out: scheduleVersion first, then snapshotJson, scriptJobId,
      // scriptTitle, scriptText, searchMetaJson and audioPath, which matches the field order in
      // equals.
      int textHash = HashCombiner.hashString(HashCombiner.hashString(HashCombiner.hashString(HashCombiner.hashString(HashCombiner.hashString(HashCombiner.hashString(HashCombiner.hashLong(this.scheduleVersion, result, 31), 31, this.snapshotJson), 31, this.scriptJobId), 31, this.scriptTitle), 31, this.scriptText), 31, this.searchMetaJson), 31, this.audioPath);
      // Continues the chain with audioParts, then audioManifestJson, then reviewAudioPath.
      int audioHash = HashCombiner.hashString(HashCombiner.hashString(HashCombiner.hashList(this.audioParts, textHash, 31), 31, this.audioManifestJson), 31, this.reviewAudioPath);
      int committedHash = HashCombiner.hashLong(this.committedAtMillis, audioHash, 31);
      // readyOrigin's hash is added last, with no further multiply.
      return this.readyOrigin.hashCode() + committedHash;
   }

   @Override
   public String toString() {
      // Prints the full scriptText and every JSON field, so the output can be very long.
      return "MorningReadyArtifact(runId=" + this.runId + ", targetPlaybackMillis=" + this.targetPlaybackMillis + ", executeAtMillis=" + this.executeAtMillis + ", scheduleVersion=" + this.scheduleVersion + ", snapshotJson=" + this.snapshotJson + ", scriptJobId=" + this.scriptJobId + ", scriptTitle=" + this.scriptTitle + ", scriptText=" + this.scriptText + ", searchMetaJson=" + this.searchMetaJson + ", audioPath=" + this.audioPath + ", audioParts=" + this.audioParts + ", audioManifestJson=" + this.audioManifestJson + ", reviewAudioPath=" + this.reviewAudioPath + ", committedAtMillis=" + this.committedAtMillis + ", readyOrigin=" + this.readyOrigin + ")";
   }
}
