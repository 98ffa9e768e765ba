/*
 * Keeps two kinds of small JSON state in an AtomicFile under the app's files directory: a list of
 * generation pickup claims and a single morning routine record. The constructor kind binds each
 * instance to one file, and the read and write helpers assume that file holds the matching
 * document, so claim methods belong on a claims store and routine methods on a routine store.
 * Every mutating method rereads the file, checks the stored values against what the caller
 * expects, and writes a whole new document inside one of two process-wide locks. Claims carry an
 * epoch and routine state a version, so stale callers are refused.
 */
package app.dream;

import android.content.Context;
import android.util.AtomicFile;

import kotlin.collections.builders.ListBuilder;
import app.chunking.AppUtils;
import app.chunking.ListUtils;
import kotlin.collections.EmptyList;
import functions.Action;
import app.dream.support.PayHelper;
import java.nio.charset.StandardCharsets;
import app.text.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ScheduleStateStore {
    /**
     * Because this lock is static, every instance in the process serializes its claim
     * read-modify-write cycles on it, even two stores opened on the same file. It gives no
     * protection across processes.
     */
    public static final Object claimsLock = new Object();
    /**
     * Plays the same role for routine-state reads and writes, so claim and routine operations do
     * not contend with each other.
     */
    public static final Object routineLock = new Object();
    /**
     * Owns the single backing file; every read parses the whole file and every write replaces it.
     */
    public final AtomicFile file;

    public ScheduleStateStore(Context context, int kind) {
        context.getClass();
        // Kind 1 selects the routine file; any other value, including 0, selects the claims file.
        switch (kind) {
            case 1:
                this.file = new AtomicFile(new File(context.getApplicationContext().getFilesDir(), "morning_routine_state.json"));
                return;
            default:
                this.file = new AtomicFile(new File(context.getApplicationContext().getFilesDir(), "generation_pickup_claims.json"));
                return;
        }
    }

    /**
     * Tries to take the pickup slot for one experience and owner at the given target time and
     * returns whether the caller now holds it, together with the claim in force. The existing
     * claim wins, with nothing written, only when it targets the same time, is not completed, and
     * either DreamJobGuard.dcJobActive is true for low-ranked kinds or it carries the current
     * instanceId, is still inside its window and has a rank at least as high as the new kind.
     * Otherwise a new claim with the next epoch replaces it.
     */
    public static final GenerationPickupClaimResult claimPickup(ScheduleStateStore store, String experience, String ownerId, long targetPlaybackMillis, String pickupKind) {
        long currentTimeMillis = System.currentTimeMillis();
        ownerId.getClass();
        synchronized (claimsLock) {
            ArrayList ibUnreceivedStepsReport = ListUtils.toMutableList(store.readClaims());
            // Scans from the end so that the last entry for the experience and owner pair is
            // found; i is its index, or -1 when nothing matches.
            ListIterator listIterator = ibUnreceivedStepsReport.listIterator(ibUnreceivedStepsReport.size());
            int i;
            while (true) {
                if (!listIterator.hasPrevious()) {
                    i = -1;
                    break;
                }
                GenerationPickupClaim generationPickupClaim = (GenerationPickupClaim) listIterator.previous();
                if (StringUtils.areEqual(generationPickupClaim.experience, experience) && StringUtils.areEqual(generationPickupClaim.ownerId, ownerId)) {
                    // previous() has already stepped back, so nextIndex() is the index of the
                    // matched element.
                    i = listIterator.nextIndex();
                    break;
                }
            }
            GenerationPickupClaim generationPickupClaim2 = (GenerationPickupClaim) ListUtils.getOrNull(ibUnreceivedStepsReport, i);
            if (generationPickupClaim2 != null) {
                String str = DreamJobGuard.instanceId;
                boolean dcJobActive = DreamJobGuard.dcJobActive(generationPickupClaim2);
                str.getClass();
                // A claim for another target time, or one that is already completed, does not
                // block a new claim.
                if (generationPickupClaim2.targetPlaybackMillis == targetPlaybackMillis && generationPickupClaim2.completedAtMillis <= 0) {
                    int fnJobFromFilename = AppUtils.fnJobFromFilename(pickupKind);
                    int fnJobFromFilename2 = AppUtils.fnJobFromFilename(generationPickupClaim2.pickupKind);
                    // When both ranks are below 4 and dcJobActive is true, the caller loses no
                    // matter which process token the claim carries.
                    if (fnJobFromFilename < 4 && fnJobFromFilename2 < 4 && dcJobActive) {
                        return new GenerationPickupClaimResult(false, generationPickupClaim2);
                    }
                    // A claim held by this process stays valid until its window expires or a higher-ranked kind arrives.
                    long j = fnJobFromFilename2 == 4 ? 180000L : 90000L;
                    // Example: this instance claimed 60 s ago with a kind of rank 2. A new rank-2
                    // request sees 60000 < 90000 and 2 <= 2, so it is refused, while a rank-3
                    // request takes over.
                    if (StringUtils.areEqual(generationPickupClaim2.processToken, str) && currentTimeMillis - generationPickupClaim2.claimedAtMillis < j && fnJobFromFilename <= fnJobFromFilename2) {
                        return new GenerationPickupClaimResult(false, generationPickupClaim2);
                    }
                }
            }
            // The epoch rises by one on each takeover, starting at 1, so holders of the old claim
            // fail the epoch checks in isActiveClaim and advanceClaim.
            long j2 = 1 + (generationPickupClaim2 != null ? generationPickupClaim2.epoch : 0L);
            GenerationPickupClaim generationPickupClaim3 = new GenerationPickupClaim(experience, ownerId, targetPlaybackMillis, pickupKind, j2, currentTimeMillis, DreamJobGuard.instanceId, 64);
            // Replacing in place keeps one entry per pair and keeps that entry's original position
            // in the list.
            if (i >= 0) {
                ibUnreceivedStepsReport.set(i, generationPickupClaim3);
            } else {
                ibUnreceivedStepsReport.add(generationPickupClaim3);
            }
            // Keep only the most recent claims.
            while (ibUnreceivedStepsReport.size() > 24) {
                // Drops entries from the front, where the earliest-inserted pairs sit, until 24
                // remain.
                ibUnreceivedStepsReport.remove(0);
            }
            // Write errors reach the caller through sneakyThrow rather than a result value.
            store.writeClaims(ibUnreceivedStepsReport);
            return new GenerationPickupClaimResult(true, generationPickupClaim3);
        }
    }

    /**
     * Moves a claim the caller still holds to a new pickup kind, bumping the epoch and stamping
     * the current time and instanceId. It returns null when the latest entry for the pair has
     * another target or epoch or is completed, and also when reading or writing fails. Callers
     * must use the returned claim, because the old claim's epoch no longer matches.
     */
    public static final GenerationPickupClaim advanceClaim(ScheduleStateStore store, GenerationPickupClaim claim, String pickupKind) {
        GenerationPickupClaim generationPickupClaim;
        long currentTimeMillis = System.currentTimeMillis();
        synchronized (claimsLock) {
            try {
                ArrayList ibUnreceivedStepsReport = ListUtils.toMutableList(store.readClaims());
                ListIterator listIterator = ibUnreceivedStepsReport.listIterator(ibUnreceivedStepsReport.size());
                int i;
                while (true) {
                    if (!listIterator.hasPrevious()) {
                        i = -1;
                        break;
                    }
                    GenerationPickupClaim generationPickupClaim2 = (GenerationPickupClaim) listIterator.previous();
                    if (StringUtils.areEqual(generationPickupClaim2.experience, claim.experience) && StringUtils.areEqual(generationPickupClaim2.ownerId, claim.ownerId)) {
                        i = listIterator.nextIndex();
                        break;
                    }
                }
                GenerationPickupClaim generationPickupClaim3 = (GenerationPickupClaim) ListUtils.getOrNull(ibUnreceivedStepsReport, i);
                // Example: the caller holds epoch 3, but the store shows epoch 4 after a takeover,
                // so the advance is refused.
                if (generationPickupClaim3 == null || generationPickupClaim3.targetPlaybackMillis != claim.targetPlaybackMillis || generationPickupClaim3.epoch != claim.epoch || generationPickupClaim3.completedAtMillis > 0) {
                    return null;
                }
                generationPickupClaim = GenerationPickupClaim.copyWith(generationPickupClaim3, pickupKind, generationPickupClaim3.epoch + 1, currentTimeMillis, 0L, DreamJobGuard.instanceId, 7);
                ibUnreceivedStepsReport.set(i, generationPickupClaim);
                store.writeClaims(ibUnreceivedStepsReport);
            } catch (Throwable th) {
                generationPickupClaim = null;
            }
            return generationPickupClaim;
        }
    }

    /**
     * Finds the entry matching pair, target and epoch, rewrites it through copyWith with the
     * current time, and saves the list; when nothing matches, nothing is written. Errors are
     * caught and dropped, so the caller gets no signal of the outcome.
     */
    public final void releaseClaim(GenerationPickupClaim claim) {
        int i;
        claim.getClass();
        synchronized (claimsLock) {
            boolean z = false;
            try {
                ArrayList ibUnreceivedStepsReport = ListUtils.toMutableList(this.readClaims());
                ListIterator listIterator = ibUnreceivedStepsReport.listIterator(ibUnreceivedStepsReport.size());
                while (true) {
                    if (!listIterator.hasPrevious()) {
                        i = -1;
                        break;
                    }
                    GenerationPickupClaim generationPickupClaim = (GenerationPickupClaim) listIterator.previous();
                    if (StringUtils.areEqual(generationPickupClaim.experience, claim.experience) && StringUtils.areEqual(generationPickupClaim.ownerId, claim.ownerId) && generationPickupClaim.targetPlaybackMillis == claim.targetPlaybackMillis && generationPickupClaim.epoch == claim.epoch) {
                        i = listIterator.nextIndex();
                        break;
                    }
                }
                if (i >= 0) {
                    ibUnreceivedStepsReport.set(i, GenerationPickupClaim.copyWith((GenerationPickupClaim) ibUnreceivedStepsReport.get(i), null, 0L, 0L, System.currentTimeMillis(), null, 191));
                    writeClaims(ibUnreceivedStepsReport);
                    z = true;
                }
                Boolean valueOf = Boolean.valueOf(z);
            } catch (Throwable th) {
                Boolean.valueOf(false);
            }
        }
    }

    /**
     * Locking wrapper around isActiveClaim for callers that do not already hold claimsLock.
     */
    public final boolean checkActiveClaim(GenerationPickupClaim claim) {
        boolean isActiveClaim;
        claim.getClass();
        synchronized (claimsLock) {
            isActiveClaim = isActiveClaim(claim);
        }
        return isActiveClaim;
    }

    /**
     * Reads the file without locking, so callers should hold claimsLock. A claim is active only if
     * the last entry for its pair still has the same target and epoch and a completedAtMillis of 0
     * or less; after a takeover the stored epoch has grown, so this returns false.
     */
    public final boolean isActiveClaim(GenerationPickupClaim claim) {
        List claims = readClaims();
        ListIterator listIterator = claims.listIterator(claims.size());
        Object obj;
        while (true) {
            if (!listIterator.hasPrevious()) {
                obj = null;
                break;
            }
            obj = listIterator.previous();
            GenerationPickupClaim generationPickupClaim = (GenerationPickupClaim) obj;
            if (StringUtils.areEqual(generationPickupClaim.experience, claim.experience) && StringUtils.areEqual(generationPickupClaim.ownerId, claim.ownerId)) {
                break;
            }
        }
        GenerationPickupClaim generationPickupClaim2 = (GenerationPickupClaim) obj;
        return generationPickupClaim2 != null && generationPickupClaim2.targetPlaybackMillis == claim.targetPlaybackMillis && generationPickupClaim2.epoch == claim.epoch && generationPickupClaim2.completedAtMillis <= 0;
    }

    public final MorningRoutineState getRoutineState() {
        MorningRoutineState readRoutineState;
        synchronized (routineLock) {
            readRoutineState = readRoutineState();
        }
        return readRoutineState;
    }

    /**
     * Records context captured for the target, but only if the stored id, version and target match
     * and the routine is enabled with no pending disable. The capture time keeps the larger of the
     * stored and new values, so a late report cannot move it back: stored 5000 and new 4000 keeps
     * 5000.
     */
    public final void recordPlayback(int routineVersion, long targetPlaybackMillis, long contextCapturedAtMillis, String routineId) {
        routineId.getClass();
        synchronized (routineLock) {
            MorningRoutineState readRoutineState = this.readRoutineState();
            if (StringUtils.areEqual(readRoutineState.routineId, routineId) && readRoutineState.routineVersion == routineVersion && readRoutineState.targetPlaybackMillis == targetPlaybackMillis && readRoutineState.enabledDesired && !readRoutineState.pendingDisable) {
                this.writeRoutineState(MorningRoutineState.copy(readRoutineState, 0, 0, null, 0L, null, null, null, 0L, 0L, 0L, targetPlaybackMillis, Math.max(readRoutineState.lastContextCapturedAtMillis, contextCapturedAtMillis), false, false, 53247));
            }
        }
    }

    /**
     * Starts a disable with a version past both the current and last issued versions, clearing
     * occurrence fields and setting pendingDisable with enabledDesired off. When a disable is
     * already pending and enabling is not desired, it does nothing, so repeated calls do not keep
     * bumping the version. Example: versions 3 and 5 give 6; Math.addExact throws rather than
     * wrap.
     */
    public final void requestDisable() {
        synchronized (routineLock) {
            MorningRoutineState readRoutineState = this.readRoutineState();
            if (!readRoutineState.pendingDisable || readRoutineState.enabledDesired) {
                this.writeRoutineState(MorningRoutineState.copy(readRoutineState, Math.addExact(Math.max(readRoutineState.routineVersion, readRoutineState.lastIssuedVersion), 1), 0, null, 0L, "", "", "", 0L, 0L, 0L, 0L, 0L, false, true, 13853));
            }
        }
    }

    /**
     * Completes a disable only for the exact routine id and version, and only while that disable
     * is still pending; any newer version or enable makes the call a no-op. The written state
     * stamps the current time and clears the job identifiers and both flags.
     */
    public final void finishDisable(int routineVersion, String routineId) {
        routineId.getClass();
        synchronized (routineLock) {
            MorningRoutineState readRoutineState = this.readRoutineState();
            if (StringUtils.areEqual(readRoutineState.routineId, routineId) && readRoutineState.routineVersion == routineVersion && readRoutineState.pendingDisable && !readRoutineState.enabledDesired) {
                this.writeRoutineState(MorningRoutineState.copy(readRoutineState, 0, 0, null, System.currentTimeMillis(), "", "", "", 0L, 0L, 0L, 0L, 0L, false, false, 31));
            }
        }
    }

    /**
     * Stores an occurrence only if the id, version and config it was built from still match and
     * the routine is enabled with no pending disable. The last-context fields carry over only for
     * the same target time; a different target resets them to 0, so context captured for the old
     * time is not reused.
     */
    public final void applySnapshot(MorningRoutineState snapshot, MorningRoutineOccurrence occurrence) {
        synchronized (routineLock) {
            MorningRoutineState readRoutineState = this.readRoutineState();
            if (StringUtils.areEqual(readRoutineState.routineId, snapshot.routineId) && readRoutineState.routineVersion == snapshot.routineVersion && StringUtils.areEqual(readRoutineState.configSnapshot, snapshot.configSnapshot) && readRoutineState.enabledDesired && !readRoutineState.pendingDisable) {
                this.writeRoutineState(MorningRoutineState.copy(readRoutineState, 0, 0, null, System.currentTimeMillis(), occurrence.occurrenceId, occurrence.jobId, occurrence.jobType, occurrence.executeAtMillis, occurrence.targetPlaybackMillis, occurrence.resultExpiresAtMillis, readRoutineState.targetPlaybackMillis == occurrence.targetPlaybackMillis ? readRoutineState.lastContextTargetPlaybackMillis : 0L, readRoutineState.targetPlaybackMillis == occurrence.targetPlaybackMillis ? readRoutineState.lastContextCapturedAtMillis : 0L, true, false, 23));
            }
        }
    }

    /**
     * Returns the stored state untouched when it already holds this non-blank config under
     * contract version 2, enabled and not pending disable. Any other case, including a blank
     * argument, writes the config with enabling desired and occurrence fields cleared, and returns
     * that new state.
     */
    public final MorningRoutineState ensureConfig(String configSnapshot) {
        MorningRoutineState readRoutineState;
        int i;
        synchronized (routineLock) {
            readRoutineState = this.readRoutineState();
            if (!StringUtils.areEqual(readRoutineState.configSnapshot, configSnapshot) || app.text.StringUtils.isBlank(configSnapshot) || readRoutineState.scheduleContractVersion != 2 || !readRoutineState.enabledDesired || readRoutineState.pendingDisable) {
                // First setup, meaning a blank stored config, no version ever issued, enabled and
                // not pending, keeps the current version at no less than 1 instead of bumping it.
                // Example: routineVersion 1 with lastIssuedVersion 0 stays 1, while routineVersion
                // 2 with lastIssuedVersion 4 becomes 5.
                if (app.text.StringUtils.isBlank(readRoutineState.configSnapshot) && readRoutineState.lastIssuedVersion == 0 && readRoutineState.enabledDesired && !readRoutineState.pendingDisable) {
                    i = readRoutineState.routineVersion;
                    if (i < 1) {
                        i = 1;
                    }
                } else {
                    i = Math.addExact(Math.max(readRoutineState.routineVersion, readRoutineState.lastIssuedVersion), 1);
                }
                MorningRoutineState copy = MorningRoutineState.copy(readRoutineState, i, 0, configSnapshot, 0L, "", "", "", 0L, 0L, 0L, 0L, 0L, true, false, 5);
                this.writeRoutineState(copy);
                return copy;
            }
        }
        return readRoutineState;
    }

    /**
     * Parses without locking, so callers hold routineLock. Missing keys take the defaults given to
     * the opt calls, a routineVersion below 1 is raised to 1, and an unreadable file or bad JSON
     * yields a default MorningRoutineState rather than an exception.
     */
    public final MorningRoutineState readRoutineState() {
        Object dcJobKey;
        int i;
        try {
            JSONObject jSONObject = new JSONObject(new String(this.file.readFully(), StandardCharsets.UTF_8));
            String optString = jSONObject.optString("routineId", "default-morning");
            optString.getClass();
            int optInt = jSONObject.optInt("routineVersion", 1);
            if (optInt < 1) {
                i = 1;
            } else {
                i = optInt;
            }
            int optInt2 = jSONObject.optInt("lastIssuedVersion", 0);
            int optInt3 = jSONObject.optInt("scheduleContractVersion", 1);
            String optString2 = jSONObject.optString("configSnapshot");
            optString2.getClass();
            long optLong = jSONObject.optLong("syncedAtMillis");
            String optString3 = jSONObject.optString("occurrenceId");
            optString3.getClass();
            String optString4 = jSONObject.optString("jobId");
            optString4.getClass();
            String optString5 = jSONObject.optString("jobType");
            optString5.getClass();
            long optLong2 = jSONObject.optLong("executeAtMillis");
            long optLong3 = jSONObject.optLong("targetPlaybackMillis");
            long optLong4 = jSONObject.optLong("resultExpiresAtMillis");
            long optLong5 = jSONObject.optLong("lastContextTargetPlaybackMillis");
            long optLong6 = jSONObject.optLong("lastContextCapturedAtMillis");
            boolean optBoolean = jSONObject.optBoolean("enabledDesired", true);
            boolean optBoolean2 = jSONObject.optBoolean("pendingDisable", false);
            dcJobKey = new MorningRoutineState(optString, i, optInt2, optInt3, optString2, optLong, optString3, optString4, optString5, optLong2, optLong3, optLong4, optLong5, optLong6, optBoolean, optBoolean2);
        } catch (Throwable th) {
            dcJobKey = new MorningRoutineState();
        }
        return (MorningRoutineState) dcJobKey;
    }

    /**
     * Skips array elements that are not objects; missing fields become empty strings or 0. Any
     * failure, such as a missing file or malformed JSON, yields an empty list, so the next write
     * replaces the whole file.
     */
    public final List readClaims() {
        List morningDispatchState;
        try {
            JSONArray jSONArray = new JSONArray(new String(this.file.readFully(), StandardCharsets.UTF_8));
            ListBuilder diagnoseLatin1Steganographic = PayHelper.newListBuilder();
            int length = jSONArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject optJSONObject = jSONArray.optJSONObject(i);
                if (optJSONObject != null) {
                    String optString = optJSONObject.optString("experience");
                    optString.getClass();
                    String optString2 = optJSONObject.optString("ownerId");
                    optString2.getClass();
                    long optLong = optJSONObject.optLong("targetPlaybackMillis");
                    String optString3 = optJSONObject.optString("pickupKind");
                    optString3.getClass();
                    long optLong2 = optJSONObject.optLong("epoch");
                    long optLong3 = optJSONObject.optLong("claimedAtMillis");
                    long optLong4 = optJSONObject.optLong("completedAtMillis");
                    String optString4 = optJSONObject.optString("processToken");
                    optString4.getClass();
                    diagnoseLatin1Steganographic.add(new GenerationPickupClaim(optString, optString2, optLong, optString3, optLong2, optLong3, optLong4, optString4));
                }
            }
            morningDispatchState = (List) PayHelper.build(diagnoseLatin1Steganographic);
        } catch (Throwable th) {
            morningDispatchState = EmptyList.INSTANCE;
        }
        return morningDispatchState;
    }

    /**
     * Compare-and-set for a new version. It returns null when id, config or expected version
     * differ, when the routine is disabled or a disable is pending, or when issuedVersion is below
     * the larger of the current and last issued versions. Example: stored 3 and 5 accept 5 but
     * reject 4; lastIssuedVersion never decreases.
     */
    public final MorningRoutineState issueOccurrence(int expectedRoutineVersion, int issuedVersion, String routineId, String configSnapshot) {
        routineId.getClass();
        configSnapshot.getClass();
        synchronized (routineLock) {
            MorningRoutineState readRoutineState = this.readRoutineState();
            if (!StringUtils.areEqual(readRoutineState.routineId, routineId) || !StringUtils.areEqual(readRoutineState.configSnapshot, configSnapshot) || readRoutineState.routineVersion != expectedRoutineVersion || !readRoutineState.enabledDesired || readRoutineState.pendingDisable || issuedVersion < Math.max(readRoutineState.routineVersion, readRoutineState.lastIssuedVersion)) {
                return null;
            }
            MorningRoutineState copy = MorningRoutineState.copy(readRoutineState, issuedVersion, Math.max(readRoutineState.lastIssuedVersion, issuedVersion), null, 0L, null, null, null, 0L, 0L, 0L, 0L, 0L, false, false, 65529);
            writeRoutineState(copy);
            return copy;
        }
    }

    /**
     * Finalizes a pending disable for the observed version, returning null unless the id and
     * version match, enabling is not desired and a disable is pending. Both version fields become
     * the largest of the current version, the last issued version and issuedVersion + 1. Example:
     * 6, 5 and 6 give 7.
     */
    public final MorningRoutineState completeOccurrence(int observedRoutineVersion, int issuedVersion, String routineId) {
        MorningRoutineState morningRoutineState;
        routineId.getClass();
        synchronized (routineLock) {
            MorningRoutineState readRoutineState = this.readRoutineState();
            if (StringUtils.areEqual(readRoutineState.routineId, routineId)) {
                if (readRoutineState.routineVersion != observedRoutineVersion || readRoutineState.enabledDesired || !readRoutineState.pendingDisable) {
                    morningRoutineState = null;
                } else {
                    int max = Math.max(readRoutineState.routineVersion, Math.max(readRoutineState.lastIssuedVersion, Math.addExact(issuedVersion, 1)));
                    morningRoutineState = MorningRoutineState.copy(readRoutineState, max, max, null, 0L, null, null, null, 0L, 0L, 0L, 0L, 0L, false, false, 65529);
                }
                if (morningRoutineState != null) {
                    this.writeRoutineState(morningRoutineState);
                    return morningRoutineState;
                }
            }
            return null;
        }
    }

    /**
     * Checks the claim under claimsLock but runs the action after releasing it, so another thread
     * may replace the claim in between; returns null when the claim is not active.
     */
    public final Object runIfClaimed(GenerationPickupClaim claim, Action action) {
        claim.getClass();
        if (!checkActiveClaim(claim)) {
            return null;
        }
        return action.invoke();
    }

    /**
     * Holds claimsLock while the action runs, so no other claim operation in this process can
     * intervene. The lock is reentrant, so the action may call claim methods on the same thread.
     */
    public final Object runIfActive(GenerationPickupClaim claim, Action action) {
        claim.getClass();
        synchronized (claimsLock) {
            if (!isActiveClaim(claim)) {
                return null;
            }
            return action.invoke();
        }
    }

    /**
     * Writes every routine field under the keys readRoutineState reads and replaces the file
     * through AtomicFile. On an error, failWrite discards the partial write and the exception is
     * rethrown.
     */
    public final void writeRoutineState(MorningRoutineState state) {
        try {
            FileOutputStream fileOutputStream = this.file.startWrite();
            try {
                String jSONObject = new JSONObject().put("routineId", state.routineId).put("routineVersion", state.routineVersion).put("lastIssuedVersion", state.lastIssuedVersion).put("scheduleContractVersion", state.scheduleContractVersion).put("configSnapshot", state.configSnapshot).put("syncedAtMillis", state.syncedAtMillis).put("occurrenceId", state.occurrenceId).put("jobId", state.jobId).put("jobType", state.jobType).put("executeAtMillis", state.executeAtMillis).put("targetPlaybackMillis", state.targetPlaybackMillis).put("resultExpiresAtMillis", state.resultExpiresAtMillis).put("lastContextTargetPlaybackMillis", state.lastContextTargetPlaybackMillis).put("lastContextCapturedAtMillis", state.lastContextCapturedAtMillis).put("enabledDesired", state.enabledDesired).put("pendingDisable", state.pendingDisable).toString();
                jSONObject.getClass();
                byte[] bytes = jSONObject.getBytes(StandardCharsets.UTF_8);
                bytes.getClass();
                fileOutputStream.write(bytes);
                this.file.finishWrite(fileOutputStream);
            } catch (Exception e) {
                this.file.failWrite(fileOutputStream);
                throw e;
            }
        } catch (Throwable th) {
            // sneakyThrow never returns; this throw only satisfies the compiler, and the original
            // throwable reaches the caller unwrapped.
            throw sneakyThrow(th);
        }
    }

    /**
     * Writes the whole list under the keys readClaims reads and syncs the descriptor before
     * finishWrite. A failure discards the new data through failWrite and rethrows, which leaves
     * the previous file contents in place.
     */
    public final void writeClaims(ArrayList claims) {
        try {
            FileOutputStream fileOutputStream = this.file.startWrite();
            try {
                JSONArray jSONArray = new JSONArray();
                int size = claims.size();
                int i = 0;
                while (i < size) {
                    Object next = claims.get(i);
                    i++;
                    GenerationPickupClaim claim = (GenerationPickupClaim) next;
                    jSONArray.put(new JSONObject().put("experience", claim.experience).put("ownerId", claim.ownerId).put("targetPlaybackMillis", claim.targetPlaybackMillis).put("pickupKind", claim.pickupKind).put("epoch", claim.epoch).put("claimedAtMillis", claim.claimedAtMillis).put("completedAtMillis", claim.completedAtMillis).put("processToken", claim.processToken));
                }
                String jSONArray2 = jSONArray.toString();
                jSONArray2.getClass();
                byte[] bytes = jSONArray2.getBytes(StandardCharsets.UTF_8);
                bytes.getClass();
                fileOutputStream.write(bytes);
                fileOutputStream.getFD().sync();
                this.file.finishWrite(fileOutputStream);
            } catch (Exception e) {
                this.file.failWrite(fileOutputStream);
                throw e;
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable without declaring checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
