/*
 * Zero-argument action that either asks the session's ConnectivityManager for a network, with
 * results sent to the given callback, or unregisters that callback. Both paths record telemetry
 * under the session's experience id, tagged with the session's phase name. Kind is fixed at
 * construction, so requesting and releasing need two tasks. Those two tasks must share the same
 * callback object, so that unregisterNetworkCallback matches the registration.
 */
package app.dream;

import android.net.ConnectivityManager;
import android.net.NetworkRequest;

import functions.Action;
import java.util.Collections;
import java.util.Map;
import kotlin.Unit;

public final class NetworkRequestTask implements Action {
    public final int kind;
    public final NetworkSession session;
    public final NetworkStateCallback callback;

    public NetworkRequestTask(NetworkSession session, NetworkStateCallback callback, int kind) {
        this.kind = kind;
        this.session = session;
        this.callback = callback;
    }

    // Kind 0 requests a network with internet capability, any other kind releases the callback.
    @Override
    public final Object invoke() {
        try {
            int kind = this.kind;
            Unit result = Unit.INSTANCE;
            NetworkStateCallback networkStateCallback = this.callback;
            NetworkSession networkSession = this.session;
            switch (kind) {
                case 0:
                    // The checkpoint runs before the manager check, so it is reached even when the
                    // request then fails for lack of a manager.
                    networkSession.checkpoint("network_request");
                    String phase = networkSession.phaseName;
                    String experienceId = networkSession.experienceId;
                    ConnectivityManager connectivityManager = networkSession.connectivityManager;
                    if (connectivityManager != null) {
                        EventTelemetry eventTelemetry = EventTelemetry.instance;
                        Map singletonMap = Collections.singletonMap("phase", phase);
                        EventTelemetry.recordEventWithFields(experienceId, "network_request_started", singletonMap);
                        // The registered event is recorded only after requestNetwork returns, so a
                        // request that throws leaves only the started event.
                        connectivityManager.requestNetwork(new NetworkRequest.Builder().addCapability(12).build(), networkStateCallback);
                        Map singletonMap2 = Collections.singletonMap("phase", phase);
                        EventTelemetry.recordEventWithFields(experienceId, "network_request_registered", singletonMap2);
                        return result;
                    }
                    // With no manager, nothing is requested and no telemetry event is written
                    // before this exception.
                    throw new DreamIoException("connectivity_manager_unavailable");
                default:
                    ConnectivityManager connectivityManager2 = networkSession.connectivityManager;
                    // Release works without a manager: the unregister step is skipped, but the
                    // released event is still recorded.
                    if (connectivityManager2 != null) {
                        connectivityManager2.unregisterNetworkCallback(networkStateCallback);
                    }
                    EventTelemetry eventTelemetry3 = EventTelemetry.instance;
                    String releasedExperienceId = networkSession.experienceId;
                    Map singletonMap3 = Collections.singletonMap("phase", networkSession.phaseName);
                    EventTelemetry.recordEventWithFields(releasedExperienceId, "network_request_released", singletonMap3);
                    return result;
            }
        } catch (Throwable thrown) {
            // Every throwable, including DreamIoException and anything thrown by the checkpoint or
            // telemetry, leaves through sneakyThrow unchanged rather than wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast throws the original throwable itself. The declared RuntimeException
        // return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
