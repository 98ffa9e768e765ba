/*
 * Downloads a packaged dream job's audio parts in parallel and checks part URLs against the
 * session. downloadParts runs the optional prepareStarter hook, validates the manifest and clears
 * the job's cache directory. It then queues one PackagePartDownloadTask per validated part and
 * waits on each future in submission order through awaitPartResult. validatedPartUrl returns null
 * for any resolved URL outside the session origin or the job's part path.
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

/**
 * Downloads every manifest part on two worker threads and returns them in SortComparator(2) order. Any
 * part that fails or runs out of time fails the whole call.
 */
public final class DreamPartDownloader {
    public static final Set<String> WAV_MIME_TYPES = SetUtils.setOf(new String[]{
            "audio/wav",
            "audio/x-wav",
            "application/octet-stream"
    });

    public final PackagePartStore appStorage;
    public final HttpRequestClient config;
    public final Action prepareStarter;
    public final Action readyChecker;

    public DreamPartDownloader(
            Context context,
            HttpRequestClient config,
            Action readyChecker,
            Action prepareStarter) {
        this.config = config;
        this.readyChecker = readyChecker;
        this.prepareStarter = prepareStarter;
        // Storage is built on the application context; requireNonNull throws if the context
        // returns none.
        appStorage = new PackagePartStore(Objects.requireNonNull(context.getApplicationContext()));
    }

    public List<TtsAudioPart> downloadParts(
            final CloudGatewayConfig session,
            final String jobId,
            List<CloudDreamAudioPartManifest> parts,
            TimeBudget deadline,
            final EventSink events) {
        if (prepareStarter != null) {
            prepareStarter.invoke();
        }
        // Tasks are created from the validated iterable, so downstream code sees only what
        // validateManifest returns, not the raw list.
        final Iterable<CloudDreamAudioPartManifest> orderedParts = AudioManifestValidator.validateManifest(parts);
        Context appContext = appStorage.context;
        CacheDirs.cleanup(appContext, "dream_package_parts", jobId, new DeferredCompletion(this, 0));
        // A new pool is made for each call; the finally block's shutdownNow interrupts any task
        // still running when a part fails or times out, so no download outlives the call.
        ExecutorService pool = Executors.newFixedThreadPool(2);
        try {
            List<Future<?>> futures =
                    new ArrayList<>(ListUtils.collectionSizeOrDefault(orderedParts));
            for (CloudDreamAudioPartManifest part : orderedParts) {
                futures.add(pool.submit(new PackagePartDownloadTask(
                        this,
                        session,
                        jobId,
                        part,
                        deadline,
                        events,
                        0
                )));
            }
            List<TtsAudioPart> downloaded = new ArrayList<>(ListUtils.collectionSizeOrDefault(futures));
            for (Future<?> future : futures) {
                // The first failing or late future throws out of this loop, and the results
                // gathered so far are dropped.
                downloaded.add((TtsAudioPart) awaitPartResult(future, deadline));
            }
            // Completion order is discarded here. Only SortComparator(2) decides the returned order.
            return ListUtils.sortedWith(downloaded, new SortComparator(2));
        } finally {
            pool.shutdownNow();
        }
    }

    public static Object awaitPartResult(Future<?> future, TimeBudget deadline) {
        try {
            try {
                // Each wait gets whatever remains of the shared deadline, floored at 1 ms: with 0
                // or -50 ms left, get still waits 1 ms and then times out.
                long timeoutMs = Math.max(1L, deadline.remainingMillis());
                return future.get(timeoutMs, TimeUnit.MILLISECONDS);
            } catch (InterruptedException interruptedException) {
                // Restores the interrupt flag that catching InterruptedException cleared, so
                // callers can still see it.
                Thread.currentThread().interrupt();
                throw new IOException("dream_package_download_interrupted", interruptedException);
            } catch (TimeoutException timeoutException) {
                future.cancel(true);
                throw new GenerationException(
                        "prepare_timeout: segment download deadline",
                        timeoutException
                );
            } catch (ExecutionException executionException) {
                // Errors and Exceptions from the task are rethrown unchanged, checked ones
                // included, via sneakyThrow; a null cause or another Throwable subtype is wrapped
                // in an IOException.
                Throwable cause = executionException.getCause();
                if (cause instanceof Error) {
                    throw cause;
                }
                if (cause instanceof Exception) {
                    throw cause;
                }
                throw new IOException(
                        "dream_package_download_failed",
                        cause == null ? executionException : cause
                );
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Only parts served from the session's own origin under this job's path are accepted
    public static String validatedPartUrl(
            CloudGatewayConfig session,
            String jobId,
            CloudDreamAudioPartManifest part) throws MalformedURLException {
        // Trailing slashes are trimmed and one is appended so the base acts as a directory when
        // relative audioUrl values are resolved.
        URL base = new URL(StringUtils.trimEnd(session.getBaseUrl(), '/') + "/");
        URL resolved = new URL(base, part.audioUrl);
        // getPort returns -1 when no port is written, so an explicit default port on one URL and
        // none on the other counts as a different origin.
        if (!Checks.areEqual(resolved.getProtocol(), base.getProtocol())
                || !Checks.areEqual(resolved.getHost(), base.getHost())
                || resolved.getPort() != base.getPort()) {
            Logger.log("dream_package_part_cross_origin");
            return null;
        }
        // For jobId j1 and partIndex 3 the path must be exactly /v1/dream/package/jobs/j1/parts/3;
        // getPath excludes the query, so a query string does not affect the match.
        String expectedPath = "/v1/dream/package/jobs/" + jobId + "/parts/" + part.partIndex;
        if (!Checks.areEqual(resolved.getPath(), expectedPath)) {
            Logger.log("dream_package_part_unexpected_path");
            return null;
        }
        return resolved.toString();
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast targets an erased type variable, so nothing is checked at runtime; the
        // RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
