/*
 * Checks where the start leads in different app states. The cases are: no saved document, a saved
 * one, a custom-scheme deeplink, a payment QR link, an older installed version name, and each
 * bottom tab. Each test drives StartApp.start and reads the returned activities by position: index
 * 0 is Welcome and index 1 the screen it routed to. saveCar writes a document before the start,
 * and currentFragment idles the main looper so pending fragment changes are applied before the
 * lookup.
 */
package org.fenromex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.core.MainMenuFragment;
import java.util.List;
import org.fenromex.data.MyFinesUserData;
import org.fenromex.data.items.doc_info.DocInfo;
import org.fenromex.data.items.doc_info.DocInfoAdv;
import org.fenromex.ui.activity.MainActivity;
import org.fenromex.ui.activity.Welcome;
import org.fenromex.ui.activity.WelcomeStartDocActivityNew;
import org.fenromex.ui.activity.fines.FinesPay;
import org.fenromex.ui.fragments.FragmentInsurance;
import org.fenromex.ui.fragments.FragmentsProfile;
import org.fenromex.ui.fragments.MyFinesDocumentsForm;
import org.fenromex.ui.fragments.ServicesFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/** The start: Welcome routes a run to its first screen, and MainActivity's tabs open their fragments. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Tests that expect MainActivity call this before starting, since without a saved document the
     * run goes to the document-entry screen instead.
     */
    private static void saveCar() {
        MyFinesUserData.saveCar(RuntimeEnvironment.getApplication(),
                new DocInfoAdv(DocInfo.DOC_STS_TYPE, "77АА123456", "Моя машина", "", "", "", false, 0, ""), false);
    }

    private static Fragment currentFragment(Activity main) {
        // A tab switch applies its fragment change on the main looper, so without idling the
        // previous fragment would still be found.
        ShadowLooper.idleMainLooper();
        return ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.rootLayout);
    }

    @Test
    public void firstRunGoesFromWelcomeToDocumentEntry() throws Exception {
        // No document is saved here, so Welcome sends the run to document entry.
        List<Activity> shown = StartApp.start(StartApp.launchIntent(null));
        assertEquals(Welcome.class, shown.get(0).getClass());
        assertEquals(WelcomeStartDocActivityNew.class, shown.get(1).getClass());
    }

    @Test
    public void savedDocumentOpensMainOnDocumentsTab() throws Exception {
        saveCar();
        List<Activity> shown = StartApp.start(StartApp.launchIntent(null));
        // Welcome stays at index 0; MainActivity is the second screen and opens on the documents
        // form.
        assertEquals(MainActivity.class, shown.get(1).getClass());
        assertEquals(MyFinesDocumentsForm.class, currentFragment(shown.get(1)).getClass());
    }

    @Test
    public void deeplinkOpensMainOnItsPage() throws Exception {
        saveCar();
        List<Activity> shown = StartApp.start(StartApp.launchIntent("shtrafyrphone://koap_tab"));
        Activity main = shown.get(1);
        assertEquals(MainActivity.class, main.getClass());
        // Advances the looper clock by a second so work the deeplink schedules with a delay runs
        // before the fragment is checked.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(MainMenuFragment.class, currentFragment(main).getClass());
    }

    @Test
    public void qrPaymentLinkOpensFinesPay() throws Exception {
        String link = "https://qr.nspk.ru/AS10003P3RH0LJ2A9ROO038L6NT5RU1M?type=01&bank=100000000111";
        List<Activity> shown = StartApp.start(StartApp.launchIntent(link));
        assertEquals(Welcome.class, shown.get(0).getClass());
        assertEquals(FinesPay.class, shown.get(1).getClass());
        // The whole link reaches FinesPay unchanged as its initUrl extra.
        assertEquals(link, shown.get(1).getIntent().getStringExtra("initUrl"));
    }

    @Test
    public void olderVersionIsOfferedTheUpdateOnStart() throws Exception {
        saveCar();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Sets the version name the package manager reports for this app, so the release list from
        // the server has newer entries to offer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "8.6.0";
        // A phone online.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Registers internet capability on the active network, so a connectivity check sees the
        // phone online.
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        StartApp.start(StartApp.launchIntent(null));
        TextView message = null;
        // Polls every 50 ms for up to 20 s for the latest dialog and its standard message view;
        // the loop ends as soon as one is found.
        for (long end = System.currentTimeMillis() + 20000; message == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        }
        // The stand-in's newest release above 8.6.0 is 8.8.4.
        assertEquals("Даты окончания ОСАГО ваших машин и напоминание о продлении.", message.getText().toString());
    }

    @Test
    public void eachTabOpensItsFragment() throws Exception {
        saveCar();
        Activity main = StartApp.start(StartApp.launchIntent(null)).get(1);
        BottomNavigationView navigation = main.findViewById(R.id.bottomNavigation);
        // tabs and fragments are parallel arrays: tab i must show fragment i. The documents tab
        // comes last, so switching back to it is checked as well.
        int[] tabs = {R.id.action_koap, R.id.action_osago, R.id.action_services, R.id.action_profile, R.id.action_fines};
        Class<?>[] fragments = {MainMenuFragment.class, FragmentInsurance.class, ServicesFragment.class, FragmentsProfile.class, MyFinesDocumentsForm.class};
        for (int i = 0; i < tabs.length; i++) {
            navigation.setSelectedItemId(tabs[i]);
            assertEquals(fragments[i], currentFragment(main).getClass());
        }
    }
}
