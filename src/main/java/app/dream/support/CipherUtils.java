/*
 * Encrypts and decrypts bytes with Triple DES, turns a throwable into a redacted one-line
 * description, splits and joins text, and cancels dream-preparation work in two ways: by
 * cancelling matching in-flight request sessions, or by starting a foreground service that carries
 * the session id, job id and reason. The helpers keep no state of their own; cancelScheduledJobs
 * reads the session set held by HttpRequestClient.eventBinding.
 */
package app.dream.support;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

import app.dream.HttpRequestClient;
import app.dream.RequestSession;
import app.dream3.DreamUtils;
import cn.alravio.chenhua.DreamJobCancellationService;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Preference cipher, failure descriptions, text helpers and dream-job cancellation starters. */
public final class CipherUtils {
    private CipherUtils() {
    }

    /** Triple DES under the 24-character secret; the tag (the preference key) sets the IV. */
    public static byte[] encrypt(String secret, String tag, byte[] data) throws Exception {
        return run(Cipher.ENCRYPT_MODE, secret, tag, data);
    }

    public static byte[] decrypt(String secret, String tag, byte[] data) throws Exception {
        return run(Cipher.DECRYPT_MODE, secret, tag, data);
    }

    private static byte[] run(int mode, String secret, String tag, byte[] data) throws Exception {
        byte[] iv = new byte[8];
        // The IV is the first 8 bytes of the SHA-256 digest of the tag, so the same tag always
        // yields the same IV, and decryption succeeds only with the tag used to encrypt.
        System.arraycopy(MessageDigest.getInstance("SHA-256").digest(tag.getBytes(StandardCharsets.UTF_8)), 0, iv, 0, 8);
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        // The secret's UTF-8 bytes are the key as they stand, so a DESede key needs the secret to
        // encode to 24 bytes.
        cipher.init(mode, new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "DESede"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }

    /** "Type: message" with secrets redacted, at most 300 characters. */
    public static String describe(Throwable error) {
        String message = error.getMessage();
        String text = error.getClass().getSimpleName();
        // A null or blank message leaves only the simple class name, so an IOException with
        // message "  " gives "IOException".
        if (message != null && !message.trim().isEmpty()) {
            text = text + ": " + message;
        }
        return DreamUtils.redactSecrets(text);
    }

    /** The non-blank lines of a text, trimmed. */
    public static ArrayList<String> splitLines(String text) {
        ArrayList<String> lines = new ArrayList<>();
        // Trimming also strips a trailing "\r" from CRLF text, so "a\r\n\n b \n" gives ["a", "b"].
        for (String line : text.split("\n")) {
            if (!line.trim().isEmpty()) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    /** Paragraphs separated by a blank line. */
    public static String toPlainText(List lines) {
        StringBuilder text = new StringBuilder();
        for (Object line : lines) {
            // The separator goes before every item but the first, so ["x", "y"] gives "x\n\ny" and
            // an empty list gives "".
            if (text.length() > 0) {
                text.append("\n\n");
            }
            text.append(line);
        }
        return text.toString();
    }

    public static Set<String> mimeTypesFor(String mimeType) {
        return Collections.singleton(mimeType);
    }

    /** Cancels the in-flight requests of the dream preparation for this run and target. */
    public static void cancelScheduledJobs(long targetMillis, String runId, String reason) {
        // The trailing colon keeps target 100 from matching sessions for target 1000 under the
        // same run id.
        String prefix = "preparation:dream:" + runId + ":" + targetMillis + ":";
        // Matches are gathered before any cancel, so the loop over the shared set has finished by
        // the time cancel runs, in case cancelling changes that set.
        List<RequestSession> matching = new ArrayList<>();
        for (Object o : (Set) HttpRequestClient.eventBinding.target) {
            RequestSession session = (RequestSession) o;
            if (session.operation.startsWith(prefix)) {
                matching.add(session);
            }
        }
        for (RequestSession session : matching) {
            session.cancel(reason);
        }
    }

    /** Has DreamJobCancellationService cancel the gateway job of this dream session. */
    public static void requestCancel(Context context, String sessionId, String jobId, String reason) {
        // Without both ids the service is never started.
        if (sessionId == null || sessionId.trim().isEmpty() || jobId == null || jobId.trim().isEmpty()) {
            return;
        }
        Intent intent = new Intent(context, DreamJobCancellationService.class)
                .putExtra("cn.alravio.chenhua.extra.DREAM_CANCEL_SESSION_ID", sessionId)
                .putExtra("cn.alravio.chenhua.extra.DREAM_CANCEL_JOB_ID", jobId)
                .putExtra("cn.alravio.chenhua.extra.DREAM_CANCEL_REASON", reason);
        // From Android 8, a service started this way must call startForeground soon after it
        // starts.
        ContextCompat.startForegroundService(context, intent);
    }
}
