/*
 * Keeps a bounded list of MorningGenerationJob records as one JSON array in gen_jobs.json under
 * the app's files directory, written through AtomicFile. Every read-modify-write holds one static
 * lock shared by all instances: it reads the whole list, finds the entry by runId (writers search
 * from the end), replaces or appends it, and writes the whole list back. Updates to a stored runId
 * go through mergeJobs, which reconciles stage, timestamps and ids, so a stale or partial copy
 * cannot move a job back along its pipeline. Once a job is superseded, merging keeps it superseded
 * and upsertJob stops touching it. Readers that catch errors return null or an empty list, while
 * readJobsFromFile and writeJobs rethrow what they hit.
 */
package app.dream;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.util.AtomicFile;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import scheduling.JobScheduling;

public final class JobStore {
    /**
     * Static, so two JobStore instances over the same file still take turns. Java monitors are
     * reentrant, so nested calls such as updateStage to findByRunId to saveQuietly to upsertJob
     * can take it again on the same thread.
     */
    public static final Object lock = new Object();
    public final Context appContext;
    /**
     * AtomicFile pairs this file with a sibling gen_jobs.json.bak, which readJobsFromFile also
     * checks for.
     */
    public final File jobsFile;
    /**
     * Applied only when upsertJob appends a new runId: with 20 jobs stored, adding a 21st removes
     * the entry at index 0, the oldest appended.
     */
    public final int maxJobs;
    /**
     * READY, FAILED and SUPERSEDED. mergeJobs lets a terminal stage win over any non-terminal one,
     * so a finished job is not pulled back into progress.
     */
    public final Set<MorningJobState> terminalStages;

    public JobStore(Context context) {
        this.appContext = context.getApplicationContext();
        this.jobsFile = new File(context.getFilesDir(), "gen_jobs.json");
        this.maxJobs = 20;
        this.terminalStages = app.chunking.SetUtils.setOf(new MorningJobState[]{MorningJobState.READY, MorningJobState.FAILED, MorningJobState.SUPERSEDED});
    }

    /**
     * Static form that takes the store as an argument. The copy carrying the new stage and the
     * current time goes through saveQuietly and so through mergeJobs. The requested stage
     * therefore only sticks if the merge accepts it: a stored READY job stays READY, and a
     * lower-ranked stage loses to the stored one. Write errors are dropped.
     */
    public static void updateStage(JobStore store, String runId, MorningJobState stage) {
        synchronized (lock) {
            MorningGenerationJob job = store.findByRunId(runId);
            if (job != null && !job.superseded && job.stage != MorningJobState.SUPERSEDED) {
                store.saveQuietly(MorningGenerationJob.copyWith$default(job, 0L, false, false, 0L, null, stage, System.currentTimeMillis(), System.currentTimeMillis(), 0, null, "", null, null, 0L, 0L, null, null, null, 0L, null, 0, null, 0L, null, 0L, 0, 2147478655));
            }
        }
    }

    /**
     * Lookup and save run under one lock hold, so two concurrent bumps cannot both read the same
     * count. mergeJobs keeps the larger attempt, so attempt 2 becomes 3. Superseded jobs are left
     * alone.
     */
    public final void bumpAttempt(String runId) {
        synchronized (lock) {
            MorningGenerationJob job = findByRunId(runId);
            if (job == null) {
                return;
            }
            if (!job.superseded && job.stage != MorningJobState.SUPERSEDED) {
                saveQuietly(MorningGenerationJob.copyWith$default(job, 0L, false, false, 0L, null, null, 0L, 0L, job.attempt + 1, null, null, null, null, 0L, 0L, null, null, null, 0L, null, 0, null, 0L, null, 0L, 0, 2147482623));
            }
        }
    }

    /**
     * Scans from the start and returns the first match, while the writers match the last one. A
     * read or parse error gives null here, the same as no match.
     */
    public final MorningGenerationJob findByRunId(String runId) {
        synchronized (lock) {
            try {
                for (Object item : readJobsSafely()) {
                    MorningGenerationJob job = (MorningGenerationJob) item;
                    if (Intrinsics.areEqual(job.runId, runId)) {
                        return job;
                    }
                }
            } catch (Exception ignored) {
                // An unreadable store counts as no match.
            }
            return null;
        }
    }

