/*
 * Holds one morning generation run as an immutable value of 31 final fields. A record comes from
 * the primary constructor, from create (a pass-through to it), from the defaults-mask constructor
 * that seeds a SCHEDULED record with fixed starting values, or from copyWith, which rebuilds a
 * record from an existing one plus a bit selector deciding which stored fields survive. No field
 * changes after construction, so every update is a new instance. equals, hashCode and toString
 * each list the fields by hand in constructor order, and copyWith's bits follow that same order.
 */
package app.dream;

import androidx.activity.SharedSteps;
import app.runtime.Checks;

/**
 * Immutable record of one morning generation run. equals and hashCode cover all 31 fields, and
 * toString labels it MorningGenerationJob.
 */
public final class MorningGenerationJob {
    /**
     * Stored as given; the defaults-mask constructor replaces it with "" when bit 0x40 is set, and
     * copyWith keeps the stored snapshot when bit 0x40 is set.
     */
    public final String configSnapshot;
    /**
     * Replaced by 0 under defaults bit 0x4; copyWith keeps it only with selector bit 0x4 set.
     */
    public final long executeAtMillis;
    /**
     * The defaults-mask constructor always stores 0 here, whatever its arguments; only create, the
     * primary constructor or copyWith with bit 0x20 clear can set another value.
     */
    public final long manualExpeditedAtMillis;
    /**
     * Forced to false by defaults bit 0x10, and kept across copyWith by selector bit 0x10.
     */
    public final boolean manualRequest;
    /**
     * Starts empty in a record from the defaults-mask constructor; copyWith bit 0x2000 keeps the
     * stored path.
     */
    public final String outputAudioPath;
    /**
     * Starts at 0 in a fresh record; it is the last field compared in equals and the last mixed
     * into hashCode.
     */
    public final int pickupAttempt;
    /**
     * Empty in a fresh record; copyWith keeps it with bit 0x800000.
     */
    public final String routineId;
    /**
     * 0 in a fresh record; copyWith keeps it with bit 0x1000000.
     */
    public final int routineVersion;
    /**
     * Copied unchanged by every copyWith call, so a record and all its copies share the same
     * value.
     */
    public final String runId;
    /**
     * Empty in a fresh record; copyWith keeps it with bit 0x100000.
     */
    public final String scriptJobId;
    /**
     * The defaults-mask constructor always sets SCHEDULED, while create and the primary
     * constructor accept any value, null included.
     */
    public final MorningJobState stage;
    /**
     * Like runId, never replaced by copyWith, so every copy keeps the original target time.
     */
    public final long targetPlaybackMillis;

    /**
     * Each value is concatenated directly, so a null String or stage prints as the word null
     * instead of throwing, unlike hashCode.
     */
    @Override
    public final String toString() {
        // These labels are written by hand. Add a new field here as well as in equals and
        // hashCode.
        return "MorningGenerationJob(runId=" + this.runId + ", targetPlaybackMillis=" + this.targetPlaybackMillis + ", executeAtMillis=" + this.executeAtMillis + ", shortWindow=" + this.shortWindow + ", manualRequest=" + this.manualRequest + ", manualExpeditedAtMillis=" + this.manualExpeditedAtMillis + ", configSnapshot=" + this.configSnapshot + ", stage=" + this.stage + ", stageStartedAtMillis=" + this.stageStartedAtMillis + ", heartbeatAtMillis=" + this.heartbeatAtMillis + ", attempt=" + this.attempt + ", lastError=" + this.lastError + ", contextSummary=" + this.contextSummary + ", outputAudioPath=" + this.outputAudioPath + ", createdAtMillis=" + this.createdAtMillis + ", superseded=" + this.superseded + ", operationName=" + this.operationName + ", operationStartedAtMillis=" + this.operationStartedAtMillis + ", operationUpdatedAtMillis=" + this.operationUpdatedAtMillis + ", lastProgressMessage=" + this.lastProgressMessage + ", scriptJobId=" + this.scriptJobId + ", scriptJobType=" + this.scriptJobType + ", scriptJobSubmittedAtMillis=" + this.scriptJobSubmittedAtMillis + ", routineId=" + this.routineId + ", routineVersion=" + this.routineVersion + ", scheduleContractVersion=" + this.scheduleContractVersion + ", occurrenceId=" + this.occurrenceId + ", resultExpiresAtMillis=" + this.resultExpiresAtMillis + ", lastPickupKind=" + this.lastPickupKind + ", lastPickupAtMillis=" + this.lastPickupAtMillis + ", pickupAttempt=" + this.pickupAttempt + ")";
    }

