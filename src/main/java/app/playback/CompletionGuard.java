/*
 * Runs one Mapper action at most once, then runs the Action callbacks registered up to that point.
 * The compareAndSet on finished lets only one run call through. The callbacks list's monitor
 * orders each addCallback against the drain, so a callback either waits in the list or runs inline
 * in addCallback. Either way it runs once.
 */
package app.playback;

import app.chunking.ListUtils;
import functions.Action;
import functions.Mapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CompletionGuard {
    public final long timeout;
    public final Mapper action;
    public final AtomicBoolean finished;
    public final ArrayList callbacks;

    public CompletionGuard(long timeout, Mapper mapper) {
        this.timeout = timeout;
        this.action = mapper;
        this.finished = new AtomicBoolean(false);
        this.callbacks = new ArrayList();
    }

    public final void run(String str) {
        // Only the first caller wins here. Later calls do nothing, and their string is never
        // passed to the action.
        if (this.finished.compareAndSet(false, true)) {
            try {
                this.action.invoke(str);
            } finally {
                Iterable iterable;
                synchronized (this.callbacks) {
                    // Copying and clearing under the lock lets the callbacks run outside it.
                    // addCallback on other threads is then not held up by slow callbacks.
                    iterable = ListUtils.toList(this.callbacks);
                    this.callbacks.clear();
                }
                Iterator iterator = iterable.iterator();
                while (iterator.hasNext()) {
                    ((Action) iterator.next()).invoke();
                }
            }
        }
    }

    public final void addCallback(Action action) {
        boolean alreadyFinished;
        synchronized (this.callbacks) {
            // Reading finished under the same lock as the drain means a callback is either in the
            // list before the copy is taken or run inline below. It is never dropped.
            if (this.finished.get()) {
                alreadyFinished = true;
            } else {
                alreadyFinished = false;
                this.callbacks.add(action);
            }
        }
        // finished is set before the action starts, so a callback run here can run while the
        // action is still in progress.
        if (alreadyFinished) {
            action.invoke();
        }
    }
}
