/*
 * Holds one run as an immutable value: 46 public final fields, each set once by a constructor and
 * never reassigned. A changed record comes from copy or copy$default. These build a fresh instance
 * and choose, field by field, between the caller's argument and the source's value using two int
 * masks. The bits follow field declaration order, 32 fields in the first mask and 14 in the
 * second. The shorter constructor takes eleven values plus a defaults mask and fills every other
 * field with a fixed value. equals, hashCode and toString each walk all 46 fields in declaration
 * order, so two records are equal only when every field matches.
 */
package app.dream;

import kotlin.jvm.internal.Intrinsics;
import java.util.List;

/**
 * Records hold no mutable state of their own, but the two List fields keep the very list object
 * passed in, so if that list is changed later the change shows in equals, hashCode and toString.
 */
public final class MorningRunRecord {
   /**
    * Must be non-null: both constructors route it through the getClass() check, and hashCode calls
    * its hashCode() with no null test.
    */
   public final String runId;
   public final long targetPlaybackMillis;
   public final long createdAtMillis;
   /**
    * Required non-null in every record; bit 8 selects this field both in copy$default's keepMask1
    * and in the secondary constructor's defaults mask.
    */
   public final String recordKind;
   /**
    * The main constructor accepts null here and for every other String field except runId,
    * recordKind and tone. copy$default, however, throws NullPointerException when any String it is
    * about to pass on is null, whether that value came from its argument or from source.
    */
   public final String appVersionName;
   public final long appVersionCode;
   public final String scheduleStatus;
   public final String scheduleReason;
   public final String scheduleSource;
   public final long prepareTriggerMillis;
   public final long triggerMillis;
   public final long scheduleVersion;
   public final long executeAtMillis;
   public final boolean shortWindow;
   public final boolean manualRequest;
   public final String prepStage;
   public final long prepStartedAtMillis;
   public final long prepEndedAtMillis;
   public final boolean generationSuccess;
   public final String errorMessage;
   public final String voiceId;
   /**
    * Raw List, required non-null and stored as the reference passed in; equals compares it through
    * the list's own equals, so element order and element equality both count.
    */
   public final List topics;
   public final String tone;
   public final int durationSeconds;
   public final String audioPath;
   /**
    * Set by the caller; nothing in this class reads the file at audioPath to fill or check this
    * size or durationSeconds.
    */
   public final long audioFileBytes;
   public final String scriptTitle;
   public final String scriptText;
   public final String contextSummary;
   /**
    * Kept as a plain string and never parsed here; equals compares it as text, so equivalent JSON
    * written with different spacing or key order counts as a different record.
    */
   public final String searchMetaJson;
   /**
    * Handled like topics; the secondary constructor always sets it to Kotlin's shared empty list
    * and has no mask bit to override that.
    */
   public final List phaseTrace;
   public final long readyCommittedAtMillis;
   /**
    * This and the next two enum fields are required non-null. equals compares them by identity,
    * and hashCode calls their own hashCode() directly, relying on the constructor's null checks.
    */
   public final PickupTrigger readyOrigin;
   public final RouteKind deliveryPath;
   public final PlaybackState playbackResult;
   public final long mainlineFailureAtMillis;
   public final String mainlineFailureReason;
   public final long rescueStartedAtMillis;
   public final long rescueCompletedAtMillis;
   public final boolean superseded;
   public final boolean isTestPlayback;
   public final boolean playedPreparedAudio;
   public final boolean playedFallback;
   public final long playbackStartedAtMillis;
   public final long playbackEndedAtMillis;
   /**
    * The only reference field that no constructor or copy path null-checks; a null value hashes as
    * 0 and equals a null on the other record.
    */
   public final UserFeedback userFeedback;

