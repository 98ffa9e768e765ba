package app.util;

import app.morning.MorningHub;

import java.io.File;

/** Housekeeping of the files the review screen shares. */
public final class MoreUtils {
    private MoreUtils() {
    }

    /**
     * Deletes share cards and share recordings (review_share_cards and review_share_audio in the
     * cache directory of a kind-19 files hub) older than a day. now is the current time when null;
     * defaults is the Kotlin default mask and changes nothing.
     */
    public static void cleanupShareCards(MorningHub files, Long now, int defaults) {
        long cutoff = (now != null ? now : System.currentTimeMillis()) - 86_400_000L;
        for (String name : new String[]{"review_share_cards", "review_share_audio"}) {
            File[] list = new File((File) files.secondary, name).listFiles();
            if (list == null) {
                continue;
            }
            for (File file : list) {
                if (file.isFile() && file.lastModified() < cutoff) {
                    file.delete();
                }
            }
        }
    }
}