    /**
     * Replaced by 0 under defaults bit 0x100; copyWith keeps it with bit 0x100.
     */
    public final long stageStartedAtMillis;

    /**
     * Replaced by 0 under defaults bit 0x200; copyWith keeps it with bit 0x200.
     */
    public final long heartbeatAtMillis;

    /**
     * Starts at 0; copyWith keeps it with bit 0x400, so raising the count means passing the new
     * value with that bit clear.
     */
    public final int attempt;

    /**
     * Empty in a fresh record; copyWith keeps it with bit 0x800.
     */
    public final String lastError;

    /**
     * Empty in a fresh record; copyWith keeps it with bit 0x1000.
     */
    public final String contextSummary;

    /**
     * Set once at construction and never replaced by copyWith, whatever the selector holds.
     */
    public final long createdAtMillis;

    /**
     * false in a fresh record. copyWith takes no argument for it: with bit 0x8000 clear every copy
     * becomes true, and with the bit set a true value stays true, so no copy can turn it back to
     * false.
     */
    public final boolean superseded;

    /**
     * copyWith keeps it with bit 0x10000.
     */
    public final String operationName;

    /**
     * Zeroed by defaults bit 0x20000; copyWith keeps it with bit 0x20000.
     */
    public final long operationStartedAtMillis;

    /**
     * Zeroed by defaults bit 0x40000; copyWith keeps it with bit 0x40000.
     */
    public final long operationUpdatedAtMillis;

    /**
     * copyWith keeps it with bit 0x80000.
     */
    public final String lastProgressMessage;

    /**
     * Empty in a fresh record; copyWith keeps it with bit 0x200000.
     */
    public final String scriptJobType;

    /**
     * 0 in a fresh record; copyWith keeps it with bit 0x400000.
     */
    public final long scriptJobSubmittedAtMillis;

    /**
     * 2 in a fresh record. copyWith writes 2 unless bit 0x2000000 is set, so a record holding
     * another version loses it in any copy made without that bit.
     */
    public final int scheduleContractVersion;

    /**
     * Empty in a fresh record; copyWith keeps it with bit 0x4000000.
     */
    public final String occurrenceId;

    /**
     * 0 in a fresh record; copyWith keeps it with bit 0x8000000.
     */
    public final long resultExpiresAtMillis;

    /**
     * Empty in a fresh record; copyWith keeps it with bit 0x10000000.
     */
    public final String lastPickupKind;

    /**
     * 0 in a fresh record; copyWith keeps it with bit 0x20000000.
     */
    public final long lastPickupAtMillis;

    /**
     * Declared last but fourth in the constructor, toString, equals and hashCode; defaults bit 0x8
     * forces it to false and copyWith bit 0x8 keeps it.
     */
    public final boolean shortWindow;

