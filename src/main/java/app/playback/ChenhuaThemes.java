/*
 * Holds named light and dark palettes and turns a theme key, plus the device's night-mode setting,
 * into a background drawable. createBackground calls paletteFor, which first lets resolveThemeKey
 * swap the morning default for the calm night key in dark mode. paletteFor then looks in the dark
 * table and falls back to findPalette, which searches the light table and falls back to the
 * morning default for unknown keys. The result is a CoverArtDrawable when the palette names
 * artwork that decodes, and otherwise a top-to-bottom three-color gradient.
 */
package app.playback;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import app.chunking.MapUtils;
import app.tuple.Pair;

import com.yixu.chenhua.R;

import java.util.Map;
import java.util.NoSuchElementException;

public abstract class ChenhuaThemes {
    public static final Map lightThemes;
    /**
     * Same seven keys as lightThemes, with darker colors and lower artwork alpha: 23 to 26 here
     * versus 52 to 74 in the light table.
     */
    public static final Map darkThemes;

    static {
        // The first two keys use the three-color constructor, so their artworkRes and artworkAlpha
        // are 0 and they always render as gradients.
        lightThemes = MapUtils.mapOf(new Pair[]{
                new Pair("theme.morning_default", new ChenhuaThemePalette(Color.rgb(249, 247, 243), Color.rgb(250, 241, 233), Color.rgb(246, 235, 225))),
                new Pair("theme.night_calm", new ChenhuaThemePalette(Color.rgb(237, 235, 244), Color.rgb(224, 222, 237), Color.rgb(211, 213, 229))),
                new Pair("theme.rainy_slow_wake", new ChenhuaThemePalette(Color.rgb(255, 246, 235), Color.rgb(247, 236, 219), Color.rgb(226, 229, 215), R.drawable.commerce_art_theme_apricot_veil, 74)),
                new Pair("theme.weekend_gentle_start", new ChenhuaThemePalette(Color.rgb(246, 243, 233), Color.rgb(225, 232, 227), Color.rgb(198, 215, 216), R.drawable.commerce_art_theme_rain_silk, 70)),
                new Pair("theme.plum_afterglow", new ChenhuaThemePalette(Color.rgb(241, 234, 239), Color.rgb(225, 215, 227), Color.rgb(207, 199, 218), R.drawable.commerce_art_theme_plum_afterglow, 66)),
                new Pair("theme.tea_mist_morning", new ChenhuaThemePalette(Color.rgb(241, 237, 222), Color.rgb(220, 224, 207), Color.rgb(192, 205, 197), R.drawable.commerce_art_theme_tea_mist_morning, 62)),
                new Pair("theme.amber_quiet_night", new ChenhuaThemePalette(Color.rgb(248, 235, 219), Color.rgb(229, 210, 191), Color.rgb(202, 184, 175), R.drawable.commerce_art_theme_amber_quiet_night, 52))});
        darkThemes = MapUtils.mapOf(new Pair[]{
                new Pair("theme.morning_default", new ChenhuaThemePalette(Color.rgb(38, 33, 30), Color.rgb(28, 24, 23), Color.rgb(19, 17, 18))),
                new Pair("theme.night_calm", new ChenhuaThemePalette(Color.rgb(45, 40, 50), Color.rgb(31, 29, 38), Color.rgb(20, 20, 27))),
                new Pair("theme.rainy_slow_wake", new ChenhuaThemePalette(Color.rgb(58, 43, 33), Color.rgb(39, 33, 28), Color.rgb(23, 24, 22), R.drawable.commerce_art_theme_apricot_veil, 26)),
                new Pair("theme.weekend_gentle_start", new ChenhuaThemePalette(Color.rgb(35, 46, 45), Color.rgb(27, 36, 38), Color.rgb(19, 27, 31), R.drawable.commerce_art_theme_rain_silk, 24)),
                new Pair("theme.plum_afterglow", new ChenhuaThemePalette(Color.rgb(49, 37, 49), Color.rgb(36, 29, 39), Color.rgb(24, 21, 29), R.drawable.commerce_art_theme_plum_afterglow, 25)),
                new Pair("theme.tea_mist_morning", new ChenhuaThemePalette(Color.rgb(44, 44, 34), Color.rgb(32, 37, 32), Color.rgb(21, 29, 28), R.drawable.commerce_art_theme_tea_mist_morning, 23)),
                new Pair("theme.amber_quiet_night", new ChenhuaThemePalette(Color.rgb(58, 42, 31), Color.rgb(42, 31, 28), Color.rgb(25, 22, 24), R.drawable.commerce_art_theme_amber_quiet_night, 25))});
    }

    public static String resolveThemeKey(Context context, String str) {
        context.getClass();
        str.getClass();
        // uiMode & 48 keeps the night-mode bits (Configuration.UI_MODE_NIGHT_MASK), and 32 is
        // UI_MODE_NIGHT_YES. Example: theme.morning_default in night mode returns
        // theme.night_calm; any other key, or day mode, comes back unchanged.
        return (str.equals("theme.morning_default") && (context.getResources().getConfiguration().uiMode & 48) == 32) ? "theme.night_calm" : str;
    }

    /**
     * Looks only in the light table. An unknown key such as theme.unknown yields the light
     * morning-default palette. The exception is thrown only if that default key is itself absent
     * from the map.
     */
    public static ChenhuaThemePalette findPalette(String str) {
        Map map = lightThemes;
        ChenhuaThemePalette chenhuaThemePalette = (ChenhuaThemePalette) map.get(str);
        if (chenhuaThemePalette == null) {
            Object fallback = map.get("theme.morning_default");
            if (fallback == null && !map.containsKey("theme.morning_default")) {
                throw new NoSuchElementException("Key theme.morning_default is missing in the map.");
            }
            return (ChenhuaThemePalette) fallback;
        }
        return chenhuaThemePalette;
    }

    public static ChenhuaThemePalette paletteFor(Context context, String str) {
        context.getClass();
        str.getClass();
        String themeKey = resolveThemeKey(context, str);
        // In dark mode the dark table is tried first. A key missing there falls through to
        // findPalette, which returns the light palette or the light morning default.
        if ((context.getResources().getConfiguration().uiMode & 48) == 32) {
            ChenhuaThemePalette chenhuaThemePalette = (ChenhuaThemePalette) darkThemes.get(themeKey);
            return chenhuaThemePalette == null ? findPalette(themeKey) : chenhuaThemePalette;
        }
        return findPalette(themeKey);
    }

    public static Drawable createBackground(Context context, String str) {
        context.getClass();
        str.getClass();
        ChenhuaThemePalette palette = paletteFor(context, str);
        int artworkRes = palette.artworkRes;
        Integer artworkResId = Integer.valueOf(artworkRes);
        // An id of 0 means the palette has no artwork, so no decode is attempted.
        if (artworkRes == 0) {
            artworkResId = null;
        }
        Bitmap artwork = artworkResId != null ? BitmapFactory.decodeResource(context.getResources(), artworkResId.intValue()) : null;
        // A null bitmap, from missing artwork or a failed decode, yields a GradientDrawable built
        // from the palette's top, middle and bottom colors.
        return artwork != null ? new CoverArtDrawable(artwork, palette) : new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{palette.top, palette.middle, palette.bottom});
    }
}
