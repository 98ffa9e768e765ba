/*
 * Function reference to Thread.sleep as a one-argument mapper: the argument is read as a Number of
 * milliseconds, and Unit is returned after sleeping.
 */
package app.dream;

public final class SleepFunction extends r5.FunctionReferenceBase implements functions.Mapper {
    public static final SleepFunction SLEEP = new SleepFunction(1, Thread.class, "sleep", "sleep(J)V");

    public SleepFunction(int arity, Class owner, String name, String signature) {
        super(arity, owner, name, signature);
    }

    @Override
    public final Object invoke(Object p1) {
        try {
            long value = ((Number) p1).longValue();
            Thread.sleep(value);
            return kotlin.Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * The generic cast lets the checked InterruptedException escape unwrapped; the throw in invoke
     * never runs because this method always throws.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
