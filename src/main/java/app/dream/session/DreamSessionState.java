/*
 * Holds one dream session's state as an immutable value: every field is public and final, and a
 * changed state is a new instance, built either with the constructor or with copy. copy takes each
 * field either from an existing state or from its own argument, chosen by two bit masks. The
 * constructor rejects null for the four enum fields, and copy also rejects null for a set of
 * String fields. equals, hashCode and toString each walk the fields in constructor parameter
 * order, and hashCode folds in exactly the fields that equals compares.
 */
package app.dream.session;

import java.util.Objects;

import app.dream.PickupTrigger;
import app.dream.PlaybackState;
import app.dream.RouteKind;

/**
 * Every field is final and there are no setters, so an instance never changes after construction;
 * updating even one value means building a whole new state through copy or through the constructor
 * with every value restated.
 */
public final class DreamSessionState {
    /**
     * Fields are declared in an order unrelated to the constructor; the constructor, copy, equals,
     * hashCode and toString all follow the constructor's parameter order instead, so a new field
     * must be added in matching position in each of them.
     */
    public final String audioPath;
    public final long audioFileBytes;
    /**
     * copy has no parameter for this value, so only the constructor can give a state a creation
     * time different from its source state.
     */
    public final long createdAtMillis;
    /**
     * Never null, because the constructor throws NullPointerException for a null status; hashCode
     * relies on that when it calls status.hashCode() without a check.
     */
    public final DreamSessionStatus status;
    public final String bgmId;
    public final String contextHash;
    public final long rescueCompletedAtMillis;
    public final String voiceId;
    public final String contextSummary;
    /**
     * Never null, like deliveryPath and playbackResult: the constructor checks all three, and copy
     * checks the selected value again before constructing.
     */
    public final PickupTrigger readyOrigin;
    public final PlaybackState playbackResult;
    public final String renderer;

    /**
     * Returns the same value as the public field; the getters for status and targetPlaybackMillis
     * work the same way.
     */
    public final long getReadyCommittedAtMillis() {
        return this.readyCommittedAtMillis;
    }

    public final DreamSessionStatus getStatus() {
        return this.status;
    }

    public final long getTargetPlaybackMillis() {
        return this.targetPlaybackMillis;
    }

    /**
     * Neither the constructor nor copy checks this for null, but hashCode calls
     * sessionId.hashCode() directly and throws NullPointerException when it is null.
     */
    public final String sessionId;
    public final long operationEpoch;
    public final long rescueStartedAtMillis;
    public final String dreamIntentionName;
    public final boolean shortWindow;
    public final String parseMethod;
    public final long preparedAtMillis;
    public final String scriptJobId;
    public final String scriptTitle;
    public final long readyCommittedAtMillis;
    public final long mainlineFailureAtMillis;
    public final String dreamIntentionDescription;
    public final String promptSpecVersion;
    public final String scriptJobType;
    public final String providerError;
    public final String configJson;
    public final long playbackStartedAtMillis;
    public final String error;
    public final String scriptText;
    public final long prepEndedAtMillis;
    public final String scriptProfileId;
    public final String renderedPromptHash;
    public final long executeAtMillis;
    public final String promptSpecHash;
    public final long prepStartedAtMillis;
    public final String failurePhase;
    public final String prepStage;
    public final long scriptJobSubmittedAtMillis;
    public final RouteKind deliveryPath;
    public final long prepHeartbeatAtMillis;
    public final String mainlineFailureReason;
    public final String provider;
    public final boolean superseded;
    /**
     * As with createdAtMillis, copy has no parameter for this counter, so a different value can
     * only be set through the constructor.
     */
    public final int prepRecoveryAttempt;
    public final long playbackEndedAtMillis;
    public final long targetPlaybackMillis;

