package playback;

import kotlin.jvm.functions.Function1;

/** At most one pending task; a new generation drops it, and onCancelled gets the dropped task's token. */
public final class PendingActionQueue {
    public final Object lock = new Object();
    public long generation;
    public Object pending;
    public final Function1 onCancelled;

    public PendingActionQueue(Function1 onCancelled) {
        this.onCancelled = onCancelled;
    }
}
