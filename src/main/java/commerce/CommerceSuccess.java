/*
 * One loaded commerce state: the gateway used, the account snapshot, an optional catalog, flags
 * for offline data and an unavailable catalog, and the last sync time in milliseconds. As a
 * CommerceLoadState it is a plain value, compared, hashed and printed over all six fields.
 */
package commerce;

import kotlin.jvm.internal.Intrinsics;
import androidx.activity.SharedSteps;
import app.dream.CloudGatewayConfig;

public final class CommerceSuccess implements CommerceLoadState {
    public final CloudGatewayConfig gateway;
    public final CommerceAccountSnapshot snapshot;
    public final CommerceCatalog catalog;
    public final boolean offline;
    public final long lastSyncedAtMillis;
    public final boolean catalogUnavailable;

    public CommerceSuccess(CloudGatewayConfig gateway, CommerceAccountSnapshot snapshot, CommerceCatalog catalog,
            boolean offline, long lastSyncedAtMillis, boolean catalogUnavailable) {
        this.gateway = gateway;
        this.snapshot = snapshot;
        this.catalog = catalog;
        this.offline = offline;
        this.lastSyncedAtMillis = lastSyncedAtMillis;
        this.catalogUnavailable = catalogUnavailable;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof CommerceSuccess) {
                CommerceSuccess other = (CommerceSuccess) o;
                // catalog is the only field compared null-safely, so a success without a catalog
                // is allowed; gateway and snapshot must be non-null.
                if (gateway.equals(other.gateway) && snapshot.equals(other.snapshot)
                        && Intrinsics.areEqual(catalog, other.catalog) && offline == other.offline
                        && lastSyncedAtMillis == other.lastSyncedAtMillis
                        && catalogUnavailable == other.catalogUnavailable) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int i = gateway.hashCode() * 31;
        int i1 = (snapshot.hashCode() + i) * 31;
        CommerceCatalog catalog = this.catalog;
        // A null catalog adds 0. The offline flag, the sync time and catalogUnavailable are then
        // folded in through SharedSteps helpers.
        int l = SharedSteps.hashBoolean((i1 + (catalog == null ? 0 : catalog.hashCode())) * 31, 31, offline);
        int m = SharedSteps.hashLong(lastSyncedAtMillis, l, 31);
        return Boolean.hashCode(catalogUnavailable) + m;
    }

    @Override
    public final String toString() {
        // Prints with the prefix "Success(" rather than the class name.
        return SharedSteps.appendBoolean(new StringBuilder("Success(gateway=").append(gateway).append(", snapshot=").append(snapshot)
                .append(", catalog=").append(catalog).append(", offline=").append(offline)
                .append(", lastSyncedAtMillis=").append(lastSyncedAtMillis).append(", catalogUnavailable="),
                catalogUnavailable, ')');
    }
}
