/*
 * Exercises the persistent stores directly against Robolectric's application context, so every
 * store reads and writes real files under the app's files directory. Each test builds its records
 * through small helpers that fix all but the fields under test, then checks the keep/refuse rules
 * after each write. Records written earlier in a test stay on disk, which is why the trimming
 * checks count what came before. The last tests rename a written file to its `.bak` name to show
 * the stores recover from a half-finished AtomicFile write.
 */
package app.dream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;
import app.dream.session.DreamSessionStore;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The stores' own rules: one pickup owner per target, routine versions that only move forward, jobs and
 * sessions that never move back, run-log trimming and stale runs, and the ready-audio record's keep/replace rule.
 */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void aPickupClaimHoldsUntilReleasedOrOutranked() {
        ScheduleStateStore claims = new ScheduleStateStore(ctx, 0);
        // The first claim on target 5 000 for run-1 starts the epoch at 1; each takeover raises
        // it, as the playback claim below shows with 2.
        GenerationPickupClaimResult first = ScheduleStateStore.claimPickup(claims, "morning", "run-1", 5_000L, "MORNING_HARD");
        assertTrue(first.acquired);
        assertEquals(1L, first.claim.epoch);

        // A refused claim still hands back the holder's claim, so the caller can compare epochs
        // and see who owns the target.
        GenerationPickupClaimResult again = ScheduleStateStore.claimPickup(claims, "morning", "run-1", 5_000L, "MORNING_HARD");
        assertFalse("the same kind waits for the holder", again.acquired);
        assertEquals(first.claim.epoch, again.claim.epoch);

        GenerationPickupClaimResult playback = ScheduleStateStore.claimPickup(claims, "morning", "run-1", 5_000L, "MORNING_PLAYBACK");
        assertTrue("playback outranks the hard pickup", playback.acquired);
        assertEquals(2L, playback.claim.epoch);
        // Once outranked, the old claim is dead both for advancing to another kind and for
        // isActiveClaim, even though its fields are unchanged.
        assertNull("the superseded holder can no longer advance", ScheduleStateStore.advanceClaim(claims, first.claim, "MORNING_FINAL"));
        assertFalse(claims.isActiveClaim(first.claim));

        claims.releaseClaim(playback.claim);
        assertTrue("a released claim never blocks",
                ScheduleStateStore.claimPickup(claims, "morning", "run-1", 5_000L, "MORNING_HARD").acquired);
        // Target 9 000 has no holder yet, so even the lowest kind used here acquires it while 5
        // 000 is held again.
        assertTrue("another target is its own claim",
                ScheduleStateStore.claimPickup(claims, "morning", "run-1", 9_000L, "MORNING_OPPORTUNITY").acquired);
    }

    @Test
    public void routineVersionsOnlyMoveForward() {
        ScheduleStateStore routine = new ScheduleStateStore(ctx, 1);
        MorningRoutineState first = routine.ensureConfig("cfg-a");
        assertEquals("first setup keeps version 1", 1, first.routineVersion);
        assertEquals(first, routine.ensureConfig("cfg-a"));

        // Issuing from version 1 records 3 as the last issued version; the next two calls show a
        // lower number or a different config id both return null.
        MorningRoutineState issued = routine.issueOccurrence(1, 3, first.routineId, "cfg-a");
        assertNotNull(issued);
        assertEquals(3, issued.lastIssuedVersion);
        assertNull("an older issue is refused", routine.issueOccurrence(issued.routineVersion, 2, first.routineId, "cfg-a"));
        assertNull("another config is refused", routine.issueOccurrence(issued.routineVersion, 4, first.routineId, "cfg-b"));

        MorningRoutineState changed = routine.ensureConfig("cfg-b");
        // After issuing 3, switching to cfg-b sets the version to 4, one past the highest issued
        // number rather than one past the old routine version.
        assertEquals("a new config moves past everything issued", 4, changed.routineVersion);

        // requestDisable also bumps the version (4 to 5) and sets pendingDisable, and while that
        // flag is set even a forward issue with the right id and config is refused.
        routine.requestDisable();
        MorningRoutineState disabling = routine.getRoutineState();
        assertTrue(disabling.pendingDisable);
        assertEquals(5, disabling.routineVersion);
        assertNull("no occurrence is issued while disabling", routine.issueOccurrence(5, 6, disabling.routineId, "cfg-b"));
    }

    /**
     * One fixed target shared by the job, run and session tests, so their records collide on the
     * same target on purpose.
     */
    private static final long TARGET = 1_900_000_000_000L;

    /** A generation job as RescueCoordinator.ensureJob creates one, at this stage. */
    private static MorningGenerationJob job(String runId, long target, MorningJobState stage, long heartbeatAt) {
        // Only runId, target, stage and heartbeat vary; the config id is always "cfg", which
        // findReusableForTarget matches on, and the scheduled time sits one hour before the
        // target.
        return MorningGenerationJob.create(runId, target, target - 3_600_000L, false, false, 0L, "cfg", stage, 1L, heartbeatAt,
                0, "", "", "", 1L, false, "", 0L, 0L, "", "", "", 0L, "", 0, 2, "", 0L, "", 0L, 0);
    }

    @Test
    public void jobsNeverMoveBackAndASupersededJobStaysSuperseded() {
        JobStore jobs = new JobStore(ctx);
        jobs.upsertJob(job("a", TARGET, MorningJobState.VOICE, 0L));
        assertEquals("a stale writer cannot move a job back", MorningJobState.VOICE,
                jobs.upsertJob(job("a", TARGET, MorningJobState.SCRIPT, 0L)).stage);
        jobs.upsertJob(job("a", TARGET, MorningJobState.READY, 0L));
        assertEquals("READY is final", MorningJobState.READY, jobs.upsertJob(job("a", TARGET, MorningJobState.MIXING, 0L)).stage);

        // b gets a heartbeat at the current time and c a heartbeat of 0, which is why only b is
        // found as running below.
        jobs.upsertJob(job("b", TARGET, MorningJobState.COLLECTING, System.currentTimeMillis()));
        jobs.upsertJob(job("c", TARGET, MorningJobState.SCHEDULED, 0L));
        assertEquals("only a fresh heartbeat counts as running", "b", jobs.findRunningForTarget(TARGET).runId);
        // c is reused over b because it was written later and is not finished; a is READY and so
        // never reusable.
        assertEquals("the newest unfinished job is reused", "c", jobs.findReusableForTarget(TARGET, "cfg").runId);
        assertNull(jobs.findReusableForTarget(TARGET, "other-cfg"));

        // supersedeOthers keeps c and skips the READY job a, so b is the only job returned and
        // marked.
        assertEquals(Arrays.asList("b"), runIds(jobs.supersedeOthers(TARGET, "c")));
        assertEquals("a READY job is not superseded", MorningJobState.READY, jobs.findByRunId("a").stage);
        // Even a fresh heartbeat and a later stage cannot revive b: the store keeps it SUPERSEDED,
        // so no running job remains for the target.
        MorningGenerationJob late = jobs.upsertJob(job("b", TARGET, MorningJobState.VOICE, System.currentTimeMillis()));
        assertTrue("a superseded job is never overwritten", late.superseded && late.stage == MorningJobState.SUPERSEDED);
        assertNull(jobs.findRunningForTarget(TARGET));

        // Twenty more jobs make 23 in all; a, b and c were written first and carry the earliest
        // target, so the trim to 20 removes them while n0 survives.
        for (int i = 0; i < 20; i++) jobs.upsertJob(job("n" + i, TARGET + 1 + i, MorningJobState.SCHEDULED, 0L));
        assertNull("past 20 jobs the oldest go first", jobs.findByRunId("c"));
        assertNotNull(jobs.findByRunId("n0"));
    }

    private static ArrayList<String> runIds(Iterable<MorningGenerationJob> list) {
        ArrayList<String> ids = new ArrayList<>();
        for (MorningGenerationJob j : list) ids.add(j.runId);
        return ids;
    }

    @Test
    public void runLogKeepsTwentyAndSupersedesStaleRunsOfATarget() {
        RunLogStore runs = new RunLogStore(ctx);
        // Three runs, two on TARGET and one a day later; findByTarget returns the run registered
        // last for a target.
        RunLogStore.registerRun(runs, "old", TARGET);
        RunLogStore.registerRun(runs, "other-day", TARGET + 86_400_000L);
        RunLogStore.registerRun(runs, "new", TARGET);
        assertEquals("new", runs.findByTarget(TARGET).runId);

        // Only "old" is stale for TARGET once "new" is the current run, so exactly one run is
        // taken and marked superseded.
        assertEquals(1, runs.takeStaleRuns(TARGET, "new").size());
        assertTrue(runs.findByRunId("old").superseded);
        assertFalse("another target is left alone", runs.findByRunId("other-day").superseded);
        assertFalse("a superseded run is not superseded twice", runs.markSuperseded("old"));

        // The detail is 300 x's padded with two spaces on each side; the stored trace entry ends
        // with exactly 220 x's, so the text is trimmed and then cut to 220 characters.
        runs.appendEvent("new", "pickup", "  " + new String(new char[300]).replace('\0', 'x') + "  ");
        String event = runs.findByRunId("new").phaseTrace.get(runs.findByRunId("new").phaseTrace.size() - 1).toString();
        assertTrue(event, event.endsWith(" pickup: " + new String(new char[220]).replace('\0', 'x')));

        // Saving "new" with a target moved by 5 ms still leaves TARGET on the record, so an
        // existing run's target cannot be rewritten by a save.
        MorningRunRecord moved = runs.saveRun(new MorningRunRecord("new", TARGET + 5, 1L, "", 0L, 0L, false, false, null, null, 0, -16));
        assertEquals("a save keeps the stored target", TARGET, moved.targetPlaybackMillis);
        // Twenty more records on top of the three above trim the log back to 20 distinct runs;
        // "new" was written before every r record and is gone.
        for (int i = 0; i < 20; i++) {
            runs.saveRun(new MorningRunRecord("r" + i, TARGET + 1 + i, 1L, "", 0L, 0L, false, false, null, null, 0, -16));
        }
        assertEquals(20, runs.listDistinctRuns().size());
        assertNull("the oldest records go first", runs.findByRunId("new"));
        assertNotNull(runs.findByRunId("r0"));
    }

    /** A dream session as DreamPlaybackScheduler creates one, in this status. */
    private static DreamSessionState session(String id, long target, DreamSessionStatus status) {
        // Only id, target and status vary; each session is created 600 000 ms before its target.
        return new DreamSessionState(id, 1L, target, status, target - 600_000L, false, "{}", "", "", "", "", "", 0L, 0L, 0L,
                "", "", "", "", "", "", "", "", 0L, 0L, 0L, "", 0, "", "", "", "", 0L, 0L, "", "", "", "", 0L,
                PickupTrigger.NONE, RouteKind.NONE, PlaybackState.NOT_STARTED, 0L, "", 0L, 0L, false, 0L);
    }

    @Test
    public void dreamSessionsOnlyMoveForwardAndExpireAfterTheirTarget() throws Exception {
        DreamSessionStore sessions = new DreamSessionStore(ctx);
        sessions.saveSession(session("s1", TARGET, DreamSessionStatus.READY));
        assertEquals("a stale PREPARING does not pull READY back", DreamSessionStatus.READY,
                sessions.saveSession(session("s1", TARGET, DreamSessionStatus.PREPARING)).status);
        sessions.saveSession(session("s1", TARGET, DreamSessionStatus.PLAYED));
        assertEquals("PLAYED is final", DreamSessionStatus.PLAYED, sessions.saveSession(session("s1", TARGET, DreamSessionStatus.PLAYING)).status);

        // Expiry counts from the target: 601 000 ms past it is EXPIRED, 599 000 ms past stays
        // CREATED, and a PLAYING session is left alone even an hour past.
        long now = System.currentTimeMillis();
        sessions.saveSession(session("late", now - 601_000L, DreamSessionStatus.CREATED));
        sessions.saveSession(session("soon", now - 599_000L, DreamSessionStatus.CREATED));
        sessions.saveSession(session("playing", now - 3_600_000L, DreamSessionStatus.PLAYING));
        sessions.expireStaleSessions(now);
        assertEquals(DreamSessionStatus.EXPIRED, sessions.findById("late").status);
        assertEquals("ten minutes of grace", DreamSessionStatus.CREATED, sessions.findById("soon").status);
        assertEquals(DreamSessionStatus.PLAYING, sessions.findById("playing").status);

        // Four sessions already exist, so ten more push the total past the cap of 10 and
        // "playing", written last of the earlier ones, is dropped; the most recent entry is the
        // last one saved.
        for (int i = 0; i < 10; i++) sessions.saveSession(session("n" + i, TARGET, DreamSessionStatus.CREATED));
        assertNull("past 10 sessions the oldest go first", sessions.findById("playing"));
        assertEquals("n9", sessions.getRecentSessions(1).get(0).sessionId);
    }

    /** What an interrupted AtomicFile write leaves: the backup, and no base file. */
    private void leaveOnlyTheBackup(String name) {
        // Android's AtomicFile reads a present `.bak` in place of the base file, so this leaves
        // the stores only the backup to load from.
        assertTrue(new File(ctx.getFilesDir(), name).renameTo(new File(ctx.getFilesDir(), name + ".bak")));
    }

    @Test
    public void theStoresReadTheBackupOfAnInterruptedWrite() throws Exception {
        DreamSessionStore sessions = new DreamSessionStore(ctx);
        sessions.saveSession(session("a", TARGET, DreamSessionStatus.CREATED));
        sessions.saveSession(session("b", TARGET, DreamSessionStatus.CREATED));
        leaveOnlyTheBackup("dream_sessions.json");
        assertNotNull(sessions.findById("a"));
        // This save happens after the read from the backup, and the check on b shows the write
        // starts from the backed-up list rather than an empty one.
        sessions.saveSession(session("c", TARGET, DreamSessionStatus.CREATED));
        assertNotNull("the next save keeps the backed-up sessions", sessions.findById("b"));

        JobStore jobs = new JobStore(ctx);
        jobs.upsertJob(job("j", TARGET, MorningJobState.VOICE, 0L));
        leaveOnlyTheBackup("gen_jobs.json");
        assertEquals(MorningJobState.VOICE, jobs.findByRunId("j").stage);
    }

    @Test
    public void aWakeClaimHasOneOwnerAndAStaleDeleteKeepsTheNewerReadyAudio() throws Exception {
        WakeStore claims = new WakeStore(ctx, 2);
        // A caller passing false can only re-enter a claim it already owns; the first open of a
        // key needs true.
        assertFalse("only a live caller opens the first claim", claims.tryClaim("morning", "run-1", TARGET, false));
        assertTrue(claims.tryClaim("morning", "run-1", TARGET, true));
        assertTrue("claiming again is idempotent", claims.tryClaim("morning", "run-1", TARGET, false));
        assertFalse("another owner is refused", claims.tryClaim("morning", "run-2", TARGET, true));
        claims.release("morning", "run-1");
        // After release, the key refuses every owner, even a new one calling with true.
        assertFalse("a released key stays closed", claims.tryClaim("morning", "run-2", TARGET, true));

        WakeStore ready = new WakeStore(ctx, 1);
        File wav = new File(ctx.getFilesDir(), "ready.wav");
        byte[] header = WavFile.buildWavHeader(24_000, 1, 4_800);
        // The file is 44 + 4 800 = 4 844 bytes, the byteLength each manifest entry declares, so
        // both parts match the file on disk.
        Files.write(wav.toPath(), Arrays.copyOf(header, 44 + 4_800));
        String manifest = "[{\"partIndex\":1,\"byteLength\":4844,\"format\":\"wav\"},{\"partIndex\":2,\"byteLength\":4844,\"format\":\"wav\"}]";
        long deadline = System.currentTimeMillis() + 60_000L;
        // Parts 1 and 3 leave a gap, so the commit throws with this message before anything is
        // stored.
        assertEquals("parts must run 1..n", "ready_manifest_invalid", assertThrows(IllegalArgumentException.class, () ->
                ready.commitReady("run-1", TARGET, TARGET - 1, 1, "{}", "job-a", "t", "script", "{}", wav,
                        new ArrayList<>(Arrays.asList(1, 3)), manifest, "", PickupTrigger.AUTOMATIC_PICKUP, deadline)).getMessage());
        // Parts 2, 1, 2 are stored as [1, 2]: duplicates are dropped and the list is sorted.
        MorningReadyArtifact first = ready.commitReady("run-1", TARGET, TARGET - 1, 1, "{}", "job-a", "t", "script", "{}", wav,
                new ArrayList<>(Arrays.asList(2, 1, 2)), manifest, "", PickupTrigger.AUTOMATIC_PICKUP, deadline);
        assertEquals(Arrays.asList(1, 2), first.audioParts);
        MorningReadyArtifact second = ready.commitReady("run-1", TARGET, TARGET - 1, 2, "{}", "job-b", "t", "script", "{}", wav,
                new ArrayList<>(Arrays.asList(1, 2)), manifest, "", PickupTrigger.PLAYBACK_PICKUP, deadline);
        assertEquals("a new commit replaces the record", "job-b", ready.loadReady("run-1").scriptJobId);
        // The record passed to deleteReady must be the current one; deleting the replaced first
        // record is ignored, and only deleting second clears run-1.
        ready.deleteReady(first);
        assertEquals("a stale delete keeps the newer record", "job-b", ready.loadReady("run-1").scriptJobId);
        assertTrue(WakeStore.isReadyRecordValid(ready.loadReady("run-1")));
        ready.deleteReady(second);
        assertNull(ready.loadReady("run-1"));
    }
}
