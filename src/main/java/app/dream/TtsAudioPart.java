/*
 * A value for one audio part: its index, optional in-memory bytes, format, URL, etag and optional
 * local file. Equality and hashing cover every field, with the byte array compared by content.
 */
package app.dream;

import java.io.File;
import java.util.Arrays;

import util.Equality;

public final class TtsAudioPart {
    public final byte[] audioBytes;
    public final String audioUrl;
    public final File audioFile;
    public final int partIndex;
    public final String etag;
    public final String format;

    public TtsAudioPart(int partIndex, byte[] audioBytes, String format, String audioUrl, String etag, File audioFile) {
        // audioUrl and etag must be non-null. The other reference fields have no check.
        audioUrl.getClass();
        etag.getClass();
        this.partIndex = partIndex;
        // The array is stored as passed, not copied, so later writes by the caller are visible
        // through this object.
        this.audioBytes = audioBytes;
        this.format = format;
        this.audioUrl = audioUrl;
        this.etag = etag;
        this.audioFile = audioFile;
    }

    public final String getAudioUrl() {
        return this.audioUrl;
    }

    public final String getEtag() {
        return this.etag;
    }

    public final String getFormat() {
        return this.format;
    }

    public final int getPartIndex() {
        return this.partIndex;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof TtsAudioPart) {
                TtsAudioPart audioPart = (TtsAudioPart) obj;
                // Arrays are compared by content, as hashCode hashes them.
                if (this.partIndex == audioPart.partIndex && Arrays.equals(this.audioBytes, audioPart.audioBytes) && Equality.areEqual(this.format, audioPart.format) && Equality.areEqual(this.audioUrl, audioPart.audioUrl) && Equality.areEqual(this.etag, audioPart.etag) && Equality.areEqual(this.audioFile, audioPart.audioFile)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Arrays.hashCode hashes the array by content, so two equal arrays give equal hashes,
        // consistent with equals.
        int hashCode = (Arrays.hashCode(this.audioBytes) + (Integer.hashCode(this.partIndex) * 31)) * 31;
        int hash = androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashObject(androidx.activity.SharedSteps.hashObject(hashCode, 31, this.format), 31, this.audioUrl), 31, this.etag);
        File file = this.audioFile;
        // A null file adds 0 to the hash.
        return hash + (file == null ? 0 : file.hashCode());
    }

    @Override
    public final String toString() {
        // The string includes every byte of audioBytes, so its length grows with the size of the
        // audio.
        return "CloudDreamTtsPart(partIndex=" + this.partIndex + ", audioBytes=" + Arrays.toString(this.audioBytes) + ", format=" + this.format
                + ", audioUrl=" + this.audioUrl + ", etag=" + this.etag + ", audioFile=" + this.audioFile + ")";
    }
}