    public DreamSessionState(String sessionId, long createdAtMillis, long targetPlaybackMillis, DreamSessionStatus status, long executeAtMillis,
                             boolean shortWindow, String configJson, String audioPath, String error, String voiceId,
                             String bgmId, String scriptProfileId, long preparedAtMillis, long playbackStartedAtMillis, long playbackEndedAtMillis,
                             String parseMethod, String provider, String contextSummary, String promptSpecVersion, String promptSpecHash,
                             String contextHash, String renderedPromptHash, String renderer, long prepStartedAtMillis, long prepHeartbeatAtMillis,
                             long prepEndedAtMillis, String prepStage, int prepRecoveryAttempt, String failurePhase, String providerError, String scriptJobId,
                             String scriptJobType, long scriptJobSubmittedAtMillis, long audioFileBytes, String scriptTitle, String scriptText, String dreamIntentionName,
                             String dreamIntentionDescription, long readyCommittedAtMillis, PickupTrigger readyOrigin, RouteKind deliveryPath, PlaybackState playbackResult,
                             long mainlineFailureAtMillis, String mainlineFailureReason, long rescueStartedAtMillis, long rescueCompletedAtMillis, boolean superseded, long operationEpoch) {
        // Only the four enum arguments are checked here. String fields are stored as given, yet
        // hashCode calls methods on each String field of this instance.
        Objects.requireNonNull(status);
        Objects.requireNonNull(readyOrigin);
        Objects.requireNonNull(deliveryPath);
        Objects.requireNonNull(playbackResult);

        // The null checks run before any assignment, so a null enum argument throws before a
        // single field is stored. All arguments are positional and many share a type, so swapping
        // two long timestamps or two Strings still compiles and stores each value in the other's
        // field.
        this.sessionId = sessionId;
        this.createdAtMillis = createdAtMillis;
        this.targetPlaybackMillis = targetPlaybackMillis;
        this.status = status;
        this.executeAtMillis = executeAtMillis;
        this.shortWindow = shortWindow;
        this.configJson = configJson;
        this.audioPath = audioPath;
        this.error = error;
        this.voiceId = voiceId;
        this.bgmId = bgmId;
        this.scriptProfileId = scriptProfileId;
        this.preparedAtMillis = preparedAtMillis;
        this.playbackStartedAtMillis = playbackStartedAtMillis;
        this.playbackEndedAtMillis = playbackEndedAtMillis;
        this.parseMethod = parseMethod;
        this.provider = provider;
        this.contextSummary = contextSummary;
        this.promptSpecVersion = promptSpecVersion;
        this.promptSpecHash = promptSpecHash;
        this.contextHash = contextHash;
        this.renderedPromptHash = renderedPromptHash;
        this.renderer = renderer;
        this.prepStartedAtMillis = prepStartedAtMillis;
        this.prepHeartbeatAtMillis = prepHeartbeatAtMillis;
        this.prepEndedAtMillis = prepEndedAtMillis;
        this.prepStage = prepStage;
        this.prepRecoveryAttempt = prepRecoveryAttempt;
        this.failurePhase = failurePhase;
        this.providerError = providerError;
        this.scriptJobId = scriptJobId;
        this.scriptJobType = scriptJobType;
        this.scriptJobSubmittedAtMillis = scriptJobSubmittedAtMillis;
        this.audioFileBytes = audioFileBytes;
        this.scriptTitle = scriptTitle;
        this.scriptText = scriptText;
        this.dreamIntentionName = dreamIntentionName;
        this.dreamIntentionDescription = dreamIntentionDescription;
        this.readyCommittedAtMillis = readyCommittedAtMillis;
        this.readyOrigin = readyOrigin;
        this.deliveryPath = deliveryPath;
        this.playbackResult = playbackResult;
        this.mainlineFailureAtMillis = mainlineFailureAtMillis;
        this.mainlineFailureReason = mainlineFailureReason;
        this.rescueStartedAtMillis = rescueStartedAtMillis;
        this.rescueCompletedAtMillis = rescueCompletedAtMillis;
        this.superseded = superseded;
        this.operationEpoch = operationEpoch;
    }

