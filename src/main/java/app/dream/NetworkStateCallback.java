/*
 * Turns each connectivity callback into an event object and hands it, together with the left and
 * right parts of the stored TaskPair, to PendingRequestSlot.completeIfCurrent. Capability changes
 * are reduced to internet and validated flags plus a transport label, and an unavailable network
 * becomes a DreamIoException event.
 */
package app.dream;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import app.review.CallbackAdapter;
import app.briefing.ActionDispatcher;

public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
    public final TaskPair sink;

    public NetworkStateCallback(TaskPair relay) {
        this.sink = relay;
    }

    @Override
    public final void onAvailable(Network network) {
        TaskPair relay = this.sink;
        // getClass throws NullPointerException if the pair is null, so a missing sink fails here
        // before any event is built.
        relay.getClass();
        PendingRequestSlot.completeIfCurrent(relay.left, relay.right, new CallbackAdapter(network, 5, relay.left));
    }

    @Override
    public final void onBlockedStatusChanged(Network network, boolean blocked) {
        TaskPair relay = this.sink;
        relay.getClass();
        PendingRequestSlot.completeIfCurrent(relay.left, relay.right, new BlockedStatusEvent(network, blocked));
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        // 12 = NET_CAPABILITY_INTERNET, 16 = NET_CAPABILITY_VALIDATED
        boolean main = networkCapabilities.hasCapability(12);
        boolean vali = networkCapabilities.hasCapability(16);
        // 1 = TRANSPORT_WIFI, 0 = TRANSPORT_CELLULAR, 3 = TRANSPORT_ETHERNET
        String transport;
        // Wi-Fi is tested first, so a network that reports both Wi-Fi and cellular transports is
        // labelled "wifi".
        if (networkCapabilities.hasTransport(1)) {
            transport = "wifi";
        } else if (networkCapabilities.hasTransport(0)) {
            transport = "cellular";
        } else if (networkCapabilities.hasTransport(3)) {
            transport = "ethernet";
        } else {
            transport = "other";
        }
        TaskPair relay = this.sink;
        relay.getClass();
        PendingRequestSlot.completeIfCurrent(relay.left, relay.right, new NetworkStateUpdate(network, main, vali, transport));
    }

    @Override
    public final void onLost(Network network) {
        TaskPair relay = this.sink;
        relay.getClass();
        PendingRequestSlot.completeIfCurrent(relay.left, relay.right, new ActionDispatcher(5, network));
    }

    @Override
    public final void onUnavailable() {
        // This callback carries no Network, so a fixed-message exception is wrapped in the event
        // instead.
        DreamIoException err = new DreamIoException("network_request_unavailable");
        TaskPair relay = this.sink;
        relay.getClass();
        PendingRequestSlot.completeIfCurrent(relay.left, relay.right, new ActionDispatcher(6, err));
    }
}
