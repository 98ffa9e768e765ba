/*
 * Checks a list of morning audio part manifests and returns it sorted, or logs a reason and
 * returns null. It sorts with SortComparator(4), then checks each byteLength and their running
 * sum, then the part count and each part's readiness, and finally requires part indices to run
 * 1..n in the sorted order.
 */
package app.dream;

import app.text.StringUtils;
import app.chunking.ListUtils;
import app.dream.support.CipherUtils;
import app.logging.Logger;
import app.ranges.IntRange2;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public abstract class AudioManifestValidator2 {
    public static final Set WAV_EXTENSIONS = app.chunking.SetUtils.setOf("wav");

    public static List validateAudioManifest(List list) {
        // Fails with a NullPointerException on a null list before any sorting.
        list.getClass();
        List sorted = ListUtils.sortedWith(list, new SortComparator(4));
        ArrayList sizes = new ArrayList(ListUtils.collectionSizeOrDefault(sorted));
        Iterator it = sorted.iterator();
        while (it.hasNext()) {
            sizes.add(Long.valueOf(((app.dream.CloudMorningAudioPartManifest) it.next()).byteLength));
        }
        long total = 0;
        Iterator it2 = sizes.iterator();
        while (it2.hasNext()) {
            long size = ((Number) it2.next()).longValue();
            // Each part must be 1 byte to 16 MiB and the total at most 32 MiB; comparing total
            // against 33554432 - size avoids overflow. Two 16777216-byte parts sum to exactly
            // 33554432 and pass; one more byte fails.
            if (size <= 0 || size > 16777216 || total > 33554432 - size) {
                Logger.log("morning_package_audio_manifest_too_large");
                return null;
            }
            total += size;
        }
        // An empty list, or one with more than 32 parts, falls through to the missing-manifest log
        // at the end.
        if (!sorted.isEmpty() && sorted.size() <= 32) {
            if (!sorted.isEmpty()) {
                Iterator it3 = sorted.iterator();
                while (it3.hasNext()) {
                    app.dream.CloudMorningAudioPartManifest cloudMorningAudioPartManifest = (app.dream.CloudMorningAudioPartManifest) it3.next();
                    // Formats are lowercased with Locale.ROOT before the lookup, so "WAV" passes
                    // as well as "wav".
                    if (!cloudMorningAudioPartManifest.ready || StringUtils.isBlank(cloudMorningAudioPartManifest.audioUrl) || cloudMorningAudioPartManifest.byteLength <= 0 || !WAV_EXTENSIONS.contains(cloudMorningAudioPartManifest.format.toLowerCase(Locale.ROOT))) {
                        Logger.log("morning_package_missing_audio_manifest");
                        return null;
                    }
                }
            }
            // Parts must be numbered 1..n without gaps.
            ArrayList indices = new ArrayList(ListUtils.collectionSizeOrDefault(sorted));
            Iterator it4 = sorted.iterator();
            while (it4.hasNext()) {
                indices.add(Integer.valueOf(((app.dream.CloudMorningAudioPartManifest) it4.next()).partIndex));
            }
            // Compared against the sorted order, so [1,2,3] passes while [0,1,2], [1,3,4] or a
            // duplicate [1,1,2] fails.
            if (indices.equals(ListUtils.toList(new IntRange2(1, sorted.size(), 1)))) {
                return sorted;
            }
        }
        Logger.log("morning_package_missing_audio_manifest");
        return null;
    }
}
