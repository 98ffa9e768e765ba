// Stands in for kotlinx.coroutines' internal CompletedExceptionally (a failed completion):
// only the members CommonUtils.runCoroutineBlock uses.
package coroutine;

public class ChainLink {
    public final Throwable cause;
    public final boolean handled;

    public ChainLink(Throwable cause, boolean handled) {
        this.cause = cause;
        this.handled = handled;
    }
}
