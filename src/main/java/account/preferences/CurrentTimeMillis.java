/*
 * Zero-argument function object that returns System.currentTimeMillis() as a boxed Long.
 * CURRENT_TIME_MILLIS is the shared instance.
 */
package account.preferences;

import functions.Action;
import r5.FunctionReferenceBase;

public final class CurrentTimeMillis extends FunctionReferenceBase implements Action {
    /**
     * Passes arity 0, the owner System, the name currentTimeMillis and the JVM signature ()J,
     * meaning no arguments and a long result.
     */
    public static final CurrentTimeMillis CURRENT_TIME_MILLIS = new CurrentTimeMillis(0, System.class, "currentTimeMillis", "currentTimeMillis()J");

    @Override
    public final Object invoke() {
        return Long.valueOf(System.currentTimeMillis());
    }

    public CurrentTimeMillis(int arity, Class owner, String name, String signature) {
        super(arity, owner, name, signature);
    }
}
