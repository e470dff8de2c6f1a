/*
 * Checks the older add-a-car form: a valid STS number leads to a saved car and its fines list, and
 * a short one is refused with a dialog. The class calls FinesServerListener's run-start hook once
 * and clears the FinesHelper singleton before each test. A helper fills the form and presses the
 * request button, then returns the controller so a test can drive the lifecycle afterwards. The
 * screen size is fixed by the config qualifiers so the layout is the same on every run.
 */
package org.fenromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import app.core.FinesHelper;
import main.java.org.reactivephone.ui.MyFinesAddCarActivity_;
import org.fenromex.data.MyFinesUserData;
import org.fenromex.data.extra.ExtraFineCarInfo;
import org.fenromex.ui.activity.fines.MyFinesCarListActivity2;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The older "add a car" form (reactivephone generation): a car by its STS number. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LegacyAddCarTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Calls the listener's run-start hook directly, once before any test of the class, with no
        // run description.
        new FinesServerListener().testRunStarted(null);
    }

    @Before
    public void resetFines() {
        // Clears the static singleton so no FinesHelper state carries over from a previous test.
        FinesHelper.instance = null;
    }

    private static ActivityController<MyFinesAddCarActivity_> open(String name, String sts) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MyFinesAddCarActivity_> form = Robolectric.buildActivity(MyFinesAddCarActivity_.class,
                new Intent(app, MyFinesAddCarActivity_.class)).setup();
        ((EditText) form.get().findViewById(R.id.name)).setText(name);
        ((EditText) form.get().findViewById(R.id.sts)).setText(sts);
        // The click is made after both fields are set, so the form's check reads the entered name
        // and STS.
        form.get().findViewById(R.id.request).performClick();
        return form;
    }

    @Test
    public void aCheckedCarIsSavedAndItsFinesOpen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MyFinesAddCarActivity_> form = open("Моя машина", "77АА123456");
        Intent next = null;
        // Sleeps 50 ms between looper idles so off-thread work can finish, giving up after 20
        // seconds with next still null.
        for (long end = System.currentTimeMillis() + 20000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            next = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(MyFinesCarListActivity2.class.getName(), next.getComponent().getClassName());
        // The extra names the new car; index 0 is expected because it is the first car saved.
        ExtraFineCarInfo car = next.getParcelableExtra("new_car_name");
        assertEquals(0, car.getCarIndex());
        assertEquals(1, MyFinesUserData.getCarsCount(app));
        // getCarIndex maps list position 0 to the stored car index, which loadCar then reads back.
        assertEquals("77АА123456", MyFinesUserData.loadCar(app, MyFinesUserData.getCarIndex(app, 0)).getNumber());
        assertEquals("Моя машина", MyFinesUserData.loadCar(app, MyFinesUserData.getCarIndex(app, 0)).getName());
        // Back on the form after the list: the form closes.
        form.pause().resume();
        // The pause and resume imitate coming back to the form; the test expects it to finish
        // itself then.
        assertTrue(form.get().isFinishing());
    }

    @Test
    public void aShortStsIsToldAndNothingIsChecked() {
        // Nine characters, one short of the ten the message asks for; the name is left empty.
        ActivityController<MyFinesAddCarActivity_> form = open("", "77АА12345");
        ShadowLooper.idleMainLooper();
        assertEquals("Поле «Номер СТС» должно содержать 10 символов",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // No car is counted, so the refused form saved nothing.
        assertEquals(0, MyFinesUserData.getCarsCount(RuntimeEnvironment.getApplication()));
    }
}
