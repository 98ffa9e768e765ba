// Stand-in for kotlinx.coroutines' internal LimitedDispatcher worker (no public equivalent):
// only the members ActionRunnable case 5 uses.
package workers;

import async.TaskDispatcher;

public abstract class QueueWorker {
    public TaskDispatcher dispatcher;

    public abstract Runnable nextTask();
}
