/*
 * Answers whether an account snapshot grants a given code. hasEntitlement treats service.plus as a
 * question about the plus subscription itself. For any other code it looks among owned contents,
 * available entitlements, and available contents or capabilities granted through one of the
 * grantSources. hasPlusAccess instead requires an active, available plus subscription plus a
 * content or capability reachable through the plus source. Both trim the code first and return
 * false for a null or blank one.
 */
package commerce;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import app.chunking.SetUtils;
import app.text.StringUtils;

public abstract class EntitlementChecks {
    /**
     * plus is not among these four sources, so access that comes only from plus counts in
     * hasPlusAccess but not in hasEntitlement.
     */
    public static final Set grantSources = SetUtils.setOf(new String[]{"permanent", "product", "direct", "purchase"});

    /**
     * Checks owned contents, then entitlements, then accessible contents, then capabilities; the
     * first match returns true. A null code becomes the empty string before the StringUtils.isBlank check. Codes
     * match with String.equals, so case matters.
     */
    public static boolean hasEntitlement(String code, CommerceAccountSnapshot commerceAccountSnapshot) {
        String normalized = code != null ? StringUtils.trim(code).toString() : null;
        String contentCode = normalized != null ? normalized : "";
        if (StringUtils.isBlank(contentCode)) {
            return false;
        }
        // Compared after trimming, so " service.plus " also takes this branch. It returns here
        // without scanning the lists, even when plus is inactive.
        if (contentCode.equals("service.plus")) {
            return commerceAccountSnapshot.plus.active && commerceAccountSnapshot.plus.available;
        }
        ArrayList ownedContents = commerceAccountSnapshot.ownedContents;
        if (!ownedContents.isEmpty()) {
            Iterator it = ownedContents.iterator();
            while (it.hasNext()) {
                // For owned contents only contentCode is compared; no availability flag is
                // consulted.
                if (((CommerceOwnedContent) it.next()).contentCode.equals(contentCode)) {
                    return true;
                }
            }
        }
        ArrayList entitlements = commerceAccountSnapshot.entitlements;
        if (!entitlements.isEmpty()) {
            Iterator it = entitlements.iterator();
            while (it.hasNext()) {
                CommerceEntitlementSummary entitlement = (CommerceEntitlementSummary) it.next();
                // Unlike owned contents, a matching entitlement counts only while its available
                // flag is set.
                if (entitlement.entitlementCode.equals(contentCode) && entitlement.available) {
                    return true;
                }
            }
        }
        ArrayList contents = commerceAccountSnapshot.accessibleContents;
        if (!contents.isEmpty()) {
            Iterator it = contents.iterator();
            while (it.hasNext()) {
                AccessibleContent accessibleContent = (AccessibleContent) it.next();
                // Accessible content needs available and at least one grant source, as do the
                // capabilities below.
                if (accessibleContent.contentCode.equals(contentCode) && accessibleContent.available) {
                    List sources = accessibleContent.accessSources;
                    // For example, sources [plus, purchase] succeed on purchase, while [plus]
                    // alone keeps the scan going over the remaining contents.
                    Iterator sourceIt = sources.iterator();
                    while (sourceIt.hasNext()) {
                        if (grantSources.contains(sourceIt.next())) {
                            return true;
                        }
                    }
                }
            }
        }
        ArrayList capabilities = commerceAccountSnapshot.accessibleCapabilities;
        // With no capabilities to scan, nothing else can grant the code.
        if (capabilities.isEmpty()) {
            return false;
        }
        Iterator it = capabilities.iterator();
        while (it.hasNext()) {
            AccessibleCapability accessibleCapability = (AccessibleCapability) it.next();
            if (accessibleCapability.capabilityCode.equals(contentCode) && accessibleCapability.available) {
                List sources = accessibleCapability.accessSources;
                Iterator sourceIt = sources.iterator();
                while (sourceIt.hasNext()) {
                    if (grantSources.contains(sourceIt.next())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns false unless plus is both active and available. Only then does it look for a content
     * or capability that is available and whose accessSources contains "plus".
     */
    public static boolean hasPlusAccess(String code, CommerceAccountSnapshot commerceAccountSnapshot) {
        String normalized = code != null ? StringUtils.trim(code).toString() : null;
        String contentCode = normalized != null ? normalized : "";
        // Unlike hasEntitlement, service.plus gets no special case here, and owned contents and
        // entitlements are never consulted.
        if (StringUtils.isBlank(contentCode) || !commerceAccountSnapshot.plus.active || !commerceAccountSnapshot.plus.available) {
            return false;
        }
        ArrayList contents = commerceAccountSnapshot.accessibleContents;
        if (!contents.isEmpty()) {
            Iterator it = contents.iterator();
            while (it.hasNext()) {
                AccessibleContent accessibleContent = (AccessibleContent) it.next();
                // contains uses String.equals, so a source spelled Plus or with surrounding spaces
                // does not count.
                if (accessibleContent.contentCode.equals(contentCode) && accessibleContent.available && accessibleContent.accessSources.contains("plus")) {
                    return true;
                }
            }
        }
        ArrayList capabilities = commerceAccountSnapshot.accessibleCapabilities;
        if (capabilities.isEmpty()) {
            return false;
        }
        Iterator it2 = capabilities.iterator();
        while (it2.hasNext()) {
            AccessibleCapability accessibleCapability = (AccessibleCapability) it2.next();
            if (accessibleCapability.capabilityCode.equals(contentCode) && accessibleCapability.available && accessibleCapability.accessSources.contains("plus")) {
                return true;
            }
        }
        return false;
    }
}
