package app.dream;

import android.net.Network;

import functions.Mapper;
import kotlin.Unit;

/** Records the internet, validated and transport state on the pending result while it still holds that network. */
public final class CapabilitiesEvent implements Mapper {
    public final Network network;
    public final boolean internet;
    public final boolean validated;
    public final String transport;

    public CapabilitiesEvent(Network network, boolean internet, boolean validated, String transport) {
        this.network = network;
        this.internet = internet;
        this.validated = validated;
        this.transport = transport;
    }

    @Override
    public final Object invoke(Object obj) {
        DeferredResult result = (DeferredResult) obj;
        if (r5.i_2.a(result.value, this.network)) {
            // 8 keeps blocked.
            result.listeners = PickupNetworkState.copy(result.listeners, this.internet, this.validated, null, this.transport, 8);
        }
        return Unit.INSTANCE;
    }
}
