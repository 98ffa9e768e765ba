/*
 * Downloads the audio parts of a morning package job in parallel and returns them sorted.
 * downloadParts runs the optional fallbackProvider, validates the manifests and clears the job's
 * part cache directory. It then submits one PackagePartDownloadTask per manifest to a two-thread
 * pool and collects each result through getWithTimeout against one shared TimeBudget.
 * validatePartUrl restricts part URLs to the gateway's origin and the job's own part path.
 */
package app.dream;

import app.chunking.SetUtils;
import app.text.StringUtils;
import android.content.Context;

import app.chunking.ListUtils;
import functions.Action;
import app.logging.Logger;
import app.runtime.Checks;
import app.storage.CacheDirs;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** Downloads the audio parts of a morning package concurrently and orders them. */
public final class MorningPackageDownloader {
    public static final Set<String> AUDIO_MIME_TYPES = SetUtils.setOf(new String[]{
            "audio/wav", "audio/x-wav", "application/octet-stream"});

    public final HttpRequestClient settings;
    public final Action cacheProvider;
    public final Action fallbackProvider;
    public final PackagePartStore2 fileStore;

    public MorningPackageDownloader(Context applicationContext, HttpRequestClient settings,
                                    Action cacheProvider, Action fallbackProvider) {
        this.settings = settings;
        this.cacheProvider = cacheProvider;
        this.fallbackProvider = fallbackProvider;
        // Uses the application context rather than the one passed in; requireNonNull throws when
        // getApplicationContext returns null.
        this.fileStore = new PackagePartStore2(Objects.requireNonNull(applicationContext.getApplicationContext()));
    }

    /**
     * Waits for the remaining budget but never less than 1 ms, so an exhausted budget of 0 or -50
     * still gives the task one millisecond. An interrupt restores the thread's interrupt flag and
     * becomes an IOException. A timeout cancels the task and becomes a GenerationException. An
     * ExecutionException's cause is rethrown as is when it is an Error or Exception, and wrapped
     * otherwise.
     */
    public static Object getWithTimeout(Future<?> future, TimeBudget timeBudget) {
        try {
            try {
                long remainingMillis = timeBudget.remainingMillis();
                return future.get(remainingMillis < 1L ? 1L : remainingMillis, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IOException("morning_package_download_interrupted", e);
            } catch (TimeoutException e) {
                future.cancel(true);
                throw new GenerationException("prepare_timeout: segment download deadline", e);
            } catch (ExecutionException e) {
                Throwable cause = e.getCause();
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                if (cause instanceof Exception) {
                    Exception checked = (Exception) cause;
                    throw checked;
                }
                throw new IOException("morning_package_download_failed", cause != null ? cause : e);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Resolves a part URL against the gateway base URL; it is accepted only on the same origin and on the
     * expected job part path, else null is returned.
     */
    public static String validatePartUrl(CloudGatewayConfig config, String jobId, CloudMorningAudioPartManifest manifest) throws MalformedURLException {
        // Trailing slashes are trimmed and exactly one is added, so the base acts as a directory
        // when a relative audioUrl is resolved against it.
        String baseUrl = StringUtils.trimEnd(config.getBaseUrl(), '/') + "/";
        URL expectedBase = new URL(baseUrl);
        URL partUrl = new URL(expectedBase, manifest.audioUrl);
        // URL.getPort returns -1 when no port is written, so an explicit default port on only one
        // side counts as a different origin.
        if (!Checks.areEqual(partUrl.getProtocol(), expectedBase.getProtocol())
                || !Checks.areEqual(partUrl.getHost(), expectedBase.getHost())
                || partUrl.getPort() != expectedBase.getPort()) {
            Logger.report("morning_package_part_cross_origin");
            return null;
        }
        String expectedPath = "/v1/morning/package/jobs/" + jobId + "/parts/" + manifest.partIndex;
        // getPath excludes any query string, so a query does not affect this match. The part index
        // comes from the manifest, so a URL naming another part of the same job is refused.
        if (!Checks.areEqual(partUrl.getPath(), expectedPath)) {
            Logger.report("morning_package_part_unexpected_path");
            return null;
        }
        return partUrl.toString();
    }

    public List<MorningTtsPart> downloadParts(
            CloudGatewayConfig config, String jobId, List<CloudMorningAudioPartManifest> manifests,
            TimeBudget timeBudget, EventSink progressLog) {
        if (fallbackProvider != null) {
            fallbackProvider.invoke();
        }
        Iterable<CloudMorningAudioPartManifest> validatedManifests = AudioManifestValidator2.validateAudioManifest(manifests);
        CallbackRunner cleanupCallback = new CallbackRunner(this, 0);
        CacheDirs.cleanup(fileStore.context, "morning_package_parts", jobId, cleanupCallback);
        // Results are read in submission order. The first failure or timeout ends the loop, and
        // shutdownNow in the finally block then interrupts the tasks still running.
        ExecutorService pool = Executors.newFixedThreadPool(2);
        try {
            List<Future<?>> futures = new ArrayList<>(ListUtils.collectionSizeOrDefault(validatedManifests));
            for (CloudMorningAudioPartManifest manifest : validatedManifests) {
                futures.add(pool.submit(
                        new PackagePartDownloadTask(this, config, jobId, manifest, timeBudget, progressLog, 1)));
            }
            List<MorningTtsPart> downloaded = new ArrayList<>(ListUtils.collectionSizeOrDefault(futures));
            for (Future<?> future : futures) {
                downloaded.add((MorningTtsPart) getWithTimeout(future, timeBudget));
            }
            return ListUtils.sortedWith(downloaded, new SortComparator(5));
        } finally {
            pool.shutdownNow();
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