   /**
    * Performs no range or ordering checks: any long is accepted for the millisecond, version and
    * byte fields, any int for durationSeconds, and the timestamps need not be in any order
    * relative to each other.
    */
   public MorningRunRecord(String runId, long targetPlaybackMillis, long createdAtMillis, String recordKind, String appVersionName, long appVersionCode, String scheduleStatus, String scheduleReason, String scheduleSource, long prepareTriggerMillis, long triggerMillis, long scheduleVersion, long executeAtMillis, boolean shortWindow, boolean manualRequest, String prepStage, long prepStartedAtMillis, long prepEndedAtMillis, boolean generationSuccess, String errorMessage, String voiceId, List topics, String tone, int durationSeconds, String audioPath, long audioFileBytes, String scriptTitle, String scriptText, String contextSummary, String searchMetaJson, List phaseTrace, long readyCommittedAtMillis, PickupTrigger readyOrigin, RouteKind deliveryPath, PlaybackState playbackResult, long mainlineFailureAtMillis, String mainlineFailureReason, long rescueStartedAtMillis, long rescueCompletedAtMillis, boolean superseded, boolean isTestPlayback, boolean playedPreparedAudio, boolean playedFallback, long playbackStartedAtMillis, long playbackEndedAtMillis, UserFeedback userFeedback) {
      // getClass() on a null reference throws NullPointerException, so these eight lines reject a
      // null runId, recordKind, topics, tone, phaseTrace, readyOrigin, deliveryPath or
      // playbackResult before any field is assigned.
      runId.getClass();
      recordKind.getClass();
      topics.getClass();
      tone.getClass();
      phaseTrace.getClass();
      readyOrigin.getClass();
      deliveryPath.getClass();
      playbackResult.getClass();
      this.runId = runId;
      this.targetPlaybackMillis = targetPlaybackMillis;
      this.createdAtMillis = createdAtMillis;
      this.recordKind = recordKind;
      this.appVersionName = appVersionName;
      this.appVersionCode = appVersionCode;
      this.scheduleStatus = scheduleStatus;
      this.scheduleReason = scheduleReason;
      this.scheduleSource = scheduleSource;
      this.prepareTriggerMillis = prepareTriggerMillis;
      this.triggerMillis = triggerMillis;
      this.scheduleVersion = scheduleVersion;
      this.executeAtMillis = executeAtMillis;
      this.shortWindow = shortWindow;
      this.manualRequest = manualRequest;
      this.prepStage = prepStage;
      this.prepStartedAtMillis = prepStartedAtMillis;
      this.prepEndedAtMillis = prepEndedAtMillis;
      this.generationSuccess = generationSuccess;
      this.errorMessage = errorMessage;
      this.voiceId = voiceId;
      this.topics = topics;
      this.tone = tone;
      this.durationSeconds = durationSeconds;
      this.audioPath = audioPath;
      this.audioFileBytes = audioFileBytes;
      this.scriptTitle = scriptTitle;
      this.scriptText = scriptText;
      this.contextSummary = contextSummary;
      this.searchMetaJson = searchMetaJson;
      this.phaseTrace = phaseTrace;
      this.readyCommittedAtMillis = readyCommittedAtMillis;
      this.readyOrigin = readyOrigin;
      this.deliveryPath = deliveryPath;
      this.playbackResult = playbackResult;
      this.mainlineFailureAtMillis = mainlineFailureAtMillis;
      this.mainlineFailureReason = mainlineFailureReason;
      this.rescueStartedAtMillis = rescueStartedAtMillis;
      this.rescueCompletedAtMillis = rescueCompletedAtMillis;
      this.superseded = superseded;
      this.isTestPlayback = isTestPlayback;
      this.playedPreparedAudio = playedPreparedAudio;
      this.playedFallback = playedFallback;
      this.playbackStartedAtMillis = playbackStartedAtMillis;
      this.playbackEndedAtMillis = playbackEndedAtMillis;
      this.userFeedback = userFeedback;
   }

