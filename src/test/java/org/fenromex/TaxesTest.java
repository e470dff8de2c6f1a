/*
 * Tests taxes by INN under Robolectric. Each test starts with no INN saved. submit types an INN
 * into the add form of ActivityInnList and taps its button. taxes then waits for ActivityTaxis to
 * start and show its result form. Waits run the main looper every 50 ms and fail after 20 s. The
 * tests check the listed tax ids, the pay-all intent, the effect of an unticked tax, rows after a
 * delete, and refusal of an INN of the wrong length.
 */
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
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import org.fenromex.data.items.fine.MyFineInfo;
import org.fenromex.ui.activity.ActivityInnList;
import org.fenromex.ui.activity.ActivityTaxis;
import org.fenromex.ui.activity.fines.FinesPay;
import org.fenromex.ui.fragments.FragmentAddInn;
import org.fenromex.utils.db.DatabaseHelper;
import org.junit.Before;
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

    /**
     * Runs once before the first test of this class and starts the server the screens query, by
     * calling testRunStarted directly with null.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        new FinesServerListener().testRunStarted(null);
    }

    /** No INN saved before each test: the app's database outlives Robolectric's fresh application. */
    @Before
    public void noInnSaved() throws Exception {
        // The removal runs on its own single thread, and get() blocks until every INN is gone, so
        // no screen is built over old rows.
        DatabaseHelper db = DatabaseHelper.Companion.getInstance(RuntimeEnvironment.getApplication());
        java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> {
            // Each removeInn is a suspend call, run to completion through runBlocking before the
            // next; an empty table leaves the loop with nothing to do.
            for (org.fenromex.utils.db.Inn inn : db.getAllInn()) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> db.removeInn(inn, c));
            return null;
        }).get();
    }

    /** Opens the INN screen (no INN saved yet, so the add form), types the number and presses its button. */
    private static ActivityInnList submit(String inn) throws Exception {
        // With no INN saved, ActivityInnList is expected to put FragmentAddInn into frameInn; the
        // loop waits for it and fails after 20 s.
        ActivityInnList screen = Robolectric.buildActivity(ActivityInnList.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityInnList.class)).setup().get();
        for (long end = System.currentTimeMillis() + 20000;
             !(screen.getSupportFragmentManager().findFragmentById(R.id.frameInn) instanceof FragmentAddInn); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the add form was not shown");
            ShadowLooper.idleMainLooper();
        }
        // One more looper pass after the fragment appears, so its tasks have run before etInn is
        // looked up and filled.
        ShadowLooper.idleMainLooper();
        ((EditText) screen.findViewById(R.id.etInn)).setText(inn);
        // A tap as the user's: a disabled button would refuse it.
        org.robolectric.shadows.ShadowView.clickOn(screen.findViewById(R.id.btnNext));
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** Adds an INN of the stand-in's table and waits for its taxes on the screen it opens. */
    private static ActivityTaxis taxes(String inn) throws Exception {
        submit(inn);
        Intent next = null;
        // The start is read from the application's shadow, which records activities started from
        // any of its activities; the loop fails after 20 s without one.
        for (long end = System.currentTimeMillis() + 20000; next == null; Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the taxes screen was not started");
            ShadowLooper.idleMainLooper();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(ActivityTaxis.class.getName(), next.getComponent().getClassName());
        // The recorded intent builds the taxes screen, and taxisResultForm is awaited until
        // visible, which happens once the server's taxes are shown.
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
        return taxes;
    }

    @Test
    public void addedInnListsItsTaxes() throws Exception {
        ActivityTaxis taxes = taxes("771234567859");
        View result = taxes.findViewById(R.id.taxisResultForm);
        List<String> ids = new ArrayList<>();
        for (MyFineInfo tax : taxes.getTaxis()) ids.add(tax.getGisId());
        // The ids of the listed taxes must come in this order, and the result form must show the
        // transport tax's name.
        assertEquals(List.of("18210601020041000110", "18210604012021000110"), ids);
        String shown = CarFinesTest.texts(result, new ArrayList<>()).toString();
        assertTrue(shown, shown.contains("Транспортный налог с физических лиц"));
    }

    @Test
    public void payingAllTaxesOpensThePaymentOfBoth() throws Exception {
        // The screen's button under the list (the list's header holds another of the same id).
        android.widget.Button payAll = (android.widget.Button) ((android.view.ViewGroup) taxes("771234567859").findViewById(R.id.taxisResultForm)).getChildAt(1);
        // The pay-all label counts two taxes, and FinesPay receives both ids under fineIds.
        assertTrue(payAll.getText().toString(), payAll.getText().toString().startsWith("Оплатить 2 налога"));
        payAll.performClick();
        Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FinesPay.class.getName(), pay.getComponent().getClassName());
        assertEquals(List.of("18210601020041000110", "18210604012021000110"), pay.getStringArrayListExtra("fineIds"));
        // The expected amount is formatted with %.2f in the default locale, as the test writes it.
        assertEquals(String.format("%.2f", 4740.0), pay.getStringExtra("amount"));
    }

    @Test
    public void payingAllLeavesOutTheTaxesTheUserUnticked() throws Exception {
        ActivityTaxis taxes = taxes("770987654347");
        androidx.recyclerview.widget.RecyclerView list = taxes.findViewById(R.id.rvTaxis);
        // Measuring with no size limit and laying the list out at 1000 by 5000 px creates the rows
        // up to position 3, so findViewHolderForAdapterPosition(3) is not null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        ((android.widget.CheckBox) list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.checkbox)).performClick();
        // Scrolling binds the first tax's row to the unticked one.
        androidx.recyclerview.widget.RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        // Binding one holder to position 1 and then to 3, as recycling would, must not undo the
        // untick: pay-all still names two taxes and leaves out the unticked one.
        list.getAdapter().bindViewHolder(row, 1);
        list.getAdapter().bindViewHolder(row, 3);
        android.widget.Button payAll = (android.widget.Button) ((android.view.ViewGroup) taxes.findViewById(R.id.taxisResultForm)).getChildAt(1);
        assertEquals(View.VISIBLE, payAll.getVisibility());
        assertTrue(payAll.getText().toString(), payAll.getText().toString().startsWith("Оплатить 2 налога"));
        payAll.performClick();
        Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(List.of("18210601020041000110", "18210604012021000110"), pay.getStringArrayListExtra("fineIds"));
    }

    /** The list's row that shows the INN, or null while none does. */
    private static View innRow(androidx.recyclerview.widget.RecyclerView list, String number) {
        // Only attached children are checked, so a row scrolled out of view counts as absent.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.tvDocInnNumber);
            if (shown != null && number.equals(shown.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void innNeverCheckedShowsNoDateOfAnother() throws Exception {
        DatabaseHelper db = DatabaseHelper.Companion.getInstance(RuntimeEnvironment.getApplication());
        java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> {
            // Inserts two INNs directly on a worker thread, one with a nonzero last-check value
            // and one with 0, before the list screen opens.
            db.insertInn(new org.fenromex.utils.db.Inn("771234567859", "", 0, 1700000000L));
            db.insertInn(new org.fenromex.utils.db.Inn("500100732259", "", 0, 0L));
            return null;
        }).get();
        ActivityInnList screen = Robolectric.buildActivity(ActivityInnList.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityInnList.class)).setup().get();
        androidx.recyclerview.widget.RecyclerView list = null;
        // Waits until the list exists and shows the second INN's row, failing after 20 s.
        for (long end = System.currentTimeMillis() + 20000; list == null || innRow(list, "500100732259") == null; Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the INN list was not shown");
            ShadowLooper.idleMainLooper();
            list = screen.findViewById(R.id.rvInn);
        }
        // The checked INN is deleted; the other one takes its row.
        innRow(list, "771234567859").findViewById(R.id.menuDocDel).performClick();
        // After the delete, waits until the first INN's row is gone. The remaining INN, which
        // moves into its row, must show an empty last-check text rather than the deleted INN's.
        for (long end = System.currentTimeMillis() + 20000; innRow(list, "771234567859") != null; Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the INN was not deleted");
            ShadowLooper.idleMainLooper();
        }
        TextView lastCheck = innRow(list, "500100732259").findViewById(R.id.tvDocInnLastCheck);
        assertEquals("", lastCheck.getText().toString());
    }

    @Test
    public void innOfWrongLengthIsRefused() throws Exception {
        // An eight-digit number must be refused: no activity is started, tilInn shows
        // CompanyInnMistake, and the button's tint stays the disabled color.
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
