/*
 * Thread factory with two naming schemes, chosen by mode. Mode 0 logs a trace line for each thread
 * and names them "MspTaskHelper NEW #1", "#2" and so on. Every other mode names threads
 * "arch_disk_io_" plus a counter, which starts at 0 for mode 1 and at 1 for any other mode.
 */
package app.task;

import support.AppUtils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    public final int mode;
    public final AtomicInteger counter;

    public NamedThreadFactory(int mode) {
        this.mode = mode;
        switch (mode) {
            case 1:
                this.counter = new AtomicInteger(0);
                break;
            default:
                this.counter = new AtomicInteger(1);
                break;
        }
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (mode) {
            case 0: {
                AtomicInteger counter = this.counter;
                AppUtils.trace("TaskHelper", "newThread create coreSize=4 kat=2");
                // getAndIncrement on the atomic counter gives each thread a unique number even
                // when threads are created concurrently.
                return new Thread(runnable, "MspTaskHelper NEW #" + counter.getAndIncrement());
            }
            default: {
                Thread thread = new Thread(runnable);
                thread.setName("arch_disk_io_" + this.counter.getAndIncrement());
                return thread;
            }
        }
    }
}