    /**
     * Plain factory that passes all 31 arguments through in constructor order.
     */
    public static MorningGenerationJob create(
            String runId,
            long targetPlaybackMillis,
            long executeAtMillis,
            boolean shortWindow,
            boolean manualRequest,
            long manualExpeditedAtMillis,
            String configSnapshot,
            MorningJobState stage,
            long stageStartedAtMillis,
            long heartbeatAtMillis,
            int attempt,
            String lastError,
            String contextSummary,
            String outputAudioPath,
            long createdAtMillis,
            boolean superseded,
            String operationName,
            long operationStartedAtMillis,
            long operationUpdatedAtMillis,
            String lastProgressMessage,
            String scriptJobId,
            String scriptJobType,
            long scriptJobSubmittedAtMillis,
            String routineId,
            int routineVersion,
            int scheduleContractVersion,
            String occurrenceId,
            long resultExpiresAtMillis,
            String lastPickupKind,
            long lastPickupAtMillis,
            int pickupAttempt
    ) {
        // No argument is checked on the way through, so a null runId or stage is accepted here and
        // only fails once the record is hashed.
        return new MorningGenerationJob(
                runId,
                targetPlaybackMillis,
                executeAtMillis,
                shortWindow,
                manualRequest,
                manualExpeditedAtMillis,
                configSnapshot,
                stage,
                stageStartedAtMillis,
                heartbeatAtMillis,
                attempt,
                lastError,
                contextSummary,
                outputAudioPath,
                createdAtMillis,
                superseded,
                operationName,
                operationStartedAtMillis,
                operationUpdatedAtMillis,
                lastProgressMessage,
                scriptJobId,
                scriptJobType,
                scriptJobSubmittedAtMillis,
                routineId,
                routineVersion,
                scheduleContractVersion,
                occurrenceId,
                resultExpiresAtMillis,
                lastPickupKind,
                lastPickupAtMillis,
                pickupAttempt
        );
    }

    // A set bit in copySelector keeps the field from the original record
    public static MorningGenerationJob copyWith(
            MorningGenerationJob alarm,
            long executeAtMillis,
            boolean shortWindow,
            boolean manualRequest,
            long manualExpeditedAtMillis,
            String configSnapshot,
            MorningJobState stage,
            long stageStartedAtMillis,
            long heartbeatAtMillis,
            int attempt,
            String lastError,
            String contextSummary,
            String outputAudioPath,
            String operationName,
            long operationStartedAtMillis,
            long operationUpdatedAtMillis,
            String lastProgressMessage,
            String scriptJobId,
            String scriptJobType,
            long scriptJobSubmittedAtMillis,
            String routineId,
            int routineVersion,
            String occurrenceId,
            long resultExpiresAtMillis,
            String lastPickupKind,
            long lastPickupAtMillis,
            int pickupAttempt,
            int copySelector
    ) {
        // superseded has no argument. A clear 0x8000 bit forces it to true.
        boolean superseded = (copySelector & 0x8000) != 0 ? alarm.superseded : true;
        // Bit n matches parameter n of create, and a set bit keeps the stored value. runId,
        // targetPlaybackMillis and createdAtMillis are always kept, so bits 0x1, 0x2 and 0x4000
        // have no effect. A clear 0x2000000 bit resets scheduleContractVersion to 2. For example,
        // 0x7FFFFF7C replaces only stage. Leaving a bit clear by mistake silently overwrites that
        // field with the argument.
        return MorningGenerationJob.create(
                alarm.runId,
                alarm.targetPlaybackMillis,
                (copySelector & 4) != 0 ? alarm.executeAtMillis : executeAtMillis,
                (copySelector & 8) != 0 ? alarm.shortWindow : shortWindow,
                (copySelector & 0x10) != 0 ? alarm.manualRequest : manualRequest,
                (copySelector & 0x20) != 0 ? alarm.manualExpeditedAtMillis : manualExpeditedAtMillis,
                (copySelector & 0x40) != 0 ? alarm.configSnapshot : configSnapshot,
                (copySelector & 0x80) != 0 ? alarm.stage : stage,
                (copySelector & 0x100) != 0 ? alarm.stageStartedAtMillis : stageStartedAtMillis,
                (copySelector & 0x200) != 0 ? alarm.heartbeatAtMillis : heartbeatAtMillis,
                (copySelector & 0x400) != 0 ? alarm.attempt : attempt,
                (copySelector & 0x800) != 0 ? alarm.lastError : lastError,
                (copySelector & 0x1000) != 0 ? alarm.contextSummary : contextSummary,
                (copySelector & 0x2000) != 0 ? alarm.outputAudioPath : outputAudioPath,
                alarm.createdAtMillis,
                superseded,
                (copySelector & 0x10000) != 0 ? alarm.operationName : operationName,
                (copySelector & 0x20000) != 0 ? alarm.operationStartedAtMillis : operationStartedAtMillis,
                (copySelector & 0x40000) != 0 ? alarm.operationUpdatedAtMillis : operationUpdatedAtMillis,
                (copySelector & 0x80000) != 0 ? alarm.lastProgressMessage : lastProgressMessage,
                (copySelector & 0x100000) != 0 ? alarm.scriptJobId : scriptJobId,
                (copySelector & 0x200000) != 0 ? alarm.scriptJobType : scriptJobType,
                (copySelector & 0x400000) != 0 ? alarm.scriptJobSubmittedAtMillis : scriptJobSubmittedAtMillis,
                (copySelector & 0x800000) != 0 ? alarm.routineId : routineId,
                (copySelector & 0x1000000) != 0 ? alarm.routineVersion : routineVersion,
                (copySelector & 0x2000000) != 0 ? alarm.scheduleContractVersion : 2,
                (copySelector & 0x4000000) != 0 ? alarm.occurrenceId : occurrenceId,
                (copySelector & 0x8000000) != 0 ? alarm.resultExpiresAtMillis : resultExpiresAtMillis,
                (copySelector & 0x10000000) != 0 ? alarm.lastPickupKind : lastPickupKind,
                (copySelector & 0x20000000) != 0 ? alarm.lastPickupAtMillis : lastPickupAtMillis,
                (copySelector & 0x40000000) != 0 ? alarm.pickupAttempt : pickupAttempt
        );
    }

