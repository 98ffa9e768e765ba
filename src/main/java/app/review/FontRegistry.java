package app.review;

import app.chunking.ListUtils;
import app.dream.support.PayHelper;

import java.util.List;

public abstract class FontRegistry {
    public static final List fonts = PayHelper.listOf(new DefaultFont());

    /**
     * fonts is built with a single DefaultFont, so both the match path and the fallback to the
     * first entry return that font.
     */
    public static DefaultFont findFont(String fontKey) {
        DefaultFont retrievedFont = null;
        for (Object currentFont : fonts) {
            if ("system_serif".equals(fontKey)) {
                retrievedFont = (DefaultFont) currentFont;
                break;
            }
        }
        if (retrievedFont == null) {
            retrievedFont = (DefaultFont) ListUtils.first(fonts);
        }
        return retrievedFont;
    }
}
