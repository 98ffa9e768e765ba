/*
 * Builds, when the class loads, a fixed list of seven theme options, each wrapping a commerce
 * binding keyed by its theme code. free() binds a code to the shared free tier, while paid() binds
 * it to a content reference made from the same code.
 */
package app.theme;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import commerce.CommerceContentBinding;
import commerce.ContentRef;
import commerce.FreeAccessTier;

/**
 * The themes of ChenhuaThemes in sheet order. The two built-in themes are free; the others need
 * their own entitlement, named by the theme key.
 */
public final class ThemeCatalog {
    /**
     * The list order is the display order; the list is unmodifiable, so add or set throws
     * UnsupportedOperationException.
     */
    public static final List<ThemeOption> THEMES = Collections.unmodifiableList(Arrays.asList(
            free("theme.morning_default", "晨话默认", "温暖明亮的默认主题"),
            free("theme.night_calm", "夜色安然", "柔和安静的夜间主题"),
            paid("theme.rainy_slow_wake", "杏色薄纱", "温暖明亮的晨间主题"),
            paid("theme.weekend_gentle_start", "雨丝", "慢慢醒来的清冷主题"),
            paid("theme.plum_afterglow", "梅色余晖", "适合梦境页面的主题"),
            paid("theme.tea_mist_morning", "茶雾清晨", "淡雅清新的主题"),
            paid("theme.amber_quiet_night", "琥珀静夜", "柔和的夜间主题")));

    private ThemeCatalog() {
    }

    private static ThemeOption free(String code, String title, String tier) {
        // All free themes share the single FreeAccessTier instance instead of a per-code
        // reference.
        return new ThemeOption(new CommerceContentBinding(code, FreeAccessTier.INSTANCE, null, Collections.emptyMap()), title, tier);
    }

    private static ThemeOption paid(String code, String title, String tier) {
        // The theme key serves twice here, as the binding's code and as the content reference it
        // requires.
        return new ThemeOption(new CommerceContentBinding(code, new ContentRef(code), null, Collections.emptyMap()), title, tier);
    }
}
