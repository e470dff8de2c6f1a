/*
 * Robolectric tests of the insurance screens against the local server. They cover OSAGO
 * prolongation through its offers and SMS code to the payment page, policy-number checks, end
 * dates from the server or the user reaching the insurance tab, finding a past policy and fetching
 * its PDF, and adding or editing cars from the tab. Each test starts from fresh singletons and
 * drives activities by hand: a click records a start, nextStarted picks it up, Robolectric builds
 * the next screen, and results go back through receiveResult.
 */
package org.fenromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import app.core.FinesHelper;
import app.core.PreferencesProvider;
import com.google.android.material.textfield.TextInputLayout;
import java.util.ArrayList;
import main.java.org.fenromex.ui.ActivityChangeAuto_;
import main.java.org.fenromex.ui.ActivityFinesRequestAuto;
import main.java.org.fenromex.ui.ActivityFinesRequestAuto_;
import org.fenromex.data.MyFinesUserData;
import org.fenromex.data.items.doc_info.DocInfo;
import org.fenromex.data.items.doc_info.DocInfoAdv;
import org.fenromex.data.extra.ExtraPayInfo;
import org.fenromex.ui.activity.BrowserActivity;
import org.fenromex.ui.activity.fines.ActivityPayInfo;
import org.fenromex.ui.activity.fines.ActivityReceipt;
import org.fenromex.ui.activity.osago.ActivityFindPolicy;
import org.fenromex.ui.activity.osago.ActivityOsagoAddPolicy;
import org.fenromex.ui.activity.osago.ActivityOsagoOffer;
import org.fenromex.ui.activity.osago.ActivityOsagoPhone;
import org.fenromex.ui.activity.osago.ActivityOsagoProlongation;
import org.fenromex.ui.views.TextInputLayoutSis;
import org.fenromex.utils.helper.OsagoHelper;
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

