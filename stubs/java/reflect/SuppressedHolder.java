// Stands in for kotlin-stdlib's internal reflective Throwable.addSuppressed lookup.
package reflect;

import java.lang.reflect.Method;

public final class SuppressedHolder {
    public static final Method addSuppressedMethod;

    static {
        Method method = null;
        try {
            method = Throwable.class.getMethod("addSuppressed", Throwable.class);
        } catch (NoSuchMethodException ignored) {
        }
        addSuppressedMethod = method;
    }
}
