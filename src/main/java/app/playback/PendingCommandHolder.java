/*
 * Single-result latch for a service command: the first complete call stores its reason and hands
 * it to at most one waiting callback and one pending target, and later completions are ignored.
 */
package app.playback;

import functions.Mapper;
import app.review.WorkTask;

public final class PendingCommandHolder {
    public CompletionGuard pendingCallback;
    public WorkTask pendingTarget;
    public String result;

    public final void complete(String reason) {
        Mapper target;
        CompletionGuard completionGuard;
        // State is swapped under the lock and the callbacks run after it is released, so their
        // code never runs while the lock is held.
        synchronized (this) {
            if (this.result != null) {
                return;
            }
            this.result = reason;
            target = this.pendingTarget;
            completionGuard = this.pendingCallback;
            this.pendingTarget = null;
            this.pendingCallback = null;
        }
        if (completionGuard != null) {
            completionGuard.run(reason);
        }
        if (target != null) {
            target.invoke(reason);
        }
    }

    public final void registerCallback(CompletionGuard completionGuard) {
        String reason;
        synchronized (this) {
            reason = this.result;
            // A registration after completion runs at once with the stored reason; if another
            // callback is already waiting, the newcomer runs at once with
            // "service_command_received" instead of replacing it.
            if (reason == null) {
                if (this.pendingCallback == null) {
                    this.pendingCallback = completionGuard;
                    reason = null;
                } else {
                    reason = "service_command_received";
                }
            }
        }
        if (reason != null) {
            completionGuard.run(reason);
        }
    }
}
