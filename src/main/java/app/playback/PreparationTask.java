/*
 * Runnable that prepares one part on a worker thread and renames the thread after the part owner
 * and scheduled time while it works. It passes the scope, session, flag, service and completion
 * pieces to the PreparationExecution as a PartPreparationTask. Afterwards it always closes the
 * repeating scope. Unless the shared flag was set during preparation, it posts a
 * ServiceStopRunnable to the service's main handler. The thread's original name is restored at the
 * end.
 */
package app.playback;

import android.os.Handler;
import android.util.Log;

import app.dream.PartPreparationTask;
import app.lang.BooleanFlag;

import cn.alravio.chenhua.PreparationExecutionService;

import java.util.concurrent.atomic.AtomicReference;

public final class PreparationTask implements Runnable {
    public final MediaSession request;
    public final ScheduledRun runState;
    public final PreparationExecution runner;
    public final RepeatingTaskScope guard;
    public final PreparationExecutionService service;
    public final ManagedWorkScope context;
    public final PendingCommandHolder completion;
    public final PrepareTask cleanup;

    public PreparationTask(MediaSession mediaSession, ScheduledRun scheduledRun, PreparationExecution preparationExecution, RepeatingTaskScope repeatingTaskScope, PreparationExecutionService preparationExecutionService, ManagedWorkScope managedWorkScope, PendingCommandHolder pendingCommandHolder, PrepareTask prepareTask) {
        this.request = mediaSession;
        this.runState = scheduledRun;
        this.runner = preparationExecution;
        this.guard = repeatingTaskScope;
        this.service = preparationExecutionService;
        this.context = managedWorkScope;
        this.completion = pendingCommandHolder;
        this.cleanup = prepareTask;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PreparationExecution preparationExecution = this.runner;
        RepeatingTaskScope repeatingTaskScope = this.guard;
        PreparationExecutionService preparationExecutionService = this.service;
        Handler handler = preparationExecutionService.mainHandler;
        ManagedWorkScope managedWorkScope = this.context;
        PendingCommandHolder pendingCommandHolder = this.completion;
        PrepareTask prepareTask = this.cleanup;
        AtomicReference currentService = PreparationExecutionService.currentService;
        Thread currentThread = Thread.currentThread();
        String name = currentThread.getName();
        MediaSession mediaSession = this.request;
        // Example: owner id p1 with scheduledAtMillis 1000 gives prepare-p1-1000. The old name is
        // saved first so the finally block can put it back.
        currentThread.setName("prepare-" + mediaSession.getKey().ownerId + "-" + this.runState.scheduledAtMillis);
        // Starts false and is handed to the PartPreparationTask. The finally block reads it after
        // preparation to decide whether a completion still has to be posted.
        BooleanFlag booleanFlag = new BooleanFlag(0);
        try {
            preparationExecution.execute(new PartPreparationTask(managedWorkScope, repeatingTaskScope, mediaSession, booleanFlag, preparationExecutionService, pendingCommandHolder, prepareTask, 2));
        } catch (Exception e) {
            // The exception is logged and not rethrown, and the return still runs finally, so
            // cleanup and completion happen on failure too.
            if (repeatingTaskScope.canRun()) {
                // A failure is logged only while canRun() still returns true, so failures after
                // the scope stopped are not logged.
                String partId = mediaSession.getKey().ownerId;
                Log.e("PreparationTask", "Preparation failed for part " + partId, e);
            }
            return;
        } finally {
            // Runs after both success and failure, and before the completion is posted.
            repeatingTaskScope.close();
            // Hand the completion to the main thread unless the preparation already did so.
            if (!booleanFlag.value) {
                handler.post(new ServiceStopRunnable(preparationExecutionService, prepareTask, 0));
            }
            currentThread.setName(name);
        }
    }
}
