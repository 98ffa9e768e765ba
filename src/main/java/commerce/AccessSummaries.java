/*
 * Builds one display line for a piece of content: its title plus a status chosen from the access
 * decision resolved for the content's requirement. Access sources are normalized before they are
 * matched against OWNERSHIP_KEYWORDS, a set that CommerceLabels.validityLabel also reads.
 */
package commerce;

import kotlin.jvm.internal.Intrinsics;
import app.chunking.ListUtils;
import kotlin.collections.EmptyList;
import app.chunking.SetUtils;
import app.morning.MorningHub;
import app.dream.support.PayHelper;
import app.text.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class AccessSummaries {

    /**
     * Lowercase source names that count as owning the item. Lookups only match after the source
     * has been trimmed and lowercased.
     */
    public static final Set OWNERSHIP_KEYWORDS;
    static {
        String[] values = new String[] {"product", "purchase", "permanent", "direct"};
        OWNERSHIP_KEYWORDS = SetUtils.setOf(values);
    }

    public static String describeAccess(String title, String statusLabel, CommerceContentBinding contentBinding, MorningHub requirement) {
        RegistrationTask accessRequirement = contentBinding.accessRequirement;
        // Free content short-circuits here: the title is returned as given, untrimmed, with no
        // status and no cache lookup.
        if (Intrinsics.areEqual(accessRequirement, FreeAccessTier.INSTANCE)) {
            return title;
        }
        // requirement.primary is cast to Context and used both for the cache store and for a cloud
        // session loaded with false. The decision is resolved from these two plus the access
        // requirement.
        CommerceAccessDecision decision = AccessCacheStore.resolveAccess(new AccessCacheStore((android.content.Context) requirement.primary, 0), new MorningHub((android.content.Context) requirement.primary, 15).loadCloudSession(false), accessRequirement);
        List accessSources = decision.accessSources;
        String accessSource = decision.accessSource;
        // The single accessSource, when present, is appended to the list so that both are matched
        // together. Duplicates collapse in the set built below.
        ArrayList sources = ListUtils.plus(accessSources, accessSource != null ? PayHelper.listOf(accessSource) : EmptyList.INSTANCE);
        ArrayList normalizedSources = new ArrayList<>(ListUtils.collectionSizeOrDefault(sources));
        for (Object source : sources) {
            String normalized = StringUtils.trim((String) source).toString().toLowerCase(Locale.ROOT);
            normalizedSources.add(normalized);
        }
        Set sourceSet = ListUtils.toSet(normalizedSources);
        String statusText = null;
        // Ownership wins over every other state. For example, the sources "Plus " and "direct"
        // normalize to plus and direct, and direct selects the purchased text even though plus is
        // present.
        if (!sourceSet.isEmpty()) {
            Iterator it = sourceSet.iterator();
            while (it.hasNext()) {
                if (OWNERSHIP_KEYWORDS.contains((String) it.next())) {
                    statusText = "\u5df2\u5355\u72ec\u8d2d\u4e70";
                    break;
                }
            }
        }
        if (statusText == null) {
            // Order matters here: the plus-specific text is checked before the generic unlocked
            // text, and both require the decision to be available. Otherwise the caller's
            // statusLabel is shown, trimmed.
            if (decision.isAvailable() && sourceSet.contains("plus")) {
                statusText = "PLUS\u514d\u8d39\u4f7f\u7528 \u00b7 \u53ef\u5355\u72ec\u8d2d\u4e70";
            } else if (decision.isAvailable()) {
                statusText = "\u5df2\u89e3\u9501";
            } else {
                statusText = StringUtils.trim(statusLabel).toString();
            }
        }
        // Blank parts are dropped, so a blank title or status leaves only the other part with no
        // dangling separator. If both are blank, the result is empty.
        Iterable parts = ListUtils.listOf(new String[]{StringUtils.trim(title).toString(), statusText});
        ArrayList nonBlankParts = new ArrayList<>();
        for (Object part : parts) {
            if (!StringUtils.isBlank((String) part)) {
                nonBlankParts.add(part);
            }
        }
        return ListUtils.joinToString(nonBlankParts, " \u00b7 ", null, null, null, 62);
    }
}
