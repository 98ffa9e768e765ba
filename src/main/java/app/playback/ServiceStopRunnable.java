/*
 * Both ids take the same path and call finishWorker with the captured task, so the id does not
 * change the outcome.
 */
package app.playback;

import cn.alravio.chenhua.PreparationExecutionService;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Runnable that passes the captured PrepareTask to the service's finishWorker.
 */
public final class ServiceStopRunnable implements Runnable {
    public final int id;
    public final PrepareTask task;
    public final PreparationExecutionService service;

    public ServiceStopRunnable(PreparationExecutionService preparationExecutionService, PrepareTask preparationCleanup, int id) {
        this.id = id;
        this.service = preparationExecutionService;
        this.task = preparationCleanup;
    }

    @Override
    public final void run() {
        int id = this.id;
        PrepareTask preparationCleanup = this.task;
        PreparationExecutionService preparationExecutionService = this.service;
        switch (id) {
            case 0:
                AtomicReference atomicReference = PreparationExecutionService.currentService;
                // The service instance captured at construction is the one finished, not whichever
                // service is current when this runs.
                preparationExecutionService.finishWorker(preparationCleanup);
                return;
            default:
                AtomicReference atomicReference2 = PreparationExecutionService.currentService;
                preparationExecutionService.finishWorker(preparationCleanup);
                return;
        }
    }
}
