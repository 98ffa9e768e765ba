/*
 * Mutable state of one deferred result: listeners, value or failure, completion flags and a
 * resolver.
 */
package app.dream;

public final class DeferredResult {
    public PickupNetworkState listeners = new PickupNetworkState(31);
    public boolean done;
    public Object value;
    public Throwable failure;
    public boolean cancelled;
    public final TaskPair resolver;
    public NetworkTaskScheduler completer;

    public DeferredResult(PendingRequestSlot owner) {
        // Starts as cancelled whenever the owning slot is not cacheable.
        cancelled = !owner.cacheable;
        resolver = new TaskPair(owner, this);
    }
}
