/*
 * Immutable bundle of what a cloud dream request returns: the generated script, the dream
 * intention map, the provider name and error, a context summary, the rendered prompt hash, TTS and
 * audio part lists, and search metadata as JSON. The one-argument constructor builds a failure
 * result that carries only the error text, and withTtsParts copies a result with a new TTS list.
 * equals, hashCode and toString are built from all nine fields.
 */
package app.dream;

import kotlin.jvm.internal.Intrinsics;
import androidx.activity.SharedSteps;
import kotlin.collections.EmptyList;
import app.chunking.EmptyMap;
import java.util.List;
import java.util.Map;

public final class CloudDreamResult {
   /**
    * Null in failure results built by the one-argument constructor, and hashCode maps null to 0.
    */
   public final GeneratedScript script;
   public final Map dreamIntention;
   public final String provider;
   /**
    * May be null, and both equals and hashCode tolerate that.
    */
   public final String providerError;
   public final String contextSummary;
   public final String renderedPromptHash;
   public final List ttsParts;
   public final List audioParts;
   public final String searchMetaJson;

   /**
    * Failure result with no script and an empty intention map. Provider, summary, prompt hash and
    * search metadata are empty strings and both lists are empty, so only providerError carries
    * information.
    */
   public CloudDreamResult(String providerError) {
      this((GeneratedScript)null, EmptyMap.INSTANCE, "", providerError, "", "", EmptyList.INSTANCE, EmptyList.INSTANCE, "");
   }

   /**
    * Stores the references as given. The map and lists are not copied here, so later changes to
    * them show through this result.
    */
   public CloudDreamResult(GeneratedScript script, Map dreamIntention, String provider, String providerError, String contextSummary, String renderedPromptHash, List ttsParts, List audioParts, String searchMetaJson) {
      this.script = script;
      this.dreamIntention = dreamIntention;
      this.provider = provider;
      this.providerError = providerError;
      this.contextSummary = contextSummary;
      this.renderedPromptHash = renderedPromptHash;
      this.ttsParts = ttsParts;
      this.audioParts = audioParts;
      this.searchMetaJson = searchMetaJson;
   }

   /**
    * Returns a new result with every field taken from source except ttsParts. Source itself stays
    * unchanged because all its fields are final.
    */
   public static CloudDreamResult withTtsParts(CloudDreamResult source, List ttsParts) {
      return new CloudDreamResult(source.script, source.dreamIntention, source.provider, source.providerError, source.contextSummary, source.renderedPromptHash, ttsParts, source.audioParts, source.searchMetaJson);
   }

   public final String getContextSummary() {
      return this.contextSummary;
   }

   public final Map getDreamIntention() {
      return this.dreamIntention;
   }

   public final String getProvider() {
      return this.provider;
   }

   public final GeneratedScript getScript() {
      return this.script;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof CloudDreamResult)) {
         return false;
      } else {
         CloudDreamResult that = (CloudDreamResult)other;
         if (!Intrinsics.areEqual(this.script, that.script)) {
            return false;
         } else if (!Intrinsics.areEqual(this.dreamIntention, that.dreamIntention)) {
            return false;
         } else if (!Intrinsics.areEqual(this.provider, that.provider)) {
            return false;
         } else if (!Intrinsics.areEqual(this.providerError, that.providerError)) {
            return false;
         } else if (!Intrinsics.areEqual(this.contextSummary, that.contextSummary)) {
            return false;
         } else if (!Intrinsics.areEqual(this.renderedPromptHash, that.renderedPromptHash)) {
            return false;
         } else if (!Intrinsics.areEqual(this.ttsParts, that.ttsParts)) {
            return false;
         } else if (!Intrinsics.areEqual(this.audioParts, that.audioParts)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.searchMetaJson, that.searchMetaJson);
         }
      }
   }

   public final List getTtsParts() {
      return this.ttsParts;
   }

   @Override
   public final int hashCode() {
      GeneratedScript script = this.script;
      int result = (script == null ? 0 : script.hashCode()) * 31;
      // Unlike script and providerError, dreamIntention is hashed without a null check, so it must
      // be non-null; the failure constructor supplies an empty map.
      int withProvider = SharedSteps.hashObject((this.dreamIntention.hashCode() + result) * 31, 31, this.provider);
      String providerError = this.providerError;
      int withPromptHash = SharedSteps.hashObject(SharedSteps.hashObject((withProvider + (providerError != null ? providerError.hashCode() : 0)) * 31, 31, this.contextSummary), 31,
            this.renderedPromptHash);
      int withTtsParts = SharedSteps.hashValue(this.ttsParts, withPromptHash, 31);
      int withAudioParts = SharedSteps.hashValue(this.audioParts, withTtsParts, 31);
      // searchMetaJson is added last through a direct hashCode call, so it must be non-null too.
      // Provider, contextSummary and renderedPromptHash go through SharedSteps.hashObject instead.
      return this.searchMetaJson.hashCode() + withAudioParts;
   }

   @Override
   public final String toString() {
      return SharedSteps.appendValue(new StringBuilder("CloudDreamResult(script=").append(this.script)
            .append(", dreamIntention=").append(this.dreamIntention).append(", provider=").append(this.provider)
            .append(", providerError=").append(this.providerError).append(", contextSummary=").append(this.contextSummary)
            .append(", renderedPromptHash=").append(this.renderedPromptHash).append(", ttsParts=").append(this.ttsParts)
            .append(", audioParts=").append(this.audioParts).append(", searchMetaJson="), this.searchMetaJson, ')');
   }
}
