package org.fenromex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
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

/** Screens of the app's older version that have no current twin, each opened with the input its intent builder takes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LegacyScreensTest {

    @BeforeClass
    public static void startServer() throws Exception {
        new FinesServerListener().testRunStarted(null);
    }

    @Before
    public void resetFines() {
        FinesHelper.instance = null;
    }

    @Test
    public void changeDriverShowsTheStoredLicenceRejectsAShortOneAndSavesANewOne() {
        MyFinesUserData.saveDriver(RuntimeEnvironment.getApplication(), DocInfoAdv.createDriver("7700123456", "Иван", -1));
        Intent intent = ActivityChangeDriver_.createStarter(RuntimeEnvironment.getApplication()).setPosition(0).get();
        ActivityChangeDriver_ screen = Robolectric.buildActivity(ActivityChangeDriver_.class, intent).setup().get();
        TextView licence = screen.findViewById(R.id.driverLicense);
        assertEquals("7700123456", licence.getText().toString());
        assertEquals("Иван", ((TextView) screen.findViewById(R.id.etDriverName)).getText().toString());
        licence.setText("77001");
        shadowOf(screen).clickMenuItem(R.id.save);
        assertEquals(screen.getString(R.string.my_fines_form_request_driver_mistake),
                String.valueOf(((TextInputLayout) screen.findViewById(R.id.tilDriverLicense)).getError()));
        assertFalse(screen.isFinishing());
        licence.setText("7700 654321");
        shadowOf(screen).clickMenuItem(R.id.save);
        assertTrue(screen.isFinishing());
        assertEquals("7700654321", MyFinesUserData.loadDriver(RuntimeEnvironment.getApplication(),
                MyFinesUserData.getDriverIndex(RuntimeEnvironment.getApplication(), 0)).getNumber());
    }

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
        for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) throw new AssertionError(what);
            ShadowLooper.idleMainLooper();
        }
    }

    private static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void statementGoesFromItsIntroThroughTheCaptchaToTheAnswerByMail() throws Exception {
        String fine = "18810177230000000001";
        ActivityStatementInit_ intro = Robolectric.buildActivity(ActivityStatementInit_.class,
                ActivityStatementInit_.intentBuilder(RuntimeEnvironment.getApplication()).setFineUid(fine).get()).setup().get();
        assertEquals("Заявление в ГИБДД", intro.getSupportActionBar().getTitle().toString());
        intro.findViewById(R.id.btnMakeStatement).performClick();
        Intent toCaptcha = next(intro);
        assertEquals(ActivityStatementFinish_.class.getName(), toCaptcha.getComponent().getClassName());

        ActivityStatementFinish_ captcha = Robolectric.buildActivity(ActivityStatementFinish_.class, toCaptcha).setup().get();
        await("the captcha was not loaded", () -> captcha.findViewById(R.id.captcha_loading).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, captcha.findViewById(R.id.captchaImage).getVisibility());
        TextView input = captcha.findViewById(R.id.captcha);
        input.setText("00000".equals(StatementServer.captchaText(fine)) ? "11111" : "00000");
        captcha.findViewById(R.id.requestButton).performClick();
        await("the wrong captcha was not told", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()
                        .toString().equals("Неверно введён код с картинки"));
        input.setText(StatementServer.captchaText(fine));
        captcha.findViewById(R.id.requestButton).performClick();
        Intent[] toSent = new Intent[1];
        await("the letter was not sent", () -> (toSent[0] = next(captcha)) != null);
        assertEquals(ActivityStatementSend_.class.getName(), toSent[0].getComponent().getClassName());

        ActivityStatementSend_ sent = Robolectric.buildActivity(ActivityStatementSend_.class, toSent[0]).setup().get();
        sent.findViewById(R.id.btnEmailAnswer).performClick();
        Intent toMail = next(sent);
        assertEquals(ActivityStatementMail_.class.getName(), toMail.getComponent().getClassName());

        ActivityStatementMail_ mail = Robolectric.buildActivity(ActivityStatementMail_.class, toMail).setup().get();
        assertEquals("Ответ на заявление", mail.getSupportActionBar().getTitle().toString());
        ((TextView) mail.findViewById(R.id.etMail)).setText("driver@example.ru");
        mail.findViewById(R.id.btnGetReceipt).performClick();
        await("the address was not taken", () -> "Заявление отправлено".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void competitionShareShowsItsStepsSharesTheHashtagAndOpensItsConditions() {
        ActivityCompetitionShare_ screen = Robolectric.buildActivity(ActivityCompetitionShare_.class,
                ActivityCompetitionShare_.createStarter(RuntimeEnvironment.getApplication()).get()).setup().get();
        assertEquals("Конкурс", screen.getSupportActionBar().getTitle().toString());
        assertEquals("Опубликуйте пост с хештегом #безштрафов",
                ((TextView) screen.findViewById(R.id.tvCompetitionThirdStep)).getText().toString());
        screen.findViewById(R.id.layoutVk).performClick();
        Intent share = next(screen);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("#безштрафов", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        screen.findViewById(R.id.tvCompetitionsConditions).performClick();
        Intent conditions = next(screen);
        assertEquals(org.fenromex.ui.activity.BrowserActivity.class.getName(), conditions.getComponent().getClassName());
    }

    /** A screen on the older in-app purchase base: it shows the billing's dialogs as plain alerts. */
    public static class PurchaseScreen extends ActivityWithIAB {
        @Override
        protected void showDialog(int titleResId, int messageResId) {
            new androidx.appcompat.app.AlertDialog.Builder(this).setTitle(titleResId).setMessage(messageResId).show();
        }

        @Override
        protected void refreshAds(android.content.Context context) {
        }

        @Override
        public String getScreenName() {
            return "Покупки";
        }
    }

    private static String latestDialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void disablingAdsIsUnpaidUnlessTheAccountOwnsThePurchase() {
        PurchaseScreen screen = Robolectric.buildActivity(PurchaseScreen.class).setup().get();
        screen.buyDisableAds(null);
        assertEquals("Покупки в приложении сейчас недоступны", latestDialogText());
        screen.queryInventory();
        assertEquals("Покупки на этом аккаунте не найдены", latestDialogText());
        assertTrue(AdsStatus.isAdsEnabled(screen));
        try {
            IabHelper.setOwned(true);
            screen.queryInventory();
            ShadowLooper.idleMainLooper();
            assertEquals("Покупки восстановлены, реклама отключена", latestDialogText());
            assertFalse(AdsStatus.isAdsEnabled(screen));
        } finally {
            IabHelper.setOwned(false);
        }
    }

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
        otherText.setText("Жду скидку");
        assertTrue(other.isChecked());
        otherText.setText("");
        assertFalse(other.isChecked());
        screen.findViewById(R.id.send).performClick();
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
        assertFalse(prefs.pollPending().get());
        assertFalse(prefs.pollReady().get());
    }

    /** Keeps the events that the app hands to AppMetrica, each with its attributes in key order. */
    @Implements(AppMetrica.class)
    public static class ShadowAppMetrica {
        static final List<String> events = new ArrayList<>();

        @Implementation
        protected static void reportEvent(String name, Map<String, Object> attributes) {
            events.add(name + " " + new TreeMap<>(attributes));
        }
    }

    @Test
    @Config(shadows = ShadowAppMetrica.class)
    public void pollAnswersAreReportedToAppMetrica() {
        PollNotPayActivity_ screen = Robolectric.buildActivity(PollNotPayActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), PollNotPayActivity_.class).putExtra("from", "Штраф")).setup().get();
        ((CheckBox) screen.findViewById(R.id.pollFee)).setChecked(true);
        ((TextView) screen.findViewById(R.id.pollOtherText)).setText("Жду скидку");
        ShadowAppMetrica.events.clear();
        screen.findViewById(R.id.send).performClick();
        assertEquals(List.of("Опрос/Почему не оплатили штраф/Причина {From=Штраф, Причина=Высокая комиссия}",
                "Опрос/Почему не оплатили штраф/Другая причина {From=Штраф, Комментарий=Жду скидку}"), ShadowAppMetrica.events);
    }
}
