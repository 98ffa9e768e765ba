package app.dream;

import java.io.IOException;
import java.util.concurrent.Callable;

import q5.l_2;

/**
 * Wraps a session-bound action as a Callable. The session is what the action receives.
 */
public final class ScheduledCallTask implements Callable<Object> {
    public final l_2 action;
    public final RequestSession source;

    public ScheduledCallTask(RequestSession requestSession, l_2 action) {
        this.source = requestSession;
        this.action = action;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws IOException {
        RequestSession requestSession = this.source;
        // Runs before the action on every call. If it throws, the action is not invoked.
        requestSession.checkDeadline();
        return this.action.i(requestSession);
    }
}