    /** The name some callers use for {@link #copyWith}. */
    public static MorningGenerationJob copyWith$default(MorningGenerationJob alarm, long executeAtMillis, boolean shortWindow, boolean manualRequest, long manualExpeditedAtMillis, String configSnapshot, MorningJobState stage, long stageStartedAtMillis, long heartbeatAtMillis, int attempt, String lastError, String contextSummary, String outputAudioPath, String operationName, long operationStartedAtMillis, long operationUpdatedAtMillis, String lastProgressMessage, String scriptJobId, String scriptJobType, long scriptJobSubmittedAtMillis, String routineId, int routineVersion, String occurrenceId, long resultExpiresAtMillis, String lastPickupKind, long lastPickupAtMillis, int pickupAttempt, int copySelector) {
        // Applies no defaults of its own; all selector handling, including the forced superseded
        // and scheduleContractVersion values, happens in copyWith.
        return copyWith(alarm, executeAtMillis, shortWindow, manualRequest, manualExpeditedAtMillis, configSnapshot, stage, stageStartedAtMillis, heartbeatAtMillis, attempt, lastError, contextSummary, outputAudioPath, operationName, operationStartedAtMillis, operationUpdatedAtMillis, lastProgressMessage, scriptJobId, scriptJobType, scriptJobSubmittedAtMillis, routineId, routineVersion, occurrenceId, resultExpiresAtMillis, lastPickupKind, lastPickupAtMillis, pickupAttempt, copySelector);
    }

    public final String getConfigSnapshot() {
        return configSnapshot;
    }

    public final long getExecuteAtMillis() {
        return executeAtMillis;
    }

    public final long getManualExpeditedAtMillis() {
        // Stays 0 for a record from the defaults-mask constructor until a copyWith passes a new
        // value with bit 0x20 clear.
        return manualExpeditedAtMillis;
    }

