package commerce;

/**
 * 权益单元的生效方式。
 */
public enum EntitlementMode{PERMANENT,PLUS,TEST}
