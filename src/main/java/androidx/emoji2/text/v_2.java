package androidx.emoji2.text;

/** The emoji font config for a found provider (FontRequestEmojiCompatConfig). */
public final class v_2 extends FontRequestEmojiCompatConfig {
    public v_2(u_2 loader) {
        super(loader.a, loader.g);
    }
}
