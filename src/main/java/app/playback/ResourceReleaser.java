/*
 * Holds one AutoCloseable resource that an input side and an output side share, and releases it
 * only after both sides have called markDone. It also gives the time left before a deadline set
 * 150 seconds past the target time. The two side flags and the resource slot are read and written
 * under lock. The close itself runs after the lock is released.
 */
package app.playback;

import android.content.res.TypedArray;
import android.media.MediaMetadataRetriever;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public final class ResourceReleaser {

    public final functions.Mapper callback;

    public final functions.Action provider;

    public final long deadline;

    public final Object lock;

    public Throwable failure;

    public boolean inputClosed;

    public boolean outputClosed;

    public boolean closed;

    public AutoCloseable resource;

    /**
     * targetMillis must be positive. Zero or a negative value throws with
     * local_audio_target_missing.
     */
    public ResourceReleaser(long targetMillis, @NonNull functions.Mapper callback) {
        CurrentTimeSupplier supplier = CurrentTimeSupplier.CURRENT_TIME_MILLIS;
        this.callback = callback;
        this.provider = supplier;
        if (targetMillis <= 0L) {
            androidx.activity.e_2.throwIllegalArgument("local_audio_target_missing");
            throw null;
        }
        long gracePeriod = 150000L;
        // Adds a grace period of 150000 ms, clamped so a very large target cannot overflow. For
        // example, a target of 1000 gives a deadline of 151000.
        this.deadline = targetMillis > Long.MAX_VALUE - gracePeriod ? Long.MAX_VALUE : targetMillis + gracePeriod;
        this.lock = new Object();
    }

    /** Marks one side as done; the resource is released once both sides are done. */
    public final void markDone(boolean output) {
        AutoCloseable resourceToClose;
        synchronized (this.lock) {
            if (output) {
                this.outputClosed = true;
            } else {
                this.inputClosed = true;
            }
            // The resource is taken out of the field under the lock. It is therefore closed at
            // most once, even if both sides finish at the same moment or one side reports twice.
            resourceToClose = this.outputClosed && this.inputClosed ? this.resource : null;
            if (resourceToClose != null) {
                this.resource = null;
            }
        }
        if (resourceToClose != null) {
            if (resourceToClose instanceof AutoCloseable) {
                AutoCloseable closeable = (AutoCloseable) resourceToClose;
                try {
                    // A checked exception from close reaches the caller of whichever markDone
                    // completed the pair, rethrown unchanged through sneakyThrow.
                    closeable.close();
                } catch (Exception e) {
                    throw sneakyThrow(e);
                }
            } else if (resourceToClose instanceof ExecutorService) {
                ExecutorService executor = (ExecutorService) resourceToClose;
                if (executor != ForkJoinPool.commonPool()) {
                    boolean terminated = executor.isTerminated();
                    if (!terminated) {
                        executor.shutdown();
                        boolean interrupted = false;
                        while (!terminated) {
                            try {
                                terminated = executor.awaitTermination(1L, TimeUnit.DAYS);
                            } catch (InterruptedException ex) {
                                if (!interrupted) {
                                    executor.shutdownNow();
                                    interrupted = true;
                                }
                            }
                        }
                        if (interrupted) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            } else if (resourceToClose instanceof TypedArray) {
                ((TypedArray) resourceToClose).recycle();
            } else if (resourceToClose instanceof MediaMetadataRetriever) {
                try { ((MediaMetadataRetriever) resourceToClose).release(); } catch (java.io.IOException e) { androidx.activity.e_2.rethrow(e); }
            } else if (resourceToClose instanceof android.media.MediaDrm) {
                ((android.media.MediaDrm) resourceToClose).release();
            } else {
                androidx.activity.e_2.throwIllegalArgument();
            }
        }
    }

    public final long remainingMillis(long nowMillis) {
        // Gives the milliseconds left, or 0 once now has reached the deadline. For example,
        // deadline 151000 gives 1000 at now 150000 and 0 at now 160000.
        Long boundedResult = this.deadline <= nowMillis ? 0L : Long.valueOf(this.deadline - nowMillis);
        boundedResult = boundedResult == null ? (Long) null : (boundedResult > 0L ? 1 : (boundedResult == 0L ? 0 : -1)) < 0 ? (Long) null : boundedResult;
        return boundedResult != null ? boundedResult : Long.MAX_VALUE;
    }

    /** Rethrows a checked exception without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
