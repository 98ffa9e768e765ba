/*
 * A Callable that checks a RequestSession's deadline and then runs a function on that session,
 * returning the function's result. If checkDeadline throws, the function is never invoked.
 */
package app.dream;

import java.io.IOException;
import java.util.concurrent.Callable;

import kotlin.jvm.functions.Function1;

public final class ScheduledCallTask implements Callable<Object> {
    public final Function1 action;
    public final RequestSession source;

    public ScheduledCallTask(RequestSession requestSession, Function1 action) {
        this.source = requestSession;
        this.action = action;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws IOException {
        RequestSession requestSession = this.source;
        requestSession.checkDeadline();
        return this.action.invoke(requestSession);
    }
}
