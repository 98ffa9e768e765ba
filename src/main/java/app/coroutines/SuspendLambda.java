package app.coroutines;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Base of the app's suspend lambdas, as Kotlin compiles them: a continuation whose create makes a
 * fresh instance for a receiver and whose invokeSuspend runs the body. It extends ContinuationImpl
 * rather than Kotlin's SuspendLambda, whose generic Function supertype would clash with the raw
 * function interfaces the subclasses implement; create takes the completion first, as the
 * subclasses declare it.
 */
public abstract class SuspendLambda extends ContinuationImpl {

    /** arity is the lambda's parameter count, continuation included. */
    public SuspendLambda(int arity, Continuation completion) {
        super(completion);
    }

    /** Makes a fresh instance of this lambda for the given receiver or argument. */
    public abstract Continuation create(Continuation completion, Object value);

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return create(completion, value);
    }
}
