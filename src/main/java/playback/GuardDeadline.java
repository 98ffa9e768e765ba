package playback;

import java.util.concurrent.atomic.AtomicBoolean;

/** When a finish guard runs out, on the uptime clock; consumed once it has fired or been released. */
public final class GuardDeadline {
    public final long atUptimeMillis;
    public final AtomicBoolean consumed = new AtomicBoolean(false);

    public GuardDeadline(long atUptimeMillis) {
        this.atUptimeMillis = atUptimeMillis;
    }
}
