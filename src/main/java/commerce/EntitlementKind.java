package commerce;

/**
 * Five entitlement categories, the last of them UNKNOWN.
 */
public enum EntitlementKind {
    FREE,
    PERMANENT,
    PLUS,
    DIRECT,
    UNKNOWN
}
