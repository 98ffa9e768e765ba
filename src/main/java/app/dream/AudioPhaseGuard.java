/*
 * Wraps audio work in named phases, checks a TimeBudget around them and emits phase telemetry.
 * runPhase swaps the shared phase field, forces a deadline check, runs the action, forces another
 * check, then restores the enclosing phase, so nested calls check under the innermost name.
 * checkDeadline can also be called from inside an action and throttles itself through
 * nextCheckMillis, which runPhase resets to force a real check.
 */
package app.dream;

import app.text.StringUtils;
import android.os.Debug;

import app.chunking.MapUtils;
import functions.Action;
import app.review.DeferredAction;
import app.tuple.Pair;

import java.util.Collections;

/**
 * Cooperative deadline and telemetry guard for audio processing phases.
 *
 * <p>The deadline is checked at most once every 50ms of elapsed time. Phase metrics report both
 * wall-clock duration and the calling thread's CPU time.</p>
 */
public final class AudioPhaseGuard {
  private static final long CHECK_INTERVAL_MS = 50L;
  public final TimeBudget budget;
  public final String traceId;
  public final Action elapsedClock;
  public final Action cpuClock;
  /**
   * Phase name passed to the budget checkpoint and to timeout exceptions; runPhase puts the
   * previous value back when the action completes or fails.
   */
  public String phase = "audio_processing";
  /**
   * Elapsed-clock time before which checkDeadline skips the budget; Long.MIN_VALUE makes the next
   * call check.
   */
  public long nextCheckMillis = Long.MIN_VALUE;

  public AudioPhaseGuard(TimeBudget budget, String traceId, int mask) {
    // the low bits of mask select the default budget and trace id
    if ((mask & 1) != 0) {
      // Mask 56 sets bits 8, 16 and 32: both default clocks and strict mode; timeout 0 leaves
      // remainingMillis unbounded, so checkpoint only consults the cancel signal.
      budget = new TimeBudget(0L, 0L, new CacheConfig(1), null, null, 56);
    }
    if ((mask & 2) != 0) {
      traceId = "";
    }
    this.budget = budget;
    this.traceId = traceId;
    this.elapsedClock =
        new DeferredAction(0, Clock.INSTANCE, Clock.class, "elapsedMillis", "elapsedMillis()J", 3);
    this.cpuClock = new CacheConfig(3);
  }

  public void checkDeadline() {
    // In strict mode an interrupted thread fails at once, even inside the 50ms window.
    if (budget.strict && Thread.currentThread().isInterrupted()) {
      throw new PrepareTimeoutException(phase, null);
    }
    long now = ((Number) elapsedClock.invoke()).longValue();
    if (now < nextCheckMillis) {
      return;
    }
    cpuClock.invoke();
    budget.checkpoint(phase);
    // Example: a check at 1000 moves the next one to 1050, so calls at 1020 or 1049 return early.
    nextCheckMillis = now + CHECK_INTERVAL_MS;
  }

  public Object runPhase(String newPhase, Action action) {
    String parent = phase;
    phase = newPhase;
    nextCheckMillis = Long.MIN_VALUE;
    try {
      checkDeadline();
    } catch (Throwable error) {
      phase = parent;
      throw error;
    }
    long elapsedStartedAt = ((Number) elapsedClock.invoke()).longValue();
    long cpuStartedAt = currentThreadCpuNanos();
    if (!StringUtils.isBlank(traceId)) {
      EventTelemetry.recordEventWithFields(
          traceId,
          "audio_phase_started",
          Collections.singletonMap("phase", newPhase));
    }
    Object result;
    try {
      result = action.invoke();
      nextCheckMillis = Long.MIN_VALUE;
      checkDeadline();
    } catch (Throwable error) {
      if (!StringUtils.isBlank(traceId)) {
        long durationMs = Math.max(0L, ((Number) elapsedClock.invoke()).longValue() - elapsedStartedAt);
        long cpuMs = Math.max(0L, currentThreadCpuNanos() - cpuStartedAt) / 1_000_000L;
        EventTelemetry.recordEventWithFields(
            traceId,
            "audio_phase_finished",
            MapUtils.mapOf(
                new Pair[] {
                  new Pair("phase", newPhase),
                  new Pair("outcome", "failed"),
                  new Pair("durationMs", durationMs),
                  new Pair("threadCpuMs", cpuMs)
                }));
      }
      phase = parent;
      throw error;
    }
    if (!StringUtils.isBlank(traceId)) {
      long durationMs = Math.max(0L, ((Number) elapsedClock.invoke()).longValue() - elapsedStartedAt);
      long cpuMs = Math.max(0L, currentThreadCpuNanos() - cpuStartedAt) / 1_000_000L;
      EventTelemetry.recordEventWithFields(
          traceId,
          "audio_phase_finished",
          MapUtils.mapOf(
              new Pair[] {
                new Pair("phase", newPhase),
                new Pair("outcome", "completed"),
                new Pair("durationMs", durationMs),
                new Pair("threadCpuMs", cpuMs)
              }));
    }
    phase = parent;
    return result;
  }

  private static long currentThreadCpuNanos() {
    try {
      return Debug.threadCpuTimeNanos();
    } catch (RuntimeException ignored) {
      return 0L;
    }
  }
}
