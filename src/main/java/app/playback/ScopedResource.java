/*
 * Holds at most one AutoCloseable, created lazily by a factory Action, with its flags guarded by
 * the object's lock. acquire claims the single creation under the lock, then runs the factory
 * outside it. close marks the holder closed and releases whatever resource was stored. If close
 * lands while the factory is still running, acquire releases the new resource itself and throws
 * CancellationException. Failures, checked or not, are rethrown unchanged.
 */
package app.playback;

import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import functions.Action;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public final class ScopedResource implements AutoCloseable {
    public final Action volume;
    /**
     * Set by the first acquire. While the holder is open, later calls return at once, whether or
     * not the factory has finished.
     */
    public boolean acquireStarted;
    /**
     * Set by close or by a failed factory call; once it is true, acquire throws.
     */
    public boolean closed;
    /**
     * Stored only when the factory returns while the holder is open. close takes it and clears it
     * under the lock.
     */
    public AutoCloseable resource;

    public ScopedResource(Action factory) {
        this.volume = factory;
    }

    public final void acquire() {
        try {
            // Only the flags are touched under the lock, so close is never blocked by a slow
            // factory.
            synchronized (this) {
                if (this.closed) {
                    throw new CancellationException("execution_resource_closed");
                } else if (this.acquireStarted) {
                    return;
                } else {
                    this.acquireStarted = true;
                }
            }
            AutoCloseable completeVolume;
            try {
                completeVolume = (AutoCloseable) this.volume.invoke();
            } catch (Throwable error) {
                // A failing factory closes the holder for good, so no later acquire retries it.
                synchronized (this) {
                    this.closed = true;
                }
                throw error;
            }
            boolean brightness = false;
            synchronized (this) {
                if (this.closed) {
                    brightness = true;
                } else {
                    this.resource = completeVolume;
                }
            }
            if (brightness) {
                // Closed while the resource was being created: release it right away.
                if (completeVolume instanceof AutoCloseable) {
                    completeVolume.close();
                } else if (completeVolume instanceof ExecutorService) {
                    ExecutorService service = (ExecutorService) completeVolume;
                    // The common pool is left running. Any other executor is shut down and
                    // awaited; the first interrupt triggers shutdownNow, and the interrupt flag is
                    // restored afterwards.
                    if (service != ForkJoinPool.commonPool()) {
                        boolean terminated = service.isTerminated();
                        if (!terminated) {
                            service.shutdown();
                            boolean interrupted = false;
                            while (!terminated) {
                                try {
                                    terminated = service.awaitTermination(1L, TimeUnit.DAYS);
                                } catch (InterruptedException e) {
                                    if (!interrupted) {
                                        service.shutdownNow();
                                        interrupted = true;
                                    }
                                }
                            }
                            if (interrupted) {
                                Thread.currentThread().interrupt();
                            }
                        }
                    }
                } else if (completeVolume instanceof TypedArray) {
                    ((TypedArray) completeVolume).recycle();
                } else if (completeVolume instanceof MediaMetadataRetriever) {
                    ((MediaMetadataRetriever) completeVolume).release();
                } else if (completeVolume instanceof MediaDrm) {
                    ((MediaDrm) completeVolume).release();
                } else {
                    androidx.activity.e_2.throwIllegalArgument();
                    return;
                }
                // Even after releasing its resource, the caller learns that the acquire did not
                // succeed.
                throw new CancellationException("execution_resource_closed_during_acquire");
            }
        } catch (Throwable failure) {
            throw sneakyThrow(failure);
        }
    }

    /**
     * Marks the holder closed first, so an acquire still running releases its own result. The
     * stored resource is swapped out under the lock and released outside it, so a second close
     * finds null and does nothing.
     */
    @Override
    public final void close() throws Exception {
        AutoCloseable progressRing;
        synchronized (this) {
            this.closed = true;
            progressRing = this.resource;
            this.resource = null;
        }
        // Null when acquire never ran, when the factory is still running, or when close already
        // ran.
        if (progressRing != null) {
            if (progressRing instanceof AutoCloseable) {
                progressRing.close();
            } else if (progressRing instanceof ExecutorService) {
                ExecutorService service = (ExecutorService) progressRing;
                if (service != ForkJoinPool.commonPool()) {
                    boolean terminated = service.isTerminated();
                    if (!terminated) {
                        service.shutdown();
                        boolean interrupted = false;
                        while (!terminated) {
                            try {
                                terminated = service.awaitTermination(1L, TimeUnit.DAYS);
                            } catch (InterruptedException e) {
                                if (!interrupted) {
                                    service.shutdownNow();
                                    interrupted = true;
                                }
                            }
                        }
                        if (interrupted) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            } else if (progressRing instanceof TypedArray) {
                ((TypedArray) progressRing).recycle();
            } else if (progressRing instanceof MediaMetadataRetriever) {
                ((MediaMetadataRetriever) progressRing).release();
            } else if (progressRing instanceof MediaDrm) {
                ((MediaDrm) progressRing).release();
            } else {
                androidx.activity.e_2.throwIllegalArgument();
            }
        }
    }

    // Rethrows the throwable unchanged, checked or not.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
