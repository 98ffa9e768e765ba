/*
 * Stores downloaded morning audio parts as WAV files under a per-session directory in app storage,
 * each with a JSON manifest beside it. writePart writes the response body to an owner-specific
 * pending file and validates its header. Holding a lock shared by every instance for the same
 * directory, session and part, it then either reuses a part that findReadyPart already accepts, or
 * swaps the pending file in and keeps the previous file as a backup until writeManifest has
 * committed.
 */
package app.dream;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.util.AtomicFile;
import app.dream.support.DreamUtils;
import app.dream3.CloseUtils;
import app.review.TextTransform;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import org.json.JSONException;
import org.json.JSONObject;

public final class PackagePartStore2 {

    // Keyed per session+part so concurrent downloaders for the same part are serialized.
    public static final ConcurrentHashMap locks = new ConcurrentHashMap<>();

    public final Context context;
    public final File partsDir;

    public PackagePartStore2(Context context) {
        this.context = context.getApplicationContext();
        this.partsDir = new File(this.context.getFilesDir(), "morning_package_parts");
    }

    // Writes the part to a pending file, validates it and commits it as the part's .wav file.
    public final File writePart(String sessionId, CloudMorningAudioPartManifest part, HttpBinaryResponse response, String owner, CallbackRunner onWinsAndCommits) throws IOException, JSONException {
        sessionId.getClass();
        part.getClass();
        File partDir = partDirFor(sessionId);
        partDir.mkdirs();

        Pattern nonAlnum = Pattern.compile("[^a-zA-Z0-9_-]");
        // The owner is sanitized so the pending name is filename-safe and distinct per owner; e.g.
        // owner "job:7 a" becomes "job_7_a", giving "part-3.pending.job_7_a.wav" for part 3.
        String safe = app.text.StringUtils.take(96, nonAlnum.matcher(owner).replaceAll("_"));
        File outputFile = new File(partDir, "part-" + part.partIndex + ".pending." + safe + ".wav");
        File finalFile = new File(partDirFor(sessionId), androidx.activity.SharedSteps.wrapInt(part.partIndex, "part-", ".wav"));

        FileOutputStream out = new FileOutputStream(outputFile);
        try {
            out.write(response.body);
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                CloseUtils.closeFinally(out, e);
            }
        }

        out.close();
        // The header is validated before the lock is taken, so a bad download does not hold up
        // other writers of the part.
        AudioValidationResult validation = DreamUtils.validateWavHeader(outputFile);
        if (validation.valid) {
            try {
                synchronized (this.lockFor(part.partIndex, sessionId)) {
                    // The callback runs here and again just before the rename; an exception from
                    // it at either point leaves the final file as it was, and the finally below
                    // removes the pending file.
                    onWinsAndCommits.invoke();
                    // When another writer has already committed a matching part, this download is
                    // discarded and that file is returned.
                    File readyFile = this.findReadyPart(sessionId, part);
                    if (readyFile != null) {
                        outputFile.delete();
                        finalFile = readyFile;
                    } else {
                        File backupFile = new File(partDir, "part-" + part.partIndex + ".previous." + safe + ".wav");
                        if (backupFile.exists() && !backupFile.delete()) {
                            throw new IOException("morning_package_part_backup_cleanup_failed:" + part.partIndex);
                        }

                        if (finalFile.exists() && !finalFile.renameTo(backupFile)) {
                            throw new IOException("morning_package_part_replace_failed:" + part.partIndex);
                        }

                        try {
                            onWinsAndCommits.invoke();
                            if (!outputFile.renameTo(finalFile)) {
                                throw new IOException("morning_package_part_commit_failed:" + part.partIndex);
                            }

                            int partIndex = part.partIndex;
                            String responseEtag = response.etag;
                            // The server's etag wins unless blank; e.g. a blank response etag
                            // records the etag the part manifest expected instead.
                            String etag = app.text.StringUtils.isBlank(responseEtag) ? part.etag : responseEtag;
                            JSONObject manifest = (new JSONObject()).put("partIndex", part.partIndex).put("path", finalFile.getAbsolutePath()).put("byteLength", finalFile.length()).put("etag", etag).put("format", part.format).put("status", "ready");
                            this.writeManifest(sessionId, partIndex, manifest);
                            // The backup is dropped only after the manifest has been written, so
                            // any failure up to here still has the old file to restore.
                            backupFile.delete();
                        } catch (Exception e) {
                            // Rollback removes whatever sits at the final path and moves the
                            // previous file back, then rethrows.
                            finalFile.delete();
                            if (backupFile.exists()) {
                                backupFile.renameTo(finalFile);
                            }

                            throw e;
                        }

                        try {
                            partDir.setLastModified(System.currentTimeMillis());
                        } catch (Throwable ignored) {
                        }
                    }

                    return finalFile;
                }
            } finally {
                // Runs on every exit from the locked block; after a successful rename the pending
                // path no longer exists, so this only matters on the reuse and failure paths.
                outputFile.delete();
            }
        }

