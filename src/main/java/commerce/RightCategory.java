/*
 * Eight right categories, VOICE through TEST, in declaration order.
 */
package commerce;

public enum RightCategory{VOICE,MUSIC,SHARE_CARD,THEME,SERVICE,COLLECTION,PLUS,TEST}
