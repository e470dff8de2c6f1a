/*
 * Robolectric tests of the saved car and driver: setup saves one of each before every test, then
 * each test starts the app and reads its screens by polling the main looper until the expected
 * texts appear. waitFor is the shared poller, also used by FineDetailsTest and InsuranceTest.
 * carFormFromTheCard and deleteTheFirstCar drive a car card's menu into the change form. The
 * expected counts come from the local fines server started once per class: two fines for the car's
 * STS and one for the licence, three in all, which the documents tab, the check of all documents
 * and the widget each show.
 */
package org.fenromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.view.View;
import android.widget.TextView;
import app.core.FinesHelper;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import org.fenromex.data.MyFinesUserData;
import org.fenromex.data.items.doc_info.DocInfo;
import org.fenromex.data.items.doc_info.DocInfoAdv;
import org.fenromex.data.items.doc_info.DocInfoFinesList;
import org.fenromex.data.items.fine.MyFineInfo;
import org.fenromex.ui.activity.fines.MultiCheckActivity;
import main.java.org.fenromex.ui.ActivityChangeAuto_;
import org.fenromex.ui.fragments.MyFinesListTabFragment;
import org.fenromex.utils.FinesWidget;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

/** Saved documents, their fine counts from the stand-in fines server (stubs/), the check of them all, the widget. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DocumentsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        new FinesServerListener().testRunStarted(null);
    }

    @Before
    public void saveDocuments() {
        // Clears the static helper kept from an earlier test in the same JVM, so state it holds
        // does not carry into this test's counts.
        FinesHelper.instance = null;
        // The car is saved first and then the driver; the multi-check test expects the documents
        // in that order.
        MyFinesUserData.saveCar(RuntimeEnvironment.getApplication(),
                new DocInfoAdv(DocInfo.DOC_STS_TYPE, "77АА123456", "Моя машина", "", "", "", false, 0, ""), false);
        MyFinesUserData.saveDriver(RuntimeEnvironment.getApplication(), DocInfoAdv.createDriver("7700123456", "Иван", -1));
    }

    /** Idles the main looper until the view's texts pass the check; returns them. */
    static String waitFor(View root, Predicate<String> check) throws Exception {
        String shown = "";
        // Polls every 50 ms for up to 20 s of wall time. Each pass idles the main looper so posted
        // callbacks, and the results of background work, reach the views before the texts are
        // read.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            // Collects the texts of all views under root, joined by List.toString. A predicate may
            // also ignore this string and test other state, as the multi-check test does.
            shown = CarFinesTest.texts(root, new ArrayList<>()).toString();
            if (check.test(shown)) return shown;
        }
        // On timeout the last texts seen go into the message.
        throw new AssertionError("not shown: " + shown);
    }

    @Test
    public void documentsTabListsSavedDocumentsWithCounts() throws Exception {
        // Element 1 of the activities that StartApp.start returns is used as the main screen, here
        // and in the other tests.
        Activity main = StartApp.start(StartApp.launchIntent(null)).get(1);
        View root = main.getWindow().getDecorView();
        // The trailing space requires the word to end after "штраф", so a count of "1 штрафа"
        // would not match the driver's single fine.
        waitFor(root, s -> s.contains("2 штрафа") && s.contains("1 штраф "));
        TextView car = root.findViewById(R.id.tvDocAutoFines);
        TextView driver = root.findViewById(R.id.tvDocDriverFines);
        assertTrue(car.getText().toString(), car.getText().toString().startsWith("2 штрафа"));
        assertTrue(driver.getText().toString(), driver.getText().toString().startsWith("1 штраф "));
        String shown = CarFinesTest.texts(root, new ArrayList<>()).toString();
        assertTrue(shown, shown.contains("Моя машина") && shown.contains("Иван"));
    }

    @Test
    public void multiCheckUpdatesEverySavedDocument() throws Exception {
        Activity main = StartApp.start(StartApp.launchIntent(null)).get(1);
        // Waits for the "Все штрафы" entry before clicking its layout, so the click reaches a view
        // that is on screen.
        waitFor(main.getWindow().getDecorView(), s -> s.contains("Все штрафы"));
        main.findViewById(R.id.findAllFinesLayout).performClick();
        // The click only records the start in the shadow application; the next activity is then
        // built by hand from that intent.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MultiCheckActivity.class.getName(), next.getComponent().getClassName());
        MultiCheckActivity check = Robolectric.buildActivity(MultiCheckActivity.class, next).setup().get();
        // This predicate ignores the texts and waits for the list fragment, which appears only
        // after the screen has set itself up during the looper idles.
        waitFor(check.getWindow().getDecorView(), s -> check.getSupportFragmentManager()
                .findFragmentByTag("MyFinesListTabFragment") != null);
        List<String> counts = new ArrayList<>();
        // Every document must have finished loading. The order is the saving order, car then
        // driver, which gives 77АА123456:2 followed by 7700123456:1.
        for (DocInfoFinesList doc : FinesHelper.getInstance(check).getFinesHolder().getValue()) {
            assertTrue(doc.getNumber(), doc.isFinished());
            counts.add(doc.getNumber() + ":" + doc.getFines().size());
        }
        assertEquals(List.of("77АА123456:2", "7700123456:1"), counts);
        List<String> ids = new ArrayList<>();
        MyFinesListTabFragment list = (MyFinesListTabFragment) check.getSupportFragmentManager()
                .findFragmentByTag("MyFinesListTabFragment");
        // noMarksItems holds the fines of both documents: 2 + 1 = 3 ids, among them the driver's
        // fine that DriverFinesTest also finds.
        for (MyFineInfo fine : list.adapter.noMarksItems()) ids.add(fine.getGisId());
        assertEquals(3, ids.size());
        assertTrue(ids.toString(), ids.contains("18810177230000000033"));
    }

    @Test
    public void multiCheckNamesADefaultNamedCarWithoutPlateByItsSts() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Renames the saved car to a default-looking name. Since its other fields are empty, the
        // check screen is expected to title it by its STS instead.
        MyFinesUserData.setCarName(app, "Автомобиль 1", MyFinesUserData.getCarIndex(app, 0));
        Activity main = StartApp.start(StartApp.launchIntent(null)).get(1);
        waitFor(main.getWindow().getDecorView(), s -> s.contains("Все штрафы"));
        main.findViewById(R.id.findAllFinesLayout).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        MultiCheckActivity check = Robolectric.buildActivity(MultiCheckActivity.class, next).setup().get();
        waitFor(check.getWindow().getDecorView(), s -> s.contains("СТС 77АА123456"));
    }

    /** The change form that the started app's first car card (named car) opens by the given menu item. */
    private static ActivityChangeAuto_ carFormFromTheCard(int item, String car) throws Exception {
        Activity main = StartApp.start(StartApp.launchIntent(null)).get(1);
        // Waits for the car's name so the card and its menu items are on screen before the click.
        waitFor(main.getWindow().getDecorView(), s -> s.contains(car));
        main.findViewById(item).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityChangeAuto_.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityChangeAuto_.class, next).setup().get();
    }

    @Test
    public void changeOpensTheSavedCarAndSavesIt() throws Exception {
        ActivityChangeAuto_ change = carFormFromTheCard(R.id.menuDocEdit, "Моя машина"); // "Изменить" on the car
        assertEquals("77АА123456", ((TextView) change.findViewById(R.id.certificateID)).getText().toString());
        ((TextView) change.findViewById(R.id.etCarName)).setText("Рабочая");
        // Saving through the menu writes the car at once; it is read back at the stored index for
        // position 0.
        shadowOf(change).clickMenuItem(R.id.save);
        assertEquals("Рабочая", MyFinesUserData.loadCar(change, MyFinesUserData.getCarIndex(change, 0)).getName());
    }

    /** Deletes the started app's first car (named car) by its card's "Удалить" and the form's menu "Удалить"; returns the form. */
    static ActivityChangeAuto_ deleteTheFirstCar(String car) throws Exception {
        ActivityChangeAuto_ change = carFormFromTheCard(R.id.menuDocDel, car);
        // A RoboMenu, filled by the form's own onCreateOptionsMenu, supplies the delete item. That
        // item is then handed to onOptionsItemSelected as a tap would hand it.
        RoboMenu menu = new RoboMenu(change);
        change.onCreateOptionsMenu(menu); // the form's menu: "Сохранить", "Удалить"
        change.onOptionsItemSelected(menu.findItem(R.id.action_delete));
        return change;
    }

    @Test
    public void deleteOnACarCardRemovesTheCar() throws Exception {
        // The form finishing shows the delete went through; a fresh start must then list the
        // driver but not the car.
        assertTrue(deleteTheFirstCar("Моя машина").isFinishing());
        Activity again = StartApp.start(StartApp.launchIntent(null)).get(1);
        waitFor(again.getWindow().getDecorView(), s -> s.contains("Иван") && !s.contains("Моя машина"));
    }

    @Test
    public void widgetShowsTheCount() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        FinesHelper helper = FinesHelper.getInstance(app);
        // Starts the loading of every saved document. The loop waits up to 20 s for all of them to
        // finish but never fails by itself, so a late load is caught by the count assertion
        // instead.
        helper.syncAllPending();
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            if (helper.getFinesHolder().getValue().stream().allMatch(DocInfoFinesList::isFinished)) break;
        }
        // The manifest's widget receiver and its appwidget-provider info name the layout the widget starts with.
        ActivityInfo receiver = app.getPackageManager().queryBroadcastReceivers(
                new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName()),
                PackageManager.GET_META_DATA).get(0).activityInfo;
        // get(0) takes the first receiver in the package that answers widget updates, and it must
        // be FinesWidget.
        assertEquals(FinesWidget.class.getName(), receiver.name);
        XmlResourceParser info = app.getResources().getXml(receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        // Skips the document start up to the root element, the appwidget-provider, whose
        // attributes are read next.
        while (info.next() != XmlResourceParser.START_TAG) { }
        // The attribute is looked up in the Android resource namespace; 0 comes back when it is
        // absent, which fails the next check.
        int layout = info.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
        assertEquals(R.layout.fines_widget, layout);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget inflates the layout for a new widget id and runs the provider's update. The
        // count expected is the car's 2 plus the driver's 1.
        int id = widgets.createWidget(FinesWidget.class, layout);
        TextView count = widgets.getViewFor(id).findViewById(R.id.tvFinesCount);
        assertEquals("3 штрафа", count.getText().toString());
    }
}