    // A set bit in mask/mask2 keeps the value of sessionState instead of the argument;
    // createdAtMillis and prepRecoveryAttempt are always taken from sessionState.
    public static DreamSessionState copy(DreamSessionState sessionState, String sessionId, long targetPlaybackMillis, DreamSessionStatus status, long executeAtMillis, boolean shortWindow, String configJson, String audioPath, String error, String voiceId, String bgmId, String scriptProfileId, long preparedAtMillis, long playbackStartedAtMillis, long playbackEndedAtMillis, String parseMethod, String provider, String contextSummary, String promptSpecVersion, String promptSpecHash, String contextHash, String renderedPromptHash, String renderer, long prepStartedAtMillis, long prepHeartbeatAtMillis, long prepEndedAtMillis, String prepStage, String failurePhase, String providerError, String scriptJobId, String scriptJobType, long scriptJobSubmittedAtMillis, long audioFileBytes, String scriptTitle, String scriptText, String dreamIntentionName, String dreamIntentionDescription, long readyCommittedAtMillis, PickupTrigger readyOrigin, RouteKind deliveryPath, PlaybackState playbackResult, long mainlineFailureAtMillis, String mainlineFailureReason, long rescueStartedAtMillis, long rescueCompletedAtMillis, boolean superseded, long operationEpoch, int mask, int mask2) {
        // Bit i of mask selects constructor parameter i, counting from 0, and bit i of mask2
        // selects parameter 32 + i, since an int has only 32 bits: mask 0x4 is
        // targetPlaybackMillis, Integer.MIN_VALUE is bit 31 and so scriptJobType, and mask2 0x8000
        // is operationEpoch, parameter 47. Bits 0x2 and 0x8000000 line up with createdAtMillis and
        // prepRecoveryAttempt and have no effect. Example: mask = 0x9 with mask2 = 0 takes
        // sessionId (0x1) and status (0x8) from sessionState and every other selectable value from
        // the arguments.
        return new DreamSessionState(
                (mask & 1) != 0 ? sessionState.sessionId : sessionId,
                sessionState.createdAtMillis,
                (mask & 4) != 0 ? sessionState.targetPlaybackMillis : targetPlaybackMillis,
                Objects.requireNonNull((mask & 8) != 0 ? sessionState.status : status),
                (mask & 0x10) != 0 ? sessionState.executeAtMillis : executeAtMillis,
                (mask & 0x20) != 0 ? sessionState.shortWindow : shortWindow,
                Objects.requireNonNull((mask & 0x40) != 0 ? sessionState.configJson : configJson),
                Objects.requireNonNull((mask & 0x80) != 0 ? sessionState.audioPath : audioPath),
                Objects.requireNonNull((mask & 0x100) != 0 ? sessionState.error : error),
                (mask & 0x200) != 0 ? sessionState.voiceId : voiceId,
                (mask & 0x400) != 0 ? sessionState.bgmId : bgmId,
                (mask & 0x800) != 0 ? sessionState.scriptProfileId : scriptProfileId,
                (mask & 0x1000) != 0 ? sessionState.preparedAtMillis : preparedAtMillis,
                (mask & 0x2000) != 0 ? sessionState.playbackStartedAtMillis : playbackStartedAtMillis,
                (mask & 0x4000) != 0 ? sessionState.playbackEndedAtMillis : playbackEndedAtMillis,
                Objects.requireNonNull((mask & 0x8000) != 0 ? sessionState.parseMethod : parseMethod),
                Objects.requireNonNull((mask & 0x10000) != 0 ? sessionState.provider : provider),
                Objects.requireNonNull((mask & 0x20000) != 0 ? sessionState.contextSummary : contextSummary),
                (mask & 0x40000) != 0 ? sessionState.promptSpecVersion : promptSpecVersion,
                (mask & 0x80000) != 0 ? sessionState.promptSpecHash : promptSpecHash,
                (mask & 0x100000) != 0 ? sessionState.contextHash : contextHash,
                Objects.requireNonNull((mask & 0x200000) != 0 ? sessionState.renderedPromptHash : renderedPromptHash),
                (mask & 0x400000) != 0 ? sessionState.renderer : renderer,
                (mask & 0x800000) != 0 ? sessionState.prepStartedAtMillis : prepStartedAtMillis,
                (mask & 0x1000000) != 0 ? sessionState.prepHeartbeatAtMillis : prepHeartbeatAtMillis,
                (mask & 0x2000000) != 0 ? sessionState.prepEndedAtMillis : prepEndedAtMillis,
                Objects.requireNonNull((mask & 0x4000000) != 0 ? sessionState.prepStage : prepStage),
                sessionState.prepRecoveryAttempt,
                Objects.requireNonNull((mask & 0x10000000) != 0 ? sessionState.failurePhase : failurePhase),
                (mask & 0x20000000) != 0 ? sessionState.providerError : providerError,
                Objects.requireNonNull((mask & 0x40000000) != 0 ? sessionState.scriptJobId : scriptJobId),
                Objects.requireNonNull((mask & Integer.MIN_VALUE) != 0 ? sessionState.scriptJobType : scriptJobType),
                (mask2 & 1) != 0 ? sessionState.scriptJobSubmittedAtMillis : scriptJobSubmittedAtMillis,
                (mask2 & 2) != 0 ? sessionState.audioFileBytes : audioFileBytes,
                Objects.requireNonNull((mask2 & 4) != 0 ? sessionState.scriptTitle : scriptTitle),
                (mask2 & 8) != 0 ? sessionState.scriptText : scriptText,
                (mask2 & 0x10) != 0 ? sessionState.dreamIntentionName : dreamIntentionName,
                (mask2 & 0x20) != 0 ? sessionState.dreamIntentionDescription : dreamIntentionDescription,
                (mask2 & 0x40) != 0 ? sessionState.readyCommittedAtMillis : readyCommittedAtMillis,
                Objects.requireNonNull((mask2 & 0x80) != 0 ? sessionState.readyOrigin : readyOrigin),
                Objects.requireNonNull((mask2 & 0x100) != 0 ? sessionState.deliveryPath : deliveryPath),
                Objects.requireNonNull((mask2 & 0x200) != 0 ? sessionState.playbackResult : playbackResult),
                (mask2 & 0x400) != 0 ? sessionState.mainlineFailureAtMillis : mainlineFailureAtMillis,
                Objects.requireNonNull((mask2 & 0x800) != 0 ? sessionState.mainlineFailureReason : mainlineFailureReason),
                (mask2 & 0x1000) != 0 ? sessionState.rescueStartedAtMillis : rescueStartedAtMillis,
                (mask2 & 0x2000) != 0 ? sessionState.rescueCompletedAtMillis : rescueCompletedAtMillis,
                (mask2 & 0x4000) != 0 ? sessionState.superseded : superseded,
                (mask2 & 0x8000) != 0 ? sessionState.operationEpoch : operationEpoch);
    }

