/*
 * Exposes System.currentTimeMillis as a shared no-argument function object, CURRENT_TIME_MILLIS,
 * whose invoke returns the current wall-clock time boxed as a Long.
 */
package app.playback;

import functions.Action;
import r5.FunctionReferenceBase;

public final class CurrentTimeSupplier extends FunctionReferenceBase implements Action {
    public static final CurrentTimeSupplier CURRENT_TIME_MILLIS;

    @Override
    public Object invoke() {
        return Long.valueOf(System.currentTimeMillis());
    }

    public CurrentTimeSupplier(int arity, Class owner, String name, String sig) {
        super(arity, owner, name, sig);
    }

    static {
        // Arity 0 and the JVM signature string describe the static method being referenced.
        CurrentTimeSupplier schedulingTime = new CurrentTimeSupplier(0, System.class, "currentTimeMillis", "currentTimeMillis()J");
        CURRENT_TIME_MILLIS = schedulingTime;
    }
}
