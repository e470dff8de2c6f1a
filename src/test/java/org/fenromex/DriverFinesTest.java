/*
 * Drives the licence form: a licence number typed and submitted must open the driver's fine list.
 * That list's fragment is then polled until it shows the one fine the local server holds for that
 * licence.
 */
package org.fenromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import app.core.FinesHelper;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.fenromex.data.extra.ExtraDriverFinesRequest;
import org.fenromex.data.items.fine.MyFineInfo;
import org.fenromex.ui.activity.fines.ActivityFinesRequestDriver;
import org.fenromex.ui.activity.fines.MyFinesDriverListActivity;
import org.fenromex.ui.fragments.MyFinesListTabFragment;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The licence form asks the stand-in fines server (stubs/) and the driver's list shows its answer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DriverFinesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        new FinesServerListener().testRunStarted(null);
    }

    @Before
    public void freshHelper() {
        // Clears the static helper left by an earlier test in the same JVM.
        FinesHelper.instance = null;
    }

    @Test
    public void licenceWithFinesShowsThem() throws Exception {
        ActivityFinesRequestDriver form = Robolectric.buildActivity(ActivityFinesRequestDriver.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityFinesRequestDriver.class)
                        .putExtra("request_info", new ExtraDriverFinesRequest()))
                .setup().get();
        form.binding.driverLicense.setText("7700123456");
        // Idles so the form reacts to the typed text before the submit button is pressed.
        ShadowLooper.idleMainLooper();
        form.binding.btnSubmit.performClick();
        // Lets the submit's posted work run; the next activity is then taken from the shadow
        // application's record of starts.
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MyFinesDriverListActivity.class.getName(), next.getComponent().getClassName());
        MyFinesDriverListActivity list = Robolectric.buildActivity(MyFinesDriverListActivity.class, next).setup().get();
        // Polls for up to 20 s. The checks run once, the first time the fragment has a view, and a
        // mismatch there fails at once rather than retrying.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            MyFinesListTabFragment fragment = (MyFinesListTabFragment) list.getSupportFragmentManager()
                    .findFragmentByTag("MyFinesListTabFragment");
            if (fragment != null && fragment.getView() != null) {
                // Advances the looper by a second so that posts delayed after the view was made
                // run before the adapter is read.
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                List<String> ids = new ArrayList<>();
                for (MyFineInfo fine : fragment.adapter.noMarksItems()) ids.add(fine.getGisId());
                assertEquals(List.of("18810177230000000033"), ids);
                String shown = CarFinesTest.texts(fragment.getView(), new ArrayList<>()).toString();
                assertTrue(shown, shown.contains("Непристёгнутый ремень безопасности"));
                return;
            }
        }
        // Reached only on timeout; the window's texts go into the message.
        throw new AssertionError("the driver's fines list was not shown: "
                + CarFinesTest.texts(list.getWindow().getDecorView(), new ArrayList<>()));
    }
}
