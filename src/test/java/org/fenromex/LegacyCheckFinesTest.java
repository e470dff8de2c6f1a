/*
 * Checks the older fines-check host screen: which fragment it shows and whether it opens the
 * driver's licence form at once. The result depends on state set before opening: no saved car, a
 * saved car, or a saved sign-in token. Like the add-car tests, it calls FinesServerListener's
 * run-start hook once and clears the FinesHelper singleton before each test. open() builds the
 * activity through setup and idles the looper once.
 */
package org.fenromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import androidx.fragment.app.Fragment;
import app.core.FinesHelper;
import main.java.org.reactivephone.ui.CheckFinesActivity;
import org.fenromex.data.MyFinesUserData;
import org.fenromex.data.extra.ExtraDriverFinesRequest;
import org.fenromex.data.items.doc_info.DocInfo;
import org.fenromex.data.items.doc_info.DocInfoAdv;
import org.fenromex.ui.activity.fines.ActivityFinesRequestDriver;
import org.fenromex.ui.fragments.MyFinesDocumentsForm;
import org.fenromex.utils.helper.ProfileHelper;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** The older fines-check host screen (reactivephone generation). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LegacyCheckFinesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        new FinesServerListener().testRunStarted(null);
    }

    @Before
    public void resetFines() {
        FinesHelper.instance = null;
    }

    private static CheckFinesActivity open() {
        CheckFinesActivity screen = Robolectric.buildActivity(CheckFinesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CheckFinesActivity.class)).setup().get();
        // One idle lets posted work such as the fragment transaction and any started activity
        // happen before the caller looks.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @Test
    public void withNoSavedCarTheFinesPageShowsAndTheLicenceFormOpens() {
        CheckFinesActivity screen = open();
        Fragment shown = screen.getSupportFragmentManager().findFragmentByTag("currentFragment");
        // The fragment's string form is the failure message, so a wrong fragment or null is named
        // in the report.
        assertTrue(String.valueOf(shown), shown instanceof MyFinesDocumentsForm);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityFinesRequestDriver.class.getName(), next.getComponent().getClassName());
        ExtraDriverFinesRequest extra = next.getParcelableExtra("request_info");
        // The licence form is expected to be told this is the first input.
        assertTrue(extra.getFirstInput());
    }

    @Test
    public void withASavedCarNoFormOpens() {
        // Stores a car before the screen opens, so the screen sees one saved car.
        MyFinesUserData.saveCar(RuntimeEnvironment.getApplication(),
                new DocInfoAdv(DocInfo.DOC_STS_TYPE, "77АА123456", "Моя машина", "А123ВС", "77", "", false, 0, ""), false);
        CheckFinesActivity screen = open();
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("currentFragment") instanceof MyFinesDocumentsForm);
        // null means the screen started no activity, unlike the case with no saved car.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void whenSignedInThePageShowsAfterTheUsersDataIsLoaded() throws Exception {
        ProfileHelper profile = ProfileHelper.Companion.getInstance(RuntimeEnvironment.getApplication());
        // With a token saved, the screen shows its page only after loading the user's data, so it
        // is polled below.
        profile.saveToken("t0k3n");
        CheckFinesActivity screen;
        try {
            screen = open();
            // Polls every 20 ms for up to ten seconds until the tagged fragment is attached.
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                    && screen.getSupportFragmentManager().findFragmentByTag("currentFragment") == null; Thread.sleep(20)) {
                ShadowLooper.idleMainLooper();
            }
        } finally {
            // Overwrites the token in finally so the signed-in state does not outlast this test,
            // even if opening fails.
            profile.saveToken("");
        }
        // After loading, the same page shows and the licence form opens, as with no saved car.
        assertTrue(screen.getSupportFragmentManager().findFragmentByTag("currentFragment") instanceof MyFinesDocumentsForm);
        assertEquals(ActivityFinesRequestDriver.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
