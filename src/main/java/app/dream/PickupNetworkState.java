/*
 * Immutable snapshot of a network's availability, internet and validated flags, optional blocked
 * flag and transport name, with value-based equals and hashCode and a mask-driven copy for partial
 * updates.
 */
package app.dream;

public final class PickupNetworkState {
	public final boolean available;
	public final boolean internet;
	public final boolean validated;
	public final Boolean blocked;
	public final String transport;

	/**
	 * Bit 1 of i clear means available: 0 gives an available state, 1 an unavailable one; both
	 * start without internet or validation, with blocked null and transport "unknown".
	 */
	public PickupNetworkState(int i) {
		this((i & 1) == 0, false, false, null, "unknown");
	}

	/**
	 * available is always kept from state; mask bits 2, 4, 8 and 16 keep internet, validated,
	 * blocked and transport from state instead of the arguments. Mask 9 (1+8) takes internet,
	 * validated and transport from the arguments and keeps blocked.
	 */
	public static PickupNetworkState copy(PickupNetworkState state, boolean z, boolean z2, Boolean bool, String str, int i) {
		boolean z3 = state.available;
		if ((i & 2) != 0) {
			z = state.internet;
		}
		if ((i & 4) != 0) {
			z2 = state.validated;
		}
		if ((i & 8) != 0) {
			bool = state.blocked;
		}
		if ((i & 16) != 0) {
			str = state.transport;
		}
		state.getClass();
		// Throws NullPointerException when the chosen transport is null, so transport is non-null
		// in every copy.
		str.getClass();
		return new PickupNetworkState(z3, z, z2, bool, str);
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PickupNetworkState)) {
			return false;
		}
		PickupNetworkState other = (PickupNetworkState) obj;
		if (this.available != other.available) {
			return false;
		}
		if (this.internet != other.internet) {
			return false;
		}
		if (this.validated != other.validated) {
			return false;
		}
		if (!app.runtime.Checks.areEqual(this.blocked, other.blocked)) {
			return false;
		}
		if (!app.runtime.Checks.areEqual(this.transport, other.transport)) {
			return false;
		}
		return true;
	}

	public int hashCode() {
		int result = ((Boolean.hashCode(this.available) * 31) + Boolean.hashCode(this.internet)) * 31;
		result = (result + Boolean.hashCode(this.validated)) * 31;
		Boolean blocked = this.blocked;
		// A null blocked contributes 0 to the hash.
		result = (result + (blocked == null ? 0 : blocked.hashCode())) * 31;
		return result + this.transport.hashCode();
	}

	public String toString() {
		return new StringBuilder().append("PickupNetworkState(available=").append(this.available).append(", internet=").append(this.internet).append(", validated=").append(this.validated).append(", blocked=").append(this.blocked).append(", transport=").append(this.transport).append(')').toString();
	}

	public PickupNetworkState(boolean z, boolean z2, boolean z3, Boolean bool, String str) {
		this.available = z;
		this.internet = z2;
		this.validated = z3;
		this.blocked = bool;
		this.transport = str;
	}
}
