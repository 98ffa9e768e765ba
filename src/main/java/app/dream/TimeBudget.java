/*
 * Tracks a deadline from two clocks plus a cancel signal; checkpoint throws once either is hit,
 * and AudioPhaseGuard calls it between steps.
 */
package app.dream;

import functions.Action;
import app.review.DeferredAction;

public final class TimeBudget {
    public final long timeoutMillis;
    public final long hardLimitMillis;
    public final Action cancelSignal;
    public final Action elapsedClock;
    public final Action timeSource;
    public final boolean strict;
    public final long startMillis;
    public final long remainingLimitMillis;

    public TimeBudget(long timeoutMillis, long hardLimitMillis, Action cancelSignal, Action elapsedClock, Action timeSource, int mask) {
        // the bits of mask select the default clocks; bit 0x20 turns on strict mode
        if ((mask & 8) != 0) {
            elapsedClock = CurrentTimeMillisFunction.INSTANCE;
        }
        if ((mask & 16) != 0) {
            timeSource = new DeferredAction(0, Clock.INSTANCE, Clock.class, "elapsedMillis", "elapsedMillis()J", 4);
        }

        this.timeoutMillis = timeoutMillis;
        this.hardLimitMillis = hardLimitMillis;
        this.cancelSignal = cancelSignal;
        this.elapsedClock = elapsedClock;
        this.timeSource = timeSource;
        this.strict = (mask & 32) != 0;
        // timeSource is invoked here, so it must be non-null, either passed in or supplied by bit
        // 16.
        this.startMillis = ((Number) this.timeSource.invoke()).longValue();
        long limit = Long.MAX_VALUE;
        if (timeoutMillis > 0L) {
            // timeoutMillis is a deadline on elapsedClock's scale. Example: timeout 10000 read at
            // elapsed 4000 leaves 6000; a hard limit of 3000 lowers the limit to 3000. Without a
            // timeout the limit is Long.MAX_VALUE.
            long fromTimeout = Math.max(0L, timeoutMillis - ((Number) this.elapsedClock.invoke()).longValue());
            Long actualLimit = hardLimitMillis > 0L ? Long.valueOf(hardLimitMillis) : null;
            if (actualLimit != null) {
                limit = actualLimit;
            }
            limit = Math.min(fromTimeout, limit);
        }
        this.remainingLimitMillis = limit;
    }

    public final int capToRemaining(int timeoutMs, int reserveMs) {
        // Sums in long, so the int addition cannot overflow: 2000 + 500 against 1200 remaining
        // gives 1200; with no timeout the sum 2500 is returned.
        long capped = Math.min((long) timeoutMs + reserveMs, remainingMillis());
        return capped > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) capped;
    }

    public final long remainingMillis() {
        if (timeoutMillis <= 0L) {
            return Long.MAX_VALUE;
        }
        // Continuing the example: at elapsed 5000, 1000ms after start on timeSource, this gives
        // min(5000, 3000 - 1000) = 2000; both terms are floored at 0.
        long fromTimeout = Math.max(0L, timeoutMillis - ((Number) elapsedClock.invoke()).longValue());
        long fromLimit = Math.max(0L, ((Number) timeSource.invoke()).longValue() - startMillis);
        long fromLimitRemaining = remainingLimitMillis - fromLimit;
        return Math.min(fromTimeout, fromLimitRemaining >= 0L ? fromLimitRemaining : 0L);
    }

    public final void throwIfCancelled(String stage) {
        // The signal's result is unboxed, so cancelSignal must be non-null and return a non-null
        // Boolean.
        if ((Boolean) this.cancelSignal.invoke()) {
            throw new PrepareTimeoutException(stage, null);
        }
    }

    public final void checkpoint(String stage) {
        throwIfCancelled(stage);
        if (timeoutMillis > 0L && remainingMillis() <= 0L) {
            throw new GenerationException("prepare_timeout: exceeded " + hardLimitMillis + "ms during " + stage, null);
        }
    }
}
