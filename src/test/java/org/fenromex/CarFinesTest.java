/*
 * Robolectric UI tests against the fines server started by FinesServerListener. They fill the car
 * form and click its button, then follow the started activity into the car's list. Because the
 * answer arrives asynchronously, they poll the main looper until the fines fragment exists, then
 * check the rows and texts it shows. Other tests cover an empty result, the system back key
 * offering a name sheet for a new car, the company search filling the INN form, and an empty plate
 * being refused. The plates, STS numbers and company name used must match what that server
 * answers.
 */
package org.fenromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.textfield.TextInputLayout;
import app.core.FinesHelper;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import main.java.org.fenromex.ui.ActivityFinesRequestAuto;
import main.java.org.fenromex.ui.ActivityFinesRequestAuto_;
import org.fenromex.data.items.fine.MyFineInfo;
import org.fenromex.ui.activity.ActivityLegalEntity;
import org.fenromex.ui.activity.ActivitySearchLegalCompany;
import org.fenromex.ui.activity.fines.MyFinesCarListActivity2;
import org.fenromex.ui.fragments.MyFinesListTabFragment;
import org.fenromex.utils.rest.RphApi;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.manifest.AndroidManifest;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/** The car form asks the stand-in fines server (stubs/) and the car's list shows its answer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CarFinesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // RphApi reads fines.api.base only once, when it loads, so the server and the property
        // must be ready before any test touches RphApi.
        new FinesServerListener().testRunStarted(null); // surefire has started it already; this covers other runners
    }

    @Before
    public void freshHelper() {
        // The helper is a process-wide singleton; each test has a new application and storage.
        FinesHelper.instance = null;
        // Fails when RphApi resolved to some other base than the property, for example because it
        // loaded before the property was set.
        assertEquals(System.getProperty("fines.api.base") + "/api/", RphApi.formatUrl(null, "https://%s/api/"));
    }

    /** Fills the car form as a user would and presses its button. */
    private static ActivityFinesRequestAuto submit(String plate, String region, String sts) {
        // setup() runs create, start and resume, so the views exist before the fields are filled.
        ActivityFinesRequestAuto form = Robolectric.buildActivity(ActivityFinesRequestAuto_.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityFinesRequestAuto_.class)).setup().get();
        form.carNumberField.setText(plate);
        form.regionField.setText(region);
        form.stsNumberField.setText(sts);
        form.findViewById(R.id.btnCheck).performClick();
        // Runs the tasks posted by the click, such as starting the next activity, so that the
        // caller can see them.
        ShadowLooper.idleMainLooper();
        return form;
    }

    /** Opens the car list that the form started and waits until its fines list is shown. */
    private static MyFinesListTabFragment carList(Activity form) throws Exception {
        // getNextStartedActivity also removes the intent it returns, so a later call sees the next
        // one or null.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MyFinesCarListActivity2.class.getName(), next.getComponent().getClassName());
        // windowFocusChanged(true) delivers the focus callback that a real window gets after
        // resume.
        MyFinesCarListActivity2 list = Robolectric.buildActivity(MyFinesCarListActivity2.class, next).setup().windowFocusChanged(true).get();
        // Polls for up to 20 seconds, running the main looper every 50 ms, because the fragment
        // appears only after the server's answer is posted back.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            MyFinesListTabFragment fragment = (MyFinesListTabFragment) list.getSupportFragmentManager()
                    .findFragmentByTag("MyFinesListTabFragment");
            if (fragment != null && fragment.getView() != null) {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // lets the list lay out its rows
                return fragment;
            }
        }
        // The failure message lists every text on screen, so any message that the list showed in
        // place of the fines is visible.
        throw new AssertionError("the car's fines list was not shown: "
                + texts(list.getWindow().getDecorView(), new ArrayList<>()));
    }

    /**
     * Depth-first collection of every TextView's text, parents before children; EditText and
     * Button are TextViews as well, so their texts are included.
     */
    static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
        return out;
    }

    @Test
    public void carWithFinesShowsThem() throws Exception {
        MyFinesListTabFragment fragment = carList(submit("А123ВС", "77", "77АА123456"));
        List<String> ids = new ArrayList<>();
        // The gis ids are compared in adapter order, so both which fines are shown and their order
        // are checked.
        for (MyFineInfo fine : fragment.adapter.noMarksItems()) ids.add(fine.getGisId());
        assertEquals(List.of("18810177230000000011", "18810177230000000022"), ids);
        String shown = texts(fragment.getView(), new ArrayList<>()).toString();
        // The header joins the count, its Russian plural and the plate with region: two fines give
        // "2 штрафа".
        assertTrue(shown, shown.contains("Выбрано: 2 штрафа по автомобилю А123ВС 77"));
        assertTrue(shown, shown.contains("Превышение скорости"));
    }

    @Test
    public void systemBackOnNewCarOffersItsName() throws Exception {
        // Robolectric's package parser skips the manifest's back opt-in: the application gets it as a phone would
        ShadowApplication.setEnableOnBackInvokedCallback(Boolean.parseBoolean(new AndroidManifest(Paths.get("src/main/AndroidManifest.xml"),
                null, null).getApplicationAttributes().get("android:enableOnBackInvokedCallback")));
        MyFinesCarListActivity2 list = (MyFinesCarListActivity2) carList(submit("А123ВС", "77", "77АА123456")).requireActivity();
        android.view.ViewRootImpl root = list.getWindow().getDecorView().getViewRootImpl(); // where the system's back key arrives
        // A down event and an up event together form one press of the back key.
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // task by task, not idle(): the sheet's Compose animation never lets the looper idle
        for (int i = 0; i < 20 && list.getSupportFragmentManager().findFragmentByTag("BottomDialogDocName") == null; i++)
            ShadowLooper.runMainLooperOneTask();
        // The name sheet is shown and the activity stays open, so back on a new car asks for a
        // name instead of leaving.
        assertNotNull(list.getSupportFragmentManager().findFragmentByTag("BottomDialogDocName"));
        assertFalse(list.isFinishing());
    }

    @Test
    public void carWithoutFinesShowsEmptyState() throws Exception {
        // This plate and STS have no fines on the server, so the list shows its empty text with
        // the plate and region.
        MyFinesListTabFragment fragment = carList(submit("В456ОР", "50", "50ХХ000000"));
        assertTrue(fragment.adapter.isEmptyFines());
        TextView empty = fragment.getView().findViewById(R.id.tvClearDocument);
        assertEquals("Штрафов по автомобилю В456ОР 50 не найдено", empty.getText().toString());
    }

    @Test
    public void companySearchByNameFillsTheInnForm() throws Exception {
        ActivityLegalEntity entity = Robolectric.buildActivity(ActivityLegalEntity.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityLegalEntity.class).putExtra("index", 0)).setup().get();
        entity.findViewById(R.id.btnSearch).performClick(); // "Найти по названию"
        // The search screen is built from the intent that the button started, as the system would
        // do.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivitySearchLegalCompany search = Robolectric.buildActivity(ActivitySearchLegalCompany.class, open).setup().get();
        ((TextView) search.findViewById(R.id.etSearch)).setText("ромашка");
        search.findViewById(R.id.btnSearch).performClick();
        RecyclerView rows = search.findViewById(R.id.rvCompanies);
        // Waits up to 20 seconds for the list to become visible, which happens once the search
        // answer arrives.
        for (long end = System.currentTimeMillis() + 20000; rows.getVisibility() != View.VISIBLE; Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) throw new AssertionError(texts(search.getWindow().getDecorView(), new ArrayList<>()).toString());
            ShadowLooper.idleMainLooper();
        }
        // One more second of looper time lets the RecyclerView bind its rows, so that the view
        // holder at position 0 is not null.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(2, search.getCompanies().size());
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Robolectric does not pass results between activities by itself, so the search screen's
        // result code and intent are handed to the entity screen here.
        shadowOf(entity).receiveResult(open, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // The chosen company's INN and KPP fill the fields, and its name becomes the KPP field's
        // helper text.
        assertEquals("7701234560", ((TextView) entity.findViewById(R.id.etInn)).getText().toString());
        assertEquals("770101001", ((TextView) entity.findViewById(R.id.etKpp)).getText().toString());
        assertEquals("ООО «Ромашка»", ((TextInputLayout) entity.findViewById(R.id.tilKpp)).getHelperText().toString());
    }

    @Test
    public void emptyPlateIsRefused() {
        ActivityFinesRequestAuto form = submit("", "77", "77АА123456");
        // No started activity means the form's check stopped before any request or navigation.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        TextView problem = form.findViewById(R.id.tvCarNumberProblem);
        assertEquals(View.VISIBLE, problem.getVisibility());
        assertEquals(form.getString(R.string.my_fines_form_car_id_number_error), problem.getText().toString());
    }
}
