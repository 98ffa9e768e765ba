/*
 * Wraps the optional CompletionGuard for one alarm delivery and picks the outcome tag that reaches
 * it. After transferTo hands the guard to a PendingCommandHolder, handled is set. From then on
 * finishWithoutWorker reports nothing, and a second transfer only logs.
 */
package app.playback;

import kotlin.Unit;
import app.logging.Logger;

public final class AlarmDeliveryHandle {
    public boolean handled;
    public final CompletionGuard guard;

    public AlarmDeliveryHandle(CompletionGuard completionGuard) {
        this.guard = completionGuard;
    }

    public final void markServiceReceived() {
        if (this.guard != null) {
            this.guard.run("service_command_received");
        }
    }

    public final void finishWithoutWorker() {
        if (this.handled) return;
        if (this.guard != null) {
            this.guard.run("command_finished_without_worker");
        }
    }

    /**
     * Returns null when there is no guard and Unit once command_failed was sent. Unlike
     * finishWithoutWorker, this runs even after a transfer.
     */
    public final Unit fail() {
        if (this.guard == null) {
            return null;
        }
        this.guard.run("command_failed");
        return Unit.INSTANCE;
    }

    public final void transferTo(PendingCommandHolder pendingCommandHolder) {
        if (this.handled) {
            Logger.report("alarm_delivery_already_transferred");
            return;
        }
        if (this.guard != null) {
            pendingCommandHolder.registerCallback(this.guard);
        }
        this.handled = true;
    }
}
