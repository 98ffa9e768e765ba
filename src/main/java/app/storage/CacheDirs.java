package app.storage;

import android.content.Context;

import java.io.File;
import java.util.regex.Pattern;

import functions.Action;

/**
 * The per-job part folders under files/&lt;dirName&gt;: a folder is named after its job id made
 * file-name safe, as PayHelper.deleteCacheEntry names it.
 */
public final class CacheDirs {
    private CacheDirs() {
    }

    /** Deletes every job folder under files/dirName but the one of keepKey; poll runs before each. */
    public static void cleanup(Context context, String dirName, String keepKey, Action poll) {
        String keep = app.text.StringUtils.take(96, Pattern.compile("[^a-zA-Z0-9_-]").matcher(keepKey).replaceAll("_"));
        File[] children = new File(context.getApplicationContext().getFilesDir(), dirName).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (!child.getName().equals(keep)) {
                poll.invoke();
                kotlin.io.FilesKt.deleteRecursively(child);
            }
        }
    }
}
