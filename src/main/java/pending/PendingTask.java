package pending;

/** A task waiting in a PendingActionQueue, known by its token. */
public final class PendingTask {
    public final Object token;
    public volatile boolean cancelled;

    public PendingTask(Object token) {
        this.token = token;
    }
}
