/*
 * Builds one JSON diagnostic record from the captured times, thread, round and extras, and appends
 * it as a line to a per-round JSONL file in a "pickup_diagnostics" folder under the app's files
 * directory. Before appending, a round file that has reached 512 KiB is rewritten atomically to a
 * subset of its lines plus a marker record. After appending, other round logs are deleted in
 * sorted order while the folder holds more than 20 logs or more than 5 MiB. Each write also reads
 * and clears the shared dropped-event counter. Any failure propagates to the caller unchecked.
 */
package app.dream;

import app.chunking.SetUtils;
import android.content.Context;
import android.util.AtomicFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.json.JSONObject;

import app.chunking.ListUtils;
import app.chunking.LineSequence;
import functions.Action;
import app.dream.support.CipherUtils;
import app.dream3.CloseUtils;
import app.io.FileUtils;
import kotlin.sequences.SequencesKt;
import java.nio.charset.StandardCharsets;
import app.text.StringUtils;
import app.tuple.Failure;
import kotlin.Unit;

public final class DiagnosticEventWriter implements Action {
    public final long timeMillis;
    public final long elapsedMillis;
    public final long uptimeMillis;
    public final String thread;
    public final ExperienceRound round;
    public final String event;
    public final Map<String, Object> extras;
    public final Context context;

