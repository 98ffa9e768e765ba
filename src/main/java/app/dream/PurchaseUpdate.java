/*
 * Stateless Action singleton that returns System.currentTimeMillis() as a boxed Long; the
 * superclass arguments describe that zero-argument method as the referenced function.
 */
package app.dream;

import functions.Action;
import r5.FunctionReferenceBase;

public final class PurchaseUpdate extends FunctionReferenceBase implements Action {
    public static final PurchaseUpdate INSTANCE =
            new PurchaseUpdate(0, System.class, "currentTimeMillis", "currentTimeMillis()J");

    public PurchaseUpdate(int arity, Class owner, String name, String signature) {
        super(arity, owner, name, signature);
    }

    @Override
    public final Object invoke() {
        return Long.valueOf(System.currentTimeMillis());
    }
}
