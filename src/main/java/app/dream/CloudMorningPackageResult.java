/*
 * Immutable result of building a morning package in the cloud: the generated script, the provider
 * used and any provider error, a context summary, the TTS and audio part lists, and search
 * metadata as a JSON string. Equality, hashing and toString cover all seven fields.
 */
package app.dream;

import kotlin.jvm.internal.Intrinsics;
import java.util.List;

public final class CloudMorningPackageResult {
    public final GeneratedScript script;
    public final String provider;
    public final String providerError;
    public final String contextSummary;
    /**
     * ttsParts and audioParts are raw Lists; the failure constructor fills both with the shared
     * empty list, so a failed result can still be iterated without a null check.
     */
    public final List ttsParts;
    public final List audioParts;
    public final String searchMetaJson;

    public CloudMorningPackageResult(GeneratedScript script, String provider, String providerError,
                                     String contextSummary, List ttsParts, List audioParts,
                                     String searchMetaJson) {
        this.script = script;
        this.provider = provider;
        this.providerError = providerError;
        this.contextSummary = contextSummary;
        this.ttsParts = ttsParts;
        this.audioParts = audioParts;
        this.searchMetaJson = searchMetaJson;
    }

    /**
     * Failure shape: no script, empty strings, kotlin.collections.EmptyList.INSTANCE for both part lists, and only
     * providerError set.
     */
    public CloudMorningPackageResult(String providerError) {
        this(null, "", providerError, "", kotlin.collections.EmptyList.INSTANCE, kotlin.collections.EmptyList.INSTANCE, "");
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CloudMorningPackageResult)) return false;
        CloudMorningPackageResult o = (CloudMorningPackageResult) other;
        // Intrinsics.areEqual compares with null-safe equals, so a missing script or providerError
        // is equal only to another missing one.
        return Intrinsics.areEqual(script, o.script)
            && Intrinsics.areEqual(provider, o.provider)
            && Intrinsics.areEqual(providerError, o.providerError)
            && Intrinsics.areEqual(contextSummary, o.contextSummary)
            && Intrinsics.areEqual(ttsParts, o.ttsParts)
            && Intrinsics.areEqual(audioParts, o.audioParts)
            && Intrinsics.areEqual(searchMetaJson, o.searchMetaJson);
    }

    @Override
    public int hashCode() {
        // Only script and providerError get a null guard here; provider, contextSummary, both
        // lists and searchMetaJson must be non-null, which the failure constructor meets by
        // passing empty values.
        int result = script == null ? 0 : script.hashCode();
        result = 31 * result + provider.hashCode();
        result = 31 * result + (providerError == null ? 0 : providerError.hashCode());
        result = 31 * result + contextSummary.hashCode();
        result = 31 * result + ttsParts.hashCode();
        result = 31 * result + audioParts.hashCode();
        result = 31 * result + searchMetaJson.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "CloudMorningPackageResult(script=" + script
            + ", provider=" + provider
            + ", providerError=" + providerError
            + ", contextSummary=" + contextSummary
            + ", ttsParts=" + ttsParts
            + ", audioParts=" + audioParts
            + ", searchMetaJson=" + searchMetaJson + ')';
    }
}
