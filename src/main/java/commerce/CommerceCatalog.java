/*
 * Immutable grouping of a channel string, its CommerceCapabilities and a product list; equality
 * and hashing cover all three fields and need each to be non-null.
 */
package commerce;

import java.util.ArrayList;

public final class CommerceCatalog {
    public final String channel;
    public final CommerceCapabilities capabilities;
    public final ArrayList products;

    public CommerceCatalog(String channel, CommerceCapabilities capabilities, ArrayList products) {
        this.channel = channel;
        this.capabilities = capabilities;
        this.products = products;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof CommerceCatalog) {
                CommerceCatalog commerceCatalog = (CommerceCatalog) obj;
                return this.channel.equals(commerceCatalog.channel) && this.capabilities.equals(commerceCatalog.capabilities) && this.products.equals(commerceCatalog.products);
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Combines the hashes as (channel*31 + capabilities)*31 + products; for hashes 1, 2 and 3
        // that is (31+2)*31+3 = 1026.
        return this.products.hashCode() + ((this.capabilities.hashCode() + (this.channel.hashCode() * 31)) * 31);
    }

    public final String toString() {
        return "CommerceCatalog(channel=" + this.channel + ", capabilities=" + this.capabilities + ", products=" + this.products + ")";
    }
}
