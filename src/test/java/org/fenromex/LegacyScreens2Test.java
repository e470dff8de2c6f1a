package org.fenromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.google.gson.Gson;
import common.GibddLetterEvent;
import common.KaskoStorage;
import de.greenrobot.event.EventBus;
import com.google.android.material.textfield.TextInputLayout;
import java.util.function.BooleanSupplier;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import main.java.org.fenromex.data.kasco.item.KaskoCompany;
import main.java.org.fenromex.ui.ActivityInsureCall_;
import main.java.org.fenromex.ui.ActivityInsureDetails_;
import main.java.org.fenromex.ui.ActivityInsureDriver_;
import main.java.org.fenromex.ui.ActivityInsureFirst_;
import main.java.org.fenromex.ui.ActivityInsureList_;
import android.app.Activity;
import android.os.Looper;
import android.widget.Spinner;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import java.time.Duration;
import main.java.org.fenromex.ui.ActivityStatementInit_;
import org.fenromex.stubserver.KaskoServer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import main.java.org.fenromex.ui.PaidFinesDetailsActivity_;
import org.fenromex.data.items.doc_info.DocInfo;
import org.fenromex.data.items.fine.MyFineInfo;
import org.fenromex.data.items.fine.PaidFine;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** More screens of the app's older version that have no current twin, each opened with the input its intent builder takes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LegacyScreens2Test {

    private static final String ORDER = "18810177230101000001";

    @BeforeClass
    public static void startServer() throws Exception {
        new FinesServerListener().testRunStarted(null);
    }

    /** A paid fine as the payment history gives it; its letter to the traffic police in the given state. */
    private static PaidFine paidFine(String letter) {
        return new Gson().fromJson("{\"id\":\"g1\",\"order\":\"" + ORDER + "\",\"order_date\":\"1700000000\","
                + "\"fine_date\":1699000000,\"koap\":\"12.9 ч.2\",\"amount\":\"500\",\"full_amount\":\"1000\","
                + "\"sale_now\":\"1\",\"paid_amount\":\"500\",\"payment_date\":\"1700100000\",\"division\":\"ОБ ДПС\","
                + "\"status\":2,\"statusesFull\":[{\"id\":\"1\",\"label\":\"Платёж принят\",\"icon\":\"done\"},"
                + "{\"id\":\"5\",\"label\":\"Платёж отменён\",\"description\":\"Банк вернул платёж\",\"icon\":\"cancel\"}],"
                + "\"gibdd_letter\":" + letter + "}", PaidFine.class);
    }

    private static PaidFinesDetailsActivity_ open(PaidFine fine) {
        Intent intent = PaidFinesDetailsActivity_.createIntentBuilder(RuntimeEnvironment.getApplication())
                .setPaidFine(fine).setDocInfo(new DocInfo("2", "77АА123456", "Моя машина")).get();
        return Robolectric.buildActivity(PaidFinesDetailsActivity_.class, intent).setup().get();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void paidFineShowsItsPaymentAndStatusesAndSendsALetterForItsOrder() {
        PaidFinesDetailsActivity_ screen = open(paidFine("{\"status\":0}"));
        assertEquals("Моя машина", text(screen, R.id.toolbar_title));
        assertEquals(screen.getString(R.string.FinesHistoryPaidBySTS, "77АА123456"), text(screen, R.id.tvCarSts));
        assertEquals(screen.getString(R.string.my_fines_currency_format, "500"), text(screen, R.id.amount));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutDiscount).getVisibility());
        assertEquals("оплачен", text(screen, R.id.tvFinesProcess));
        assertTrue(text(screen, R.id.tvFinesPayInfo).startsWith("Платёж " + screen.getString(R.string.my_fines_currency_format, "500")));
        assertEquals(ORDER, text(screen, R.id.decreeId));
        assertEquals(2, ((LinearLayout) screen.findViewById(R.id.finesPaidStatusLayout)).getChildCount());
        // A cancelled payment offers a refund request.
        assertEquals(screen.getString(R.string.FinesCancelStatusDesc), text(screen, R.id.tvGetReceiptAndOrder));
        assertEquals(View.GONE, screen.findViewById(R.id.tvGibddOrderInfo).getVisibility());

        screen.findViewById(R.id.layoutSendGibddOrder).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityStatementInit_.class.getName(), next.getComponent().getClassName());
        assertEquals(ORDER, next.getStringExtra("fineUID"));
    }

    @Test
    public void onlyTheLetterOfThisFineChangesTheScreenAndItsAnswerIsShown() {
        PaidFinesDetailsActivity_ screen = open(paidFine("{\"status\":0}"));
        EventBus.getDefault().post(new GibddLetterEvent("18810177230101000002", new MyFineInfo.GibddLetter(1, "77-1", 0, "")));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutSendGibddOrder).getVisibility());

        EventBus.getDefault().post(new GibddLetterEvent(ORDER, new MyFineInfo.GibddLetter(1, "77-1", 0, "")));
        assertEquals(View.GONE, screen.findViewById(R.id.layoutSendGibddOrder).getVisibility());
        assertTrue(text(screen, R.id.tvGibddOrderInfo).startsWith("Заявление №77-1 отправлено в ГИБДД"));

        EventBus.getDefault().post(new GibddLetterEvent(ORDER, new MyFineInfo.GibddLetter(2, "77-1", 0, "Штраф отменён")));
        assertEquals(View.GONE, screen.findViewById(R.id.tvGibddOrderInfo).getVisibility());
        screen.findViewById(R.id.layoutGibddAnswer).performClick();
        AlertDialog answer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Штраф отменён", ((TextView) answer.findViewById(android.R.id.message)).getText().toString());
    }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) throw new AssertionError(what);
            ShadowLooper.idleMainLooper();
        }
    }

    private static ActivityInsureCall_ openCall(String requestId) {
        Intent intent = ActivityInsureCall_.intentBuilder(RuntimeEnvironment.getApplication()).withRequestId(requestId).get();
        return Robolectric.buildActivity(ActivityInsureCall_.class, intent).setup().get();
    }

    @Test
    public void kaskoCallBackChecksItsFieldsAndSendsTheRequest() throws Exception {
        ActivityInsureCall_ screen = openCall("k-1001");
        assertEquals(screen.getString(R.string.InsurePhoneTitle), String.valueOf(screen.getTitle()));
        TextView phone = screen.findViewById(R.id.etPhone);
        phone.setText("+7(916)123-45");
        screen.findViewById(R.id.btnCall).performClick();
        assertEquals(screen.getString(R.string.InsurePhonePhoneError), String.valueOf(((TextInputLayout) screen.findViewById(R.id.tilMail)).getError()));
        assertEquals(screen.getString(R.string.InsurePhoneNameError), String.valueOf(((TextInputLayout) screen.findViewById(R.id.tilName)).getError()));

        phone.setText("+7(916)123-45-67");
        ((TextView) screen.findViewById(R.id.etName)).setText("Пётр");
        screen.findViewById(R.id.btnCall).performClick();
        await("call back sent", () -> screen.findViewById(R.id.layoutMessageSend).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.btnCall).getVisibility());
        assertEquals("79161234567", KaskoServer.callRequested("k-1001"));
    }

    @Test
    public void kaskoCallBackForAnUnknownRequestShowsTheServersText() throws Exception {
        ActivityInsureCall_ screen = openCall("k-9999");
        ((TextView) screen.findViewById(R.id.etPhone)).setText("+7(916)123-45-67");
        ((TextView) screen.findViewById(R.id.etName)).setText("Пётр");
        screen.findViewById(R.id.btnCall).performClick();
        await("error shown", () -> screen.findViewById(R.id.btnCall).getVisibility() == View.VISIBLE);
        assertEquals("Заявка не найдена. Рассчитайте КАСКО ещё раз", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.layoutMessageSend).getVisibility());
    }

    private static KaskoCompany company(String name, String price, String rate) {
        KaskoCompany company = new KaskoCompany();
        company.setCompanyName(name);
        company.setServiceProgram("Полное КАСКО");
        company.setKaskoValue(price);
        company.setKaskoRate(rate);
        return company;
    }

    @Test
    public void kaskoOfferDetailsPageThroughTheOffersAndOrderACallForTheRequest() {
        ArrayList<KaskoCompany> offers = new ArrayList<>();
        offers.add(company("Страховая А", "85000", "4.2"));
        offers.add(company("Страховая Б", "91000", "4.5"));
        offers.add(company("Страховая В", "99000", "4.9"));
        Intent intent = ActivityInsureDetails_.builder(RuntimeEnvironment.getApplication())
                .withKaskoCompanies(offers).withCurPosition(1).withRequestId("k-1002").get();
        ActivityInsureDetails_ screen = Robolectric.buildActivity(ActivityInsureDetails_.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(R.string.InsureDetailsTitle), text(screen, R.id.toolbar_title));
        View shown = null;
        for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
            if (page.isResumed() && page.getUserVisibleHint()) shown = page.getView();
        }
        assertEquals("2 из 3", ((TextView) shown.findViewById(R.id.tvKaskoNumber)).getText().toString());
        assertEquals("Страховая Б", ((TextView) shown.findViewById(R.id.tvCompanyName)).getText().toString());
        assertTrue(((TextView) shown.findViewById(R.id.tvCompanyPrice)).getText().toString().endsWith("₽, 4.5 %"));

        screen.findViewById(R.id.btnInsuranceCall).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityInsureCall_.class.getName(), next.getComponent().getClassName());
        assertEquals("k-1002", next.getStringExtra("requestId"));
    }

    /** Picks the item with this text in a spinner, as a tap in its list does. */
    private static void choose(Activity screen, int id, String item) {
        Spinner spinner = screen.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return;
            }
        }
        throw new AssertionError(item + " is not offered");
    }

    /** The calculator's first step with a Lada Granta 1.6 AT of 2019 chosen in its spinners. */
    private static ActivityInsureFirst_ firstStepWithCar() throws Exception {
        // A new calculation: the calculator keeps the last car and drivers.
        KaskoStorage.getInstance(RuntimeEnvironment.getApplication()).clear(RuntimeEnvironment.getApplication());
        ActivityInsureFirst_ first = Robolectric.buildActivity(ActivityInsureFirst_.class,
                ActivityInsureFirst_.builder(RuntimeEnvironment.getApplication()).get()).setup().get();
        await("marks loaded", () -> first.findViewById(R.id.autoLayout).getVisibility() == View.VISIBLE);
        choose(first, R.id.spinnerAutoBrand, "Лада");
        choose(first, R.id.spinnerYear, "2019");
        // The year's first model is fetched at once: its answer must not come after the chosen model's.
        await("first model loaded", () -> first.findViewById(R.id.spinnerModel).isEnabled()
                && first.findViewById(R.id.spinnerModification).getVisibility() == View.VISIBLE);
        choose(first, R.id.spinnerModel, "Гранта");
        await("modifications loaded", () -> ((Spinner) first.findViewById(R.id.spinnerModification)).getCount() == 3);
        choose(first, R.id.spinnerModification, "1.6 AT");
        return first;
    }

    @Test
    public void kaskoCalculatorFindsOffersForTheChosenCarAndDriver() throws Exception {
        ActivityInsureFirst_ first = firstStepWithCar();
        // One transmission, fuel, body and power follow on their own, and the usual price fills in.
        assertEquals("720000", text(first, R.id.etPrice).replaceAll("\\D", ""));
        first.findViewById(R.id.btnInsuranceFind).performClick();
        Intent toDriver = shadowOf(first).getNextStartedActivity();
        assertEquals(ActivityInsureDriver_.class.getName(), toDriver.getComponent().getClassName());

        // Sent as a phone sends it (parcelled): the driver step gets its own copy of the car, which the first step's later
        // spinner callbacks do not change.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        toDriver.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        toDriver = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        ActivityInsureDriver_ driver = Robolectric.buildActivity(ActivityInsureDriver_.class, toDriver).setup().get();
        assertTrue(text(driver, R.id.tvAutoInfo).startsWith("Лада Гранта"));
        driver.findViewById(R.id.btnInsuranceFind).performClick();
        await("offers found", () -> shadowOf(driver).peekNextStartedActivity() != null);
        Intent toList = shadowOf(driver).getNextStartedActivity();
        assertEquals(ActivityInsureList_.class.getName(), toList.getComponent().getClassName());

        ActivityInsureList_ list = Robolectric.buildActivity(ActivityInsureList_.class, toList).setup().get();
        assertEquals("3 компании для Лада Гранта", String.valueOf(((Toolbar) list.findViewById(R.id.my_awesome_toolbar)).getTitle()));
        RecyclerView offers = list.findViewById(R.id.rvKaskoCompany);
        offers.measure(0, 0);
        offers.layout(0, 0, 1000, 2000);
        assertEquals(3, offers.getAdapter().getItemCount());
        offers.getChildAt(1).performClick();
        Intent toDetails = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityInsureDetails_.class.getName(), toDetails.getComponent().getClassName());
        assertEquals(1, toDetails.getIntExtra("curPosition", -1));
    }

    @Test
    public void kaskoDriverStepLetsTheUserAddADriver() throws Exception {
        ActivityInsureFirst_ first = firstStepWithCar();
        first.findViewById(R.id.btnInsuranceFind).performClick();
        ActivityInsureDriver_ driver = Robolectric.buildActivity(ActivityInsureDriver_.class,
                shadowOf(first).getNextStartedActivity()).setup().get();
        View add = driver.findViewById(R.id.addDriverLayout);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        assertEquals(2, ((ViewGroup) driver.findViewById(R.id.layoutDriverInfo)).getChildCount());
    }

    @Test
    public void kaskoCalculatorAsksForTheCarsPrice() throws Exception {
        ActivityInsureFirst_ first = firstStepWithCar();
        ((TextView) first.findViewById(R.id.etPrice)).setText("0");
        first.findViewById(R.id.btnInsuranceFind).performClick();
        assertEquals(first.getString(R.string.InsureFirstMistakePrice),
                String.valueOf(((TextInputLayout) first.findViewById(R.id.tilAutoPrice)).getError()));
        assertEquals(null, shadowOf(first).getNextStartedActivity());
    }
}
