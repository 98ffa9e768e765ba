/*
 * Keeps two kinds of playback state: ownership claims stored as JSON strings in SharedPreferences,
 * and READY records stored as one JSON file per session or run in an app files directory. The
 * constructor binds each instance to one backend, and every method casts storage to the type it
 * needs. readState sorts a claim key into absent, cleared or active, and the claim writers compare
 * against that result under the static prefsLock before writing. Records are validated, committed
 * under a deadline, loaded back with defaults, rechecked by the is...Valid methods, and deleted
 * only when the stored copy is the same commit.
 */
package app.dream;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import app.chunking.ListUtils;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AtomicFile;

import kotlin.collections.EmptyList;
import kotlin.collections.builders.ListBuilder;
import app.dream.support.DreamUtils;
import app.dream.support.PayHelper;
import app.ranges.IntRange2;
import java.nio.charset.StandardCharsets;
import app.text.StringUtils;
import app.tuple.Failure;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WakeStore {
    /**
     * Static, so it serializes the preference read-compare-write steps across all instances in the
     * process; two stores over the same preference file still exclude each other.
     */
    public static final Object prefsLock = new Object();
    /**
     * Guards the run-record directory used by commitReady, loadReady and deleteReady.
     */
    public static final Object readyLock = new Object();
    /**
     * Guards the session-record directory used by commitDreamReady, loadDreamReady and
     * deleteDreamReady.
     */
    public static final Object dreamLock = new Object();
    /**
     * Holds a SharedPreferences for kind 2 and a directory File otherwise; calling a method that
     * casts it to the other type throws ClassCastException.
     */
    public final Object storage;

    /**
     * Kind 2 selects the preference backend, kind 1 the morning_ready directory, and any other
     * value the dream_ready directory. The directories are only paths here; the commit methods
     * create them with mkdirs.
     */
    public WakeStore(Context context, int kind) {
        switch (kind) {
            case 2:
                storage = context.getApplicationContext().getSharedPreferences("chenhua_boundary_authority", Context.MODE_PRIVATE);
                break;
            case 1:
                storage = new File(context.getApplicationContext().getFilesDir(), "morning_ready");
                break;
            default:
                storage = new File(context.getApplicationContext().getFilesDir(), "dream_ready");
        }
    }

    /**
     * Reads the claim under the fixed key "morning" without taking prefsLock, so the result may be
     * stale by the time a caller acts on it; the compare methods check again under the lock.
     */
    public PreferenceEditor readMorningState() {
        return readState("morning");
    }

    /**
     * Writes state only if the stored claim under "morning" still equals identity; see
     * compareAndWriteState for how each state is stored.
     */
    public void writeMorningState(ActiveSession identity, PreferenceEditor state) throws JSONException {
        compareAndWriteState("morning", identity, state);
    }

    /**
     * Claims the "dream" key; with live false it can confirm an existing claim but never create
     * one.
     */
    public boolean tryClaimDream(String ownerId, long targetPlaybackMillis, boolean live) {
        return tryClaim("dream", ownerId, targetPlaybackMillis, live);
    }

    /**
     * Marks key as cleared, which tryClaim then refuses, and in the same edit removes the entry
     * whose key is the ownerId string. Returns the commit result.
     */
    public boolean release(String key, String ownerId) {
        try {
            synchronized (prefsLock) {
                // Both changes go into one Editor and one commit under prefsLock, so no
                // compare-then-write method sees only half of them.
                return ((SharedPreferences) storage).edit().putString(key, new JSONObject().put("state", "cleared").toString()).remove(ownerId).commit();
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Takes dreamLock so the read is ordered with commits and deletes on the same directory.
     */
    public DreamReadyArtifact loadDreamReady(String sessionId) {
        synchronized (dreamLock) {
            return readDreamReadyFile(sessionId);
        }
    }

    /**
     * Validates every input before touching disk, then writes the record under dreamLock. Each
     * failed check passes a reason code to the helper and returns null only if that call returns.
     * deadline bounds the commit: a record is kept only if both the commit time and the end of the
     * write fall before it.
     */
    public DreamReadyArtifact commitDreamReady(String sessionId, long target, long executeAt, String snapshot, String jobId, String title, String script, String searchMeta, File wav, ArrayList<Integer> parts, String manifest, String reviewAudio, PickupTrigger origin, long deadline) {
        if (StringUtils.isBlank(sessionId)) {
            androidx.activity.e_2.throwIllegalArgument("dream_ready_session_missing");
            return null;
        }
        if (target <= 0L) {
            androidx.activity.e_2.throwIllegalArgument("dream_ready_target_missing");
            return null;
        }
        // executeAt must be at least 1 and strictly before target; for example target 5000 accepts
        // executeAt from 1 to 4999.
        if (executeAt < 1L || executeAt >= target) {
            androidx.activity.e_2.throwIllegalArgument("dream_ready_execute_at_invalid");
            return null;
        }
        if (StringUtils.isBlank(snapshot)) {
            androidx.activity.e_2.throwIllegalArgument("dream_ready_snapshot_missing");
            return null;
        }
        if (StringUtils.isBlank(jobId)) {
            androidx.activity.e_2.throwIllegalArgument("dream_ready_job_missing");
            return null;
        }
        if (StringUtils.isBlank(script)) {
            androidx.activity.e_2.throwIllegalArgument("dream_ready_script_missing");
            return null;
        }
        if (origin == PickupTrigger.NONE) {
            androidx.activity.e_2.throwIllegalArgument("dream_ready_origin_missing");
            return null;
        }
        // The audio file itself must pass the PCM WAV check; the check's reason is appended to the
        // code on failure.
        AudioValidationResult validation = DreamUtils.validatePcmWavFile(wav);
        if (!validation.valid) {
            androidx.activity.e_2.throwIllegalArgument("dream_ready_audio_invalid:".concat(validation.reason));
            return null;
        }
        // Duplicates are dropped and the rest sorted before the check, so [2,1,2] becomes [1,2]
        // and passes as the run 1..2, while [1,3] fails because 2 is missing, and an empty list
        // fails outright.
        List<Integer> safeParts = ListUtils.sorted(ListUtils.distinct(parts));
        if (safeParts.isEmpty() || !safeParts.equals(ListUtils.toList(new IntRange2(1, safeParts.size(), 1)))) {
            androidx.activity.e_2.throwIllegalArgument("dream_ready_manifest_invalid");
            return null;
        }
        Object parsed;
        try {
            // A parse failure is caught and held as a Failure marker, then mapped to null below,
            // so bad JSON ends in a reason code like the other checks.
            parsed = new JSONArray(manifest);
        } catch (Throwable throwable) {
            parsed = new Failure(throwable);
        }
        JSONArray array = parsed instanceof Failure ? null : (JSONArray) parsed;
        if (array == null) {
            androidx.activity.e_2.throwIllegalArgument("dream_ready_manifest_json_invalid");
            return null;
        }
        // The manifest must hold one entry per part in the same order as the deduplicated, sorted
        // parts, which are also what get stored.
        if (!manifestMatches(array, safeParts)) {
            androidx.activity.e_2.throwIllegalArgument("dream_ready_manifest_size_mismatch");
            return null;
        }
        // The stored manifest is the parsed array serialized again, not the caller's original
        // text.
        String audioPath = wav.getAbsolutePath();
        String normalizedManifest = array.toString();
        DreamReadyArtifact ready;
        synchronized (dreamLock) {
            ((File) storage).mkdirs();
            AtomicFile file = new AtomicFile(new File((File) storage, toFileKey(sessionId) + ".json"));
            long committedAt = System.currentTimeMillis();
            // Checked before writing; on a miss any earlier record for this session is deleted
            // too, so a late commit leaves no READY file behind.
            if (committedAt >= deadline) {
                file.delete();
                throw new IllegalStateException("dream_ready_commit_missed_target");
            }
            ready = new DreamReadyArtifact(sessionId, target, executeAt, snapshot, jobId, title, script, searchMeta, audioPath, safeParts, normalizedManifest, reviewAudio, committedAt, origin);
            // The write replaces any earlier record for the same session id.
            writeMorningRecord(file, ready);
            // Checked again after the synced write, since the write itself can pass the deadline:
            // with deadline 1000 and committedAt 999 the first check passes, but if the write ends
            // at 1001 the new file is deleted and the call throws.
            if (System.currentTimeMillis() >= deadline) {
                file.delete();
                throw new IllegalStateException("dream_ready_commit_missed_target");
            }
        }
        return ready;
    }

    /**
     * Compare-and-delete: removes the file only if the stored record matches ready in id, target,
     * execute time, job id, commit time and audio path, so a different commit stored for the same
     * session is left in place.
     */
    public void deleteDreamReady(DreamReadyArtifact ready) {
        synchronized (dreamLock) {
            DreamReadyArtifact current = readDreamReadyFile(ready.sessionId);
            if (current != null
                    && current.sessionId.equals(ready.sessionId)
                    && current.targetPlaybackMillis == ready.targetPlaybackMillis
                    && current.executeAtMillis == ready.executeAtMillis
                    && Intrinsics.areEqual(current.scriptJobId, ready.scriptJobId)
                    && current.committedAtMillis == ready.committedAtMillis
                    && current.audioPath.equals(ready.audioPath)) {
                // Uses toFileKey as the commit does, so the deleted path is the one that was read.
                new AtomicFile(new File((File) storage, toFileKey(ready.sessionId) + ".json")).delete();
            }
        }
    }

    /**
     * Returns the retry record under key or null, without taking a lock. A missing key, blank
     * text, bad JSON, a missing or blank owner, a missing or non-positive target, or an attempt
     * count outside 0..1 all give null.
     */
    public BootRepair readAttemptState(String key) {
        String text = ((SharedPreferences) storage).getString(key, "");
        if (text == null) {
            text = "";
        }
        String payload = StringUtils.isBlank(text) ? null : text;
        if (payload == null) {
            return null;
        }
        Object parsed;
        try {
            JSONObject object = new JSONObject(payload);
            String owner = object.getString("ownerId");
            long target = object.getLong("targetPlaybackMillis");
            // A missing attempts field counts as 0.
            int attempts = object.optInt("attempts", 0);
            BootRepair value = new BootRepair(attempts, target, owner);
            // A count of 2 or more reads as no record at all, so a key that reaches 2 attempts
            // looks the same as an empty one.
            parsed = StringUtils.isBlank(owner) || target <= 0L || attempts < 0 || attempts >= 2 ? null : value;
        } catch (Throwable throwable) {
            parsed = new Failure(throwable);
        }
        // getString and getLong throw JSONException on missing fields; that is caught above and
        // becomes null here.
        return parsed instanceof Failure ? null : (BootRepair) parsed;
    }

    /**
     * Applies the same limits as readAttemptState, so only a record it would read back gets
     * written; for example attempts 2 returns false and stores nothing.
     */
    public boolean writeAttemptState(String key, BootRepair state) {
        try {
            String owner = state.ownerId;
            int attempts = state.attempts;
            long target = state.targetPlaybackMillis;
            if (StringUtils.isBlank(owner) || target <= 0L || attempts < 0 || attempts >= 2) {
                return false;
            }
            return ((SharedPreferences) storage).edit()
                    .putString(key, new JSONObject()
                            .put("ownerId", owner)
                            .put("targetPlaybackMillis", target)
                            .put("attempts", attempts)
                            .toString())
                    .commit();
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * The outcome depends on the stored state: cleared refuses, active succeeds only for the same
     * owner and target without writing, and absent writes a new active claim only when live is
     * true, returning the commit result.
     */
    public boolean tryClaim(String key, String ownerId, long targetPlaybackMillis, boolean live) {
        try {
            // Invalid input is refused before the lock and before any read.
            if (StringUtils.isBlank(ownerId) || targetPlaybackMillis <= 0L) {
                return false;
            }
            // The read and the write sit in one prefsLock section, so two callers using this lock
            // cannot both see absent and both write.
            synchronized (prefsLock) {
                PreferenceEditor current = readState(key);
                if (current.equals(ClearedState.INSTANCE)) {
                    return false;
                }
                if (current instanceof ActiveSession) {
                    ActiveSession state = (ActiveSession) current;
                    // Repeat claims are idempotent: with owner "a" and target 500 stored, ("a",
                    // 500) returns true while ("b", 500) or ("a", 600) return false.
                    return Intrinsics.areEqual(state.identity.ownerId, ownerId) && state.identity.targetPlaybackMillis == targetPlaybackMillis;
                }
                // readState only returns the three states handled here, so this throw is not
                // reached for its results.
                if (!current.equals(AbsentState.INSTANCE)) {
                    throw new NoWhenBranchMatchedException();
                }
                // live false lets a caller check for its existing claim without creating one.
                if (!live) {
                    return false;
                }
                // Same JSON shape as activeStateJson, which readState parses back as an active
                // claim.
                return ((SharedPreferences) storage).edit().putString(key, new JSONObject()
                        .put("state", "active")
                        .put("ownerId", ownerId)
                        .put("targetPlaybackMillis", targetPlaybackMillis)
                        .toString()).commit();
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Takes readyLock so the read is ordered with commits and deletes on the run directory.
     */
    public MorningReadyArtifact loadReady(String runId) {
        synchronized (readyLock) {
            return readReadyFile(runId);
        }
    }

    /**
     * Same validation and deadline-bounded write as commitDreamReady, keyed by runId, with
     * scheduleVersion stored as well, using readyLock and toFileKeyChecked. Here the job id is
     * checked before the snapshot, which decides the reason code when both are blank.
     */
    public MorningReadyArtifact commitReady(String runId, long target, long executeAt, long scheduleVersion, String snapshot, String jobId, String title, String script, String searchMeta, File wav, ArrayList<Integer> parts, String manifest, String reviewPath, PickupTrigger origin, long deadline) {
        if (StringUtils.isBlank(runId)) {
            androidx.activity.e_2.throwIllegalArgument("ready_run_id_missing");
            return null;
        }
        if (target <= 0L) {
            androidx.activity.e_2.throwIllegalArgument("ready_target_missing");
            return null;
        }
        if (executeAt < 1L || executeAt >= target) {
            androidx.activity.e_2.throwIllegalArgument("ready_execute_at_invalid");
            return null;
        }
        if (StringUtils.isBlank(jobId)) {
            androidx.activity.e_2.throwIllegalArgument("ready_job_id_missing");
            return null;
        }
        if (StringUtils.isBlank(snapshot)) {
            androidx.activity.e_2.throwIllegalArgument("ready_snapshot_missing");
            return null;
        }
        if (StringUtils.isBlank(script)) {
            androidx.activity.e_2.throwIllegalArgument("ready_script_missing");
            return null;
        }
        if (origin == PickupTrigger.NONE) {
            androidx.activity.e_2.throwIllegalArgument("ready_origin_missing");
            return null;
        }
        AudioValidationResult validation = DreamUtils.validatePcmWavFile(wav);
        if (!validation.valid) {
            androidx.activity.e_2.throwIllegalArgument("ready_audio_invalid:".concat(validation.reason));
            return null;
        }
        List<Integer> safeParts = ListUtils.sorted(ListUtils.distinct(parts));
        if (safeParts.isEmpty() || !safeParts.equals(ListUtils.toList(new IntRange2(1, safeParts.size(), 1)))) {
            androidx.activity.e_2.throwIllegalArgument("ready_manifest_invalid");
            return null;
        }
        Object parsed;
        try {
            parsed = new JSONArray(manifest);
        } catch (Throwable throwable) {
            parsed = new Failure(throwable);
        }
        JSONArray array = parsed instanceof Failure ? null : (JSONArray) parsed;
        if (array == null) {
            androidx.activity.e_2.throwIllegalArgument("ready_manifest_json_invalid");
            return null;
        }
        if (!readyManifestMatches(array, safeParts)) {
            androidx.activity.e_2.throwIllegalArgument("ready_manifest_size_mismatch");
            return null;
        }
        String audioPath = wav.getAbsolutePath();
        String normalizedManifest = array.toString();
        MorningReadyArtifact ready;
        synchronized (readyLock) {
            ((File) storage).mkdirs();
            AtomicFile file = new AtomicFile(new File((File) storage, toFileKeyChecked(runId) + ".json"));
            long committedAt = System.currentTimeMillis();
            if (committedAt >= deadline) {
                file.delete();
                throw new IllegalStateException("ready_commit_missed_target");
            }
            ready = new MorningReadyArtifact(runId, target, executeAt, scheduleVersion, snapshot, jobId, title, script, searchMeta, audioPath, safeParts, normalizedManifest, reviewPath, committedAt, origin);
            writeReadyRecord(file, ready);
            // As in commitDreamReady, a write that ends at or after deadline deletes the new file
            // and throws.
            if (System.currentTimeMillis() >= deadline) {
                file.delete();
                throw new IllegalStateException("ready_commit_missed_target");
            }
        }
        return ready;
    }

    /**
     * Compare-and-delete as in deleteDreamReady, with scheduleVersion also required to match.
     */
    public void deleteReady(MorningReadyArtifact ready) {
        synchronized (readyLock) {
            MorningReadyArtifact current = readReadyFile(ready.runId);
            if (current != null
                    && Intrinsics.areEqual(current.runId, ready.runId)
                    && current.targetPlaybackMillis == ready.targetPlaybackMillis
                    && current.executeAtMillis == ready.executeAtMillis
                    && current.scheduleVersion == ready.scheduleVersion
                    && Intrinsics.areEqual(current.scriptJobId, ready.scriptJobId)
                    && current.committedAtMillis == ready.committedAtMillis
                    && current.audioPath.equals(ready.audioPath)) {
                new AtomicFile(new File((File) storage, toFileKeyChecked(ready.runId) + ".json")).delete();
            }
        }
    }

    public PreferenceEditor readState(String key) {
        // There are three outcomes. A missing key gives AbsentState. Blank text, unparsable text,
        // or an entry with a blank owner or a non-positive target gives ClearedState. Anything
        // else gives ActiveSession. Damaged data therefore closes the key rather than opening it.
        if (!((SharedPreferences) storage).contains(key)) {
            return AbsentState.INSTANCE;
        }
        Object textResult;
        try {
            // Wrapped because getString throws ClassCastException when the key holds a non-string
            // value; that case then ends as ClearedState, like blank text.
            textResult = ((SharedPreferences) storage).getString(key, "");
        } catch (Throwable throwable) {
            textResult = new Failure(throwable);
        }
        String text = textResult instanceof Failure ? null : (String) textResult;
        if (text == null) {
            text = "";
        }
        String payload = StringUtils.isBlank(text) ? null : text;
        if (payload == null) {
            return ClearedState.INSTANCE;
        }
        Object parsed;
        try {
            JSONObject object = new JSONObject(payload);
            // The cleared marker is checked first, so it needs no owner or target fields.
            if (Intrinsics.areEqual(object.optString("state"), "cleared")) {
                parsed = ClearedState.INSTANCE;
            } else {
                String ownerId = object.getString("ownerId");
                long target = object.getLong("targetPlaybackMillis");
                PlaybackIdentity claim = new PlaybackIdentity(target, ownerId);
                // Any state value other than "cleared", including none at all, is read as a claim
                // when owner and target are valid.
                parsed = !StringUtils.isBlank(ownerId) && target > 0L ? new ActiveSession(claim) : ClearedState.INSTANCE;
            }
        } catch (Throwable throwable) {
            parsed = new Failure(throwable);
        }
        // A missing owner or target makes getString or getLong throw, and that lands here as
        // ClearedState.
        return parsed instanceof Failure ? ClearedState.INSTANCE : (PreferenceEditor) parsed;
    }

    /**
     * Writes state only when the stored state equals identity, with both steps under prefsLock,
     * and returns false with no write on a mismatch. AbsentState removes the key, ClearedState
     * writes the cleared marker, and ActiveSession writes its identity as an active claim.
     */
    public boolean compareAndWriteState(String key, ActiveSession identity, PreferenceEditor state) throws JSONException {
        synchronized (prefsLock) {
            PreferenceEditor current = readState(key);
            if (current.equals(identity)) {
                SharedPreferences.Editor editor = ((SharedPreferences) storage).edit();
                if (!state.equals(AbsentState.INSTANCE)) {
                    if (state.equals(ClearedState.INSTANCE)) {
                        editor.putString(key, new JSONObject().put("state", "cleared").toString());
                    } else if (state instanceof ActiveSession) {
                        editor.putString(key, activeStateJson(((ActiveSession) state).identity).toString());
                    } else {
                        throw new NoWhenBranchMatchedException();
                    }
                } else {
                    editor.remove(key);
                }
                // Returns the commit result, so a failed disk write reports false even after a
                // match.
                return editor.commit();
            }
            return false;
        }
    }

    /**
     * Overwrites whatever is stored under key, a cleared marker included, once owner and target
     * are valid; nothing is compared first.
     */
    public boolean putActiveClaim(String key, PlaybackIdentity identity) {
        if (StringUtils.isBlank(identity.ownerId) || identity.targetPlaybackMillis <= 0L) {
            return false;
        }
        synchronized (prefsLock) {
            return ((SharedPreferences) storage).edit().putString(key, activeStateJson(identity).toString()).commit();
        }
    }

    /**
     * Writes claim only if the current state equals expected; passing AbsentState makes it
     * create-if-missing, and passing the current ActiveSession hands the key to a new owner or
     * target.
     */
    public boolean compareAndPutClaim(String key, PreferenceEditor expected, PlaybackIdentity claim) {
        if (StringUtils.isBlank(claim.ownerId) || claim.targetPlaybackMillis <= 0L) {
            return false;
        }
        synchronized (prefsLock) {
            if (!readState(key).equals(expected)) {
                return false;
            }
            return ((SharedPreferences) storage).edit().putString(key, activeStateJson(claim).toString()).commit();
        }
    }

    /**
     * Builds the active claim shape that readState expects: a state field plus ownerId and
     * targetPlaybackMillis.
     */
    public static JSONObject activeStateJson(PlaybackIdentity identity) {
        try {
            return new JSONObject().put("state", "active").put("ownerId", identity.ownerId).put("targetPlaybackMillis", identity.targetPlaybackMillis);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Writes a session record through AtomicFile: the data goes to a new file, is synced, and only
     * finishWrite makes it replace the old one; an exception calls failWrite instead, so the
     * previous record stays in place.
     */
    public static void writeMorningRecord(AtomicFile file, DreamReadyArtifact ready) {
        try {
            FileOutputStream stream = file.startWrite();
            try {
                Object searchMeta;
                try {
                    // searchMetaJson that does not parse as an object is stored as an empty object
                    // rather than failing the write.
                    searchMeta = new JSONObject(ready.searchMetaJson);
                } catch (Throwable throwable) {
                    searchMeta = new Failure(throwable);
                }
                String text = new JSONObject()
                        .put("status", "READY")
                        .put("sessionId", ready.sessionId)
                        .put("targetPlaybackMillis", ready.targetPlaybackMillis)
                        .put("executeAtMillis", ready.executeAtMillis)
                        .put("snapshotJson", ready.snapshotJson)
                        .put("scriptJobId", ready.scriptJobId)
                        .put("scriptTitle", ready.scriptTitle)
                        .put("scriptText", ready.scriptText)
                        .put("searchMeta", searchMeta instanceof Failure ? new JSONObject() : searchMeta)
                        .put("audioPath", ready.audioPath)
                        .put("audioParts", new JSONArray(ready.audioParts))
                        .put("manifest", new JSONArray(ready.audioManifestJson))
                        .put("reviewAudioPath", ready.reviewAudioPath)
                        .put("committedAtMillis", ready.committedAtMillis)
                        .put("readyOrigin", ready.readyOrigin.name())
                        .toString();
                stream.write(text.getBytes(StandardCharsets.UTF_8));
                // Syncing the descriptor before finishWrite makes the new contents durable before
                // they replace the old file.
                stream.getFD().sync();
                file.finishWrite(stream);
            } catch (Exception exception) {
                file.failWrite(stream);
                // The exception is rethrown after cleanup, and the outer catch passes it on
                // unchecked.
                throw exception;
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Reads the session file with no lock of its own; loadDreamReady and deleteDreamReady call it
     * under dreamLock. Returns null for a blank id, a missing or unparsable file, or a status
     * other than READY. Missing fields get defaults and nothing is validated here;
     * isMorningRecordValid does that.
     */
    public DreamReadyArtifact readDreamReadyFile(String sessionId) {
        Object parsed;
        if (StringUtils.isBlank(sessionId)) {
            return null;
        }
        try {
            // A missing file makes readFully throw; that is caught and becomes null below.
            JSONObject object = new JSONObject(new String(new AtomicFile(new File((File) storage, toFileKey(sessionId) + ".json")).readFully(), StandardCharsets.UTF_8));
            parsed = object;
        } catch (Throwable throwable) {
            parsed = new Failure(throwable);
        }
        JSONObject object = parsed instanceof Failure ? null : (JSONObject) parsed;
        if (object == null || !Intrinsics.areEqual(object.optString("status"), "READY")) {
            return null;
        }
        JSONArray partsArray = object.optJSONArray("audioParts");
        List<Integer> parts = null;
        if (partsArray != null) {
            ListBuilder<Integer> list = PayHelper.createBulletList();
            for (int i = 0; i < partsArray.length(); i++) {
                // optInt gives 0 for a non-numeric entry, and a 0 then fails the 1..n check in
                // isMorningRecordValid.
                list.add(partsArray.optInt(i));
            }
            parts = PayHelper.sealList(list);
        }
        if (parts == null) {
            // A missing audioParts array becomes an empty list, which the validity check rejects.
            parts = EmptyList.INSTANCE;
        }
        JSONObject searchMetaObject = object.optJSONObject("searchMeta");
        String searchMeta = searchMetaObject == null ? "" : searchMetaObject.toString();
        String audioPath = object.optString("audioPath");
        long committedAtMillis = object.optLong("committedAtMillis");
        Object origin;
        try {
            origin = PickupTrigger.valueOf(object.optString("readyOrigin"));
        } catch (Throwable throwable) {
            origin = new Failure(throwable);
        }
        // A missing or unknown origin name falls back to LEGACY_UNKNOWN, which
        // isMorningRecordValid accepts because it rejects only NONE.
        if (origin instanceof Failure) {
            origin = PickupTrigger.LEGACY_UNKNOWN;
        }
        // The opt getters fill missing strings with empty text and missing numbers with 0, which
        // the validity checks then reject where they matter.
        DreamReadyArtifact loaded = new DreamReadyArtifact(object.optString("sessionId"), object.optLong("targetPlaybackMillis"), object.optLong("executeAtMillis"), object.optString("snapshotJson"), object.optString("scriptJobId"), object.optString("scriptTitle"), object.optString("scriptText"), searchMeta, audioPath, parts, object.optJSONArray("manifest") == null ? "" : object.optJSONArray("manifest").toString(), object.optString("reviewAudioPath"), committedAtMillis, (PickupTrigger) origin);
        return loaded;
    }

    /**
     * Same atomic, synced write as writeMorningRecord, for run records, with runId and
     * scheduleVersion in place of sessionId.
     */
    public static void writeReadyRecord(AtomicFile file, MorningReadyArtifact ready) {
        try {
            FileOutputStream stream = file.startWrite();
            try {
                Object searchMeta;
                try {
                    searchMeta = new JSONObject(ready.searchMetaJson);
                } catch (Throwable throwable) {
                    searchMeta = new Failure(throwable);
                }
                String text = new JSONObject()
                        .put("status", "READY")
                        .put("runId", ready.runId)
                        .put("targetPlaybackMillis", ready.targetPlaybackMillis)
                        .put("executeAtMillis", ready.executeAtMillis)
                        .put("scheduleVersion", ready.scheduleVersion)
                        .put("snapshotJson", ready.snapshotJson)
                        .put("scriptJobId", ready.scriptJobId)
                        .put("scriptTitle", ready.scriptTitle)
                        .put("scriptText", ready.scriptText)
                        .put("searchMeta", searchMeta instanceof Failure ? new JSONObject() : searchMeta)
                        .put("audioPath", ready.audioPath)
                        .put("audioParts", new JSONArray(ready.audioParts))
                        .put("manifest", new JSONArray(ready.audioManifestJson))
                        .put("reviewAudioPath", ready.reviewAudioPath)
                        .put("committedAtMillis", ready.committedAtMillis)
                        .put("readyOrigin", ready.readyOrigin.name())
                        .toString();
                stream.write(text.getBytes(StandardCharsets.UTF_8));
                stream.getFD().sync();
                file.finishWrite(stream);
            } catch (Exception exception) {
                file.failWrite(stream);
                throw exception;
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Rechecks a loaded session record against the commit rules plus a positive commit time and a
     * non-blank audio path, then parses the manifest again and validates the WAV at its stored
     * path, so a record whose audio was later removed or changed fails. Returns false for null.
     */
    public static boolean isMorningRecordValid(DreamReadyArtifact record) {
        if (record == null) {
            return false;
        }
        String audioPath = record.audioPath;
        List<Integer> parts = record.audioParts;
        // Parts are compared as stored, without the sort and dedup done at commit, so a file
        // holding [2,1] fails here even though a commit would have stored [1,2].
        if (StringUtils.isBlank(record.sessionId) || StringUtils.isBlank(record.scriptJobId) || record.executeAtMillis < 1L || record.executeAtMillis >= record.targetPlaybackMillis || StringUtils.isBlank(record.scriptText) || StringUtils.isBlank(audioPath) || record.committedAtMillis <= 0L || record.readyOrigin == PickupTrigger.NONE || parts.isEmpty() || !parts.equals(ListUtils.toList(new IntRange2(1, parts.size(), 1)))) {
            return false;
        }
        Object parsed;
        try {
            parsed = new JSONArray(record.audioManifestJson);
        } catch (Throwable throwable) {
            parsed = new Failure(throwable);
        }
        JSONArray array = parsed instanceof Failure ? null : (JSONArray) parsed;
        // The manifest check runs before the file check, and the && chain stops at the first
        // false.
        return array != null && manifestMatches(array, parts) && DreamUtils.validatePcmWavFile(new File(audioPath)).valid;
    }

    /**
     * Same reading rules as readDreamReadyFile, for run files named by toFileKeyChecked(runId);
     * loadReady and deleteReady call it under readyLock.
     */
    public MorningReadyArtifact readReadyFile(String runId) {
        Object parsed;
        if (StringUtils.isBlank(runId)) {
            return null;
        }
        AtomicFile file = new AtomicFile(new File((File) storage, toFileKeyChecked(runId) + ".json"));
        try {
            JSONObject object = new JSONObject(new String(file.readFully(), StandardCharsets.UTF_8));
            parsed = object;
        } catch (Throwable throwable) {
            parsed = new Failure(throwable);
        }
        JSONObject object = parsed instanceof Failure ? null : (JSONObject) parsed;
        if (object == null || !Intrinsics.areEqual(object.optString("status"), "READY")) {
            return null;
        }
        JSONArray partsArray = object.optJSONArray("audioParts");
        List<Integer> parts = null;
        if (partsArray != null) {
            ListBuilder<Integer> list = PayHelper.createBulletList();
            for (int i = 0; i < partsArray.length(); i++) {
                list.add(partsArray.optInt(i));
            }
            parts = PayHelper.sealList(list);
        }
        if (parts == null) {
            parts = EmptyList.INSTANCE;
        }
        JSONObject searchMetaObject = object.optJSONObject("searchMeta");
        String searchMeta = searchMetaObject == null ? "" : searchMetaObject.toString();
        String audioPath = object.optString("audioPath");
        long committedAtMillis = object.optLong("committedAtMillis");
        // Origin starts as LEGACY_UNKNOWN and changes only when readyOrigin is present and names a
        // known constant.
        Object origin = PickupTrigger.LEGACY_UNKNOWN;
        if (object.has("readyOrigin")) {
            Object originResult;
            try {
                originResult = PickupTrigger.valueOf(object.optString("readyOrigin"));
            } catch (Throwable throwable) {
                originResult = new Failure(throwable);
            }
            if (!(originResult instanceof Failure)) {
                origin = originResult;
            }
        }
        // scheduleVersion reads as 0 when absent.
        MorningReadyArtifact loaded = new MorningReadyArtifact(object.optString("runId"), object.optLong("targetPlaybackMillis"), object.optLong("executeAtMillis"), object.optLong("scheduleVersion"), object.optString("snapshotJson"), object.optString("scriptJobId"), object.optString("scriptTitle"), object.optString("scriptText"), searchMeta, audioPath, parts, object.optJSONArray("manifest") == null ? "" : object.optJSONArray("manifest").toString(), object.optString("reviewAudioPath"), committedAtMillis, (PickupTrigger) origin);
        return loaded;
    }

    /**
     * Same checks as isMorningRecordValid for a run record, with runId in place of sessionId;
     * scheduleVersion is not checked.
     */
    public static boolean isReadyRecordValid(MorningReadyArtifact record) {
        if (record == null) {
            return false;
        }
        String audioPath = record.audioPath;
        List<Integer> parts = record.audioParts;
        if (StringUtils.isBlank(record.runId) || StringUtils.isBlank(record.scriptJobId) || record.executeAtMillis < 1L || record.executeAtMillis >= record.targetPlaybackMillis || StringUtils.isBlank(record.scriptText) || StringUtils.isBlank(audioPath) || record.committedAtMillis <= 0L || record.readyOrigin == PickupTrigger.NONE || parts.isEmpty() || !parts.equals(ListUtils.toList(new IntRange2(1, parts.size(), 1)))) {
            return false;
        }
        Object parsed;
        try {
            parsed = new JSONArray(record.audioManifestJson);
        } catch (Throwable throwable) {
            parsed = new Failure(throwable);
        }
        JSONArray array = parsed instanceof Failure ? null : (JSONArray) parsed;
        return array != null && readyManifestMatches(array, parts) && DreamUtils.validatePcmWavFile(new File(audioPath)).valid;
    }

    /**
     * Entry i must be an object whose partIndex equals parts[i], with byteLength above 0 and a
     * non-blank format. For example parts [1,2] match [{partIndex 1, byteLength 10, format pcm},
     * {partIndex 2, byteLength 8, format pcm}], while the same entries swapped fail at i = 0.
     */
    public static boolean manifestMatches(JSONArray array, List<Integer> parts) {
        if (array.length() != parts.size()) {
            return false;
        }
        for (int i = 0; i < parts.size(); i++) {
            JSONObject object = array.optJSONObject(i);
            // A missing partIndex or byteLength reads as 0, so such an entry always fails, since
            // valid parts start at 1 and lengths must be positive.
            if (object == null || object.optInt("partIndex") != parts.get(i).intValue() || object.optLong("byteLength") <= 0L || StringUtils.isBlank(object.optString("format"))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same rule as manifestMatches; commitReady and isReadyRecordValid use this copy.
     */
    public static boolean readyManifestMatches(JSONArray array, List<Integer> parts) {
        if (array.length() != parts.size()) {
            return false;
        }
        for (int i = 0; i < parts.size(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object == null || object.optInt("partIndex") != parts.get(i).intValue() || object.optLong("byteLength") <= 0L || StringUtils.isBlank(object.optString("format"))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps an id to a file name: each character outside letters, digits, underscore and hyphen
     * becomes an underscore, and the result is cut to 96 characters, so "run 1/a" becomes
     * "run_1_a". Distinct ids can share a file: "a/b" and "a.b" both become "a_b", and ids that
     * agree in their first 96 characters also collide.
     */
    public static String toFileKey(String value) {
        Pattern pattern = Pattern.compile("[^a-zA-Z0-9_-]");
        String safe = pattern.matcher(value).replaceAll("_");
        String truncated = StringUtils.take(96, safe);
        if (StringUtils.isBlank(truncated)) {
            truncated = "unknown";
        }
        return truncated;
    }

    /**
     * Same mapping as toFileKey, used for run files; readReadyFile, commitReady and deleteReady
     * all go through it, so a run id always resolves to one path.
     */
    public static String toFileKeyChecked(String value) {
        String safe = Pattern.compile("[^a-zA-Z0-9_-]").matcher(value).replaceAll("_");
        String truncated = StringUtils.take(96, safe);
        if (StringUtils.isBlank(truncated)) {
            truncated = "unknown";
        }
        return truncated;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast to T a no-op at runtime, so the original throwable propagates
        // unchanged; callers write throw sneakyThrow(t) only so the compiler sees the statement
        // end there.
        throw (T) thrown;
    }
}