    public DiagnosticEventWriter(long timeMillis, long elapsedMillis, long uptimeMillis, String thread, ExperienceRound round, String event, Map<String, Object> extras, Context context) {
        this.timeMillis = timeMillis;
        this.elapsedMillis = elapsedMillis;
        this.uptimeMillis = uptimeMillis;
        this.thread = thread;
        this.round = round;
        this.event = event;
        this.extras = extras;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        try {
            JSONObject json = new JSONObject()
                .put("schema", 1)
                .put("timeMillis", timeMillis)
                .put("elapsedMillis", elapsedMillis)
                .put("uptimeMillis", uptimeMillis)
                .put("thread", thread)
                .put("experience", round.experience)
                .put("roundId", round.roundId)
                .put("processToken", DreamJobGuard.instanceId)
                .put("targetPlaybackMillis", round.target)
                .put("event", event);
            // getAndSet(0) reads and clears the shared counter in one step, so each drop is
            // reported on exactly one record, the next one written, and the field is left out when
            // nothing was dropped.
            long dropped = EventTelemetry.droppedEvents.getAndSet(0L);
            if (dropped > 0L) {
                json.put("droppedEventsBefore", dropped);
            }
            for (Map.Entry<String, Object> entry : extras.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // Keys are matched in lower case, so "Token" or "PROMPT" are skipped entirely
                // rather than redacted.
                Set<String> redactedKeys = SetUtils.setOf(new String[]{"token", "authorization", "body", "prompt", "script", "audio", "userinput"});
                String lowercaseKey = key.toLowerCase(Locale.ROOT);

                if (!redactedKeys.contains(lowercaseKey)) {
                    // Other string values pass through redactSecrets, and a null value becomes
                    // JSONObject.NULL so the key is still written; an extra whose key matches a
                    // base field such as "event" replaces that field.
                    json.put(key, value instanceof String ? app.dream3.DreamUtils.redactSecrets((String) value) : value == null ? JSONObject.NULL : value);
                }
            }
            File root = context.getFilesDir();
            File logDir = new File(root, "pickup_diagnostics");
            logDir.mkdirs();
            // Every character other than letters, digits, underscore and hyphen becomes an
            // underscore, and the result is cut to 96 characters, so a roundId of "a/b c" yields
            // "a_b_c".
            Pattern compile = Pattern.compile("[^A-Za-z0-9_-]");
            String sanitizedRoundId = StringUtils.take(96, compile.matcher(round.roundId).replaceAll("_"));
            File logFile = new File(logDir, round.experience + "-" + sanitizedRoundId + ".jsonl");
            // Oversized round logs are compacted to a subset of their records before appending
            if (logFile.length() >= 524288) {
                List<String> rawLines = new ArrayList<>();
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(logFile), StandardCharsets.UTF_8));
                try {
                    for (Iterator<?> lines = SequencesKt.constrainOnce(new LineSequence(2, reader)).iterator(); lines.hasNext();) {
                        String line = (String) lines.next();
                        rawLines.add(line);
                    }
                } catch (Throwable t) {
                    // On a read failure the reader is closed with the failure attached, and the
                    // original throwable is rethrown.
                    CloseUtils.closeFinally(reader, t);
                    throw t;
                }
                reader.close();
                // A TreeSet merges the three windows without duplicates and keeps the retained
                // lines in their original file order.
                TreeSet<Integer> retainedIndices = new TreeSet<>();
                ListUtils.addAll(ListUtils.take(ListUtils.indices(rawLines), 8), retainedIndices);
                List<Integer> middleIndices = new ArrayList<>();
                for (Object idxObj : ListUtils.indices(rawLines)) {
                    int index = ((Number) idxObj).intValue();
                    Object evtName;
                    try {
                        evtName = new JSONObject(rawLines.get(index)).optString("event");
                    } catch (Throwable t) {
                        evtName = new Failure(t);
                    }
                    // Unparseable records count as having no event name
                    if (evtName instanceof Failure) {
                        evtName = "";
                    }
                    // Lines with these four event names are left out of the middle window only;
                    // they can still survive in the first-8 and last-64 windows.
                    if (!SetUtils.setOf(new String[]{"http_start", "http_complete", "pickup_waiting", "operation"}).contains((String) evtName)) {
                        middleIndices.add(index);
                    }
                }
                // Example: 1000 lines that all have the event "operation" leave the middle window
                // empty, so 8 + 64 = 72 lines are kept and omittedRecords is 928.
                ListUtils.addAll(ListUtils.takeLast(middleIndices, 128), retainedIndices);
                ListUtils.addAll(ListUtils.take(ListUtils.reversed(ListUtils.indices(rawLines)), 64), retainedIndices);
                List<String> mappedLines = new ArrayList<>(ListUtils.collectionSizeOrDefault(retainedIndices));
                for (Object idxObj : retainedIndices) {
                    int index = (Integer) idxObj;
                    mappedLines.add((String) rawLines.get(index));
                }
                // The marker goes after the retained lines, and the new record is appended after
                // it below.
                List<String> compacted = ListUtils.plus(mappedLines, new JSONObject()
                    .put("event", "diagnostic_compacted")
                    .put("omittedRecords", rawLines.size() - retainedIndices.size())
                    .put("reason", "round_size_limit")
                    .toString());
                // AtomicFile writes to a separate file and swaps it in on finishWrite; failWrite
                // discards it, leaving the previous log in place.
                AtomicFile atomicFile = new AtomicFile(logFile);
                FileOutputStream out = atomicFile.startWrite();
                try {
                    String content = ListUtils.joinToString(compacted, "\n", null, null, null, 62) + "\n";
                    byte[] writeBytes = content.getBytes(StandardCharsets.UTF_8);
                    out.write(writeBytes);
                    atomicFile.finishWrite(out);
                } catch (Exception e) {
                    atomicFile.failWrite(out);
                    throw e;
                }
            }
            String outStr = json + "\n";
            Charset charset = StandardCharsets.UTF_8;
            // Opening with append set to true adds the record after the existing lines, including
            // any just compacted.
            FileOutputStream appendOut = new FileOutputStream(logFile, true);
            try {
                FileUtils.writeText(appendOut, outStr, charset);
            } catch (Throwable t) {
                CloseUtils.closeFinally(appendOut, t);
                throw t;
            }
            appendOut.close();
            // Prune other round logs, oldest first, while the count or total size is over the limit
            File[] listedFiles = logDir.listFiles();
            // listFiles returns null when the folder can't be listed, and that case is treated as
            // an empty folder.
            if (listedFiles == null) {
                listedFiles = new File[0];
            }
            List<File> jsonlFiles = new ArrayList<>();
            for (File f : listedFiles) {
                if (FileUtils.extension(f).equals("jsonl")) {
                    jsonlFiles.add(f);
                }
            }
            List<File> sortedFiles = ListUtils.sortedWith(jsonlFiles, new SortComparator(10));
            // The count and the total include the current round's file, but the loop below never
            // deletes it.
            int fileCount = sortedFiles.size();
            long totalSize = 0L;
            for (File f : sortedFiles) {
                totalSize += f.length();
            }
            List<File> oldFiles = new ArrayList<>();
            for (Object fObj : sortedFiles) {
                if (!StringUtils.areEqual((File) fObj, logFile)) {
                    oldFiles.add((File) fObj);
                }
            }
            for (File fileToDelete : oldFiles) {
                // Limits are checked before each deletion, so the loop stops as soon as both are
                // met. Example: 23 logs totalling 3 MiB lose the first three other logs in sorted
                // order, leaving 20.
                boolean overLimit = fileCount > 20 || totalSize > 5242880L;
                long size = fileToDelete.length();
                if (!overLimit) {
                    break;
                }

                // A failed delete leaves both counters unchanged, so the loop moves on to the next
                // file.
                if (fileToDelete.delete()) {
                    fileCount--;
                    totalSize -= size;
                }
            }
            return Unit.INSTANCE;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged; the
        // RuntimeException return type lets callers write "throw sneakyThrow(t)" to end a method.
        throw (T) thrown;
    }
}
