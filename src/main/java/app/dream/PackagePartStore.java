/*
 * Stores downloaded audio parts of a package on disk under the app's files directory, one folder
 * per package id. writePart writes a response to a token-named pending file and checks its WAV
 * header. Under a per-part lock it then either returns a part that readyPart already accepts or
 * swaps the pending file into place, keeping the old file as a backup until writeMeta has written
 * the JSON record. readyPart accepts a part only when the WAV file, its record and the manifest
 * agree.
 */
package app.dream;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.util.AtomicFile;

import app.dream.support.DreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class PackagePartStore {
    public final Context context;
    public final File partsDir;

    public PackagePartStore(Context context) {
        this.context = context.getApplicationContext();
        partsDir = new File(this.context.getFilesDir(), "dream_package_parts");
    }

    public final File writePart(
            String packageId,
            CloudDreamAudioPartManifest part,
            HttpBinaryResponse response,
            String token,
            DeferredCompletion commitGate) throws IOException, JSONException {
        File directory = dirFor(packageId);
        directory.mkdirs();
        // The token keeps only letters, digits, '_' and '-' (others become '_') and is cut to 96
        // characters, e.g. "a/b:c" becomes "a_b_c"; putting it in the pending and backup names
        // keeps writers with different tokens on separate files.
        String safeToken = app.text.StringUtils.take(96, Pattern.compile("[^a-zA-Z0-9_-]").matcher(token).replaceAll("_"));
        File pending = new File(directory, "part-" + part.partIndex + ".pending." + safeToken + ".wav");
        FileOutputStream output = new FileOutputStream(pending);
        try {
            output.write(response.body);
        } catch (Throwable error) {
            try {
                throw error;
            } finally {
                kotlin.io.CloseableKt.closeFinally(output, error);
            }
        }
        output.close();
        AudioValidationResult validation = DreamUtils.validateWavHeader(pending);
        if (validation.valid) {
            try {
                // Locking per package and part makes two downloads of the same part commit one at
                // a time, while different parts proceed in parallel.
                synchronized (lockFor(part.partIndex, packageId)) {
                    commitGate.invoke();
                    // Another writer may have committed this part during the download; if that
                    // copy already passes readyPart it is returned, and the finally block discards
                    // this pending file.
                    File committed = readyPart(packageId, part);
                    if (committed != null) {
                        return committed;
                    }
                    File finalFile = new File(directory, "part-" + part.partIndex + ".wav");
                    File backup = new File(directory, "part-" + part.partIndex + ".previous." + safeToken + ".wav");
                    if (backup.exists() && !backup.delete()) {
                        throw new IOException("dream_package_part_backup_cleanup_failed:" + part.partIndex);
                    }
                    if (finalFile.exists() && !finalFile.renameTo(backup)) {
                        throw new IOException("dream_package_part_replace_failed:" + part.partIndex);
                    }
                    try {
                            // Second gate check, made after the old part has been moved aside; if
                            // it throws, the catch below restores the backup.
                            commitGate.invoke();
                                if (!pending.renameTo(finalFile)) {
                                    throw new IOException("dream_package_part_commit_failed:" + part.partIndex);
                                }
                                writeMeta(packageId, part.partIndex, new JSONObject()
                                    .put("partIndex", part.partIndex)
                                    .put("byteLength", finalFile.length())
                                    .put("etag", app.text.StringUtils.isBlank(response.etag) ? part.etag : response.etag)
                                    .put("format", part.format)
                                    .put("status", "ready"));
                                // The backup is dropped only after the record is written, so a
                                // failure in writeMeta can still restore the previous part.
                                backup.delete();
                    } catch (Exception error) {
                        // Put the previous part back when the commit fails.
                        finalFile.delete();
                        if (backup.exists()) {
                            backup.renameTo(finalFile);
                        }
                        throw error;
                    }
                    try {
                        directory.setLastModified(System.currentTimeMillis());
                    } catch (Throwable ignored) {
                    }
                    return finalFile;
                }
            } finally {
                // Runs whether the commit returns early, succeeds or throws; after a successful
                // rename the pending file no longer exists.
                pending.delete();
            }
        }
        pending.delete();
        androidx.activity.e_2.throwIllegalState("dream_package_part_invalid:", part.partIndex, 58, validation.reason);
        return null;
    }

    public final File dirFor(String packageId) {
        return new File(partsDir, app.text.StringUtils.take(96, Pattern.compile("[^a-zA-Z0-9_-]").matcher(packageId)
            .replaceAll("_")));
    }
    public final Object lockFor(int partIndex, String packageId) {
        // Locks are per raw package id and part index, scoped by the absolute parts path; the map
        // is static, so separate store instances for the same directory share locks.
        String key = partsDir.getAbsolutePath() + "|" + packageId + "|" + partIndex;
        return locks.computeIfAbsent(key, value -> new Object());
    }

    /**
     * Returns null unless the WAV length matches the manifest and the record agrees on status,
     * index, length and format. It must also agree on etag whenever app.text.StringUtils.isBlank(part.etag) is false.
     */
    public final File readyPart(String packageId, CloudDreamAudioPartManifest part) {
        File wav = new File(dirFor(packageId), "part-" + part.partIndex + ".wav");
        if (!wav.isFile() || wav.length() != part.byteLength) return null;
        Object meta;
        try {
            meta = new JSONObject(new String(new AtomicFile(new File(
                dirFor(packageId),
                "part-" + part.partIndex + ".json")).readFully(), java.nio.charset.StandardCharsets.UTF_8));
        } catch (Throwable error) {
            meta = new app.tuple.Failure(error);
        }
        // Any read or parse failure, including a missing record, becomes null, so the part is
        // treated as not ready.
        if (meta instanceof app.tuple.Failure) meta = null;
        JSONObject json = (JSONObject) meta;
        if (json == null
            || !Intrinsics.areEqual(json.optString("status"), "ready")
            || json.optInt("partIndex") != part.partIndex
            || json.optLong("byteLength") != wav.length()
            || !Intrinsics.areEqual(json.optString("format"), part.format)
            || !app.text.StringUtils.isBlank(part.etag) && !Intrinsics.areEqual(json.optString("etag"), part.etag)) {
            return null;
        }
        return DreamUtils.validateWavHeader(wav).valid ? wav : null;
    }

    public final void writeMeta(String packageId, int partIndex, JSONObject meta) throws IOException {
        AtomicFile target = new AtomicFile(new File(dirFor(packageId), "part-" + partIndex + ".json"));
        FileOutputStream output = target.startWrite();
        try {
            output.write(meta.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            // Syncing before finishWrite makes the new record durable before it replaces the old
            // one; on an exception failWrite discards the partial write and the error is rethrown.
            output.getFD().sync();
            target.finishWrite(output);
        } catch (Exception error) {
            target.failWrite(output);
            throw error;
        }
    }
    public static final ConcurrentHashMap locks = new ConcurrentHashMap();
}
