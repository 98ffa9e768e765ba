/*
 * Builds display models for a commerce screen from an account snapshot, a catalog product or an
 * order summary. buildSubscriptions and buildProducts index each snapshot list by code into
 * insertion-ordered maps and walk the codes found in any of them. For each code they pick one
 * primary entry, derive an EntitlementKind from its access sources, and sort the result by kind
 * rank and then by title. buildOrderState turns order and refund status strings into an order
 * label, a grouping and a grant label, and consults the snapshot through hasEffectiveGrant only
 * for fulfilled orders. All members are static and share only the constant sets below.
 */
package commerce;

import kotlin.jvm.internal.Intrinsics;
import app.chunking.SetUtils;
import app.chunking.ListUtils;
import functions.Mapper;
import androidx.activity.ActivityCompatUnreachable;
import app.dream.support.PayHelper;
import com.yixu.chenhua.R;
import app.text.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class EntitlementMapper {
    /**
     * Access-source tags that containsFree treats as free access.
     */
    public static final Set<String> BASELINE_TIERS = SetUtils.setOf("free", "baseline");
    /**
     * Access-source tags that containsPermanent treats as a paid, lasting grant; any one of them
     * outranks free and plus when a kind is chosen.
     */
    public static final Set<String> PERMANENT_TYPES = SetUtils.setOf(
            "permanent",
            "product",
            "direct",
            "purchase"
    );
    /**
     * isTestPurchase matches this set against the order's product code.
     */
    public static final Set<String> NON_CONSUMABLE_TEST_IDS =
            Collections.singleton("commerce.payment_test.non_consumable.v1");
    /**
     * isTestPurchase matches this set against the order's channel product id, not the product
     * code.
     */
    public static final Set<String> ALIPAY_TEST_IDS = Collections.singleton("alipay.commerce.payment_test.v1");

    /**
     * Every capability list in the snapshot is iterated, so each must be non-null; a code listed
     * twice in one list keeps only its later entry.
     */
    public static List<CommerceAccessUi> buildSubscriptions(CommerceAccountSnapshot snapshot) {
        Map<String, AccessibleCapability> free = indexCapabilities(snapshot.freeCapabilities);
        Map<String, AccessibleCapability> direct = indexCapabilities(snapshot.accessibleCapabilities);
        Map<String, AccessibleCapability> plus = indexCapabilities(snapshot.plusCapabilities);
        List<CommerceAccessUi> output = new ArrayList<CommerceAccessUi>();
        Iterable<String> codes = SetUtils.union(SetUtils.union(free.keySet(), direct.keySet()), plus.keySet());

        for (String code : codes) {
            // Picks the primary entry in this order: the direct entry, then an available free
            // entry, then an available plus entry, then an unavailable free entry, then an
            // unavailable plus entry. For example, a code that is unavailable in free but
            // available in plus takes the plus entry.
            AccessibleCapability entry = direct.get(code);
            if (entry == null) {
                entry = nonNullAvailable(free, code);
                if (entry == null) {
                    entry = nonNullAvailable(plus, code);
                }
                if (entry == null) {
                    entry = free.get(code);
                }
                if (entry == null) {
                    entry = plus.get(code);
                }
            }
            if (entry == null) {
                continue;
            }
            // Sources start with the primary entry's own tags; free and plus entries add theirs
            // only when they are the primary or are available.
            List<String> sources = mergeSources(entry, free.get(code), plus.get(code));
            boolean paid = containsPermanent(sources);
            boolean plusIncluded = sources.contains("plus") || nonNullAvailable(plus, code) != null;
            AccessibleCapability freeEntry = free.get(code);
            // A free entry counts even when unavailable if it was picked as primary, which happens
            // only when no direct or available entry exists.
            boolean freeIncluded = containsFree(sources)
                    || freeEntry != null && (freeEntry == entry || freeEntry.available);
            // Precedence is PERMANENT, then FREE, then PLUS, then DIRECT, and UNKNOWN only when no
            // source tag was gathered. For example, sources ["purchase", "plus"] give PERMANENT
            // with paid && plusIncluded true.
            EntitlementKind kind = paid
                    ? EntitlementKind.PERMANENT
                    : (freeIncluded ? EntitlementKind.FREE : (plusIncluded ? EntitlementKind.PLUS : (sources.isEmpty() ? EntitlementKind.UNKNOWN : EntitlementKind.DIRECT)));

            // The badge uses the primary entry's status and availability, so a paid item whose
            // primary entry is unavailable still shows that entry's status.
            output.add(new CommerceAccessUi(
                    entry.capabilityCode,
                    entry.displayName,
                    entry.description,
                    entry.available,
                    subscriptionBadge(entry.status, entry.available),
                    kind,
                    entry.validUntil,
                    paid,
                    paid && plusIncluded,
                    entry.unavailableReason
            ));
        }
        // Orders rows by the rank of their kind, then by title.
        return ListUtils.sortedWith(output, PayHelper.allOf(
                (Mapper<CommerceAccessUi, Integer>) value -> toPriorityCode(value.source),
                (Mapper<CommerceAccessUi, String>) value -> value.title
        ));
    }

    /**
     * Unlike buildSubscriptions, the owned and plus lists are separate types that only add codes,
     * names, ownership and plus coverage; access sources come only from the direct or free entry.
     */
    public static List<CommerceAccessUi> buildProducts(CommerceAccountSnapshot snapshot) {
        Map<String, AccessibleContent> free = indexContents(snapshot.freeContents);
        Map<String, AccessibleContent> direct = indexContents(snapshot.accessibleContents);
        Map<String, CommerceOwnedContent> owned = indexOwned(snapshot.ownedContents);
        Map<String, CommercePlusContent> plus = indexPlus(snapshot.plusContents);
        List<CommerceAccessUi> output = new ArrayList<CommerceAccessUi>();
        for (String code : SetUtils.union(SetUtils.union(SetUtils.union(free.keySet(), direct.keySet()), owned.keySet()), plus.keySet())) {
            // A direct entry wins over a free one; owned and plus lookups do not depend on which
            // one was picked.
            AccessibleContent entry = direct.get(code);
            if (entry == null) {
                entry = free.get(code);
            }
            CommerceOwnedContent ownedEntry = owned.get(code);
            CommercePlusContent plusEntry = plus.get(code);
            if (entry == null && ownedEntry == null && plusEntry == null) {
                continue;
            }
            // The name comes from the access entry, then the owned entry, then the plus entry.
            String displayName = entry != null
                    ? entry.displayName
                    : (ownedEntry != null ? ownedEntry.displayName : (plusEntry != null ? plusEntry.displayName : null));
            // Drops a code known only through the plus list when that plus entry has no name.
            if (entry == null && ownedEntry == null && displayName == null) {
                continue;
            }
            List<String> sources = entry == null || entry.accessSources == null
                    ? Collections.<String>emptyList()
                    : entry.accessSources;
            // Presence in the free list alone makes a code free-eligible, whether or not that
            // entry is available.
            boolean freeEligible = containsFree(sources) || free.containsKey(code);
            // The entry's permanent flag counts only when the code is not free-eligible. For
            // example, a permanent entry that also appears in the free list is not paid and ends
            // up FREE, while ownership makes it paid regardless.
            boolean paid = ownedEntry != null || containsPermanent(sources) || (entry != null && entry.permanent && !freeEligible);
            EntitlementKind kind = paid
                    ? EntitlementKind.PERMANENT
                    : (freeEligible ? EntitlementKind.FREE : (sources.contains("plus") || plusEntry != null
                    ? EntitlementKind.PLUS
                    : (sources.isEmpty() ? EntitlementKind.UNKNOWN : EntitlementKind.DIRECT)));

            // Without an access entry, availability means owned; the description is always empty,
            // the reason is null, and validUntil falls back to the owned entry's value when the
            // access entry has none.
            output.add(new CommerceAccessUi(
                    code,
                    displayName,
                    "",
                    entry != null ? entry.available : ownedEntry != null,
                    subscriptionBadge(
                            entry == null ? null : entry.status,
                            entry != null ? entry.available : ownedEntry != null
                    ),
                    kind,
                    entry == null || entry.validUntil == null ? (ownedEntry == null ? null : ownedEntry.validUntil) : entry.validUntil,
                    paid,
                    paid && (sources.contains("plus") || plusEntry != null),
                    null
            ));
        }
        return ListUtils.sortedWith(output, PayHelper.allOf(
                (Mapper<CommerceAccessUi, Integer>) value -> toPriorityCode(value.source),
                (Mapper<CommerceAccessUi, String>) value -> value.title
        ));
    }

    /**
     * Any one of the three checks marks the order as a test purchase.
     */
    public static boolean isTestPurchase(CommerceOrderSummary order) {
        return order.productTestOnly
                || NON_CONSUMABLE_TEST_IDS.contains(order.productCode)
                || ALIPAY_TEST_IDS.contains(order.channelProductId);
    }

    /**
     * The order status checks run in a fixed order: removed order status first, then an active
     * refund, then a failed or rejected refund, then the plain order states, so a refund state can
     * hide a normal state such as fulfilled.
     */
    public static CommerceOrderUi buildOrderState(CommerceOrderSummary order, CommerceAccountSnapshot snapshot) {
        // Trimming and lower-casing let values such as " Fulfilled " match the literal comparisons
        // below.
        String status = StringUtils.trim(order.status).toString().toLowerCase(Locale.ROOT);
        CommerceRefundRequest refund = order.refundRequest;
        // refundStatus stays null when the order has no refund request.
        String refundStatus = refund == null
                ? null
                : StringUtils.trim(refund.status).toString().toLowerCase(Locale.ROOT);
        boolean refundActive = ListUtils.contains(
                SetUtils.setOf("submitted", "approved", "provider_processing"),
                refundStatus
        );
        OrderStatus2 orderStatus;
        CommerceStatusUi statusUi;
        // Refunded and revoked orders are placed in after-sales before any refund request is
        // considered.
        if (isRemovedOrderStatus(status)) {
            orderStatus = OrderStatus2.AFTER_SALES;
            statusUi = status.equals("refunded")
                    ? new CommerceStatusUi(R.string.commerce_order_status_refunded, ReviewTone.MUTED)
                    : new CommerceStatusUi(R.string.commerce_order_status_revoked, ReviewTone.MUTED);
        } else if (refundActive) {
            orderStatus = OrderStatus2.PROCESSING;
            // refundStatus cannot be null here because refundActive is true only for one of the
            // three listed values.
            statusUi = refundStatus.equals("submitted")
                    ? new CommerceStatusUi(R.string.commerce_refund_status_submitted, ReviewTone.ATTENTION)
                    : refundStatus.equals("approved")
                    ? new CommerceStatusUi(R.string.commerce_refund_status_approved, ReviewTone.ATTENTION)
                    : new CommerceStatusUi(R.string.commerce_refund_status_processing, ReviewTone.ATTENTION);
        } else if (ListUtils.contains(SetUtils.setOf("failed", "rejected"), refundStatus)) {
            // A failed or rejected refund overrides the order status; for example, a fulfilled
            // order with a rejected refund shows the rejected label in after-sales.
            orderStatus = OrderStatus2.AFTER_SALES;
            statusUi = refundStatus.equals("failed")
                    ? new CommerceStatusUi(R.string.commerce_refund_status_failed, ReviewTone.NEGATIVE)
                    : new CommerceStatusUi(R.string.commerce_refund_status_rejected, ReviewTone.ATTENTION);
        } else if (status.equals("pending_payment")) {
            orderStatus = OrderStatus2.PROCESSING;
            statusUi = new CommerceStatusUi(R.string.commerce_order_status_pending_payment, ReviewTone.ATTENTION);
        } else if (status.equals("payment_verified")) {
            orderStatus = OrderStatus2.PROCESSING;
            statusUi = new CommerceStatusUi(R.string.commerce_order_status_processing, ReviewTone.ATTENTION);
        } else if (status.equals("fulfilled")) {
            orderStatus = OrderStatus2.COMPLETED;
            statusUi = new CommerceStatusUi(R.string.commerce_order_status_completed, ReviewTone.POSITIVE);
        } else if (status.equals("cancelled")) {
            orderStatus = OrderStatus2.CANCELLED;
            statusUi = new CommerceStatusUi(R.string.commerce_order_status_cancelled, ReviewTone.MUTED);
        } else if (status.equals("failed")) {
            orderStatus = OrderStatus2.CANCELLED;
            statusUi = new CommerceStatusUi(R.string.commerce_order_status_failed, ReviewTone.NEGATIVE);
        } else {
            orderStatus = OrderStatus2.UNKNOWN;
            statusUi = new CommerceStatusUi(R.string.commerce_status_unknown, ReviewTone.MUTED);
        }
        if ("cancelled".equals(refundStatus)) {
            // A withdrawn refund request keeps the order in after-sales; the label follows the order status.
            orderStatus = OrderStatus2.AFTER_SALES;
        }

        // Only a fulfilled order is checked against the snapshot; any other status gives false
        // without looking at it.
        boolean effectiveGrant = status.equals("fulfilled") && hasEffectiveGrant(order, snapshot);
        CommerceStatusUi grantStatus;
        // A fulfilled test purchase shows the test label even when no grant is visible in the
        // snapshot.
        if (isTestPurchase(order) && status.equals("fulfilled")) {
            grantStatus = new CommerceStatusUi(R.string.commerce_status_test_completed, ReviewTone.POSITIVE);
        } else if (isRemovedOrderStatus(status)) {
            grantStatus = new CommerceStatusUi(R.string.commerce_status_removed, ReviewTone.MUTED);
        } else if (status.equals("fulfilled") && effectiveGrant) {
            grantStatus = new CommerceStatusUi(R.string.commerce_status_active, ReviewTone.POSITIVE);
        } else if (status.equals("fulfilled")) {
            // The order is fulfilled but the snapshot does not yet show an available grant.
            grantStatus = new CommerceStatusUi(R.string.commerce_status_syncing, ReviewTone.ATTENTION);
        } else if (SetUtils.setOf("pending_payment", "payment_verified").contains(status)) {
            grantStatus = new CommerceStatusUi(R.string.commerce_status_pending, ReviewTone.ATTENTION);
        } else {
            grantStatus = new CommerceStatusUi(R.string.commerce_status_not_granted, ReviewTone.MUTED);
        }
        // The last argument repeats the test-purchase check done for the grant label.
        return new CommerceOrderUi(order, statusUi, orderStatus, effectiveGrant, grantStatus, isTestPurchase(order));
    }

    /**
     * Checks run in order: test-only products first, then the two plus feature flags, then a plus
     * entitlement code; every other product is PERMANENT.
     */
    public static EntitlementMode resolveEntitlementType(CommerceCatalogProduct product) {
        String type = product.featureFlag;
        if (product.testOnly) {
            return EntitlementMode.TEST;
        }
        if (Intrinsics.areEqual(type, "commerce.plus_pass.enabled")
                || Intrinsics.areEqual(type, "commerce.plus_subscription.enabled")) {
            return EntitlementMode.PLUS;
        }
        CommerceCatalogEntitlement entitlement = product.entitlement;
        if (Intrinsics.areEqual(entitlement == null ? null : entitlement.code, "service.plus")) {
            return EntitlementMode.PLUS;
        }
        return EntitlementMode.PERMANENT;
    }

    /**
     * Active entitlement and plus coverage take precedence over purchaseState, which must be
     * non-null because equals is called on it; unrecognised states fall back to the unknown label.
     */
    public static CommerceStatusUi productStatusBadge(
            CommerceCatalogProduct product,
            boolean entitlementActive,
            boolean plusActive
    ) {
        String state = product.purchaseState;
        if (entitlementActive) {
            return new CommerceStatusUi(R.string.commerce_status_active, ReviewTone.POSITIVE);
        }
        if (plusActive) {
            return new CommerceStatusUi(R.string.commerce_status_plus_included, ReviewTone.POSITIVE);
        }
        if (state.equals("pending")) {
            return new CommerceStatusUi(R.string.commerce_status_pending, ReviewTone.ATTENTION);
        }
        if (state.equals("available")) {
            return new CommerceStatusUi(R.string.commerce_status_available_to_buy, ReviewTone.ATTENTION);
        }
        if (state.equals("preparing")) {
            return new CommerceStatusUi(R.string.commerce_status_preparing_asset, ReviewTone.MUTED);
        }
        if (state.equals("display_only")) {
            return new CommerceStatusUi(R.string.commerce_status_display_only, ReviewTone.MUTED);
        }
        return new CommerceStatusUi(R.string.commerce_status_unknown, ReviewTone.MUTED);
    }

    /**
     * A repeated code overwrites the earlier value but keeps its first insertion position, since
     * LinkedHashMap does not reorder on replacement; the same holds for the three helpers below.
     */
    private static Map<String, AccessibleCapability> indexCapabilities(List<AccessibleCapability> input) {
        Map<String, AccessibleCapability> output = new LinkedHashMap<String, AccessibleCapability>();
        for (AccessibleCapability entry : input) {
            output.put(entry.capabilityCode, entry);
        }
        return output;
    }

    private static Map<String, AccessibleContent> indexContents(List<AccessibleContent> input) {
        Map<String, AccessibleContent> output = new LinkedHashMap<String, AccessibleContent>();
        for (AccessibleContent entry : input) {
            output.put(entry.contentCode, entry);
        }
        return output;
    }

    private static Map<String, CommerceOwnedContent> indexOwned(List<CommerceOwnedContent> input) {
        Map<String, CommerceOwnedContent> output = new LinkedHashMap<String, CommerceOwnedContent>();
        for (CommerceOwnedContent entry : input) {
            output.put(entry.contentCode, entry);
        }
        return output;
    }

    private static Map<String, CommercePlusContent> indexPlus(List<CommercePlusContent> input) {
        Map<String, CommercePlusContent> output = new LinkedHashMap<String, CommercePlusContent>();
        for (CommercePlusContent entry : input) {
            output.put(entry.contentCode, entry);
        }
        return output;
    }

    /**
     * Treats an unavailable entry the same as a missing one.
     */
    private static AccessibleCapability nonNullAvailable(Map<String, AccessibleCapability> map, String code) {
        AccessibleCapability value = map.get(code);
        return value == null || !value.available ? null : value;
    }

    /**
     * The LinkedHashSet removes duplicate tags and keeps first-seen order, primary tags first. A
     * free or plus entry with no tags of its own adds the default tag "free" or "plus"; for
     * example, an unavailable free entry picked as primary with no tags yields ["free"].
     */
    private static List<String> mergeSources(
            AccessibleCapability primary,
            AccessibleCapability free,
            AccessibleCapability plus
    ) {
        Set<String> output = new LinkedHashSet<String>();
        output.addAll(primary.accessSources);
        if (free != null && (free == primary || free.available)) {
            output.addAll(free.accessSources.isEmpty() ? Collections.singletonList("free") : free.accessSources);
        }
        if (plus != null && (plus == primary || plus.available)) {
            output.addAll(plus.accessSources.isEmpty() ? Collections.singletonList("plus") : plus.accessSources);
        }
        return new ArrayList<String>(output);
    }

    private static boolean containsPermanent(List<String> sources) {
        for (String source : sources) {
            if (PERMANENT_TYPES.contains(source)) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsFree(List<String> sources) {
        for (String source : sources) {
            if (BASELINE_TIERS.contains(source)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A missing entitlement code never counts as granted.
     */
    private static boolean hasEffectiveGrant(CommerceOrderSummary order, CommerceAccountSnapshot snapshot) {
        String entitlementCode = order.productEntitlementCode;
        if (entitlementCode == null) {
            return false;
        }
        // The plus code needs all three: plus active, plus available and the tier string "plus".
        if (entitlementCode.equals("service.plus")) {
            return snapshot.plus.active && snapshot.plus.available && snapshot.tier.equals("plus");
        }
        // Any other code is granted by the first available match among entitlements, accessible
        // contents or accessible capabilities, searched in that order.
        for (CommerceEntitlementSummary entitlement : snapshot.entitlements) {
            if (entitlement.entitlementCode.equals(entitlementCode) && entitlement.available) {
                return true;
            }
        }
        for (AccessibleContent entry : snapshot.accessibleContents) {
            if (entry.contentCode.equals(entitlementCode) && entry.available) {
                return true;
            }
        }
        for (AccessibleCapability entry : snapshot.accessibleCapabilities) {
            if (entry.capabilityCode.equals(entitlementCode) && entry.available) {
                return true;
            }
        }
        return false;
    }

    private static boolean isRemovedOrderStatus(String status) {
        return SetUtils.setOf("refunded", "revoked").contains(status);
    }

    /**
     * A null status yields the unknown label; otherwise the status is trimmed and lower-cased
     * before matching.
     */
    public static CommerceStatusUi subscriptionBadge(String status, boolean available) {
        String value = status == null ? null : StringUtils.trim(status).toString().toLowerCase(Locale.ROOT);
        if (Intrinsics.areEqual(value, "refunded")) {
            return new CommerceStatusUi(R.string.commerce_status_refunded, ReviewTone.MUTED);
        }
        if (Intrinsics.areEqual(value, "revoked")) {
            return new CommerceStatusUi(R.string.commerce_status_revoked, ReviewTone.MUTED);
        }
        if (Intrinsics.areEqual(value, "expired")) {
            return new CommerceStatusUi(R.string.commerce_status_expired, ReviewTone.MUTED);
        }
        if (Intrinsics.areEqual(value, "paused")) {
            return new CommerceStatusUi(R.string.commerce_status_paused, ReviewTone.MUTED);
        }
        if (Intrinsics.areEqual(value, "cancelled")) {
            return new CommerceStatusUi(R.string.commerce_status_cancelled_renewal, ReviewTone.MUTED);
        }
        if (Intrinsics.areEqual(value, "pending")) {
            return new CommerceStatusUi(R.string.commerce_status_pending, ReviewTone.ATTENTION);
        }
        if (Intrinsics.areEqual(value, "grace_period")) {
            return new CommerceStatusUi(R.string.commerce_status_grace_period, ReviewTone.ATTENTION);
        }
        if (Intrinsics.areEqual(value, "inactive") || Intrinsics.areEqual(value, "exhausted")) {
            return new CommerceStatusUi(R.string.commerce_status_unavailable, ReviewTone.MUTED);
        }
        // An active status shows as active only when the item is available, and as syncing
        // otherwise.
        if (Intrinsics.areEqual(value, "active") && available) {
            return new CommerceStatusUi(R.string.commerce_status_active, ReviewTone.POSITIVE);
        }
        if (Intrinsics.areEqual(value, "active")) {
            return new CommerceStatusUi(R.string.commerce_status_syncing, ReviewTone.ATTENTION);
        }
        return new CommerceStatusUi(R.string.commerce_status_unknown, ReviewTone.MUTED);
    }

    // The sort rank follows the declaration order of EntitlementKind.
    public static int toPriorityCode(EntitlementKind kind) {
        switch (kind.ordinal()) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            // Any ordinal above 4 reaches unreachable, and 0 is returned if that call comes back.
            default:
                ActivityCompatUnreachable.unreachable();
                return 0;
        }
    }
}