    /**
     * Filters on the superseded flag only. A job whose stage is SUPERSEDED but whose flag is false
     * is still listed.
     */
    public final List<MorningGenerationJob> listActiveJobs() {
        synchronized (lock) {
            try {
                List<MorningGenerationJob> active = new ArrayList<>();
                for (Object item : readJobsSafely()) {
                    MorningGenerationJob job = (MorningGenerationJob) item;
                    if (!job.superseded) {
                        active.add(job);
                    }
                }
                return active;
            } catch (Exception e) {
                return kotlin.collections.EmptyList.INSTANCE;
            }
        }
    }

    /**
     * Walks from the end, where new jobs are appended, so it returns the newest non-superseded job
     * for the target whatever its stage.
     */
    public final MorningGenerationJob findLatestForTarget(long targetMillis) {
        synchronized (lock) {
            try {
                List jobs = readJobsSafely();
                ListIterator iterator = jobs.listIterator(jobs.size());
                while (iterator.hasPrevious()) {
                    MorningGenerationJob job = (MorningGenerationJob) iterator.previous();
                    if (job.targetPlaybackMillis == targetMillis && !job.superseded) {
                        return job;
                    }
                }
            } catch (Exception ignored) {
                // An unreadable store counts as no match.
            }
            return null;
        }
    }

    /**
     * A target of zero or less, or a blank snapshot, returns null without reading the file.
     * Otherwise it returns the newest job for the same target and config that is not FAILED or
     * SUPERSEDED. That includes READY and in-progress jobs, so either a finished result or a live
     * run can be reused.
     */
    public final MorningGenerationJob findReusableForTarget(long targetMillis, String configSnapshot) {
        if (targetMillis > 0L && !app.text.StringUtils.isBlank(configSnapshot)) {
            synchronized (lock) {
                try {
                    List jobs = readJobsSafely();
                    ListIterator iterator = jobs.listIterator(jobs.size());
                    while (iterator.hasPrevious()) {
                        MorningGenerationJob job = (MorningGenerationJob) iterator.previous();
                        if (job.targetPlaybackMillis != targetMillis || !Intrinsics.areEqual(job.configSnapshot, configSnapshot) || job.superseded) {
                            continue;
                        }
                        MorningJobState stage = job.stage;
                        if (stage == MorningJobState.FAILED || stage == MorningJobState.SUPERSEDED) {
                            continue;
                        }
                        return job;
                    }
                } catch (Exception ignored) {
                    // An unreadable store counts as no match.
                }
            }
        }
        return null;
    }

    /**
     * Skips terminal stages and stale heartbeats and returns the newest job that is still being
     * worked on for the target.
     */
    public final MorningGenerationJob findRunningForTarget(long targetMillis) {
        synchronized (lock) {
            try {
                long now = System.currentTimeMillis();
                List jobs = readJobsSafely();
                ListIterator iterator = jobs.listIterator(jobs.size());
                while (iterator.hasPrevious()) {
                    MorningGenerationJob job = (MorningGenerationJob) iterator.previous();
                    if (job.targetPlaybackMillis != targetMillis || job.superseded) {
                        continue;
                    }
                    MorningJobState stage = job.stage;
                    if (stage == MorningJobState.READY || stage == MorningJobState.FAILED || stage == MorningJobState.SUPERSEDED) {
                        continue;
                    }
                    // Only a job with a heartbeat in the last 35 seconds counts as running.
                    long heartbeat = job.heartbeatAtMillis;
                    // With now at 100000, a heartbeat at 70000 is 30000 ms old and counts. One at
                    // 65000 is exactly 35000 ms old and is skipped. A heartbeat of zero or less is
                    // never recent.
                    if (heartbeat <= 0L || now - heartbeat >= 35000L) {
                        continue;
                    }
                    return job;
                }
            } catch (Exception ignored) {
                // An unreadable store counts as no match.
            }
            return null;
        }
    }

    /**
     * Same match rule as findByRunId, but read and parse errors from readJobsFromFile reach the
     * caller instead of turning into null.
     */
    public final MorningGenerationJob readByRunId(String runId) {
        synchronized (lock) {
            for (Object item : readJobsFromFile()) {
                MorningGenerationJob job = (MorningGenerationJob) item;
                if (Intrinsics.areEqual(job.runId, runId)) {
                    return job;
                }
            }
            return null;
        }
    }

