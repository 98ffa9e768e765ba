/*
 * Exercises MainActivity's Review tab against stored history: helpers write morning runs and a
 * dream session straight into their stores with silent WAV files, sign in, open the tab and wait
 * until the controller has loaded its list. From the list, openSheet clicks a row and returns the
 * dialog it opens; tap and latestDialog then walk through the share sheet and the style grid.
 * Share tests capture the chooser intent, read the shared file back through its content URI and
 * parse PNG or RIFF chunks byte by byte to find the label. Native graphics mode lets the card
 * preview draw real pixels.
 */
package app.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import app.dream.MorningRunRecord;
import app.dream.PickupTrigger;
import app.dream.PlaybackState;
import app.dream.RouteKind;
import app.dream.RunLogStore;
import app.dream.session.DreamSessionState;
import app.dream.session.DreamSessionStatus;
import app.dream.session.DreamSessionStore;
import cn.alravio.chenhua.CommerceProductActivity;
import cn.alravio.chenhua.MainActivity;
import com.yixu.chenhua.R;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import testutil.GatewayRule;
import testutil.TestApp;
import testutil.Views;

/** The Review tab lists stored runs, opens a run's sheet, shares it as a labelled PNG or WAV; the theme gate. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReviewTest {
    @ClassRule
    public static final GatewayRule gateway = new GatewayRule();

    /** FileProvider keeps each authority's roots in a static cache; Robolectric gives every test new app folders. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Reflection reaches the private static field; without clearing it, a share in a later
        // test could resolve its content URI against roots cached for an earlier test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** One second of silence as a plain PCM16 mono 24 kHz WAV, as the prepared parts are. */
    static File writeWav(File wav) throws Exception {
        // Creates the audio/morning or audio/dream folder when it does not exist yet.
        wav.getParentFile().mkdirs();
        // One second at 24,000 frames of 2 bytes each gives 48,000 data bytes.
        int dataSize = 24000 * 2;
        // 44 header bytes precede the samples, and RIFF integers are little-endian.
        ByteBuffer b = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        // Header fields in order: RIFF size 36 + 48,000 = 48,036 (file length minus 8), a 16-byte
        // fmt chunk, format 1 (PCM), 1 channel, 24,000 Hz, byte rate 48,000, block align 2, 16
        // bits, then the data tag and its size; the samples stay zero, which is silence.
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataSize).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(24000).putInt(48000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataSize);
        try (FileOutputStream out = new FileOutputStream(wav)) {
            out.write(b.array());
        }
        return wav;
    }

    /** A finished morning run as the preparation and playback leave it: its ready WAV under files/audio and its log record. */
    static void storeRun(Context ctx, String runId, long at, boolean played) throws Exception {
        // Written where the record's audio path points, so deleting this file later leaves a run
        // whose audio is gone.
        File wav = writeWav(new File(ctx.getFilesDir(), "audio/morning/" + runId + ".wav"));
        // The record is created an hour before at, takes its audio path and length from the WAV
        // just written, and the played flag switches the playback state and the last two
        // timestamps (at and 150,000 ms later, or both zero); the topic list and body text are
        // what the list and sheet assertions look for.
        new RunLogStore(ctx).saveRun(new MorningRunRecord(runId, at, at - 3_600_000L, "morning", "1.0", 1L, "", "", "", 0L, 0L, 0L, 0L,
                false, false, "ready", 0L, 0L, true, "", "", Arrays.asList("news", "weather"), "gentle", 150, wav.getPath(), wav.length(),
                "早安", "早上好。\n今天有小雨。", "", "", Collections.emptyList(), at - 60_000L, PickupTrigger.AUTOMATIC_PICKUP,
                RouteKind.MAINLINE, played ? PlaybackState.COMPLETED : PlaybackState.NOT_STARTED, 0L, "", 0L, 0L, false, false,
                played, false, played ? at : 0L, played ? at + 150_000L : 0L, null));
    }

    /** A played dream session as the dream pickup and playback leave it, its audio under files/audio/dream. */
    static void storeDream(Context ctx, long at) throws Exception {
        // The fixed id dream-1 means one test can store only one distinct dream.
        File audio = writeWav(new File(ctx.getFilesDir(), "audio/dream/dream-1.wav"));
        // Stored as played with playback completed; the two texts near the end are the intention
        // shown in the list and in the sheet.
        new DreamSessionStore(ctx).saveSession(new DreamSessionState("dream-1", at - 3_600_000L, at, DreamSessionStatus.PLAYED, 0L, false,
                "", audio.getPath(), "", "", "", "", at - 60_000L, at, at + 600_000L, "", "", "", "", "", "", "", "", 0L, 0L, 0L, "", 0,
                "", "", "", "", 0L, audio.length(), "", "", "安睡", "把今天轻轻放下", at - 60_000L, PickupTrigger.AUTOMATIC_PICKUP,
                RouteKind.MAINLINE, PlaybackState.COMPLETED, 0L, "", 0L, 0L, false, 0L));
    }

    static MainActivity openReviewTab(Context ctx) throws Exception {
        // Signs in and gives consent first so MainActivity opens past the login gate to the tabs.
        TestApp.signInAndConsent(ctx, gateway.get());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.tabReview).performClick();
        // reviews becomes non-null once loading finishes even with no records, so the
        // empty-history test can wait on it too.
        TestApp.waitFor("the review list", activity, () -> activity.reviewController.reviews != null);
        return activity;
    }

    static void tap(View root, String text) {
        // Labels are usually plain texts inside a clickable container, so after the lookup the
        // loop below climbs to the nearest ancestor with a click listener.
        View v = Views.byText(root, text);
        // On failure the message lists every text under root, showing what was on screen instead.
        assertNotNull("shows " + text + ": " + TestApp.texts(root), v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        // Idling runs the click's posted work, such as showing a dialog, before the caller looks
        // for it.
        ShadowLooper.idleMainLooper();
    }

    static <T extends View> T firstOf(View root, Class<T> type) {
        // Searches depth-first, each parent before its children, and returns the first match in
        // child order or null.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = firstOf(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static View latestDialog() {
        // The decor view of the most recently shown dialog, from which callers read texts or tap.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static View openSheet(MainActivity activity, String status) {
        // List rows are siblings of the empty hint inside one parent, so that parent is the page.
        View page = (View) activity.findViewById(R.id.tvReviewEmpty).getParent();
        String texts = TestApp.texts(page);
        assertTrue("the list shows the run: " + texts, texts.contains(status));
        for (int i = 0; i < ((android.view.ViewGroup) page).getChildCount(); i++) {
            View row = ((android.view.ViewGroup) page).getChildAt(i);
            // Clicks only the first TextView row containing the status text; later rows with the
            // same status are left alone.
            if (row instanceof TextView && ((TextView) row).getText().toString().contains(status)) {
                row.performClick();
                break;
            }
        }
        ShadowLooper.idleMainLooper();
        // The sheet opened by the click is the newest dialog.
        return latestDialog();
    }

    /** The chooser's wrapped ACTION_SEND, once the app has started it. */
    private static Intent awaitSend(MainActivity activity) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A one-slot array lets the lambda keep the intent it polled.
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the captured one must be kept
        // rather than asked for again.
        TestApp.waitFor("the share chooser", activity, () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        // The send intent itself travels inside the chooser as its EXTRA_INTENT.
        return started[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static byte[] read(Uri uri) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks until read reports end of stream.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    @Test
    public void theListShowsStoredRunsWithTheirStatusAndOpensADetailSheet() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // A played run a day ago, an unplayed run two days ago and a dream three days ago give
        // three list rows.
        storeRun(ctx, "run-played", now - 86_400_000L, true);
        storeRun(ctx, "run-unplayed", now - 2 * 86_400_000L, false);
        // Removing the WAV leaves the record in the log, so the run stays listed without audio.
        new File(ctx.getFilesDir(), "audio/morning/run-unplayed.wav").delete();
        storeDream(ctx, now - 3 * 86_400_000L);
        MainActivity activity = openReviewTab(ctx);
        // The dream session counts as a row alongside the two morning runs.
        assertEquals(3, activity.reviewController.reviews.size());
        TextView empty = activity.findViewById(R.id.tvReviewEmpty);
        assertEquals(View.GONE, empty.getVisibility());
        String page = TestApp.texts((View) empty.getParent());
        // The topics news and weather must render as one combined topic label, and the dream row
        // shows its intention title.
        assertTrue(page, page.contains("已播放") && page.contains("已准备，未播放") && page.contains("轻信息、天气")
                && page.contains("晚梦") && page.contains("今日意向 · 安睡"));

        String sheet = TestApp.texts(openSheet(activity, "已播放"));
        assertTrue(sheet, sheet.contains("已播放") && sheet.contains("这次留下的文字") && sheet.contains("今天有小雨。")
                && sheet.contains("这段声音还在本机，可以保存或分享。"));
        // Dismissed so that the next openSheet returns the new sheet as the latest dialog.
        ShadowDialog.getLatestDialog().dismiss();

        // A run whose audio is gone stays listed, but its sheet offers no audio to save or share.
        View gone = openSheet(activity, "已准备，未播放");
        assertNotNull(TestApp.texts(gone), Views.byText(gone, "本机只保留最近三条可分享声音，这一条先安静地留作回看。"));
        // The label sits inside a card; the loop climbs to the MaterialCardView, which is the
        // control that must be disabled and have no listener.
        View shareAudio = Views.byText(gone, "分享声音");
        while (!(shareAudio instanceof com.google.android.material.card.MaterialCardView)) shareAudio = (View) shareAudio.getParent();
        assertTrue(!shareAudio.isEnabled() && !shareAudio.hasOnClickListeners());
        ShadowDialog.getLatestDialog().dismiss();

        String dream = TestApp.texts(openSheet(activity, "今日意向 · 安睡"));
        // The dream's sheet shows its intention title and subtitle together.
        assertTrue(dream, dream.contains("晚梦") && dream.contains("[今日意向][安睡][把今天轻轻放下]"));
    }

    @Test
    public void withNoHistoryTheListSaysSo() throws Exception {
        MainActivity activity = openReviewTab(RuntimeEnvironment.getApplication());
        TextView empty = activity.findViewById(R.id.tvReviewEmpty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("还没有回顾记录", empty.getText().toString());
        android.view.ViewGroup page = (android.view.ViewGroup) empty.getParent();
        // The hint is the page's last child, so no rows were added after it.
        assertEquals("no rows after the hint", page.indexOfChild(empty) + 1, page.getChildCount());
    }

    @Test
    public void aCardIsSharedAsAPngCarryingTheAigcLabelRightAfterIhdr() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        storeRun(ctx, "run-card", System.currentTimeMillis() - 86_400_000L, true);
        MainActivity activity = openReviewTab(ctx);
        tap(openSheet(activity, "已播放"), "分享卡片");
        View shareSheet = latestDialog();
        // firstOf finds the SharePreviewView anywhere in the share dialog.
        SharePreviewView preview = firstOf(shareSheet, SharePreviewView.class);
        assertEquals("晨笺分享卡片预览", preview.getContentDescription().toString());
        Bitmap shown = Bitmap.createBitmap(360, 432, Bitmap.Config.ARGB_8888);
        // The dialog's views are not laid out for drawing here, so the test measures and lays the
        // preview out at exactly 360 by 432 before drawing it into a bitmap of the same size.
        preview.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(432, View.MeasureSpec.EXACTLY));
        preview.layout(0, 0, 360, 432);
        preview.draw(new Canvas(shown));
        // The centre pixel (180, 216) must not be fully transparent; a blank draw would leave
        // alpha 0.
        assertTrue("the preview draws the card", Color.alpha(shown.getPixel(180, 216)) > 0);
        tap(shareSheet, "生成并分享");
        Intent send = awaitSend(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.yixu.chenhua.fileprovider", uri.getAuthority());
        // Without the read grant, the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Reads the shared bytes back through the content resolver, as a receiving app would.
        byte[] png = read(uri);
        assertTrue(Arrays.equals(Arrays.copyOf(png, 8), new byte[]{-119, 80, 78, 71, 13, 10, 26, 10}));
        // Chunks in file order: IHDR, then the label's iTXt (XMP with the TC260 AIGC JSON), then the two tEXt.
        int ihdrEnd = 8 + 12 + ByteBuffer.wrap(png, 8, 4).getInt();
        assertEquals("IHDR", new String(png, 12, 4, StandardCharsets.US_ASCII));
        // The next chunk's type sits 4 bytes after its length field.
        assertEquals("iTXt", new String(png, ihdrEnd + 4, 4, StandardCharsets.US_ASCII));
        int len = ByteBuffer.wrap(png, ihdrEnd, 4).getInt();
        // The iTXt data begins after its 8-byte length and type fields and runs len bytes.
        String xmp = new String(png, ihdrEnd + 8, len, StandardCharsets.UTF_8);
        // The iTXt keyword must be the XMP one, and the XMP must carry the label JSON with an
        // image ProduceID prefix.
        assertTrue(xmp, xmp.startsWith("XML:com.adobe.xmp") && xmp.contains("<TC260:AIGC>{\"Label\":\"1\",\"ContentProducer\":\"Example Labs\",\"ProduceID\":\"image-"));
        // The chunk after iTXt starts at ihdrEnd + 12 + len (length, type, data and CRC), and its
        // type follows 4 bytes later.
        assertEquals("tEXt", new String(png, ihdrEnd + 12 + len + 4, 4, StandardCharsets.US_ASCII));
        // The inserted chunks must leave the image decodable at its 1080-pixel width.
        assertEquals("still a readable image", 1080, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
    }

    @Test
    public void aRecordingIsSharedAsAWavEndingInItsAigcChunk() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        storeRun(ctx, "run-audio", System.currentTimeMillis() - 86_400_000L, true);
        MainActivity activity = openReviewTab(ctx);
        tap(openSheet(activity, "已播放"), "分享声音");
        Intent send = awaitSend(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/wav", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.yixu.chenhua.fileprovider", uri.getAuthority());

        byte[] wav = read(uri);
        // RIFF integers are little-endian.
        ByteBuffer le = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4, StandardCharsets.US_ASCII));
        // The RIFF size counts every byte after its own 8-byte header, so it must still equal the
        // file length minus 8 after the AIGC chunk is appended.
        assertEquals(wav.length - 8, le.getInt(4));
        // data keeps its place after fmt and grows by the 2150 ms rhythm (24 kHz mono: 51600 frames); the AIGC chunk comes last.
        assertEquals("data", new String(wav, 36, 4, StandardCharsets.US_ASCII));
        int dataSize = le.getInt(40);
        // 48,000 bytes from the stored second plus 51,600 frames of 2 bytes, 103,200, give
        // 151,200.
        assertEquals(48000 + 51600 * 2, dataSize);
        // The AIGC chunk follows the data directly: 44 + 151,200 = 151,244.
        int aigc = 44 + dataSize;
        assertEquals("AIGC", new String(wav, aigc, 4, StandardCharsets.US_ASCII));
        int jsonLen = le.getInt(aigc + 4);
        // A RIFF chunk of odd length is followed by one pad byte, so the file ends at the JSON's
        // end plus jsonLen % 2: a 101-byte JSON adds one byte, a 100-byte JSON none.
        assertEquals(wav.length, aigc + 8 + jsonLen + jsonLen % 2);
        String json = new String(wav, aigc + 8, jsonLen, StandardCharsets.UTF_8);
        assertTrue(json, json.startsWith("{\"Label\":\"1\",\"ContentProducer\":\"Example Labs\",\"ProduceID\":\"audio-"));
    }

    @Test
    public void theThemePickerAppliesFreeStylesAndKeepsPaidOnesLocked() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        storeRun(ctx, "run-theme", System.currentTimeMillis() - 86_400_000L, true);
        MainActivity activity = openReviewTab(ctx);
        tap(openSheet(activity, "已播放"), "分享卡片");
        View shareSheet = latestDialog();
        // Opens the full style grid from the share sheet.
        tap(shareSheet, "更多 ›");
        View grid = latestDialog();
        String styles = TestApp.texts(grid);
        // Each style's name is followed by its status tag, free for one and previewable for the
        // paid one.
        assertTrue(styles, styles.contains("[晨笺][免费]") && styles.contains("[杏笺留白][可预览]"));

        // A paid style without the entitlement is not applied: its tap leads to the product page.
        tap(grid, "杏笺留白");
        // The tap started the product page instead of applying the style.
        Intent product = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommerceProductActivity.class.getName(), product.getComponent().getClassName());
        // The product page receives the tapped style's id.
        assertEquals("paper_poem", product.getStringExtra("commerce_style_id"));
        // No recent style was saved, which shows the paid style was not applied.
        assertNull(activity.reviewController.prefStore.prefs.getString("recent_more_style_id_morning", null));

        // A free style applies at once and the sheet offers to share with it.
        tap(openSheet(activity, "已播放"), "分享卡片");
        shareSheet = latestDialog();
        tap(shareSheet, "更多 ›");
        // A free style needs no entitlement, so this tap applies it and saves its id at once.
        tap(latestDialog(), "晨笺");
        assertEquals("morning_letter", activity.reviewController.prefStore.prefs.getString("recent_more_style_id_morning", null));
        // The share sheet still offers its share button with the style applied.
        assertNotNull(TestApp.texts(shareSheet), Views.byText(shareSheet, "生成并分享"));
    }
}
