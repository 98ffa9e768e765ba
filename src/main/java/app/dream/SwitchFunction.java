/*
 * Adapts a Mapper to java.util.function.Function: every kind passes the argument straight to the
 * delegate.
 */
package app.dream;

import functions.Mapper;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Function;

public final class SwitchFunction implements Function {
    public final int kind;
    public final Mapper delegate;

    public SwitchFunction(Mapper delegate, int kind) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override
    public final Object apply(Object obj) {
        int kind = this.kind;
        Mapper lambda = this.delegate;
        switch (kind) {
            case 0: {
                return lambda.invoke(obj);
            }
            case 1: {
                return lambda.invoke(obj);
            }
            // Kinds 2 and 3 cast the delegate's result to ReentrantLock or ScheduledFuture, so a
            // result of another type fails here with ClassCastException rather than at the caller.
            case 2: {
                return (ReentrantLock) lambda.invoke(obj);
            }
            case 3: {
                return (ScheduledFuture) lambda.invoke(obj);
            }
            default: {
                return lambda.invoke(obj);
            }
        }
    }
}
