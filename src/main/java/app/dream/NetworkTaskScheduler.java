/*
 * Keeps two small process-wide thread pools, one for registration and one for cleanup, and a start
 * step that runs once and submits a deferred action to the cleanup pool. Every instance shares the
 * same static pools. The two flags decide whether start may run, and submission errors go to the
 * logger instead of propagating.
 */
package app.dream;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.review.CallbackAdapter;

public final class NetworkTaskScheduler {
    public static final ThreadPoolExecutor cleanupExecutor;
    public static final ThreadPoolExecutor registrationExecutor;
    public final CallbackAdapter logger;
    public final NetworkRequestTask primaryStore;
    public final Executor registrationPool;
    public final NetworkRequestTask secondaryStore;
    public final Executor cleanupPool;
    public final AtomicBoolean registered;
    public final AtomicBoolean started;

    static {
        // Each pool has no core threads, at most two workers that exit after 30 idle seconds, and
        // a 16-slot queue. When both workers are busy and the queue is full, AbortPolicy throws
        // RejectedExecutionException.
        ArrayBlockingQueue queue = new ArrayBlockingQueue(16);
        androidx.emoji2.text.a_2 factory = new androidx.emoji2.text.a_2(1, "ChenhuaNetworkRegistration");
        ThreadPoolExecutor.AbortPolicy handler = new ThreadPoolExecutor.AbortPolicy();
        TimeUnit unit = TimeUnit.SECONDS;
        registrationExecutor = new ThreadPoolExecutor(0, 2, 30L, unit, queue, factory, handler);
        ArrayBlockingQueue queue2 = new ArrayBlockingQueue(16);
        androidx.emoji2.text.a_2 factory2 = new androidx.emoji2.text.a_2(1, "ChenhuaNetworkCleanup");
        ThreadPoolExecutor.AbortPolicy handler2 = new ThreadPoolExecutor.AbortPolicy();
        TimeUnit unit2 = TimeUnit.SECONDS;
        cleanupExecutor = new ThreadPoolExecutor(0, 2, 30L, unit2, queue2, factory2, handler2);
    }

    public NetworkTaskScheduler(NetworkRequestTask primaryStore, NetworkRequestTask secondaryStore, CallbackAdapter logger) {
        ThreadPoolExecutor threadPoolExecutor = registrationExecutor;
        threadPoolExecutor.getClass();
        ThreadPoolExecutor threadPoolExecutor2 = cleanupExecutor;
        threadPoolExecutor2.getClass();
        this.primaryStore = primaryStore;
        this.secondaryStore = secondaryStore;
        this.logger = logger;
        this.registrationPool = threadPoolExecutor;
        this.cleanupPool = threadPoolExecutor2;
        this.registered = new AtomicBoolean();
        this.started = new AtomicBoolean();
    }

    public final void start() {
        // runs only once, and only after the scheduler has been started
        if (this.registered.compareAndSet(false, true) && this.started.get()) {
            // registered is claimed before started is read. A call made while started is false
            // therefore still uses up the single run, and later calls do nothing.
            Executor executor = this.cleanupPool;
            DeferredAction runnable = new DeferredAction(this, 1);
            try {
                // The deferred action is wrapped together with this scheduler before it is
                // submitted. A rejection or any other submit error goes to the logger.
                executor.execute(new androidx.activity.q_2(runnable, 4, this));
            } catch (Exception e) {
                this.logger.invoke(e);
            }
        }
    }
}
