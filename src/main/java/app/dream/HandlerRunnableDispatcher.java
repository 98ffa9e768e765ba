/*
 * Routes a Runnable to one of three operations on a PreparationObserver, chosen by kind. Kind 0
 * removes pending posts of it from the main handler, kind 1 runs it on the observer's executor,
 * and any other kind posts it to the main handler. Always returns Unit; a null runnable throws
 * NullPointerException before anything is scheduled.
 */
package app.dream;

import kotlin.Unit;

import functions.Mapper;

public final class HandlerRunnableDispatcher implements Mapper {
    public final int kind;
    public final PreparationObserver host;

    public HandlerRunnableDispatcher(PreparationObserver host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final Object invoke(Object input) {
        int n = this.kind;
        Unit unit = Unit.INSTANCE;
        PreparationObserver observer = this.host;
        Runnable runnable = (Runnable) input;
        switch (n) {
            case 0:
                runnable.getClass();
                observer.mainHandler.removeCallbacks(runnable);
                return unit;
            case 1:
                runnable.getClass();
                observer.executor.execute(runnable);
                return unit;
            default:
                runnable.getClass();
                observer.mainHandler.post(runnable);
                return unit;
        }
    }
}
