/*
 * Creates daemon threads named after name plus a per-factory counter; being daemons, they do not
 * keep the process alive.
 */
package androidx.emoji2.text;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Thread factory of the app's pools: daemon threads named "name-1", "name-2", … */
public final class a_2 implements ThreadFactory {
    public final int kind;
    public final String name;
    private final AtomicInteger count = new AtomicInteger();

    public a_2(int kind, String name) {
        this.kind = kind;
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // incrementAndGet starts at 1 and is atomic, so concurrent calls never share a number:
        // "io-1", "io-2", and so on.
        Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
