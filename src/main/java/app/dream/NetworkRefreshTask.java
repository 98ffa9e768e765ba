/*
 * An Action that replaces a NetworkSession's primary network request and lease with new ones,
 * within a deadline measured from startedAtMillis. After the same privacy consent check used in
 * initial setup, it refreshes if lastSeenMillis still equals the expected value or the current
 * primary request yields no result; otherwise it keeps the existing route. A new request and lease
 * are parked in the secondary slots and the requested network is bound to the lease. They are then
 * promoted to primary under stateLock, lastSeenMillis is incremented, and the previous request and
 * lease are released. Both paths return a WorkTask naming NetworkSession.openConnection, with a
 * final argument of 4 after a refresh and 3 without one.
 */
package app.dream;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Network;
import android.os.SystemClock;
import app.chunking.MapUtils;
import functions.Action;
import app.logging.Logger;
import app.review.WorkTask;
import app.tuple.Pair;

public final class NetworkRefreshTask implements Action {

   public final NetworkSession session;

   public final long expectedLastSeen;

   public final long startedAtMillis;

   public final long deadlineMillis;

   public NetworkRefreshTask(NetworkSession session, long expectedLastSeen, long startedAtMillis, long deadlineMillis) {
      this.session = session;
      this.expectedLastSeen = expectedLastSeen;
      this.startedAtMillis = startedAtMillis;
      this.deadlineMillis = deadlineMillis;
   }

   @Override
   public Object invoke() {
      // Every throwable, checked ones included, is rethrown unchanged through sneakyThrow, because
      // invoke declares no checked exceptions.
      try {
         NetworkSession owner = this.session;
         long lastSeen = this.expectedLastSeen;
         long startedAt = this.startedAtMillis;
         long deadline = this.deadlineMillis;
         Context applicationContext = owner.appContext.getApplicationContext();
         SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("yixu_chenhua_privacy_consent", 0);
         int acceptedVersion = sharedPreferences.getInt("accepted_version", 0);
         boolean withdrawalPending = sharedPreferences.getBoolean("withdrawal_pending", false);
         boolean allowed = acceptedVersion >= 20260816 && !withdrawalPending;
         if (!allowed) {
            Logger.warn("privacy_consent_required");
            // Without consent, the method returns null instead of a WorkTask.
            return null;
         } else {
            // ensureRefreshBudget is called again before each wait, inside each locked section,
            // and after binding and committing.
            NetworkSession.ensureRefreshBudget(deadline, startedAt, owner);
            PendingRequestSlot current = owner.primaryRequest;
            // A refresh happens when no commit has bumped the counter since the caller read it,
            // when there is no primary request, or when peeking it gives null. For example,
            // expected 5 with current 5 forces a refresh.
            if (owner.lastSeenMillis == lastSeen || current == null || current.peekResult("network_refresh") == null) {
               PendingRequestSlot request = owner.createRequest();
               LeaseHandle lease = new LeaseHandle(owner.bindings);
               boolean committed = false;
               try {
                  synchronized (owner.stateLock) {
                     NetworkSession.ensureRefreshBudget(deadline, startedAt, owner);
                     owner.secondaryRequest = request;
                     owner.secondaryConnection = lease;
                  }
                  // Waits up to 1200 ms or the remaining budget, whichever is smaller. A null
                  // network aborts with DreamIoException.
                  Network network = (Network) request.awaitResult("network_refresh", Math.min(1200L, NetworkSession.remainingBudgetMs(deadline, startedAt, owner)), true);
                  if (network == null) {
                     throw new DreamIoException("network_refresh_unavailable");
                  }
                  NetworkSession.ensureRefreshBudget(deadline, startedAt, owner);
                  long bindTimeout = Math.min(1200L, NetworkSession.remainingBudgetMs(deadline, startedAt, owner));
                  owner.bindNetwork(lease, network, "network_refresh", bindTimeout, true, new RefreshRetryAction(owner, deadline, startedAt, 2));
                  NetworkSession.ensureRefreshBudget(deadline, startedAt, owner);
                  PendingRequestSlot previousRequest;
                  LeaseHandle previousLease;
                  // The swap runs under the lock: the old primary pair is captured, the new pair
                  // is installed, defaultNetwork is cleared, and the secondary slots are emptied.
                  synchronized (owner.stateLock) {
                     NetworkSession.ensureRefreshBudget(deadline, startedAt, owner);
                     previousRequest = owner.primaryRequest;
                     previousLease = owner.primaryConnection;
                     owner.primaryRequest = request;
                     owner.primaryConnection = lease;
                     owner.defaultNetwork = null;
                     owner.processBoundNetwork = network;
                     owner.secondaryRequest = null;
                     owner.secondaryConnection = null;
                     owner.ready = true;
                     // After this increment, any task created with the old counter value refreshes
                     // only if the primary request's peekResult returns null.
                     owner.lastSeenMillis += 1L;
                     committed = true;
                  }

                  // The previous request and lease are released only after the swap, outside the
                  // lock.
                  if (previousRequest != null) {
                     previousRequest.cancel();
                  }

                  if (previousLease != null) {
                     previousLease.close();
                  }

                  long now;
                  try {
                     // If elapsedRealtime throws a RuntimeException, System.nanoTime converted to
                     // milliseconds is used instead.
                     now = SystemClock.elapsedRealtime();
                  } catch (RuntimeException e) {
                     now = System.nanoTime() / 1000000L;
                  }
                  Pair[] fields = new Pair[4];
                  fields[0] = new Pair("phase", owner.phaseName);
                  fields[1] = new Pair("networkHandle", network.getNetworkHandle());
                  fields[2] = new Pair("source", "requestNetwork_and_process_rebind");
                  fields[3] = new Pair("elapsedMs", now - startedAt);
                  EventTelemetry.recordEventWithFields(owner.experienceId, "network_refreshed", MapUtils.mapOf(fields));
                  NetworkSession.ensureRefreshBudget(deadline, startedAt, owner);
                  return new WorkTask(1, owner, NetworkSession.class, "openConnection", "openConnection(Ljava/lang/String;)Ljava/net/HttpURLConnection;", 4);
               } catch (DreamIoException e) {
                  // The failure is recorded and then rethrown; the finally block still runs.
                  EventTelemetry.recordFailure(owner.experienceId, "network_refresh", e);
                  throw e;
               } finally {
                  // Before the commit, the new request and lease are cancelled, closed and removed
                  // from the session. After the commit, the session owns them.
                  if (!committed) {
                     request.cancel();
                     lease.close();
                     owner.clearRequest(request);
                     owner.clearConnection(lease);
                  }
               }
            } else {
               // The current route is kept, and no request or lease is created.
               NetworkSession.ensureRefreshBudget(deadline, startedAt, owner);
               return new WorkTask(1, owner, NetworkSession.class, "openConnection", "openConnection(Ljava/lang/String;)Ljava/net/HttpURLConnection;", 3);
            }
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows checked exceptions without declaring them.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
