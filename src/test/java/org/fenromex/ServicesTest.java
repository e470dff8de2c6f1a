/*
 * Checks the services tab of MainActivity end to end. A car is saved so the start reaches
 * MainActivity, the services tab is selected, and the test polls until ServicesFragment holds its
 * catalogue. It then compares the item ids, in order, with the expected map. Finally it clicks
 * each bound row and asserts which activity class that click starts. The catalogue fills
 * asynchronously, so each poll runs the main looper and sleeps before checking again.
 */
package org.fenromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.fenromex.data.MyFinesUserData;
import org.fenromex.data.ServiceItem;
import org.fenromex.data.items.doc_info.DocInfo;
import org.fenromex.data.items.doc_info.DocInfoAdv;
import org.fenromex.ui.activity.ActivityAutocredit;
import org.fenromex.ui.activity.ActivityInnList;
import org.fenromex.ui.activity.ActivityMiniKasko;
import org.fenromex.ui.activity.ActivityTravelling;
import org.fenromex.ui.activity.BrowserActivity;
import org.fenromex.ui.activity.osago.ActivityOsagoLanding;
import org.fenromex.ui.fragments.ServicesFragment;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** MainActivity's services tab: its catalogue (two items of the app, the rest from the stand-in server) and what each opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ServicesTest {

    /**
     * Runs once per class, before any test, so the server answers by the time the first activity
     * loads the catalogue.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        new FinesServerListener().testRunStarted(null);
    }

    @Test
    public void eachServiceOpensItsScreen() throws Exception {
        // With a saved document the start goes past the document entry, so index 1 of the started
        // activities is MainActivity; index 0 is the launcher activity.
        MyFinesUserData.saveCar(RuntimeEnvironment.getApplication(),
                new DocInfoAdv(DocInfo.DOC_STS_TYPE, "77АА123456", "Моя машина", "", "", "", false, 0, ""), false);
        Activity main = StartApp.start(StartApp.launchIntent(null)).get(1);
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigation)).setSelectedItemId(R.id.action_services);
        ServicesFragment services = null;
        // Polls every 50 ms for up to 20 s, and stops once the fragment is current and holds at
        // least three items. The null test comes first in the condition so the size is only read
        // from a fragment that exists.
        for (long end = System.currentTimeMillis() + 20000;
             services == null || services.getServiceItems().size() < 3; Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                // On timeout the error lists every text on screen, gathered by CarFinesTest.texts,
                // to show what was displayed instead.
                throw new AssertionError("the services were not shown: "
                        + CarFinesTest.texts(main.getWindow().getDecorView(), new ArrayList<>()));
            }
            ShadowLooper.idleMainLooper();
            // The fragment is looked up afresh on each pass because the tab switch is applied only
            // after the looper runs.
            Object shown = ((androidx.fragment.app.FragmentActivity) main).getSupportFragmentManager()
                    .findFragmentById(R.id.rootLayout);
            services = shown instanceof ServicesFragment ? (ServicesFragment) shown : null;
        }
        // A LinkedHashMap keeps insertion order, so its key set is the exact order the catalogue
        // must have; each value is the activity that row opens.
        Map<String, Class<?>> opens = new LinkedHashMap<>();
        opens.put("e_osago", ActivityOsagoLanding.class);
        opens.put("minikasko", ActivityMiniKasko.class);
        opens.put("auto_credit", ActivityAutocredit.class);
        opens.put("nalogs", ActivityInnList.class);
        opens.put("travelling_insurance", ActivityTravelling.class);
        opens.put("check_auto", BrowserActivity.class);
        List<String> ids = new ArrayList<>();
        for (ServiceItem item : services.getServiceItems()) ids.add(item.getId());
        // Compares the full ordered list, so an extra, missing or reordered service fails here.
        assertEquals(new ArrayList<>(opens.keySet()), ids);
        RecyclerView list = services.getRvServices();
        // Drops the activities recorded by the start itself, so the next started activity after
        // each click is the one that click caused.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        for (int i = 0; i < ids.size(); i++) {
            // Rows are created and bound by hand instead of read from the laid-out list, so every
            // row exists whether or not it is on screen. The i-th id is bound at adapter position
            // i + 1, one row further along.
            RecyclerView.ViewHolder holder = services.getServiceAdapter().createViewHolder(list, 0);
            services.getServiceAdapter().bindViewHolder(holder, i + 1);
            holder.itemView.findViewById(R.id.layoutService).performClick();
            ShadowLooper.idleMainLooper();
            // getNextStartedActivity takes the intent off the queue, so each click is checked
            // against its own intent; the id is the assertion message, naming the failing service.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(ids.get(i), next);
            assertEquals(ids.get(i), opens.get(ids.get(i)).getName(), next.getComponent().getClassName());
        }
    }
}
