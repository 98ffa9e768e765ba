package app.dream;

import functions.Action;

import java.util.concurrent.atomic.AtomicBoolean;

/** An action run when a {@link RequestSession} finishes; dispatched goes true once. */
public final class RegisteredAction {
    public final Action action;
    public final AtomicBoolean dispatched = new AtomicBoolean(false);

    public RegisteredAction(Action action) {
        this.action = action;
    }
}
