/*
 * Static lowercase status sets and a check on whether a refund request is still in progress.
 */
package commerce;

import app.chunking.SetUtils;
import java.util.Locale;
import java.util.Set;

public abstract class PurchaseStatuses {
    public static final Set FAILED_STATUSES = SetUtils.setOf(new String[]{"rejected", "cancelled", "failed"});

    // Matches the status case-insensitively against the in-progress statuses.
    public static boolean isPending(CommerceRefundRequest refundRequest) {
        // Rebuilt on every call; status must be non-null, and Locale.ROOT keeps lowercasing
        // independent of the device locale.
        Set pendingStatuses = SetUtils.setOf(new String[]{"submitted", "approved", "provider_processing"});
        String lowerCase = refundRequest.status.toLowerCase(Locale.ROOT);
        return pendingStatuses.contains(lowerCase);
    }
}
