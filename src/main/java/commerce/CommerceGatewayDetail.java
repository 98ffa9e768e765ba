/*
 * Pairs a required category with an optional resource and compares both as a value.
 */
package commerce;

import app.text.StringUtils;

public final class CommerceGatewayDetail {

    public final String category;

    public final String resource;

    /**
     * category must be non-null for equals and hashCode; resource may be null and then hashes as
     * 0.
     */
    public CommerceGatewayDetail(String category, String resource) {
        this.category = category;
        this.resource = resource;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof CommerceGatewayDetail) && this.category.equals(((CommerceGatewayDetail) obj).category) && StringUtils.areEqual(this.resource, ((CommerceGatewayDetail) obj).resource);
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int hashCode = this.category.hashCode() * 31;
        String str = this.resource;
        return hashCode + (str == null ? 0 : str.hashCode());
    }

    @Override // java.lang.Object
    public final String toString() {
        StringBuilder sb = new StringBuilder("CommerceGatewayDetail(category=");
        sb.append(this.category);
        sb.append(", resource=");
        return androidx.activity.SharedSteps.appendValue(sb, this.resource, ')');
    }
}
