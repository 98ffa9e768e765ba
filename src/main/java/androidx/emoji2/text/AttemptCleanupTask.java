package androidx.emoji2.text;

import app.dream.ConnectionAttempt;
import app.dream.RegisteredAction;
import app.dream.RequestSession;
import app.net.RequestExecutor;

/**
 * Cleanup work of a RequestSession on its client's executor. Kind 1 runs a registered action and
 * drops it from the session; kind 2 disconnects a connection attempt and clears it as current.
 */
public final class AttemptCleanupTask implements Runnable {
    public final Object subject;
    public final RequestExecutor client;
    public final RequestSession session;
    public final int kind;

    public AttemptCleanupTask(Object subject, RequestExecutor client, RequestSession session, int kind) {
        this.subject = subject;
        this.client = client;
        this.session = session;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 1) {
            RegisteredAction action = (RegisteredAction) subject;
            try {
                action.action.invoke();
            } finally {
                session.pendingActions.remove(action);
            }
            return;
        }
        ConnectionAttempt attempt = (ConnectionAttempt) subject;
        try {
            attempt.connection.disconnect();
        } finally {
            session.currentAttempt.compareAndSet(attempt, null);
        }
    }
}