    /** The name some callers use for {@link #copy}. */
    public static DreamSessionState copy$default(DreamSessionState sessionState, String sessionId, long targetPlaybackMillis, DreamSessionStatus status, long executeAtMillis, boolean shortWindow, String configJson, String audioPath, String error, String voiceId, String bgmId, String scriptProfileId, long preparedAtMillis, long playbackStartedAtMillis, long playbackEndedAtMillis, String parseMethod, String provider, String contextSummary, String promptSpecVersion, String promptSpecHash, String contextHash, String renderedPromptHash, String renderer, long prepStartedAtMillis, long prepHeartbeatAtMillis, long prepEndedAtMillis, String prepStage, String failurePhase, String providerError, String scriptJobId, String scriptJobType, long scriptJobSubmittedAtMillis, long audioFileBytes, String scriptTitle, String scriptText, String dreamIntentionName, String dreamIntentionDescription, long readyCommittedAtMillis, PickupTrigger readyOrigin, RouteKind deliveryPath, PlaybackState playbackResult, long mainlineFailureAtMillis, String mainlineFailureReason, long rescueStartedAtMillis, long rescueCompletedAtMillis, boolean superseded, long operationEpoch, int mask, int mask2) {
        // Forwards every argument, both masks included, unchanged and in the same order to copy,
        // so results and null rules are identical.
        return copy(sessionState, sessionId, targetPlaybackMillis, status, executeAtMillis, shortWindow, configJson, audioPath, error, voiceId, bgmId, scriptProfileId, preparedAtMillis, playbackStartedAtMillis, playbackEndedAtMillis, parseMethod, provider, contextSummary, promptSpecVersion, promptSpecHash, contextHash, renderedPromptHash, renderer, prepStartedAtMillis, prepHeartbeatAtMillis, prepEndedAtMillis, prepStage, failurePhase, providerError, scriptJobId, scriptJobType, scriptJobSubmittedAtMillis, audioFileBytes, scriptTitle, scriptText, dreamIntentionName, dreamIntentionDescription, readyCommittedAtMillis, readyOrigin, deliveryPath, playbackResult, mainlineFailureAtMillis, mainlineFailureReason, rescueStartedAtMillis, rescueCompletedAtMillis, superseded, operationEpoch, mask, mask2);
    }

