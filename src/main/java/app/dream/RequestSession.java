/*
 * Coordinates one HTTP request with the executing client, which supplies the sequence counter, the
 * executor and tracing. Each connection attempt is recorded through attachConnection, while
 * request code polls checkDeadline or throwIfStopped between steps. cancel and finish close the
 * current attempt and dispatch registered actions on the client's executor. When the executor
 * rejects work, the session traces "http_cleanup_saturated" instead of throwing.
 */
package app.dream;

import android.os.SystemClock;

import androidx.emoji2.text.AttemptCleanupTask;
import app.chunking.MapUtils;
import functions.Action;
import app.net.RequestExecutor;
import app.tuple.Pair;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Tracks one HTTP request across its attempts. cancelled, attemptReplaced and finished only ever
 * go from false to true, and any of them stops further work through attachConnection and throwIfStopped.
 */
public final class RequestSession {
  public final RequestExecutor client;
  public final String operation;
  public final String logTag;
  public final String endpoint;
  public final long startNanos;
  /**
   * Measured on the httpMonotonicMillis clock and compared only against that same clock.
   */
  public final long deadlineMillis;
  /**
   * Taken from the client's shared AtomicLong, so each session built on one client gets a
   * distinct, increasing number.
   */
  public final long sequence;
  public final AtomicBoolean cancelled = new AtomicBoolean(false);
  public final AtomicReference currentAttempt = new AtomicReference();
  public final AtomicBoolean attemptReplaced = new AtomicBoolean(false);
  public final AtomicBoolean finished = new AtomicBoolean(false);
  /**
   * Entries stay queued after dispatch; each action's dispatched flag is what prevents a second
   * run.
   */
  public final ConcurrentLinkedQueue pendingActions = new ConcurrentLinkedQueue();
  /**
   * Task executing this request, interrupted by cancel when present.
   */
  public final AtomicReference runningTask = new AtomicReference();
  public volatile String cancelReason = "cancelled";
  public volatile HttpException activeResponse;
  public RequestSession(
      RequestExecutor client,
      String operation,
      String logTag,
      String endpoint,
      int timeoutMillis) {
    this.client = client;
    this.operation = (String) Objects.requireNonNull(operation);
    this.logTag = (String) Objects.requireNonNull(logTag);
    this.endpoint = endpoint;
    this.startNanos = System.nanoTime();
    this.deadlineMillis = httpMonotonicMillis() + (long) timeoutMillis;
    this.sequence = ((AtomicLong) client.aux).incrementAndGet();
  }

  public final void attachConnection(HttpURLConnection connection) throws IOException {
    // The attempt is published before the flags are read, so a concurrent cancel either finds this
    // attempt to close or is seen by the check below.
    currentAttempt.set(new ConnectionAttempt(connection));
    if (cancelled.get() || attemptReplaced.get() || finished.get()) {
      cancelCurrentAttempt();
      // A cancellation reports its own reason; a replaced or finished session reports
      // "direct_attempt_replaced".
      throw new RequestCancelledException(cancelled.get() ? cancelReason : "direct_attempt_replaced", (Throwable)null);
    }
  }

  public final void cancel(String reason) {
    // The reason is written before the flag so any thread that sees cancelled also sees the new
    // reason.
    cancelReason = reason;
    cancelled.set(true);
    FutureTask task = (FutureTask) runningTask.get();
    if (task != null) {
      task.cancel(true);
    }
    finish();
  }

public final void checkDeadline() throws IOException {
      // Cancellation is tested first, so a cancelled session reports its reason even after the
      // deadline has passed.
      if (cancelled.get()) {
          throw new RequestCancelledException(cancelReason, (Throwable)null);
      } else if (httpMonotonicMillis() >= deadlineMillis) {
          throw new IOException("request_deadline_exceeded:".concat(endpoint));
      }
  }

  public final void throwIfStopped() throws IOException {
    checkDeadline();
    // Beyond checkDeadline, this also stops work once the attempt was replaced or the session
    // finished.
    if (attemptReplaced.get() || finished.get()) {
      throw new RequestCancelledException("direct_attempt_replaced", (Throwable)null);
    }
  }

  /**
   * throwIfStopped for Kotlin-compiled lambdas, which cannot declare IOException: the same check,
   * with the IOException rethrown as it is.
   */
  public final void throwIfStoppedUnchecked() {
    try {
      throwIfStopped();
    } catch (IOException e) {
      androidx.activity.e_2.rethrow(e);
    }
  }

  public final void registerAction(Action action) {
    RegisteredAction registered = new RegisteredAction(action);
    pendingActions.add(registered);
    // Actions registered after the session finished run right away.
    if (finished.get()) {
      runAction(registered);
    }
  }

  public final void cancelCurrentAttempt() {
    ConnectionAttempt attempt = (ConnectionAttempt) currentAttempt.get();
    if (attempt != null) {
      closeAttempt(attempt);
    }
  }

  public final void closeAttempt(ConnectionAttempt attempt) {
    RequestExecutor client = this.client;
    // Only the first caller for a given attempt schedules its cleanup; repeat calls return at
    // once.
    if (!attempt.closed.compareAndSet(false, true)) {
      return;
    }
    try {
      ((ThreadPoolExecutor) client.executor).execute(new AttemptCleanupTask(attempt, client, this, 2));
    } catch (RejectedExecutionException e) {
      // Clear the attempt unless another one has already taken its place.
      AtomicReference ref;
      // Retries only while the slot still holds this attempt, and stops once it is cleared or a
      // newer attempt has replaced it.
      do {
        ref = this.currentAttempt;
      } while (!ref.compareAndSet(attempt, null) && ref.get() == attempt);
      Map map = Collections.singletonMap("endpoint", endpoint);
      client.trace(logTag, "http_cleanup_saturated", map);
    }
  }

  public final void finish() {
    // Set before the queue is walked, so actions registered from now on run immediately in
    // registerAction.
    finished.set(true);
    cancelCurrentAttempt();
    Iterator iterator = pendingActions.iterator();
    while (iterator.hasNext()) {
      runAction((RegisteredAction) iterator.next());
    }
  }

  public final void runAction(RegisteredAction action) {
    RequestExecutor client = this.client;
    // Guarantees each action is handed to the executor at most once, whichever of finish or
    // registerAction gets there first.
    if (!action.dispatched.compareAndSet(false, true)) {
      return;
    }
    try {
      ((ThreadPoolExecutor) client.executor).execute(new AttemptCleanupTask(action, client, this, 1));
    } catch (RejectedExecutionException e) {
      // A rejected action is dropped from the queue rather than retried.
      pendingActions.remove(action);
      Map map = MapUtils.mapOf(new Pair("endpoint", endpoint), new Pair("kind", "registered_action"));
      client.trace(logTag, "http_cleanup_saturated", map);
    }
  }

  // Monotonic milliseconds; falls back to System.nanoTime() when SystemClock throws.
  private static long httpMonotonicMillis() {
    try {
      return SystemClock.elapsedRealtime();
    } catch (RuntimeException e) {
      return System.nanoTime() / 1000000L;
    }
  }
}
