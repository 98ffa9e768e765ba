/*
 * Maps commerce codes, catalog products and order summaries to CommercePresentation values, each
 * pairing a right category with a colour palette, string resources for a title, a pitch and three
 * moments, and an array of artwork drawables. Every lookup first tries the exact entitlement code
 * in stylesById and only then falls back on a category, a resolved entitlement type, or test-only
 * and plus checks. styleForProduct can route through styleForPurchase, and several paths end in
 * collectionStyle. Some fallbacks return shared static instances while others build a new one on
 * every call, so the identity of a result is not stable across calls.
 */
package commerce;

import kotlin.jvm.internal.Intrinsics;
import android.graphics.Color;

import com.yixu.chenhua.R;

import androidx.activity.ActivityCompatUnreachable;
import app.chunking.MapUtils;
import kotlin.collections.EmptyList;
import app.text.StringUtils;
import app.tuple.Pair;

import java.util.Map;
import java.util.regex.Pattern;

public abstract class PresentationCatalog {
    /**
     * Each palette takes six opaque colours built with Color.rgb. Static fields initialise in
     * declaration order, so the palettes must stay above the styles and the map that pass them in.
     */
    public static final CommerceArtworkPalette paletteCollection = new CommerceArtworkPalette(Color.rgb(255, 247, 239), Color.rgb(238, 242, 232), Color.rgb(221, 151, 113), Color.rgb(114, 143, 126), Color.rgb(166, 92, 82), Color.rgb(69, 60, 53));
    public static final CommerceArtworkPalette paletteService = new CommerceArtworkPalette(Color.rgb(255, 246, 237), Color.rgb(222, 234, 231), Color.rgb(208, 135, 101), Color.rgb(88, 126, 131), Color.rgb(149, 73, 82), Color.rgb(57, 54, 51));
    public static final CommerceArtworkPalette paletteTest = new CommerceArtworkPalette(Color.rgb(244, 243, 240), Color.rgb(226, 228, 225), Color.rgb(119, 122, 117), Color.rgb(144, 139, 128), Color.rgb(157, 91, 75), Color.rgb(61, 61, 58));
    /**
     * These four palettes are private and reach callers only through the styles built from them.
     */
    private static final CommerceArtworkPalette paletteMorning = new CommerceArtworkPalette(Color.rgb(255, 251, 243), Color.rgb(239, 231, 216), Color.rgb(179, 137, 104), Color.rgb(130, 145, 128), Color.rgb(137, 82, 66), Color.rgb(58, 51, 44));
    private static final CommerceArtworkPalette paletteLavender = new CommerceArtworkPalette(Color.rgb(242, 239, 244), Color.rgb(225, 233, 237), Color.rgb(99, 125, 138), Color.rgb(133, 113, 137), Color.rgb(142, 76, 89), Color.rgb(56, 57, 64));
    private static final CommerceArtworkPalette paletteMist = new CommerceArtworkPalette(Color.rgb(242, 246, 244), Color.rgb(216, 228, 232), Color.rgb(91, 126, 139), Color.rgb(116, 145, 128), Color.rgb(183, 126, 96), Color.rgb(52, 64, 67));
    private static final CommerceArtworkPalette paletteAfternoon = new CommerceArtworkPalette(Color.rgb(255, 244, 233), Color.rgb(229, 238, 222), Color.rgb(218, 151, 108), Color.rgb(123, 153, 116), Color.rgb(151, 84, 81), Color.rgb(66, 58, 50));
    /**
     * The four named styles come from createStyle, so each repeats one drawable three times. They
     * double as category fallbacks in styleForType and styleForPurchase and are reused as values
     * in stylesById, so a code lookup and a fallback can return the very same instance.
     */
    public static final CommercePresentation firstLightStyle = createStyle(RightCategory.MUSIC, paletteAfternoon, R.string.commerce_pitch_first_light, R.string.commerce_moment_wake, R.string.commerce_moment_commute, R.string.commerce_moment_focus, R.drawable.commerce_art_music_window_first_light);
    public static final CommercePresentation apricotVeilStyle = createStyle(RightCategory.THEME, paletteAfternoon, R.string.commerce_pitch_theme_apricot_veil, R.string.commerce_moment_theme_cover, R.string.commerce_moment_morning_home, R.string.commerce_moment_content_adjust, R.drawable.commerce_art_theme_apricot_veil);
    public static final CommercePresentation morningVoiceStyle = createStyle(RightCategory.VOICE, paletteCollection, R.string.commerce_pitch_morning_voice, R.string.commerce_moment_morning_start, R.string.commerce_moment_information, R.string.commerce_moment_gentle_company, R.drawable.commerce_art_voice_soft_glow_v2);
    public static final CommercePresentation paperPoemStyle = createStyle(RightCategory.SHARE_CARD, paletteMorning, R.string.commerce_pitch_paper_poem, R.string.commerce_moment_morning_long_card, R.string.commerce_moment_dream_long_card, R.string.commerce_moment_typography_space, R.drawable.commerce_art_share_apricot_blank);
    /**
     * Built directly rather than through createStyle, so it gets its own plus title and three
     * distinct drawables in the order 3, 2, 1.
     */
    public static final CommercePresentation plusStyle = new CommercePresentation(RightCategory.PLUS, paletteService, R.string.commerce_presentation_plus, R.string.commerce_pitch_plus, R.string.commerce_moment_content_library, R.string.commerce_moment_continuous_update, R.string.commerce_moment_service_capability, new int[]{R.drawable.commerce_art_plus_3, R.drawable.commerce_art_plus_2, R.drawable.commerce_art_plus_1});
    /**
     * Keys are entitlement codes with share_card_style., voice., bgm., theme. and service.
     * prefixes, 21 entries in all. The lookup methods consult this map first, so an entry here
     * overrides any category-based fallback for its code.
     */
    public static final Map<String, CommercePresentation> stylesById = MapUtils.mapOf(new Pair("share_card_style.paper_poem", paperPoemStyle), new Pair("share_card_style.moon_lavender", createStyle(RightCategory.SHARE_CARD, paletteLavender, R.string.commerce_pitch_moon_lavender, R.string.commerce_moment_dream_mood, R.string.commerce_moment_short_sentence, R.string.commerce_moment_night_share, R.drawable.commerce_art_share_plum_filament)), new Pair("share_card_style.tea_ink_space", createStyle(RightCategory.SHARE_CARD, paletteMorning, R.string.commerce_pitch_share_tea_ink, R.string.commerce_moment_morning_long_card, R.string.commerce_moment_typography_space, R.string.commerce_moment_daytime, R.drawable.commerce_art_share_tea_ink)), new Pair("share_card_style.mist_blue_silver", createStyle(RightCategory.SHARE_CARD, paletteMist, R.string.commerce_pitch_share_mist_silver, R.string.commerce_moment_morning_long_card, R.string.commerce_moment_information, R.string.commerce_moment_focus, R.drawable.commerce_art_share_mist_silver)), new Pair("share_card_style.amber_page", createStyle(RightCategory.SHARE_CARD, paletteAfternoon, R.string.commerce_pitch_share_amber_page, R.string.commerce_moment_dream_long_card, R.string.commerce_moment_typography_space, R.string.commerce_moment_evening, R.drawable.commerce_art_share_amber_page)), new Pair("voice.morning.soft_glow", morningVoiceStyle), new Pair("voice.dream.night_harbor", createStyle(RightCategory.VOICE, paletteLavender, R.string.commerce_pitch_dream_voice, R.string.commerce_moment_evening_close, R.string.commerce_moment_emotion_rest, R.string.commerce_moment_low_voice, R.drawable.commerce_art_voice_night_harbor_v2)), new Pair("voice.shared.green_mist", createStyle(RightCategory.VOICE, paletteMist, R.string.commerce_pitch_voice_green_mist, R.string.commerce_moment_morning_start, R.string.commerce_moment_low_interruption, R.string.commerce_moment_information, R.drawable.commerce_art_voice_green_mist)), new Pair("voice.shared.warm_haze", createStyle(RightCategory.VOICE, paletteAfternoon, R.string.commerce_pitch_voice_warm_haze, R.string.commerce_moment_gentle_company, R.string.commerce_moment_daytime, R.string.commerce_moment_evening_close, R.drawable.commerce_art_voice_warm_haze)), new Pair("voice.shared.clear_stream", createStyle(RightCategory.VOICE, paletteCollection, R.string.commerce_pitch_voice_clear_stream, R.string.commerce_moment_information, R.string.commerce_moment_commute, R.string.commerce_moment_focus, R.drawable.commerce_art_voice_clear_stream)), new Pair("bgm.window_first_light", firstLightStyle), new Pair("bgm.rain_returns_quiet", createStyle(RightCategory.MUSIC, paletteMist, R.string.commerce_pitch_quiet_rain, R.string.commerce_moment_relax, R.string.commerce_moment_before_sleep, R.string.commerce_moment_low_interruption, R.drawable.commerce_art_music_rain_returns_quiet)), new Pair("bgm.afternoon_slow_current", createStyle(RightCategory.MUSIC, paletteAfternoon, R.string.commerce_pitch_music_slow_current, R.string.commerce_moment_daytime, R.string.commerce_moment_focus, R.string.commerce_moment_relax, R.drawable.commerce_art_music_afternoon_slow_current)), new Pair("bgm.celadon_breeze", createStyle(RightCategory.MUSIC, paletteMist, R.string.commerce_pitch_music_celadon_breeze, R.string.commerce_moment_morning, R.string.commerce_moment_commute, R.string.commerce_moment_low_interruption, R.drawable.commerce_art_music_celadon_breeze)), new Pair("bgm.dusk_gold_echo", createStyle(RightCategory.MUSIC, paletteLavender, R.string.commerce_pitch_music_dusk_gold, R.string.commerce_moment_evening, R.string.commerce_moment_emotion_rest, R.string.commerce_moment_before_sleep, R.drawable.commerce_art_music_dusk_gold_echo)), new Pair("theme.rainy_slow_wake", apricotVeilStyle), new Pair("theme.weekend_gentle_start", createStyle(RightCategory.THEME, paletteMist, R.string.commerce_pitch_theme_rain_silk, R.string.commerce_moment_theme_cover, R.string.commerce_moment_morning_home, R.string.commerce_moment_dream_screen, R.drawable.commerce_art_theme_rain_silk)), new Pair("theme.plum_afterglow", createStyle(RightCategory.THEME, paletteLavender, R.string.commerce_pitch_theme_plum_afterglow, R.string.commerce_moment_theme_cover, R.string.commerce_moment_dream_screen, R.string.commerce_moment_content_adjust, R.drawable.commerce_art_theme_plum_afterglow)), new Pair("theme.tea_mist_morning", createStyle(RightCategory.THEME, paletteMorning, R.string.commerce_pitch_theme_tea_mist, R.string.commerce_moment_theme_cover, R.string.commerce_moment_morning_home, R.string.commerce_moment_content_adjust, R.drawable.commerce_art_theme_tea_mist_morning)), new Pair("theme.amber_quiet_night", createStyle(RightCategory.THEME, paletteLavender, R.string.commerce_pitch_theme_amber_night, R.string.commerce_moment_theme_cover, R.string.commerce_moment_dream_screen, R.string.commerce_moment_evening, R.drawable.commerce_art_theme_amber_quiet_night)), new Pair("service.plus", plusStyle));