/** OSAGO: prolongation with its offers and SMS code, an own policy added to the insurance tab; the stand-in server (stubs/). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InsuranceTest {

    @BeforeClass
    public static void startServer() throws Exception {
        new FinesServerListener().testRunStarted(null);
    }

    @Before
    public void freshHelpers() throws Exception {
        // Clears the static FinesHelper kept from an earlier test.
        FinesHelper.instance = null;
        // OsagoHelper's instance field is private, so it is cleared through reflection and each
        // test starts without an OsagoHelper.
        java.lang.reflect.Field osago = OsagoHelper.class.getDeclaredField("instance");
        osago.setAccessible(true);
        osago.set(null, null);
        // The view models' factory keeps the first test's application.
        java.lang.reflect.Field models = androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        models.setAccessible(true);
        models.set(null, null);
    }

    /** Picks a date in the calendar field's date picker dialog. */
    private static void pickDate(View calendar, int year, int month, int day) {
        // The calendar view's inner etCalendar field opens the dialog; idling lets the dialog show
        // before getLatestDialog is read.
        calendar.findViewById(R.id.etCalendar).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = find(dialog.getWindow().getDecorView(), DatePicker.class);
        // DatePicker months count from 0, hence month - 1: a month of 3 becomes index 2.
        picker.updateDate(year, month - 1, day);
        // The positive button hands the picked date to the field, and the idle lets the field
        // update.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The same depth-first search as FineDetailsTest.find, but for any type, used here on dialog
     * windows and screens.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The next activity started, waited for while the main looper runs. */
    private static Intent nextStarted() throws Exception {
        // Polls for up to 20 s in 50 ms steps, idling the main looper so a start posted from a
        // callback gets recorded.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) return next;
        }
        throw new AssertionError("no activity was started");
    }

    /** Opens the prolongation form, fills it and presses its button; the form is paused as the next screen opens. */
    private static ActivityController<ActivityOsagoProlongation> prolong(String policy) {
        ActivityController<ActivityOsagoProlongation> controller = Robolectric.buildActivity(ActivityOsagoProlongation.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityOsagoProlongation.class)).setup();
        ActivityOsagoProlongation form = controller.get();
        // Idles once so the form finishes its setup before the fields are filled.
        ShadowLooper.idleMainLooper();
        ((EditText) form.findViewById(R.id.etLastPolicy)).setText(policy);
        // The birth date is picked through the dialog, as a user would pick it, rather than typed
        // into the field.
        pickDate(form.findViewById(R.id.calendarBirthday), 1985, 3, 15);
        ((EditText) form.findViewById(R.id.etPhone)).setText("89991234567");
        ((EditText) form.findViewById(R.id.etMail)).setText("ivan@example.ru");
        ((android.widget.CheckBox) form.findViewById(R.id.cbAgreement)).setChecked(true);
        // Lets text watchers and the agreement box settle before the next button is pressed.
        ShadowLooper.idleMainLooper();
        form.findViewById(R.id.fabNext).performClick();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    @Test
    public void prolongationOfAHeldPolicyShowsItsOffersAndTakesThePhone() throws Exception {
        ActivityController<ActivityOsagoProlongation> form = prolong("ХХХ0123456789");
        Intent offers = nextStarted();
        assertEquals(ActivityOsagoOffer.class.getName(), offers.getComponent().getClassName());
        // Pausing the form mirrors a screen going to the background as the offers screen opens
        // over it.
        form.pause();
        ActivityOsagoOffer offer = Robolectric.buildActivity(ActivityOsagoOffer.class, offers).setup().get();
        // The stand-in's offers for the policy; the cheaper one is shown first.
        for (long end = System.currentTimeMillis() + 20000; offer.getOffers().isEmpty() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            // idleFor advances the main looper's clock by 50 ms so that delayed tasks also run;
            // the offers are awaited before any texts are read.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        String shown = DocumentsTest.waitFor(offer.getWindow().getDecorView(), s -> s.contains("Страховая компания «Север»"));
        // The price of the cheaper offer must be shown along with it.
        assertTrue(shown, shown.contains("450"));

        offer.findViewById(R.id.btnOsagoPay).performClick();
        Intent phoneIntent = nextStarted();
        assertEquals(ActivityOsagoPhone.class.getName(), phoneIntent.getComponent().getClassName());
        ActivityOsagoPhone phone = Robolectric.buildActivity(ActivityOsagoPhone.class, phoneIntent).setup().get();
        ShadowLooper.idleMainLooper();
        // The SMS screen repeats the insurer and the phone number typed in the form, formatted for
        // display.
        String phoneShown = CarFinesTest.texts(phone.getWindow().getDecorView(), new ArrayList<>()).toString();
        assertTrue(phoneShown, phoneShown.contains("Страховая компания «Север»") && phoneShown.contains("8(999)123-45-67"));
        ((EditText) phone.findViewById(R.id.codeEdit)).setText("4321");
        ShadowLooper.idleMainLooper();
        // With the accepted code, the next button closes the screen with RESULT_OK.
        phone.findViewById(R.id.fabNext).performClick();
        assertTrue(phone.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());

        // The phone screen's result reaches the offers screen as if phoneIntent had been started
        // for a result; the offers screen then opens the payment page in BrowserActivity.
        shadowOf(offer).receiveResult(phoneIntent, Activity.RESULT_OK, shadowOf(phone).getResultIntent());
        Intent pay = nextStarted();
        assertEquals(BrowserActivity.class.getName(), pay.getComponent().getClassName());
        // The extras, as a string, must name the payment path for the offer of this insurer and
        // this policy.
        assertTrue(pay.getExtras().toString(), pay.getExtras().toString().contains("/osago/pay/?offer=sever-ХХХ0123456789"));
    }

    /** Takes the SMS screen that the offers screen opens, types the code and hands it back. */
    private static void smsCode(ActivityOsagoOffer offer, String code) throws Exception {
        // Each call consumes the next started activity, so it must follow the click or reload that
        // opens the SMS screen.
        Intent phoneIntent = nextStarted();
        assertEquals(ActivityOsagoPhone.class.getName(), phoneIntent.getComponent().getClassName());
        ActivityOsagoPhone phone = Robolectric.buildActivity(ActivityOsagoPhone.class, phoneIntent).setup().get();
        ((EditText) phone.findViewById(R.id.codeEdit)).setText(code);
        ShadowLooper.idleMainLooper();
        phone.findViewById(R.id.fabNext).performClick();
        // RESULT_OK is handed back whatever the code; whether the code was right is shown by the
        // offers screen afterwards.
        shadowOf(offer).receiveResult(phoneIntent, Activity.RESULT_OK, shadowOf(phone).getResultIntent());
    }

    private static void wrongCodeTold(ActivityOsagoOffer offer) throws Exception {
        View error = offer.findViewById(R.id.error);
        // Polls until the error view shows and fails after 20 s; after that, its description must
        // name the wrong SMS code.
        for (long end = System.currentTimeMillis() + 20000; error.getVisibility() != View.VISIBLE; Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the wrong code was not told");
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Неверный код из СМС", ((TextView) offer.findViewById(R.id.tvErrorDesc)).getText().toString());
    }

    @Test
    public void afterAWrongSmsCodeAnotherCodeReachesThePaymentPage() throws Exception {
        ActivityController<ActivityOsagoProlongation> form = prolong("ХХХ0123456789");
        Intent offers = nextStarted();
        form.pause();
        ActivityOsagoOffer offer = Robolectric.buildActivity(ActivityOsagoOffer.class, offers).setup().get();
        DocumentsTest.waitFor(offer.getWindow().getDecorView(), s -> s.contains("Страховая компания «Север»"));
        offer.findViewById(R.id.btnOsagoPay).performClick();
        // 1111 and then 0000 are refused, with the same message each time.
        smsCode(offer, "1111");
        wrongCodeTold(offer);
        // "Повторить" asks the insurer again: the SMS screen opens for a new code.
        offer.findViewById(R.id.btnReload).performClick();
        smsCode(offer, "0000");
        wrongCodeTold(offer);
        // Back closes the message; the offer chosen again opens the SMS screen too.
        offer.onBackAction();
        offer.findViewById(R.id.btnOsagoPay).performClick();
        // 4321 is accepted after two refusals, which shows that the earlier failures leave the
        // flow usable.
        smsCode(offer, "4321");
        Intent pay = nextStarted();
        assertEquals(BrowserActivity.class.getName(), pay.getComponent().getClassName());
    }

    @Test
    public void policyNumberOfWrongLengthShowsTheFormsMessage() throws Exception {
        // .get() takes the form itself. The number has twelve characters, one short of the 13 that
        // the message names.
        ActivityOsagoProlongation form = prolong("ХХХ012345678").get();
        // No activity was started, so the invalid number stopped the form before any request was
        // made.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        TextInputLayoutSis field = form.findViewById(R.id.tilLastPolicy);
        assertNotNull(field.getError());
        assertEquals(form.getString(R.string.OsagoMistakeSymbols, 13), field.getError().toString());
    }

    @Test
    public void serverOsagoDateOfACarShowsOnTheTab() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // One saved car with this STS, whose end date the server knows.
        MyFinesUserData.saveCar(app, new DocInfoAdv(DocInfo.DOC_STS_TYPE, "77АА123456", "Моя машина", "", "", "", false, 0, ""), false);
        // A device the server knows, whose user has paid a fine: the start asks for the OSAGO dates of the cars.
        PreferencesProvider.getPreferences(app).edit().putString("short_device_id", "a0b1c2d3e4f5").commit();
        app.getSharedPreferences("FinesPay", 0).edit().putInt("payCounter", 1).commit();
        // The deep link opens the app on its insurance tab.
        Activity main = StartApp.start(StartApp.launchIntent("shtrafyrphone://tab_insurance")).get(1);
        // The end date of the stand-in's policy for this STS.
        for (long end = System.currentTimeMillis() + 20000; !"20.01.2027".equals(MyFinesUserData.loadCar(app, 0).getOsagoDate()); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the server's end date did not reach the car");
            ShadowLooper.idleMainLooper();
        }
        // Once the date has reached the stored car, the tab must render it in its long form with
        // the month name.
        View root = main.getWindow().getDecorView();
        DocumentsTest.waitFor(root, s -> s.contains("до 20 января 2027"));
    }

    @Test
    public void addedPolicyShowsOnTheTabWithItsEndDate() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        MyFinesUserData.saveCar(app, new DocInfoAdv(DocInfo.DOC_STS_TYPE, "77АА123456", "Моя машина", "", "", "", false, 0, ""), false);
        // Builds the helper and runs its posted work before the form opens.
        FinesHelper.getInstance(app);
        ShadowLooper.idleMainLooper();
        ActivityOsagoAddPolicy form = Robolectric.buildActivity(ActivityOsagoAddPolicy.class,
                new Intent(app, ActivityOsagoAddPolicy.class)).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) form.findViewById(R.id.etOsagoNumber)).setText("ХХХ0123456789");
        ((EditText) form.findViewById(R.id.etCarName)).setText("Лада Веста");
        ((EditText) form.findViewById(R.id.etCarSts)).setText("77АА123456");
        // The day picked in this field is what the saved car's OSAGO date must become, as the loop
        // below checks.
        pickDate(form.findViewById(R.id.calendarStartOsago), 2027, 1, 20);
        form.findViewById(R.id.fabNext).performClick();
        // The form closes as soon as next is pressed; the save itself is awaited afterwards.
        assertTrue(form.isFinishing());

        for (long end = System.currentTimeMillis() + 20000; !"20.01.2027".equals(MyFinesUserData.loadCar(app, 0).getOsagoDate()); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the end date was not saved with the car");
            ShadowLooper.idleMainLooper();
        }
        // The app is started fresh after the save, so the tab reads the stored date.
        Activity main = StartApp.start(StartApp.launchIntent("shtrafyrphone://tab_insurance")).get(1);
        View root = main.getWindow().getDecorView();
        // Both the visibility of layoutMyCars and the policy title are required before the date
        // view is read.
        DocumentsTest.waitFor(root, s -> root.findViewById(R.id.layoutMyCars).getVisibility() == View.VISIBLE
                && s.contains("Полис ОСАГО"));
        TextView date = root.findViewById(R.id.tvInsuranceDate);
        assertEquals(View.VISIBLE, date.getVisibility());
        assertEquals("до 20 января 2027", date.getText().toString());
    }

    @Test
    public void foundPastPolicysShowButtonBringsItsPdf() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Only a driver is saved, and the tab then offers to find a past policy.
        MyFinesUserData.saveDriver(app, new DocInfoAdv(DocInfo.DOC_VU_TYPE, "7700123456", "Иван", "", "", "", false, 0, ""));
        Activity main = StartApp.start(StartApp.launchIntent("shtrafyrphone://tab_insurance")).get(1);
        View root = main.getWindow().getDecorView();
        DocumentsTest.waitFor(root, s -> s.contains("Найти прошлый полис"));
        root.findViewById(R.id.btnFindOldPolicy).performClick();
        // The tab starts the search for a result, so the intent is taken from the main activity's
        // own record of starts for result.
        Intent findIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        ActivityFindPolicy find = Robolectric.buildActivity(ActivityFindPolicy.class, findIntent).setup().get();
        ((EditText) find.findViewById(R.id.etSts)).setText("78ВВ654321");
        ((android.widget.CheckBox) find.findViewById(R.id.cbNoVu)).setChecked(true);
        // With the STS filled and the no-licence box checked, the search is submitted; the screen
        // finishing shows the server answered.
        find.findViewById(R.id.tvSubmit).performClick();
        for (long end = System.currentTimeMillis() + 20000; !find.isFinishing(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the policy was not found");
            ShadowLooper.idleMainLooper();
        }
        // The search's result code is passed back with no data, and the tab then shows the found
        // car with a button for its policy.
        shadowOf(main).receiveResult(findIntent, shadowOf(find).getResultCode(), null);
        DocumentsTest.waitFor(root, s -> s.contains("Киа Рио") && s.contains("Показать полис"));
        root.findViewById(R.id.btnShowIns).performClick();
        ActivityPayInfo payInfo = Robolectric.buildActivity(ActivityPayInfo.class, nextStarted()).setup().get();
        // The screen downloads the policy's link to its file (the host draws no PDF).
        java.io.File pdf = new java.io.File(payInfo.getFilesDir(), "insurance_policy.pdf");
        // Polls until the file has content. length() is 0 for a missing file too, so both cases
        // keep waiting.
        for (long end = System.currentTimeMillis() + 20000; pdf.length() == 0; Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no policy: " + CarFinesTest.texts(payInfo.getWindow().getDecorView(), new ArrayList<>()));
            }
            ShadowLooper.idleMainLooper();
        }
        // The file is read as UTF-8 text; it must start with the PDF signature and carry the found
        // policy's number.
        String text = new String(java.nio.file.Files.readAllBytes(pdf.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("%PDF") && text.contains("ААА9876543210"));
    }

    @Test
    public void policiesListRowsPolicyReachesTheReceiptScreen() throws Exception {
        // As a row of the older policies list (ActivityInsuranceList_) opens its order's policy.
        Robolectric.buildActivity(ActivityPayInfo.class, new Intent(RuntimeEnvironment.getApplication(), ActivityPayInfo.class)
                .putExtra("pay_info", new ExtraPayInfo("ХХХ0123456789", null, false, false, false, null))).setup();
        // ActivityPayInfo, given only a policy number, goes on to start ActivityReceipt.
        Intent next = nextStarted();
        assertEquals(ActivityReceipt.class.getName(), next.getComponent().getClassName());
        ActivityReceipt receipt = Robolectric.buildActivity(ActivityReceipt.class, next).setup().get();
        // Finds the receipt's WebView by its type anywhere in the window.
        android.webkit.WebView web = find(receipt.getWindow().getDecorView(), android.webkit.WebView.class);
        for (long end = System.currentTimeMillis() + 20000; shadowOf(web).getLastLoadedUrl() == null; Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the policy's link was not loaded");
            ShadowLooper.idleMainLooper();
        }
        // The address is decoded so that a percent-encoded Cyrillic policy number compares equal
        // to the plain one.
        String url = java.net.URLDecoder.decode(shadowOf(web).getLastLoadedUrl(), "UTF-8");
        assertTrue(url, url.endsWith("/osago/policy/ХХХ0123456789.pdf"));
    }

    /** The insurance tab of the app started with a saved car (STS 78ВВ654321, "Киа", no OSAGO date). */
    private static Activity insuranceTab() throws Exception {
        MyFinesUserData.saveCar(RuntimeEnvironment.getApplication(),
                new DocInfoAdv(DocInfo.DOC_STS_TYPE, "78ВВ654321", "Киа", "", "", "", false, 0, ""), false);
        // Waits for both the car and the add-car item, so the cars row is complete before the
        // tests click in it.
        Activity main = StartApp.start(StartApp.launchIntent("shtrafyrphone://tab_insurance")).get(1);
        DocumentsTest.waitFor(main.getWindow().getDecorView(), s -> s.contains("Киа") && s.contains("Добавить авто"));
        return main;
    }

    @Test
    public void osagoEndDateGivenOnTheTabIsShownAndKeptByTheServer() throws Exception {
        Activity main = insuranceTab();
        main.findViewById(R.id.btnAddField).performClick(); // "Добавить дату окончания ОСАГО"
        // The start is taken and its form built by hand; the same intent is later used to deliver
        // the result.
        Intent next = nextStarted();
        ActivityChangeAuto_ form = Robolectric.buildActivity(ActivityChangeAuto_.class, next).setup().get();
        EditText date = form.findViewById(R.id.etOsagoDate);
        // A day that does not exist in its month is refused: the form stays open and the date
        // field shows the OSAGO error.
        date.setText("31.02.2027");
        shadowOf(form).clickMenuItem(R.id.save);
        assertFalse(form.isFinishing());
        assertEquals(form.getString(R.string.BannerOsagoFail), ((TextInputLayout) form.findViewById(R.id.tilOsagoDate)).getError().toString());
        date.setText("20.01.2027");
        shadowOf(form).clickMenuItem(R.id.save);
        assertTrue(form.isFinishing());
        // The form's result goes back to the tab, which then shows the new end date.
        shadowOf(main).receiveResult(next, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        DocumentsTest.waitFor(main.getWindow().getDecorView(), s -> s.contains("до 20 января 2027"));
        // The stand-in's end dates by STS, in the class loader that runs it.
        java.lang.reflect.Field field = ClassLoader.getSystemClassLoader().loadClass("org.fenromex.stubserver.InsuranceServer").getDeclaredField("END_DATES");
        field.setAccessible(true);
        // This loop only sleeps, because the map is filled on the server side and needs no looper
        // idle; it fails after 20 s.
        for (long end = System.currentTimeMillis() + 20000; !"20.01.2027".equals(((java.util.Map<?, ?>) field.get(null)).get("78ВВ654321")); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the server did not keep the end date");
        }
    }

    @Test
    public void carAddedOnTheTabIsShown() throws Exception {
        Activity main = insuranceTab();
        ViewGroup cars = main.findViewById(R.id.rvMyCars);
        cars.getChildAt(cars.getChildCount() - 1).performClick(); // "Добавить авто", after the cars
        Intent next = nextStarted();
        assertEquals(ActivityFinesRequestAuto_.class.getName(), next.getComponent().getClassName());
        ActivityFinesRequestAuto form = Robolectric.buildActivity(ActivityFinesRequestAuto_.class, next).setup().get();
        form.carNumberField.setText("М555ММ");
        form.regionField.setText("77");
        form.stsNumberField.setText("77ММ555555");
        // When started from the tab, the car form closes after the check, and its result is then
        // handed back.
        form.findViewById(R.id.btnCheck).performClick();
        assertTrue(form.isFinishing());
        shadowOf(main).receiveResult(next, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // No name was typed, so the new car is expected under the numbered default name that
        // follows the one saved car.
        DocumentsTest.waitFor(main.getWindow().getDecorView(), s -> s.contains("Автомобиль 2"));
    }

    @Test
    public void pencilAfterACarsDeleteChangesTheCarShown() throws Exception {
        // Two cars are saved in order, and the first is then deleted through its card and the
        // form's menu.
        for (String[] car : new String[][] {{"11АА111111", "Первая"}, {"22ББ222222", "Вторая"}})
            MyFinesUserData.saveCar(RuntimeEnvironment.getApplication(), new DocInfoAdv(DocInfo.DOC_STS_TYPE, car[0], car[1], "", "", "", false, 0, ""), false);
        DocumentsTest.deleteTheFirstCar("Первая");
        Activity main = StartApp.start(StartApp.launchIntent("shtrafyrphone://tab_insurance")).get(1);
        DocumentsTest.waitFor(main.getWindow().getDecorView(), s -> s.contains("Вторая") && s.contains("Добавить авто"));
        // The pencil on the tab must open the form for the remaining car, not for the deleted one.
        main.findViewById(R.id.ivEdit).performClick();
        ActivityChangeAuto_ form = Robolectric.buildActivity(ActivityChangeAuto_.class, nextStarted()).setup().get();
        assertEquals("22ББ222222", ((TextView) form.findViewById(R.id.certificateID)).getText().toString());
        ((TextView) form.findViewById(R.id.etCarName)).setText("Рабочая");
        shadowOf(form).clickMenuItem(R.id.save);
        // The rename is read at stored index 1: the remaining car keeps the slot it was saved in.
        assertEquals("Рабочая", MyFinesUserData.loadCar(form, 1).getName());
    }
}
