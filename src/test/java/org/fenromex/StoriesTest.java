/*
 * Exercises stories and related content against the local server: the documents tab's story strip
 * and the stories viewer, a story push, the toll-road sheet after an update, the holiday landing
 * deeplink with good and bad payloads, and the documents tab's landing card. Every test starts
 * from the car saved in saveCar. Tests that page through stories pause ShadowChoreographer and
 * step frames with waitFrames, and resumeFrames lifts the pause after each test.
 */
package org.fenromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;
import app.core.FinesHelper;
import app.core.PreferencesProvider;
import com.google.firebase.messaging.RemoteMessage;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.fenromex.data.MyFinesUserData;
import org.fenromex.data.items.doc_info.DocInfo;
import org.fenromex.data.items.doc_info.DocInfoAdv;
import org.fenromex.data.items.story.StoryAdapter;
import org.fenromex.ui.activity.ActivityHolidayLanding;
import org.fenromex.ui.activity.ActivityStories;
import org.fenromex.ui.activity.BrowserActivity;
import org.fenromex.ui.activity.MainActivity;
import org.fenromex.ui.dialogs.BottomDialogNewRoad;
import org.fenromex.ui.fragments.FragmentStories;
import org.fenromex.utils.push.GcmListenerService;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/**
 * Stories (the documents tab's strip, a story push), the holiday landing deeplink, the landing card and the toll-road
 * sheet, with the stand-in server (stubs/) answering.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StoriesTest {

    /**
     * Runs once before the class so every request the screens make is answered.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        new FinesServerListener().testRunStarted(null);
    }

    @Before
    public void saveCar() {
        // FinesHelper.instance is static and survives from one test to the next, so it is cleared
        // before each test to keep state from carrying over.
        FinesHelper.instance = null;
        MyFinesUserData.saveCar(RuntimeEnvironment.getApplication(),
                new DocInfoAdv(DocInfo.DOC_STS_TYPE, "77АА123456", "Моя машина", "", "", "", false, 0, ""), false);
    }

    /** The paused frame clock is process-wide: the next test class runs with the usual one. */
    @After
    public void resumeFrames() {
        ShadowChoreographer.setPaused(false);
    }

    /** A tap on the view, as a finger would make it. */
    static void tap(View view) {
        // Both events share the down time and the up event is stamped 50 ms later, well under the
        // long-press timeout, so it counts as a tap; (10, 10) is in view coordinates near the
        // top-left corner.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** The story strip of the documents tab. */
    static RecyclerView strip(View view) {
        // Depth-first search for the first RecyclerView whose adapter is a StoryAdapter; returns
        // null when the tree holds none.
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof StoryAdapter) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = strip(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void storyOpensOnItsFirstPageAndMovesToTheNext() throws Exception {
        Activity main = StartApp.start(StartApp.launchIntent(null)).get(1);
        View root = main.getWindow().getDecorView();
        // Waits until both story titles are on screen, then checks the same text for a title that
        // must be absent.
        String shown = DocumentsTest.waitFor(root, s -> s.contains("Новое в ПДД") && s.contains("Как оплатить со скидкой"));
        assertTrue("an ended story is not shown", !shown.contains("Зимние шины"));
        // Clicking the first strip item only records the ActivityStories intent, so the test
        // builds the activity itself from it.
        strip(root).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityStories.class.getName(), next.getComponent().getClassName());
        // The clock moves only as the test lets it, so a post's time (6 s) does not run out by itself.
        ShadowChoreographer.setPaused(true);
        // Built after the pause, so no frames pass between creation and the first check.
        ActivityStories stories = Robolectric.buildActivity(ActivityStories.class, next).setup().get();
        ViewPager2 pager = stories.findViewById(R.id.vpStories);
        FragmentManager fragments = stories.getSupportFragmentManager();
        // Waits until the pager's first page fragment, tagged f0, is attached.
        waitFrames(() -> fragments.findFragmentByTag("f0") != null);
        FragmentStories first = (FragmentStories) fragments.findFragmentByTag("f0");
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Новые знаки", first.getCurrentPost().getTitle());
        // The first tap moves within the story to its second post; the second tap, on the last
        // post, moves the pager to the next story.
        tap(first.requireView().findViewById(R.id.viewNext));
        waitFrames(() -> "Штрафы за платные дороги".equals(first.getCurrentPost().getTitle()));
        tap(first.requireView().findViewById(R.id.viewNext));
        // The pager shows item 1 and its fragment f1 opens on that story's first post.
        waitFrames(() -> pager.getCurrentItem() == 1 && fragments.findFragmentByTag("f1") != null);
        assertEquals("Скидка 50%", ((FragmentStories) fragments.findFragmentByTag("f1")).getCurrentPost().getTitle());
    }

    @Test
    public void storyPushOpensItsStory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Posting notifications needs this permission on recent Android, so it is granted before
        // the push arrives.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Bundle push = new Bundle();
        push.putString("from", "46611583152");
        push.putString("type", "204");
        push.putString("id", "2");
        push.putString("message", "Как оплатить штраф со скидкой");
        // The push, with type 204 and story id 2, is handed straight to the messaging service as
        // if the platform had delivered it.
        Robolectric.buildService(GcmListenerService.class).create().get().onMessageReceived(new RemoteMessage(push));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Idles the main looper every 50 ms for up to 20 s until a notification is posted.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                && shadowOf(notifications).getAllNotifications().isEmpty(); Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
        }
        // The content intent carries an array of intents; the last one is what the tap delivers,
        // here MainActivity with open_page 24.
        Intent[] open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntents();
        assertEquals(24, open[open.length - 1].getIntExtra("open_page", 0));
        ShadowChoreographer.setPaused(true);
        // Starting MainActivity with that intent leads it to start ActivityStories; any activity
        // it starts before that is skipped by the loop below.
        Robolectric.buildActivity(MainActivity.class, open[open.length - 1]).setup();
        Intent next;
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && !ActivityStories.class.getName().equals(next.getComponent().getClassName()));
        ActivityStories stories = Robolectric.buildActivity(ActivityStories.class, next).setup().get();
        FragmentManager fragments = stories.getSupportFragmentManager();
        waitFrames(() -> fragments.findFragmentByTag("f0") != null);
        // The viewer opens on the pushed story, id 2, and its pager holds that story alone.
        assertEquals(2, ((FragmentStories) fragments.findFragmentByTag("f0")).getCurrentStory().getId());
        assertEquals(1, ((ViewPager2) stories.findViewById(R.id.vpStories)).getAdapter().getItemCount());
    }

    @Test
    public void tollRoadSheetShowsOnceAfterAnUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Installed with an older version that already kept the record: this start follows an update.
        PreferencesProvider.getPreferences(app).edit().putInt("install_version_code", 4900).commit();
        MainActivity main = (MainActivity) StartApp.start(StartApp.launchIntent(null)).get(1);
        // The sheet is a fragment tagged DialogViewNew, present right after the first start.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("DialogViewNew") instanceof BottomDialogNewRoad);
        // A second MainActivity in the same test, with preferences kept, must not show the sheet
        // again.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(null, again.getSupportFragmentManager().findFragmentByTag("DialogViewNew"));
    }

    /** Lets the main looper run frame by frame (at most 2 s of the app's clock) until the check passes. */
    static void waitFrames(BooleanSupplier check) {
        // At most 120 frames of 16 ms, about 2 s of the looper's clock; a check that turns true
        // after 5 frames stops the loop there. The final assertion fails if it never does.
        for (int frame = 0; frame < 120 && !check.getAsBoolean(); frame++) {
            // idleFor moves the paused clock by one frame and runs what falls due, so timers such
            // as a post's duration advance only by these steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue(check.getAsBoolean());
    }

    @Test
    public void holidayDeeplinkShowsTheLandingOfItsPayload() throws Exception {
        // The payload is JSON passed as an extra; its addresses are built from the fines.api.base
        // system property, so the image and the button point at the test server.
        Intent link = StartApp.launchIntent("shtrafyrphone://holidays").putExtra(".extra.payload",
                "{\"title\":\"С Новым годом!\",\"subtitle\":\"Подарок водителям\",\"text\":\"Скидка на ОСАГО до 15 января\","
                        + "\"button\":\"Забрать подарок\",\"openUrl\":\"" + System.getProperty("fines.api.base") + "/gift\",\"image\":\""
                        + System.getProperty("fines.api.base") + "/pictures/c62828.png\",\"imageWidth\":120,\"imageHeight\":80,\"bgColor\":\"c62828\"}");
        Activity landing = StartApp.start(link).get(1);
        assertEquals(ActivityHolidayLanding.class, landing.getClass());
        assertEquals("С Новым годом!", ((TextView) landing.findViewById(R.id.tvLandingTitle)).getText().toString());
        assertEquals("Подарок водителям", ((TextView) landing.findViewById(R.id.tvLandingDesc)).getText().toString());
        assertEquals("Скидка на ОСАГО до 15 января", ((TextView) landing.findViewById(R.id.tvLandingText)).getText().toString());
        TextView button = landing.findViewById(R.id.btnLanding);
        assertEquals("Забрать подарок", button.getText().toString());
        // The button opens BrowserActivity with the payload's openUrl among the extras and
        // finishes the landing.
        button.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getExtras().toString(), next.getExtras().toString().contains(System.getProperty("fines.api.base") + "/gift"));
        assertTrue(landing.isFinishing());
    }

    @Test
    public void holidayPayloadThatIsNoJsonOpensTheMainScreen() throws Exception {
        // A payload that does not parse as JSON; the chain then ends on MainActivity as the third
        // screen started.
        Intent link = StartApp.launchIntent("shtrafyrphone://holidays").putExtra(".extra.payload", "С Новым годом!");
        assertEquals(MainActivity.class, StartApp.start(link).get(2).getClass());
    }

    @Test
    public void documentsTabShowsTheLandingTheServerReturns() throws Exception {
        Activity main = StartApp.start(StartApp.launchIntent(null)).get(1);
        View root = main.getWindow().getDecorView();
        // Advances 100 ms of looper time per pass for up to 20 s of real time, until the landing
        // card is shown.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
                && !root.findViewById(R.id.layoutLanding).isShown(); Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("Теперь приложение находит и неоплаченный проезд по платным дорогам.",
                ((TextView) root.findViewById(R.id.landingTvDesc)).getText().toString());
        assertEquals("Штрафы за платные дороги", ((TextView) root.findViewById(R.id.landingTvTitle)).getText().toString());
        assertEquals("Проверить", ((TextView) root.findViewById(R.id.btnLanding)).getText().toString());
        // Fails if the loop above ran out of time before the card was shown.
        assertTrue(root.findViewById(R.id.layoutLanding).isShown());
    }
}
