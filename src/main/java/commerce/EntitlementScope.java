/*
 * Two constants, CONTENT and SERVICE, whose declaration order fixes their ordinals.
 */
package commerce;

public enum EntitlementScope {
    CONTENT,
    SERVICE;

    EntitlementScope() {
    }
}
