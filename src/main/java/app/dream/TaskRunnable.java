/*
 * Runs a wrapped Function0, with behavior chosen by kind. Kind 0 catches any Throwable and counts
 * failures in EventTelemetry.droppedEvents instead of rethrowing. Every other kind calls the
 * action directly, so its exceptions reach the thread running this Runnable.
 */
package app.dream;

import cn.alravio.chenhua.ChenhuaPlaybackService;

import kotlin.jvm.functions.Function0;

import java.util.concurrent.ThreadPoolExecutor;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Function0 task;

    public TaskRunnable(Function0 action, int kind) {
        this.kind = kind;
        this.task = action;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Function0 action = this.task;
        switch (kind) {
            case 0: {
                Object outcome;
                try {
                    // Catching Throwable absorbs errors as well as exceptions, and the returned
                    // value is discarded either way.
                    outcome = action.invoke();
                } catch (Throwable e) {
                    outcome = new app.tuple.Failure(e);
                }
                // count tasks that ended with an exception
                if (app.tuple.Result.exceptionOrNull(outcome) != null) {
                    EventTelemetry.droppedEvents.incrementAndGet();
                }
                return;
            }
            case 1:
                ThreadPoolExecutor threadPoolExecutor = ChenhuaPlaybackService.playbackExecutor;
                action.invoke();
                return;
            case 2:
                action.invoke();
                return;
            default:
                action.invoke();
                return;
        }
    }
}
