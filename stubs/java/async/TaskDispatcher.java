// Stand-in for the dispatcher under kotlinx.coroutines' internal LimitedDispatcher (no public
// equivalent): only the members ActionRunnable case 5 uses.
package async;

import workers.QueueWorker;

public abstract class TaskDispatcher {
    public abstract boolean isDispatchNeeded();

    public abstract void dispatch(QueueWorker worker, Runnable block);
}
