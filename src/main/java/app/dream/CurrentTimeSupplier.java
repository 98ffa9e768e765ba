package app.dream;

import q5.a_2;
import r5.g;

public final class CurrentTimeSupplier extends g implements a_2 {
    /**
     * Shared instance. Each a() reads the wall clock anew and boxes it as a Long, so two calls can
     * differ.
     */
    public static final CurrentTimeSupplier instance = new CurrentTimeSupplier(0, System.class, "currentTimeMillis", "currentTimeMillis()J");

    public @Override Object a() {
        return Long.valueOf(System.currentTimeMillis());
    }

    public CurrentTimeSupplier(int arity, Class owner, String name, String signature) {
        super(arity, owner, name, signature);
    }
}
