/*
 * Describes a downloadable audio file by resource id, MIME type, size, SHA-256 digest and file
 * extension, and rejects bad values at construction. Each failed check ends in an exception,
 * either from the helper call or from the throw null after it, so any live instance has passed all
 * six checks. The version is a fixed string rather than a field, yet it still takes part in
 * hashCode and toString.
 */
package app.voice;

import app.chunking.SetUtils;
import org.jetbrains.annotations.NotNull;
import kotlin.text.Regex;

import java.util.Set;

/**
 * 远程内容资源，构造时校验各字段。
 */
public final class CacheEntry implements BgmTrack {
    @NotNull public final String resourceId;
    @NotNull public final String mimeType;
    public final long sizeBytes;
    @NotNull public final String sha256;
    @NotNull public final String extension;

    public CacheEntry(
        @NotNull String resourceId,
        @NotNull String mimeType,
        @NotNull String sha256,
        @NotNull String extension,
        long sizeBytes
    ) {
        this.resourceId = resourceId;
        this.mimeType = mimeType;
        this.sizeBytes = sizeBytes;
        this.sha256 = sha256;
        this.extension = extension;

        // Kotlin Regex.matches needs the whole string to match: a lowercase letter or digit, then
        // 2 to 127 letters, digits, dots, underscores or hyphens, giving ids of 3 to 128
        // characters. For example, bgm.window_first_light passes and Bgm.x fails.
        if (!resourceIdPattern.matches(resourceId)) {
            androidx.activity.e_2.throwIllegalArgument("invalid_content_resource_id");
            throw null;
        }
        if (!versionPattern.matches("2026.08.16.1")) {
            androidx.activity.e_2.throwIllegalArgument("invalid_content_resource_version");
            throw null;
        }
        if (!allowedMimeTypes.contains(mimeType)) {
            androidx.activity.e_2.throwIllegalArgument("unsupported_content_resource_mime");
            throw null;
        }
        // Accepts 1 to 8388608 bytes inclusive (8 MiB). Both 0 and 8388609 fail, while 4178980
        // passes.
        if (1L > sizeBytes || sizeBytes >= 8388609L) {
            androidx.activity.e_2.throwIllegalArgument("invalid_content_resource_size");
            throw null;
        }
        // Needs exactly 64 lowercase hex characters; uppercase digests are rejected, not
        // normalized.
        if (!sha256Pattern.matches(sha256)) {
            androidx.activity.e_2.throwIllegalArgument("invalid_content_resource_sha256");
            throw null;
        }
        if (!allowedExtensions.contains(extension)) {
            androidx.activity.e_2.throwIllegalArgument("unsupported_content_resource_extension");
            throw null;
        }
    }

    // ── 校验规则 ──────────────────────────────────────────

    public static final Regex resourceIdPattern =
        new Regex("[a-z0-9][a-z0-9._-]{2,127}");
    public static final Regex versionPattern =
        new Regex("[A-Za-z0-9][A-Za-z0-9._-]{0,63}");
    public static final Regex sha256Pattern =
        new Regex("[a-f0-9]{64}");
    /**
     * Membership is tested with the exact string, so audio/MP3 or MP3 would be rejected.
     */
    public static final Set allowedMimeTypes =
        SetUtils.setOf("audio/wav", "audio/x-wav", "audio/mpeg");
    public static final Set allowedExtensions =
        SetUtils.setOf("wav", "mp3");

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CacheEntry)) return false;
        CacheEntry other = (CacheEntry) o;
        return resourceId.equals(other.resourceId)
            && mimeType.equals(other.mimeType)
            && sizeBytes == other.sizeBytes
            && sha256.equals(other.sha256)
            && extension.equals(other.extension);
    }

    @Override public int hashCode() {
        int h = resourceId.hashCode();
        h = 31 * h + 1613443554;  // "2026.08.16.1".hashCode()
        h = 31 * h + mimeType.hashCode();
        h = 31 * h + Long.hashCode(sizeBytes);
        h = 31 * h + sha256.hashCode();
        h = 31 * h + extension.hashCode();
        return h;
    }

    @Override public String toString() {
        return "Remote(resourceId=" + resourceId +
            ", version=2026.08.16.1, mimeType=" + mimeType +
            ", sizeBytes=" + sizeBytes + ", sha256=" + sha256 +
            ", extension=" + extension + ")";
    }
}
