/*
 * An Action whose kind selects what it does. Kind 0 runs the first-time network setup for a
 * NetworkSession; every other kind only calls checkpoint on the session with the stored phase, and
 * kind 1 is the callback handed to bindNetwork. Setup runs only when stored privacy consent meets
 * the version threshold with no withdrawal pending, and only if the session is not yet ready. It
 * reads the active network, falls back to a new request slot when none is found, and binds a lease
 * to the chosen network. It then commits the network fields, the primary request and connection,
 * and the ready flag under stateLock. Any throwable raised before that commit releases the pending
 * request and lease before it is rethrown.
 */
package app.dream;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Network;
import app.chunking.MapUtils;
import functions.Action;
import app.logging.Logger;
import app.review.CallbackAdapter;
import app.tuple.Pair;
import kotlin.Unit;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;

public final class NetworkBindingTask implements Action {

   public final int kind;

   public final NetworkSession owner;

   public final String phase;

   /**
    * The parameter order (owner, phase, kind) differs from the field order.
    */
   public NetworkBindingTask(NetworkSession owner, String phase, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.phase = phase;
   }

   @Override
   public Object invoke() {
      switch(this.kind) {
      case 0: {
         NetworkSession session = this.owner;
         String phase = this.phase;
         Context applicationContext = session.appContext.getApplicationContext();
         boolean committed = false;
         // Opens the preferences in private mode (0). A missing accepted_version reads as 0 and
         // fails the version check below.
         SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("yixu_chenhua_privacy_consent", 0);
         int acceptedVersion = sharedPreferences.getInt("accepted_version", 0);
         boolean withdrawalPending = sharedPreferences.getBoolean("withdrawal_pending", false);
         Unit result = null;
         // Without consent, the method logs a warning and returns null instead of Unit.INSTANCE.
         if (acceptedVersion >= 20260816 && !withdrawalPending) {
            session.checkpoint(phase);
            // A session that is already ready skips setup but still returns Unit.INSTANCE.
            if (!session.ready) {
               // Without a ConnectivityManager, the session is marked ready and no network fields
               // are set.
               if (session.connectivityManager == null) {
                  session.ready = true;
               } else {
                  // Request and lease still to be released if setup fails before it is committed.
                  PendingRequestSlot requestToRelease = null;
                  LeaseHandle lease = null;
                  try {
                     Network activeNetwork;
                     try {
                        TimeBudget budget = session.budgetTracker;
                        // The timeout is the smaller of 500 ms and the budget's remaining time, or
                        // 500 ms when there is no budget. For example, 320 ms remaining gives a
                        // 320 ms timeout.
                        activeNetwork = (Network) HttpRequestClient.eventBinding.execute(session.experienceId, "active_network",
                              (int) Math.min(500L, budget != null ? budget.remainingMillis() : 500L), session.experienceId,
                              new CallbackAdapter(session, 2, phase));
                     } catch (Exception e) {
                        // Only an IOException is turned into a null active network with a recorded
                        // failure. Any other exception propagates to the outer catch.
                        if (!(e instanceof IOException)) throw e;
                        session.checkpoint(phase);
                        EventTelemetry.recordFailure(session.experienceId, "active_network_read", e);
                        activeNetwork = null;
                     }
                     PendingRequestSlot pendingRequest;
                     Network selectedNetwork;
                     if (activeNetwork == null) {
                        // The fallback request is published as secondaryRequest under the lock
                        // before the wait. requestToRelease keeps it so it can be cleaned up if a
                        // later step throws.
                        requestToRelease = session.createRequest();
                        synchronized (session.stateLock) {
                           session.checkpoint(phase);
                           session.secondaryRequest = requestToRelease;
                        }
                        TimeBudget budget = session.budgetTracker;
                        // Waits at most 2000 ms, or the remaining budget if that is shorter. A
                        // null result means no network was obtained.
                        selectedNetwork = (Network) requestToRelease.awaitResult(phase, Math.min(2000L, budget != null ? budget.remainingMillis() : 2000L), false);
                        pendingRequest = requestToRelease;
                     } else {
                        pendingRequest = null;
                        selectedNetwork = activeNetwork;
                     }
                     session.checkpoint(phase);
                     if (selectedNetwork != null) {
                        // The new lease is published as secondaryConnection under the lock before
                        // binding, matching how the fallback request is handled.
                        lease = new LeaseHandle(session.bindings);
                        synchronized (session.stateLock) {
                           session.checkpoint(phase);
                           session.secondaryConnection = lease;
                        }
                        try {
                           TimeBudget budget = session.budgetTracker;
                           // The bind timeout is capped at 1200 ms. The kind-1 task passed in only
                           // checkpoints the phase.
                           session.bindNetwork(lease, selectedNetwork, phase, Math.min(1200L, budget != null ? budget.remainingMillis() : 1200L), false,
                                 new NetworkBindingTask(session, phase, 1));
                        } catch (DreamIoException e) {
                           EventTelemetry.recordFailure(session.experienceId, "process_network_binding", e);
                           lease.close();
                           session.clearConnection(lease);
                           lease = null;
                        }
                     } else {
                        // No network was found. The fallback request, if any, is cancelled and
                        // cleared, a network_snapshot_unknown event is logged, and the session
                        // still commits as ready.
                        if (pendingRequest != null) {
                           pendingRequest.cancel();
                        }
                        session.clearRequest(pendingRequest);
                        requestToRelease = null;
                        Map map = Collections.singletonMap("phase", phase);
                        EventTelemetry.recordEventWithFields(session.experienceId, "network_snapshot_unknown", map);
                        pendingRequest = null;
                     }
                     // From here on, requestToRelease holds only the request that will become
                     // primaryRequest, so a throw before the commit still releases it.
                     requestToRelease = pendingRequest;
                     // This is the commit. defaultNetwork keeps the active network, which is null
                     // when the fallback request was used. Both secondary slots are emptied.
                     // Setting committed to true stops the catch block from releasing anything.
                     synchronized (session.stateLock) {
                        session.checkpoint(phase);
                        session.defaultNetwork = activeNetwork;
                        session.primaryRequest = pendingRequest;
                        session.primaryConnection = lease;
                        session.processBoundNetwork = lease != null ? selectedNetwork : null;
                        session.secondaryRequest = null;
                        session.secondaryConnection = null;
                        session.ready = true;
                        committed = true;
                     }
                     // The route event is logged whenever a network was selected, even if binding
                     // failed above.
                     if (selectedNetwork != null) {
                        Pair[] fields = new Pair[2];
                        fields[0] = new Pair("phase", phase);
                        fields[1] = new Pair("networkHandle", selectedNetwork.getNetworkHandle());
                        EventTelemetry.recordEventWithFields(session.experienceId, "network_route_selected", MapUtils.mapOf(fields));
                     }
                  } catch (Throwable thrown) {
                     // After the commit, the request and lease belong to the session and are left
                     // alone. The throwable is rethrown in either case.
                     if (!committed) {
                        if (requestToRelease != null) {
                           requestToRelease.cancel();
                        }
                        if (lease != null) {
                           lease.close();
                        }
                        session.clearRequest(requestToRelease);
                        session.clearConnection(lease);
                     }
                     throw thrown;
                  }
               }
            }
            result = Unit.INSTANCE;
         } else {
            Logger.warn("privacy_consent_required");
         }
         return result;
      }
      // Kind 1 and any other kind behave the same way: they checkpoint and return Unit.INSTANCE.
      case 1:
         this.owner.checkpoint(this.phase);
         return Unit.INSTANCE;
      default:
         this.owner.checkpoint(this.phase);
         return Unit.INSTANCE;
      }
   }
}
