/*
 * Value pair of a piece of prepared content, which can be of any type and null, and its audio
 * file. equals and hashCode cover both.
 */
package app.dream;


import kotlin.jvm.internal.Intrinsics;
import java.io.File;

public final class PreparedPackage {
    public final Object content;

    public final File audioFile;

    public PreparedPackage(Object content, File audioFile) {
        this.content = content;
        this.audioFile = audioFile;
    }

    public final File getAudioFile() {
        return audioFile;
    }

    public final Object getContent() {
        return content;
    }

    @Override
    public boolean equals(Object other) {
        boolean equal;
        if (this != other) {
            if (!(other instanceof PreparedPackage)) {
                equal = false;
                return equal;
            }
            PreparedPackage that = (PreparedPackage) other;
            if (!(Intrinsics.areEqual(content, that.content))) {
                equal = false;
                return equal;
            }
            // audioFile is compared with equals directly, so it must be non-null. content may be
            // null on either side.
            if (!audioFile.equals(that.audioFile)) {
                equal = false;
                return equal;
            }
            return true;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        int hashCode;
        if (content == null) {
            hashCode = 0;
        } else {
            hashCode = content.hashCode();
        }
        // Null content contributes 0. For example, null content yields just audioFile.hashCode().
        return hashCode * 31 + audioFile.hashCode();
    }

    @Override
    public String toString() {
        return "PreparedPackage(content=" + content + ", audioFile=" + audioFile + ")";
    }
}
