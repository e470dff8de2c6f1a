/*
 * Feeds Firebase-style messages to GcmListenerService, runs the local reminder workers the way
 * WorkManager would, and checks push token registration with the server that FinesServerListener
 * starts. setUp clears FinesHelper.instance, grants the notification permission and installs a
 * synchronous test WorkManager before each test. Posted notifications are read from the shadow
 * NotificationManager, and their tap intents are followed into the screens they open. carFines
 * polls until a car's list shows fines from the server, and serverToken reads the server's token
 * table through the system class loader.
 */
package org.fenromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import androidx.fragment.app.Fragment;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.TestWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;
import app.core.DeviceInfo;
import app.core.FinesHelper;
import app.core.PreferencesProvider;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.RemoteMessage;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import org.fenromex.data.MyFinesUserData;
import org.fenromex.data.items.doc_info.DocInfo;
import org.fenromex.data.items.doc_info.DocInfoAdv;
import org.fenromex.data.items.fine.MyFineInfo;
import org.fenromex.stubserver.PushServer;
import org.fenromex.ui.activity.MainActivity;
import org.fenromex.ui.activity.fines.MyFinesCarListActivity2;
import org.fenromex.ui.fragments.FragmentInsurance;
import org.fenromex.ui.fragments.MyFinesListTabFragment;
import org.fenromex.utils.push.GcmListenerService;
import org.fenromex.utils.push.PushRegistrationWorker;
import org.fenromex.utils.push.local.CheckFinesWorker;
import org.fenromex.utils.helper.PushPrefsHelper;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Pushes handed to the push service as the platform would, the local reminder workers run as
 * WorkManager runs them, and the push token registration against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushTest {

    /**
     * The document number saved as a car and sent in pushes; both sides must match for a push to
     * find the car.
     */
    private static final String CAR = "77АА123456";

    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        new FinesServerListener().testRunStarted(null);
    }

    @Before
    public void setUp() {
        // Clears the helper's static instance so each test gets it rebuilt rather than reusing one
        // from an earlier test.
        FinesHelper.instance = null;
        app = RuntimeEnvironment.getApplication();
        // The permission is granted on the shadow application, so any check the app makes for it
        // passes.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // A SynchronousExecutor runs WorkManager's internal tasks on the calling thread, so
        // scheduled work is visible as soon as start returns.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    private int saveCar(String sts, String name) {
        MyFinesUserData.saveCar(app, new DocInfoAdv(DocInfo.DOC_STS_TYPE, sts, name, "", "", "", false, 0, ""), false);
        // Returns the index the store gave the car, which buildCarFinesIntent and loadCar take.
        return MyFinesUserData.findCarIndex(app, sts);
    }

    private static GcmListenerService service() {
        // create() runs onCreate, so the service is ready before onMessageReceived is called.
        return Robolectric.buildService(GcmListenerService.class).create().get();
    }

    /** A push as Firebase hands it to the service: the sender and the data keys. */
    private static RemoteMessage push(String... keyValues) {
        Bundle bundle = new Bundle();
        // RemoteMessage reads the sender from the "from" key; every push here has the same sender.
        bundle.putString("from", "46611583152");
        // Arguments alternate key and value: push("type", "8") stores type=8. An odd count throws
        // ArrayIndexOutOfBoundsException at the last key.
        for (int i = 0; i < keyValues.length; i += 2) bundle.putString(keyValues[i], keyValues[i + 1]);
        return new RemoteMessage(bundle);
    }

    private List<Notification> notifications() {
        // Runs the looper first, so notifications posted through main-thread callbacks are counted
        // too.
        ShadowLooper.idleMainLooper();
        return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The activity intent that tapping the notification sends (the last of its task stack). */
    private static Intent tapped(Notification notification) {
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        // A PendingIntent can hold a whole back stack; the last intent is the screen that opens on
        // top.
        return intents[intents.length - 1];
    }

    /** Opens a car's fines list and waits until it shows the fines the server answered. */
    private static MyFinesListTabFragment carFines(Intent intent) throws Exception {
        MyFinesCarListActivity2 list = Robolectric.buildActivity(MyFinesCarListActivity2.class, intent).setup().get();
        // Unlike the other waits, this one idles before each check and returns as soon as the
        // fragment's adapter holds unmarked fines; it gives up after 20 seconds.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            MyFinesListTabFragment fragment = (MyFinesListTabFragment) list.getSupportFragmentManager()
                    .findFragmentByTag("MyFinesListTabFragment");
            if (fragment != null && fragment.getView() != null && !fragment.adapter.noMarksItems().isEmpty()) {
                return fragment;
            }
        }
        throw new AssertionError("the car's fines list was not shown");
    }

    @Test
    public void newFinesPushOpensThatCarsFines() throws Exception {
        saveCar(CAR, "Рабочая");
        // The test expects the notification title to name the car by its saved name, not by the
        // document number in the message.
        service().onMessageReceived(push("type", "1", "docType", "0", "docNumber", CAR,
                "message", "Новый штраф по СТС " + CAR));
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        assertEquals("Новый штраф по Рабочая", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        Intent open = tapped(shown.get(0));
        assertEquals(MyFinesCarListActivity2.class.getName(), open.getComponent().getClassName());
        List<String> ids = new ArrayList<>();
        for (MyFineInfo fine : carFines(open).adapter.noMarksItems()) ids.add(fine.getGisId());
        // The server answers these two fines, in this order, for CAR.
        assertEquals(List.of("18810177230000000011", "18810177230000000022"), ids);
    }

    @Test
    public void pushOfUnknownDocumentShowsNothing() {
        saveCar(CAR, "Рабочая");
        // A document number that matches no saved car: no notification may be posted.
        service().onMessageReceived(push("type", "1", "docType", "0", "docNumber", "99ХХ999999"));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void pagePushOpensMainActivityOnThatPage() {
        saveCar(CAR, "Рабочая");
        service().onMessageReceived(push("type", "8", "message", "Полис ОСАГО готов"));
        List<Notification> shown = notifications();
        assertEquals(1, shown.size());
        Intent open = tapped(shown.get(0));
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The tap intent carries open_page 4; the lines below follow it and expect
        // FragmentInsurance in rootLayout.
        assertEquals(4, open.getIntExtra("open_page", 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        // Advances the looper clock by one second and runs what falls due, so delayed page
        // switching takes effect.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Fragment current = main.getSupportFragmentManager().findFragmentById(R.id.rootLayout);
        assertEquals(FragmentInsurance.class, current.getClass());
    }

    /** Runs the periodic local check as WorkManager would; the existing-fines reminder it starts runs at once. */
    private List<String> runReminder() {
        // doWork runs directly on the calling thread; the executor is only what the worker builder
        // requires.
        TestWorkerBuilder.from(app, CheckFinesWorker.class, Executors.newSingleThreadExecutor()).build().doWork();
        List<String> texts = new ArrayList<>();
        // String.valueOf turns a missing text into "null" instead of throwing, so the assertion
        // message stays readable.
        for (Notification n : notifications()) texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        return texts;
    }

    @Test
    public void startSchedulesReminderTwoWeeksAheadAt13() throws Exception {
        StartApp.start(StartApp.launchIntent(null));
        // The start must have enqueued exactly one unique work under this name.
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("check_fines_reminder").get();
        assertEquals(1, work.size());
        Calendar at = Calendar.getInstance();
        // Expected time is today at 13:00 plus 14 days: started on day D at 09:30, the reminder is
        // due on day D+14 at 13:00. Seconds are not zeroed, which the 60 000 ms tolerance absorbs.
        at.set(Calendar.HOUR_OF_DAY, 13);
        at.set(Calendar.MINUTE, 0);
        at.add(Calendar.DAY_OF_YEAR, 14);
        assertEquals(at.getTimeInMillis(), work.get(0).getNextScheduleTimeMillis(), 60000);
    }

    @Test
    public void reminderShowsUnpaidFinesOfSavedDocument() throws Exception {
        int index = saveCar(CAR, "Рабочая");
        // The reminder runs only after this car's fines list has shown the server's two fines.
        carFines(GcmListenerService.buildCarFinesIntent(app, index, 0, MyFinesUserData.loadCar(app, index), false, 1));
        List<String> texts = runReminder();
        // The message lists every notification text, so a wrong count is visible in the failure.
        assertTrue(texts.toString(), texts.contains("У вас 2 штрафа. Не забудьте оплатить"));
    }

    @Test
    public void reminderWithoutUnpaidFinesShowsNoFinesNotification() {
        // A document with no fines on the server: the only notification expected is
        // LocalPushCheckFinesText.
        saveCar("50ХХ000000", "Без штрафов");
        List<String> texts = runReminder();
        assertEquals(List.of(app.getString(R.string.LocalPushCheckFinesText)), texts);
    }

    /**
     * The token the stand-in server keeps for a device. The server runs outside Robolectric's sandbox
     * (FinesServerListener starts it before the tests), so its table is read through the class loader
     * that started it.
     */
    private static String serverToken(String deviceId) throws Exception {
        return (String) Class.forName(PushServer.class.getName(), true, ClassLoader.getSystemClassLoader())
                .getMethod("tokenOf", String.class).invoke(null, deviceId);
    }

    @Test
    public void registrationSendsTokenToServer() throws Exception {
        // Sets ANDROID_ID, though DeviceInfo may return an id it read earlier in the process; that
        // case is handled below.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a0b1c2d3e4f5");
        // The preference id is where the token is looked up when no ANDROID_ID is available.
        PreferencesProvider.getPreferences(app).edit().putString("device_id_server", "a0b1c2").commit();
        PushRegistrationWorker worker = TestWorkerBuilder.from(app, PushRegistrationWorker.class,
                Executors.newSingleThreadExecutor()).build();
        // An already-completed task hands the token over at once, so no Firebase call is needed.
        PushRegistrationWorker.Companion.handleTokenTask(worker, Tasks.forResult("token-from-firebase"));
        String deviceId = DeviceInfo.getAndroidId(app); // the process keeps the first one it read
        // When the id comes back as "NoAndroidId", the server is expected to hold the token under
        // the preference id.
        if ("NoAndroidId".equals(deviceId)) deviceId = "a0b1c2";
        PushPrefsHelper prefs = PushPrefsHelper.Companion.getInstance(app);
        // The app keeps the token once the server has taken it (state 1).
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            if ("token-from-firebase".equals(prefs.getToken()) && serverToken(deviceId) != null) break;
        }
        assertEquals("token-from-firebase", serverToken(deviceId));
        assertEquals("token-from-firebase", prefs.getToken());
    }
}
