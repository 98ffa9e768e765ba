package androidx.fragment.app;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.playback.PendingCommandHolder;
import app.playback.PlaybackGuardTask;
import playback.GuardDeadline;
import playback.GuardOwner;

/**
 * The playback service's finish guard: keeps one round's (epoch's) work scope and command open
 * until the round is cleared, replaced, or its deadline (timeoutSeconds after receive) passes.
 * Releasing runs the owner's release task and completes its command, once.
 */
public final class FinishGuard {
    public final long timeoutMillis;
    public volatile Object owner;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public FinishGuard(int timeoutSeconds, boolean unused) {
        this.timeoutMillis = timeoutSeconds * 1000L;
    }

    /** Replaces any owner with this epoch's; false if the deadline could not be armed. */
    public boolean receive(long epoch, PendingCommandHolder command, PlaybackGuardTask onRelease) {
        clear("finish_guard_owner_replaced");
        GuardOwner next = new GuardOwner(epoch, command, onRelease, new GuardDeadline(SystemClock.uptimeMillis() + timeoutMillis));
        owner = next;
        if (handler.postAtTime(() -> release(next, "finish_guard_deadline"), next.deadline.atUptimeMillis)) {
            return true;
        }
        release(next, "finish_guard_deadline_unavailable");
        return false;
    }

    public void clear(String reason) {
        release((GuardOwner) owner, reason);
    }

    public void releaseIfOwner(long epoch, String reason) {
        GuardOwner current = (GuardOwner) owner;
        if (current != null && current.epoch == epoch) {
            release(current, reason);
        }
    }

    private void release(GuardOwner current, String reason) {
        if (current == null) {
            return;
        }
        synchronized (this) {
            if (owner == current) {
                owner = null;
            }
        }
        if (!current.deadline.consumed.compareAndSet(false, true)) {
            return;
        }
        try {
            current.onRelease.invoke();
        } finally {
            current.command.complete(reason);
        }
    }
}