   // Each set bit in keepMask1/keepMask2 takes that value from source instead of the argument.
   public static MorningRunRecord copy$default(MorningRunRecord source, String runId, long targetPlaybackMillis, long createdAtMillis, String recordKind, String appVersionName, long appVersionCode, String scheduleStatus, String scheduleReason, String scheduleSource, long prepareTriggerMillis, long triggerMillis, long scheduleVersion, long executeAtMillis, boolean shortWindow, boolean manualRequest, String prepStage, long prepStartedAtMillis, long prepEndedAtMillis, boolean generationSuccess, String errorMessage, String voiceId, List topics, String tone, int durationSeconds, String audioPath, long audioFileBytes, String scriptTitle, String scriptText, String contextSummary, String searchMetaJson, List phaseTrace, long readyCommittedAtMillis, PickupTrigger readyOrigin, RouteKind deliveryPath, PlaybackState playbackResult, long mainlineFailureAtMillis, String mainlineFailureReason, long rescueStartedAtMillis, long rescueCompletedAtMillis, boolean superseded, boolean isTestPlayback, boolean playedPreparedAudio, boolean playedFallback, long playbackStartedAtMillis, long playbackEndedAtMillis, UserFeedback userFeedback, int keepMask1, int keepMask2) {
      // keepMask1 bits run from 1 for runId up to Integer.MIN_VALUE for readyCommittedAtMillis,
      // one per field in declaration order, and keepMask2 carries the remaining fourteen. Example:
      // to change only playbackResult, pass keepMask1 = -1 and keepMask2 = 0x3FFB (the full 0x3FFF
      // minus 4). Every field then comes from source except playbackResult, which takes the
      // argument.
      if ((keepMask1 & 1) != 0) {
         runId = source.runId;
      }

      if ((keepMask1 & 2) != 0) {
         targetPlaybackMillis = source.targetPlaybackMillis;
      }

      if ((keepMask1 & 4) != 0) {
         createdAtMillis = source.createdAtMillis;
      }

      if ((keepMask1 & 8) != 0) {
         recordKind = source.recordKind;
      }

      if ((keepMask1 & 16) != 0) {
         appVersionName = source.appVersionName;
      }

      if ((keepMask1 & 32) != 0) {
         appVersionCode = source.appVersionCode;
      }

      if ((keepMask1 & 64) != 0) {
         scheduleStatus = source.scheduleStatus;
      }

      if ((keepMask1 & 128) != 0) {
         scheduleReason = source.scheduleReason;
      }

      if ((keepMask1 & 256) != 0) {
         scheduleSource = source.scheduleSource;
      }

      if ((keepMask1 & 512) != 0) {
         prepareTriggerMillis = source.prepareTriggerMillis;
      }

      if ((keepMask1 & 1024) != 0) {
         triggerMillis = source.triggerMillis;
      }

      if ((keepMask1 & 2048) != 0) {
         scheduleVersion = source.scheduleVersion;
      }

      if ((keepMask1 & 4096) != 0) {
         executeAtMillis = source.executeAtMillis;
      }

      if ((keepMask1 & 8192) != 0) {
         shortWindow = source.shortWindow;
      }

      if ((keepMask1 & 16384) != 0) {
         manualRequest = source.manualRequest;
      }

      // The mask here is a char literal, widened to int for the AND; it is the prepStage bit of
      // keepMask1.
      if ((keepMask1 & '耀') != 0) {
         prepStage = source.prepStage;
      }

      if ((keepMask1 & 65536) != 0) {
         prepStartedAtMillis = source.prepStartedAtMillis;
      }

      if ((keepMask1 & 131072) != 0) {
         prepEndedAtMillis = source.prepEndedAtMillis;
      }

      if ((keepMask1 & 262144) != 0) {
         generationSuccess = source.generationSuccess;
      }

      if ((keepMask1 & 524288) != 0) {
         errorMessage = source.errorMessage;
      }

      if ((keepMask1 & 1048576) != 0) {
         voiceId = source.voiceId;
      }

      if ((keepMask1 & 2097152) != 0) {
         topics = source.topics;
      }

      if ((keepMask1 & 4194304) != 0) {
         tone = source.tone;
      }

      if ((keepMask1 & 8388608) != 0) {
         durationSeconds = source.durationSeconds;
      }

      if ((keepMask1 & 16777216) != 0) {
         audioPath = source.audioPath;
      }

      if ((keepMask1 & 33554432) != 0) {
         audioFileBytes = source.audioFileBytes;
      }

      if ((keepMask1 & 67108864) != 0) {
         scriptTitle = source.scriptTitle;
      }

      if ((keepMask1 & 134217728) != 0) {
         scriptText = source.scriptText;
      }

      if ((keepMask1 & 268435456) != 0) {
         contextSummary = source.contextSummary;
      }

      if ((keepMask1 & 536870912) != 0) {
         searchMetaJson = source.searchMetaJson;
      }

      if ((keepMask1 & 1073741824) != 0) {
         phaseTrace = source.phaseTrace;
      }

      // Integer.MIN_VALUE is bit 31, the sign bit, so any negative keepMask1 keeps
      // readyCommittedAtMillis from source.
      if ((keepMask1 & Integer.MIN_VALUE) != 0) {
         readyCommittedAtMillis = source.readyCommittedAtMillis;
      }

      // Numbering restarts at bit 0 for readyOrigin; only the low fourteen bits of keepMask2 are
      // read, ending at 8192 for userFeedback.
      if ((keepMask2 & 1) != 0) {
         readyOrigin = source.readyOrigin;
      }

      if ((keepMask2 & 2) != 0) {
         deliveryPath = source.deliveryPath;
      }

      if ((keepMask2 & 4) != 0) {
         playbackResult = source.playbackResult;
      }

      if ((keepMask2 & 8) != 0) {
         mainlineFailureAtMillis = source.mainlineFailureAtMillis;
      }

      if ((keepMask2 & 16) != 0) {
         mainlineFailureReason = source.mainlineFailureReason;
      }

      if ((keepMask2 & 32) != 0) {
         rescueStartedAtMillis = source.rescueStartedAtMillis;
      }

      if ((keepMask2 & 64) != 0) {
         rescueCompletedAtMillis = source.rescueCompletedAtMillis;
      }

      if ((keepMask2 & 128) != 0) {
         superseded = source.superseded;
      }

      if ((keepMask2 & 256) != 0) {
         isTestPlayback = source.isTestPlayback;
      }

      if ((keepMask2 & 512) != 0) {
         playedPreparedAudio = source.playedPreparedAudio;
      }

      if ((keepMask2 & 1024) != 0) {
         playedFallback = source.playedFallback;
      }

      if ((keepMask2 & 2048) != 0) {
         playbackStartedAtMillis = source.playbackStartedAtMillis;
      }

      if ((keepMask2 & 4096) != 0) {
         playbackEndedAtMillis = source.playbackEndedAtMillis;
      }

      if ((keepMask2 & 8192) != 0) {
         userFeedback = source.userFeedback;
      }

      // The null checks run only after the masks are applied, so a null argument passes when its
      // bit takes the value from source. A null source already throws at the first set bit, and
      // throws here when no bit is set.
      source.getClass();
      runId.getClass();
      recordKind.getClass();
      appVersionName.getClass();
      scheduleStatus.getClass();
      scheduleReason.getClass();
      scheduleSource.getClass();
      prepStage.getClass();
      errorMessage.getClass();
      voiceId.getClass();
      topics.getClass();
      tone.getClass();
      audioPath.getClass();
      scriptTitle.getClass();
      scriptText.getClass();
      contextSummary.getClass();
      searchMetaJson.getClass();
      phaseTrace.getClass();
      readyOrigin.getClass();
      deliveryPath.getClass();
      playbackResult.getClass();
      mainlineFailureReason.getClass();
      // userFeedback is absent from the checks above, so a null feedback is passed on. The new
      // record then goes through the main constructor, which repeats its own eight checks, and
      // source is left untouched.
      return new MorningRunRecord(runId, targetPlaybackMillis, createdAtMillis, recordKind, appVersionName, appVersionCode, scheduleStatus, scheduleReason, scheduleSource, prepareTriggerMillis, triggerMillis, scheduleVersion, executeAtMillis, shortWindow, manualRequest, prepStage, prepStartedAtMillis, prepEndedAtMillis, generationSuccess, errorMessage, voiceId, topics, tone, durationSeconds, audioPath, audioFileBytes, scriptTitle, scriptText, contextSummary, searchMetaJson, phaseTrace, readyCommittedAtMillis, readyOrigin, deliveryPath, playbackResult, mainlineFailureAtMillis, mainlineFailureReason, rescueStartedAtMillis, rescueCompletedAtMillis, superseded, isTestPlayback, playedPreparedAudio, playedFallback, playbackStartedAtMillis, playbackEndedAtMillis, userFeedback);
   }

