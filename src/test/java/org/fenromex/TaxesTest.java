package org.fenromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.google.android.material.textfield.TextInputLayout;
import java.util.ArrayList;
import java.util.List;
import org.fenromex.data.items.fine.MyFineInfo;
import org.fenromex.ui.activity.ActivityInnList;
import org.fenromex.ui.activity.ActivityTaxis;
import org.fenromex.ui.fragments.FragmentAddInn;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Taxes by INN: the add form of ActivityInnList opens ActivityTaxis, answered by the stand-in server (stubs/). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TaxesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        new FinesServerListener().testRunStarted(null);
    }

    /** Opens the INN screen (no INN saved yet, so the add form), types the number and presses its button. */
    private static ActivityInnList submit(String inn) throws Exception {
        ActivityInnList screen = Robolectric.buildActivity(ActivityInnList.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityInnList.class)).setup().get();
        for (long end = System.currentTimeMillis() + 20000;
             !(screen.getSupportFragmentManager().findFragmentById(R.id.frameInn) instanceof FragmentAddInn); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the add form was not shown");
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
        ((EditText) screen.findViewById(R.id.etInn)).setText(inn);
        // A tap as the user's: a disabled button would refuse it.
        org.robolectric.shadows.ShadowView.clickOn(screen.findViewById(R.id.btnNext));
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @Test
    public void addedInnListsItsTaxes() throws Exception {
        submit("771234567859");
        Intent next = null;
        for (long end = System.currentTimeMillis() + 20000; next == null; Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the taxes screen was not started");
            ShadowLooper.idleMainLooper();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(ActivityTaxis.class.getName(), next.getComponent().getClassName());
        ActivityTaxis taxes = Robolectric.buildActivity(ActivityTaxis.class, next).setup().get();
        View result = taxes.findViewById(R.id.taxisResultForm);
        for (long end = System.currentTimeMillis() + 20000; result.getVisibility() != View.VISIBLE; Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the taxes were not shown: "
                        + CarFinesTest.texts(taxes.getWindow().getDecorView(), new ArrayList<>()));
            }
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper();
        List<String> ids = new ArrayList<>();
        for (MyFineInfo tax : taxes.getTaxis()) ids.add(tax.getGisId());
        assertEquals(List.of("18210601020041000110", "18210604012021000110"), ids);
        String shown = CarFinesTest.texts(result, new ArrayList<>()).toString();
        assertTrue(shown, shown.contains("Транспортный налог с физических лиц"));
    }

    @Test
    public void innOfWrongLengthIsRefused() throws Exception {
        ActivityInnList screen = submit("77123456");
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        TextInputLayout field = screen.findViewById(R.id.tilInn);
        assertNotNull(field.getError());
        assertEquals(screen.getString(R.string.CompanyInnMistake), field.getError().toString());
        // The button still looks inactive.
        assertEquals(screen.getColor(R.color.osago_disabled_btn),
                androidx.core.view.ViewCompat.getBackgroundTintList(screen.findViewById(R.id.btnNext)).getDefaultColor());
    }
}
