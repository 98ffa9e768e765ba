package app.tasks;

import app.playback.ManagedWorkScope;
import functions.Action;
import kotlin.jvm.functions.Function1;

/**
 * A queued step, by kind: 8 runs an action inside a work scope (target = ManagedWorkScope,
 * argument = the Action); 18 hands an error to its callback (target = Function1, argument = the
 * Throwable).
 */
public final class BackgroundTaskRunnable implements Runnable {
    public final Object target;
    public final int kind;
    public final Object argument;

    public BackgroundTaskRunnable(Object target, int kind, Object argument) {
        this.target = target;
        this.kind = kind;
        this.argument = argument;
    }

    @Override
    public final void run() {
        if (this.kind == 8) {
            ((ManagedWorkScope) this.target).runWithTracking((Action) this.argument);
        } else {
            ((Function1) this.target).invoke(this.argument);
        }
    }
}
