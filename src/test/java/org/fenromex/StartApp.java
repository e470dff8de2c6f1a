/*
 * Drives the app the way a launcher would. start resolves an intent to an activity through the
 * package manager, builds and sets it up with Robolectric, and idles the main looper. It saves a
 * PNG of that window, then follows the next activity the current one started, until none is
 * started or MAX_SCREENS is reached. launchIntent builds the first intent, and other test classes
 * reuse both methods, reading the returned list by position.
 */
package org.fenromex;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README): runs the app as a phone would. Robolectric creates the manifest's application; the
 * launcher activity (or the activity that answers -Dstart.uri) is started, each activity that it starts in turn is
 * followed, and a PNG of each screen is written to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    /**
     * Caps the chain so activities that keep starting one another cannot loop forever; with 8, a
     * ninth start is not followed.
     */
    private static final int MAX_SCREENS = 8;

    /** Starts the app; returns the activities shown, in order. */
    public static List<Activity> start(Intent intent) throws Exception {
        List<Activity> shown = new ArrayList<>();
        File dir = new File("target/screens");
        dir.mkdirs();
        while (intent != null && shown.size() < MAX_SCREENS) {
            // Resolution uses the manifest's intent filters, so a VIEW intent reaches whichever
            // activity declares its scheme; a null result fails with the intent in the message.
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            assertNotNull("no activity answers " + intent, info);
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            // setup creates, starts and resumes the activity and makes its window visible, so the
            // decor view is laid out and has a size to draw.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Idling lets posted work run, which is where an activity may start the next one.
            ShadowLooper.idleMainLooper();
            shown.add(activity);
            // Names begin with the 1-based position, e.g. 2-MainActivity.png for the second
            // screen, so the folder sorts in the order shown.
            write(activity, new File(dir, shown.size() + "-" + type.getSimpleName() + ".png"));
            // Null when this activity started nothing, which ends the loop.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return shown;
    }

    /** The launcher's intent, or a VIEW intent for the given URI. */
    public static Intent launchIntent(String uri) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // setPackage keeps resolution inside this app, so only its own activities can answer; a
        // null or empty uri falls through to the launcher intent.
        if (uri != null && !uri.isEmpty()) return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(pkg);
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
    }

    private static void write(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A window with zero width or height cannot back a bitmap, so no file is written for it.
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Takes the start URI from the start.uri system property; without it the launcher intent is
     * used.
     */
    @Test
    public void run() throws Exception {
        for (Activity activity : start(launchIntent(System.getProperty("start.uri")))) {
            System.out.println("shown: " + activity.getClass().getName());
        }
    }
}
