/*
 * Runs submitted tasks on one lazily created, process-wide thread pool whose threads come from
 * NamedThreadFactory mode 0.
 */
package app.task;

import support.AppUtils;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class TaskExecutor {
    public static volatile ThreadPoolExecutor executor = null;

    static {
        try {
            if (executor != null) executor.allowCoreThreadTimeOut(true);
        } catch (Throwable error) {
            AppUtils.logException(error);
        }
    }

    public static void submit(Runnable task) {
        if (executor == null) {
            synchronized (TaskExecutor.class) {
                // The second null check under the class lock means concurrent first calls create
                // only one pool.
                if (executor == null) {
                    // The pool has four core threads, a maximum of 32 and a 2 s keep-alive.
                    // Because the queue is unbounded, extra tasks wait in it instead of raising
                    // the thread count above four. Core threads also time out, so an idle pool
                    // holds no threads.
                    executor = new ThreadPoolExecutor(4, 32, 2L, TimeUnit.SECONDS, new LinkedBlockingDeque(), new NamedThreadFactory(0));
                    executor.allowCoreThreadTimeOut(true);
                }
            }
        }
        executor.execute(task);
    }
}
