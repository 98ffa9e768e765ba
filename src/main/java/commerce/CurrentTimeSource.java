/*
 * Zero-argument function reference to System.currentTimeMillis, exposed as an Action through the
 * shared currentTime instance. Each invoke returns the current epoch milliseconds boxed as a Long.
 */
package commerce;

import functions.Action;
import r5.FunctionReferenceBase;

public final class CurrentTimeSource extends FunctionReferenceBase implements Action {

    /**
     * The arguments describe the referenced function: arity 0, owner System, the method name and
     * its JVM signature.
     */
    public static final CurrentTimeSource currentTime = new CurrentTimeSource(0, System.class, "currentTimeMillis", "currentTimeMillis()J");

    @Override
    public final Object invoke() {
        return System.currentTimeMillis();
    }

    public CurrentTimeSource(int arity, Class owner, String name, String signature) {
        super(arity, owner, name, signature);
    }
}
