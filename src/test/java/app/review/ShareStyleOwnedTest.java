/*
 * Follows a paid share style from locked to owned in the share style grid. The test opens the
 * Review tab with one stored played run, taps the paid style in the grid and keeps the product
 * intent it starts. After the purchase it builds the product page from that same intent and waits
 * for the owned footer, then reopens the share sheet and grid, where the style is tagged owned,
 * applies on tap, is saved as the recent morning style and names the preview. Sheet, tap and
 * dialog handling come from ReviewTest's static helpers.
 */
package app.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import cn.alravio.chenhua.MainActivity;
import com.yixu.chenhua.R;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import testutil.GatewayRule;
import testutil.Purchases;
import testutil.TestApp;
import testutil.Views;

/** The owned side of the share theme picker: a paid style bought (test only) shows as owned and applies. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareStyleOwnedTest {
    /**
     * Gateway shared by the class; sign-in and the purchase both go through it.
     */
    @ClassRule
    public static final GatewayRule gateway = new GatewayRule();

    /** Opens the run's sheet and its share sheet; returns the share sheet. */
    private static View shareSheet(MainActivity activity) throws Exception {
        View sheet = ReviewTest.openSheet(activity, "已播放");
        ReviewTest.tap(sheet, "分享卡片");
        // After the tap, the share sheet is the newest dialog.
        return ReviewTest.latestDialog();
    }

    private static View styleGrid(MainActivity activity) throws Exception {
        ReviewTest.tap(shareSheet(activity), "更多 ›");
        // The grid opened from the share sheet is now the newest dialog.
        return ReviewTest.latestDialog();
    }

    @Test
    public void aBoughtPaidStyleShowsOwnedAndApplies() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Stored before the activity starts, so the list loads this run.
        ReviewTest.storeRun(ctx, "run-owned", System.currentTimeMillis() - 86_400_000L, true);
        TestApp.signInAndConsent(ctx, gateway.get());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.tabReview).performClick();
        TestApp.waitFor("the review list", activity, () -> activity.reviewController.reviews != null);
        ReviewTest.tap(styleGrid(activity), "杏笺留白");
        Intent product = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Before buying, the tap leads to the product page for this style instead of applying it.
        assertEquals("paper_poem", product.getStringExtra("commerce_style_id"));

        Purchases.buyPaid(gateway.get(), "prod_card_paper_poem");
        // Back on the product page the picker opened: it loads the account and shows the style owned.
        Activity page = Robolectric.buildActivity(cn.alravio.chenhua.CommerceProductActivity.class, product).setup().get();
        // The owned footer appears only after the page has loaded the account, so the local access
        // records are current before the picker opens again.
        TestApp.waitFor("the owned footer", page, () -> Views.byText(page.getWindow().getDecorView(), "已拥有，去使用") != null);

        View shareSheet = shareSheet(activity);
        ReviewTest.tap(shareSheet, "更多 ›");
        View grid = ReviewTest.latestDialog();
        String styles = TestApp.texts(grid);
        // The paid style is now tagged owned, while the free style keeps its tag.
        assertTrue(styles, styles.contains("[杏笺留白][已拥有]") && styles.contains("[晨笺][免费]"));
        ReviewTest.tap(grid, "杏笺留白");
        // Unlike the locked case, this tap applies the style and saves its id.
        assertEquals("paper_poem", activity.reviewController.prefStore.prefs.getString("recent_more_style_id_morning", null));
        assertNotNull(TestApp.texts(shareSheet), Views.byText(shareSheet, "生成并分享"));
        SharePreviewView preview = ReviewTest.firstOf(shareSheet, SharePreviewView.class);
        // The preview's content description starts with the style's name, showing the preview uses
        // it.
        assertEquals("the card preview takes the style", "杏笺留白分享卡片预览", preview.getContentDescription().toString());
    }
}
