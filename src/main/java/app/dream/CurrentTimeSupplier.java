package app.dream;

import functions.Action;
import r5.FunctionReferenceBase;

public final class CurrentTimeSupplier extends FunctionReferenceBase implements Action {
    /**
     * Shared instance. Each invoke() reads the wall clock anew and boxes it as a Long, so two calls can
     * differ.
     */
    public static final CurrentTimeSupplier instance = new CurrentTimeSupplier(0, System.class, "currentTimeMillis", "currentTimeMillis()J");

    public @Override Object invoke() {
        return Long.valueOf(System.currentTimeMillis());
    }

    public CurrentTimeSupplier(int arity, Class owner, String name, String signature) {
        super(arity, owner, name, signature);
    }
}
