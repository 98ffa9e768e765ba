package commerce;

/**
 * The groups the owned-rights screens sort rights into. code travels in intent extras and is
 * read back by CategoryLookup.findByName; ordinal() decides the group order.
 */
public enum Category {
    VOICE("voice"),
    SHARE_CARD("share_card"),
    MUSIC("bgm"),
    THEME("theme"),
    OTHER_CONTENT("other_content"),
    SERVICE_CAPABILITY("service_capability");

    public static final CategoryLookup Companion = new CategoryLookup();

    public final String code;

    Category(String code) {
        this.code = code;
    }
}
