/*
 * Immutable value key pairing an asset path with an optional decode limit, usable in hash maps and
 * sets. Two keys are equal when their paths are equal and their limits match via
 * StringUtils.areEqual. assetPath must be non-null because equals and hashCode dereference it.
 */
package app.dream;

import app.text.StringUtils;

public final class PackageBgmKey {
    public final String assetPath;
    public final Integer decodeLimitMs;

    public PackageBgmKey(Integer decodeLimitMs, String assetPath) {
        this.assetPath = assetPath;
        this.decodeLimitMs = decodeLimitMs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof PackageBgmKey) {
            PackageBgmKey packageBgmKey = (PackageBgmKey) obj;
            return this.assetPath.equals(packageBgmKey.assetPath) && StringUtils.areEqual(this.decodeLimitMs, packageBgmKey.decodeLimitMs);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // A null limit adds 0, so a key built from null and "a" hashes to "a".hashCode() * 31.
        int hashCode = this.assetPath.hashCode() * 31;
        Integer num = this.decodeLimitMs;
        return hashCode + (num == null ? 0 : num.hashCode());
    }

    @Override
    public final String toString() {
        return "PackageBgmKey(assetPath=" + this.assetPath + ", decodeLimitMs=" + this.decodeLimitMs + ")";
    }
}