    /**
     * Compares every field in constructor order. stage is compared by reference and the other
     * objects with Checks.areEqual.
     */
    @Override
    public final boolean equals(Object other) {
        // The identity shortcut skips walking all 31 fields when a record is compared with itself.
        if (this == other) {
            return true;
        }
        // The instanceof test also rejects null, so equals(null) returns false without touching
        // any field.
        if (!(other instanceof MorningGenerationJob)) {
            return false;
        }
        MorningGenerationJob that = (MorningGenerationJob) other;
        // Object fields go through Checks.areEqual instead of a direct equals call, so this method
        // itself never calls a method on runId, unlike hashCode.
        if (!Checks.areEqual(runId, that.runId)) {
            return false;
        }
        if (targetPlaybackMillis != that.targetPlaybackMillis) {
            return false;
        }
        if (executeAtMillis != that.executeAtMillis) {
            return false;
        }
        if (shortWindow != that.shortWindow) {
            return false;
        }
        if (manualRequest != that.manualRequest) {
            return false;
        }
        if (manualExpeditedAtMillis != that.manualExpeditedAtMillis) {
            return false;
        }
        if (!Checks.areEqual(configSnapshot, that.configSnapshot)) {
            return false;
        }
        if (stage != that.stage) {
            return false;
        }
        if (stageStartedAtMillis != that.stageStartedAtMillis) {
            return false;
        }
        if (heartbeatAtMillis != that.heartbeatAtMillis) {
            return false;
        }
        if (attempt != that.attempt) {
            return false;
        }
        if (!Checks.areEqual(lastError, that.lastError)) {
            return false;
        }
        if (!Checks.areEqual(contextSummary, that.contextSummary)) {
            return false;
        }
        if (!Checks.areEqual(outputAudioPath, that.outputAudioPath)) {
            return false;
        }
        // Creation times take part, so two records built from identical arguments with defaults
        // bit 0x4000 can still differ here when stamped in different milliseconds.
        if (createdAtMillis != that.createdAtMillis) {
            return false;
        }
        // A copy made with selector bit 0x8000 clear has superseded true, so it fails this test
        // against a source whose value is false.
        if (superseded != that.superseded) {
            return false;
        }
        if (!Checks.areEqual(operationName, that.operationName)) {
            return false;
        }
        if (operationStartedAtMillis != that.operationStartedAtMillis) {
            return false;
        }
        if (operationUpdatedAtMillis != that.operationUpdatedAtMillis) {
            return false;
        }
        if (!Checks.areEqual(lastProgressMessage, that.lastProgressMessage)) {
            return false;
        }
        if (!Checks.areEqual(scriptJobId, that.scriptJobId)) {
            return false;
        }
        if (!Checks.areEqual(scriptJobType, that.scriptJobType)) {
            return false;
        }
        if (scriptJobSubmittedAtMillis != that.scriptJobSubmittedAtMillis) {
            return false;
        }
        if (!Checks.areEqual(routineId, that.routineId)) {
            return false;
        }
        if (routineVersion != that.routineVersion) {
            return false;
        }
        // A copyWith without bit 0x2000000 resets this to 2; a source at version 3 and its copy
        // then differ here.
        if (scheduleContractVersion != that.scheduleContractVersion) {
            return false;
        }
        if (!Checks.areEqual(occurrenceId, that.occurrenceId)) {
            return false;
        }
        if (resultExpiresAtMillis != that.resultExpiresAtMillis) {
            return false;
        }
        if (!Checks.areEqual(lastPickupKind, that.lastPickupKind)) {
            return false;
        }
        if (lastPickupAtMillis != that.lastPickupAtMillis) {
            return false;
        }
        return pickupAttempt == that.pickupAttempt;
    }

    public final boolean getManualRequest() {
        return manualRequest;
    }

    public final String getOutputAudioPath() {
        return outputAudioPath;
    }

    public final int getPickupAttempt() {
        return pickupAttempt;
    }

