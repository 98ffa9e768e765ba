/*
 * Applies a network's capability change to a DeferredResult whose value is that network: it sets
 * done and replaces listeners with a copy taking internet, validated and transport from this
 * update, while mask 9 keeps blocked. Other results are left untouched, and Unit is returned
 * either way.
 */
package app.dream;

import android.net.Network;
import kotlin.Unit;

public final class NetworkStateUpdate implements functions.Mapper {
	public final Object network;
	public final boolean internet;
	public final boolean validated;
	public final String transport;

	public NetworkStateUpdate(Network network, boolean z, boolean z2, String str) {
		this.network = network;
		this.internet = z;
		this.validated = z2;
		this.transport = str;
	}

	@Override
	public Object invoke(Object obj) {
		Unit unit;
		DeferredResult result = (DeferredResult) obj;
		result.getClass();
		if (app.runtime.Checks.areEqual(result.value, this.network)) {
			result.done = true;
			result.listeners = PickupNetworkState.copy(result.listeners, this.internet, this.validated, null, this.transport, 9);
			unit = Unit.INSTANCE;
		} else {
			unit = Unit.INSTANCE;
		}
		return unit;
	}
}
