/*
 * Mapper applied to a DeferredResult: when its value equals the held network, it marks the result
 * cancelled and replaces its listeners with a PickupNetworkState.copy carrying allowBinding; any
 * other result is left untouched, and Unit is returned either way.
 */
package app.dream;

import android.net.Network;
import functions.Mapper;
import app.runtime.Checks;
import kotlin.Unit;

public final class NetworkBindingAction implements Mapper {
    public final Object network;
    public final boolean allowBinding;

    public NetworkBindingAction(final Network network, final boolean allowBinding) {
        this.network = network;
        this.allowBinding = allowBinding;
    }

    @Override
    public final Object invoke(final Object deferred) {
        if (Checks.areEqual(((DeferredResult) deferred).value, this.network)) {
            final DeferredResult result = (DeferredResult) deferred;
            result.cancelled = true;
            result.listeners = PickupNetworkState.copy(result.listeners, false, false, this.allowBinding, null, 23);
        }
        return Unit.INSTANCE;
    }
}
