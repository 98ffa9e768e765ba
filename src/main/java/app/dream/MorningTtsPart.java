/*
 * Value type for one audio part of a morning package, holding its index, raw bytes, format and an
 * optional file.
 */
package app.dream;

import app.runtime.Checks;

import java.io.File;
import java.util.Arrays;

/** One synthesized audio part of a morning package; the audio file may be null. */
public final class MorningTtsPart {
    public final int partIndex;
    public final byte[] audioBytes;
    public final String format;
    public final java.io.File audioFile;

    public MorningTtsPart(int partIndex, byte[] audioBytes, String format, java.io.File audioFile) {
        this.partIndex = partIndex;
        this.audioBytes = audioBytes;
        this.format = format;
        this.audioFile = audioFile;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof MorningTtsPart) {
                MorningTtsPart other = (MorningTtsPart) o;
                // Bytes are compared by content with Arrays.equals, not by array identity, so two
                // parts with equal byte contents in different arrays are equal.
                if (partIndex == other.partIndex && Arrays.equals(audioBytes, other.audioBytes) && Checks.areEqual(format, other.format)
                        && Checks.areEqual(audioFile, other.audioFile)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing the content of the bytes rather than the array reference; a
        // null audioFile adds 0.
        int result = Integer.hashCode(partIndex) * 31;
        int withFormat = androidx.activity.SharedSteps.hashObject((Arrays.hashCode(audioBytes) + result) * 31, 31, format);
        File file = this.audioFile;
        return withFormat + (file == null ? 0 : file.hashCode());
    }

    @Override
    public String toString() {
        // Prints every byte of audioBytes, so the text grows with the audio size; the label reads
        // CloudMorningTtsPart.
        return "CloudMorningTtsPart(partIndex=" + partIndex + ", audioBytes=" + Arrays.toString(audioBytes) + ", format=" + format
                + ", audioFile=" + audioFile + ")";
    }
}
