/*
 * Drives the older per-car GIS fines list under Robolectric. Each test fetches the server's fines
 * answer for a registration certificate through RphApi, passes it in the launch intent, and checks
 * what the screen shows and stores. The screen keeps the car in MyFinesUserData, and the second
 * test relies on that when it launches again with a connection error and no answer. FinesHelper's
 * static instance is cleared before each test, and the server is brought up once for the class.
 */
package org.fenromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import app.core.FinesHelper;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import main.java.org.fenromex.ui.MyFinesCarGisListActivity_;
import org.fenromex.data.MyFinesUserData;
import org.fenromex.data.items.fine.MyFineInfo;
import org.fenromex.ui.activity.fines.MyFinesDetailsActivity;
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
import org.robolectric.shadows.ShadowLooper;

/** The older GIS fines list of one car, opened with the stand-in server's answer for the car. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LegacyGisTest {

    /**
     * Runs once before any test so the requests made in open have a server to reach; the listener
     * is called directly, outside a JUnit run, with a null description.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        new FinesServerListener().testRunStarted(null);
    }

    @Before
    public void freshHelper() {
        // Clears the helper held in the static field, so nothing an earlier test left in it
        // carries into this one.
        FinesHelper.instance = null;
    }

    /** Opens the list for a car not stored yet (index = stored count) with the server's answer for its STS. */
    private static MyFinesCarGisListActivity_ open(String sts) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Fetched synchronously before the screen exists; the screen receives only this answer
        // string and makes no request of its own for it.
        String answer = RphApi.requestFines(app, sts, "А123ВС", "77", false, 0, -1, false);
        MyFinesCarGisListActivity_ screen = Robolectric.buildActivity(MyFinesCarGisListActivity_.class,
                MyFinesCarGisListActivity_.builder(app).withCarName("Рабочая").withCarCertificate(sts)
                        .withCarNumber("А123ВС").withCarRegion("77").withRphJson(answer).withCarIndex(0).get())
                .setup().get();
        // setup() runs create, start and resume; the extra second of main-looper time lets work
        // the screen posted, such as adding its list fragment, run before callers look.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return screen;
    }

    @Test
    public void theCarsFinesAreListedAndTheCarIsStored() throws Exception {
        MyFinesCarGisListActivity_ screen = open("77АА123456");
        MyFinesListTabFragment fragment = (MyFinesListTabFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("MyFinesListTabFragment");
        assertNotNull(fragment);
        List<String> ids = new ArrayList<>();
        // The comparison below is order-sensitive, so the ids must come out of noMarksItems in
        // exactly this sequence.
        for (MyFineInfo fine : fragment.adapter.noMarksItems()) ids.add(fine.getGisId());
        assertEquals(List.of("18810177230000000011", "18810177230000000022"), ids);
        String shown = CarFinesTest.texts(fragment.getView(), new ArrayList<>()).toString();
        assertTrue(shown, shown.contains("Превышение скорости"));
        assertEquals("Штрафы на авто", screen.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.error).getVisibility());
        // Opening with a car that was not stored adds it, so the count goes from 0 to 1, and
        // position 0 maps to the stored index holding the name from the intent.
        assertEquals(1, MyFinesUserData.getCarsCounter(screen));
        assertEquals("Рабочая", MyFinesUserData.loadCar(screen, MyFinesUserData.getCarIndex(screen, 0)).getName());

        // A tapped fine opens its details.
        ExpandableListView rows = fragment.listView;
        // performItemClick takes a flat position that counts group rows, so the packed position of
        // group 0, child 0 is converted first; with group 0 expanded and first in the list, that
        // is flat position 1.
        int flat = rows.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        rows.performItemClick(null, flat, 0);
        // getNextStartedActivity also removes the intent from the recorded queue, so a second call
        // would not return it again.
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(details);
        assertEquals(MyFinesDetailsActivity.class.getName(), details.getComponent().getClassName());
    }

    @Test
    public void aStoredCarShowsItsCachedFinesWhenTheConnectionFails() throws Exception {
        // The first open stores the car at index 0, and the relaunch below refers to that index.
        open("77АА123456");
        // There is no withRphJson here, so what the first open stored is the only fines source
        // left; the extra marks the request as failed.
        Intent again = MyFinesCarGisListActivity_.builder(RuntimeEnvironment.getApplication()).withCarCertificate("77АА123456")
                .withCarNumber("А123ВС").withCarRegion("77").withCarIndex(0).get()
                .putExtra("rphConnectionError", "Нет соединения");
        MyFinesCarGisListActivity_ screen = Robolectric.buildActivity(MyFinesCarGisListActivity_.class, again).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The error view stays hidden and the list fragment is added, because the stored car's
        // fines are shown in place of the failed answer.
        assertEquals(View.GONE, screen.findViewById(R.id.error).getVisibility());
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("MyFinesListTabFragment"));
    }

    @Test
    public void theServersErrorIsShownInsteadOfTheList() throws Exception {
        // An empty certificate makes the server answer with an error, so the screen hides
        // rootLayout, shows the error view and puts the answer's message in tvErrorDesc.
        MyFinesCarGisListActivity_ screen = open("");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.error).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rootLayout).getVisibility());
        assertEquals("Не указан номер документа", ((TextView) screen.findViewById(R.id.tvErrorDesc)).getText().toString());
    }
}
