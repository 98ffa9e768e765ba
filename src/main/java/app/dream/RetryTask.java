package app.dream;

import java.io.File;

import app.dream3.DreamUtils;
import functions.Action;
import functions.Mapper;

/**
 * Renders one package into a file of the run's working folder named after the cache key, so a
 * retry with the same key reuses a complete render instead of mixing again. The folder is the
 * run's own (dream/temp_&lt;owner&gt; or morning_runs/&lt;owner&gt;), which the audio cleanup prunes.
 */
public final class RetryTask {
    public final PackageFetcher fetcher;
    public final String kind;
    public final String cacheKey;
    public final Action budgetCheck;
    public final Mapper render;

    public RetryTask(PackageFetcher fetcher, String kind, String jobId, String cacheKey, Action budgetCheck, Mapper render, int variant) {
        this.fetcher = fetcher;
        this.kind = kind;
        this.cacheKey = cacheKey;
        this.budgetCheck = budgetCheck;
        this.render = render;
    }

    public final File get() {
        AudioCacheManager cache = new AudioCacheManager(fetcher.appContext);
        File runDir = kind.equals("dream") ? cache.createTempDir(fetcher.ownerKey)
                : new File(cache.morningRunsDir(), AudioCacheManager.sanitizeName(fetcher.ownerKey));
        File target = new File(new File(runDir, "complete_" + DreamUtils.sha1Hex(cacheKey)), "package.wav");
        if (target.isFile() && app.dream.support.DreamUtils.validatePcmWavFile(target).valid) {
            return target;
        }
        budgetCheck.invoke();
        target.getParentFile().mkdirs();
        render.invoke(target);
        budgetCheck.invoke();
        return target;
    }
}
