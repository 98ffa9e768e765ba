/*
 * Immutable value describing an audio mix for one phase prefix: the mix settings, an optional
 * decode limit for background music and a gain curve, all compared and hashed field by field.
 */
package app.dream;

import kotlin.jvm.internal.Intrinsics;

public final class PackageAudioMixProfile {
    public final String phasePrefix;
    public final AudioMixSettings settings;

    /**
     * Nullable; equals compares it with a null-safe check and hashCode counts null as 0.
     */
    public final Integer bgmDecodeLimitMs;
    public final GainCurve gainPrecision;

    public PackageAudioMixProfile(String phasePrefix, AudioMixSettings settings, Integer bgmDecodeLimitMs, GainCurve gainPrecision) {
        this.phasePrefix = phasePrefix;
        this.settings = settings;
        this.bgmDecodeLimitMs = bgmDecodeLimitMs;
        this.gainPrecision = gainPrecision;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof PackageAudioMixProfile) {
                PackageAudioMixProfile other = (PackageAudioMixProfile) o;
                // gainPrecision is compared by reference with ==, while the other fields use
                // equals.
                if (this.phasePrefix.equals(other.phasePrefix) && this.settings.equals(other.settings) && Intrinsics.areEqual(this.bgmDecodeLimitMs, other.bgmDecodeLimitMs) && this.gainPrecision == other.gainPrecision) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        int hash = this.phasePrefix.hashCode();
        hash = hash * 31 + this.settings.hashCode();
        hash *= 31;
        Integer limit = this.bgmDecodeLimitMs;
        // Null and an explicit 0 hash the same, since both add 0 before the next multiply, though
        // equals still tells them apart.
        if (limit == null) {
            limit = 0;
        }

        hash += limit;
        hash *= 31;
        return hash + this.gainPrecision.hashCode();
    }

    @Override
    public final String toString() {
        return "PackageAudioMixProfile(phasePrefix=" + this.phasePrefix + ", settings=" + this.settings + ", bgmDecodeLimitMs=" + this.bgmDecodeLimitMs + ", gainPrecision=" + this.gainPrecision + ")";
    }
}
