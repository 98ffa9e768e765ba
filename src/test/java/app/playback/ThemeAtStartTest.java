/*
 * Checks that MainActivity applies a stored paid theme only once the signed-in account owns it.
 * The test writes the theme choice straight into the theme preferences, starts the activity, and
 * compares the top colour of the root background with the top of either the default palette or the
 * stored theme's palette. Between the two starts it marks the product paid at the gateway and
 * opens the product page, whose account load refreshes the local access records the second start
 * reads.
 */
package app.playback;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import cn.alravio.chenhua.CommerceProductActivity;
import cn.alravio.chenhua.MainActivity;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import testutil.GatewayRule;
import testutil.Purchases;
import testutil.TestApp;
import testutil.Views;

/** ThemeApplier's own check at start: a stored paid theme the account does not own is not applied. */
@RunWith(RobolectricTestRunner.class)
public class ThemeAtStartTest {
    /**
     * Gateway shared by the class; sign-in and the purchase both go through it.
     */
    @ClassRule
    public static final GatewayRule gateway = new GatewayRule();

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The top colour of the theme background on the activity's root view. */
    private static int shownTop(Activity activity) {
        // The theme background sits on the first child of the content frame.
        Drawable d = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getBackground();
        // The background is either a CoverArtDrawable, whose style carries the top colour, or a
        // GradientDrawable, whose first gradient colour is the top.
        return d instanceof CoverArtDrawable ? ((CoverArtDrawable) d).style.top : ((GradientDrawable) d).getColors()[0];
    }

    @Test
    public void aStoredPaidThemeAppliesAtStartOnlyOnceOwned() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestApp.signInAndConsent(app, gateway.get());
        // commit() writes synchronously, so the choice is stored before the activity reads it at
        // start.
        app.getSharedPreferences("chenhua_theme_preferences", Context.MODE_PRIVATE).edit()
                .putString("selected_theme_code", "theme.tea_mist_morning").commit();
        MainActivity locked = start();
        // Without ownership the stored choice is ignored and the default palette's top colour is
        // shown.
        assertEquals("not owned: the default theme", ChenhuaThemes.paletteFor(locked, "theme.morning_default").top, shownTop(locked));

        // Test only: Purchases.buyPaid marks the order paid through test code (stubs.gateway.Payments).
        Purchases.buyPaid(gateway.get(), "prod_theme_tea_mist");
        // The product page loads the account, which refreshes the local access records.
        Activity product = Robolectric.buildActivity(CommerceProductActivity.class,
                new Intent(app, CommerceProductActivity.class).putExtra("commerce_product_id", "prod_theme_tea_mist")).setup().get();
        // The owned footer appears only after the product page has loaded the account, so the
        // refreshed records are in place before the second start.
        TestApp.waitFor("the owned footer", product, () -> Views.byText(product.getWindow().getDecorView(), "已拥有，去使用") != null);

        MainActivity owner = start();
        // A new activity reads the preference and the refreshed records again, and now shows the
        // stored theme's top colour.
        assertEquals("owned: the stored theme", ChenhuaThemes.paletteFor(owner, "theme.tea_mist_morning").top, shownTop(owner));
    }
}
