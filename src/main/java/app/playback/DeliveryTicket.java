/*
 * Holds one delivery's start time, request and policy, together with its cancelled and closed
 * flags and a single-count latch; close releases any thread waiting on that latch.
 */
package app.playback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DeliveryTicket implements AutoCloseable {
    public final long startMillis;
    public final PlaybackGuardTask request;
    public final PlaybackResultMapper policy;
    public final AtomicBoolean closed;
    public final CountDownLatch doneLatch;
    public final AtomicBoolean cancelled;

    public DeliveryTicket(ThreadPoolExecutor queue, long startMillis, PlaybackGuardTask request, PlaybackResultMapper policy) {
        // The queue is only null-checked and is not kept.
        queue.getClass();
        this.startMillis = startMillis;
        this.request = request;
        this.policy = policy;
        this.closed = new AtomicBoolean(false);
        this.doneLatch = new CountDownLatch(1);
        this.cancelled = new AtomicBoolean(false);
    }

    @Override
    public void close() {
        // The latch count is one, so the first close releases waiters and later calls change
        // nothing.
        doneLatch.countDown();
    }
}