    // Drops bundle wording from a product name and collapses runs of whitespace.
    public static String normalizeName(String name) {
        // The longer bundle phrase is removed before the shorter one it ends with; in the other
        // order the shorter removal would strip only its tail and leave the leading characters
        // behind.
        String replaced = StringUtils.replace(StringUtils.replace(StringUtils.replace(name, "永久", "长期", false), "固定期限权益包", "", false), "权益包", "", false);
        // Only runs of two or more whitespace characters become one space, so "A   B" turns into
        // "A B" while a lone tab is kept. Trimming comes last, so whitespace at either end is
        // dropped even when it was a run.
        return StringUtils.trim(Pattern.compile("\\s{2,}").matcher(replaced).replaceAll(" ")).toString();
    }

    /**
     * Returns the stylesById entry for code when present; otherwise the ordinal of category picks
     * a fallback, with ordinals 0 to 3 returning the shared voice, share-card, music and theme
     * styles.
     */
    public static CommercePresentation styleForType(Category category, String code) {
        // Forces a NullPointerException on a null code before the map is consulted.
        code.getClass();
        CommercePresentation commercePresentation = (CommercePresentation)stylesById.get(code);
        if (commercePresentation != null) {
            return commercePresentation;
        }
        switch (category.ordinal()) {
            case 0:
                return morningVoiceStyle;
            case 1:
                return paperPoemStyle;
            case 2:
                return firstLightStyle;
            case 3:
                return apricotVeilStyle;
            case 4:
                // Ordinals 4 and 5 build a new presentation on each call, and neither carries
                // artwork.
                return collectionStyle();
            case 5:
                return new CommercePresentation(RightCategory.SERVICE, paletteService, R.string.commerce_presentation_service, R.string.commerce_pitch_service, R.string.commerce_moment_reliability, R.string.commerce_moment_flexibility, R.string.commerce_moment_account_restore, new int[0]);
            default:
                // Any other ordinal is treated as impossible; the null return is reached only if
                // unreachable() returns normally.
                ActivityCompatUnreachable.unreachable();
                return null;
        }
    }

