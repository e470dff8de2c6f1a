/*
 * Opens older activities under Robolectric, each from the intent its own builder produces, and
 * checks what they show, which screen they start next and what they store. All tests share one
 * fines server, started once before the class, and a FinesHelper.instance that is cleared before
 * each test. Screens that wait on a server answer on other threads, so tests poll with await or
 * shownFines, which idle the main looper between checks for up to 20 seconds. Multi-step flows
 * take each next intent from the shadow activity and build the following screen from it.
 * PurchaseScreen and ShadowAppMetrica replace the billing base and the analytics calls.
 */
package org.fenromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;
import com.google.android.material.textfield.TextInputLayout;
import common.AdsStatus;
import common.IabHelper;
import common.PollPrefs;
import org.fenromex.activities.ActivityWithIAB;
import main.java.org.fenromex.ui.ActivityChangeAuto_;
import main.java.org.fenromex.ui.ActivityChangeDriver_;
import main.java.org.fenromex.ui.ActivityCompetitionShare_;
import main.java.org.fenromex.ui.ActivityStatementFinish_;
import main.java.org.fenromex.ui.ActivityStatementInit_;
import main.java.org.fenromex.ui.ActivityStatementMail_;
import main.java.org.fenromex.ui.ActivityStatementSend_;
import main.java.org.fenromex.ui.ConsultantActivity;
import main.java.org.fenromex.ui.PollNotPayActivity_;
import app.core.FinesHelper;
import org.fenromex.data.MyFinesUserData;
import org.fenromex.data.items.doc_info.DocInfo;
import org.fenromex.data.items.doc_info.DocInfoAdv;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.fenromex.stubserver.StatementServer;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import android.app.Activity;
import io.appmetrica.analytics.AppMetrica;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import android.widget.LinearLayout;
import androidx.appcompat.app.AlertDialog;
import com.google.gson.Gson;
import common.GibddLetterEvent;
import common.KaskoStorage;
import de.greenrobot.event.EventBus;
import androidx.fragment.app.Fragment;
import main.java.org.fenromex.data.kasco.item.KaskoCompany;
import main.java.org.fenromex.ui.ActivityInsureCall_;
import main.java.org.fenromex.ui.ActivityInsureDetails_;
import main.java.org.fenromex.ui.ActivityInsureDriver_;
import main.java.org.fenromex.ui.ActivityInsureFirst_;
import main.java.org.fenromex.ui.ActivityInsureList_;
import android.os.Looper;
import android.widget.Spinner;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import java.time.Duration;
import org.fenromex.stubserver.KaskoServer;
import main.java.org.fenromex.ui.PaidFinesDetailsActivity_;
import org.fenromex.data.items.fine.MyFineInfo;
import org.fenromex.data.items.fine.PaidFine;
import android.widget.ExpandableListView;
import org.fenromex.data.items.koap.Region;
import org.fenromex.ui.RegionDetailsForm;
import java.util.concurrent.TimeUnit;
import main.java.org.reactivephone.ui.MyFinesRequestCarActivity;
import main.java.org.reactivephone.ui.MyFinesRequestDriverActivity;

