package app.dream;

import functions.Action;
import kotlin.Unit;

/**
 * Kind 0 registers the scheduler's network request and marks it started; when a release was asked
 * for meanwhile, the request is released at once. Any other kind releases the request.
 */
public final class RegistrationTask implements Action {
    public final NetworkTaskScheduler scheduler;
    public final int kind;

    public RegistrationTask(NetworkTaskScheduler scheduler, int kind) {
        this.scheduler = scheduler;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        NetworkTaskScheduler scheduler = this.scheduler;
        if (this.kind == 0) {
            scheduler.primaryStore.invoke();
            scheduler.started.set(true);
            if (!scheduler.registered.get()) {
                return Unit.INSTANCE;
            }
        }
        scheduler.secondaryStore.invoke();
        return Unit.INSTANCE;
    }
}
