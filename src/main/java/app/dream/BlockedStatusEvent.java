package app.dream;

import kotlin.jvm.internal.Intrinsics;
import android.net.Network;

import functions.Mapper;
import kotlin.Unit;

/** Records a blocked-status change on the pending result while it still holds that network. */
public final class BlockedStatusEvent implements Mapper {
    public final Network network;
    public final boolean blocked;

    public BlockedStatusEvent(Network network, boolean blocked) {
        this.network = network;
        this.blocked = blocked;
    }

    @Override
    public final Object invoke(Object obj) {
        DeferredResult result = (DeferredResult) obj;
        if (Intrinsics.areEqual(result.value, this.network)) {
            // 22 keeps internet, validated and transport.
            result.listeners = PickupNetworkState.copy(result.listeners, false, false, Boolean.valueOf(this.blocked), null, 22);
        }
        return Unit.INSTANCE;
    }
}