/** Screens of the app's older version that have no current twin, each opened with the input its intent builder takes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LegacyScreensTest {

    /**
     * Runs once for the whole class, so the server is listening before any activity here is built,
     * including the fines request screens at the end; testRunStarted is called directly with a
     * null run description.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        new FinesServerListener().testRunStarted(null);
    }

    /**
     * FinesHelper.instance is static state; clearing it before every test keeps one test's screen
     * from seeing the instance an earlier test left behind.
     */
    @Before
    public void resetFines() {
        FinesHelper.instance = null;
    }

    /**
     * Position 0 resolves to the only stored driver. The five-digit licence "77001" must set the
     * mistake error and keep the activity open. "7700 654321", which contains a space, must be
     * accepted, and the assertion expects it stored as "7700654321".
     */
    @Test
    public void changeDriverShowsTheStoredLicenceRejectsAShortOneAndSavesANewOne() {
        MyFinesUserData.saveDriver(RuntimeEnvironment.getApplication(), DocInfoAdv.createDriver("7700123456", "Иван", -1));
        Intent intent = ActivityChangeDriver_.createStarter(RuntimeEnvironment.getApplication()).setPosition(0).get();
        // setup() drives create, start, resume and visible, so the fields are already filled from
        // storage when they are read just below.
        ActivityChangeDriver_ screen = Robolectric.buildActivity(ActivityChangeDriver_.class, intent).setup().get();
        TextView licence = screen.findViewById(R.id.driverLicense);
        assertEquals("7700123456", licence.getText().toString());
        assertEquals("Иван", ((TextView) screen.findViewById(R.id.etDriverName)).getText().toString());
        licence.setText("77001");
        // clickMenuItem goes through the activity's options-item handling, as a tap on the
        // toolbar's save action would.
        shadowOf(screen).clickMenuItem(R.id.save);
        assertEquals(screen.getString(R.string.my_fines_form_request_driver_mistake),
                String.valueOf(((TextInputLayout) screen.findViewById(R.id.tilDriverLicense)).getError()));
        assertFalse(screen.isFinishing());
        licence.setText("7700 654321");
        shadowOf(screen).clickMenuItem(R.id.save);
        assertTrue(screen.isFinishing());
        // The record is read back through getDriverIndex for position 0, the same position the
        // screen was opened with, so the check covers the record the screen edited.
        assertEquals("7700654321", MyFinesUserData.loadDriver(RuntimeEnvironment.getApplication(),
                MyFinesUserData.getDriverIndex(RuntimeEnvironment.getApplication(), 0)).getNumber());
    }

    /**
     * Only the STS number is edited; the name is asserted after saving to show that the save keeps
     * the car's other fields.
     */
    @Test
    public void changeAutoShowsTheStoredCarAndSavesItsNewSts() {
        MyFinesUserData.saveCar(RuntimeEnvironment.getApplication(),
                new DocInfoAdv(DocInfo.DOC_STS_TYPE, "77АА123456", "Моя машина", "А123ВС", "77", "", false, 0, ""), false);
        Intent intent = ActivityChangeAuto_.intentBuilder(RuntimeEnvironment.getApplication()).withPosition(0).get();
        ActivityChangeAuto_ screen = Robolectric.buildActivity(ActivityChangeAuto_.class, intent).setup().get();
        TextView sts = screen.findViewById(R.id.certificateID);
        assertEquals("77АА123456", sts.getText().toString());
        assertEquals("Моя машина", ((TextView) screen.findViewById(R.id.etCarName)).getText().toString());
        sts.setText("77ВВ654321");
        shadowOf(screen).clickMenuItem(R.id.save);
        assertTrue(screen.isFinishing());
        DocInfoAdv car = MyFinesUserData.loadCar(RuntimeEnvironment.getApplication(),
                MyFinesUserData.getCarIndex(RuntimeEnvironment.getApplication(), 0));
        assertEquals("77ВВ654321", car.getNumber());
        assertEquals("Моя машина", car.getName());
    }

    /** Runs the main looper until the condition holds (the stand-in server answers on its own threads). */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Checks the condition first, so nothing is idled if it already holds. Otherwise it fails
        // with the given message once 20 seconds have passed, or idles the main looper to deliver
        // posted results and sleeps 50 ms before checking again.
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) throw new AssertionError(what);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so each call returns the
     * following start, and null when nothing new was started.
     */
    private static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Follows one fine through intro, captcha, sent and mail screens, checking the class of every
     * intent before building the next screen from it.
     */
    @Test
    public void statementGoesFromItsIntroThroughTheCaptchaToTheAnswerByMail() throws Exception {
        String fine = "18810177230000000001";
        ActivityStatementInit_ intro = Robolectric.buildActivity(ActivityStatementInit_.class,
                ActivityStatementInit_.intentBuilder(RuntimeEnvironment.getApplication()).setFineUid(fine).get()).setup().get();
        assertEquals("Заявление в ГИБДД", intro.getSupportActionBar().getTitle().toString());
        // The tap starts the captcha screen at once, so the intent can be taken without waiting.
        intro.findViewById(R.id.btnMakeStatement).performClick();
        Intent toCaptcha = next(intro);
        assertEquals(ActivityStatementFinish_.class.getName(), toCaptcha.getComponent().getClassName());

        ActivityStatementFinish_ captcha = Robolectric.buildActivity(ActivityStatementFinish_.class, toCaptcha).setup().get();
        // The captcha comes from StatementServer on another thread; the image is checked only
        // after the loading view is gone.
        await("the captcha was not loaded", () -> captcha.findViewById(R.id.captcha_loading).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, captcha.findViewById(R.id.captchaImage).getVisibility());
        TextView input = captcha.findViewById(R.id.captcha);
        // Chooses an answer that can never match: "11111" if the server's captcha text happens to
        // be "00000", otherwise "00000". The first send is therefore always wrong.
        input.setText("00000".equals(StatementServer.captchaText(fine)) ? "11111" : "00000");
        captcha.findViewById(R.id.requestButton).performClick();
        // The wrong-code message arrives as an AppCompat alert; its text is read from the standard
        // message view.
        await("the wrong captcha was not told", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()
                        .toString().equals("Неверно введён код с картинки"));
        // StatementServer.captchaText gives the expected answer for this fine, so the second send
        // passes the captcha check.
        input.setText(StatementServer.captchaText(fine));
        captcha.findViewById(R.id.requestButton).performClick();
        // A one-element array lets the lambda store the intent. next consumes it, so it must be
        // kept at the moment it is first non-null.
        Intent[] toSent = new Intent[1];
        await("the letter was not sent", () -> (toSent[0] = next(captcha)) != null);
        assertEquals(ActivityStatementSend_.class.getName(), toSent[0].getComponent().getClassName());

        ActivityStatementSend_ sent = Robolectric.buildActivity(ActivityStatementSend_.class, toSent[0]).setup().get();
        // The answer-by-mail button starts the mail screen directly.
        sent.findViewById(R.id.btnEmailAnswer).performClick();
        Intent toMail = next(sent);
        assertEquals(ActivityStatementMail_.class.getName(), toMail.getComponent().getClassName());

        ActivityStatementMail_ mail = Robolectric.buildActivity(ActivityStatementMail_.class, toMail).setup().get();
        assertEquals("Ответ на заявление", mail.getSupportActionBar().getTitle().toString());
        ((TextView) mail.findViewById(R.id.etMail)).setText("driver@example.ru");
        mail.findViewById(R.id.btnGetReceipt).performClick();
        // Sending the address completes asynchronously; success is detected by the latest toast's
        // text.
        await("the address was not taken", () -> "Заявление отправлено".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The VK row must start a chooser that wraps an intent carrying only the hashtag. The
     * conditions link must open BrowserActivity.
     */
    @Test
    public void competitionShareShowsItsStepsSharesTheHashtagAndOpensItsConditions() {
        ActivityCompetitionShare_ screen = Robolectric.buildActivity(ActivityCompetitionShare_.class,
                ActivityCompetitionShare_.createStarter(RuntimeEnvironment.getApplication()).get()).setup().get();
        assertEquals("Конкурс", screen.getSupportActionBar().getTitle().toString());
        assertEquals("Опубликуйте пост с хештегом #безштрафов",
                ((TextView) screen.findViewById(R.id.tvCompetitionThirdStep)).getText().toString());
        screen.findViewById(R.id.layoutVk).performClick();
        Intent share = next(screen);
        // A chooser keeps the real share intent in EXTRA_INTENT; its EXTRA_TEXT is read from that
        // inner intent, not from the chooser.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("#безштрафов", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        screen.findViewById(R.id.tvCompetitionsConditions).performClick();
        Intent conditions = next(screen);
        assertEquals(org.fenromex.ui.activity.BrowserActivity.class.getName(), conditions.getComponent().getClassName());
    }

    /** A screen on the older in-app purchase base: it shows the billing's dialogs as plain alerts. */
    public static class PurchaseScreen extends ActivityWithIAB {
        /**
         * Shows billing messages as a plain AppCompat alert, so latestDialogText can read them
         * from android.R.id.message.
         */
        @Override
        protected void showDialog(int titleResId, int messageResId) {
            new androidx.appcompat.app.AlertDialog.Builder(this).setTitle(titleResId).setMessage(messageResId).show();
        }

        /**
         * A no-op: nothing is refreshed when the base calls it.
         */
        @Override
        protected void refreshAds(android.content.Context context) {
        }

        @Override
        public String getScreenName() {
            return "Покупки";
        }
    }

    /**
     * Throws a NullPointerException if no dialog has been shown yet, because getLatestDialog then
     * returns null.
     */
    private static String latestDialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * First, with billing unavailable, a purchase attempt reports that purchases are unavailable.
     * A query with nothing owned reports that no purchases were found, and ads stay on. Then, with
     * IabHelper marked as owning the purchase, a query restores it and turns ads off.
     */
    @Test
    public void disablingAdsIsUnpaidUnlessTheAccountOwnsThePurchase() {
        PurchaseScreen screen = Robolectric.buildActivity(PurchaseScreen.class).setup().get();
        screen.buyDisableAds(null);
        assertEquals("Покупки в приложении сейчас недоступны", latestDialogText());
        screen.queryInventory();
        assertEquals("Покупки на этом аккаунте не найдены", latestDialogText());
        assertTrue(AdsStatus.isAdsEnabled(screen));
        try {
            // setOwned is static; the finally block resets it, so later tests in the same JVM see
            // no owned purchase even when an assertion here fails.
            IabHelper.setOwned(true);
            screen.queryInventory();
            // Idled so that any result posted to the main thread has run before the dialog and the
            // ads flag are read.
            ShadowLooper.idleMainLooper();
            assertEquals("Покупки восстановлены, реклама отключена", latestDialogText());
            assertFalse(AdsStatus.isAdsEnabled(screen));
        } finally {
            IabHelper.setOwned(false);
        }
    }

    /**
     * The address is built from the fines.api.base system property. Right after setup the URL has
     * been handed to the WebView, but the view stays hidden behind the progress indicator.
     */
    @Test
    public void consultantArticleLoadsItsAddressBehindTheProgress() {
        String url = System.getProperty("fines.api.base") + "consultant/article#st12.9";
        ConsultantActivity screen = Robolectric.buildActivity(ConsultantActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConsultantActivity.class).putExtra("url", url)).setup().get();
        assertEquals("Консультант", screen.getSupportActionBar().getTitle().toString());
        WebView web = screen.findViewById(R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progress).getVisibility());
    }

    /**
     * Sets both poll flags first, so the assertions at the end show that closing the screen
     * cleared them.
     */
    @Test
    public void pollOtherReasonFollowsItsTextAndClosingResetsThePoll() {
        PollPrefs prefs = new PollPrefs(RuntimeEnvironment.getApplication());
        prefs.pollPending().put(true);
        prefs.pollReady().put(true);
        ActivityController<PollNotPayActivity_> controller = Robolectric.buildActivity(PollNotPayActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), PollNotPayActivity_.class).putExtra("from", "Штраф")).setup();
        PollNotPayActivity_ screen = controller.get();
        CheckBox other = screen.findViewById(R.id.pollOtherCheck);
        TextView otherText = screen.findViewById(R.id.pollOtherText);
        // Typing text checks the other-reason box and clearing the text unchecks it; the box
        // follows its text field.
        otherText.setText("Жду скидку");
        assertTrue(other.isChecked());
        otherText.setText("");
        assertFalse(other.isChecked());
        screen.findViewById(R.id.send).performClick();
        assertTrue(screen.isFinishing());
        // The flags are checked only after pause, stop and destroy, so the test accepts the reset
        // happening anywhere up to destruction.
        controller.pause().stop().destroy();
        assertFalse(prefs.pollPending().get());
        assertFalse(prefs.pollReady().get());
    }

    /** Keeps the events that the app hands to AppMetrica, each with its attributes in key order. */
    @Implements(AppMetrica.class)
    public static class ShadowAppMetrica {
        /**
         * Static and shared by every test that uses the shadow; it is never cleared automatically,
         * so a test must clear it before the calls it checks.
         */
        static final List<String> events = new ArrayList<>();

        /**
         * Replaces AppMetrica.reportEvent(String, Map) only in tests that list this class in their
         * Config shadows. The attributes are copied into a TreeMap, so keys print in natural
         * String order. Latin "From" sorts before the Cyrillic keys, as in "{From=Штраф,
         * Причина=…}".
         */
        @Implementation
        protected static void reportEvent(String name, Map<String, Object> attributes) {
            events.add(name + " " + new TreeMap<>(attributes));
        }
    }

    /**
     * One ticked reason plus typed text must give two events in that order: the fee reason with
     * the From attribute, then the other reason with its comment.
     */
    @Test
    @Config(shadows = ShadowAppMetrica.class)
    public void pollAnswersAreReportedToAppMetrica() {
        PollNotPayActivity_ screen = Robolectric.buildActivity(PollNotPayActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), PollNotPayActivity_.class).putExtra("from", "Штраф")).setup().get();
        ((CheckBox) screen.findViewById(R.id.pollFee)).setChecked(true);
        ((TextView) screen.findViewById(R.id.pollOtherText)).setText("Жду скидку");
        // Cleared right before the send, so events reported while the screen was being built are
        // not compared.
        ShadowAppMetrica.events.clear();
        screen.findViewById(R.id.send).performClick();
        assertEquals(List.of("Опрос/Почему не оплатили штраф/Причина {From=Штраф, Причина=Высокая комиссия}",
                "Опрос/Почему не оплатили штраф/Другая причина {From=Штраф, Комментарий=Жду скидку}"), ShadowAppMetrica.events);
    }

    // More screens of the app's older version that have no current twin, each opened with the input its intent builder takes.

    private static final String ORDER = "18810177230101000001";

    /** A paid fine as the payment history gives it; its letter to the traffic police in the given state. */
    private static PaidFine paidFine(String letter) {
        // The letter argument is spliced in as raw JSON, so callers pass an object such as
        // {"status":0}. statusesFull has two entries, the second one cancelled, which drives the
        // refund text and the two status rows the tests count.
        return new Gson().fromJson("{\"id\":\"g1\",\"order\":\"" + ORDER + "\",\"order_date\":\"1700000000\","
                + "\"fine_date\":1699000000,\"koap\":\"12.9 ч.2\",\"amount\":\"500\",\"full_amount\":\"1000\","
                + "\"sale_now\":\"1\",\"paid_amount\":\"500\",\"payment_date\":\"1700100000\",\"division\":\"ОБ ДПС\","
                + "\"status\":2,\"statusesFull\":[{\"id\":\"1\",\"label\":\"Платёж принят\",\"icon\":\"done\"},"
                + "{\"id\":\"5\",\"label\":\"Платёж отменён\",\"description\":\"Банк вернул платёж\",\"icon\":\"cancel\"}],"
                + "\"gibdd_letter\":" + letter + "}", PaidFine.class);
    }

    /**
     * Builds the details screen for a paid fine; the DocInfo gives the toolbar title and the STS
     * line the tests check. A second open overload, for Region, is chosen by argument type.
     */
    private static PaidFinesDetailsActivity_ open(PaidFine fine) {
        Intent intent = PaidFinesDetailsActivity_.createIntentBuilder(RuntimeEnvironment.getApplication())
                .setPaidFine(fine).setDocInfo(new DocInfo("2", "77АА123456", "Моя машина")).get();
        return Robolectric.buildActivity(PaidFinesDetailsActivity_.class, intent).setup().get();
    }

    /**
     * Casts the view to TextView, so an id that names another kind of view fails with a
     * ClassCastException.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Checks the car title and STS line, the amount, the discount block and the paid status. The
     * payment line must begin with "Платёж" and the formatted 500. It also checks the order
     * number, one row per status entry (two) and the cancelled payment's refund text.
     */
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
        // With the letter at status 0, the sent-letter info stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.tvGibddOrderInfo).getVisibility());

        // The send-letter row starts the statement intro for this fine, with the order number
        // passed as fineUID.
        screen.findViewById(R.id.layoutSendGibddOrder).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityStatementInit_.class.getName(), next.getComponent().getClassName());
        assertEquals(ORDER, next.getStringExtra("fineUID"));
    }

    /**
     * Posts letter events over EventBus. Each assertion follows its post directly, with no looper
     * idling, so the screen must handle an event during the post.
     */
    @Test
    public void onlyTheLetterOfThisFineChangesTheScreenAndItsAnswerIsShown() {
        PaidFinesDetailsActivity_ screen = open(paidFine("{\"status\":0}"));
        // The order number ends in 2 instead of 1, so this event belongs to another fine and must
        // leave the send row visible.
        EventBus.getDefault().post(new GibddLetterEvent("18810177230101000002", new MyFineInfo.GibddLetter(1, "77-1", 0, "")));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutSendGibddOrder).getVisibility());

        // For this fine's order, first argument 1 with number "77-1" hides the send row and shows
        // the sent-letter text with that number.
        EventBus.getDefault().post(new GibddLetterEvent(ORDER, new MyFineInfo.GibddLetter(1, "77-1", 0, "")));
        assertEquals(View.GONE, screen.findViewById(R.id.layoutSendGibddOrder).getVisibility());
        assertTrue(text(screen, R.id.tvGibddOrderInfo).startsWith("Заявление №77-1 отправлено в ГИБДД"));

        // First argument 2 with an answer text hides the sent-letter info. The answer row then
        // opens an alert holding that text.
        EventBus.getDefault().post(new GibddLetterEvent(ORDER, new MyFineInfo.GibddLetter(2, "77-1", 0, "Штраф отменён")));
        assertEquals(View.GONE, screen.findViewById(R.id.tvGibddOrderInfo).getVisibility());
        screen.findViewById(R.id.layoutGibddAnswer).performClick();
        AlertDialog answer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Штраф отменён", ((TextView) answer.findViewById(android.R.id.message)).getText().toString());
    }

    private static ActivityInsureCall_ openCall(String requestId) {
        Intent intent = ActivityInsureCall_.intentBuilder(RuntimeEnvironment.getApplication()).withRequestId(requestId).get();
        return Robolectric.buildActivity(ActivityInsureCall_.class, intent).setup().get();
    }

    /**
     * "+7(916)123-45" is too short, and the name is still empty, so one tap sets both errors; the
     * phone error is read from tilMail. After valid input the sent message replaces the button,
     * and KaskoServer records "79161234567", the digits of "+7(916)123-45-67".
     */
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

    /**
     * KaskoServer rejects request k-9999. Its text comes back as a toast, the call button is shown
     * again, and the sent message stays hidden.
     */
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

    /**
     * Fills only the fields the details and list screens display.
     */
    private static KaskoCompany company(String name, String price, String rate) {
        KaskoCompany company = new KaskoCompany();
        company.setCompanyName(name);
        company.setServiceProgram("Полное КАСКО");
        company.setKaskoValue(price);
        company.setKaskoRate(rate);
        return company;
    }

    /**
     * Three offers are opened at position 1, so the shown page must count "2 из 3" and carry the
     * second company's name, with a price ending in its 4.5 % rate.
     */
    @Test
    public void kaskoOfferDetailsPageThroughTheOffersAndOrderACallForTheRequest() {
        ArrayList<KaskoCompany> offers = new ArrayList<>();
        offers.add(company("Страховая А", "85000", "4.2"));
        offers.add(company("Страховая Б", "91000", "4.5"));
        offers.add(company("Страховая В", "99000", "4.9"));
        Intent intent = ActivityInsureDetails_.builder(RuntimeEnvironment.getApplication())
                .withKaskoCompanies(offers).withCurPosition(1).withRequestId("k-1002").get();
        ActivityInsureDetails_ screen = Robolectric.buildActivity(ActivityInsureDetails_.class, intent).setup().get();
        // Idled so the pager has attached and resumed its page fragments before they are searched.
        ShadowLooper.idleMainLooper();
        assertEquals(screen.getString(R.string.InsureDetailsTitle), text(screen, R.id.toolbar_title));
        View shown = null;
        // The visible page is the resumed fragment whose user-visible hint is set; if several
        // match, the last one wins. If none matches, shown stays null and the next line throws.
        for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
            if (page.isResumed() && page.getUserVisibleHint()) shown = page.getView();
        }
        assertEquals("2 из 3", ((TextView) shown.findViewById(R.id.tvKaskoNumber)).getText().toString());
        assertEquals("Страховая Б", ((TextView) shown.findViewById(R.id.tvCompanyName)).getText().toString());
        assertTrue(((TextView) shown.findViewById(R.id.tvCompanyPrice)).getText().toString().endsWith("₽, 4.5 %"));

        // Ordering a call passes the request id on to the call screen.
        screen.findViewById(R.id.btnInsuranceCall).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityInsureCall_.class.getName(), next.getComponent().getClassName());
        assertEquals("k-1002", next.getStringExtra("requestId"));
    }

    /** Picks the item with this text in a spinner, as a tap in its list does. */
    private static void choose(Activity screen, int id, String item) {
        // Compares items by String.valueOf, so the text must match the spinner item's string form
        // exactly. Throws if no item matches.
        Spinner spinner = screen.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                // Spinner selection callbacks are posted to the main looper; idling 100 ms lets
                // the choice reach the screen before the next spinner is read.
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
        // The first step starts by loading car marks, and the car layout appears only once they
        // are loaded, so nothing can be chosen before that.
        ActivityInsureFirst_ first = Robolectric.buildActivity(ActivityInsureFirst_.class,
                ActivityInsureFirst_.builder(RuntimeEnvironment.getApplication()).get()).setup().get();
        await("marks loaded", () -> first.findViewById(R.id.autoLayout).getVisibility() == View.VISIBLE);
        choose(first, R.id.spinnerAutoBrand, "Лада");
        choose(first, R.id.spinnerYear, "2019");
        // The year's first model is fetched at once: its answer must not come after the chosen model's.
        await("first model loaded", () -> first.findViewById(R.id.spinnerModel).isEnabled()
                && first.findViewById(R.id.spinnerModification).getVisibility() == View.VISIBLE);
        choose(first, R.id.spinnerModel, "Гранта");
        // Waits for the chosen model's modifications, which must be exactly three, before picking
        // "1.6 AT".
        await("modifications loaded", () -> ((Spinner) first.findViewById(R.id.spinnerModification)).getCount() == 3);
        choose(first, R.id.spinnerModification, "1.6 AT");
        return first;
    }

    /**
     * Runs the whole calculator: car step, then driver step, then list, then the details of the
     * second offer.
     */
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
        // Writes the intent into the parcel, rewinds the parcel to position 0 so it can be read
        // back, and recycles it once the copy is made.
        toDriver.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        toDriver = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        ActivityInsureDriver_ driver = Robolectric.buildActivity(ActivityInsureDriver_.class, toDriver).setup().get();
        assertTrue(text(driver, R.id.tvAutoInfo).startsWith("Лада Гранта"));
        driver.findViewById(R.id.btnInsuranceFind).performClick();
        // peekNextStartedActivity leaves the intent queued, so the following
        // getNextStartedActivity still returns it.
        await("offers found", () -> shadowOf(driver).peekNextStartedActivity() != null);
        Intent toList = shadowOf(driver).getNextStartedActivity();
        assertEquals(ActivityInsureList_.class.getName(), toList.getComponent().getClassName());

        ActivityInsureList_ list = Robolectric.buildActivity(ActivityInsureList_.class, toList).setup().get();
        assertEquals("3 компании для Лада Гранта", String.valueOf(((Toolbar) list.findViewById(R.id.my_awesome_toolbar)).getTitle()));
        RecyclerView offers = list.findViewById(R.id.rvKaskoCompany);
        // A RecyclerView creates no children until it is measured and laid out; without this,
        // getChildAt would return null.
        offers.measure(0, 0);
        offers.layout(0, 0, 1000, 2000);
        assertEquals(3, offers.getAdapter().getItemCount());
        // Taps the second row, which must open the details screen at position 1.
        offers.getChildAt(1).performClick();
        Intent toDetails = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityInsureDetails_.class.getName(), toDetails.getComponent().getClassName());
        assertEquals(1, toDetails.getIntExtra("curPosition", -1));
    }

    /**
     * Here the intent goes to the driver step unparcelled. Tapping the add-driver row must leave
     * two driver blocks in layoutDriverInfo.
     */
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

    /**
     * A price of 0 is rejected with the price error, and no next screen is started, so the
     * shadow's queue stays empty.
     */
    @Test
    public void kaskoCalculatorAsksForTheCarsPrice() throws Exception {
        ActivityInsureFirst_ first = firstStepWithCar();
        ((TextView) first.findViewById(R.id.etPrice)).setText("0");
        first.findViewById(R.id.btnInsuranceFind).performClick();
        assertEquals(first.getString(R.string.InsureFirstMistakePrice),
                String.valueOf(((TextInputLayout) first.findViewById(R.id.tilAutoPrice)).getError()));
        assertEquals(null, shadowOf(first).getNextStartedActivity());
    }

    // Older screens that have no current twin (the region details form), each opened with the input its intent takes.

    private static Region region(String gibdd, String dover) {
        Region region = new Region();
        region.code = "77";
        region.name = "Москва";
        region.fullName = "г. Москва";
        region.gibddPhone = gibdd;
        region.doverPhone = dover;
        return region;
    }

    /**
     * Idled after setup so any list work posted to the main looper, such as expanding groups, is
     * done before the tests read it.
     */
    private static RegionDetailsForm open(Region region) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegionDetailsForm.class)
                .putExtra("region", region);
        RegionDetailsForm form = Robolectric.buildActivity(RegionDetailsForm.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return form;
    }

    /**
     * Groups are the name, duty phones and trust line. With all groups open the rows are: 0 name,
     * 1 duty group, 2 and 3 its two numbers, 4 trust group, 5 its number. That gives 6 rows, and
     * row 3 is "(495) 694-92-29".
     */
    @Test
    public void regionPhonesAreListedAndATapDialsTheNumber() {
        RegionDetailsForm form = open(region("(495) 623-78-92\n(495) 694-92-29", "(495) 637-46-56"));
        ExpandableListView list = form.findViewById(R.id.expLVRegions);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.tvNotTelephone).getVisibility());
        // name, duty phones with two numbers, trust line with one: all groups open
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertEquals(6, list.getCount());
        assertEquals("(495) 694-92-29", list.getItemAtPosition(3));

        // a group tap is swallowed, the groups stay open
        list.performItemClick(null, 1, 1);
        assertEquals(6, list.getCount());

        // Row 5 holds "(495) 637-46-56". The screen dials only its digits with +7 in front:
        // tel:+74956374656.
        list.performItemClick(null, 5, 0);
        Intent dial = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+74956374656", dial.getDataString());
    }

    /**
     * The duty number already begins with +7, and the expected "tel:+74956237892" shows the prefix
     * is not added a second time. Row 2 is the first number under the duty group.
     */
    @Test
    public void aNumberInInternationalFormIsDialedAsItIs() {
        RegionDetailsForm form = open(region("+7 (495) 623-78-92", null));
        ((ExpandableListView) form.findViewById(R.id.expLVRegions)).performItemClick(null, 2, 0);
        assertEquals("tel:+74956237892", shadowOf(form).getNextStartedActivity().getDataString());
    }

    /**
     * A null duty phone and a whitespace-only trust line both count as no phones: the list is
     * hidden and the no-phone text is shown.
     */
    @Test
    public void aRegionWithoutPhonesSaysSo() {
        RegionDetailsForm form = open(region(null, " \n"));
        assertEquals(View.GONE, form.findViewById(R.id.expLVRegions).getVisibility());
        TextView none = form.findViewById(R.id.tvNotTelephone);
        assertEquals(View.VISIBLE, none.getVisibility());
    }

    // Older fines request screens (reactivephone generation): a stored car's or driver's fines.

    /** Waits until the screen's fines fragment shows its list (the stand-in server answers on its own threads). */
    private static String shownFines(androidx.fragment.app.FragmentActivity screen) throws Exception {
        // Unlike await, this idles before every check. It looks up the fragment in rootLayout and
        // then its child tagged FinesListFragment. Once the list has a view, it idles one more
        // second of looper time so posted list content is drawn, then collects the fines
        // fragment's texts.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper();
            Fragment fines = screen.getSupportFragmentManager().findFragmentById(R.id.rootLayout);
            Fragment list = fines == null ? null : fines.getChildFragmentManager().findFragmentByTag("FinesListFragment");
            if (list != null && list.getView() != null) {
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                return CarFinesTest.texts(fines.getView(), new ArrayList<>()).toString();
            }
        }
        // The failure message lists every text in the window, to show what the screen displayed
        // instead of the list.
        throw new AssertionError("no fines list: " + CarFinesTest.texts(screen.getWindow().getDecorView(), new ArrayList<>()));
    }

    /**
     * Position 0 is passed under MyFinesCarPosition and resolves to the one stored car. The list
     * must contain the speeding fine, with the fines server started in startServer answering.
     */
    @Test
    public void requestCarShowsTheStoredCarsFines() throws Exception {
        MyFinesUserData.saveCar(RuntimeEnvironment.getApplication(),
                new DocInfoAdv(DocInfo.DOC_STS_TYPE, "77АА123456", "Моя машина", "А123ВС", "77", "", false, 0, ""), false);
        MyFinesRequestCarActivity screen = Robolectric.buildActivity(MyFinesRequestCarActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyFinesRequestCarActivity.class)
                        .putExtra("MyFinesCarPosition", 0)).setup().get();
        assertEquals(screen.getString(R.string.my_fines), String.valueOf(((Toolbar) screen.findViewById(R.id.toolbar)).getTitle()));
        assertEquals("Запрос штрафов на авто", ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
        String shown = shownFines(screen);
        assertTrue(shown, shown.contains("Превышение скорости"));
    }

    /**
     * This intent has no extras; the screen must find the stored licence on its own, and its list
     * must contain the seat-belt fine.
     */
    @Test
    public void requestDriverShowsTheStoredLicencesFines() throws Exception {
        MyFinesUserData.saveDriver(RuntimeEnvironment.getApplication(), DocInfoAdv.createDriver("7700123456", "Иван", -1));
        MyFinesRequestDriverActivity screen = Robolectric.buildActivity(MyFinesRequestDriverActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyFinesRequestDriverActivity.class)).setup().get();
        assertEquals("Запрос штрафов на водителя", ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
        String shown = shownFines(screen);
        assertTrue(shown, shown.contains("Непристёгнутый ремень безопасности"));
    }
}