        // An invalid WAV header removes the pending file, then throws IllegalStateException.
        outputFile.delete();
        androidx.activity.e_2.throwIllegalState("morning_package_part_invalid:", part.partIndex, 58, validation.reason);
        return null;
    }

    public final File partDirFor(String sessionId) {
        // Session ids are sanitized like owners, so ids differing only in other characters share a
        // directory, e.g. "a/b" and "a b" both map to "a_b".
        Pattern nonAlnum = Pattern.compile("[^a-zA-Z0-9_-]");
        sessionId.getClass();
        String safe = app.text.StringUtils.take(96, nonAlnum.matcher(sessionId).replaceAll("_"));
        return new File(partsDir, safe);
    }

    public final Object lockFor(int partIndex, String sessionId) {
        // The key uses the absolute parts directory, the raw session id and the part index;
        // computeIfAbsent creates one lock object per key on first use.
        String key = partsDir.getAbsolutePath() + "|" + sessionId + "|" + partIndex;
        TextTransform transform = new TextTransform(26);
        SwitchFunction fn = new SwitchFunction(transform, 1);
        Object lock = locks.computeIfAbsent(key, fn);
        lock.getClass();
        return lock;
    }

    public final File findReadyPart(String sessionId, CloudMorningAudioPartManifest part) {
        int partIndex = part.partIndex;
        String etag = part.etag;
        long byteLength = part.byteLength;

        File wavFile = new File(partDirFor(sessionId), androidx.activity.SharedSteps.wrapInt(partIndex, "part-", ".wav"));
        // The WAV must exist as a regular file, and its length must match the expected byteLength
        // when that is positive; 0 or less skips the size check.
        if (!wavFile.exists() || !wavFile.isFile() || byteLength > 0L && wavFile.length() != byteLength) {
            return null;
        }

        File manifestFile = new File(partDirFor(sessionId), androidx.activity.SharedSteps.wrapInt(partIndex, "part-", ".json"));
        AtomicFile manifestAtomicFile = new AtomicFile(manifestFile);
        Object manifest;
        try {
            // Any read or parse failure becomes a Failure and then null, so a missing or corrupt
            // manifest means the part is not ready.
            byte[] fully = manifestAtomicFile.readFully();
            fully.getClass();
            manifest = new JSONObject(new String(fully, java.nio.charset.StandardCharsets.UTF_8));
        } catch (Throwable error) {
            manifest = new app.tuple.Failure(error);
        }

        if (manifest instanceof app.tuple.Failure) {
            manifest = null;
        }

        JSONObject m = (JSONObject) manifest;

        // optInt and optLong return 0 for missing keys, so a manifest without partIndex matches
        // only part 0; a blank expected etag accepts any recorded etag.
        return m != null
                && Intrinsics.areEqual(m.optString("status"), "ready")
                && m.optInt("partIndex") == partIndex
                && m.optLong("byteLength") == wavFile.length()
                && Intrinsics.areEqual(m.optString("format"), part.format)
                && (app.text.StringUtils.isBlank(etag) || Intrinsics.areEqual(m.optString("etag"), etag))
                && DreamUtils.validateWavHeader(wavFile).valid
                ? wavFile
                : null;
    }

    public final void writeManifest(String sessionId, int partIndex, JSONObject content) throws IOException {
        AtomicFile atomicFile = new AtomicFile(new File(partDirFor(sessionId), androidx.activity.SharedSteps.wrapInt(partIndex, "part-", ".json")));
        // AtomicFile writes to a side file and replaces the manifest only on finishWrite, after
        // the fsync; failWrite discards the side file so the old manifest stays intact.
        FileOutputStream out = atomicFile.startWrite();
        try {
            String string = content.toString();
            string.getClass();
            byte[] bytes = string.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            bytes.getClass();
            out.write(bytes);
            out.getFD().sync();
            atomicFile.finishWrite(out);
        } catch (Exception e) {
            atomicFile.failWrite(out);
            throw e;
        }
    }
}