    /**
     * Looks up the product's entitlement code first, using a null key when the product has no
     * entitlement. On a miss, the type resolved by EntitlementMapper picks the fallback by its
     * ordinal: 0 gives the collection style, 1 the plus style and 2 a test style.
     */
    public static CommercePresentation styleForPurchase(CommerceCatalogProduct commerceCatalogProduct) {
        commerceCatalogProduct.getClass();
        CommercePresentation commercePresentation = stylesById.get(commerceCatalogProduct.entitlement != null ? commerceCatalogProduct.entitlement.code : null);
        if (commercePresentation != null) {
            return commercePresentation;
        }
        switch (EntitlementMapper.resolveEntitlementType(commerceCatalogProduct).ordinal()) {
            case 0:
                return collectionStyle();
            case 1:
                return plusStyle;
            case 2:
                // The test style is rebuilt on each call and fills its title, pitch and three
                // moment slots with test-catalog and order-status strings instead of moment
                // wording.
                return new CommercePresentation(RightCategory.TEST, paletteTest, R.string.commerce_test_catalog_section, R.string.commerce_test_product_detail_notice, R.string.commerce_order_created, R.string.commerce_order_paid, R.string.commerce_order_fulfilled, new int[0]);
            default:
                ActivityCompatUnreachable.unreachable();
                return null;
        }
    }