    /**
     * Only the five in-flight stages listed below are moved to FAILED; READY, FAILED and any other
     * stage are left as they are. In mergeJobs, FAILED is terminal while the stored stage is not,
     * so FAILED wins. The stage changes, so the "recovery abandoned" error replaces the old one.
     */
    public final void abandonJob(String runId) {
        synchronized (lock) {
            MorningGenerationJob job = findByRunId(runId);
            if (job == null || job.superseded) {
                return;
            }
            MorningJobState stage = job.stage;
            if (stage == MorningJobState.SUPERSEDED) {
                return;
            }
            if (stage == MorningJobState.SCHEDULED || stage == MorningJobState.COLLECTING || stage == MorningJobState.SCRIPT || stage == MorningJobState.VOICE || stage == MorningJobState.MIXING) {
                saveQuietly(MorningGenerationJob.copyWith$default(job, 0L, false, false, 0L, null, MorningJobState.FAILED, 0L, 0L, 0, "recovery abandoned", null, null, null, 0L, 0L, null, null, null, 0L, null, 0, null, 0L, null, 0L, 0, 2147481471));
            }
        }
    }

    public final void failSetup(String runId) {
        // A blank runId returns here; supersede would otherwise call throwIllegalArgument.
        if (app.text.StringUtils.isBlank(runId)) {
            return;
        }
        try {
            supersede(runId, "schedule setup failed");
        } catch (Throwable ignored) {
            // Best effort; the outcome is not needed here.
        }
    }

    /**
     * Best-effort wrapper around supersedeOthers. The list of superseded jobs is discarded.
     */
    public final void refreshJobs(long targetMillis, String except) {
        try {
            supersedeOthers(targetMillis, except);
        } catch (Throwable ignored) {
            // Best effort; the outcome is not needed here.
        }
    }

    /**
     * Marks as SUPERSEDED every job for the target that is not `except`, not already superseded,
     * and not READY, FAILED or SUPERSEDED. It writes the list directly, without mergeJobs, so no
     * stage ranking applies. For example, with A(T, in progress), B(T, READY) and C(T, in
     * progress) and except = C, only A changes. The returned list holds the jobs as they were
     * before the change.
     */
    public final ArrayList<MorningGenerationJob> supersedeOthers(long targetMillis, String except) {
        ArrayList<MorningGenerationJob> superseded;
        synchronized (lock) {
            ArrayList jobs = app.chunking.ListUtils.toMutableList(readJobsFromFile());
            superseded = new ArrayList<>();
            int size = jobs.size();
            boolean changed = false;
            for (int i = 0; i < size; i++) {
                MorningGenerationJob job = (MorningGenerationJob) jobs.get(i);
                if (!Intrinsics.areEqual(job.runId, except)) {
                    if (job.targetPlaybackMillis == targetMillis && !job.superseded && job.stage != MorningJobState.READY && job.stage != MorningJobState.FAILED && job.stage != MorningJobState.SUPERSEDED) {
                        superseded.add(job);
                        jobs.set(i, MorningGenerationJob.copyWith$default(job, 0L, false, false, 0L, null, MorningJobState.SUPERSEDED, 0L, 0L, 0, null, null, null, null, 0L, 0L, null, null, null, 0L, null, 0, null, 0L, null, 0L, 0, 2147450751));
                        changed = true;
                    }
                }
            }
            // The file is rewritten only when at least one entry changed.
            if (changed) {
                writeJobs(jobs);
            }
        }
        return superseded;
    }