   /** The name most callers use for {@link #copy$default}. */
   public static MorningRunRecord copy(MorningRunRecord source, String runId, long targetPlaybackMillis, long createdAtMillis, String recordKind, String appVersionName, long appVersionCode, String scheduleStatus, String scheduleReason, String scheduleSource, long prepareTriggerMillis, long triggerMillis, long scheduleVersion, long executeAtMillis, boolean shortWindow, boolean manualRequest, String prepStage, long prepStartedAtMillis, long prepEndedAtMillis, boolean generationSuccess, String errorMessage, String voiceId, List topics, String tone, int durationSeconds, String audioPath, long audioFileBytes, String scriptTitle, String scriptText, String contextSummary, String searchMetaJson, List phaseTrace, long readyCommittedAtMillis, PickupTrigger readyOrigin, RouteKind deliveryPath, PlaybackState playbackResult, long mainlineFailureAtMillis, String mainlineFailureReason, long rescueStartedAtMillis, long rescueCompletedAtMillis, boolean superseded, boolean isTestPlayback, boolean playedPreparedAudio, boolean playedFallback, long playbackStartedAtMillis, long playbackEndedAtMillis, UserFeedback userFeedback, int keepMask1, int keepMask2) {
      // Forwards every argument and both masks unchanged, so it has exactly the same masks, null
      // checks and result as copy$default.
      return copy$default(source, runId, targetPlaybackMillis, createdAtMillis, recordKind, appVersionName, appVersionCode, scheduleStatus, scheduleReason, scheduleSource, prepareTriggerMillis, triggerMillis, scheduleVersion, executeAtMillis, shortWindow, manualRequest, prepStage, prepStartedAtMillis, prepEndedAtMillis, generationSuccess, errorMessage, voiceId, topics, tone, durationSeconds, audioPath, audioFileBytes, scriptTitle, scriptText, contextSummary, searchMetaJson, phaseTrace, readyCommittedAtMillis, readyOrigin, deliveryPath, playbackResult, mainlineFailureAtMillis, mainlineFailureReason, rescueStartedAtMillis, rescueCompletedAtMillis, superseded, isTestPlayback, playedPreparedAudio, playedFallback, playbackStartedAtMillis, playbackEndedAtMillis, userFeedback, keepMask1, keepMask2);
   }

