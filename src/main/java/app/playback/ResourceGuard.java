/*
 * Pairs a resource with its release action so that try-with-resources or a manual close frees it.
 */
package app.playback;

import java.util.concurrent.atomic.AtomicBoolean;

import app.briefing.DispatchAction;

public final class ResourceGuard implements AutoCloseable {
    public final Object resource;
    public final DispatchAction release;
    public final AtomicBoolean closed;

    public ResourceGuard(Object obj, DispatchAction runnable) {
        this.resource = obj;
        this.release = runnable;
        this.closed = new AtomicBoolean(false);
    }

    @Override
    public final void close() {
        // compareAndSet allows only the first close to run the release action, even when several
        // threads close at once.
        if (this.closed.compareAndSet(false, true)) {
            this.release.invoke();
        }
    }
}