    /**
     * Resolution runs in order: an exact code match in stylesById, then the test-only flag, then
     * the plus code, and finally the collection style.
     */
    public static CommercePresentation styleForProduct(CommerceOrderSummary commerceOrderSummary) {
        commerceOrderSummary.getClass();
        CommercePresentation commercePresentation = (CommercePresentation)stylesById.get(commerceOrderSummary.productEntitlementCode);
        if (commercePresentation != null) {
            return commercePresentation;
        }
        if (commerceOrderSummary.productTestOnly) {
            // Builds a catalog product filled with test values and a zero CNY price, then passes
            // it through styleForPurchase so that test-only orders take whatever style that method
            // chooses for such a product.
            return styleForPurchase(new CommerceCatalogProduct("test", "test", "non_consumable", "test", "", "test", new CommercePrice(0L, "CNY"), null, null, true, "available", EmptyList.INSTANCE, null, null));
        }
        if (Intrinsics.areEqual(commerceOrderSummary.productEntitlementCode, "service.plus")) {
            return plusStyle;
        }
        // Any non-test order whose code has no entry falls through to here.
        return collectionStyle();
    }

    /**
     * Creates a new instance on every call, with no artwork drawables, so no two results share
     * identity.
     */
    public static CommercePresentation collectionStyle() {
        CommerceArtworkPalette palette = paletteCollection;
        return new CommercePresentation(RightCategory.COLLECTION, palette, R.string.commerce_presentation_collection, R.string.commerce_pitch_collection, R.string.commerce_moment_morning, R.string.commerce_moment_daytime, R.string.commerce_moment_evening, new int[0]);
    }

    // Builds a presentation whose title follows the category and whose artwork repeats one drawable.
    public static CommercePresentation createStyle(RightCategory rightCategory, CommerceArtworkPalette commerceArtworkPalette, int pitchRes, int firstMomentRes, int secondMomentRes, int thirdMomentRes, int artworkRes) {
        // Throws a NullPointerException on a null category before any resource is picked.
        rightCategory.getClass();
        int presentationRes = 0;
        // The same drawable fills all three slots, so these styles keep the three-entry artwork
        // shape that plusStyle fills with distinct images.
        int[] artwork = {artworkRes, artworkRes, artworkRes};
        // Ordinals 0 to 3 choose the voice, bgm, share-card and theme titles in that order; any
        // later ordinal takes the collection title.
        switch (rightCategory.ordinal()) {
            case 0:
                presentationRes = R.string.commerce_presentation_voice;
                break;
            case 1:
                presentationRes = R.string.commerce_presentation_bgm;
                break;
            case 2:
                presentationRes = R.string.commerce_presentation_share_card;
                break;
            case 3:
                presentationRes = R.string.commerce_presentation_theme;
                break;
            default:
                presentationRes = R.string.commerce_presentation_collection;
                break;
        }
        return new CommercePresentation(rightCategory, commerceArtworkPalette, presentationRes, pitchRes, firstMomentRes, secondMomentRes, thirdMomentRes, artwork);
    }
}
