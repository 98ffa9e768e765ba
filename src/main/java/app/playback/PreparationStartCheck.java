/*
 * Boolean check that a preparation run may continue: it gives true only while the service is not
 * destroyed and the service's store still reports the given run as active.
 */
package app.playback;

import functions.Action;
import cn.alravio.chenhua.PreparationExecutionService;

public final class PreparationStartCheck implements Action {
    public final int id;
    public final PreparationExecutionService service;
    public final ScheduledRun request;

    public PreparationStartCheck(PreparationExecutionService preparationExecutionService, ScheduledRun preparationRunState, int id) {
        this.id = id;
        this.service = preparationExecutionService;
        this.request = preparationRunState;
    }

    @Override
    public final Object invoke() {
        int id = this.id;
        boolean result = false;
        switch (id) {
            case 0:
                PreparationExecutionService preparationExecutionService = this.service;
                ScheduledRun preparationRunState = this.request;
                // Id 0 tests the destroyed flag first, so the store is not consulted once the
                // service is gone.
                if (!preparationExecutionService.destroyed && preparationExecutionService.store.isActive(preparationRunState)) {
                    result = true;
                }
                return Boolean.valueOf(result);
            default:
                PreparationExecutionService preparationExecutionService2 = this.service;
                ScheduledRun preparationRunState2 = this.request;
                // Other ids ask the store first, with the same outcome; for example, a destroyed
                // service gives false either way.
                if (!preparationExecutionService2.store.isActive(preparationRunState2) || preparationExecutionService2.destroyed) {
                    return Boolean.valueOf(result);
                }
                return true;
        }
    }
}
