/*
 * Immutable copy of a routine's morning settings: style, duration, topics, custom request, city,
 * voice, background music, playback time and the moment it was taken. The constructor rejects null
 * for its six reference fields, and toRequest turns the snapshot into a MorningPrepConfig carrying
 * the same values. equals, hashCode and toString cover all eleven fields.
 */
package app.playback;

import app.text.StringUtils;

import java.util.Set;

public final class RoutineSnapshot {
   public final String scriptStyle;
   public final int targetDurationSeconds;
   /**
    * Stored as passed, without a copy, so later changes to the caller's set show through this
    * snapshot.
    */
   public final Set topics;
   public final String customRequest;
   public final String locationCity;
   public final boolean cityAware;
   public final String voiceId;
   public final String bgmId;
   /**
    * playbackHour and playbackMinute are plain ints taken as given; the constructor does no range
    * check on them.
    */
   public final int playbackHour;
   public final int playbackMinute;
   /**
    * Part of equality, so two snapshots with identical settings taken at different moments are not
    * equal.
    */
   public final long snappedAtMillis;

   public RoutineSnapshot(String scriptStyle, int targetDurationSeconds, Set topics, String customRequest, String locationCity, boolean cityAware, String voiceId, String bgmId, int playbackHour, int playbackMinute, long snappedAtMillis) {
      // Every reference parameter is null-checked before any field is set, so a null throws before
      // any field is assigned; the primitive parameters need no check.
      scriptStyle.getClass();
      topics.getClass();
      customRequest.getClass();
      locationCity.getClass();
      voiceId.getClass();
      bgmId.getClass();
      this.scriptStyle = scriptStyle;
      this.targetDurationSeconds = targetDurationSeconds;
      this.topics = topics;
      this.customRequest = customRequest;
      this.locationCity = locationCity;
      this.cityAware = cityAware;
      this.voiceId = voiceId;
      this.bgmId = bgmId;
      this.playbackHour = playbackHour;
      this.playbackMinute = playbackMinute;
      this.snappedAtMillis = snappedAtMillis;
   }

   /**
    * Passes the fields in the order the MorningPrepConfig constructor takes them, which differs
    * from this class's own order: voice and music come first here.
    */
   public final MorningPrepConfig toRequest() {
      Object defaultTopics = MorningPrepConfig.DEFAULT_TOPICS;
      return new MorningPrepConfig(this.voiceId, this.bgmId, this.scriptStyle, this.targetDurationSeconds, this.topics, this.customRequest, this.locationCity, this.cityAware, this.playbackHour, this.playbackMinute, this.snappedAtMillis, 31744);
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof RoutineSnapshot)) {
         return false;
      } else {
         RoutineSnapshot snapshot = (RoutineSnapshot) other;
         // Fields are compared in declaration order and the first difference returns false;
         // primitives are compared with != and the rest through StringUtils.areEqual.
         if (!StringUtils.areEqual(this.scriptStyle, snapshot.scriptStyle)) {
            return false;
         } else if (this.targetDurationSeconds != snapshot.targetDurationSeconds) {
            return false;
         } else if (!StringUtils.areEqual(this.topics, snapshot.topics)) {
            return false;
         } else if (!StringUtils.areEqual(this.customRequest, snapshot.customRequest)) {
            return false;
         } else if (!StringUtils.areEqual(this.locationCity, snapshot.locationCity)) {
            return false;
         } else if (this.cityAware != snapshot.cityAware) {
            return false;
         } else if (!StringUtils.areEqual(this.voiceId, snapshot.voiceId)) {
            return false;
         } else if (!StringUtils.areEqual(this.bgmId, snapshot.bgmId)) {
            return false;
         } else if (this.playbackHour != snapshot.playbackHour) {
            return false;
         } else if (this.playbackMinute != snapshot.playbackMinute) {
            return false;
         } else {
            return this.snappedAtMillis == snapshot.snappedAtMillis;
         }
      }
   }

   @Override
   public final int hashCode() {
      // Folds all eleven fields in declaration order with multiplier 31, the same fields that
      // equals compares.
      int hash = this.scriptStyle.hashCode() * 31;
      int withDuration = androidx.activity.SharedSteps.hashInt(this.targetDurationSeconds, hash, 31);
      int combined = androidx.activity.SharedSteps.hashObject(
         androidx.activity.SharedSteps.hashObject(
            androidx.activity.SharedSteps.hashBoolean(
               androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashObject((this.topics.hashCode() + withDuration) * 31, 31, this.customRequest), 31, this.locationCity),
               31,
               this.cityAware
            ),
            31,
            this.voiceId
         ),
         31,
         this.bgmId
      );
      int withHour = androidx.activity.SharedSteps.hashInt(this.playbackHour, combined, 31);
      int withMinute = androidx.activity.SharedSteps.hashInt(this.playbackMinute, withHour, 31);
      return Long.hashCode(this.snappedAtMillis) + withMinute;
   }

   @Override
   public final String toString() {
      // Renders as RoutineSnapshot(scriptStyle=..., snappedAtMillis=...) with every field named,
      // closed by a parenthesis.
      return androidx.activity.SharedSteps.appendLong(
         new StringBuilder("RoutineSnapshot(scriptStyle=")
            .append(this.scriptStyle)
            .append(", targetDurationSeconds=")
            .append(this.targetDurationSeconds)
            .append(", topics=")
            .append(this.topics)
            .append(", customRequest=")
            .append(this.customRequest)
            .append(", locationCity=")
            .append(this.locationCity)
            .append(", cityAware=")
            .append(this.cityAware)
            .append(", voiceId=")
            .append(this.voiceId)
            .append(", bgmId=")
            .append(this.bgmId)
            .append(", playbackHour=")
            .append(this.playbackHour)
            .append(", playbackMinute=")
            .append(this.playbackMinute)
            .append(", snappedAtMillis="),
         this.snappedAtMillis,
         ')'
      );
   }
}