    @Override
    public final int hashCode() {
        // runId and stage are dereferenced directly, so both must be non-null before hashing.
        // Fields are mixed in the same order equals compares them. Keep the two in step when
        // adding a field.
        int hash = runId.hashCode() * 31;
        // Each step folds one field into the running hash with multiplier 31, in the order equals
        // tests fields, so records equal under equals get equal hashes.
        hash = SharedSteps.hashLong(targetPlaybackMillis, hash, 31);
        hash = SharedSteps.hashLong(executeAtMillis, hash, 31);
        hash = SharedSteps.hashBoolean(hash, 31, shortWindow);
        hash = SharedSteps.hashBoolean(hash, 31, manualRequest);
        hash = SharedSteps.hashLong(manualExpeditedAtMillis, hash, 31);
        hash = SharedSteps.hashObject(hash, 31, configSnapshot);
        // stage is folded in inline: its hash is added to the running value and the sum multiplied
        // by 31.
        hash = (stage.hashCode() + hash) * 31;
        hash = SharedSteps.hashLong(stageStartedAtMillis, hash, 31);
        hash = SharedSteps.hashLong(heartbeatAtMillis, hash, 31);
        hash = SharedSteps.hashInt(attempt, hash, 31);
        hash = SharedSteps.hashObject(hash, 31, lastError);
        hash = SharedSteps.hashObject(hash, 31, contextSummary);
        hash = SharedSteps.hashObject(hash, 31, outputAudioPath);
        // Hashed as in equals, so records stamped at different creation times normally give
        // different hashes.
        hash = SharedSteps.hashLong(createdAtMillis, hash, 31);
        hash = SharedSteps.hashBoolean(hash, 31, superseded);
        hash = SharedSteps.hashObject(hash, 31, operationName);
        hash = SharedSteps.hashLong(operationStartedAtMillis, hash, 31);
        hash = SharedSteps.hashLong(operationUpdatedAtMillis, hash, 31);
        hash = SharedSteps.hashObject(hash, 31, lastProgressMessage);
        hash = SharedSteps.hashObject(hash, 31, scriptJobId);
        hash = SharedSteps.hashObject(hash, 31, scriptJobType);
        hash = SharedSteps.hashLong(scriptJobSubmittedAtMillis, hash, 31);
        hash = SharedSteps.hashObject(hash, 31, routineId);
        hash = SharedSteps.hashInt(routineVersion, hash, 31);
        // A copy that reset scheduleContractVersion to 2 hashes differently from a source holding
        // another version, in step with equals.
        hash = SharedSteps.hashInt(scheduleContractVersion, hash, 31);
        hash = SharedSteps.hashObject(hash, 31, occurrenceId);
        hash = SharedSteps.hashLong(resultExpiresAtMillis, hash, 31);
        hash = SharedSteps.hashObject(hash, 31, lastPickupKind);
        hash = SharedSteps.hashLong(lastPickupAtMillis, hash, 31);
        // The last term gets no trailing multiply; Integer.hashCode of an int is the int itself,
        // so pickupAttempt 2 adds exactly 2 to the result.
        return Integer.hashCode(pickupAttempt) + hash;
    }

    public final String getRoutineId() {
        return routineId;
    }

    public final int getRoutineVersion() {
        return routineVersion;
    }

    /**
     * Same value for a record and every copyWith copy made from it.
     */
    public final String getRunId() {
        return runId;
    }

    public final String getScriptJobId() {
        return scriptJobId;
    }

    /**
     * Non-null for records from the defaults-mask constructor, which fixes SCHEDULED; create and
     * the primary constructor can store null.
     */
    public final MorningJobState getStage() {
        return stage;
    }

    /**
     * copyWith never replaces this value.
     */
    public final long getTargetPlaybackMillis() {
        return targetPlaybackMillis;
    }