    @Override
    public final boolean equals(Object other) {
        // Identity shortcut: the same instance is equal without walking the long field chain.
        if (this == other) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false here without a separate
        // check; the class is final, so no subclass can make the comparison asymmetric.
        if (!(other instanceof DreamSessionState)) {
            return false;
        }
        // Enum fields are compared with ==, which suffices because each enum constant exists once;
        // long, int and boolean fields are primitives and use == too.
        DreamSessionState that = (DreamSessionState) other;
        // This chain has to name every field: a field left out makes states that differ only in it
        // compare equal. String fields are compared with Objects.equals, so two nulls compare
        // equal and a null against a non-null value yields false.
        return Objects.equals(this.sessionId, that.sessionId)
                && this.createdAtMillis == that.createdAtMillis
                && this.targetPlaybackMillis == that.targetPlaybackMillis
                && this.status == that.status
                && this.executeAtMillis == that.executeAtMillis
                && this.shortWindow == that.shortWindow
                && Objects.equals(this.configJson, that.configJson)
                && Objects.equals(this.audioPath, that.audioPath)
                && Objects.equals(this.error, that.error)
                && Objects.equals(this.voiceId, that.voiceId)
                && Objects.equals(this.bgmId, that.bgmId)
                && Objects.equals(this.scriptProfileId, that.scriptProfileId)
                && this.preparedAtMillis == that.preparedAtMillis
                && this.playbackStartedAtMillis == that.playbackStartedAtMillis
                && this.playbackEndedAtMillis == that.playbackEndedAtMillis
                && Objects.equals(this.parseMethod, that.parseMethod)
                && Objects.equals(this.provider, that.provider)
                && Objects.equals(this.contextSummary, that.contextSummary)
                && Objects.equals(this.promptSpecVersion, that.promptSpecVersion)
                && Objects.equals(this.promptSpecHash, that.promptSpecHash)
                && Objects.equals(this.contextHash, that.contextHash)
                && Objects.equals(this.renderedPromptHash, that.renderedPromptHash)
                && Objects.equals(this.renderer, that.renderer)
                && this.prepStartedAtMillis == that.prepStartedAtMillis
                && this.prepHeartbeatAtMillis == that.prepHeartbeatAtMillis
                && this.prepEndedAtMillis == that.prepEndedAtMillis
                && Objects.equals(this.prepStage, that.prepStage)
                && this.prepRecoveryAttempt == that.prepRecoveryAttempt
                && Objects.equals(this.failurePhase, that.failurePhase)
                && Objects.equals(this.providerError, that.providerError)
                && Objects.equals(this.scriptJobId, that.scriptJobId)
                && Objects.equals(this.scriptJobType, that.scriptJobType)
                && this.scriptJobSubmittedAtMillis == that.scriptJobSubmittedAtMillis
                && this.audioFileBytes == that.audioFileBytes
                && Objects.equals(this.scriptTitle, that.scriptTitle)
                && Objects.equals(this.scriptText, that.scriptText)
                && Objects.equals(this.dreamIntentionName, that.dreamIntentionName)
                && Objects.equals(this.dreamIntentionDescription, that.dreamIntentionDescription)
                && this.readyCommittedAtMillis == that.readyCommittedAtMillis
                && this.readyOrigin == that.readyOrigin
                && this.deliveryPath == that.deliveryPath
                && this.playbackResult == that.playbackResult
                && this.mainlineFailureAtMillis == that.mainlineFailureAtMillis
                && Objects.equals(this.mainlineFailureReason, that.mainlineFailureReason)
                && this.rescueStartedAtMillis == that.rescueStartedAtMillis
                && this.rescueCompletedAtMillis == that.rescueCompletedAtMillis
                && this.superseded == that.superseded
                && this.operationEpoch == that.operationEpoch;
    }

