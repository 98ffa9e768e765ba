/*
 * Applies the theme code stored in the "chenhua_theme_preferences" preferences. applyTheme
 * validates the code against ChenhuaThemes.lightThemes and checks commerce access for any theme
 * outside the two predefined ones, falling back to the morning default when access is denied. It
 * then gives every root view it finds a theme background, clears footer backgrounds, makes the
 * system bars transparent and picks bar icon colours from palette luminance. applyGlobalTheme maps
 * the same stored code to an AppCompat night mode.
 */
package app.playback;

import app.chunking.SetUtils;
import app.chunking.ListUtils;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import app.dream.support.PayHelper;
import app.morning.MorningHub;
import commerce.AccessCacheStore;
import commerce.Availability;
import commerce.CommerceAccessDecision;
import commerce.ContentRef;
import commerce.FreeAccessTier;
import com.yixu.chenhua.R;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.WindowInsetsControllerCompat;
import kotlin.collections.builders.ListBuilder;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public abstract class ThemeApplier {
    public static final Set PREDEFINED_THEMES = SetUtils.setOf("theme.morning_default", "theme.night_calm");

    public static void applyTheme(Activity activity) {
        SharedPreferences prefs = activity.getApplicationContext()
                .getSharedPreferences("chenhua_theme_preferences", Context.MODE_PRIVATE);

        String rawCode = prefs.getString("selected_theme_code", null);
        // A missing code, or one not found in lightThemes, becomes the default before any access
        // check.
        String validatedCode = (rawCode != null && ChenhuaThemes.lightThemes.containsKey(rawCode))
                ? rawCode
                : "theme.morning_default";

        String effectiveCode = validatedCode;

        // 非预置主题需要校验访问权限
        if (!PREDEFINED_THEMES.contains(effectiveCode)) {
            Context appCtx = activity.getApplicationContext();
            Objects.requireNonNull(appCtx);
            AccessCacheStore cacheStore = new AccessCacheStore(appCtx, 0);

            ContentRef contentRef = new ContentRef(effectiveCode);
            CommerceAccessDecision decision;

            // If the content reference matches the free tier, the decision is built locally as
            // available, and no session is loaded.
            if (contentRef.equals(FreeAccessTier.INSTANCE)) {
                decision = new CommerceAccessDecision(
                        contentRef,
                        Availability.AVAILABLE,
                        "free",
                        PayHelper.singletonListOf("free"),
                        null,
                        240
                );
            } else {
                Context accessCtx = activity.getApplicationContext();

                MorningHub cache = new MorningHub(accessCtx, 15);
                app.dream.CloudGatewayConfig loadedTierLabel = cache.loadCloudSession(false);

                // The loaded cloud session and the cache store together decide access for this
                // theme code.
                decision = AccessCacheStore.resolveAccess(
                        cacheStore,
                        loadedTierLabel,
                        contentRef
                );
            }

            // 无权使用的主题回退到默认
            if (!decision.isAvailable()) {
                effectiveCode = null;
            }
        }

        // A denied theme reaches this line as null and is replaced by the default.
        String finalCode = effectiveCode != null ? effectiveCode : "theme.morning_default";
        String resolvedCode = ChenhuaThemes.resolveThemeKey(activity, finalCode);
        // The palette comes from the same resolved key as the backgrounds, so bar icon colours
        // match what is drawn.
        ChenhuaThemePalette palette = ChenhuaThemes.paletteFor(activity, resolvedCode);

        int[] rootIds = new int[]{
                R.id.main,
                R.id.containerHome,
                R.id.containerDream,
                R.id.containerReview,
                R.id.containerSettings,
                R.id.containerRoutineEditor,
                R.id.containerLogin,
                R.id.commercePageRoot,
                R.id.commerceAccountRoot,
                R.id.accountPageRoot
        };

        ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
        View firstChild = (contentView != null) ? contentView.getChildAt(0) : null;

        // The content view's first child goes first, then each listed root present in this
        // activity's layout. Absent ids are skipped, so one list serves every screen. A view found
        // both ways is added twice and simply gets its background set twice.
        ListBuilder views = PayHelper.createBulletList();
        if (firstChild != null) {
            views.add(firstChild);
        }
        for (int id : rootIds) {
            View v = activity.findViewById(id);
            if (v != null) {
                views.add(v);
            }
        }

        List viewList = PayHelper.sealList(views);
        Iterator iterator = ListUtils.toList(viewList).iterator();
        while (iterator.hasNext()) {
            ((View) iterator.next()).setBackground(
                    ChenhuaThemes.createBackground(activity, resolvedCode)
            );
        }

        // 页脚背景设为透明，露出下层的主题背景
        int[] footerIds = new int[]{
                R.id.layoutCommercePageFooter,
                R.id.layoutAccountPageFooter
        };
        for (int id : footerIds) {
            View footerView = activity.findViewById(id);
            if (footerView != null) {
                // Colour 0 is fully transparent.
                footerView.setBackgroundColor(0);
            }
        }

        // 状态栏和导航栏设为全透明
        int darkColor = 0; // 0x00000000
        // With the bars transparent, icon contrast has to come from the luminance checks below.
        activity.getWindow().setStatusBarColor(darkColor);
        activity.getWindow().setNavigationBarColor(darkColor);

        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, decorView);

        // 切换状态栏图标颜色 (根据顶部颜色亮度动态决定)
        double LUMINANCE_THRESHOLD = 0.52;
        double topLum = ColorUtils.calculateLuminance(palette.top);
        // Luminance at or above 0.52 requests dark status-bar icons. For example, white (1.0)
        // gives dark icons, and black (0.0) gives light ones.
        insetsController.setAppearanceLightStatusBars(topLum >= LUMINANCE_THRESHOLD);

        // 切换导航栏图标颜色 (根据底部颜色亮度动态决定)
        double bottomLum = ColorUtils.calculateLuminance(palette.bottom);
        // The same threshold is applied separately to the bottom colour, so the two bars can get
        // different icon colours.
        insetsController.setAppearanceLightNavigationBars(bottomLum >= LUMINANCE_THRESHOLD);
    }


    public static void applyGlobalTheme(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(
                "chenhua_theme_preferences", 0
        );
        String rawCode = prefs.getString("selected_theme_code", null);
        // The validation matches applyTheme's but has no access check, so any code in lightThemes
        // sets its night mode here.
        String code = (rawCode != null && ChenhuaThemes.lightThemes.containsKey(rawCode))
                ? rawCode
                : "theme.morning_default";

        int targetMode;
        switch (code) {
            case "theme.morning_default":
                // -1 is MODE_NIGHT_FOLLOW_SYSTEM, so the default theme follows the system setting.
                targetMode = -1;
                break;
            case "theme.amber_quiet_night":
            case "theme.night_calm":
            case "theme.plum_afterglow":
                // 2 is MODE_NIGHT_YES for the three listed night themes.
                targetMode = 2;
                break;
            default:
                // 1 is MODE_NIGHT_NO, which every other valid code gets.
                targetMode = 1;
                break;
        }

        // 更新全局夜间模式，并通知所有活动中的 delegate
        AppCompatDelegate.setDefaultNightMode(targetMode);

        // 为当前 Activity 设置本地夜间模式
        if (context instanceof AppCompatActivity) {
            ((AppCompatActivity) context).getDelegate().setLocalNightMode(targetMode);
        }
    }
}