   /**
    * Only seven fields have accessors; since every field is public final, callers read the rest
    * directly.
    */
   public final long getPlaybackEndedAtMillis() {
      return this.playbackEndedAtMillis;
   }

   public final PlaybackState getPlaybackResult() {
      return this.playbackResult;
   }

   /**
    * Nothing in this class ties playedFallback to playedPreparedAudio or to playbackResult; any
    * combination of the three can be stored.
    */
   public final boolean isPlayedFallback() {
      return this.playedFallback;
   }

   public final boolean isPlayedPreparedAudio() {
      return this.playedPreparedAudio;
   }

   /**
    * Compares all fields in declaration order and stops at the first difference. Primitives use
    * ==, and references go through Intrinsics.areEqual, except the three enums.
    */
   @Override
   public final boolean equals(Object other) {
      // Same reference returns true before any field is read.
      if (this == other) {
         return true;
      }
      // instanceof is false both for null and for any other type, so either returns false here.
      if (!(other instanceof MorningRunRecord)) {
         return false;
      }
      MorningRunRecord record = (MorningRunRecord) other;
      // runId is compared first, so records with different ids are rejected before any other field
      // is read.
      if (!Intrinsics.areEqual(this.runId, record.runId)) {
         return false;
      }
      if (this.targetPlaybackMillis != record.targetPlaybackMillis) {
         return false;
      }
      if (this.createdAtMillis != record.createdAtMillis) {
         return false;
      }
      if (!Intrinsics.areEqual(this.recordKind, record.recordKind)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.appVersionName, record.appVersionName)) {
         return false;
      }
      if (this.appVersionCode != record.appVersionCode) {
         return false;
      }
      if (!Intrinsics.areEqual(this.scheduleStatus, record.scheduleStatus)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.scheduleReason, record.scheduleReason)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.scheduleSource, record.scheduleSource)) {
         return false;
      }
      if (this.prepareTriggerMillis != record.prepareTriggerMillis) {
         return false;
      }
      if (this.triggerMillis != record.triggerMillis) {
         return false;
      }
      if (this.scheduleVersion != record.scheduleVersion) {
         return false;
      }
      if (this.executeAtMillis != record.executeAtMillis) {
         return false;
      }
      if (this.shortWindow != record.shortWindow) {
         return false;
      }
      if (this.manualRequest != record.manualRequest) {
         return false;
      }
      if (!Intrinsics.areEqual(this.prepStage, record.prepStage)) {
         return false;
      }
      if (this.prepStartedAtMillis != record.prepStartedAtMillis) {
         return false;
      }
      if (this.prepEndedAtMillis != record.prepEndedAtMillis) {
         return false;
      }
      if (this.generationSuccess != record.generationSuccess) {
         return false;
      }
      if (!Intrinsics.areEqual(this.errorMessage, record.errorMessage)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.voiceId, record.voiceId)) {
         return false;
      }
      // Intrinsics.areEqual is null-safe and otherwise calls the list's equals, which for
      // java.util lists compares size, order and each element.
      if (!Intrinsics.areEqual(this.topics, record.topics)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.tone, record.tone)) {
         return false;
      }
      if (this.durationSeconds != record.durationSeconds) {
         return false;
      }
      if (!Intrinsics.areEqual(this.audioPath, record.audioPath)) {
         return false;
      }
      if (this.audioFileBytes != record.audioFileBytes) {
         return false;
      }
      if (!Intrinsics.areEqual(this.scriptTitle, record.scriptTitle)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.scriptText, record.scriptText)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.contextSummary, record.contextSummary)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.searchMetaJson, record.searchMetaJson)) {
         return false;
      }
      if (!Intrinsics.areEqual(this.phaseTrace, record.phaseTrace)) {
         return false;
      }
      if (this.readyCommittedAtMillis != record.readyCommittedAtMillis) {
         return false;
      }
      // Enum constants are single instances, so identity comparison decides equality here.
      if (this.readyOrigin != record.readyOrigin) {
         return false;
      }
      if (this.deliveryPath != record.deliveryPath) {
         return false;
      }
      if (this.playbackResult != record.playbackResult) {
         return false;
      }
      if (this.mainlineFailureAtMillis != record.mainlineFailureAtMillis) {
         return false;
      }
      if (!Intrinsics.areEqual(this.mainlineFailureReason, record.mainlineFailureReason)) {
         return false;
      }
      if (this.rescueStartedAtMillis != record.rescueStartedAtMillis) {
         return false;
      }
      if (this.rescueCompletedAtMillis != record.rescueCompletedAtMillis) {
         return false;
      }
      if (this.superseded != record.superseded) {
         return false;
      }
      if (this.isTestPlayback != record.isTestPlayback) {
         return false;
      }
      if (this.playedPreparedAudio != record.playedPreparedAudio) {
         return false;
      }
      if (this.playedFallback != record.playedFallback) {
         return false;
      }
      if (this.playbackStartedAtMillis != record.playbackStartedAtMillis) {
         return false;
      }
      if (this.playbackEndedAtMillis != record.playbackEndedAtMillis) {
         return false;
      }
      // areEqual treats two nulls as equal and a null against a non-null as different, matching
      // hashCode's 0 for a null feedback.
      if (!Intrinsics.areEqual(this.userFeedback, record.userFeedback)) {
         return false;
      }
      return true;
   }

   public final String getRunId() {
      return this.runId;
   }

   public final boolean isSuperseded() {
      return this.superseded;
   }

   public final long getTargetPlaybackMillis() {
      return this.targetPlaybackMillis;
   }

   @Override
   public final int hashCode() {
      // runId.hashCode() seeds the hash. Each later line hands the running result, the multiplier
      // 31 and one field to a shared helper, in the same field order that equals uses.
      int result = this.runId.hashCode() * 31;
      result = androidx.activity.SharedSteps.hashLong(this.targetPlaybackMillis, result, 31);
      result = androidx.activity.SharedSteps.hashLong(this.createdAtMillis, result, 31);
      result = androidx.activity.SharedSteps.hashObject(result, 31, this.recordKind);
      result = androidx.activity.SharedSteps.hashObject(result, 31, this.appVersionName);
      result = androidx.activity.SharedSteps.hashLong(this.appVersionCode, result, 31);
      result = androidx.activity.SharedSteps.hashObject(result, 31, this.scheduleStatus);
      result = androidx.activity.SharedSteps.hashObject(result, 31, this.scheduleReason);
      result = androidx.activity.SharedSteps.hashObject(result, 31, this.scheduleSource);
      result = androidx.activity.SharedSteps.hashLong(this.prepareTriggerMillis, result, 31);
      result = androidx.activity.SharedSteps.hashLong(this.triggerMillis, result, 31);
      result = androidx.activity.SharedSteps.hashLong(this.scheduleVersion, result, 31);
      result = androidx.activity.SharedSteps.hashLong(this.executeAtMillis, result, 31);
      result = androidx.activity.SharedSteps.hashBoolean(result, 31, this.shortWindow);
      result = androidx.activity.SharedSteps.hashBoolean(result, 31, this.manualRequest);
      result = androidx.activity.SharedSteps.hashObject(result, 31, this.prepStage);
      result = androidx.activity.SharedSteps.hashLong(this.prepStartedAtMillis, result, 31);
      result = androidx.activity.SharedSteps.hashLong(this.prepEndedAtMillis, result, 31);
      result = androidx.activity.SharedSteps.hashBoolean(result, 31, this.generationSuccess);
      result = androidx.activity.SharedSteps.hashObject(result, 31, this.errorMessage);
      result = androidx.activity.SharedSteps.hashObject(result, 31, this.voiceId);
      result = androidx.activity.SharedSteps.hashValue(this.topics, result, 31);
      result = androidx.activity.SharedSteps.hashObject(result, 31, this.tone);
      result = androidx.activity.SharedSteps.hashInt(this.durationSeconds, result, 31);
      result = androidx.activity.SharedSteps.hashObject(result, 31, this.audioPath);
      result = androidx.activity.SharedSteps.hashLong(this.audioFileBytes, result, 31);
      result = androidx.activity.SharedSteps.hashObject(result, 31, this.scriptTitle);
      result = androidx.activity.SharedSteps.hashObject(result, 31, this.scriptText);
      result = androidx.activity.SharedSteps.hashObject(result, 31, this.contextSummary);
      result = androidx.activity.SharedSteps.hashObject(result, 31, this.searchMetaJson);
      result = androidx.activity.SharedSteps.hashValue(this.phaseTrace, result, 31);
      result = androidx.activity.SharedSteps.hashLong(this.readyCommittedAtMillis, result, 31);
      // Enum fields are folded in inline as (hash + result) * 31, relying on the constructor
      // having rejected null for them.
      result = (this.readyOrigin.hashCode() + result) * 31;
      result = (this.deliveryPath.hashCode() + result) * 31;
      result = (this.playbackResult.hashCode() + result) * 31;
      result = androidx.activity.SharedSteps.hashLong(this.mainlineFailureAtMillis, result, 31);
      result = androidx.activity.SharedSteps.hashObject(result, 31, this.mainlineFailureReason);
      result = androidx.activity.SharedSteps.hashLong(this.rescueStartedAtMillis, result, 31);
      result = androidx.activity.SharedSteps.hashLong(this.rescueCompletedAtMillis, result, 31);
      result = androidx.activity.SharedSteps.hashBoolean(result, 31, this.superseded);
      result = androidx.activity.SharedSteps.hashBoolean(result, 31, this.isTestPlayback);
      result = androidx.activity.SharedSteps.hashBoolean(result, 31, this.playedPreparedAudio);
      result = androidx.activity.SharedSteps.hashBoolean(result, 31, this.playedFallback);
      result = androidx.activity.SharedSteps.hashLong(this.playbackStartedAtMillis, result, 31);
      result = androidx.activity.SharedSteps.hashLong(this.playbackEndedAtMillis, result, 31);
      UserFeedback feedback = this.userFeedback;
      int feedbackHash;
      // A null feedback contributes 0, so a record with a null feedback and one whose feedback
      // hashes to 0 share a hash, though equals tells them apart.
      if (feedback == null) {
         feedbackHash = 0;
      } else {
         feedbackHash = feedback.hashCode();
      }

      // The final field is added without a following multiply by 31, unlike the inline enum steps
      // above.
      return result + feedbackHash;
   }

   @Override
   public final String toString() {
      // Prints every field in declaration order with its name, including the full scriptText,
      // contextSummary and searchMetaJson, so the string grows with those texts; null fields print
      // as "null".
      return "MorningRunRecord(runId=" + this.runId + ", targetPlaybackMillis=" + this.targetPlaybackMillis + ", createdAtMillis=" + this.createdAtMillis + ", recordKind=" + this.recordKind + ", appVersionName=" + this.appVersionName + ", appVersionCode=" + this.appVersionCode + ", scheduleStatus=" + this.scheduleStatus + ", scheduleReason=" + this.scheduleReason + ", scheduleSource=" + this.scheduleSource + ", prepareTriggerMillis=" + this.prepareTriggerMillis + ", triggerMillis=" + this.triggerMillis + ", scheduleVersion=" + this.scheduleVersion + ", executeAtMillis=" + this.executeAtMillis + ", shortWindow=" + this.shortWindow + ", manualRequest=" + this.manualRequest + ", prepStage=" + this.prepStage + ", prepStartedAtMillis=" + this.prepStartedAtMillis + ", prepEndedAtMillis=" + this.prepEndedAtMillis + ", generationSuccess=" + this.generationSuccess + ", errorMessage=" + this.errorMessage + ", voiceId=" + this.voiceId + ", topics=" + this.topics + ", tone=" + this.tone + ", durationSeconds=" + this.durationSeconds + ", audioPath=" + this.audioPath + ", audioFileBytes=" + this.audioFileBytes + ", scriptTitle=" + this.scriptTitle + ", scriptText=" + this.scriptText + ", contextSummary=" + this.contextSummary + ", searchMetaJson=" + this.searchMetaJson + ", phaseTrace=" + this.phaseTrace + ", readyCommittedAtMillis=" + this.readyCommittedAtMillis + ", readyOrigin=" + this.readyOrigin + ", deliveryPath=" + this.deliveryPath + ", playbackResult=" + this.playbackResult + ", mainlineFailureAtMillis=" + this.mainlineFailureAtMillis + ", mainlineFailureReason=" + this.mainlineFailureReason + ", rescueStartedAtMillis=" + this.rescueStartedAtMillis + ", rescueCompletedAtMillis=" + this.rescueCompletedAtMillis + ", superseded=" + this.superseded + ", isTestPlayback=" + this.isTestPlayback + ", playedPreparedAudio=" + this.playedPreparedAudio + ", playedFallback=" + this.playedFallback + ", playbackStartedAtMillis=" + this.playbackStartedAtMillis + ", playbackEndedAtMillis=" + this.playbackEndedAtMillis + ", userFeedback=" + this.userFeedback + ")";
   }

   // Each set bit in defaultsMask replaces that argument with its default value.
   public MorningRunRecord(String runId, long targetPlaybackMillis, long createdAtMillis, String recordKind, long scheduleVersion, long executeAtMillis, boolean shortWindow, boolean manualRequest, List topics, String tone, int durationSeconds, int defaultsMask) {
      // Mask bits match keepMask1 positions: 8 recordKind, 0x800 scheduleVersion, 0x1000
      // executeAtMillis, 0x2000 shortWindow, 0x4000 manualRequest, 0x200000 topics, 0x400000 tone,
      // 0x800000 durationSeconds. A set bit swaps the argument for the default beside it. runId,
      // targetPlaybackMillis and createdAtMillis have no bit. All remaining fields get fixed
      // values, down to the NONE and NOT_STARTED enum constants and a null userFeedback. Example:
      // defaultsMask 0xC00000 keeps the passed recordKind, topics and schedule values but resets
      // tone and sets durationSeconds to 0.
      this(runId, targetPlaybackMillis, createdAtMillis, (defaultsMask & 8) != 0 ? "" : recordKind, "", 0L, "", "", "", 0L, 0L,
            (defaultsMask & 0x800) != 0 ? 0L : scheduleVersion,
            (defaultsMask & 0x1000) != 0 ? 0L : executeAtMillis,
            (defaultsMask & 0x2000) != 0 ? false : shortWindow,
            (defaultsMask & 0x4000) != 0 ? false : manualRequest,
            "", 0L, 0L, false, "", "",
            (defaultsMask & 0x200000) != 0 ? kotlin.collections.EmptyList.INSTANCE : topics,
            (defaultsMask & 0x400000) != 0 ? "" : tone,
            (defaultsMask & 0x800000) != 0 ? 0 : durationSeconds,
            "", 0L, "", "", "", "", kotlin.collections.EmptyList.INSTANCE, 0L, PickupTrigger.NONE, RouteKind.NONE, PlaybackState.NOT_STARTED, 0L, "", 0L, 0L,
            false, false, false, false, 0L, 0L, null);
   }
}
