/*
 * Bundles on-device pickup diagnostics into one new JSON Lines file in the cache and returns that
 * File. call writes a header record with telemetry counters, then appends each line of up to 20
 * .jsonl files from the pickup_diagnostics folder under files. Afterwards it prunes earlier
 * exports in the same cache folder. Pruning runs only after the new file has been written and
 * closed without error.
 */
package app.dream;

import app.chunking.ListUtils;
import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

import app.chunking.LineSequence;
import app.dream3.CloseUtils;
import app.runtime.Checks;
import app.io.FileUtils;
import kotlin.sequences.SequencesKt;
import java.nio.charset.StandardCharsets;
import app.tuple.Failure;

public final class PickupDiagnosticsExporter implements Callable {
    public final Context context;

    public PickupDiagnosticsExporter(Context context) {
        this.context = context;
    }

    @Override
    public final Object call() throws IOException, JSONException {
        File diagnosticsDir = new File(this.context.getFilesDir(), "pickup_diagnostics");
        File exportDir = new File(this.context.getCacheDir(), "pickup_diagnostic_exports");
        // The result of mkdirs is ignored; if the folder cannot be made, opening the output stream
        // below throws.
        exportDir.mkdirs();
        // Held in a final local because the pruning step compares each listed file against it.
        final File exportFile = new File(exportDir, "chenhua-pickup-" + System.currentTimeMillis() + ".jsonl");
        BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(exportFile), StandardCharsets.UTF_8), 8192);
        try {
            // The header line reports both telemetry counters as read at this moment; nothing here
            // resets them.
            bufferedWriter.append((CharSequence) new JSONObject().put("schema", 1).put("event", "export").put("pendingDroppedEvents", EventTelemetry.droppedEvents.get()).put("unattributedEvents", ((AtomicLong) EventTelemetry.state.secondary).get()).put("version", "1.6.6(18)").toString()).append('\n');
            File[] sourceFiles = diagnosticsDir.listFiles();
            // listFiles gives null when the folder is missing or unreadable, so the export then
            // holds only the header line.
            if (sourceFiles == null) {
                sourceFiles = new File[0];
            }
            ArrayList diagnosticFiles = new ArrayList();
            for (File sourceFile : sourceFiles) {
                if (FileUtils.extension(sourceFile).equals("jsonl")) {
                    diagnosticFiles.add(sourceFile);
                }
            }
            // At most 20 .jsonl files are copied, taken in SortComparator(9) order.
            Iterator iterator = ListUtils.take(ListUtils.sortedWith(diagnosticFiles, new SortComparator(9)), 20).iterator();
            while (iterator.hasNext()) {
                File file = (File) iterator.next();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8), 8192);
                try {
                    LineSequence lineSequence = new LineSequence(2, bufferedReader);
                    // constrainOnce lets the line sequence be iterated once only; this loop is its
                    // single pass.
                    Iterator lines = SequencesKt.constrainOnce(lineSequence).iterator();
                    while (lines.hasNext()) {
                        String line = (String) lines.next();
                        Object parsed;
                        try {
                            parsed = new JSONObject(line);
                        } catch (Throwable th) {
                            parsed = new Failure(th);
                        }
                        if (!(parsed instanceof Failure)) {
                            bufferedWriter.append((CharSequence) line).append('\n');
                        } else {
                            // Lines that are not valid JSON are replaced by a marker naming their file.
                            bufferedWriter.append((CharSequence) new JSONObject().put("event", "incomplete_record").put("file", file.getName()).toString()).append('\n');
                        }
                    }
                } catch (Throwable th2) {
                    // A read or write error closes the reader through closeFinally and rethrows,
                    // which the outer handler turns into closing the writer.
                    CloseUtils.closeFinally(bufferedReader, th2);
                    throw th2;
                }
                bufferedReader.close();
            }
        } catch (Throwable th4) {
            // Any failure closes the writer through closeFinally and propagates, leaving the
            // partial export on disk and skipping the pruning below.
            try {
                throw th4;
            } finally {
                CloseUtils.closeFinally(bufferedWriter, th4);
            }
        }
        bufferedWriter.close();
        File[] exportedFiles = exportDir.listFiles();
        if (exportedFiles == null) {
            exportedFiles = new File[0];
        }
        // With five older .jsonl exports, sorting then dropping two deletes three; files with
        // other extensions are left alone.
        ArrayList staleExports = new ArrayList();
        for (File exportedFile : exportedFiles) {
            // The new export is excluded, so it is never among the deleted files.
            if (!Checks.areEqual(exportedFile, exportFile)) {
                if (FileUtils.extension(exportedFile).equals("jsonl")) {
                    staleExports.add(exportedFile);
                }
            }
        }
        // The first two older exports in SortComparator(8) order are kept and the rest are deleted,
        // leaving at most three. Failed deletes are ignored.
        Iterator staleIterator = ListUtils.drop(ListUtils.sortedWith(staleExports, new SortComparator(8)), 2).iterator();
        while (staleIterator.hasNext()) {
            ((File) staleIterator.next()).delete();
        }
        return exportFile;
    }
}
