package app.coroutines;

import kotlin.coroutines.Continuation;

/**
 * Base of the app's suspend lambdas: Kotlin's SuspendLambda, with create taking the completion
 * first as the subclasses declare it.
 */
public abstract class SuspendLambda extends kotlin.coroutines.jvm.internal.SuspendLambda {

    public SuspendLambda(int arity, Continuation completion) {
        super(arity, completion);
    }

    /** Makes a fresh instance of this lambda for the given receiver or argument. */
    public abstract Continuation create(Continuation completion, Object value);

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return create(completion, value);
    }
}
