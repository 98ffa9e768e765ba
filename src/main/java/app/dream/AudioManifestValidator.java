/*
 * Checks a list of audio part manifests before use. The parts are sorted, their byte lengths are
 * checked against per-part and total limits, then the count, URL, length and format of each part
 * are checked, and finally the part indexes must form 1 to n. The first failing check logs one of
 * two event keys and the result is null; otherwise the sorted list is returned.
 */
package app.dream;

import app.text.StringUtils;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.chunking.ListUtils;
import app.dream.support.CipherUtils;
import app.logging.Logger;
import app.ranges.IntRange2;

public abstract class AudioManifestValidator {
    /**
     * Formats are matched after lowercasing with Locale.ROOT, so "WAV" passes as well as "wav".
     */
    public static final Set audioExtensions = app.chunking.SetUtils.setOf("wav");

    /**
     * Returns the parts in SortComparator(1) order, or null after logging a reason. A null input is not
     * handled.
     */
    public static List validateManifest(List list) {
        List sortedParts = ListUtils.sortedWith(list, new SortComparator(1));
        ArrayList byteLengths = new ArrayList(ListUtils.collectionSizeOrDefault(sortedParts));
        Iterator iterator = sortedParts.iterator();
        while (iterator.hasNext()) {
            byteLengths.add(Long.valueOf(((CloudDreamAudioPartManifest) iterator.next()).byteLength));
        }
        Iterator lengthIterator = byteLengths.iterator();
        long totalBytes = 0;
        // Each part may hold at most 16 MiB and all parts together at most 32 MiB.
        while (lengthIterator.hasNext()) {
            long byteLength = ((Number) lengthIterator.next()).longValue();
            // The total is tested as totalBytes > limit - byteLength so the sum never overflows;
            // with three 12 MiB parts, the third fails since 24 MiB exceeds 32 - 12 = 20 MiB.
            if (byteLength <= 0 || byteLength > 16777216 || totalBytes > 33554432 - byteLength) {
                Logger.log("dream_package_audio_manifest_too_large");
                return null;
            }
            totalBytes += byteLength;
        }
        // An empty list passes the size loop and is rejected here, as is a list of more than 32
        // parts.
        if (!sortedParts.isEmpty() && sortedParts.size() <= 32) {
            if (!sortedParts.isEmpty()) {
                Iterator partIterator = sortedParts.iterator();
                while (partIterator.hasNext()) {
                    CloudDreamAudioPartManifest audioPartManifest = (CloudDreamAudioPartManifest) partIterator.next();
                    if (StringUtils.isBlank(audioPartManifest.audioUrl) || audioPartManifest.byteLength <= 0 || !audioExtensions.contains(audioPartManifest.format.toLowerCase(Locale.ROOT))) {
                        Logger.log("dream_package_missing_audio_manifest");
                        return null;
                    }
                }
            }
            ArrayList partIndexes = new ArrayList(ListUtils.collectionSizeOrDefault(sortedParts));
            Iterator indexIterator = sortedParts.iterator();
            while (indexIterator.hasNext()) {
                partIndexes.add(Integer.valueOf(((CloudDreamAudioPartManifest) indexIterator.next()).partIndex));
            }
            // Part indexes must run 1, 2, ..., n without gaps.
            if (partIndexes.equals(ListUtils.toList(new IntRange2(1, sortedParts.size(), 1)))) {
                return sortedParts;
            }
        }
        Logger.log("dream_package_missing_audio_manifest");
        return null;
    }
}
