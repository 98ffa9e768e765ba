package app.review;

import app.chunking.ListUtils;
import app.dream.support.PayHelper;

import java.util.List;

public abstract class FontRegistry {
    public static final List fonts = PayHelper.listOf(new ShareCardFont());

    /**
     * fonts is built with a single ShareCardFont, so both the match path and the fallback to the
     * first entry return that font.
     */
    public static ShareCardFont findFont(String fontKey) {
        ShareCardFont retrievedFont = null;
        for (Object currentFont : fonts) {
            if ("system_serif".equals(fontKey)) {
                retrievedFont = (ShareCardFont) currentFont;
                break;
            }
        }
        if (retrievedFont == null) {
            retrievedFont = (ShareCardFont) ListUtils.first(fonts);
        }
        return retrievedFont;
    }
}
