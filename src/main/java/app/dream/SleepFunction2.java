/*
 * Function reference to Thread.sleep usable as a Mapper. The argument may be any Number, its long
 * value is the sleep time in milliseconds, and InterruptedException leaves through sneakyThrow
 * because invoke declares no checked exceptions.
 */
package app.dream;

import functions.Mapper;
import kotlin.Unit;
import r5.FunctionReferenceBase;

public final class SleepFunction2 extends FunctionReferenceBase implements Mapper {
    public static final SleepFunction2 SLEEP_FUNCTION = new SleepFunction2(1, Thread.class, "sleep", "sleep(J)V");

    public SleepFunction2(int arity, Class<?> owner, String name, String signature) {
        super(arity, owner, name, signature);
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            // longValue truncates, so 2.9 sleeps 2 ms.
            Thread.sleep(((Number) obj).longValue());
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
