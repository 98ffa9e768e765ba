/*
 * Runs as a JUnit test to launch one app component under Robolectric against a local Gateway.
 * start reads AndroidManifest.xml to pick the component, from -Dstart.component or from the
 * launcher activity, checks that the name is declared and loadable, then drives it according to
 * whether it is an activity, a service or a receiver. For an activity it idles the main looper,
 * prints the visible texts with printTexts and saves images through screenshot.
 */
package start;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: does the Android host's part under Robolectric and no more. With no -Dstart.component
 * it launches the manifest's LAUNCHER activity; else it opens the named activity, starts the named
 * service or sends the named broadcast (-Dstart.action), by its manifest name. It prints the texts
 * on the screen and writes target/start.png (and target/start-dialog.png for a dialog that shows). Before the app it starts the gateway stand-in
 * (stubs/gateway) on a free loopback port and points the app at it with chenhua.gateway.url.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // The URL property is set before any component is built, so the app's first network call
        // already goes to this server.
        stubs.gateway.Gateway gateway = stubs.gateway.Gateway.start();
        System.setProperty("chenhua.gateway.url", gateway.baseUrl());
        System.out.println("start: gateway stand-in at " + gateway.baseUrl());
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8");
        // An empty default means the launcher activity is taken from the manifest.
        String name = System.getProperty("start.component", "");
        if (name.isEmpty()) {
            // The pattern only matches when android:name is the activity's first attribute and its
            // intent-filter opens with the MAIN action; the first match in the file wins.
            Matcher m = Pattern.compile("<activity android:name=\"([^\"]+)\"[^>]*>\\s*<intent-filter>\\s*"
                    + "<action android:name=\"android.intent.action.MAIN\"").matcher(manifest);
            if (!m.find()) throw new AssertionError("no LAUNCHER activity in the manifest");
            name = m.group(1);
        }
        // A plain text search: it shows the name appears in some android:name attribute, not what
        // kind of component it declares; the kind is decided below from the class.
        if (!manifest.contains("android:name=\"" + name + "\"")) {
            throw new AssertionError(name + " is not in the manifest");
        }
        Class<?> cls;
        try {
            // Needs a fully qualified name; a manifest name starting with a dot throws
            // ClassNotFoundException and ends in the error below.
            cls = Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(name + " is not in the build yet (see the README's left-out list)");
        }
        Context app = RuntimeEnvironment.getApplication();
        // Without -Dstart.action the action is null and the intent is explicit by component alone.
        Intent intent = new Intent(System.getProperty("start.action")).setComponent(new ComponentName(app, cls));
        if (Activity.class.isAssignableFrom(cls)) {
            @SuppressWarnings("unchecked")
            Activity activity = Robolectric.buildActivity((Class<Activity>) cls, intent).setup().visible().get();
            // Runs what has been posted to the main looper so far, so the screen reflects it
            // before texts are read.
            ShadowLooper.idleMainLooper();
            View root = activity.getWindow().getDecorView();
            printTexts(root);
            screenshot(root, "target/start.png");
            // Only the latest dialog is reported, and only while it is still showing.
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                View dialogRoot = dialog.getWindow().getDecorView();
                System.out.println("start: a dialog shows:");
                printTexts(dialogRoot);
                screenshot(dialogRoot, "target/start-dialog.png");
            }
        } else if (Service.class.isAssignableFrom(cls)) {
            // startService only records the intent on the application; the instance is built
            // separately, and startCommand runs onStartCommand once with flags 0 and start id 1.
            app.startService(intent);
            Service service = Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, 1).get();
            ShadowLooper.idleMainLooper();
            System.out.println("start: started " + service.getClass().getName());
        } else if (BroadcastReceiver.class.isAssignableFrom(cls)) {
            // Robolectric delivers the broadcast through the main looper, hence the idle before
            // reporting which service the receiver started.
            app.sendBroadcast(intent);
            ShadowLooper.idleMainLooper();
            System.out.println("start: sent " + intent.getAction() + " to " + name + ", next service: "
                    + Shadows.shadowOf((android.app.Application) app).getNextStartedService());
        } else {
            throw new AssertionError(name + " is no activity, service or receiver");
        }
    }

    private static void screenshot(View root, String path) throws java.io.IOException {
        // A view never laid out has width or height 0, which Bitmap.createBitmap rejects, so each
        // side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory; FileOutputStream does not
        // create the target folder, so it must already exist.
        File png = new File(path);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: screenshot " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped with all its children, so hidden subtrees print
        // nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are not printed.
            if (text != null && text.length() > 0) System.out.println("start: text: " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
