// Stands in for kotlinx.coroutines' internal job-state markers (no public equivalent): only the
// marker CommonUtils.runCoroutineBlock compares with.
package coroutine;

public final class CoroutineMarkers {
    /** The state returned while the coroutine waits for its children to complete. */
    public static final Object completingWaitingChildren = new Object();

    private CoroutineMarkers() {
    }
}
