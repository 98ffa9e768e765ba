/*
 * Persists a bounded JSON log of morning and dream run records in the app's files directory, and
 * turns that log into a diagnostic text report. Every mutating method works the same way under the
 * shared LOCK: it reads the whole file with readAll, changes a mutable copy of the list, and
 * writes the whole list back with writeAll, so no state is kept between calls except the file
 * itself. Records are matched by runId, searching from the end so the newest entry wins. saveRun
 * and updateRun fold incoming data into an existing record through mergeRuns, while the other
 * updaters copy a record with a few fields changed. diagnosticReport reads the deduplicated runs
 * and, for morning runs, the matching JobStore generation job.
 */
package app.dream;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;
import app.chunking.SetUtils;
import app.text.StringUtils;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.AtomicFile;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.collections.builders.ListBuilder;
import app.chunking.ListUtils;
import kotlin.collections.EmptyList;
import app.dream.support.PayHelper;
import app.dream3.DreamUtils;
import functions.Mapper;
import java.nio.charset.StandardCharsets;
import app.voice.VoicePresetCatalog;

public final class RunLogStore {
    /**
     * Static, so every RunLogStore instance in the process synchronizes on the same monitor. Each
     * read-modify-write of the log file runs inside it, which stops two stores from overwriting
     * each other's changes with stale lists. A Java monitor only coordinates threads within one
     * process.
     */
    public static final Object LOCK = new Object();
    public static final List<String> WEEKDAYS =
            ListUtils.listOf(new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日"});
    public final Context appContext;
    public final File logFile;
    public final int maxEntries;

    public RunLogStore(Context context) {
        super();
        // The application context is kept rather than the caller's context, so a long-lived store
        // does not hold on to an activity. It is used for telemetry, JobStore lookups and
        // PackageManager queries.
        this.appContext = context.getApplicationContext();
        // All records live in one JSON array file. writeAll replaces it through AtomicFile, and
        // readAll also treats the AtomicFile backup (the same path plus .bak) as evidence that a
        // log exists.
        this.logFile = new File(context.getFilesDir(), "field_test_logs.json");
        // Cap on stored entries, enforced only when saveRun appends a new runId: entries are
        // removed from the front (oldest first) until 20 remain. upsertRun appends without
        // applying this cap.
        this.maxEntries = 20;
    }

    /**
     * Best-effort wrapper around markSuperseded. A blank id is ignored, and any failure is
     * swallowed, including I/O or JSON errors from reading or writing the log. Callers therefore
     * learn nothing about whether a record changed.
     */
    public final void trySupersede(String oldRunId) {
        if (StringUtils.isBlank(oldRunId)) {
            return;
        }
        try {
            boolean updated = markSuperseded(oldRunId);
        } catch (Throwable e) {
        }
    }

    /**
     * Stores a run and returns the record actually written. Validation errors are thrown as
     * IllegalArgumentException, and read or write failures propagate, unlike most other methods
     * here. The run first gets app version data from fillAppVersion. It is then merged into the
     * slot of an existing record with the same runId, or appended if there is none.
     */
    public final MorningRunRecord saveRun(MorningRunRecord run) {
        synchronized (LOCK) {
            // Both checks run before the file is read, so an invalid run never causes I/O or
            // telemetry.
            if (StringUtils.isBlank(run.runId)) {
                throw new IllegalArgumentException("morning_run_log_id_missing");
            }
            if (run.targetPlaybackMillis <= 0L) {
                throw new IllegalArgumentException("morning_run_log_target_missing");
            }
            MorningRunRecord enriched = fillAppVersion(run);
            ArrayList<MorningRunRecord> items = ListUtils.toMutableList(readAll());
            // Searching backwards finds the newest record with this runId. After previous(), the
            // iterator's nextIndex() is the index of the element just returned; a match at
            // position 3 of 5 gives nextIndex() == 3.
            ListIterator<MorningRunRecord> iterator = items.listIterator(items.size());
            int existingIndex = -1;
            while (iterator.hasPrevious()) {
                MorningRunRecord item = iterator.previous();
                if (Intrinsics.areEqual(item.runId, enriched.runId)) {
                    existingIndex = iterator.nextIndex();
                    break;
                }
            }
            MorningRunRecord saved;
            // When merging, the stored record is the old side. mergeRuns therefore keeps its
            // positive target, creation time and other first-set values, even if the incoming run
            // carries different ones.
            if (existingIndex >= 0) {
                saved = mergeRuns(items.get(existingIndex), enriched);
                items.set(existingIndex, saved);
            } else {
                items.add(enriched);
                saved = enriched;
                // Trimming happens only on append. With 20 stored entries a new run makes 21, and
                // index 0, the oldest, is removed; a merge never changes the count.
                while (items.size() > maxEntries) {
                    items.remove(0);
                }
            }
            writeAll(items);
            EventTelemetry telemetry = EventTelemetry.instance;
            Context appContext = this.appContext;
            String runKindName = DreamUtils.isDreamRun(saved) ? "dream" : "morning";
            // Telemetry is recorded only after writeAll returns, labelled dream or morning from
            // the saved record. If the write throws, no telemetry is sent.
            EventTelemetry.recordRoundObserved(saved.targetPlaybackMillis, appContext, runKindName, saved.runId);
            return saved;
        }
    }

    /**
     * Returns the first record in file order with this runId, or null when none matches or reading
     * the log fails. The writers in this class add a record only when no record has that runId, so
     * the search direction matters only for a file that already holds duplicates.
     */
    public final MorningRunRecord findByRunId(String runId) {
        synchronized (LOCK) {
            try {
                List<MorningRunRecord> allRuns = readAll();
                Iterator<MorningRunRecord> iterator = allRuns.iterator();
                while (iterator.hasNext()) {
                    MorningRunRecord run = iterator.next();
                    if (Intrinsics.areEqual(run.runId, runId)) {
                        return run;
                    }
                }
                return null;
            } catch (Exception e) {
                return null;
            }
        }
    }

    /**
     * Finds the newest record still tied to this target time. It must have a non-blank runId, must
     * not be superseded and must not be a dream run. A non-positive target returns null without
     * reading the file, and read errors also give null.
     */
    public final MorningRunRecord findByTarget(long targetMillis) {
        if (targetMillis <= 0L) {
            return null;
        }
        synchronized (LOCK) {
            try {
                List<MorningRunRecord> allRuns = readAll();
                ListIterator<MorningRunRecord> iterator = allRuns.listIterator(allRuns.size());
                while (iterator.hasPrevious()) {
                    MorningRunRecord run = iterator.previous();
                    boolean active = run.targetPlaybackMillis == targetMillis && !StringUtils.isBlank(run.runId)
                            && !run.superseded && !DreamUtils.isDreamRun(run);
                    if (active) {
                        return run;
                    }
                }
            } catch (Exception e) {
            }
            return null;
        }
    }

    /**
     * Registers a run id for a target time without overwriting stored data. A new record gets the
     * current time as its creation time and the given kind. An existing record only gains the kind
     * if its own is blank, plus any missing app version. The file is rewritten only when the
     * record changed, and every exception is swallowed.
     */
    public final void upsertRun(long targetMillis, String runId, String kind) {
        if (StringUtils.isBlank(runId)) {
            return;
        }
        synchronized (LOCK) {
            try {
                ArrayList<MorningRunRecord> runs = ListUtils.toMutableList(readAll());

                // 找已有记录的索引
                int existingIndex = -1;
                ListIterator<MorningRunRecord> guard = runs.listIterator(runs.size());
                while (guard.hasPrevious()) {
                    String existingId = guard.previous().runId;
                    boolean sameRun = Intrinsics.areEqual(existingId, runId);
                    if (sameRun) {
                        existingIndex = guard.nextIndex();
                        break;
                    }
                }

                MorningRunRecord saved;
                if (existingIndex < 0) {
                    // New records start with app version data from fillAppVersion. Unlike saveRun,
                    // this path does not apply the maxEntries cap.
                    saved = fillAppVersion(new MorningRunRecord(runId, targetMillis, System.currentTimeMillis(), kind,
                            0L, 0L, false, false, null, null, 0, -16));
                    runs.add(saved);
                    writeAll(runs);
                } else {
                    MorningRunRecord existing = runs.get(existingIndex);
                    // An existing non-blank kind always wins, so registerRun, which passes an
                    // empty kind, never clears a kind that was set earlier.
                    String resolvedKind = StringUtils.isBlank(existing.recordKind) ? kind : existing.recordKind;
                    saved = MorningRunRecord.copy(existing, null, 0L, 0L, resolvedKind, null, 0L, null, null, null, 0L, 0L, 0L, 0L, false, false, null, 0L, 0L, false, null,
                            null, null, null, 0, null, 0L, null, null, null, null, null, 0L, null, null, null, 0L, null, 0L, 0L, false, false, false, false,
                            0L, 0L, null, -9, 16383);
                    saved = fillAppVersion(saved);
                    // When the copied record equals the stored one, nothing is written; a repeated
                    // upsert of an already complete record reads the file but leaves it untouched.
                    boolean changed = !saved.equals(existing);
                    if (changed) {
                        runs.set(existingIndex, saved);
                        writeAll(runs);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Applies transformFn to the newest record with this runId and stores mergeRuns(existing,
     * transformed), not the transformed record itself. The transform is therefore subject to the
     * merge rules: an already stored positive target, creation time or failure time cannot be
     * replaced, and sticky flags such as superseded cannot be reset. Returns the stored record, or
     * null for a blank id, an unknown id or any exception, including one thrown by transformFn.
     */
    public final MorningRunRecord updateRun(String runId, Mapper transformFn) {
        if (StringUtils.isBlank(runId)) {
            return null;
        }
        synchronized (LOCK) {
            try {
                ArrayList<MorningRunRecord> runs = ListUtils.toMutableList(readAll());
                int existingIndex = -1;
                ListIterator<MorningRunRecord> guard = runs.listIterator(runs.size());
                while (guard.hasPrevious()) {
                    boolean sameRun = Intrinsics.areEqual(guard.previous().runId, runId);
                    if (sameRun) {
                        existingIndex = guard.nextIndex();
                        break;
                    }
                }
                if (existingIndex < 0) {
                    return null;
                }
                MorningRunRecord existing = runs.get(existingIndex);
                // transformFn receives the stored record and must return a MorningRunRecord. Any
                // other type fails the cast, and like every error here it ends in a null result
                // with no write.
                MorningRunRecord transformed = (MorningRunRecord) transformFn.invoke(existing);
                MorningRunRecord merged = fillAppVersion(mergeRuns(existing, transformed));
                runs.set(existingIndex, merged);
                writeAll(runs);
                return merged;
            } catch (Exception e) {
            }
            return null;
        }
    }

    /**
     * Marks the newest record with this runId as superseded and returns true only if the file
     * changed. An unknown id or an already superseded record returns false without writing. Read
     * and write failures are not caught here; trySupersede is the variant that swallows them.
     */
    public final boolean markSuperseded(String runId) {
        if (StringUtils.isBlank(runId)) {
            // A blank id goes to e_2.throwIllegalArgument with an error code before the lock is
            // taken. If control comes back, false is returned without touching the file.
            androidx.activity.e_2.throwIllegalArgument("morning_log_run_id_missing");
            return false;
        }
        synchronized (LOCK) {
            boolean changed = false;
            ArrayList<MorningRunRecord> runs = ListUtils.toMutableList(readAll());
            int existingIndex = -1;
            // Same newest-first search as saveRun: nextIndex() after a matching previous() is that
            // record's index.
            for (ListIterator<MorningRunRecord> guard = runs.listIterator(runs.size()); guard.hasPrevious(); ) {
                if (!Intrinsics.areEqual(guard.previous().runId, runId)) {
                } else {
                    existingIndex = guard.nextIndex();
                    break;
                }
            }
            if (existingIndex >= 0) {
                MorningRunRecord existing = runs.get(existingIndex);
                boolean alreadySuperseded = existing.superseded;
                if (alreadySuperseded) {
                    return false;
                }
                // The copy passes true in the superseded position, the same argument order
                // mergeRuns uses for its copy call.
                MorningRunRecord updated = MorningRunRecord.copy(existing, null, 0L, 0L, null, null, 0L, null, null, null, 0L, 0L, 0L, 0L, false, false,
                        null, 0L, 0L, false, null, null, null, null, 0, null, 0L, null, null, null, null, null, 0L, null, null,
                        null, 0L, null, 0L, 0L, true, false, false, false, 0L, 0L, null, -1, 16255);
                runs.set(existingIndex, updated);
                writeAll(runs);
                changed = true;
            }
            return changed;
        }
    }

    /**
     * Returns one record per runId in file order, keeping the last (newest) occurrence. Walking
     * the reversed list means the first time an id is seen is its newest copy, and reversing the
     * result restores chronological order. For ids [a, b, a], the reversed walk keeps a(3) and b,
     * and the result is [b, a(3)].
     */
    public final List<MorningRunRecord> listDistinctRuns() {
        synchronized (LOCK) {
            try {
                List<MorningRunRecord> runs = readAll();
                LinkedHashSet<String> seenIds = new LinkedHashSet<>();
                ArrayList<MorningRunRecord> result = new ArrayList<>();

                // 倒序遍历，按 runId 去重（保留最新一条）
                for (MorningRunRecord run : ListUtils.reversed(runs)) {
                    boolean isNew = seenIds.add(run.runId);
                    if (isNew) {
                        result.add(run);
                    }
                }

                return ListUtils.reversed(result);
            } catch (Exception e) {
                // Any read or parse failure gives an empty list, so a corrupt log reads as an
                // empty history here.
                return EmptyList.INSTANCE;
            }
        }
    }

    /**
     * Best-effort form of takeStaleRuns for callers that do not need the list; every failure is
     * swallowed.
     */
    public final void clearStaleRuns(long targetMillis, String newRunId) {
        try {
            List<MorningRunRecord> cleared = takeStaleRuns(targetMillis, newRunId);
        } catch (Throwable e) {
        }
    }

    /**
     * Supersedes older runs for the same target that never got anywhere, then returns them. A run
     * is taken only if all of these hold: it is not newRunId, its target equals targetMillis
     * exactly, and it is not yet superseded. It must also have played neither prepared nor
     * fallback audio and have no playback end time. Finally, its playback result must not be
     * COMPLETED, INTERRUPTED or ERROR. Dream runs are not excluded, unlike in findByTarget, and
     * errors propagate.
     */
    public final ArrayList takeStaleRuns(long targetMillis, String newRunId) {
        synchronized (LOCK) {
            ArrayList<MorningRunRecord> runs = ListUtils.toMutableList(readAll());
            ArrayList<MorningRunRecord> result = new ArrayList<>();
            boolean changed = false;

            // Indices stay valid because entries are only replaced with set during the loop, never
            // added or removed.
            for (int i = 0; i < runs.size(); i++) {
                MorningRunRecord run = runs.get(i);

                // 跳过自身或不同目标时间的
                String runRunId = run.runId;
                boolean isNewRound = Intrinsics.areEqual(runRunId, newRunId);
                if (isNewRound) {
                    continue;
                }
                long runTarget = run.targetPlaybackMillis;
                boolean differentTarget = runTarget != targetMillis;
                if (differentTarget) {
                    continue;
                }

                // Each check from here on skips a run that is already settled or has started
                // delivering audio, so only runs that never reached playback are taken.
                if (run.superseded) {
                    continue;
                }
                if (run.playedPreparedAudio) {
                    continue;
                }
                if (run.playedFallback) {
                    continue;
                }
                if (run.playbackEndedAtMillis > 0) {
                    continue;
                }

                PlaybackState playbackState = run.playbackResult;
                boolean alreadyDone = SetUtils.setOf(
                        new PlaybackState[]{PlaybackState.COMPLETED, PlaybackState.INTERRUPTED, PlaybackState.ERROR})
                        .contains(playbackState);
                if (alreadyDone) {
                    continue;
                }

                result.add(run);
                // The returned list gets the original, unmarked record; the stored copy carries
                // true in the superseded position.
                MorningRunRecord superseded = MorningRunRecord.copy(run, null, 0L, 0L, null, null, 0L, null, null, null, 0L, 0L, 0L, 0L, false, false,
                        null, 0L, 0L, false, null, null, null, null, 0, null, 0L, null, null, null, null, null, 0L, null, null,
                        null, 0L, null, 0L, 0L, true, false, false, false, 0L, 0L, null, -1, 16255);
                runs.set(i, superseded);
                changed = true;
            }

            // The file is written once after the loop, and only if at least one run was marked. A
            // call with nothing stale reads the file but does not write it.
            if (changed) {
                writeAll(runs);
            }
            return result;
        }
    }

    /** The main screen's name for appendEvent. */
    public final void append(String runId, String eventType, String message) {
        appendEvent(runId, eventType, message);
    }

    /**
     * Adds one formatted line to the newest record with this runId and records telemetry for it.
     * Blank or unknown ids are ignored. Every failure is swallowed, so a failed append leaves the
     * file unchanged and reports nothing.
     */
    public final void appendEvent(String runId, String eventType, String message) {
        if (StringUtils.isBlank(runId)) {
            return;
        }
        synchronized (LOCK) {
            try {
                List<MorningRunRecord> allRuns = readAll();
                ArrayList<MorningRunRecord> runs = ListUtils.toMutableList(allRuns);

                // 找目标记录的索引（倒序找第一个匹配的）
                int targetIndex = -1;
                ListIterator<MorningRunRecord> guard = runs.listIterator(runs.size());
                while (guard.hasPrevious()) {
                    String currentId = guard.previous().runId;
                    boolean isTarget = Intrinsics.areEqual(currentId, runId);
                    if (isTarget) {
                        targetIndex = guard.nextIndex();
                        break;
                    }
                }
                if (targetIndex < 0) {
                    return;
                }

                // ── 格式化事件消息 ──
                String timestamp = DreamUtils.formatHourMinute(System.currentTimeMillis());
                StringBuilder eventBuilder = new StringBuilder();
                eventBuilder.append(timestamp);
                eventBuilder.append(' ');
                eventBuilder.append(eventType);
                // The message is trimmed and passed through DreamUtils.redactSecrets before it
                // goes into the stored line. A message that is blank afterwards leaves only the
                // time and the event type. For event type ready and message "  ok  ", the line is
                // the timestamp, a space, then "ready: ok".
                String rawMessage = DreamUtils.redactSecrets(StringUtils.trim(message).toString());
                boolean hasMessage = !StringUtils.isBlank(rawMessage);
                if (hasMessage) {
                    eventBuilder.append(": ");
                    // Only the message part is passed through StringUtils.take with 220. The
                    // timestamp and event type are added in full.
                    eventBuilder.append(StringUtils.take(220, rawMessage));
                }
                String formattedMessage = eventBuilder.toString();

                // ── 更新记录并写入 ──
                MorningRunRecord oldRun = runs.get(targetIndex);

                // 记录遥测事件
                EventTelemetry telemetry = EventTelemetry.instance;
                Context appContext = this.appContext;
                String runKindName = DreamUtils.isDreamRun(oldRun) ? "dream" : "morning";
                EventTelemetry.recordRoundObserved(oldRun.targetPlaybackMillis, appContext, runKindName, runId);
                // recordPrefixedEvent receives the message argument as passed in; the stored line
                // uses the processed text built above. Both telemetry calls run before the write.
                EventTelemetry.recordPrefixedEvent(runId, eventType, message);

                // 只追加事件消息，不做其他变更
                MorningRunRecord updatedRun = MorningRunRecord.copy(oldRun, null, 0L, 0L, null, null, 0L, null, null, null, 0L, 0L, 0L, 0L, false, false,
                        null, 0L, 0L, false, null, null, null, null, 0, null, 0L, null, null, null, null,
                        DreamUtils.appendPhase(formattedMessage, oldRun.phaseTrace), 0L, null,
                        null, null, 0L, null, 0L, 0L, false, false, false, false, 0L, 0L,
                        null, -1073741825, 16383);
                runs.set(targetIndex, updatedRun);
                writeAll(runs);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Combines a stored record (oldRun) with newer data (newRun) field by field. Values fixed once
     * set, such as target, creation time, kind, version and the first failure, come from oldRun
     * when present. Descriptive text comes from newRun when non-blank, and timestamps and flags
     * follow the rules below. The result is a copy of newRun carrying oldRun's runId and the
     * merged values; null is returned only for an old route ordinal the switch does not handle.
     */
    public final MorningRunRecord mergeRuns(MorningRunRecord oldRun, MorningRunRecord newRun) {
        long oldTarget = oldRun.targetPlaybackMillis;
        String audioPath = oldRun.audioPath;
        // Target is old if positive, else new: old 0 and new 1700 gives 1700, while old 1500 and
        // new 1700 gives 1500.
        Long targetTime = (oldTarget > 0) ? oldTarget : null;
        long mergedTarget = (targetTime != null) ? targetTime : newRun.targetPlaybackMillis;

        // ── 普通晨报优先用生成任务中的执行时间 ──
        MorningGenerationJob job;
        long jobExecuteAt;
        // Only when neither side is a dream run, a JobStore generation job for this runId supplies
        // the execute time if its executeAtMillis is positive. A dream run on either side skips
        // the lookup.
        if (!DreamUtils.isDreamRun(oldRun) && !DreamUtils.isDreamRun(newRun)
                && (job = new JobStore(Objects.requireNonNull(this.appContext)).findByRunId(oldRun.runId)) != null) {
            jobExecuteAt = job.executeAtMillis;
        } else {
            jobExecuteAt = 0L;
        }
        Long executeTime = (jobExecuteAt > 0) ? jobExecuteAt : null;
        // Without a job time, the earliest positive execute time wins. Old 0 and new 5000 gives
        // 5000; old 7000 and new 5000 gives 5000; old 7000 and new 0 keeps 7000.
        long mergedExecuteAt;
        if (executeTime != null) {
            mergedExecuteAt = executeTime;
        } else {
            mergedExecuteAt = oldRun.executeAtMillis;
            long newExecuteAt = newRun.executeAtMillis;
            if (mergedExecuteAt <= 0) {
                mergedExecuteAt = newExecuteAt;
            } else if (newExecuteAt > 0) {
                mergedExecuteAt = Math.min(mergedExecuteAt, newExecuteAt);
            }
        }
        // The first recorded mainline failure time is kept: old if positive, otherwise new, even
        // when new is zero.
        long failureAt = oldRun.mainlineFailureAtMillis;
        Long oldFailureAt = (failureAt > 0) ? failureAt : null;
        if (oldFailureAt != null) {
            failureAt = oldFailureAt;
        } else {
            failureAt = newRun.mainlineFailureAtMillis;
        }
        RouteKind fallback = RouteKind.FALLBACK;
        RouteKind oldRoute = oldRun.deliveryPath;
        RouteKind newRoute = newRun.deliveryPath;
        // The route is merged by RouteKind ordinal. Ordinal 0 always takes the new route. Ordinal
        // 1 takes it unless it is NONE. Ordinal 2 changes only to FALLBACK. Ordinal 3 becomes
        // FALLBACK. Reordering or adding constants changes this merge, and an unhandled ordinal
        // returns null after the e_2.throwNoWhenBranchMatched() call.
        int routeIndex = oldRoute.ordinal();
        switch (routeIndex) {
            case 0:
                oldRoute = newRoute;
                break;
            case 1:
                if (newRoute == RouteKind.NONE) {
                } else {
                    oldRoute = newRoute;
                }
                break;
            case 2:
                if (newRoute != fallback) {
                } else {
                    oldRoute = newRoute;
                }
                break;
            case 3:
                oldRoute = fallback;
                break;
            default:
                androidx.activity.e_2.throwNoWhenBranchMatched();
                return null;
        }

        // 播放结果取优先级
        PlaybackState playbackState = oldRun.playbackResult;
        PlaybackState newPlaybackState = newRun.playbackResult;
        // A terminal old state (COMPLETED, INTERRUPTED, ERROR) is never replaced, and an old
        // PLAYING is not pushed back to NOT_STARTED; every other case takes the new state. Old
        // PLAYING with new COMPLETED gives COMPLETED, while old ERROR with new PLAYING stays
        // ERROR.
        if (!SetUtils.setOf(new PlaybackState[]{
                PlaybackState.COMPLETED, PlaybackState.INTERRUPTED, PlaybackState.ERROR}).contains(playbackState)
                && (playbackState != PlaybackState.PLAYING || newPlaybackState != PlaybackState.NOT_STARTED)) {
            playbackState = newPlaybackState;
        }
        // The run counts as finished when the merged route is FALLBACK or the merged playback
        // state is terminal. This flag decides below whether audioPath may still change.
        boolean playbackCompleted = oldRoute == fallback || SetUtils.setOf(new PlaybackState[]{
                PlaybackState.COMPLETED, PlaybackState.INTERRUPTED, PlaybackState.ERROR}).contains(playbackState);

        // ── 合并事件列表，去重上限 40 ──
        List<String> oldEvents = oldRun.phaseTrace;
        List<String> newEvents = newRun.phaseTrace;
        List<String> mergedEvents;
        List<String> merged;
        List<String> firstHalf;
        List<String> secondHalf;
        // An empty old trace takes the last 40 new entries, and an empty new trace keeps the old
        // list as is, even if it is longer than 40. Otherwise, new entries not already present are
        // appended in order, so exact duplicates are dropped.
        if (oldEvents.isEmpty()) {
            mergedEvents = ListUtils.takeLast(newEvents, 40);
        } else if (newEvents.isEmpty()) {
            mergedEvents = oldEvents;
        } else {
            merged = new ArrayList<>(oldEvents);

            for (String newEvent : newEvents) {
                boolean isDuplicate = merged.contains(newEvent);
                if (!isDuplicate) {
                    merged.add(newEvent);
                }
            }

            // Beyond 40 entries, the first 6 are kept plus the last 34 of the rest. With 50 merged
            // entries, positions 1 to 6 and 17 to 50 remain, exactly 40.
            if (merged.size() <= 40) {
                mergedEvents = merged;
            } else {
                firstHalf = ListUtils.take(merged, 6);
                secondHalf = ListUtils.takeLast(ListUtils.drop(merged, 6), 34);
                mergedEvents = ListUtils.plus(firstHalf, secondHalf);
            }
        }

        // maxPositive keeps the later of two positive times, or whichever one is positive.
        long readyTime = maxPositive(oldRun.readyCommittedAtMillis, newRun.readyCommittedAtMillis);

        // 主链路失败或走了补救/备用路径时不算生成成功
        boolean generationSuccess = (oldRun.generationSuccess || newRun.generationSuccess) && failureAt <= 0
                && oldRoute != RouteKind.RESCUE && oldRoute != fallback;
        String idA = oldRun.runId;
        long createdAtA = oldRun.createdAtMillis;
        // Creation time, kind, version name, version code and schedule version all prefer the old
        // value when it is positive or non-blank, so the first stored value sticks.
        Long createdAtTime = (createdAtA > 0) ? createdAtA : null;
        long mergedCreatedAt = (createdAtTime != null) ? createdAtTime : newRun.createdAtMillis;
        String recordKind = oldRun.recordKind;
        if (StringUtils.isBlank(recordKind)) {
            recordKind = newRun.recordKind;
        }
        String appVersionName = oldRun.appVersionName;
        if (StringUtils.isBlank(appVersionName)) {
            appVersionName = newRun.appVersionName;
        }
        long appVerCode = oldRun.appVersionCode;
        Long verCodeTime = (appVerCode > 0) ? appVerCode : null;
        long mergedVersionCode = verCodeTime != null ? verCodeTime : newRun.appVersionCode;
        long scheduledAt = oldRun.scheduleVersion;
        Long scheduledTime = (scheduledAt > 0) ? scheduledAt : null;
        long scheduleVersion = scheduledTime != null ? scheduledTime : newRun.scheduleVersion;
        // When both times are known, shortWindow is recomputed as target minus execute time under
        // 480000 ms. A target of 10:00:00 and an execute time of 09:55:00 differ by 300000 ms,
        // giving true. If either time is missing, it is true when either side was.
        boolean shortWindow = (mergedExecuteAt > 0L && mergedTarget > 0L)
                ? mergedTarget - mergedExecuteAt < 480000L
                : oldRun.shortWindow || newRun.shortWindow;
        boolean manualRequest = oldRun.manualRequest || newRun.manualRequest;

        // 准备开始取最早，结束取最晚
        long prepA = oldRun.prepStartedAtMillis;
        long prepB = newRun.prepStartedAtMillis;
        // Prep start keeps the earliest positive value and prep end the latest: starts 300 and 200
        // give 200, and ends 900 and 950 give 950.
        long prepStart = prepA > 0 ? (prepB > 0 ? Math.min(prepA, prepB) : prepA) : prepB;
        long prepEnd = maxPositive(oldRun.prepEndedAtMillis, newRun.prepEndedAtMillis);

        // audioPath：播放未结束或旧值为空时，用新值
        if (!playbackCompleted || StringUtils.isBlank(audioPath)) {
            String audioB = newRun.audioPath;
            // A blank new path never overwrites, so the old path survives an update that lacks
            // one.
            audioPath = StringUtils.isBlank(audioB) ? audioPath : audioB;
        }

        // Audio size is the larger of the two, so a later zero does not erase a measured size.
        long audioSize = Math.max(oldRun.audioFileBytes, newRun.audioFileBytes);
        String titleB = newRun.scriptTitle;
        // Title, script, context summary and search metadata take the new value when it is
        // non-blank and keep the old one otherwise.
        String titleA = StringUtils.isBlank(titleB) ? oldRun.scriptTitle : titleB;
        String scriptB = newRun.scriptText;
        String scriptA = StringUtils.isBlank(scriptB) ? oldRun.scriptText : scriptB;
        String contextB = newRun.contextSummary;
        String contextA = StringUtils.isBlank(contextB) ? oldRun.contextSummary : contextB;
        String searchB = newRun.searchMetaJson;
        String searchA = StringUtils.isBlank(searchB) ? oldRun.searchMetaJson : searchB;
        PickupTrigger readyOriginA = oldRun.readyOrigin;
        PickupTrigger readyOriginB = newRun.readyOrigin;
        PickupTrigger rescueOrigin = PickupTrigger.PLAYBACK_RESCUE;

        // Ready origin priority is PLAYBACK_RESCUE on either side first (old checked first), then
        // PLAYBACK_PICKUP on either side, then a new non-NONE value replacing an old NONE. Any
        // other combination keeps the old value; an old LEGACY_UNKNOWN stays when the new origin
        // is neither rescue nor pickup.
        if (readyOriginA != rescueOrigin) {
            if (readyOriginB != rescueOrigin) {
                PickupTrigger pickupOrigin = PickupTrigger.PLAYBACK_PICKUP;
                if (readyOriginA != pickupOrigin) {
                    if (readyOriginB != pickupOrigin) {
                        if (readyOriginB != PickupTrigger.NONE && readyOriginA == PickupTrigger.NONE) {
                            readyOriginA = readyOriginB;
                        }
                    } else {
                        readyOriginA = readyOriginB;
                    }
                }
                // 否则 readyOrigin 保持 oldRun 的值
            } else {
                readyOriginA = readyOriginB;
            }
        }

        String failC;
        // The first non-blank failure reason is kept, matching the first-failure-time rule above.
        if (StringUtils.isBlank(oldRun.mainlineFailureReason)) {
            failC = newRun.mainlineFailureReason;
        } else {
            failC = oldRun.mainlineFailureReason;
        }

        // Both rescue times keep the later positive value, unlike prep start, which keeps the
        // earliest.
        long rescueStart = maxPositive(oldRun.rescueStartedAtMillis, newRun.rescueStartedAtMillis);
        long rescueEnd = maxPositive(oldRun.rescueCompletedAtMillis, newRun.rescueCompletedAtMillis);
        // These flags are sticky: once true on either side they stay true, so a merge can never
        // clear superseded or the played flags.
        boolean superseded = oldRun.superseded || newRun.superseded;
        boolean isTestPlayback = oldRun.isTestPlayback || newRun.isTestPlayback;
        boolean playedPreparedAudio = oldRun.playedPreparedAudio || newRun.playedPreparedAudio;
        boolean playedFallback = oldRun.playedFallback || newRun.playedFallback;

        // 播放开始/结束都取较大的正值
        long playStart = maxPositive(oldRun.playbackStartedAtMillis, newRun.playbackStartedAtMillis);
        long playEnd = maxPositive(oldRun.playbackEndedAtMillis, newRun.playbackEndedAtMillis);
        // A non-null feedback in newRun replaces the old one; a null new feedback keeps the old.
        UserFeedback feedbackA = newRun.userFeedback;
        UserFeedback feedback = (feedbackA != null) ? feedbackA : oldRun.userFeedback;
        // The copy starts from newRun but takes oldRun's runId, so the identity of the stored slot
        // never changes through a merge.
        return MorningRunRecord.copy(newRun, idA, mergedTarget, mergedCreatedAt, recordKind, appVersionName, mergedVersionCode, null, null, null, 0L,
                0L, scheduleVersion, mergedExecuteAt, shortWindow, manualRequest, null, prepStart, prepEnd, generationSuccess, null, null, null,
                null, 0, audioPath, audioSize, titleA, scriptA, contextA, searchA, mergedEvents, readyTime, readyOriginA, oldRoute,
                playbackState, failureAt, failC, rescueStart, rescueEnd, superseded, isTestPlayback, playedPreparedAudio, playedFallback,
                playStart, playEnd, feedback, 16287680, 0);
    }

    /**
     * Builds a multi-line text report of the five newest non-superseded runs, newest first, one
     * block per run with blank lines between blocks. Each block has a header, then optional lines
     * added only when they have data: content settings, record metadata, delivery route, material,
     * generation job state, trace, schedule, durations, error, reason and feedback. Any exception
     * returns a fixed failure message instead.
     */
    public final String diagnosticReport() {
        try {
            List<MorningRunRecord> allRuns = listDistinctRuns();

            // 过滤掉已被取代的记录
            ArrayList<MorningRunRecord> filtered = new ArrayList<>();
            // Superseded runs are dropped after deduplication. A run whose newest copy is
            // superseded disappears entirely rather than falling back to an older copy.
            for (MorningRunRecord run : allRuns) {
                boolean skip = run.superseded;
                if (!skip) {
                    filtered.add(run);
                }
            }

            // 取最后 5 条
            List<MorningRunRecord> recentRuns = ListUtils.takeLast(filtered, 5);

            // 倒序排列，最新的在前
            List<MorningRunRecord> sortedRuns = ListUtils.reversed(recentRuns);
            if (sortedRuns.isEmpty()) {
                return "尚无诊断记录。";
            }
            StringBuilder report = new StringBuilder();
            // ── 遍历每条记录生成报告 ──
            List<MorningRunRecord> orderedList = sortedRuns;
            int displayIndex = 0;
            Iterator<MorningRunRecord> iterator = orderedList.iterator();
            while (iterator.hasNext()) {
                MorningRunRecord run = iterator.next();
                // displayIndex is incremented before the header is built, so header numbers start
                // at 1. positionIndex stays zero-based for the separator check at the end of the
                // loop.
                int positionIndex = displayIndex;
                displayIndex++;
                if (positionIndex < 0) {
                    ListUtils.throwIndexOverflow();
                    throw null;
                }

                // ── 第一行：标题栏（目标日期时间 + 状态 + 测试标记 + 播放耗时 + 文件大小） ──
                long targetMillis = run.targetPlaybackMillis;
                String targetLabel = DreamUtils.formatDateWithWeekday(targetMillis);
                String targetHhMmSs = DreamUtils.formatTime(targetMillis);
                long playbackStartedAt = run.playbackStartedAtMillis;
                long playbackEndedAt = run.playbackEndedAtMillis;
                String runId = run.runId;
                String playbackDurationLabel = (playbackEndedAt > 0 && playbackStartedAt > 0)
                        ? DreamUtils.formatDuration(playbackStartedAt, playbackEndedAt) : "";
                String appVersionName = run.appVersionName;
                long appVersionCodeNum = run.appVersionCode;
                String testLabel = (run.isTestPlayback) ? " [测试]" : "";
                long fileBytesSize = run.audioFileBytes;
                String fileSizeLabel = (fileBytesSize > 0) ? DreamUtils.formatFileSize(fileBytesSize) : "";
                long nowMillis = System.currentTimeMillis();

                boolean isDreamRun = DreamUtils.isDreamRun(run);
                // Morning runs look up their generation job in JobStore. Dream runs have none, so
                // their job-dependent labels and lines are skipped.
                JobStore store = isDreamRun ? null : new JobStore(Objects.requireNonNull(this.appContext));
                MorningGenerationJob generationJob = null;
                if (store != null) {
                    generationJob = store.findByRunId(runId);
                }

                // 任务心跳超过 35 秒（或已查不到任务）视为超时
                boolean jobTimedOut = false;
                // A found job is looked up a second time for its heartbeat. The run counts as
                // timed out when that heartbeat is more than 35000 ms old, or when the second
                // lookup finds nothing, and with no job at all the flag stays false. A heartbeat
                // 40 s ago gives true; 20 s ago gives false.
                if (generationJob != null) {
                    MorningGenerationJob timeJob = store.findByRunId(runId);
                    jobTimedOut = true;
                    if (timeJob != null) {
                        long elapsedMs = System.currentTimeMillis() - timeJob.heartbeatAtMillis;
                        jobTimedOut = elapsedMs > 35000;
                    }
                }

                // The status text comes from DreamUtils.statusLabel, using the run, the time
                // captured for this block, the job stage if there is one, and the timeout flag.
                String jobStateLabel = DreamUtils.statusLabel(run, nowMillis, generationJob == null ? null : generationJob.stage, jobTimedOut);
                List voiceList = VoicePresetCatalog.PRESETS;
                // The voice name comes from VoicePresetCatalog.findById on the stored voiceId, and
                // its name is read directly.
                String voice_final = VoicePresetCatalog.findById(run.voiceId).name;
                String topics = ListUtils.joinToString(run.topics, ",", null, null, null, 62);
                if (StringUtils.isBlank(topics)) {
                    topics = "默认";
                }
                String tone_final = run.tone;
                if (StringUtils.isBlank(tone_final)) {
                    tone_final = "";
                }
                // ── 组装第一行 ──
                StringBuilder header = new StringBuilder();
                // Header order: number, target date with weekday, target time and status, then the
                // test tag, playback duration and file size when present.
                header.append("#" + displayIndex + "  " + targetLabel + " " + targetHhMmSs + "  " + jobStateLabel);
                if (!StringUtils.isBlank(testLabel)) {
                    header.append(testLabel);
                }
                if (!StringUtils.isBlank(playbackDurationLabel)) {
                    header.append("  " + playbackDurationLabel);
                }
                if (!StringUtils.isBlank(fileSizeLabel)) {
                    header.append("  " + fileSizeLabel);
                }
                report.append(header + "\n");

                // ── 第二行：内容参数 ──
                ArrayList<String> scheduleParts = new ArrayList<>();
                if (isDreamRun) {
                    scheduleParts.add("类型: 晚梦");
                } else {
                    scheduleParts.add("声音: " + voice_final);
                    scheduleParts.add("话题: " + topics);
                    if (!StringUtils.isBlank(tone_final)) {
                        scheduleParts.add("风格: " + tone_final);
                    }
                }
                String scheduleLine = ListUtils.joinToString(scheduleParts, "  ", null, null, null, 62);
                report.append("  " + scheduleLine + '\n');

                // ── 第三行：记录信息（id、版本、创建时间、来源） ──
                ArrayList<String> versionParts = new ArrayList<>();
                if (!StringUtils.isBlank(runId)) {
                    // The id part shows StringUtils.take of 8 applied to the run id.
                    versionParts.add("id=" + StringUtils.take(8, runId));
                }
                // A version part appears if either name or code is known. A missing name is
                // printed as ?, followed by the code in parentheses, e.g. a code of 42 with no
                // name.
                boolean hasVersionInfo = !StringUtils.isBlank(appVersionName) || appVersionCodeNum > 0;
                if (hasVersionInfo) {
                    String verName;
                    if (StringUtils.isBlank(appVersionName)) {
                        verName = "?";
                    } else {
                        verName = appVersionName;
                    }
                    versionParts.add("版本 " + verName + '(' + appVersionCodeNum + ')');
                }
                long createdAt = run.createdAtMillis;
                if (createdAt > 0) {
                    versionParts.add("创建 " + DreamUtils.formatTimestamp(createdAt));
                }

                String sourceText = run.scheduleSource;
                if (!StringUtils.isBlank(sourceText)) {
                    versionParts.add("来源 " + sourceText);
                }

                if (!versionParts.isEmpty()) {
                    String typeLabel;
                    if (isDreamRun) {
                        typeLabel = "会话";
                    } else {
                        typeLabel = "记录";
                    }
                    String versionLine = "  " + typeLabel + ": " + ListUtils.joinToString(versionParts, "  ", null, null, null, 62);
                    report.append(versionLine + '\n');
                }

                // ── 第四行：就绪链路 ──
                RouteKind deliveryPath = run.deliveryPath;
                long mainlineFailureAt = run.mainlineFailureAtMillis;
                // The route line appears when the ready origin, the delivery route or the mainline
                // failure time carries information. Its label is chosen by route ordinal 0 to 3.
                // Any other ordinal throws NoWhenBranchMatchedException, which the outer catch
                // turns into the failure message.
                if (run.readyOrigin != PickupTrigger.NONE || (deliveryPath != RouteKind.NONE || mainlineFailureAt > 0)) {
                    String streamLabel;
                    switch (deliveryPath.ordinal()) {
                        case 0:
                            streamLabel = "待确认";
                            break;
                        case 1:
                            streamLabel = "正常准备";
                            break;
                        case 2:
                            streamLabel = "到点补回";
                            break;
                        case 3:
                            streamLabel = "备用声音";
                            break;
                        default:
                            throw new NoWhenBranchMatchedException();
                    }
                    // 构建就绪链路行
                    ArrayList<String> streamParts = ListUtils.mutableListOf(new String[]{"链路: " + streamLabel});
                    long readyCommittedAt = run.readyCommittedAtMillis;
                    if (readyCommittedAt > 0) {
                        streamParts.add("音频就绪 " + DreamUtils.formatTimestamp(readyCommittedAt));
                    }
                    if (mainlineFailureAt > 0) {
                        streamParts.add("正常链路未按时完成");
                    }

                    String streamLine = "  " + ListUtils.joinToString(streamParts, "  ", null, null, null, 62);
                    report.append(streamLine + '\n');
                }
                // ── 第五行：素材 ──
                String contextSummary = run.contextSummary;
                if (!StringUtils.isBlank(contextSummary)) {
                    String materialLine = "  素材: " + StringUtils.take(100, contextSummary);
                    report.append(materialLine + '\n');
                }
                // ── 第六行：任务状态（普通晨报 + job 存在 + 非就绪或有恢复次数） ──
                if (!isDreamRun && generationJob != null) {
                    String lastErrorCode = generationJob.lastError;
                    MorningJobState jobState = generationJob.stage;
                    int retryCount = generationJob.attempt;
                    // The job line is shown only when the job is not READY or has at least one
                    // attempt, so a ready job with no attempts adds nothing.
                    boolean hasJobInfo = jobState != MorningJobState.READY || retryCount > 0;
                    if (hasJobInfo) {
                        String jobTypeLabel;
                        long lastHeartbeatAt = generationJob.heartbeatAtMillis;
                        // Stage labels are chosen for ordinals 1 to 6. Ordinal 0 and any others
                        // fall to the default, which prints the constant's name in lower case
                        // using Locale.ROOT.
                        switch (jobState.ordinal()) {
                            case 1:
                                jobTypeLabel = "collecting";
                                break;
                            case 2:
                                jobTypeLabel = "script";
                                break;
                            case 3:
                                jobTypeLabel = "voice";
                                break;
                            case 4:
                                jobTypeLabel = "mixing";
                                break;
                            case 5:
                                jobTypeLabel = "ready";
                                break;
                            case 6:
                                jobTypeLabel = "failed";
                                break;
                            default:
                                {
                                    jobTypeLabel = jobState.name().toLowerCase(Locale.ROOT);
                                    break;
                                }
                        }
                        long lastHeartbeatSeconds = -1L;
                        if (lastHeartbeatAt > 0) {
                            // Heartbeat age is in whole seconds by integer division, so 12500 ms
                            // shows as 12. The -1 default marks a missing heartbeat and hides that
                            // part.
                            lastHeartbeatSeconds = (nowMillis - lastHeartbeatAt) / 1000;
                        }
                        // 构建任务状态行
                        ArrayList<String> jobInfoParts = ListUtils.mutableListOf(new String[]{"阶段: " + jobTypeLabel});
                        if (retryCount > 0) {
                            jobInfoParts.add("恢复: " + retryCount + "/18");
                        }
                        if (lastHeartbeatSeconds >= 0) {
                            jobInfoParts.add("心跳: " + lastHeartbeatSeconds + "s前");
                        }
                        if (!StringUtils.isBlank(lastErrorCode)) {
                            jobInfoParts.add("错误: " + StringUtils.take(60, lastErrorCode));
                        }

                        String jobInfoLine = "  " + ListUtils.joinToString(jobInfoParts, "  ", null, null, null, 62);
                        report.append(jobInfoLine + '\n');
                    }
                }
                // ── 第七行：事件/阶段 ──
                List<String> eventList = run.phaseTrace;
                if (!eventList.isEmpty()) {
                    String eventHeader = isDreamRun ? "事件" : "阶段";
                    List<String> formattedEvents = DreamUtils.formatPhaseTrace(eventList);
                    String eventsJoined = ListUtils.joinToString(formattedEvents, " / ", null, null, null, 62);
                    report.append("  " + eventHeader + ": " + eventsJoined + '\n');
                }
                // ── 第八行：计划 / 调度 ──
                if (isDreamRun && targetMillis > 0) {
                    String planTime = DreamUtils.formatTime(targetMillis);
                    String planLine = "  计划: PLAYBACK " + planTime;
                    report.append(planLine + '\n');
                } else {
                    long prepareTrigger = run.prepareTriggerMillis;
                    long triggerAt = run.triggerMillis;
                    if (prepareTrigger > 0 || triggerAt > 0) {
                        String playbackLabel = "--";
                        String prepareLabel = prepareTrigger > 0 ? DreamUtils.formatTime(prepareTrigger) : (run.generationSuccess ? "已有音频" : "--");
                        if (triggerAt > 0) {
                            playbackLabel = DreamUtils.formatTime(triggerAt);
                        }
                        // A positive execute time overrides the prepare trigger in the label. With
                        // neither, the label is a generationSuccess-dependent text or --.
                        long executeAt = run.executeAtMillis;
                        if (executeAt > 0) {
                            prepareLabel = DreamUtils.formatTime(executeAt);
                        }
                        String dispatchLine = "  调度: 云端准备 " + prepareLabel + " / PLAYBACK " + playbackLabel;
                        report.append(dispatchLine + '\n');
                    }
                }
                // ── 第九行：耗时 ──
                long prepStartTime = run.prepStartedAtMillis;
                long prepEndTime;
                // The prep end is read only when the start is positive, and both times must be
                // positive for a duration to be formatted.
                String durationText = (prepStartTime > 0 && (prepEndTime = run.prepEndedAtMillis) > 0)
                        ? DreamUtils.formatDuration(prepStartTime, prepEndTime) : "";
                String totalText = (playbackStartedAt > 0 && playbackEndedAt > 0)
                        ? DreamUtils.formatDuration(playbackStartedAt, playbackEndedAt) : "";
                if (!StringUtils.isBlank(durationText) || !StringUtils.isBlank(totalText)) {
                    ArrayList<String> durationParts = new ArrayList<>();
                    if (!StringUtils.isBlank(durationText)) {
                        durationParts.add("准备: " + durationText);
                    }
                    if (!StringUtils.isBlank(totalText)) {
                        durationParts.add("播放: " + totalText);
                    }
                    String durationLine = "  耗时: " + ListUtils.joinToString(durationParts, "  ", null, null, null, 62);
                    report.append(durationLine + '\n');
                }

                // ── 第十行：错误 ──
                String errorMessage = run.errorMessage;
                if (!StringUtils.isBlank(errorMessage)) {
                    // Error text and the schedule reason below are each passed through
                    // StringUtils.take with 80 before being shown.
                    String errorMsg = StringUtils.take(80, errorMessage);
                    String errorLine = "  错误: " + errorMsg;
                    report.append(errorLine + '\n');
                }
                // ── 第十一行：说明（调度原因） ──
                if (!StringUtils.isBlank(run.scheduleReason)) {
                    String message = run.scheduleReason;
                    String messageText = StringUtils.take(80, message);
                    String messageLine = "  说明: " + messageText;
                    report.append(messageLine + '\n');
                }
                // ── 第十二行：反馈 ──
                UserFeedback userFeedback = run.userFeedback;
                if (userFeedback != null) {
                    Boolean wokeUp = userFeedback.wokeUp;
                    // Feedback is shown only when wokeUp is known. A feedback object whose wokeUp
                    // is null, as readAll produces when the key is absent, adds no line even if
                    // its other fields are set.
                    if (wokeUp != null) {
                        // 构建反馈行：是否醒来 + 记住条数 + 声音/缓冲感受 + 备注
                        String awakeLabel = Intrinsics.areEqual(wokeUp, Boolean.TRUE) ? "醒来" : "未醒";
                        // Counts below zero, such as readAll's default of -1, are hidden.
                        String rememberedNote = userFeedback.rememberedInfoCount >= 0 ? "记住" + userFeedback.rememberedInfoCount + "点" : "";
                        String voiceFeel_raw = userFeedback.voiceFeel;
                        String voiceFeel = StringUtils.isBlank(voiceFeel_raw) ? null : voiceFeel_raw;
                        String bgmFeel_raw = userFeedback.bgmBufferFeel;
                        String bgmFeel = StringUtils.isBlank(bgmFeel_raw) ? null : bgmFeel_raw;
                        List<String> feedbackParts = ListUtils.filterNotNull(new String[]{voiceFeel, bgmFeel});
                        String feedbackDetail = ListUtils.joinToString(feedbackParts, "、", null, null, null, 62);
                        ArrayList<String> feedbackRow = ListUtils.mutableListOf(new String[]{"反馈: " + awakeLabel});
                        if (!StringUtils.isBlank(rememberedNote)) {
                            feedbackRow.add(rememberedNote);
                        }
                        if (!StringUtils.isBlank(feedbackDetail)) {
                            feedbackRow.add(feedbackDetail);
                        }
                        if (!StringUtils.isBlank(userFeedback.notes)) {
                            feedbackRow.add(userFeedback.notes);
                        }
                        String feedbackLine = "  " + ListUtils.joinToString(feedbackRow, "  ", null, null, null, 62);
                        report.append(feedbackLine + '\n');
                    }
                }
                // ── 每条记录之间空行分隔（最后一条不加） ──
                boolean hasNextRecord = positionIndex < orderedList.size() - 1;
                if (hasNextRecord) {
                    report.append('\n');
                }
            }
            // ── 去除尾部空白 ──
            int length = report.length();
            String cleaned;
            int lastIndex = length - 1;
            if (lastIndex >= 0) {
                while (true) {
                    int i = lastIndex - 1;
                    boolean shouldTrim = Character.isWhitespace(report.charAt(lastIndex)) || Character.isSpaceChar(report.charAt(lastIndex));
                    if (shouldTrim) {
                        if (i < 0) {
                            break;
                        }
                        lastIndex = i;
                        continue;
                    }
                    cleaned = report.subSequence(0, lastIndex + 1).toString();
                    return cleaned;
                }
            }
            cleaned = "";
            return cleaned;
        } catch (Exception e) {
            return "诊断记录读取失败。";
        }
    }

    /**
     * Returns the record with app version data filled from PackageManager when its name is blank
     * or its code is not positive; otherwise it returns the same record unchanged. Existing values
     * win per field: a record with name 1.2 and code 0 keeps 1.2 and takes only the installed
     * version code. If the package lookup fails, the name becomes empty and the code 0.
     */
    public final MorningRunRecord fillAppVersion(MorningRunRecord record) {
        String existingVersionName = record.appVersionName;
        long existingVersionCode = record.appVersionCode;
        boolean needsFill = StringUtils.isBlank(existingVersionName);
        if (needsFill || existingVersionCode <= 0) {
            // 需要通过 PackageManager 获取版本信息
            PackageInfo packageInfo = null;

            try {
                int apiLevel = Build.VERSION.SDK_INT;
                Context context = this.appContext;

                // From API 33 the flags come from s_2.b(); older releases pass 0 as the flags.
                if (apiLevel >= 33) {
                    packageInfo = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), androidx.activity.s_2.b());
                } else {
                    packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                }
            } catch (Exception e) {
                packageInfo = null;
            }

            // ── 提取版本名（从 PackageInfo 获取，或使用空串） ──
            String resolvedVersionName = packageInfo == null ? null : packageInfo.versionName;
            if (resolvedVersionName == null) {
                resolvedVersionName = "";
            }
            // ── 提取版本号 ──
            long resolvedVersionCode;
            if (packageInfo == null) {
                resolvedVersionCode = 0L;
            } else {
                int sdkVersion = Build.VERSION.SDK_INT;
                // getLongVersionCode exists from API 28; earlier releases only have the int
                // versionCode field.
                if (sdkVersion >= 28) {
                    resolvedVersionCode = packageInfo.getLongVersionCode();
                } else {
                    resolvedVersionCode = packageInfo.versionCode;
                }
            }
            // ── 用 copy 风格创建更新后的记录 ──
            String existingName = existingVersionName;
            String nameToUse = StringUtils.isBlank(existingName) ? resolvedVersionName : existingName;
            long resolvedCode = resolvedVersionCode;
            long codeToUse = existingVersionCode > 0 ? existingVersionCode : resolvedCode;
            MorningRunRecord updated = MorningRunRecord.copy(record, null, 0L, 0L, null, nameToUse,
                    codeToUse, null, null, null, 0L, 0L, 0L, 0L, false, false, null, 0L, 0L, false, null, null,
                    null, null, 0, null, 0L, null, null, null, null, null, 0L, null, null, null, 0L, null, 0L, 0L,
                    false, false, false, false, 0L, 0L, null, -49, 16383);
            return updated;
        } else {
            // 已有版本信息，直接返回
            return record;
        }
    }

    /**
     * Reads and parses the whole log. A missing file and backup, or a blank file, give an empty
     * list, and array entries that are not JSON objects are skipped. Missing keys fall back to
     * empty strings, zeros, false, or the enum defaults chosen below. Parse and I/O errors are
     * rethrown unchanged, so each caller decides whether to swallow them.
     */
    public final List readAll() {
        try {
            File logFile = this.logFile;
            boolean fileExists = logFile.exists() || new File(logFile.getPath() + ".bak").exists();
            List emptyList = EmptyList.INSTANCE;
            if (!fileExists) {
                // 文件不存在，返回空列表
                return emptyList;
            } else {
                // AtomicFile.readFully reads from the .bak backup left by an interrupted write, so
                // a log that exists only as a backup is still read.
                byte[] fileBytes = new AtomicFile(logFile).readFully();
                fileBytes.getClass();
                Charset utf8 = StandardCharsets.UTF_8;
                String jsonText = new String(fileBytes, utf8);
                if (StringUtils.isBlank(jsonText)) {
                    return emptyList;
                }

                // ── 解析 JSON 数组 ──
                JSONArray jsonArray = new JSONArray(jsonText);
                ListBuilder resultBuilder = PayHelper.createBulletList();
                int count = jsonArray.length();

                for (int i = 0; i < count; i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if (jsonObject != null) {
                        ListBuilder topicsBuilder = PayHelper.createBulletList();
                        JSONArray topicsArray = jsonObject.optJSONArray("topics");
                        if (topicsArray != null) {
                            int topicsCount = topicsArray.length();
                            for (int j = 0; j < topicsCount; j++) {
                                String topicValue = topicsArray.optString(j, "");
                                topicsBuilder.add(topicValue);
                            }
                        }

                        List<String> finalTopics = PayHelper.sealList(topicsBuilder);
                        JSONObject feedbackJson = jsonObject.optJSONObject("userFeedback");
                        Boolean awakeFlag = null;
                        Boolean sleepAgainFlag = null;
                        UserFeedback userFeedback = null;

                        if (feedbackJson != null) {
                            // wokeUp and fellAsleepAgain stay null when their keys are absent.
                            // writeAll mirrors this by omitting them when null, so unanswered
                            // questions survive a round trip.
                            boolean hasWakeField = feedbackJson.has("wokeUp");
                            if (hasWakeField) {
                                JSONObject json = feedbackJson;
                                String key = "wokeUp";
                                boolean defaultValue = false;
                                boolean wakeValue = json.optBoolean(key, defaultValue);
                                awakeFlag = wakeValue;
                            }
                            boolean hasSleepField = feedbackJson.has("fellAsleepAgain");
                            if (hasSleepField) {
                                JSONObject json = feedbackJson;
                                String key = "fellAsleepAgain";
                                boolean defaultValue = false;
                                boolean sleepValue = json.optBoolean(key, defaultValue);
                                sleepAgainFlag = sleepValue;
                            }
                            // A missing count reads as -1, which the report treats as unknown and
                            // hides.
                            int infoCount = feedbackJson.optInt("rememberedInfoCount", -1);
                            String voiceStyle = feedbackJson.optString("voiceFeel", "");
                            String bgmStyle = androidx.activity.SharedSteps.optStringAfter(voiceStyle, feedbackJson, "bgmBufferFeel", "");
                            String feedbackNotes = feedbackJson.optString("notes", "");
                            feedbackNotes.getClass();
                            userFeedback = new UserFeedback(awakeFlag, sleepAgainFlag, infoCount, voiceStyle, bgmStyle, feedbackNotes);
                        }
                        String runId = jsonObject.optString("runId", "");
                        runId.getClass();
                        long targetMillis = jsonObject.optLong("targetPlaybackMillis", 0L);
                        long createdAtMillis = jsonObject.optLong("createdAtMillis", 0L);
                        String recordKind = jsonObject.optString("recordKind", "");
                        String appVersionName = androidx.activity.SharedSteps.optStringAfter(recordKind, jsonObject, "appVersionName", "");
                        long appVersionCode = jsonObject.optLong("appVersionCode", 0L);
                        String scheduleStatus = jsonObject.optString("scheduleStatus", "");
                        String scheduleReason = androidx.activity.SharedSteps.optStringAfter(scheduleStatus, jsonObject, "scheduleReason", "");
                        String scheduleSource = jsonObject.optString("scheduleSource", "");
                        scheduleSource.getClass();
                        long prepareTriggerAt = jsonObject.optLong("prepareTriggerMillis", 0L);
                        long triggerAt = jsonObject.optLong("triggerMillis", 0L);
                        long scheduleVersion = jsonObject.optLong("scheduleVersion", 0L);
                        long executeAtMillis = jsonObject.optLong("executeAtMillis", 0L);
                        boolean shortWindow = jsonObject.optBoolean("shortWindow", false);
                        boolean manualRequest = jsonObject.optBoolean("manualRequest", false);
                        String prepStageText = jsonObject.optString("prepStage", "");
                        prepStageText.getClass();
                        long prepStartedAt = jsonObject.optLong("prepStartedAtMillis", 0L);
                        long prepEndedAt = jsonObject.optLong("prepEndedAtMillis", 0L);
                        boolean generationSuccess = jsonObject.optBoolean("generationSuccess", false);
                        String errorMessage = jsonObject.optString("errorMessage", "");
                        String voiceId = androidx.activity.SharedSteps.optStringAfter(errorMessage, jsonObject, "voiceId", "");
                        String tone = jsonObject.optString("tone", "");
                        tone.getClass();
                        int durationSeconds = jsonObject.optInt("durationSeconds", 0);
                        String audioPath = jsonObject.optString("audioPath", "");
                        audioPath.getClass();
                        long audioFileSize = jsonObject.optLong("audioFileBytes", 0L);
                        String scriptTitle = jsonObject.optString("scriptTitle", "");
                        String scriptText = androidx.activity.SharedSteps.optStringAfter(scriptTitle, jsonObject, "scriptText", "");
                        String contextSummary = jsonObject.optString("contextSummary", "");
                        String searchMetaJson = androidx.activity.SharedSteps.optStringAfter(contextSummary, jsonObject, "searchMetaJson", "");
                        JSONArray phaseTraceArray = jsonObject.optJSONArray("phaseTrace");

                        List finalEvents;
                        if (phaseTraceArray == null) {
                            finalEvents = emptyList;
                        } else {
                            ListBuilder phasesBuilder = PayHelper.createBulletList();
                            int phasesCount = phaseTraceArray.length();
                            for (int k = 0; k < phasesCount; k++) {
                                String phaseValue = phaseTraceArray.optString(k, "");
                                phaseValue.getClass();
                                // Trace entries are trimmed on read and blank ones are dropped, so
                                // whitespace-only entries never reach mergeRuns or the report.
                                CharSequence trimmed = StringUtils.trim(phaseValue);
                                String trimmedText = trimmed.toString();
                                boolean blank = StringUtils.isBlank(trimmedText);
                                if (!blank) {
                                    phasesBuilder.add(trimmedText);
                                }
                            }

                            finalEvents = PayHelper.sealList(phasesBuilder);
                        }

                        long readyCommittedAtMillis = jsonObject.optLong("readyCommittedAtMillis", 0L);
                        // An absent readyOrigin becomes LEGACY_UNKNOWN. A present but unrecognized
                        // name also becomes LEGACY_UNKNOWN, because valueOf throws and the error
                        // is caught; NONE is read back only when stored explicitly.
                        PickupTrigger readyOrigin = PickupTrigger.LEGACY_UNKNOWN;
                        boolean hasReadyOrigin = jsonObject.has("readyOrigin");
                        if (hasReadyOrigin) {
                            PickupTrigger resolvedOrigin;
                            try {
                                String originName = jsonObject.optString("readyOrigin");
                                originName.getClass();
                                resolvedOrigin = PickupTrigger.valueOf(originName);
                            } catch (Throwable e) {
                                resolvedOrigin = PickupTrigger.LEGACY_UNKNOWN;
                            }
                            readyOrigin = resolvedOrigin;
                        }

                        RouteKind deliveryPath;
                        try {
                            // optString gives an empty string for a missing key, so valueOf throws
                            // and deliveryPath falls back to NONE. playbackResult below falls back
                            // to NOT_STARTED the same way.
                            String routeName = jsonObject.optString("deliveryPath");
                            routeName.getClass();
                            deliveryPath = RouteKind.valueOf(routeName);
                        } catch (Throwable e) {
                            deliveryPath = RouteKind.NONE;
                        }
                        PlaybackState playbackState;
                        try {
                            String stateName = jsonObject.optString("playbackResult");
                            stateName.getClass();
                            playbackState = PlaybackState.valueOf(stateName);
                        } catch (Throwable e) {
                            playbackState = PlaybackState.NOT_STARTED;
                        }
                        String failureReason = "";
                        long failureTime = jsonObject.optLong("mainlineFailureAtMillis", 0L);
                        failureReason = jsonObject.optString("mainlineFailureReason", failureReason);
                        failureReason.getClass();
                        long rescueStartTime = jsonObject.optLong("rescueStartedAtMillis", 0L);
                        long rescueEndTime = jsonObject.optLong("rescueCompletedAtMillis", 0L);
                        boolean isSuperseded = jsonObject.optBoolean("superseded", false);
                        boolean isTestPlayback = jsonObject.optBoolean("isTestPlayback", false);
                        boolean hasPlayedAudio = jsonObject.optBoolean("playedPreparedAudio", false);
                        boolean hasPlayedFallback = jsonObject.optBoolean("playedFallback", false);
                        long playbackStartedAt = jsonObject.optLong("playbackStartedAtMillis", 0L);
                        long playbackEndedAt = jsonObject.optLong("playbackEndedAtMillis", 0L);

                        MorningRunRecord record = new MorningRunRecord(runId, targetMillis, createdAtMillis, recordKind, appVersionName, appVersionCode,
                                scheduleStatus, scheduleReason, scheduleSource, prepareTriggerAt, triggerAt, scheduleVersion,
                                executeAtMillis, shortWindow, manualRequest, prepStageText, prepStartedAt, prepEndedAt,
                                generationSuccess, errorMessage, voiceId, finalTopics, tone, durationSeconds,
                                audioPath, audioFileSize, scriptTitle, scriptText, contextSummary, searchMetaJson,
                                finalEvents, readyCommittedAtMillis, readyOrigin, deliveryPath, playbackState,
                                failureTime, failureReason, rescueStartTime, rescueEndTime, isSuperseded,
                                isTestPlayback, hasPlayedAudio, hasPlayedFallback, playbackStartedAt, playbackEndedAt,
                                userFeedback);
                        resultBuilder.add(record);
                    }
                }

                List finalList = PayHelper.sealList(resultBuilder);
                return finalList;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Serializes every record to an indented JSON array and replaces the log atomically. Enums are
     * stored by name() so that readAll's valueOf can restore them; renaming a constant turns old
     * entries into readAll's fallback values. Errors are rethrown after a partial write is
     * discarded.
     */
    public final void writeAll(ArrayList<MorningRunRecord> runs) {
        try {
            JSONArray jsonArray = new JSONArray();
            Iterator<MorningRunRecord> iterator = runs.iterator();

            while (iterator.hasNext()) {
                MorningRunRecord run = iterator.next();
                JSONObject jsonObject = new JSONObject();

                // ── 基本字段 ──
                jsonObject.put("runId", run.runId);
                jsonObject.put("targetPlaybackMillis", run.targetPlaybackMillis);
                jsonObject.put("createdAtMillis", run.createdAtMillis);
                jsonObject.put("recordKind", run.recordKind);
                jsonObject.put("appVersionName", run.appVersionName);
                jsonObject.put("appVersionCode", run.appVersionCode);
                jsonObject.put("scheduleStatus", run.scheduleStatus);
                jsonObject.put("scheduleReason", run.scheduleReason);
                jsonObject.put("scheduleSource", run.scheduleSource);
                jsonObject.put("prepareTriggerMillis", run.prepareTriggerMillis);
                jsonObject.put("triggerMillis", run.triggerMillis);
                jsonObject.put("scheduleVersion", run.scheduleVersion);
                jsonObject.put("executeAtMillis", run.executeAtMillis);
                jsonObject.put("shortWindow", run.shortWindow);
                jsonObject.put("manualRequest", run.manualRequest);
                jsonObject.put("prepStage", run.prepStage);
                jsonObject.put("prepStartedAtMillis", run.prepStartedAtMillis);
                jsonObject.put("prepEndedAtMillis", run.prepEndedAtMillis);
                jsonObject.put("generationSuccess", run.generationSuccess);
                jsonObject.put("errorMessage", run.errorMessage);
                jsonObject.put("voiceId", run.voiceId);
                jsonObject.put("topics", new JSONArray(run.topics));
                jsonObject.put("tone", run.tone);
                jsonObject.put("durationSeconds", run.durationSeconds);
                jsonObject.put("audioPath", run.audioPath);
                jsonObject.put("audioFileBytes", run.audioFileBytes);
                jsonObject.put("scriptTitle", run.scriptTitle);
                jsonObject.put("scriptText", run.scriptText);
                jsonObject.put("contextSummary", run.contextSummary);
                jsonObject.put("searchMetaJson", run.searchMetaJson);
                jsonObject.put("phaseTrace", new JSONArray(run.phaseTrace));
                jsonObject.put("readyCommittedAtMillis", run.readyCommittedAtMillis);
                jsonObject.put("readyOrigin", run.readyOrigin.name());
                jsonObject.put("deliveryPath", run.deliveryPath.name());
                jsonObject.put("playbackResult", run.playbackResult.name());
                jsonObject.put("mainlineFailureAtMillis", run.mainlineFailureAtMillis);
                jsonObject.put("mainlineFailureReason", run.mainlineFailureReason);
                jsonObject.put("rescueStartedAtMillis", run.rescueStartedAtMillis);
                jsonObject.put("rescueCompletedAtMillis", run.rescueCompletedAtMillis);
                jsonObject.put("superseded", run.superseded);
                jsonObject.put("isTestPlayback", run.isTestPlayback);
                jsonObject.put("playedPreparedAudio", run.playedPreparedAudio);
                jsonObject.put("playedFallback", run.playedFallback);
                jsonObject.put("playbackStartedAtMillis", run.playbackStartedAtMillis);
                jsonObject.put("playbackEndedAtMillis", run.playbackEndedAtMillis);

                // ── userFeedback 需要特殊处理（可为 null） ──
                UserFeedback feedback = run.userFeedback;
                // A null feedback writes no userFeedback key, which readAll turns back into a null
                // feedback.
                if (feedback != null) {
                    JSONObject feedbackJson = new JSONObject();
                    Boolean awakeFlag = feedback.wokeUp;
                    if (awakeFlag != null) {
                        feedbackJson.put("wokeUp", awakeFlag.booleanValue());
                    }
                    Boolean fellAsleep = feedback.fellAsleepAgain;
                    if (fellAsleep != null) {
                        feedbackJson.put("fellAsleepAgain", fellAsleep.booleanValue());
                    }
                    feedbackJson.put("rememberedInfoCount", feedback.rememberedInfoCount);
                    feedbackJson.put("voiceFeel", feedback.voiceFeel);
                    feedbackJson.put("bgmBufferFeel", feedback.bgmBufferFeel);
                    feedbackJson.put("notes", feedback.notes);
                    jsonObject.put("userFeedback", feedbackJson);
                }
                jsonArray.put(jsonObject);
            }

            // ── 原子写入文件 ──
            File logFile = this.logFile;
            File parentDir = logFile.getParentFile();
            if (parentDir != null) {
                parentDir.mkdirs();
            }
            AtomicFile atomicFile = new AtomicFile(logFile);
            FileOutputStream outputStream = atomicFile.startWrite();
            try {
                // toString(2) indents with two spaces per level, so the file is readable as text
                // at the cost of size.
                String jsonString = jsonArray.toString(2);
                jsonString.getClass();
                byte[] jsonBytes = jsonString.getBytes(StandardCharsets.UTF_8);
                jsonBytes.getClass();
                outputStream.write(jsonBytes);
                // The data is synced to disk before finishWrite commits it, so a crash after the
                // commit cannot leave a truncated log in place.
                outputStream.getFD().sync();
                atomicFile.finishWrite(outputStream);
            } catch (Exception e) {
                // failWrite discards the partial file and leaves the previous log in place, and
                // the exception is then rethrown to the caller.
                atomicFile.failWrite(outputStream);
                throw e;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Creates or keeps a record for runId with an empty kind. Through upsertRun an existing kind
     * is never cleared, and a blank runId is ignored.
     */
    public static void registerRun(RunLogStore store, String runId, long targetMillis) {
        String kind = "";
        store.upsertRun(targetMillis, runId, kind);
    }

    /**
     * Returns a random UUID in its 36-character text form, so separate calls get distinct ids
     * without any coordination.
     */
    public static String newRunId() {
        UUID uuid = UUID.randomUUID();
        String uuidString = uuid.toString();
        uuidString.getClass();
        return uuidString;
    }

    /**
     * Returns the larger of two times, treating non-positive values as missing: (0, 5) gives 5,
     * (3, 0) gives 3 and (3, 5) gives 5. If both are non-positive, b is returned, so (-1, -2)
     * gives -2.
     */
    public static long maxPositive(long a, long b) {
        if (a <= 0L) {
            return b;
        } else if (b <= 0L) {
            return a;
        } else {
            return Math.max(a, b);
        }
    }

    // 不声明受检异常，原样抛出
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception leave without a throws clause. The
        // RuntimeException return type only lets callers write throw rethrow(...) so the compiler
        // sees that path end; no value is ever returned.
        throw (T) thrown;
    }
}