    @Override
    public final int hashCode() {
        // Seeds the hash from sessionId times 31; there is no null guard, so a null sessionId
        // throws NullPointerException here.
        int result = this.sessionId.hashCode() * 31;
        // Each later step hands one field, the running result and the multiplier 31 to a
        // SharedSteps helper, in the same field order as equals; any field folded in here must
        // also be compared there, or two equal states could hash differently.
        result = androidx.activity.SharedSteps.hashLong(this.createdAtMillis, result, 31);
        result = androidx.activity.SharedSteps.hashLong(this.targetPlaybackMillis, result, 31);
        // Enums are folded as (hashCode + result) * 31 without a null check, relying on the
        // constructor rejecting a null status; int overflow simply wraps. Enum hashCode is the
        // identity hash, so the result can differ between process runs and is not suited for
        // storing.
        result = (this.status.hashCode() + result) * 31;
        // Nested calls read inside out: executeAtMillis is folded first, then shortWindow, then
        // configJson, audioPath, error, voiceId, bgmId, and finally scriptProfileId in the
        // outermost call.
        result = androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashBoolean(androidx.activity.SharedSteps.hashLong(this.executeAtMillis,
                result, 31), 31, this.shortWindow), 31, this.configJson), 31, this.audioPath), 31, this.error), 31, this.voiceId), 31, this.bgmId), 31, this.scriptProfileId);
        result = androidx.activity.SharedSteps.hashLong(this.preparedAtMillis, result, 31);
        result = androidx.activity.SharedSteps.hashLong(this.playbackStartedAtMillis, result, 31);
        // Read inside out as well: playbackEndedAtMillis first, then the eight String fields from
        // parseMethod through renderer.
        result = androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashLong(this.playbackEndedAtMillis,
                result, 31), 31, this.parseMethod), 31, this.provider), 31, this.contextSummary), 31, this.promptSpecVersion), 31, this.promptSpecHash), 31, this.contextHash), 31, this.renderedPromptHash), 31, this.renderer);
        result = androidx.activity.SharedSteps.hashLong(this.prepStartedAtMillis, result, 31);
        result = androidx.activity.SharedSteps.hashLong(this.prepHeartbeatAtMillis, result, 31);
        result = androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashLong(this.prepEndedAtMillis, result, 31), 31, this.prepStage);
        // prepRecoveryAttempt is the only int field and goes through hashInt first; failurePhase,
        // providerError, scriptJobId and scriptJobType are then folded outward.
        result = androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashInt(this.prepRecoveryAttempt,
                result, 31), 31, this.failurePhase), 31, this.providerError), 31, this.scriptJobId), 31, this.scriptJobType);
        result = androidx.activity.SharedSteps.hashLong(this.scriptJobSubmittedAtMillis, result, 31);
        result = androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashLong(this.audioFileBytes,
                result, 31), 31, this.scriptTitle), 31, this.scriptText), 31, this.dreamIntentionName), 31, this.dreamIntentionDescription);
        result = androidx.activity.SharedSteps.hashLong(this.readyCommittedAtMillis, result, 31);
        // readyOrigin, deliveryPath and playbackResult are dereferenced unchecked for the same
        // reason as status: the constructor guarantees none of them is null.
        result = (this.readyOrigin.hashCode() + result) * 31;
        result = (this.deliveryPath.hashCode() + result) * 31;
        result = (this.playbackResult.hashCode() + result) * 31;
        result = androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashLong(this.mainlineFailureAtMillis, result, 31), 31, this.mainlineFailureReason);
        result = androidx.activity.SharedSteps.hashLong(this.rescueStartedAtMillis, result, 31);
        // rescueCompletedAtMillis is folded before superseded, the last boolean field.
        result = androidx.activity.SharedSteps.hashBoolean(androidx.activity.SharedSteps.hashLong(this.rescueCompletedAtMillis, result, 31), 31, this.superseded);
        // The final field is added without a trailing multiply. Long.hashCode folds the two halves
        // as (int)(v ^ (v >>> 32)): an operationEpoch of 5 adds 5, and one of 4294967296 (2^32)
        // adds 1.
        return Long.hashCode(this.operationEpoch) + result;
    }

    @Override
    public final String toString() {
        // Builds DreamSessionState(sessionId=..., createdAtMillis=..., ...) with every field in
        // constructor order; StringBuilder writes a null String as the text null, so a null
        // sessionId prints here instead of throwing. The full scriptText, configJson and error
        // values are included, so the result can be long.
        StringBuilder sb = new StringBuilder("DreamSessionState(sessionId=");
        sb.append(this.sessionId);
        sb.append(", createdAtMillis=");
        sb.append(this.createdAtMillis);
        sb.append(", targetPlaybackMillis=");
        sb.append(this.targetPlaybackMillis);
        sb.append(", status=");
        sb.append(this.status);
        sb.append(", executeAtMillis=");
        sb.append(this.executeAtMillis);
        sb.append(", shortWindow=");
        sb.append(this.shortWindow);
        sb.append(", configJson=");
        sb.append(this.configJson);
        sb.append(", audioPath=");
        sb.append(this.audioPath);
        sb.append(", error=");
        sb.append(this.error);
        sb.append(", voiceId=");
        sb.append(this.voiceId);
        sb.append(", bgmId=");
        sb.append(this.bgmId);
        sb.append(", scriptProfileId=");
        sb.append(this.scriptProfileId);
        sb.append(", preparedAtMillis=");
        sb.append(this.preparedAtMillis);
        sb.append(", playbackStartedAtMillis=");
        sb.append(this.playbackStartedAtMillis);
        sb.append(", playbackEndedAtMillis=");
        sb.append(this.playbackEndedAtMillis);
        sb.append(", parseMethod=");
        sb.append(this.parseMethod);
        sb.append(", provider=");
        sb.append(this.provider);
        sb.append(", contextSummary=");
        sb.append(this.contextSummary);
        sb.append(", promptSpecVersion=");
        sb.append(this.promptSpecVersion);
        sb.append(", promptSpecHash=");
        sb.append(this.promptSpecHash);
        sb.append(", contextHash=");
        sb.append(this.contextHash);
        sb.append(", renderedPromptHash=");
        sb.append(this.renderedPromptHash);
        sb.append(", renderer=");
        sb.append(this.renderer);
        sb.append(", prepStartedAtMillis=");
        sb.append(this.prepStartedAtMillis);
        sb.append(", prepHeartbeatAtMillis=");
        sb.append(this.prepHeartbeatAtMillis);
        sb.append(", prepEndedAtMillis=");
        sb.append(this.prepEndedAtMillis);
        sb.append(", prepStage=");
        sb.append(this.prepStage);
        sb.append(", prepRecoveryAttempt=");
        sb.append(this.prepRecoveryAttempt);
        sb.append(", failurePhase=");
        sb.append(this.failurePhase);
        sb.append(", providerError=");
        sb.append(this.providerError);
        sb.append(", scriptJobId=");
        sb.append(this.scriptJobId);
        sb.append(", scriptJobType=");
        sb.append(this.scriptJobType);
        sb.append(", scriptJobSubmittedAtMillis=");
        sb.append(this.scriptJobSubmittedAtMillis);
        sb.append(", audioFileBytes=");
        sb.append(this.audioFileBytes);
        sb.append(", scriptTitle=");
        sb.append(this.scriptTitle);
        sb.append(", scriptText=");
        sb.append(this.scriptText);
        sb.append(", dreamIntentionName=");
        sb.append(this.dreamIntentionName);
        sb.append(", dreamIntentionDescription=");
        sb.append(this.dreamIntentionDescription);
        sb.append(", readyCommittedAtMillis=");
        sb.append(this.readyCommittedAtMillis);
        sb.append(", readyOrigin=");
        sb.append(this.readyOrigin);
        sb.append(", deliveryPath=");
        sb.append(this.deliveryPath);
        sb.append(", playbackResult=");
        sb.append(this.playbackResult);
        sb.append(", mainlineFailureAtMillis=");
        sb.append(this.mainlineFailureAtMillis);
        sb.append(", mainlineFailureReason=");
        sb.append(this.mainlineFailureReason);
        sb.append(", rescueStartedAtMillis=");
        sb.append(this.rescueStartedAtMillis);
        sb.append(", rescueCompletedAtMillis=");
        sb.append(this.rescueCompletedAtMillis);
        sb.append(", superseded=");
        sb.append(this.superseded);
        sb.append(", operationEpoch=");
        // The helper receives the builder, operationEpoch and the closing ')', and the String it
        // returns is the method's result.
        return androidx.activity.SharedSteps.appendLong(sb, this.operationEpoch, ')');
    }
}
