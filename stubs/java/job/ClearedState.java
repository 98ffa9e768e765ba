// Stands in for kotlinx.coroutines' internal scope coroutine (no public equivalent): only the
// completion step CommonUtils.runCoroutineBlock calls.
package job;

public abstract class ClearedState {
    /** Completes with the given result; returns the new state or CoroutineMarkers.completingWaitingChildren. */
    public abstract Object tryComplete(Object result);
}
