/*
 * A Comparator whose order is chosen by sortMode: files by modification time, several part types
 * by partIndex, or map entries by lower-cased key.
 */
package app.dream;

import java.io.File;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

import app.dream.support.PayHelper;

public final class SortComparator implements Comparator {
    public final int sortMode;

    public SortComparator(int i) {
        this.sortMode = i;
    }

    @Override
    public final int compare(Object a, Object b) {
        switch (this.sortMode) {
            // Modes 0, 7, 8 and 11 swap the arguments so newer files come first, while modes 9 and
            // 10 put older files first. An argument of a type other than the one the mode expects
            // throws ClassCastException.
            case 0:
                return PayHelper.compareNullable(((File) b).lastModified(), ((File) a).lastModified());
            // Modes 1 to 6 sort parts by ascending partIndex, each mode for the type it casts to.
            case 1:
                return PayHelper.compareNullable(((CloudDreamAudioPartManifest) a).partIndex, ((CloudDreamAudioPartManifest) b).partIndex);
            case 2:
                return PayHelper.compareNullable(((TtsAudioPart) a).partIndex, ((TtsAudioPart) b).partIndex);
            case 3:
                return PayHelper.compareNullable(((TtsAudioPart) a).partIndex, ((TtsAudioPart) b).partIndex);
            case 4:
                return PayHelper.compareNullable(((CloudMorningAudioPartManifest) a).partIndex, ((CloudMorningAudioPartManifest) b).partIndex);
            case 5:
                return PayHelper.compareNullable(((MorningTtsPart) a).partIndex, ((MorningTtsPart) b).partIndex);
            case 6:
                return PayHelper.compareNullable(((MorningTtsPart) a).partIndex, ((MorningTtsPart) b).partIndex);
            case 7:
                return PayHelper.compareNullable(((File) b).lastModified(), ((File) a).lastModified());
            case 8:
                return PayHelper.compareNullable(((File) b).lastModified(), ((File) a).lastModified());
            case 9:
                return PayHelper.compareNullable(((File) a).lastModified(), ((File) b).lastModified());
            case 10:
                return PayHelper.compareNullable(((File) a).lastModified(), ((File) b).lastModified());
            case 11:
                return PayHelper.compareNullable(((File) b).lastModified(), ((File) a).lastModified());
            default:
                // map entries ordered by key, ignoring case
                String lowerCase = ((String) ((Map.Entry) a).getKey()).toLowerCase(Locale.ROOT);
                lowerCase.getClass();
                String lowerCase2 = ((String) ((Map.Entry) b).getKey()).toLowerCase(Locale.ROOT);
                lowerCase2.getClass();
                // Locale.ROOT keeps the order the same under every device locale. Keys must be
                // non-null Strings.
                return PayHelper.compareNullable(lowerCase, lowerCase2);
        }
    }
}
