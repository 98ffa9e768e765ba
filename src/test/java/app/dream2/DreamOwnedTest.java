package app.dream2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import app.review.ShareSettingsStore;
import app.voice.PreviewItemA;
import app.voice.VoicePreset;
import cn.alravio.chenhua.CommerceProductActivity;
import cn.alravio.chenhua.MainActivity;
import com.yixu.chenhua.R;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import testutil.GatewayRule;
import testutil.Purchases;
import testutil.TestApp;
import testutil.Views;

/** Job 8, the owned side of the Dream tab's voice picker (a test-only paid purchase) and the voice preview. */
@RunWith(RobolectricTestRunner.class)
public class DreamOwnedTest {
    @ClassRule
    public static final GatewayRule gateway = new GatewayRule();
    private Application app;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestApp.signInAndConsent(app, gateway.get());
    }

    private MainActivity dreamTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.tabDream).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Opens the Dream tab's voice sheet and returns the row with that name. */
    private static ViewGroup voiceRow(MainActivity activity, String name) {
        activity.findViewById(R.id.tvDreamPageVoiceValue).performClick();
        ShadowLooper.idleMainLooper();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View label = Views.byText(sheet, name);
        if (label == null) label = Views.byText(sheet, "\u2713 " + name);
        assertNotNull(name + " is on the sheet: " + TestApp.texts(sheet), label);
        return (ViewGroup) label.getParent().getParent();
    }

    @Test
    public void anOwnedPaidVoiceIsSelectedAndSaved() throws Exception {
        VoicePreset nightHarbor = PreviewItemA.VOICE_PRESETS.get(3);
        assertEquals("voice.dream.night_harbor", nightHarbor.commerceBinding.contentCode);
        MainActivity activity = dreamTab();
        voiceRow(activity, nightHarbor.name).performClick();
        ShadowLooper.idleMainLooper();
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertNotNull("unowned, the product page opens", shop);

        Purchases.buyPaid(gateway.get(), "prod_voice_night_harbor");
        // Back on the product page the Dream tab opened: it loads the account and shows the voice owned.
        Activity product = Robolectric.buildActivity(CommerceProductActivity.class, shop).setup().get();
        TestApp.waitFor("the owned footer", product, () -> Views.byText(product.getWindow().getDecorView(), "已拥有，去使用") != null);

        MainActivity owner = dreamTab();
        voiceRow(owner, nightHarbor.name).performClick();
        ShadowLooper.idleMainLooper();
        assertNull("owned, no shop page", shadowOf(owner).getNextStartedActivity());
        assertEquals(nightHarbor.id, new ShareSettingsStore(app, 6).loadConfig().voiceId);
        String shown = ((TextView) owner.findViewById(R.id.tvDreamPageVoiceValue)).getText().toString();
        assertTrue("the Dream tab shows the owned voice: " + shown, shown.contains(nightHarbor.name));
    }

    @Test
    public void voiceSheetPreviewPlaysTheBundledVoice() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20_000, 0));
        MainActivity activity = dreamTab();
        ViewGroup row = voiceRow(activity, PreviewItemA.VOICE_PRESETS.get(0).name);
        row.getChildAt(row.getChildCount() - 1).performClick();
        TestApp.waitFor("the voice preview", activity, () -> activity.mediaPreviewController.isPlayingFor(0, "dream_voice"));
    }
}