    /**
     * Returns true only when the job was found, was not yet superseded, and the list was written.
     * Unlike supersedeOthers, it replaces any stage, READY and FAILED included, and stores
     * `reason` in the copy. Not found, or already superseded, returns false without writing.
     */
    public final boolean supersede(String runId, String reason) {
        if (app.text.StringUtils.isBlank(runId)) {
            androidx.activity.e_2.throwIllegalArgument("morning_job_run_id_missing");
            return false;
        }
        synchronized (lock) {
            ArrayList jobs = app.chunking.ListUtils.toMutableList(readJobsFromFile());
            int index = -1;
            // Searches from the end, so if a runId appears twice the later entry is the one
            // changed.
            for (int i = jobs.size() - 1; i >= 0; i--) {
                if (Intrinsics.areEqual(((MorningGenerationJob) jobs.get(i)).runId, runId)) {
                    index = i;
                    break;
                }
            }
            if (index >= 0) {
                MorningGenerationJob job = (MorningGenerationJob) jobs.get(index);
                if (!job.superseded && job.stage != MorningJobState.SUPERSEDED) {
                    jobs.set(index, MorningGenerationJob.copyWith$default(job, 0L, false, false, 0L, null, MorningJobState.SUPERSEDED, 0L, 0L, 0, reason, null, null, null, 0L, 0L, null, null, null, 0L, null, 0, null, 0L, null, 0L, 0, 2147448703));
                    writeJobs(jobs);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Builds the stored form of a job from the current stored copy and a newer candidate. runId
     * always comes from `existing`, and the result is a fresh object from
     * MorningGenerationJob.create. It takes no lock itself; callers in this class call it while
     * holding the lock.
     */
    public final MorningGenerationJob mergeJobs(MorningGenerationJob existing, MorningGenerationJob incoming) {
        // These hold the existing side's values and are replaced further down only when the
        // incoming side qualifies.
        String lastError = existing.lastError;
        long lastPickupAtMillis = existing.lastPickupAtMillis;
        int pickupAttempt = existing.pickupAttempt;
        long operationUpdatedAtMillis = existing.operationUpdatedAtMillis;
        String outputAudioPath = existing.outputAudioPath;
        MorningJobState existingStage = existing.stage;
        // The stage starts as SUPERSEDED and stays that way when either side is superseded, by
        // flag or by stage.
        MorningJobState stage = MorningJobState.SUPERSEDED;
        if (!existing.superseded && existingStage != stage) {
            MorningJobState incomingStage = incoming.stage;
            if (!incoming.superseded && incomingStage != stage) {
                // A terminal stored stage is checked first, so READY or FAILED is never replaced
                // by the incoming stage. Next, a terminal incoming stage wins over a non-terminal
                // stored one.
                if (this.terminalStages.contains(existingStage)) {
                    stage = existingStage;
                } else if (this.terminalStages.contains(incomingStage)) {
                    stage = incomingStage;
                } else {
                    // Rank the stages along the pipeline; ordinals 5 and 6 share a rank.
                    int incomingOrder;
                    switch (incomingStage.ordinal()) {
                        case 0:
                            incomingOrder = 0;
                            break;
                        case 1:
                            incomingOrder = 1;
                            break;
                        case 2:
                            incomingOrder = 2;
                            break;
                        case 3:
                            incomingOrder = 3;
                            break;
                        case 4:
                            incomingOrder = 4;
                            break;
                        case 5:
                        case 6:
                            incomingOrder = 5;
                            break;
                        case 7:
                            incomingOrder = 6;
                            break;
                        // A non-terminal stage with an ordinal beyond 7 ends the merge with null,
                        // after androidx.activity.e_2.throwNoWhenBranchMatched() is called.
                        default:
                            androidx.activity.e_2.throwNoWhenBranchMatched();
                            return null;
                    }
                    int existingOrder;
                    switch (existingStage.ordinal()) {
                        case 0:
                            existingOrder = 0;
                            break;
                        case 1:
                            existingOrder = 1;
                            break;
                        case 2:
                            existingOrder = 2;
                            break;
                        case 3:
                            existingOrder = 3;
                            break;
                        case 4:
                            existingOrder = 4;
                            break;
                        case 5:
                        case 6:
                            existingOrder = 5;
                            break;
                        case 7:
                            existingOrder = 6;
                            break;
                        default:
                            androidx.activity.e_2.throwNoWhenBranchMatched();
                            return null;
                    }
                    // Ties go to incoming. With existing at ordinal 4 (rank 4) and incoming at
                    // ordinal 2 (rank 2), 2 < 4 keeps existing. With ordinals 5 and 6 (both rank
                    // 5), incoming wins whichever way round they are.
                    stage = incomingOrder < existingOrder ? existingStage : incomingStage;
                }
            }
        }
        long operationUpdatedAtMillis2 = incoming.operationUpdatedAtMillis;
        String outputAudioPath2 = incoming.outputAudioPath;
        String lastError2 = incoming.lastError;
        long incomingStageStartedAtMillis = incoming.stageStartedAtMillis;
        long lastPickupAtMillis2 = incoming.lastPickupAtMillis;
        int pickupAttempt2 = incoming.pickupAttempt;
        // Incoming operation data counts as newer only if its timestamp is positive and not older.
        // Existing 1000 and incoming 1000 gives true; incoming 0 gives false.
        boolean newerOperation = operationUpdatedAtMillis2 > 0L && operationUpdatedAtMillis2 >= operationUpdatedAtMillis;
        // A higher pickup attempt wins; at equal attempts, the later or equal time wins. Existing
        // (2, 500) against incoming (2, 400) gives false, so the existing lastPickupKind is kept.
        boolean newerPickup = pickupAttempt2 > pickupAttempt || (pickupAttempt2 == pickupAttempt && lastPickupAtMillis2 >= lastPickupAtMillis);
        // A positive stored target is never changed by a merge; the incoming one only fills a
        // missing value.
        long targetPlaybackMillis = existing.targetPlaybackMillis > 0L ? existing.targetPlaybackMillis : incoming.targetPlaybackMillis;
        long executeAtMillis = incoming.executeAtMillis;
        // The incoming execute time is used only when it is positive and either the stored one is
        // missing or the incoming operation is newer.
        if (existing.executeAtMillis > 0L && (executeAtMillis <= 0L || !newerOperation)) {
            executeAtMillis = existing.executeAtMillis;
        }
        String runId = existing.runId;
        // A job whose execution starts less than 8 minutes before playback runs in a short window.
        boolean shortWindow = executeAtMillis > 0L && targetPlaybackMillis > 0L && targetPlaybackMillis - executeAtMillis < 480000L;
        boolean manualRequest = existing.manualRequest || incoming.manualRequest;
        int scheduleContractVersion = Math.max(existing.scheduleContractVersion, incoming.scheduleContractVersion);
        long manualExpeditedAtMillis = Math.max(existing.manualExpeditedAtMillis, incoming.manualExpeditedAtMillis);
        String configSnapshot = existing.configSnapshot;
        if (app.text.StringUtils.isBlank(configSnapshot)) {
            configSnapshot = incoming.configSnapshot;
        }
        long stageStartedAtMillis;
        // A stage change stamps the incoming start time, or now if it has none. Keeping the same
        // stage keeps the later of the two start times.
        if (stage != existingStage) {
            stageStartedAtMillis = incomingStageStartedAtMillis > 0L ? incomingStageStartedAtMillis : System.currentTimeMillis();
        } else {
            stageStartedAtMillis = Math.max(existing.stageStartedAtMillis, incomingStageStartedAtMillis);
        }
        long heartbeatAtMillis = Math.max(existing.heartbeatAtMillis, incoming.heartbeatAtMillis);
        int attempt = Math.max(existing.attempt, incoming.attempt);
        // A non-blank incoming error is taken unless the stored job was terminal and its stage was
        // kept, so a finished job's error survives later updates.
        if ((stage != existingStage || !this.terminalStages.contains(existingStage)) && !app.text.StringUtils.isBlank(lastError2)) {
            lastError = lastError2;
        }
        String contextSummary = incoming.contextSummary;
        if (app.text.StringUtils.isBlank(contextSummary)) {
            contextSummary = existing.contextSummary;
        }
        // A READY job that already has an output path keeps it. Otherwise any non-blank incoming
        // path replaces the stored one.
        if ((existingStage != MorningJobState.READY || app.text.StringUtils.isBlank(outputAudioPath)) && !app.text.StringUtils.isBlank(outputAudioPath2)) {
            outputAudioPath = outputAudioPath2;
        }
        // Earliest positive creation time of the two, or now when neither has one.
        List<Long> createdTimes = new ArrayList<>();
        for (Object value : app.chunking.ListUtils.listOf(new Long[]{existing.createdAtMillis, incoming.createdAtMillis})) {
            if (((Number) value).longValue() > 0L) {
                createdTimes.add((Long) value);
            }
        }
        Long earliest = null;
        for (Long value : createdTimes) {
            if (earliest == null || earliest.compareTo(value) > 0) {
                earliest = value;
            }
        }
        long createdAtMillis = earliest != null ? earliest.longValue() : System.currentTimeMillis();
        // The superseded flag only ever turns on during a merge, never off.
        boolean superseded = existing.superseded || incoming.superseded;
        // The operation name, start and progress message move together, taken from the side chosen
        // by newerOperation. The script, routine and occurrence ids keep the stored value unless
        // it is blank or zero. Versions, expiry, pickup time and pickup count take the maximum.
        return MorningGenerationJob.create(runId, targetPlaybackMillis, executeAtMillis, shortWindow, manualRequest, manualExpeditedAtMillis, configSnapshot, stage, stageStartedAtMillis, heartbeatAtMillis, attempt, lastError, contextSummary, outputAudioPath, createdAtMillis, superseded, newerOperation ? incoming.operationName : existing.operationName, newerOperation ? incoming.operationStartedAtMillis : existing.operationStartedAtMillis, Math.max(operationUpdatedAtMillis, operationUpdatedAtMillis2), newerOperation ? incoming.lastProgressMessage : existing.lastProgressMessage, app.text.StringUtils.isBlank(existing.scriptJobId) ? incoming.scriptJobId : existing.scriptJobId, app.text.StringUtils.isBlank(existing.scriptJobType) ? incoming.scriptJobType : existing.scriptJobType, existing.scriptJobSubmittedAtMillis > 0L ? existing.scriptJobSubmittedAtMillis : incoming.scriptJobSubmittedAtMillis, app.text.StringUtils.isBlank(existing.routineId) ? incoming.routineId : existing.routineId, Math.max(existing.routineVersion, incoming.routineVersion), scheduleContractVersion, app.text.StringUtils.isBlank(existing.occurrenceId) ? incoming.occurrenceId : existing.occurrenceId, Math.max(existing.resultExpiresAtMillis, incoming.resultExpiresAtMillis), (newerPickup ? incoming : existing).lastPickupKind, Math.max(lastPickupAtMillis, lastPickupAtMillis2), Math.max(pickupAttempt, pickupAttempt2));
    }

    /**
     * Checks the runId and that both occurrence times are positive, then hands the stored job to
     * JobScheduling.applyOccurrence with the current time. The result is written as is, without
     * mergeJobs, and only when equals reports a change. It returns null when the runId is not
     * stored, otherwise the stored job, updated or not.
     */
    public final MorningGenerationJob applySchedule(String runId, MorningRoutineOccurrence occurrence, boolean manual) {
        if (app.text.StringUtils.isBlank(runId)) {
            androidx.activity.e_2.throwIllegalArgument("morning_job_run_id_missing");
            return null;
        }
        if (occurrence.targetPlaybackMillis <= 0L || occurrence.executeAtMillis <= 0L) {
            androidx.activity.e_2.throwIllegalArgument("morning_routine_schedule_invalid");
            return null;
        }
        synchronized (lock) {
            ArrayList jobs = app.chunking.ListUtils.toMutableList(readJobsFromFile());
            int index = -1;
            for (int i = jobs.size() - 1; i >= 0; i--) {
                if (Intrinsics.areEqual(((MorningGenerationJob) jobs.get(i)).runId, runId)) {
                    index = i;
                    break;
                }
            }
            MorningGenerationJob job = null;
            if (index >= 0) {
                job = (MorningGenerationJob) jobs.get(index);
                MorningGenerationJob updated = JobScheduling.applyOccurrence(job, occurrence, System.currentTimeMillis(), manual);
                if (!updated.equals(job)) {
                    jobs.set(index, updated);
                    writeJobs(jobs);
                    job = updated;
                }
            }
            return job;
        }
    }

    /**
     * Any Throwable, parse errors included, gives the empty list, so an unreadable file looks the
     * same as an empty one.
     */
    public final List readJobsSafely() {
        try {
            return readJobsFromFile();
        } catch (Throwable e) {
            return kotlin.collections.EmptyList.INSTANCE;
        }
    }

    public final List readJobsFromFile() {
        try {
            File file = this.jobsFile;
            // A missing file, or text for which app.text.StringUtils.isBlank holds, reads as kotlin.collections.EmptyList.INSTANCE. The safe
            // readers return the same value on failure.
            if (file.exists() || new File(file.getPath() + ".bak").exists()) {
                // AtomicFile reads from the .bak file when one is left over from an interrupted
                // write, which is why its presence alone is enough to read.
                byte[] bytes = new AtomicFile(file).readFully();
                Charset charset = java.nio.charset.StandardCharsets.UTF_8;
                String text = new String(bytes, charset);
                if (!app.text.StringUtils.isBlank(text)) {
                    // Text that is not a JSON array throws here and leaves through sneakyThrow
                    // unchanged.
                    JSONArray array = new JSONArray(text);
                    kotlin.collections.builders.ListBuilder builder = new kotlin.collections.builders.ListBuilder(10);
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        // Elements that are not JSON objects are skipped rather than failing the
                        // whole read.
                        JSONObject object = array.optJSONObject(i);
                        if (object != null) {
                            MorningJobState stage;
                            try {
                                // A missing or unknown stage name loads as SCHEDULED instead of
                                // dropping the job.
                                stage = MorningJobState.valueOf(object.optString("stage", "SCHEDULED"));
                            } catch (Throwable e) {
                                stage = MorningJobState.SCHEDULED;
                            }
                            String lastError;
                            String lastProgressMessage;
                            // Absent keys take the defaults below. scheduleContractVersion is the
                            // only one that defaults to 1; the others default to zero, false or
                            // empty text.
                            builder.add(new MorningGenerationJob(object.optString("runId", ""),
                                    object.optLong("targetPlaybackMillis", 0L), object.optLong("executeAtMillis", 0L),
                                    object.optBoolean("shortWindow", false), object.optBoolean("manualRequest", false),
                                    object.optLong("manualExpeditedAtMillis", 0L),
                                    object.optString("configSnapshot", ""), stage,
                                    object.optLong("stageStartedAtMillis", 0L), object.optLong("heartbeatAtMillis", 0L),
                                    object.optInt("attempt", 0), lastError = object.optString("lastError", ""),
                                    androidx.activity.SharedSteps.optStringAfter(lastError, object, "contextSummary", ""),
                                    object.optString("outputAudioPath", ""),
                                    object.optLong("createdAtMillis", 0L), object.optBoolean("superseded", false),
                                    object.optString("operationName", ""),
                                    object.optLong("operationStartedAtMillis", 0L),
                                    object.optLong("operationUpdatedAtMillis", 0L),
                                    lastProgressMessage = object.optString("lastProgressMessage", ""),
                                    androidx.activity.SharedSteps.optStringAfter(lastProgressMessage, object, "scriptJobId", ""),
                                    object.optString("scriptJobType", ""),
                                    object.optLong("scriptJobSubmittedAtMillis", 0L),
                                    object.optString("routineId", ""),
                                    object.optInt("routineVersion", 0), object.optInt("scheduleContractVersion", 1),
                                    object.optString("occurrenceId", ""),
                                    object.optLong("resultExpiresAtMillis", 0L),
                                    object.optString("lastPickupKind", ""),
                                    object.optLong("lastPickupAtMillis", 0L), object.optInt("pickupAttempt", 0)));
                        }
                    }
                    // The list keeps file order, so the newest appended job is last, which the
                    // from-the-end searches rely on.
                    return builder.build();
                }
            }
            return kotlin.collections.EmptyList.INSTANCE;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * The transform receives the current stored job. Its result goes through mergeJobs, so it
     * cannot pull a terminal or later stage back, nor clear a superseded job. The list is written
     * whenever the runId is found, even if nothing changed. It returns null when the runId is
     * absent. The transform runs while the lock is held.
     */
    public final MorningGenerationJob updateJob(String runId, functions.Mapper transform) {
        if (app.text.StringUtils.isBlank(runId)) {
            androidx.activity.e_2.throwIllegalArgument("morning_job_run_id_missing");
            return null;
        }
        synchronized (lock) {
            ArrayList jobs = app.chunking.ListUtils.toMutableList(readJobsFromFile());
            int index = -1;
            for (int i = jobs.size() - 1; i >= 0; i--) {
                if (Intrinsics.areEqual(((MorningGenerationJob) jobs.get(i)).runId, runId)) {
                    index = i;
                    break;
                }
            }
            MorningGenerationJob merged = null;
            if (index >= 0) {
                MorningGenerationJob current = (MorningGenerationJob) jobs.get(index);
                merged = mergeJobs(current, (MorningGenerationJob) transform.invoke(current));
                jobs.set(index, merged);
                writeJobs(jobs);
            }
            return merged;
        }
    }

    /**
     * Any Throwable from upsertJob, write and parse errors included, is dropped, and the caller
     * gets no result.
     */
    public final void saveQuietly(MorningGenerationJob job) {
        try {
            upsertJob(job);
        } catch (Throwable unused) {
        }
    }

    /**
     * It returns the stored job unchanged when that job is superseded, the merged job when the
     * runId exists, and otherwise the new job, which it appends.
     */
    public final MorningGenerationJob upsertJob(MorningGenerationJob job) {
        synchronized (lock) {
            ArrayList jobs = app.chunking.ListUtils.toMutableList(readJobsFromFile());
            int index = -1;
            for (int i = jobs.size() - 1; i >= 0; i--) {
                if (Intrinsics.areEqual(((MorningGenerationJob) jobs.get(i)).runId, job.runId)) {
                    index = i;
                    break;
                }
            }
            // Only the last entry with this runId is merged. The search runs from the end, as in
            // the other writers.
            if (index >= 0) {
                MorningGenerationJob existing = (MorningGenerationJob) jobs.get(index);
                // A superseded job is never overwritten.
                if (existing.superseded || existing.stage == MorningJobState.SUPERSEDED || !Intrinsics.areEqual(job.runId, existing.runId)) {
                    return existing;
                }
                job = mergeJobs(existing, job);
                jobs.set(index, job);
            } else {
                jobs.add(job);
                // It trims from the front, so the oldest appended entries are dropped.
                while (jobs.size() > this.maxJobs) {
                    jobs.remove(0);
                }
            }
            // Both the merge path and the append path rewrite the whole file.
            writeJobs(jobs);
            return job;
        }
    }

    /**
     * Writes every field under the same keys that readJobsFromFile reads. stage is stored by its
     * enum name so that valueOf restores it. A field added to one side has to be added to the
     * other, or it reads back as its default.
     */
    public final void writeJobs(ArrayList<MorningGenerationJob> jobs) {
        try {
            JSONArray jSONArray = new JSONArray();
            int size = jobs.size();
            for (int i = 0; i < size; i++) {
                MorningGenerationJob job = jobs.get(i);
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("runId", job.runId);
                jSONObject.put("targetPlaybackMillis", job.targetPlaybackMillis);
                jSONObject.put("executeAtMillis", job.executeAtMillis);
                jSONObject.put("shortWindow", job.shortWindow);
                jSONObject.put("manualRequest", job.manualRequest);
                jSONObject.put("manualExpeditedAtMillis", job.manualExpeditedAtMillis);
                jSONObject.put("configSnapshot", job.configSnapshot);
                jSONObject.put("stage", job.stage.name());
                jSONObject.put("stageStartedAtMillis", job.stageStartedAtMillis);
                jSONObject.put("heartbeatAtMillis", job.heartbeatAtMillis);
                jSONObject.put("attempt", job.attempt);
                jSONObject.put("lastError", job.lastError);
                jSONObject.put("contextSummary", job.contextSummary);
                jSONObject.put("outputAudioPath", job.outputAudioPath);
                jSONObject.put("createdAtMillis", job.createdAtMillis);
                jSONObject.put("superseded", job.superseded);
                jSONObject.put("operationName", job.operationName);
                jSONObject.put("operationStartedAtMillis", job.operationStartedAtMillis);
                jSONObject.put("operationUpdatedAtMillis", job.operationUpdatedAtMillis);
                jSONObject.put("lastProgressMessage", job.lastProgressMessage);
                jSONObject.put("scriptJobId", job.scriptJobId);
                jSONObject.put("scriptJobType", job.scriptJobType);
                jSONObject.put("scriptJobSubmittedAtMillis", job.scriptJobSubmittedAtMillis);
                jSONObject.put("routineId", job.routineId);
                jSONObject.put("routineVersion", job.routineVersion);
                jSONObject.put("scheduleContractVersion", job.scheduleContractVersion);
                jSONObject.put("occurrenceId", job.occurrenceId);
                jSONObject.put("resultExpiresAtMillis", job.resultExpiresAtMillis);
                jSONObject.put("lastPickupKind", job.lastPickupKind);
                jSONObject.put("lastPickupAtMillis", job.lastPickupAtMillis);
                jSONObject.put("pickupAttempt", job.pickupAttempt);
                jSONArray.put(jSONObject);
            }
            File file = this.jobsFile;
            File parentFile = file.getParentFile();
            if (parentFile != null) {
                // The result of mkdirs is not checked; a failure shows up at startWrite instead.
                parentFile.mkdirs();
            }
            AtomicFile atomicFile = new AtomicFile(file);
            // AtomicFile writes to a separate file. Only finishWrite puts the new content in
            // place; failWrite discards it and keeps the previous content.
            FileOutputStream stream = atomicFile.startWrite();
            try {
                String string = jSONArray.toString(2);
                byte[] bytes = string.getBytes(java.nio.charset.StandardCharsets.UTF_8);
                stream.write(bytes);
                // Flushes the bytes to the device before finishWrite puts the new file in place.
                stream.getFD().sync();
                atomicFile.finishWrite(stream);
            } catch (Exception e) {
                atomicFile.failWrite(stream);
                // Rethrown after the partial write is discarded. The outer catch passes it through
                // sneakyThrow unchanged.
                throw e;
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable leaves with its own type. Callers
        // write `throw sneakyThrow(e)` so the compiler sees that the path ends; the method never
        // returns.
        throw (T) thrown;
    }
}
