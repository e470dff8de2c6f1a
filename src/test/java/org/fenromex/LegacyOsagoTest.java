/*
 * Tests single screens of the older OSAGO calculator under Robolectric. Each test fills the
 * calculation request held by OsagoHelper, builds one activity, types and taps, then asserts the
 * result it returns, the activity it starts or the error it shows. The server the screens query is
 * started once for the class. The request is reset before every test, so a value one test sets
 * never reaches the next screen. waitForText, find and clickRow locate a label by its exact text
 * while the main looper is polled for up to 20 s, then tap its clickable parent. carGiven,
 * quickGiven and ownerGiven fill what a step reads.
 */
package org.fenromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import main.java.org.fenromex.ui.osago.ActivityOsagoAdvInfo_;
import main.java.org.fenromex.ui.osago.ActivityInsuranceList_;
import main.java.org.fenromex.data.model.TechWorkViewModel;
import android.preference.PreferenceManager;
import main.java.org.fenromex.ui.osago.ActivityOsagoAuto_;
import main.java.org.fenromex.ui.osago.ActivityOsagoAutoRegNumber_;
import main.java.org.fenromex.ui.osago.ActivityOsagoSpecifyAuto_;
import main.java.org.fenromex.utils.osago.car.OsagoAutoCompany;
import main.java.org.fenromex.ui.osago.ActivityOsagoAutoFast_;
import main.java.org.fenromex.ui.osago.ActivityOsagoCar_;
import main.java.org.fenromex.ui.osago.ActivityOsagoOwner_;
import main.java.org.fenromex.ui.osago.ActivityOsagoOwnerAddress_;
import main.java.org.fenromex.ui.osago.ActivityOsagoVin_;
import org.robolectric.android.controller.ActivityController;
import main.java.org.fenromex.utils.osago.calculation.CalculationRequest;
import main.java.org.fenromex.utils.osago.calculation.Vehicle;
import main.java.org.fenromex.utils.osago.city.City;
import org.fenromex.ui.views.border.BorderLayoutIcon;
import org.fenromex.ui.views.TextInputLayoutSis;
import org.fenromex.data.ServerError;
import main.java.org.fenromex.utils.osago.calculation.Owner;
import androidx.appcompat.app.AlertDialog;
import org.robolectric.shadows.ShadowDialog;
import main.java.org.fenromex.ui.osago.ActivityOsagoCity_;
import main.java.org.fenromex.ui.osago.ActivityOsagoConfirmData_;
import main.java.org.fenromex.ui.osago.ActivityOsagoExtension_;
import main.java.org.fenromex.utils.osago.extension.ExtensionOrder;
import android.widget.CompoundButton;
import main.java.org.fenromex.ui.osago.ActivityOsagoDriver_;
import main.java.org.fenromex.ui.osago.ActivityOsagoPurposes_;
import main.java.org.fenromex.ui.osago.ActivityOsagoResultPage_;
import main.java.org.fenromex.utils.osago.calculation.Purpose;
import org.fenromex.utils.helper.OsagoHelper;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** The older native OSAGO calculator's steps (ui/osago), answered by the stand-in server's OsagoCalcServer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LegacyOsagoTest {

    /**
     * Runs once before the first test of this class and calls testRunStarted directly with null,
     * so the server is answering before any screen asks it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        new FinesServerListener().testRunStarted(null);
    }

    /**
     * Screens read and write the one request that getLastCalc returns, so without this reset a
     * field set by an earlier test would change what a later screen shows or accepts.
     */
    @Before
    public void newCalculation() {
        OsagoHelper.getInstance(app()).resetLastCalc();
    }

    /**
     * Fetched on each call rather than kept in a field, since Robolectric gives every test a fresh
     * application.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The shown view whose text is exactly text, waiting for the stand-in server's answer. */
    private static View waitForText(Activity screen, String text) throws Exception {
        // Polls every 50 ms of real time for at most 20 s. Each pass runs the main looper's tasks
        // due within 100 ms of simulated time, so answers posted to the main thread reach the
        // views before the whole window is searched again.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            View found = find(screen.getWindow().getDecorView(), text);
            if (found != null) return found;
        }
        // On timeout the message lists every text on screen, collected by CarFinesTest.texts, so a
        // wording that differs from the one asked for shows up in the failure.
        throw new AssertionError("no \"" + text + "\" in " + CarFinesTest.texts(screen.getWindow().getDecorView(), new ArrayList<>()));
    }

    /**
     * Depth-first search: a view that is not VISIBLE returns null before its children are visited,
     * so a label inside a hidden parent is never matched even when the label itself is visible.
     */
    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // Non-breaking spaces are turned into plain spaces before the exact comparison, so a label
        // that uses them, for example between an amount and its currency sign, matches a query
        // typed with ordinary spaces.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().replace('\u00a0', ' '))) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited in order and the first match is returned, so when two views
            // show the same text the one earlier in the hierarchy wins.
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the row a text is shown in (its nearest clickable parent). */
    private static void clickRow(View text) {
        // The precondition is that the text view itself or one of its parents is clickable, since
        // the walk only stops at a clickable view.
        View row = text;
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();
        // Runs what the click posted, so a finish() or a started activity is in place for the
        // assertions that follow.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void carStepListsTheBrandsAndReturnsTheTappedOne() throws Exception {
        ActivityOsagoCar_ screen = Robolectric.buildActivity(ActivityOsagoCar_.class,
                ActivityOsagoCar_.createIntentBuilder(app()).get()).setup().get();
        // Waiting for the first brand ensures the list has loaded from the server before the
        // tapped brand is looked up.
        waitForText(screen, "Лада");
        clickRow(waitForText(screen, "Киа"));
        // The tapped brand's name and id come back through the result intent's extras model_result
        // and model_id, and the screen finishes with RESULT_OK.
        ShadowActivity shadow = shadowOf(screen);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("Киа", shadow.getResultIntent().getStringExtra("model_result"));
        assertEquals("2", shadow.getResultIntent().getStringExtra("model_id"));
    }

    @Test
    public void cityStepFindsTheTypedCityAndKeepsItAsTheCarsCity() throws Exception {
        // The full calculation is marked with setExact(1). The final assertion shows that with
        // type 3 the chosen city is written to the vehicle's city in the shared request rather
        // than returned in the intent.
        OsagoHelper.getInstance(app()).getLastCalc().setExact(1);
        ActivityOsagoCity_ screen = Robolectric.buildActivity(ActivityOsagoCity_.class,
                ActivityOsagoCity_.intentBuilder(app()).setType(3).get()).setup().get();
        ((EditText) screen.findViewById(R.id.etSearch)).setText("Тве");
        // The typed prefix makes the screen search the server; the matching city's row is awaited
        // and tapped before fabNext confirms it.
        clickRow(waitForText(screen, "Тверь"));
        screen.findViewById(R.id.fabNext).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The city is read back from the shared request through getScreenName, not from the result
        // intent.
        assertEquals("Тверь", OsagoHelper.getInstance(app()).getLastCalc().getVehicle().getCity().getScreenName());
    }

    @Test
    public void purposesStepListsTheServersPurposesAndReturnsTheTappedOne() throws Exception {
        ActivityOsagoPurposes_ screen = Robolectric.buildActivity(ActivityOsagoPurposes_.class,
                ActivityOsagoPurposes_.newBuilder(app()).get()).setup().get();
        // The first purpose is awaited so the server's list is on screen before another purpose is
        // searched for.
        waitForText(screen, "Личная");
        clickRow(waitForText(screen, "Такси"));
        assertTrue(screen.isFinishing());
        Intent result = shadowOf(screen).getResultIntent();
        assertNotNull(result);
        Purpose purpose = null;
        // The extra's key is not fixed here: the loop reads each key's value as a Purpose and
        // keeps the one of the last key in iteration order.
        for (String key : result.getExtras().keySet()) purpose = (Purpose) result.getParcelableExtra(key);
        assertEquals("taxi", purpose.getCode());
    }

    /** A full calculation's request with the whole car step given (a 2024 car needs no diagnostic card). */
    private static CalculationRequest carGiven() {
        // Fills every vehicle field the car step checks, plus the city, the policy start date and
        // the purpose. The shared request is returned so a test can blank a single field
        // afterwards.
        CalculationRequest request = OsagoHelper.getInstance(app()).getLastCalc();
        request.setExact(1);
        Vehicle car = request.getVehicle();
        car.setBrand("Лада");
        car.setBrandId("1");
        car.setModel("Веста");
        car.setPower("106");
        car.setYear("2024");
        car.setVin("XTA21180000000001");
        car.setLicensePlate("А123ВС777");
        car.setDocumentNumber("77АА123456");
        car.setDocumentDate("12.04.2024");
        car.setCity(new City(1.99, "c0a80001-0000-0000-0000-000000000077", "Москва"));
        request.setDate("01.02.2027");
        request.setPurpose(new main.java.org.fenromex.utils.osago.calculation.Purpose("personal", "Личная"));
        return request;
    }

    @Test
    public void carStepWithTheCarGivenGoesOnToTheOwner() throws Exception {
        // With nothing missing, fabNext passes the car step's checks and starts the owner step; if
        // none starts, the failure message lists the screen's texts.
        carGiven();
        ActivityOsagoAuto_ screen = Robolectric.buildActivity(ActivityOsagoAuto_.class,
                ActivityOsagoAuto_.createIntentBuilder(app()).get()).setup().get();
        screen.findViewById(R.id.fabNext).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull(CarFinesTest.texts(screen.getWindow().getDecorView(), new ArrayList<>()).toString(), next);
        assertEquals(ActivityOsagoOwner_.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void carStepWithoutTheRegistrationDateSaysSoAndStays() throws Exception {
        // Only the registration document's date is emptied, so the step must stop at that field:
        // no activity is started, and fliDocDate shows the field-empty error.
        carGiven().getVehicle().setDocumentDate("");
        ActivityOsagoAuto_ screen = Robolectric.buildActivity(ActivityOsagoAuto_.class,
                ActivityOsagoAuto_.createIntentBuilder(app()).get()).setup().get();
        screen.findViewById(R.id.fabNext).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        assertEquals(screen.getString(R.string.OsagoFieldEmpty), ((BorderLayoutIcon) screen.findViewById(R.id.fliDocDate)).getErrorInfo());
    }

    /** A quick calculation's request: a car of a given year and power in Moscow, any driver. */
    private static CalculationRequest quickGiven(String year) {
        // setExact(0) marks the quick calculation and setMultidrive(1) allows any driver. The same
        // city object is given to both the car and the owner. A null year is passed through
        // unchanged, so a test can check how the server's validation is shown.
        CalculationRequest request = OsagoHelper.getInstance(app()).getLastCalc();
        request.setExact(0);
        request.setMultidrive(1);
        request.getVehicle().setPower("106");
        request.getVehicle().setYear(year);
        City moscow = new City(1.99, "c0a80001-0000-0000-0000-000000000077", "Москва");
        request.getVehicle().setCity(moscow);
        request.getOwner().setCityObject(moscow);
        return request;
    }

    @Test
    public void quickCalculationShowsTheServersLowestPrice() throws Exception {
        quickGiven("2018");
        ActivityOsagoResultPage_ screen = Robolectric.buildActivity(ActivityOsagoResultPage_.class,
                ActivityOsagoResultPage_.builder(app()).get()).setup().get();
        // The button's label is checked before and after the price is shown, which ties its change
        // to buying to the server's answer.
        assertEquals("Проверить цену", ((TextView) screen.findViewById(R.id.fabNext)).getText().toString());
        screen.findViewById(R.id.fabNext).performClick();
        waitForText(screen, "от 9119.10 ₽");
        assertEquals("Купить полис", ((TextView) screen.findViewById(R.id.fabNext)).getText().toString());
    }

    @Test
    public void quickCalculationWithoutTheCarsYearShowsTheServersMessageOnTheCar() throws Exception {
        // Without the car's year the server answers with a message. The result page shows it and
        // starts the quick car step, as the last two assertions check.
        quickGiven(null);
        ActivityOsagoResultPage_ screen = Robolectric.buildActivity(ActivityOsagoResultPage_.class,
                ActivityOsagoResultPage_.builder(app()).get()).setup().get();
        screen.findViewById(R.id.fabNext).performClick();
        waitForText(screen, "Укажите год выпуска автомобиля");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ActivityOsagoAutoFast_.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void quickCarStepKeepsPowerAndYearAndGoesOnToTheOwner() throws Exception {
        // No server answer is awaited: on fabNext the quick car step writes power and year into
        // the shared request and starts the owner step within one looper pass.
        ActivityOsagoAutoFast_ screen = Robolectric.buildActivity(ActivityOsagoAutoFast_.class,
                ActivityOsagoAutoFast_.createIntentBuilder(app()).get()).setup().get();
        ((EditText) screen.findViewById(R.id.etPowerFilled)).setText("150");
        ((EditText) screen.findViewById(R.id.acvYear)).setText("2019");
        screen.findViewById(R.id.fabNext).performClick();
        ShadowLooper.idleMainLooper();
        CalculationRequest request = OsagoHelper.getInstance(app()).getLastCalc();
        assertEquals("150", request.getVehicle().getPower());
        assertEquals("2019", request.getVehicle().getYear());
        assertEquals(ActivityOsagoOwner_.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void quickCarStepShowsTheServersErrorOnTheYear() throws Exception {
        // The error reaches the screen through withServerError in the intent, and the test expects
        // its message as the error of the year field tilYear.
        ActivityOsagoAutoFast_ screen = Robolectric.buildActivity(ActivityOsagoAutoFast_.class,
                ActivityOsagoAutoFast_.createIntentBuilder(app())
                        .withServerError(new ServerError(203, "Укажите год выпуска автомобиля")).get()).setup().get();
        assertEquals("Укажите год выпуска автомобиля", String.valueOf(((TextInputLayoutSis) screen.findViewById(R.id.tilYear)).getError()));
    }

    /** A full calculation's owner, who is also the insurer, with all the owner step asks for. */
    private static Owner ownerGiven() {
        // Fills the owner's name, birth date, gender, passport and address in the shared request
        // with a full calculation set. The owner object is returned so a test can change one
        // field.
        CalculationRequest request = OsagoHelper.getInstance(app()).getLastCalc();
        request.setExact(1);
        Owner owner = request.getOwner();
        owner.setLastname("Иванов");
        owner.setFirstname("Иван");
        owner.setMiddlename("Иванович");
        owner.setBirthdate("01.02.1980");
        owner.setGender("male");
        owner.setPassport("4510123456");
        owner.setPassportDate("05.03.2010");
        owner.setPassportIssuedBy("ОВД Тверского района");
        owner.setPassportCode("770-001");
        owner.setCityObject(new City(1.99, "c0a80001-0000-0000-0000-000000000077", "Москва"));
        owner.setStreet("Тверская");
        owner.setHouse("1");
        return owner;
    }

    @Test
    public void ownerStepWithTheOwnerGivenGoesOnToTheDrivers() throws Exception {
        // With every owner field set, fabNext passes validation and starts the driver step;
        // otherwise the failure message lists the screen's texts.
        ownerGiven();
        ActivityOsagoOwner_ screen = Robolectric.buildActivity(ActivityOsagoOwner_.class,
                ActivityOsagoOwner_.newBuilder(app()).get()).setup().get();
        screen.findViewById(R.id.fabNext).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull(CarFinesTest.texts(screen.getWindow().getDecorView(), new ArrayList<>()).toString(), next);
        assertEquals(ActivityOsagoDriver_.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void ownerStepShowsTheInsurerOnlyWhenTheOwnerIsNotTheInsurer() throws Exception {
        // The owner is set as the insurer before the screen opens, so the insurer's block starts
        // hidden; unchecking the switch and running the looper must then show it.
        ownerGiven();
        OsagoHelper.getInstance(app()).getLastCalc().setOwnerInsure(true);
        ActivityOsagoOwner_ screen = Robolectric.buildActivity(ActivityOsagoOwner_.class,
                ActivityOsagoOwner_.newBuilder(app()).get()).setup().get();
        View insurer = screen.findViewById(R.id.layoutWithInsurer);
        assertEquals(View.GONE, insurer.getVisibility());
        ((CompoundButton) screen.findViewById(R.id.switchOwnerIsInsurer)).setChecked(false);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, insurer.getVisibility());
    }

    @Test
    public void driverStepAddsTheOwnerAsADriver() throws Exception {
        ownerGiven();
        // A limited driver list, multidrive 0, is set before the driver step opens. Tapping
        // addDriverLayout then opens a dialog whose first item is the owner.
        OsagoHelper.getInstance(app()).getLastCalc().setMultidrive(0);
        ActivityOsagoDriver_ screen = Robolectric.buildActivity(ActivityOsagoDriver_.class,
                ActivityOsagoDriver_.intentBuilder(app()).get()).setup().get();
        screen.findViewById(R.id.addDriverLayout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Владелец", dialog.getListView().getAdapter().getItem(0));
        // Picking item 0 adds the owner as a driver; the row is expected to show the surname and
        // initials built from ownerGiven's names.
        dialog.getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        waitForText(screen, "Иванов И.И.");
    }

    @Test
    public void plateStepFillsTheCarFoundByItsPlateAndOpensTheCarStep() throws Exception {
        // The plate is typed as a number and a region in two fields. The lookup goes to the
        // server, so the loop below runs the looper until the screen finishes or 20 s pass.
        ActivityOsagoAutoRegNumber_ screen = Robolectric.buildActivity(ActivityOsagoAutoRegNumber_.class,
                ActivityOsagoAutoRegNumber_.createIntentBuilder(app()).get()).setup().get();
        ((EditText) screen.findViewById(R.id.carID)).setText("А123ВС");
        ((EditText) screen.findViewById(R.id.regionID)).setText("777");
        screen.findViewById(R.id.fabNext).performClick();
        for (long end = System.currentTimeMillis() + 20000; !screen.isFinishing() && System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        Vehicle car = OsagoHelper.getInstance(app()).getLastCalc().getVehicle();
        // The two fields are joined into one plate in the shared vehicle, and the brand and model
        // the server found are filled in before the car step is started.
        assertEquals("А123ВС777", car.getLicensePlate());
        assertEquals("Лада", car.getBrand());
        assertEquals("Веста", car.getModel());
        assertEquals(ActivityOsagoAuto_.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void prolongationShowsTheOrdersDataAndGoesOnOnceConfirmed() throws Exception {
        // The order is handed over through preferences: it is serialized with Gson under
        // osago_extension_order, and commit() writes it synchronously before the screen is built.
        ExtensionOrder order = new ExtensionOrder();
        order.setOrderID("ХХХ0123456789");
        OsagoHelper.getInstance(app()).getPrefs().edit().putString("osago_extension_order", new com.google.gson.Gson().toJson(order)).commit();
        ActivityOsagoConfirmData_ screen = Robolectric.buildActivity(ActivityOsagoConfirmData_.class,
                new Intent(app(), ActivityOsagoConfirmData_.class)).setup().get();
        // The heading is expected to include the order id read from that stored JSON.
        waitForText(screen, "Страхователь полиса ХХХ0123456789");
        ((CompoundButton) screen.findViewById(R.id.cbConfirmOsago)).setChecked(true);
        // Continuing with the confirmation ticked starts the extension form.
        screen.findViewById(R.id.btnContinueExtension).performClick();
        assertEquals(ActivityOsagoExtension_.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the offers screen that a step started and waits until it shows count offers, 20 s at most. */
    private static org.fenromex.ui.activity.osago.ActivityOsagoOffer offersScreen(Intent next, int count) throws InterruptedException {
        // Builds the offers screen from the intent a step started, then polls every 50 ms until
        // getOffers() holds count items or 20 s pass. It returns without failing either way, so
        // the caller's assertions report a shortfall.
        org.fenromex.ui.activity.osago.ActivityOsagoOffer offers = Robolectric.buildActivity(
                org.fenromex.ui.activity.osago.ActivityOsagoOffer.class, next).setup().get();
        for (long end = System.currentTimeMillis() + 20000; offers.getOffers().size() < count && System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        return offers;
    }

    @Test
    public void prolongationFormAsksTheOffersOfTheOrdersInsurers() throws Exception {
        // The stored order carries contact data, a start date and flags that the number and
        // passport dates exist, plus one insurer id mapped to its name. The diagnostic card is
        // marked as not needing an update.
        ExtensionOrder order = new ExtensionOrder();
        order.setOrderID("ХХХ0123456789");
        order.getExtensionInfo().setEmail("ivan@example.com");
        order.getExtensionInfo().setPhone("89001234567");
        order.getExtensionInfo().setDate("01.02.2027");
        order.getExtensionInfo().setExistNumber(true);
        order.getExtensionInfo().setExistPassportOwnerDate(true);
        order.getExtensionInfo().setExistPassportInsurerDate(true);
        order.getExtensionInfo().getVehicle().setNeedUpdateDiagnosticCard(false);
        order.getInsuranceCompanies().put("sever", "Страховая компания «Север»");
        OsagoHelper.getInstance(app()).getPrefs().edit().putString("osago_extension_order", new com.google.gson.Gson().toJson(order)).commit();
        ActivityOsagoExtension_ screen = Robolectric.buildActivity(ActivityOsagoExtension_.class,
                ActivityOsagoExtension_.intentBuilder(app()).get()).setup().get();
        screen.findViewById(R.id.fabNext).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull(CarFinesTest.texts(screen.getWindow().getDecorView(), new ArrayList<>()).toString(), next);
        assertEquals(org.fenromex.ui.activity.osago.ActivityOsagoOffer.class.getName(), next.getComponent().getClassName());
        // offer_ids holds the insurers' ids as a Serializable Set, and the extension form is
        // expected to send osago_type 2.
        assertTrue(String.valueOf(next.getExtras().get("offer_ids")), ((java.util.Set<?>) next.getSerializableExtra("offer_ids")).contains("sever"));
        assertEquals(2, next.getIntExtra("osago_type", 0));
        // The insurer is asked for its offer to prolong the order.
        org.fenromex.ui.activity.osago.ActivityOsagoOffer offers = offersScreen(next, 1);
        // The offers screen is expected to show the insurer's name as given in the order's map.
        String shown = CarFinesTest.texts(offers.getWindow().getDecorView(), new ArrayList<>()).toString();
        assertTrue(shown, shown.contains("Страховая компания «Север»"));
    }

    @Test
    public void vinStepKeepsTheVinAndTheChassisSameAsIt() throws Exception {
        // The controller is kept so the step can be paused after it finishes. The VIN and chassis
        // are read from the shared request only after that pause.
        ActivityController<ActivityOsagoVin_> controller = Robolectric.buildActivity(ActivityOsagoVin_.class,
                ActivityOsagoVin_.builder(app()).get()).setup();
        ActivityOsagoVin_ screen = controller.get();
        ((EditText) screen.findViewById(R.id.etVin)).setText("XTA21180000000001");
        // btnChassisSame is tapped after the VIN is typed, and the test expects the chassis number
        // to equal the VIN.
        screen.findViewById(R.id.btnChassisSame).performClick();
        screen.findViewById(R.id.fabNext).performClick();
        assertTrue(screen.isFinishing());
        controller.pause();
        Vehicle car = OsagoHelper.getInstance(app()).getLastCalc().getVehicle();
        assertEquals("XTA21180000000001", car.getVin());
        assertEquals("XTA21180000000001", car.getChassisNumber());
    }

    @Test
    public void addressStepWithoutTheHouseSaysSoAndStays() throws Exception {
        // Only the street is typed, so with the house empty the screen must stay open and show
        // OsagoAddressHouseMistake on tilHouse.
        ActivityOsagoOwnerAddress_ screen = Robolectric.buildActivity(ActivityOsagoOwnerAddress_.class,
                ActivityOsagoOwnerAddress_.newBuilder(app()).get()).setup().get();
        ((EditText) screen.findViewById(R.id.etStreet)).setText("Тверская");
        screen.findViewById(R.id.fabNext).performClick();
        assertEquals(false, screen.isFinishing());
        assertEquals(screen.getString(R.string.OsagoAddressHouseMistake),
                String.valueOf(((TextInputLayoutSis) screen.findViewById(R.id.tilHouse)).getError()));
    }

    @Test
    public void extraDataStepAsksTheOffersOfTheInsurersThatKnowTheCar() throws Exception {
        // Builds a full request with car, owner and contact data. The same three insurer ids are
        // put into both the vehicle's brand list and its model list of companies.
        CalculationRequest request = carGiven();
        ownerGiven();
        request.setPhone("89001234567");
        request.setMultidrive(1);
        request.setEmail("ivan@example.com");
        java.util.List<String> insurers = java.util.Arrays.asList("sever", "vector", "yug");
        request.getVehicle().getCompaniesMarkList().addAll(insurers);
        request.getVehicle().getCompaniesModelList().addAll(insurers);
        ActivityOsagoAdvInfo_ screen = Robolectric.buildActivity(ActivityOsagoAdvInfo_.class,
                ActivityOsagoAdvInfo_.createIntentBuilder(app()).get()).setup().get();
        // ViewModelProvider on the screen returns the same OsagoCompanyViewModel the screen uses,
        // so the test can watch its answer.
        androidx.lifecycle.LiveData<?> companies = new androidx.lifecycle.ViewModelProvider(screen)
                .get(common.OsagoCompanyViewModel.class).companies();
        // Waits until that answer arrives with status 1 before pressing fabNext, for at most 20 s.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Object answer = companies.getValue();
            if (answer != null && ((main.java.org.fenromex.utils.osago.company.OsagoCompanyAnswer) answer).getStatus() == 1) break;
        }
        // One more looper pass after status 1 lets the screen handle the answer before the tap.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        screen.findViewById(R.id.fabNext).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertNotNull(CarFinesTest.texts(screen.getWindow().getDecorView(), new ArrayList<>()).toString(), next);
        assertEquals(org.fenromex.ui.activity.osago.ActivityOsagoOffer.class.getName(), next.getComponent().getClassName());
        // offer_ids must contain at least one of the three insurers; offersScreen then waits for
        // three offers, one per insurer.
        assertTrue(((java.util.Set<?>) next.getSerializableExtra("offer_ids")).contains("sever"));
        // Each insurer is asked for its own offer.
        org.fenromex.ui.activity.osago.ActivityOsagoOffer offers = offersScreen(next, 3);
        String shown = CarFinesTest.texts(offers.getWindow().getDecorView(), new ArrayList<>()).toString();
        assertEquals(shown, 3, offers.getOffers().size());
    }

    @Test
    public void specifyStepListsTheInsurerThatDidNotFindTheCarAndOpensItsBrandList() throws Exception {
        // The added insurer entry is the one the specify step lists with the brand-not-found
        // label; tapping that row must start the brand list with that insurer's id in
        // autoCompanyID.
        carGiven().getVehicle().getOsagoAutoCompany().add(
                new OsagoAutoCompany("vector", "Страховой дом «Вектор»", "", "", "", "", true, ""));
        ActivityOsagoSpecifyAuto_ screen = Robolectric.buildActivity(ActivityOsagoSpecifyAuto_.class,
                ActivityOsagoSpecifyAuto_.builder(app()).get()).setup().get();
        clickRow(waitForText(screen, screen.getString(R.string.OsagoAutoSpecifyMarkNotFound)));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityOsagoCar_.class.getName(), next.getComponent().getClassName());
        assertEquals("vector", next.getStringExtra("autoCompanyID"));
    }

    @Test
    public void policyListShowsTheServersAnswersAndItsEmptyRowOpensTheInsurancePage() throws Exception {
        // The application-id set from OsagoHelper is changed in place, and the id is removed in
        // finally, so tests after this one see the set as it was even when an assertion fails.
        java.util.Set<String> ids = OsagoHelper.getInstance(app()).getApplicationIds();
        ids.add("a7f3c2e1-0001");
        try {
            ActivityInsuranceList_ screen = Robolectric.buildActivity(ActivityInsuranceList_.class,
                    ActivityInsuranceList_.createIntentBuilder(app()).get()).setup().get();
            // The server's answer for that id has status 1 and the list holds one row, the
            // empty-state row. Its btnStartOsago opens MainActivity with open_page 3 and finishes
            // the list.
            waitForText(screen, "У вас пока нет полисов");
            assertEquals(1, screen.insappPolicyModel.getPolicyAnswers().getValue().get(0).getStatus());
            assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) screen.findViewById(R.id.rvPolices)).getAdapter().getItemCount());
            screen.findViewById(R.id.btnStartOsago).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            assertEquals(org.fenromex.ui.activity.MainActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(3, next.getIntExtra("open_page", 0));
            assertTrue(screen.isFinishing());
        } finally {
            ids.remove("a7f3c2e1-0001");
        }
    }

    @Test
    public void policyListUnderTechWorksOpensTheTechWorksScreenWithoutAsking() throws Exception {
        ActivityController<ActivityInsuranceList_> controller = Robolectric.buildActivity(ActivityInsuranceList_.class,
                ActivityInsuranceList_.createIntentBuilder(app()).get());
        // Checked a moment ago: the server is down for maintenance. Written to the preferences of
        // the application the screen's view model holds (androidx keeps its factory, with the first
        // test's application, across Robolectric's fresh applications).
        TechWorkViewModel techWorks = new androidx.lifecycle.ViewModelProvider(controller.get()).get(TechWorkViewModel.class);
        // Marks the server as down before setup runs, so the screen finds that status as it is
        // created.
        TechWorkViewModel.saveServerStatus(PreferenceManager.getDefaultSharedPreferences(techWorks.getApplication()), false, "Профилактика");
        try {
            ActivityInsuranceList_ screen = controller.setup().get();
            Intent next = null;
            // Polls until the list starts an activity, for at most 20 s; the activity is expected
            // to be ActivityTechWorks.
            for (long end = System.currentTimeMillis() + 20000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                next = shadowOf(screen).getNextStartedActivity();
            }
            assertNotNull(CarFinesTest.texts(screen.getWindow().getDecorView(), new ArrayList<>()).toString(), next);
            assertEquals(org.fenromex.ui.activity.ActivityTechWorks.class.getName(), next.getComponent().getClassName());
            assertTrue(screen.isFinishing());
            // No payment request is made: the payment LiveData is still empty after the screen
            // moved on.
            assertEquals(null, screen.osagoPayViewModel.getPaymentLiveData().getValue());
        } finally {
            // Up again for the tests after this one, which share that application.
            TechWorkViewModel.saveServerStatus(PreferenceManager.getDefaultSharedPreferences(techWorks.getApplication()), true, "");
        }
    }
}
