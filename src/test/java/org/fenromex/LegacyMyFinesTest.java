/*
 * Checks the two oldest fines screens against answers from the fines server.
 * MyFinesRequestActivity fetches fines for a car stored beforehand and picked by position;
 * MyFinesListActivity shows an answer passed in its intent across action-bar tabs. Because answers
 * arrive on other threads, shownWith polls the main looper until a text appears, and page reads
 * one tab's fragment by the pager's tag. The list test also checks that the answer's car is stored
 * under a default name and renamed through the dialog shown on Back.
 */
package org.fenromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import app.core.FinesHelper;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import main.java.org.fenromex.ui.MyFinesListActivity;
import org.fenromex.data.MyFinesUserData;
import org.fenromex.data.items.doc_info.DocInfo;
import org.fenromex.data.items.doc_info.DocInfoAdv;
import org.fenromex.ui.MyFinesRequestActivity;
import org.fenromex.utils.rest.RphApi;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The oldest generation's fines screens: one stored car's fines, and a fines answer shown in two tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LegacyMyFinesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        new FinesServerListener().testRunStarted(null);
    }

    @Before
    public void resetFines() {
        // Clears the static helper so fines state from an earlier test does not reach this one.
        FinesHelper.instance = null;
    }

    /** Waits until the screen shows the text (the stand-in server answers on its own threads). */
    private static String shownWith(Activity screen, String text) throws Exception {
        // Polls for up to 20 seconds. Each pass runs 100 ms of main-looper work, gathers every
        // text under the decor view, then sleeps 50 ms. A match ends the wait at once; a miss
        // fails with the last texts seen.
        String shown = "";
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            shown = CarFinesTest.texts(screen.getWindow().getDecorView(), new ArrayList<>()).toString();
            if (shown.contains(text)) {
                return shown;
            }
        }
        throw new AssertionError("no \"" + text + "\" in " + shown);
    }

    @Test
    public void requestShowsTheStoredCarsFines() throws Exception {
        // Stored first so that position 0, passed to the request screen below, refers to this car.
        MyFinesUserData.saveCar(RuntimeEnvironment.getApplication(),
                new DocInfoAdv(DocInfo.DOC_STS_TYPE, "77АА123456", "Моя машина", "А123ВС", "77", "", false, 0, ""), false);
        MyFinesRequestActivity screen = Robolectric.buildActivity(MyFinesRequestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyFinesRequestActivity.class)
                        .putExtra("MyFinesCarPosition", 0)).setup().get();
        // The title is already set once setup returns; only the fines below need waiting for.
        assertEquals("Мои штрафы", String.valueOf(((Toolbar) screen.findViewById(R.id.toolbar)).getTitle()));
        // The fines arrive asynchronously, so the wait is on the first title; the second title is
        // checked on that same snapshot.
        String shown = shownWith(screen, "Превышение скорости");
        assertTrue(shown, shown.contains("Несоблюдение требований дорожных знаков"));
    }

    private static EditText editText(View view) {
        // Searches depth-first and returns the first EditText in child order, or null when the
        // tree has none.
        if (view instanceof EditText) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The texts of the fines list's tab page at the position (the pager's fragments go by its tag for them). */
    private static String page(MyFinesListActivity screen, int position) {
        // FragmentPagerAdapter tags each page as android:switcher:<pager id>:<position>, so only
        // pages the pager has already created can be read this way.
        return CarFinesTest.texts(screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView(), new ArrayList<>()).toString();
    }

    @Test
    public void listShowsTheServersAnswerInTabsAndNamesTheNewCar() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The answer is fetched up front and passed as finesJson, so the list screen itself makes
        // no request for it.
        String answer = RphApi.requestFines(app, "77АА123456", "А123ВС", "77", false, 0, -1, false);
        MyFinesListActivity screen = Robolectric.buildActivity(MyFinesListActivity.class,
                new Intent(app, MyFinesListActivity.class).putExtra("finesJson", answer).putExtra("CarId", "А123ВС")
                        .putExtra("RegionId", "77").putExtra("CertificateId", "77АА123456")).setup().get();
        ActionBar tabs = screen.getSupportActionBar();
        // The answer fills two tabs, and the first one is labelled ГИБДД.
        assertEquals(2, tabs.getTabCount());
        assertEquals("ГИБДД", String.valueOf(tabs.getTabAt(0).getText()));
        // Waits until the first tab's list has been filled before reading the pages directly.
        shownWith(screen, "Превышение скорости на 20-40 км/ч");
        String gibdd = page(screen, 0);
        assertTrue(gibdd, gibdd.contains("Превышение скорости на 20-40 км/ч") && gibdd.contains("Несоблюдение требований дорожных знаков")
                && gibdd.contains("250 ₽"));
        // The second tab shows its empty-list text, as the answer holds nothing for it.
        assertTrue(page(screen, 1), page(screen, 1).contains("Неоплаченных штрафов нет"));
        // The answer's car is stored under its default name; the first Back asks for a name.
        assertEquals("Автомобиль 1", MyFinesUserData.loadCar(app, 0).getName());
        // While the car still has its default name, Back opens a dialog with a text field instead
        // of finishing.
        screen.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText("Семейная");
        // The positive button saves the typed name; the idle then runs the posted work, after
        // which the activity is finishing.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Семейная", MyFinesUserData.loadCar(app, 0).getName());
        assertTrue(screen.isFinishing());
    }
}