    /**
     * Stores every argument as given. No argument is validated or defaulted here.
     */
    public MorningGenerationJob(
            String runId,
            long targetPlaybackMillis,
            long executeAtMillis,
            boolean shortWindow,
            boolean manualRequest,
            long manualExpeditedAtMillis,
            String configSnapshot,
            MorningJobState stage,
            long stageStartedAtMillis,
            long heartbeatAtMillis,
            int attempt,
            String lastError,
            String contextSummary,
            String outputAudioPath,
            long createdAtMillis,
            boolean superseded,
            String operationName,
            long operationStartedAtMillis,
            long operationUpdatedAtMillis,
            String lastProgressMessage,
            String scriptJobId,
            String scriptJobType,
            long scriptJobSubmittedAtMillis,
            String routineId,
            int routineVersion,
            int scheduleContractVersion,
            String occurrenceId,
            long resultExpiresAtMillis,
            String lastPickupKind,
            long lastPickupAtMillis,
            int pickupAttempt
    ) {
        // Assignments follow parameter order, which is also create's argument order and copyWith's
        // selector bit order; a new field must take the same position in each.
        this.runId = runId;
        this.targetPlaybackMillis = targetPlaybackMillis;
        this.executeAtMillis = executeAtMillis;
        this.shortWindow = shortWindow;
        this.manualRequest = manualRequest;
        this.manualExpeditedAtMillis = manualExpeditedAtMillis;
        this.configSnapshot = configSnapshot;
        this.stage = stage;
        this.stageStartedAtMillis = stageStartedAtMillis;
        this.heartbeatAtMillis = heartbeatAtMillis;
        this.attempt = attempt;
        this.lastError = lastError;
        this.contextSummary = contextSummary;
        this.outputAudioPath = outputAudioPath;
        // Stored as given here; only the defaults-mask constructor can stamp the current time.
        this.createdAtMillis = createdAtMillis;
        // Stored as given; copyWith is the path that turns it to true without taking an argument.
        this.superseded = superseded;
        this.operationName = operationName;
        this.operationStartedAtMillis = operationStartedAtMillis;
        this.operationUpdatedAtMillis = operationUpdatedAtMillis;
        this.lastProgressMessage = lastProgressMessage;
        this.scriptJobId = scriptJobId;
        this.scriptJobType = scriptJobType;
        this.scriptJobSubmittedAtMillis = scriptJobSubmittedAtMillis;
        this.routineId = routineId;
        this.routineVersion = routineVersion;
        // No default here: the value 2 seen in fresh records and copies is supplied by the
        // defaults-mask constructor and copyWith.
        this.scheduleContractVersion = scheduleContractVersion;
        this.occurrenceId = occurrenceId;
        this.resultExpiresAtMillis = resultExpiresAtMillis;
        this.lastPickupKind = lastPickupKind;
        this.lastPickupAtMillis = lastPickupAtMillis;
        this.pickupAttempt = pickupAttempt;
    }

    /**
     * Defaults-mask constructor. Bit positions match the primary constructor's parameters. A set
     * 0x4000 bit stamps createdAtMillis with the current time. operationName and
     * lastProgressMessage never come from arguments. A clear 0x10000 bit gives
     * "manual_prepare_requested" and a clear 0x80000 bit gives "manual_prepare", while a set bit
     * gives "". Fields without a bit are always fixed: stage SCHEDULED, attempt 0, superseded
     * false, scheduleContractVersion 2, zero times and empty strings. For example, mask 0x4000
     * keeps the other arguments and only stamps creation time.
     */
    public MorningGenerationJob(
            String runId,
            long targetPlaybackMillis,
            long executeAtMillis,
            boolean shortWindow,
            boolean manualRequest,
            String configSnapshot,
            long stageStartedAtMillis,
            long heartbeatAtMillis,
            long createdAtMillis,
            long operationStartedAtMillis,
            long operationUpdatedAtMillis,
            int defaultsMask
    ) {
        // A set bit in defaultsMask replaces the matching argument with its default value
        this(runId, targetPlaybackMillis,
                (defaultsMask & 4) != 0 ? 0L : executeAtMillis,
                (defaultsMask & 8) != 0 ? false : shortWindow,
                (defaultsMask & 0x10) != 0 ? false : manualRequest,
                0L,
                (defaultsMask & 0x40) != 0 ? "" : configSnapshot,
                MorningJobState.SCHEDULED,
                (defaultsMask & 0x100) != 0 ? 0L : stageStartedAtMillis,
                (defaultsMask & 0x200) != 0 ? 0L : heartbeatAtMillis,
                0, "", "", "",
                (defaultsMask & 0x4000) != 0 ? System.currentTimeMillis() : createdAtMillis,
                false,
                (defaultsMask & 0x10000) != 0 ? "" : "manual_prepare_requested",
                (defaultsMask & 0x20000) != 0 ? 0L : operationStartedAtMillis,
                (defaultsMask & 0x40000) != 0 ? 0L : operationUpdatedAtMillis,
                (defaultsMask & 0x80000) != 0 ? "" : "manual_prepare",
                "", "", 0L, "", 0, 2, "", 0L, "", 0L, 0);
    }
}
