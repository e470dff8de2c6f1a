/*
 * Sends the app's analytics: each static method turns a user action, screen or state into an
 * AppMetrica event name with an optional parameter map, a user-profile attribute, a revenue record
 * or a counter delta. Events leave through reportEventWithParams, which chooses the plain or
 * parameterised AppMetrica call. Profile values leave through the small report*Property and
 * reportCustomCounter helpers. Some reports keep state in the AnalyticsPreference and FinesPay
 * SharedPreferences, so that one-shot values, already-counted fine ids and installed-app states
 * are sent once or only on change. The later methods are alternative names that forward to these
 * reports unchanged.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;

import com.appsflyer.AppsFlyerLib;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.Revenue;
import io.appmetrica.analytics.profile.Attribute;
import io.appmetrica.analytics.profile.UserProfile;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;

import org.fenromex.R;
import org.fenromex.data.MyFinesUserData;
import org.fenromex.data.adapters.MyFinesListItemView;
import org.fenromex.data.items.fine.MyFineInfo;
import org.fenromex.ui.activity.Welcome;
import org.fenromex.utils.helper.OsagoHelper;
import org.fenromex.utils.push.GcmListenerService;

/**
 * The class is abstract and made only of static methods, so callers never need an instance. It
 * declares no fields. Any state that has to survive between calls is kept in SharedPreferences, so
 * two calls share nothing except what those preference files hold.
 */
public abstract class ArticleStorage {

    public static void reportStsNumberRecognized() {
        reportEvent("Распознавание СТС/Успешно распознан номер");
    }

    /**
     * Sends a purchase twice: first as an ordinary event carrying price, currency and the sbp
     * flag, then as an AppMetrica Revenue record. When sbp or sberPay is true, the matching
     * payment-page event is sent before the purchase event. Only sbp goes into the parameters;
     * sberPay only triggers its page event. An exception is reported to AppMetrica as an error and
     * does not reach the caller, for example when Currency.getInstance rejects the currency code.
     * Events sent before the failure stay sent.
     */
    public static void reportPurchase(String event, double price, String currency, boolean sbp, boolean sberPay) {
        try {
            Map<String, Object> parameters = new HashMap<>();
            parameters.put("Доход", price);
            parameters.put("Валюта", currency);
            parameters.put("СБП", sbp);
            if (sbp) reportSbpPaymentPage();
            if (sberPay) reportSberPaymentPage();
            reportEventWithParams(event, parameters);
            // revenue is passed in micros
            double price2 = price * 1_000_000;
            // Scaling then casting truncates toward zero, so a price of 150.5 becomes 150500000
            // micros. Each record has quantity 1, and the event name is used as the product id, so
            // revenue from fines, taxes and roads stays apart.
            Revenue revenue = Revenue.newBuilder(((long) price2), Currency.getInstance(currency))
                    .withProductID(event)
                    .withQuantity(1)
                    .withReceipt(null)
                    .build();
            AppMetrica.reportRevenue(revenue);
        } catch (Exception e) {
            // The exception stops here. Callers such as trackTaxPayment therefore go on to their
            // counters and stored totals even when the currency code or the revenue building
            // fails.
            AppMetrica.reportError("Логирование покупки", e);
        }
    }

    /**
     * Builds the list-shown event from two optional markers. A push flag goes under From when
     * PushUtils reports a push source, and the partner name goes under from_app when a non-empty
     * one is stored. With neither marker the event is still sent with an empty map rather than as
     * a plain event. The same moment is logged to AppsFlyer under its own English name and then
     * passed to trackScreen.
     */
    public static void reportFinesFormShown(Activity activity) {
        // The application context is used for the push check, the partner lookup and the AppsFlyer
        // call; only trackScreen receives the activity itself.
        Context c = activity.getApplicationContext();
        Map<String, Object> parameters = new HashMap<>();
        if (PushUtils.isPushSource(c)) {
            parameters.put("From", "Пуш");
        }
        String partnerName = Welcome.getPartnerName(c);
        if (!StringUtils.isEmpty(partnerName)) {
            parameters.put("from_app", partnerName);
        }
        reportEventWithParams("Мои штрафы/Проверка/Показан список", parameters);
        AppsFlyerLib.getInstance().logEvent(c, "Show fines form", null);
        trackScreen(activity, "Fines Check", null);
    }

    public static void reportDecreeOpened() {
        reportEvent("Постановление/Открыт");
    }

    public static void reportKoapChangesPushShown() {
        reportEvent("Пуш по изменениям В КоАП/Показан");
    }

    public static void reportVoiceSearchInput(String req) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("value", req);
        reportEventWithParams("Справочник/Поиск/Голосовой ввод", parameters);
    }

    /**
     * startTime must come from SystemClock.elapsedRealtime, the clock read here, so time spent
     * asleep counts and wall-clock changes do not. A start of 0 or less means nothing was timed,
     * and nothing is sent. The elapsed milliseconds become fractional minutes that are added to a
     * profile counter: 90000 ms adds 1.5.
     */
    public static void reportTimeInApp(long startTime) {
        if (startTime > 0) {
            double minutes = (SystemClock.elapsedRealtime() - startTime) / 60000.0;
            // A zero or negative difference would add nothing meaningful to the counter, so it is
            // skipped.
            if (minutes > 0) {
                reportCustomCounter("Время в приложении", minutes);
            }
        }
    }

    /**
     * sts selects one of two recognition path prefixes. The same two-way choice recurs in the
     * hint, success, camera-hint and error recognition reports, so every event for one document
     * type shares a prefix.
     */
    public static void reportCameraLaunch(boolean sts) {
        reportEvent((sts ? "Распознавание СТС/" : "Распознавание ВУ/") + "Запуск камеры");
    }

    /**
     * The path is not joined to the event name; it becomes the From parameter of a fixed
     * guarantees event, through reportFromEvent.
     */
    public static void reportFinePaymentGuarantees(String path) {
        String p = "Гарантии погашения штрафов/";
        reportFromEvent(p, path);
    }

    public static void reportGisGmpChecked() {
        reportEvent("Мои штрафы/Проверка/ГИС ГМП проверена");
    }

    public static void reportDecreeSaved() {
        reportEvent("Постановление/Сохранить");
    }

    public static void reportDocsCheckPushOpened() {
        reportEvent("Пуш о проверке доков через время/Открыт");
    }

    public static void reportStartCheckLater() {
        reportEvent("Стартовая страница/Проверить позже");
    }

    /**
     * One-shot profile value. The key fines_day_first_pay holds -1 until the first call, and the
     * stored day count then blocks every later report. With zeroDays true the recorded value is 0
     * instead of the days since install. trackFinesPayment uses this to fill the first-payment
     * slot when a repeat payment arrives before any first payment was recorded.
     */
    public static void reportDaysBeforeFirstPayment(Context c, boolean zeroDays) {
        SharedPreferences settings = c.getSharedPreferences("AnalyticsPreference", Context.MODE_PRIVATE);
        long currentFinesFirstTime = settings.getLong("fines_day_first_pay", -1);
        if (currentFinesFirstTime == -1) {
            long days = 0;
            // getDaysSinceInstall is asked with true here, the same flag the second-payment and
            // check-day reports pass; reportDaysBeforeFirstFine passes false.
            if (!zeroDays) days = DateUtils.getDaysSinceInstall(c, true);
            reportLongProperty("Дней до первой оплаты", days);
            // The stored value is a day count of 0 or more, so it can never be mistaken for the -1
            // that means not yet recorded.
            settings.edit().putLong("fines_day_first_pay", days).apply();
        }
    }

    public static void reportRecognitionHint(boolean sts) {
        reportEvent((sts ? "Распознавание СТС/" : "Распознавание ВУ/") + "Открыта подсказка");
    }

    public static void reportDisputeUnlawful() {
        reportEvent("Спор по штрафу/Выписан неправомерно/");
    }

    public static void reportKoapNotFound(String path) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("From", path);
        reportEventWithParams("Мои штрафы/Проверка/Коап не найден", parameters);
    }

    public static void reportDecreeShared() {
        reportEvent("Постановление/Поделиться");
    }

    public static void reportErrorPush(String e) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Ошибка", e);
        reportEventWithParams("Мои штрафы/Пуш/Ошибка", parameters);
    }

    public static void reportStorisPushOpened(int id) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("id сторис", id);
        reportEventWithParams("Сторис/Открыт пуш", parameters);
    }

    /**
     * Same one-shot scheme as reportDaysBeforeFirstPayment, under the key fines_day_second_pay.
     * The local variable named for the first time holds the second-payment value here.
     */
    public static void reportDaysBeforeSecondPayment(Context c, boolean zeroDays) {
        SharedPreferences settings = c.getSharedPreferences("AnalyticsPreference", Context.MODE_PRIVATE);
        long currentFinesFirstTime = settings.getLong("fines_day_second_pay", -1);
        if (currentFinesFirstTime == -1) {
            long days = 0;
            if (!zeroDays) days = DateUtils.getDaysSinceInstall(c, true);
            reportLongProperty("Дней до второй оплаты", days);
            settings.edit().putLong("fines_day_second_pay", days).apply();
        }
    }

    public static void reportCameraHintOpened(boolean sts) {
        reportEvent((sts ? "Распознавание СТС/" : "Распознавание ВУ/") + "Открыта подсказка c камеры");
    }

    public static void trackScreen(Activity activity, String screenName, Bundle bundle) {
    }

    public static void reportKoapNotFoundForSts(String path, String sts) {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("From", path);
        parameters.put("СТС", sts);
        reportEventWithParams("Мои штрафы/Проверка/Коап не найден для СТС", parameters);
    }

    public static void reportPdfOpened() {
        reportEvent("PDF/Открыт");
    }

    public static void reportPolicePushOpened() {
        reportEvent("Пуш Полиса/Открыт");
    }

    public static void reportStorisPushReceived(int id) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("id сторис", id);
        reportEventWithParams("Сторис/Получен пуш", parameters);
    }

    /**
     * Counts the drivers currently loaded by MyFinesUserData and overwrites the numeric profile
     * attribute. The attribute therefore shows the present count, not a running total.
     */
    public static void reportDriverLicenseCount(Context c) {
        int count = MyFinesUserData.loadDrivers(c).size();
        reportIntProperty("Количество ВУ", count);
    }

    public static void reportRecognitionSuccess(boolean sts) {
        reportEvent((sts ? "Распознавание СТС/" : "Распознавание ВУ/") + "Успешно");
    }

    public static void reportTaxInnAdded() {
        reportEvent("Налоги/Добавление ИНН/ИНН добавлен");
    }

    /**
     * fromEx is joined directly to the step text, so it needs its own trailing slash to form a
     * separate path segment. The duration is the number of seconds DateUtils.getElapsedSeconds
     * computes from the start time.
     */
    public static void reportFillingFinished(String fromEx, String from, long time) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("From", from);
        parameters.put("Время", DateUtils.getElapsedSeconds(time));
        reportEventWithParams(fromEx + "Закончили заполнять", parameters);
    }

    /**
     * Called by reportPaidFinesOrders once for each decree id it has not reported before. The
     * in-app flag is sent as the string 1 or 0, not as a boolean.
     */
    public static void reportPaidFine(MyFineInfo mfi) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("УИН", mfi.getDecreeID());
        // The paid amount decides: any non-empty value marks the fine as paid through the app; an
        // empty one marks it as paid elsewhere.
        boolean inApp = !StringUtils.isEmpty(mfi.getPaidAmount());
        parameters.put("Оплачен через нас", inApp ? "1" : "0");
        reportEventWithParams("Оплаченый штраф", parameters);
    }

    public static void reportPolicePushShown() {
        reportEvent("Пуш Полиса/Показан");
    }

    public static void reportStorisPushShown(int id) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("id сторис", id);
        reportEventWithParams("Сторис/Показан пуш", parameters);
    }

    public static void reportVoiceSearchError() {
        reportEvent("Ошибка голосового поиска");
    }

    public static void reportAutocreditClick() {
        reportEvent("Автокредитование/Клик");
    }

    public static void reportTaxFormOpened() {
        reportEvent("Налоги/Добавление ИНН/Открыли форму");
    }

    /**
     * The form, error, start and skip reports share a convention: a caller-supplied prefix ending
     * in a slash, followed by a fixed step. The source goes under From when there is one.
     */
    public static void reportFormShown(String fromEx, String from) {
        reportFromEvent(fromEx + "Показ формы", from);
    }

    public static void reportPaymentHistory(String from) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("From", PluralUtils.orUnknown(from));
        reportEventWithParams("История оплат/", parameters);
    }

    public static void reportFinesPushOpened() {
        reportEvent("Мои штрафы/Пуш/Открыт");
    }

    /**
     * Story post events share one parameter layout. putPostParams fills the story id and title and
     * the post id and title before any event-specific key is added.
     */
    public static void reportStorisPostAction(int id, String title, int idPost, String titlePost) {
        HashMap<String, Object> parameters = new HashMap<>();
        putPostParams(id, title, idPost, titlePost, parameters);
        reportEventWithParams("Сторис/Пост/Выполнено целевое действие", parameters);
    }

    public static void reportWidgetAdded() {
        reportEvent("Виджет/Добавлен");
    }

    public static void reportAutocreditOpened() {
        reportEvent("Автокредитование/Открыт");
    }

    public static void reportInnBlockClick() {
        reportEvent("ИНН/Блок/Клик");
    }

    public static void reportSkipped(String fromEx) {
        reportEvent(fromEx + "Нажали пропустить");
    }

    public static void reportPaymentRefundNotice() {
        reportEvent("История оплат/Увидел возврат");
    }

    public static void reportOsagoPushOpened() {
        reportEvent("Пуш ОСАГО/Открыт");
    }

    /**
     * The answer goes through PluralUtils.orNone like the titles, while correct is sent exactly as
     * the caller passes it, as a string.
     */
    public static void reportStorisAnswerClick(int id, String title, int idPost, String titlePost, String ans, String correct) {
        HashMap<String, Object> parameters = new HashMap<>();
        putPostParams(id, title, idPost, titlePost, parameters);
        parameters.put("ответ", PluralUtils.orNone(ans));
        parameters.put("верно", correct);
        reportEventWithParams("Сторис/Пост/Клик на ответ викторины", parameters);
    }

    public static void reportWidgetFinesCheck() {
        reportEvent("Виджет/Проверка штрафов");
    }

    public static void reportAutoIconShown() {
        reportEvent("Иконка авто/");
    }

    public static void reportInnBlockClose() {
        reportEvent("ИНН/Блок/Закрытие");
    }

    public static void reportInputError(String fromEx, String from) {
        reportFromEvent(fromEx + "Ошибка ввода", from);
    }

    /**
     * Sends a partner payment only when Welcome.getPartnerName finds a non-empty name; otherwise
     * nothing at all is sent. All three payment trackers call this on an accepted payment.
     */
    public static void reportPartnerPayment(Context context) {
        String partnerName = Welcome.getPartnerName(context);
        if (!StringUtils.isEmpty(partnerName)) {
            Map<String, Object> parameters = new HashMap<>();
            parameters.put("From", partnerName);
            reportEventWithParams("Партнерка/Оплата", parameters);
        }
    }

    public static void reportOsagoPushShown() {
        reportEvent("Пуш ОСАГО/Показан");
    }

    public static void reportStorisExit(int id, String title, int idPost, String titlePost) {
        HashMap<String, Object> parameters = new HashMap<>();
        putPostParams(id, title, idPost, titlePost, parameters);
        reportEventWithParams("Сторис/Пост/Выход из приложения", parameters);
    }

    /**
     * Plain concatenation with single spaces. A null argument appears as the text null, and an
     * empty middle word leaves two spaces: ("a", "", "c") gives "a  c".
     */
    public static String joinWords(String first, String second, String third) {
        return first + " " + second + " " + third;
    }

    public static void reportAutoIconSaved() {
        reportEvent("Иконка авто/Сохранено");
    }

    public static void reportTaxEditFormOpened() {
        reportEvent("Налоги/Редактирование ИНН/Открыли форму");
    }

    public static void reportFillingStarted(String fromEx, String from) {
        reportFromEvent(fromEx + "Начали заполнять", from);
    }

    public static void reportPartnerLaunch(String from) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("From", from);
        reportEventWithParams("Партнерка/Запуск", parameters);
    }

    public static void reportPaymentRenewalPush() {
        reportEvent("Пуш возобновления оплаты/Открыт");
    }

    /**
     * Besides the event, the like counter moves by +1 for a like and by -1 for an unlike through
     * reportLikeStoris, so liking and then unliking the same story nets to zero.
     */
    public static void reportStorisLike(int id, String title, boolean like) {
        HashMap<String, Object> parameters = new HashMap<>();
        putStorisParams(id, title, parameters);
        parameters.put("лайк", like);
        reportEventWithParams("Сторис/Изменен лайк", parameters);
        reportLikeStoris(like);
    }

    public static void reportServicesShown() {
        reportEvent("Сервисы/Показ");
    }

    public static void reportInnWrong() {
        reportEvent("ИНН/Ошибочный");
    }

    public static void reportNewsPushesAllowed(boolean push) {
        reportBooleanProperty("Разрешены новостные пуши", push);
    }

    public static void reportFingerprintClick() {
        reportEvent("Мои штрафы/Оплата/Клик на отпечаток");
    }

    public static void reportPaymentRenewalShown() {
        reportEvent("Пуш возобновления оплаты/Показан");
    }

    /**
     * Each opening also adds 1 to the opened-stories counter, so the counter counts openings, not
     * distinct stories.
     */
    public static void reportStorisOpened(int id, String title, boolean canLike, boolean canShare) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("id", id);
        title = PluralUtils.orNone(title);
        parameters.put("заголовок", title);
        parameters.put("можно лайкать", canLike);
        parameters.put("можно шарить", canShare);
        reportEventWithParams("Сторис/открыта", parameters);
        reportStorisOpenedCount();
    }

    public static void reportServicesClick(String id) {
        Map<String, Object> parameters = new HashMap<>();
        id = PluralUtils.orUnknown(id);
        parameters.put("id", id);
        reportEventWithParams("Сервисы/Клик", parameters);
    }

    public static void reportTaxListFormOpened(int count) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("количество", count);
        reportEventWithParams("Налоги/Список ИНН/Открыли форму", parameters);
    }

    public static void reportProfileSettings() {
        reportEvent("Профиль/Настройки приложения");
    }

    /**
     * joinSpaces joins the decree ids with single spaces. A null or empty list gives an empty
     * string, so the key is always present. The sum is passed through as text.
     */
    public static void reportPaymentFormOpened(List<String> uins, String sum, String from) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("УИН", joinSpaces(uins));
        parameters.put("Сумма по штрафам", sum);
        parameters.put("from", from);
        reportEventWithParams("Мои штрафы/Оплата/Открыли форму", parameters);
    }

    public static void reportFinesDialogAllowed(String from) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("From", from);
        reportEventWithParams("Push/Диалог на штрафы/Разрешены", parameters);
    }

    public static void reportPostOpened(int id, String title, int idPost, String titlePost, boolean quiz) {
        HashMap<String, Object> parameters = new HashMap<>();
        putPostParams(id, title, idPost, titlePost, parameters);
        parameters.put("Викторина", quiz);
        reportEventWithParams("Сторис/Пост/Открыт", parameters);
    }

    public static void reportBackupLimitReached() {
        reportEvent("Бэкапп/Достигнут лимит");
    }

    public static void reportInnForm(String form) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Форма", form);
        reportEventWithParams("ИНН/", parameters);
    }

    public static void reportBonusPoints() {
        reportEvent("Профиль/Бонусные баллы");
    }

    /**
     * The error code is stored as a string here, while most other error reports put int codes into
     * the map directly.
     */
    public static void reportPaymentPageLoadError(int errorCode, String description, String url) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("ErrorCode", "" + errorCode);
        parameters.put("Description", description);
        parameters.put("FailingUrl", url);
        reportEventWithParams("Мои штрафы/Оплата/Ошибка загрузки станицы", parameters);
    }

    public static void reportFinesDialogOkClick() {
        reportEvent("Push/Диалог на штрафы/Нажатие ОК");
    }

    /**
     * A full view also adds 1 to the viewed-stories counter through reportStorisViewed, so watched
     * stories are counted separately from opened ones.
     */
    public static void reportStorisFullyWatched(int id, String title) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("id", id);
        title = PluralUtils.orNone(title);
        parameters.put("заголовок", title);
        reportEventWithParams("Сторис/Просмотрена полностью", parameters);
        reportStorisViewed();
    }

    public static void reportBackupRestore() {
        reportEvent("Бэкапп/Восстановление");
    }

    public static void reportInnSaved(String form, String from) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("From", from);
        parameters.put("Форма", form);
        reportEventWithParams("ИНН/Сохранено", parameters);
    }

    public static void reportExamClick() {
        reportEvent("Справочник/Клик на экзамен");
    }

    public static void reportSbpPaymentPage() {
        reportEvent("Мои штрафы/Оплата/СБП/Оплата");
    }

    public static void reportFinesDialogCancelClick(String from) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("From", from);
        reportEventWithParams("Push/Диалог на штрафы/Нажатие отмены", parameters);
    }

    public static void reportStorisShareClick(int id, String title) {
        HashMap<String, Object> parameters = new HashMap<>();
        putStorisParams(id, title, parameters);
        reportEventWithParams("Сторис/Клик на шаринг", parameters);
    }

    public static void reportBankError() {
        reportEvent("Мои штрафы/Оплата/Ошибка банка");
    }

    public static void reportInnSearch(String from) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("From", from);
        reportEventWithParams("ИНН/Поиск/", parameters);
    }

    public static void reportOsagoDeeplink(String from) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("From", from);
        reportEventWithParams("ОСАГО/Диплинк", parameters);
    }

    public static void reportSbpOpened() {
        reportEvent("Мои штрафы/Оплата/СБП/Открыт");
    }

    public static void reportFinesDialogShown() {
        reportEvent("Push/Диалог на штрафы/Показ");
    }

    /**
     * forward picks one of two direction labels. The same parameter layout as the other post
     * events is kept, so swipes and switches can be compared by story and post.
     */
    public static void reportPostSwiped(int id, String title, int idPost, String titlePost, boolean forward) {
        HashMap<String, Object> parameters = new HashMap<>();
        putPostParams(id, title, idPost, titlePost, parameters);
        parameters.put("куда", forward ? "вперед" : "назад");
        reportEventWithParams("Сторис/Свайпнули", parameters);
    }

    public static void reportFineDetailsCall() {
        reportEvent("Детали штрафа/звонок в ГИБДД");
    }

    public static void reportInnSearchError(String from, int errorCode, String errorMessage) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("From", from);
        parameters.put("Код ошибки", errorCode);
        parameters.put("Текст ошибки", errorMessage);
        reportEventWithParams("ИНН/Поиск/Запрос/Ошибка", parameters);
    }

    public static void reportOsagoProlongationDeeplink(String from) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("From", from);
        reportEventWithParams("ОСАГО/Пролонгация/Диплинк", parameters);
    }

    public static void reportSberPaymentPage() {
        reportEvent("Мои штрафы/Оплата/Сберпей/Оплата");
    }

    public static void reportPushSystemSettings() {
        reportEvent("Push/Системные настройки/");
    }

    public static void reportPostSwitched(int id, String title, int idPost, String titlePost, boolean forward) {
        HashMap<String, Object> parameters = new HashMap<>();
        putPostParams(id, title, idPost, titlePost, parameters);
        parameters.put("куда", forward ? "вперед" : "назад");
        reportEventWithParams("Сторис/Пост/Переключили", parameters);
    }

    public static void reportReferenceTabOpened() {
        reportEvent("Справочник/Открыли таб/");
    }

    public static void reportInnSearchSuccess(String from) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("From", from);
        reportEventWithParams("ИНН/Поиск/Запрос/Успешно", parameters);
    }

    public static void reportPaidList() {
        reportEvent("Список оплаченых");
    }

    public static void reportSberOpened() {
        reportEvent("Мои штрафы/Оплата/Сберпей/Открыт");
    }

    public static void reportProlongationPushOpened() {
        reportEvent("Пуш пролонгации/Открыт");
    }

    public static void reportFineInputError(String hasCas) {
        String event = "Штрафы на автомобиль/Ошибка ввода данных по авто";
        reportFromEvent(event, hasCas);
    }

    public static void reportDocumentChanged(String type) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Тип", type);
        reportEventWithParams("Мои штрафы/Документы/Изменение документа", parameters);
    }

    /**
     * The code and the error text are optional. A code of -1 and an empty text leave their keys
     * out, while the count and the error flag are always sent. For example (3, true, -1, "") sends
     * only the count and true.
     */
    public static void reportTaxListChecked(int count, boolean someError, int code, String mistake) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("количество налогов", count);
        parameters.put("ошибка", someError);
        if (code != -1) parameters.put("Код ошибки", code);
        if (!StringUtils.isEmpty(mistake)) parameters.put("Текст ошибки", mistake);
        reportEventWithParams("Налоги/Список налогов/Закончена проверка", parameters);
    }

    public static void reportFinesPaidDialog() {
        reportEvent("Спор по штрафу/Диалог оплаченного штрафа/");
    }

    /**
     * The step is appended after the payment prefix, so a caller can pass a nested step such as a
     * segment with its own slash.
     */
    public static void reportPaymentStep(String step) {
        reportEvent("Мои штрафы/Оплата/" + step);
    }

    public static void reportProlongationPushShown() {
        reportEvent("Пуш пролонгации/Показан");
    }

    public static void reportProfileCall() {
        reportEvent("Профиль/Поддержка/Позвонить");
    }

    public static void reportThemeSelected(String theme) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Тема", theme);
        reportEventWithParams("Настройка темы/Выбор темы/", parameters);
    }

    public static void reportTaxOpenedForm() {
        reportEvent("Налоги/Список налогов/Открыли форму");
    }

    public static void reportPaymentOrder() {
        reportEvent("Платежное поручение/");
    }

    /**
     * first chooses between the first-payment and the repeat-payment event names. The sum is sent
     * as a double, while reportPaymentFormOpened sends the sum as text.
     */
    public static void reportFinesPaymentAccepted(boolean first, List<String> uins, String from, double sum) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("УИН", joinSpaces(uins));
        parameters.put("From", from);
        parameters.put("Сумма по штрафам", sum);
        reportEventWithParams(first ? "Мои штрафы/Оплата/Первая оплата"
                : "Мои штрафы/Оплата/Вторая и более оплата", parameters);
    }

    public static void reportPaymentStatusPushOpened() {
        reportEvent("Пуш статуса платежа/Открыт");
    }

    public static void reportFaqOpened() {
        reportEvent("Профиль/Поддержка/FAQ");
    }

    public static void reportThemeDialogShown() {
        reportEvent("Настройка темы/Показ диалога/");
    }

    public static void reportTaxCheckStarted() {
        reportEvent("Налоги/Список налогов/Начата проверка");
    }

    public static void reportSavedCards() {
        reportEvent("Мои штрафы/Сохраненные карты");
    }

    public static void reportPddMenuOpened() {
        reportEvent("Справочник/ПДД/Открыли меню");
    }

    public static void reportPaymentStatusShown() {
        reportEvent("Пуш статуса платежа/Показан");
    }

    /**
     * Sends a caller-built event name without parameters; reportRawEventAlt does exactly the same.
     */
    public static void reportRawEvent(String event) {
        reportEvent(event);
    }

    public static void reportFinesPartialData() {
        reportEvent("Проверка/Список штрафов/У штрафа не все данные");
    }

    public static void reportLandingClick(String doc) {
        Map<String, Object> parameters = new HashMap<>();
        doc = PluralUtils.orUnknown(doc);
        parameters.put("title", doc);
        reportEventWithParams("Страхование/Главная/Лендинг/Клик", parameters);
    }

    /**
     * The voice flag is sent as the text true or false, not as a boolean value. The other three
     * values go in as the caller passes them.
     */
    public static void reportReferenceItemOpened(String query, boolean voiceSearch, String suggestionType, String suggestionDescription) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Request", query);
        parameters.put("IsVoiceSearch", voiceSearch ? "true" : "false");
        parameters.put("ItemType", suggestionType);
        parameters.put("ItemDescription", suggestionDescription);
        reportEventWithParams("Справочник/Поиск/Открыли пункт из выдачи", parameters);
    }

    public static void reportArticleOpened(String url) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Page", url);
        reportEventWithParams("Справочник/ПДД/Открыли статью", parameters);
    }

    public static void reportFinesPushShown() {
        reportEvent("Мои штрафы/Пуш/Показан");
    }

    public static void reportRawEventAlt(String event) {
        reportEvent(event);
    }

    public static void reportRoadsPartialData() {
        reportEvent("Мои штрафы/Проверка/Дороги/У проезда не все данные");
    }

    public static void reportLandingError() {
        reportEvent("Страхование/Главная/Лендинг/Ошибка загрузки лендинга");
    }

    /**
     * sourceName turns the int into a label, and that label goes under From; the same applies to
     * the pay-click and paid reports of this section.
     */
    public static void reportFineLoaded(int source) {
        reportFromEvent("Мои штрафы/Оплата по постановлению/Штраф загружен", sourceName(source));
    }

    public static void reportSearchQuery(String req) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("value", req);
        reportEventWithParams("Справочник/Поиск/Запрос", parameters);
    }

    public static void reportNotificationSettingsNotFound() {
        reportEvent("Push/Диалог на штрафы/Настройки уведомлений не найдены");
    }

    public static void reportChatOpened() {
        reportEvent("Поддержка/Открыл чат");
    }

    public static void reportOldCacheDeleted() {
        reportEvent("Успешное удаление старого кеша документа");
    }

    public static void reportInsuranceMain() {
        reportEvent("Страхование/Главная/");
    }

    public static void reportDecreePaymentSectionOpened() {
        reportEvent("Мои штрафы/Оплата по постановлению/Зашли в раздел");
    }

    public static void reportSearchNoResults(String req) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("value", req);
        reportEventWithParams("Справочник/Поиск/Запрос без результатов", parameters);
    }

    public static void reportNotificationPageOpened() {
        reportEvent("Настройки уведомлений/Открыта страница");
    }

    public static void reportFaqOpen() {
        reportEvent("Поддержка/Открыл FAQ");
    }

    public static void reportAllFinesOpened() {
        reportEvent("Мои штрафы/Документы/Открытие всех штрафов");
    }

    public static void reportOsagoClick() {
        reportEvent("Страхование/Главная/Клик на ОСАГО");
    }

    public static void reportDecreePayClick(int source) {
        reportFromEvent("Мои штрафы/Оплата по постановлению/Нажали оплату", sourceName(source));
    }

    public static void reportPhoneCallVoice(String displayName, String number) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Region", displayName);
        parameters.put("Phone", number);
        reportEventWithParams("Справочник/Телефоны/Начали звонок", parameters);
    }

    public static void reportNotificationSettingsChanged() {
        reportEvent("Настройки уведомлений/Настройки изменены");
    }

    public static void reportWriteSupport() {
        reportEvent("Профиль/Поддержка/Написать");
    }

    /**
     * i is the position the user tapped, sent as an int; reportDriverLicenseClick does the same
     * for the other document list.
     */
    public static void reportPlateClick(int i) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("индекс", i);
        reportEventWithParams("Мои штрафы/Проверка СТС/Нажали на номер машины", parameters);
    }

    public static void reportPoliceInsurance() {
        reportEvent("Страхование/Полис/");
    }

    public static void reportDecreePaid(int source) {
        reportFromEvent("Мои штрафы/Оплата по постановлению/Оплачено", sourceName(source));
    }

    public static void reportPhoneFormOpened(String from) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Name", from);
        reportEventWithParams("Справочник/Телефоны/Открыли форму", parameters);
    }

    public static void reportNotificationSettingsShown() {
        reportEvent("Настройки уведомлений/Показаны настройки");
    }

    /**
     * afterInstallOrUpdate inserts one of two path segments, each ending in a slash, between the
     * rating-dialog prefix and the attempt step.
     */
    public static void reportStoreKitAttempt(boolean afterInstall) {
        reportEvent("Диалог на рейтинг/" + afterInstallOrUpdate(afterInstall) + "Попытка показа системного StoreKit");
    }

    public static void reportDocumentOpened() {
        reportEvent("Мои штрафы/Документы/Открытие документа");
    }

    public static void reportPolicePrint() {
        reportEvent("Страхование/Полис/Печать");
    }

    public static void reportOsagoAddPolicyClick() {
        reportEvent("ОСАГО/Добавление полиса/Клик");
    }

    public static void reportPolicySearchOpened() {
        reportEvent("Поиск полиса по докам/Открыт");
    }

    public static void reportUniversalPushOpened() {
        reportEvent("Универсальный пуш/Открыт");
    }

    public static void reportTaxClickServices() {
        reportEvent("Налоги/Клик в сервисах");
    }

    public static void reportDriverLicenseClick(int i) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("индекс", i);
        reportEventWithParams("Мои штрафы/Проверка ВУ/Нажали на ВУ", parameters);
    }

    public static void reportPoliceSendMail() {
        reportEvent("Страхование/Полис/Отправка на почту/");
    }

    public static void reportOsagoAddPolicyOpened() {
        reportEvent("ОСАГО/Добавление полиса/Открыт");
    }

    /**
     * The availability is stored through reportBooleanAsNumber as the number 1 or 0 rather than as
     * a boolean attribute, in the same way as reportCardSaved.
     */
    public static void reportApplePayAvailable(boolean available) {
        reportBooleanAsNumber("Доступен Apple Pay", available);
    }

    public static void reportUniversalPushShown() {
        reportEvent("Универсальный пуш/Показан");
    }

    public static void reportTaxMainClick() {
        reportEvent("Налоги/Клик на главной странице");
    }

    /**
     * Puts OsagoHelper's last source under From, replacing any From value the caller put earlier.
     * The OSAGO reports here call it after their own keys.
     */
    public static void putOsagoProvider(Context context, HashMap<String, Object> parameters) {
        parameters.put("From", OsagoHelper.getInstance(context).getLastSource());
    }

    public static void reportPaymentOrderGet() {
        reportEvent("Платежное поручение/ Получить/");
    }

    public static void reportPoliceMailGet() {
        reportEvent("Страхование/Полис/Отправка на почту/Получить/");
    }

    public static void reportOsagoAddPolicyRemoved() {
        reportEvent("ОСАГО/Добавление полиса/Удаление");
    }

    public static void reportProfileLogin(String from) {
        reportProfileEvent("Профиль/Войти", from);
    }

    public static void reportViolationQrScan() {
        reportEvent("QR-кодПросканирован");
    }

    public static void reportTaxDetailsFormOpened() {
        reportEvent("Налоги/Детали налога/Открыли форму");
    }

    /**
     * Only the value 1 counts as a prolongation; 0, 2 or -1 all give false. osagoPathForType and
     * osagoRequestPathForType use the same test.
     */
    public static void putProlongation(int prolongation, HashMap<String, Object> parameters) {
        parameters.put("Пролонгация", prolongation == 1);
    }

    public static void reportOsagoPurchaseForm(String from) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("From", from);
        reportEventWithParams("ОСАГО/Дата покупки/Форма/Клик", parameters);
    }

    public static void reportDocumentLanding(String doc) {
        Map<String, Object> parameters = new HashMap<>();
        doc = PluralUtils.orUnknown(doc);
        parameters.put("title", doc);
        reportEventWithParams("Мои штрафы/Документы/Лендинг/Клик", parameters);
    }

    public static void reportOsagoDeeplinkAlt() {
        reportEvent("ОСАГО/Диплинк");
    }

    public static void reportAvatarChanged(String source) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Тип", source);
        reportEventWithParams("Профиль/Настройки/Изменили аватарку", parameters);
    }

    public static void reportViolationQrNumError() {
        reportEvent("QR-кодНе удалось получить номер постановления");
    }

    /**
     * Finishes a tax payment in a fixed order. The completion event with the tax count is sent
     * before the try block, so it goes out even when the price cannot be parsed. Inside the block
     * come the partner event, the purchase, the tax counter and the stored running total. An
     * exception at any step silently skips the steps after it.
     */
    public static void trackTaxPayment(Context context, int countTax, String price,
                                       boolean sbp, boolean sberPay) {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("количество налогов", countTax);
        reportEventWithParams("Налоги/Оплата/Завершили оплату", parameters);
        try {
            reportPartnerPayment(context);
            // Comma decimals are accepted by swapping the comma for a point, so "1234,56" parses
            // as 1234.56. Text with spaces or other separators still throws NumberFormatException,
            // which ends the block.
            double price2 = Double.parseDouble(price.replace(',', '.'));
            reportPurchase("Налоги/Оплата/Платёж принят", price2, "RUB", sbp, sberPay);
            reportCustomCounterInt("Оплатил налогов", countTax);
            // payCounterTax in FinesPay is a lifetime total: 2 already stored plus 3 paid now
            // leaves 5.
            SharedPreferences settings = context.getSharedPreferences("FinesPay", Context.MODE_PRIVATE);
            int countFines = settings.getInt("payCounterTax", 0);
            countFines += countTax;
            settings.edit().putInt("payCounterTax", countFines).apply();
        } catch (Exception ignored) {
        }
    }

    /**
     * Story keys are written first through putStorisParams, then the post id and the post title.
     * Every post event in this class builds its map through this method.
     */
    public static void putPostParams(int id, String title, int idPost, String titlePost, HashMap<String, Object> parameters) {
        putStorisParams(id, title, parameters);
        parameters.put("id поста", idPost);
        titlePost = PluralUtils.orNone(titlePost);
        parameters.put("заголовок поста", titlePost);
    }

    public static void reportOsagoPurchaseClose(String from) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("From", from);
        reportEventWithParams("ОСАГО/Дата покупки/Форма/Закрытие", parameters);
    }

    public static void reportDocumentLandingError() {
        reportEvent("Мои штрафы/Документы/Лендинг/Ошибка загрузки лендинга");
    }

    public static void reportOsagoDocAdded() {
        reportEvent("ОСАГО/Диалог добавления документа/Добавлен документ");
    }

    public static void reportBirthdateSet(String date) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Дата", date);
        reportEventWithParams("Профиль/Настройки/Указали дату рождения", parameters);
    }

    public static void reportViolationQrNum() {
        reportEvent("QR-кодНомер постановления получен");
    }

    public static void reportTaxPaymentStarted(int countTax) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("количество налогов", countTax);
        reportEventWithParams("Налоги/Оплата/Начали оплату", parameters);
    }

    /**
     * Both the story events and the post events rely on these two keys, so renaming them changes
     * every story report at once.
     */
    public static void putStorisParams(int id, String title, HashMap<String, Object> parameters) {
        parameters.put("id сторис", id);
        title = PluralUtils.orNone(title);
        parameters.put("заголовок сторис", title);
    }

    public static void reportOsagoPurchaseError(String from, int errorCode, String errorMessage) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("From", from);
        parameters.put("Код ошибки", errorCode);
        parameters.put("Текст ошибки", errorMessage);
        reportEventWithParams("ОСАГО/Дата покупки/Ошибка", parameters);
    }

    public static void reportOsagoLandingClick(String from) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("From", PluralUtils.orUnknown(from));
        reportEventWithParams("Лендинг ОСАГО/Клик", parameters);
    }

    /**
     * With skip true nothing is sent. Otherwise the event carries only the OSAGO source under
     * From, added by putOsagoProvider. reportIfNotPro passes its restored flag in as skip.
     */
    public static void reportOsagoSourceEvent(Context context, boolean skip, String event) {
        if (!skip) {
            HashMap<String, Object> parameters = new HashMap<>();
            putOsagoProvider(context, parameters);
            reportEventWithParams(event, parameters);
        }
    }

    public static void reportProfileCode(String from) {
        reportProfileEvent("Профиль/Код/", from);
    }

    public static void reportProfileRateApp() {
        reportEvent("Профиль/Оценить приложение");
    }

    /**
     * paymentPathPrefix picks the roads or the fines payment prefix. The duration is
     * DateUtils.getElapsedSeconds of the start time, as in reportUserLeftDataInput.
     */
    public static void reportUserLeftCard(long startTime, boolean isRoad) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Время", DateUtils.getElapsedSeconds(startTime));
        String pathS = paymentPathPrefix(isRoad);
        reportEventWithParams(pathS + "Ушел с ввода карты", parameters);
    }

    /**
     * Reads the pref_app_was_crash flag. When it is set, a crash event is sent, 1 is added to the
     * crash counter and the flag is cleared, so each set flag is reported once. This class only
     * reads and clears the flag; it sets it nowhere.
     */
    public static void reportCrashIfFlagged(Context c) {
        SharedPreferences prefs = c.getSharedPreferences("AnalyticsPreference", Context.MODE_PRIVATE);
        boolean fixed = prefs.getBoolean("pref_app_was_crash", false);
        if (fixed) {
            reportEvent("Крэш приложения");
            reportCustomCounterInt("Краши", 1);
            // The flag is cleared only after both reports are handed to AppMetrica. A stop before
            // this line leaves the flag set, and the next call reports it again.
            prefs.edit().putBoolean("pref_app_was_crash", false).apply();
        }
    }

    public static void reportOsagoPurchaseSaved(String from) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("From", from);
        reportEventWithParams("ОСАГО/Дата покупки/Успешное сохранение", parameters);
    }

    public static void reportOsagoLandingOpened(String from) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("From", PluralUtils.orUnknown(from));
        reportEventWithParams("Лендинг ОСАГО/Открыт", parameters);
    }

    public static void reportErrorDialogShown(int prolongation) {
        reportEvent(osagoPathForType(prolongation) + "Показ диалога с ошибкой");
    }

    /**
     * DateUtils.isoDateToRu converts the ISO date before it is stored as a string attribute, so
     * the profile holds the converted text and not the raw ISO value.
     */
    public static void trackBirthday(String birthday) {
        reportStringProperty("Дата рождения", DateUtils.isoDateToRu(birthday));
    }

    public static void reportRatingStep2(String path) {
        reportEvent("Диалог на рейтинг/" + path + "Шаг 2/Переход в AppStore");
    }

    public static void reportUserLeftDataInput(long startTime, boolean isRoad) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Время", DateUtils.getElapsedSeconds(startTime));
        String pathS = paymentPathPrefix(isRoad);
        reportEventWithParams(pathS + "Ушел с ввода данных", parameters);
    }

    /**
     * Compares a fixed set of package names with the installed apps and reports only changes since
     * the last call. Each package has a stored state app_insalled_<package>: -1 means never seen
     * installed, 1 installed, 0 removed. Newly installed apps are joined into one comma-separated
     * event and removed ones into another. All the states are saved together at the end.
     */
    public static void trackInstalledApps(Context context) {
        Map<String, String> packageNames = new HashMap<>();
        // The map goes from package name to the label sent in the event, so adding an entry is all
        // that is needed to watch one more package.
        packageNames.put("ru.rostel", "Госуслуги");
        packageNames.put("ru.sberbankmobile", "Сбербанк онлайн");
        packageNames.put("ru.alfabank.mobile.android", "Альфабанк");
        packageNames.put("com.idamob.tinkoff.android", "Тинькоф");
        packageNames.put("ru.mw", "QIWI Кошелек");
        packageNames.put("ru.rosfines.android", "Росштрафы");
        packageNames.put("ru.tcsbank.mcp", "Тинькоф штрафы");
        packageNames.put("ru.gibdd_pay.app", "Синие штрафы");
        packageNames.put("ru.yandex.fines", "Яндекс штрафы");
        packageNames.put("ru.shtrafyonline", "Зеленые штрафы");
        packageNames.put("ru.sitesoft.fssp", "ФССП - проверка долгов");
        packageNames.put("shtrafy.onlinegibdd", "Онлайн ГИБДД");
        packageNames.put("ru.gibdd.shtrafy", "Черные Василь");
        packageNames.put("org.policefines.finesNotCommercial", "Василь в кружочке");
        packageNames.put("com.drive2", "Драйв2");
        packageNames.put("com.vkontakte.android", "ВК");
        packageNames.put("com.instagram.android", "Инстаграмм");
        packageNames.put("ru.ok.android", "Одноклассники");
        packageNames.put("com.facebook.katana", "Фейсбук");
        packageNames.put("com.smartdriver.antiradar", "Смартдрайвер");
        packageNames.put("org.fenromex.pdd.lite", "Экзамен");
        PackageManager pm = context.getPackageManager();
        StringBuilder installed = new StringBuilder();
        StringBuilder notInstalled = new StringBuilder();
        SharedPreferences prefs = context.getSharedPreferences("AnalyticsPreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // HashMap iteration order is unspecified, so the order of the labels inside each
        // comma-joined string can differ between runs.
        for (String packageName : packageNames.keySet()) {
            int wasInstalled = prefs.getInt("app_insalled_" + packageName, -1);
            int isInstalled = 0;
            try {
                // getPackageInfo throws NameNotFoundException for an absent package, which leaves
                // isInstalled at 0. The flag value 0 asks for no extra package details.
                pm.getPackageInfo(packageName, 0);
                isInstalled = 1;
            } catch (PackageManager.NameNotFoundException e) {
            }
            // First run with the package present: -1 versus 1, reported as installed and stored as
            // 1. Later, once absent: 1 versus 0, reported as removed and stored as 0. A package
            // that was never installed stays -1 against 0 and takes neither branch, so it is
            // checked again silently on every call.
            if (wasInstalled != isInstalled) {
                if (isInstalled == 1) {
                    if (installed.length() != 0) {
                        installed.append(",");
                    }
                    installed.append(packageNames.get(packageName));
                    editor.putInt("app_insalled_" + packageName, 1);
                } else if (wasInstalled == 1 && isInstalled == 0) {
                    if (notInstalled.length() != 0) {
                        notInstalled.append(",");
                    }
                    notInstalled.append(packageNames.get(packageName));
                    editor.putInt("app_insalled_" + packageName, 0);
                }
            }
        }
        if (!StringUtils.isEmpty(installed.toString())) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("Приложения", installed.toString());
            reportEventWithParams("Установил приложения", map);
        }
        if (!StringUtils.isEmpty(notInstalled.toString())) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("Приложения", notInstalled.toString());
            reportEventWithParams("Удалил приложения", map);
        }
        // All state changes are saved once, after both events, so a package reported in this call
        // is not reported again on the next call unless it changes again.
        editor.apply();
    }

    public static void reportOsagoPurchaseFormShown(String from) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("From", from);
        reportEventWithParams("ОСАГО/Дата покупки/Форма/Показан", parameters);
    }

    public static void reportFineDetailsPhotoPlate() {
        reportEvent("Детали штрафа/Фото/Ввели автономер");
    }

    /**
     * Chooses the error code by comparing the error title with the NetworkMistakeTitleNet string
     * resource. An exact match sends -111; any other title, null included, sends -112. The title
     * and the company name then go to reportRequestErrorCompany.
     */
    public static void reportNetworkError(Context context, String osagoPath, String errorTitle, String name) {
        String notConnected = context.getString(R.string.NetworkMistakeTitleNet);
        boolean connected = notConnected.equals(errorTitle);
        reportRequestErrorCompany(
                osagoPath,
                connected ? -111 : -112,
                errorTitle,
                name
        );
    }

    /**
     * Shared by the profile events whose only parameter is the source. The source goes through
     * PluralUtils.orUnknown before it is put under From.
     */
    public static void reportProfileEvent(String event, String from) {
        Map<String, Object> parameters = new HashMap<>();
        from = PluralUtils.orUnknown(from);
        parameters.put("From", from);
        reportEventWithParams(event, parameters);
    }

    public static void reportRatingStep1Send(String path) {
        reportEvent("Диалог на рейтинг/" + path + "Шаг 1/Отправить");
    }

    public static void reportTravelInsuranceClick(String from) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("From", from);
        reportEventWithParams("Страхование путешествий/Клик", parameters);
    }

    /**
     * Reports each paid fine at most once across calls by keeping the decree ids already reported
     * in fines_pay_order_id, as a comma-separated list. A null list does nothing. With nothing
     * stored, every fine with a non-empty decree id is reported; otherwise only ids not yet in the
     * list. For example, stored "A,B" and paid fines A and C report only C and store "A,B,C".
     */
    public static void reportPaidFinesOrders(Context c, List<MyFineInfo> finesPaid) {
        if (finesPaid != null) {
            SharedPreferences settings = c.getSharedPreferences("AnalyticsPreference", Context.MODE_PRIVATE);
            List<String> finesOrder = new ArrayList<String>();
            String orderStr = settings.getString("fines_pay_order_id", "");
            if (!StringUtils.isEmpty(orderStr)) {
                // StringTokenizer skips empty tokens, so doubled or trailing commas in the stored
                // text produce no empty ids.
                StringTokenizer st = new StringTokenizer(orderStr, ",");
                while (st.hasMoreTokens()) {
                    finesOrder.add(st.nextToken());
                }
                for (MyFineInfo mfi : finesPaid) {
                    String decreeId = mfi.getDecreeID();
                    if (!StringUtils.isEmpty(decreeId)) {
                        if (!finesOrder.contains(decreeId)) {
                            finesOrder.add(decreeId);
                            reportPaidFine(mfi);
                        }
                    }
                }
            } else {
                for (MyFineInfo mfi : finesPaid) {
                    String decreeId = mfi.getDecreeID();
                    if (!StringUtils.isEmpty(decreeId)) {
                        finesOrder.add(decreeId);
                        reportPaidFine(mfi);
                    }
                }
            }
            // The list is written back even when nothing new was added, rebuilding the same
            // comma-separated text in the same order.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < finesOrder.size(); i++) {
                String claimId = finesOrder.get(i);
                sb.append(claimId);
                if (i < finesOrder.size() - 1) {
                    sb.append(",");
                }
            }
            settings.edit().putString("fines_pay_order_id", sb.toString()).apply();
        }
    }

    /**
     * The debt thresholds cascade: the 10 level also sends the 7 level, which sends the 5 level,
     * so one call here produces three events.
     */
    public static void reportDebt10() {
        reportEvent("Мои штрафы/Задолженность/Долг 10 т.р");
        reportDebt7();
    }

    public static void reportLocalPushOsagoOpened() {
        reportEvent("Пуш Локальный/ОСАГО/Оформление/Открыт");
    }

    /**
     * The event name is the offers path itself, chosen by osagoPathForType. The
     * registration-number and completion values are sent as two fixed text labels, not as
     * booleans, and the OSAGO source goes in last under From.
     */
    public static void reportOsagoResult(Context context, int countOffers, int countWrongOffers, boolean noOsagoRegNum, boolean calcAcc, int prolongation) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("Успешных предложений", countOffers);
        parameters.put("Ошибочных предложений", countWrongOffers);
        parameters.put("Рег. номер", noOsagoRegNum ? "Нет" : "Есть");
        parameters.put("Проверка завершена", calcAcc ? "Да" : "Нет");
        putOsagoProvider(context, parameters);
        reportEventWithParams(osagoPathForType(prolongation), parameters);
    }

    public static void reportInsuranceProvider(String provider) {
        reportStringProperty("Провайдер страховок", PluralUtils.orUnknown(provider));
    }

    public static void reportRatingStep1Shown(String path) {
        reportEvent("Диалог на рейтинг/" + path + "Шаг 1/Показан");
    }

    public static void reportTravelInsuranceOpened(String from) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("From", from);
        reportEventWithParams("Страхование путешествий/Открыт", parameters);
    }

    // device id followed by a random code, "0000-0000" when the code can't be built
    public static String buildDeviceId(Context context) {
        // A new Random is created on each call, so nextInt may return any int, negatives included,
        // and two ids from the same device share only the device part.
        int nextInt = new Random().nextInt();
        String code;
        try {
            code = PluralUtils.formatCode(nextInt);
        } catch (Exception e) {
            e.printStackTrace();
            code = "0000-0000";
        }
        return ImageUtils.getDeviceId(context) + "-" + code;
    }

    public static void reportDebtCard() {
        reportEvent("Мои штрафы/Задолженность/Клик на карточку");
    }

    public static void reportLocalPushOsagoShown() {
        reportEvent("Пуш Локальный/ОСАГО/Оформление/Показан");
    }

    /**
     * The opened step is appended to the offers path that prolongation selects, and the
     * registration-number label and the OSAGO source are the only parameters.
     */
    public static void reportOsagoRegNumber(Context context, boolean noOsagoRegNum, int prolongation) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("Рег. номер", noOsagoRegNum ? "Нет" : "Есть");
        putOsagoProvider(context, parameters);
        reportEventWithParams(osagoPathForType(prolongation) + "Открыты", parameters);
    }

    public static void reportProfileOpened(String from) {
        reportProfileEvent("Профиль/Открыт", from);
    }

    public static void reportTechSupportShown(String path) {
        reportEvent("Диалог на рейтинг/" + path + "Шаг 1/Показана техподдержка");
    }

    /**
     * Adds value to a profile counter rather than setting it: two calls with 1.5 leave the counter
     * 3.0 higher. reportCustomCounterInt is the int form and works the same way.
     */
    public static void reportCustomCounter(String key, double value) {
        AppMetrica.reportUserProfile(UserProfile.newBuilder()
                .apply(Attribute.customCounter(key).withDelta(value)).build());
    }

    public static String afterInstallOrUpdate(boolean afterInstall) {
        return afterInstall ? "После установки/" : "После обновления/";
    }

    public static void reportDebt7() {
        reportEvent("Мои штрафы/Задолженность/Долг 7 т.р");
        reportDebt5();
    }

    public static void reportLocalPushFineOpened() {
        reportEvent("Пуш Локальный/Наличие штрафа/Открыт");
    }

    /**
     * The error text goes through PluralUtils.orUnknown, and the request step is appended to the
     * caller's path, which is expected to end with a slash.
     */
    public static void reportRequestError(String osagoParams, String mes) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Текст ошибки", PluralUtils.orUnknown(mes));
        reportEventWithParams(osagoParams + "Запрос/Ошибка", parameters);
    }

    public static void reportPddChangesId(String id) {
        reportStringProperty("ID изменений ПДД", id);
    }

    public static void reportPaymentPreview() {
        reportEvent("Платежное поручение/Превью/");
    }

    public static void reportCustomCounterInt(String key, int value) {
        AppMetrica.reportUserProfile(UserProfile.newBuilder()
                .apply(Attribute.customCounter(key).withDelta(value)).build());
    }

    /**
     * Maps the source code used by the decree-payment reports. 1 gives the first-input label, 2
     * the update-dialog label, and every other value, 0 and negatives included, the documents-list
     * label.
     */
    public static String sourceName(int source) {
        return source != 1
                ? source != 2
                ? "Из списка документов"
                : "Из диалога обновления"
                : "Из первого ввода";
    }

    public static void reportDebt5() {
        reportEvent("Мои штрафы/Задолженность/Долг 5 т.р");
    }

    public static void reportLocalPushFineShown() {
        reportEvent("Пуш Локальный/Наличие штрафа/Показан");
    }

    public static void reportCompanyRequest(String path, String name) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Компания", name);
        reportEventWithParams(path + "Запрос/", parameters);
    }

    public static void reportGooglePlay(boolean availble) {
        reportBooleanProperty("Google Play", availble);
    }

    public static void reportRegionsListOpen() {
        reportEvent("Справочник/Регионы/Открыли список");
    }

    /**
     * Counts fines seen for the first time. The decree ids already counted are kept in a
     * comma-separated list under road_order_id or fines_order_id, chosen by isRoad, and only fines
     * whose isNeedForAnalytics(isRoad) is true are considered. The counter grows by the number of
     * new ids: stored "A,B" and checked A and C add 1 and store "A,B,C".
     */
    public static void reportFinesOrderIds(Context c, List<MyFineInfo> checkedFines, boolean isRoad) {
        SharedPreferences settings = c.getSharedPreferences("AnalyticsPreference", Context.MODE_PRIVATE);
        List<String> finesOrder = new ArrayList<String>();
        int totalFines = 0;
        String typeFines = isRoad ? "road_order_id" : "fines_order_id";
        String orderStr = settings.getString(typeFines, "");
        if (!StringUtils.isEmpty(orderStr)) {
            StringTokenizer st = new StringTokenizer(orderStr, ",");
            while (st.hasMoreTokens()) {
                finesOrder.add(st.nextToken());
            }
            for (MyFineInfo mfi : checkedFines) {
                if (mfi.isNeedForAnalytics(isRoad)) {
                    String decreeId = mfi.getDecreeID();
                    if (!StringUtils.isEmpty(decreeId)) {
                        if (!finesOrder.contains(decreeId)) {
                            finesOrder.add(decreeId);
                            totalFines++;
                        }
                    }
                }
            }
        } else {
            for (MyFineInfo mfi : checkedFines) {
                if (mfi.isNeedForAnalytics(isRoad)) {
                    finesOrder.add(mfi.getDecreeID());
                }
            }
            // With no stored list there is nothing to compare with, so every qualifying fine
            // counts and the total is simply the list size.
            totalFines = finesOrder.size();
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < finesOrder.size(); i++) {
            String claimId = finesOrder.get(i);
            sb.append(claimId);
            if (i < finesOrder.size() - 1) {
                sb.append(",");
            }
        }
        settings.edit().putString(typeFines, sb.toString()).apply();
        String key = isRoad ? "Всего платных дорог было" : "Всего штрафов было";
        // The key follows isRoad, like the preference key. A delta of 0 is still sent when no new
        // id appeared.
        reportCustomCounterInt(key, totalFines);
    }

    /**
     * Joins the items with single spaces and no trailing space: ["a", "b"] gives "a b". A null or
     * empty list gives "".
     */
    public static String joinSpaces(List<String> uins) {
        StringBuilder sb = new StringBuilder();
        if (uins != null && uins.size() > 0) {
            for (int i = 0; i < uins.size(); i++) {
                sb.append(uins.get(i));
                if (i < uins.size() - 1) {
                    sb.append(" ");
                }
            }
        }
        return sb.toString();
    }

    public static void reportPushForbidden(String from) {
        Map<String, Object> parameters = new HashMap<>();
        from = PluralUtils.orUnknown(from);
        parameters.put("From", from);
        reportEventWithParams("Пуш запрещен", parameters);
    }

    public static void reportLocalPushPhotoOpened() {
        reportEvent("Пуш Локальный/Фото нарушения/Открыт");
    }

    /**
     * An empty error text becomes a fixed unknown-error label, so the text parameter is never
     * blank. The code and the company name are sent as given.
     */
    public static void reportRequestErrorCompany(String osagoPath, int code, String text, String name) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Код ошибки", code);
        text = StringUtils.isEmpty(text) ? "Неизвестная ошибка" : text;
        parameters.put("Текст ошибки", text);
        parameters.put("Компания", name);
        reportEventWithParams(osagoPath + "Запрос/Ошибка", parameters);
    }

    public static void reportAvatarDeleted() {
        reportEvent("Профиль/Настройки/Удалили аватарку");
    }

    public static void reportRequest(String path) {
        reportEvent(path + "Запрос/");
    }

    public static void reportCardSaved() {
        reportBooleanAsNumber("Сохранена карта", true);
    }

    /**
     * Only prolongation 1 selects the prolongation offers path; every other value gives the
     * detailed-calculation path. The returned prefix ends with a slash, so callers can append a
     * step such as the opened step.
     */
    public static String osagoPathForType(int prolongation) {
        if (prolongation == 1) {
            return "ОСАГО/Пролонгация/Предложения/";
        }
        return "ОСАГО/Подробный расчёт/Предложения/";
    }

    public static void reportTicketDispute() {
        reportEvent("Спор по штрафу/Выбор варианта для спора/");
    }

    public static void reportLocalPushPhotoViolation() {
        reportEvent("Пуш Локальный/Фото нарушения/Оплата");
    }

    public static void reportCompanySuccess(String osagoPath, String name) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Компания", name);
        reportEventWithParams(osagoPath + "Запрос/Успешно", parameters);
    }

    /**
     * Logging out also sets the authorized profile attribute to false through reportAuthorized.
     */
    public static void reportLogout() {
        reportEvent("Профиль/Настройки/Выход из аккаунта");
        reportAuthorized(false);
    }

    /** The same report for an error whose code is given as text (the server's code or a local error's name). */
    public static void reportRequestErrorPlain(String osagoParams, String code, String text) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Код ошибки", code);
        text = StringUtils.isEmpty(text) ? "Неизвестная ошибка" : text;
        parameters.put("Текст ошибки", text);
        reportEventWithParams(osagoParams + "Запрос/Ошибка", parameters);
    }

    /**
     * The int code is stored as a number, while the overload above stores the code as text. Both
     * replace an empty text with the same unknown-error label and send to the same path.
     */
    public static void reportRequestErrorPlain(String osagoParams, int code, String text) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Код ошибки", code);
        text = StringUtils.isEmpty(text) ? "Неизвестная ошибка" : text;
        parameters.put("Текст ошибки", text);
        reportEventWithParams(osagoParams + "Запрос/Ошибка", parameters);
    }

    /**
     * One-shot like the payment-day reports, under the key fines_time_for_first. This one saves
     * the value before sending it and asks getDaysSinceInstall with false.
     */
    public static void reportDaysBeforeFirstFine(Context c) {
        SharedPreferences settings = c.getSharedPreferences("AnalyticsPreference", Context.MODE_PRIVATE);
        long currentFinesFirstTime = settings.getLong("fines_time_for_first", -1);
        if (currentFinesFirstTime == -1) {
            long days = DateUtils.getDaysSinceInstall(c, false);
            settings.edit().putLong("fines_time_for_first", days).apply();
            reportLongProperty("Дней до появления первого штрафа", days);
        }
    }

    /**
     * Same prolongation test as osagoPathForType, but for the insurance request step. The
     * non-prolongation path goes through the extra-data step instead of the offers step.
     */
    public static String osagoRequestPathForType(int prolongation) {
        if (prolongation == 1) {
            return "ОСАГО/Пролонгация/Предложения/Запрос страховок/";
        }
        return "ОСАГО/Подробный расчёт/Доп. данные/Запрос страховок/";
    }

    public static void reportDocumentVerified(String type, String num, int penaltyCount, double penaltySum, double rollTime) {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("Тип", type);
        parameters.put("Номер", num);
        parameters.put("Число штрафов", penaltyCount);
        parameters.put("Сумма по штрафам", penaltySum);
        parameters.put("Время на крутилке", rollTime);
        reportEventWithParams("Проверен документ", parameters);
    }

    public static void reportLocalPushPhotoPresent() {
        reportEvent("Пуш Локальный/Фото нарушения/Показан");
    }

    /**
     * The provider is the server value held by OsagoHelper, not the last source that
     * putOsagoProvider adds. The check time is sent as a long, as given.
     */
    public static void reportOsagoRequestSuccess(Context context, int countOffers, long checkTime, int prolongation) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Предложений", countOffers);
        parameters.put("Время проверки", checkTime);
        parameters.put("Провайдер", OsagoHelper.getInstance(context).getLastProviderFromServer());
        reportEventWithParams(osagoRequestPathForType(prolongation) + "Запрос/Успешно", parameters);
    }

    public static void reportProfileSettingsOpened() {
        reportEvent("Профиль/Настройки/Открыт");
    }

    /**
     * Same -111 or -112 choice as reportNetworkError, without a company name. The int overload of
     * reportRequestErrorPlain receives the code.
     */
    public static void reportNetworkErrorRequest(Context context, String osagoParams, String errorTitle) {
        String notConnected = context.getString(R.string.NetworkMistakeTitleNet);
        boolean connected = notConnected.equals(errorTitle);
        reportRequestErrorPlain(
                osagoParams,
                connected ? -111 : -112,
                errorTitle
        );
    }

    /**
     * time must be in seconds, the unit of DateUtils.getInstallTimeSeconds. The difference is
     * divided by 86400 and truncated, so a fine 3.5 days after install gives 3. A time two days
     * before install gives -2, which is clamped to 0.
     */
    public static void reportDaysBeforeNewFine(Context c, long time) {
        long installTime = DateUtils.getInstallTimeSeconds(c);
        long days = (time - installTime) / (24 * 60 * 60);
        if (days < 0) days = 0;
        reportLongProperty("Дней до появления нового штрафа", days);
    }

    public static String paymentPathPrefix(boolean isRoad) {
        return isRoad ? "Дороги/Оплата/" : "Мои штрафы/Оплата/";
    }

    public static void reportDocumentChangesPdd() {
        reportEvent("Мои штрафы/Документы/Изменения в ПДД");
    }

    public static void reportLocalPushDiscountOpened() {
        reportEvent("Пуш Локальный/Скидочный штраф/Открыт");
    }

    public static void reportInguruOffers(int count) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Предложений от inguru", count);
        reportEventWithParams("ОСАГО/Подробный расчёт/Предложения/Полиса", parameters);
    }

    public static void reportAuthorized(boolean authorized) {
        reportBooleanProperty("Авторизован", authorized);
    }

    public static void reportRequestSuccess(String osagoParams) {
        reportEvent(osagoParams + "Запрос/Успешно");
    }

    /**
     * Counts check days. When more than 24 hours lie between now and the stored last time, in
     * either direction because of Math.abs, the day count grows by one, the time is saved, and the
     * profile gets days since install divided by check days. For example, 30 days and a count that
     * becomes 6 report 5.0. The first call always counts, because the stored time defaults to 0.
     */
    public static void trackFinesCheckDays(Context c) {
        SharedPreferences settings = c.getSharedPreferences("AnalyticsPreference", Context.MODE_PRIVATE);
        long timeNow = System.currentTimeMillis();
        long timeLast = settings.getLong("fines_check_last_time", 0);
        if (Math.abs(timeNow - timeLast) > 24 * 60 * 60 * 1000) {
            int count = settings.getInt("fines_check_day_count", 0);
            count++;
            // A stored -1 would increment to 0; raising it to 1 keeps the ratio from being divided
            // by zero.
            if (count == 0) {
                count = 1;
            }
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("fines_check_day_count", count);
            // The count and the time go into one editor and one apply, so they are saved together.
            editor.putLong("fines_check_last_time", timeNow).apply();
            long days = DateUtils.getDaysSinceInstall(c, true);
            reportDoubleProperty("Тип проверки", ((double) days) / count);
        }
    }

    public static String numberToString(int value) {
        return "" + value;
    }

    /**
     * Logs the message with the details wrapped in a new Exception under the tag AnalyticsHelper,
     * and returns a freshly built device id. The id is not part of what is logged, so any link
     * between the two is up to the caller.
     */
    public static String logErrorWithId(Context context, String message, String details) {
        String errorId = buildDeviceId(context);
        Logger.error("AnalyticsHelper", message, new Exception(details));
        return errorId;
    }

    public static void reportLocalPushDiscountShown() {
        reportEvent("Пуш Локальный/Скидочный штраф/Показан");
    }

    /**
     * An empty text becomes the unknown-error label. The event path is always the
     * detailed-calculation payment error; only the prolongation flag set by putProlongation tells
     * prolongation payments apart.
     */
    public static void reportOsagoPaymentError(Context context, String company, int code, String text, int prolongation) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("Код ошибки", code);
        parameters.put("Текст ошибки", StringUtils.isEmpty(text) ? "Неизвестная ошибка" : text);
        parameters.put("Компания", company);
        putProlongation(prolongation, parameters);
        putOsagoProvider(context, parameters);
        reportEventWithParams("ОСАГО/Подробный расчёт/Оплата/Ошибка", parameters);
    }

    public static void reportAppInstallFromStore(String storeName) {
        reportStringProperty("Установка из магазина", storeName);
    }

    /**
     * Same order as trackTaxPayment, for toll roads, with payCounterRoad as the running total.
     * Here a failure is printed with printStackTrace instead of being dropped silently.
     */
    public static void trackRoadPayment(Context c, int paymentsCount, String price,
                                        boolean sbp, boolean sberPay) {
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("количество начислений", paymentsCount);
        reportEventWithParams("Дороги/Оплата/Завершили оплату", parameters);
        try {
            reportPartnerPayment(c);
            double price2 = Double.parseDouble(price.replace(',', '.'));
            reportPurchase("Дороги/Оплата/Платёж принят", price2, "RUB", sbp, sberPay);
            reportCustomCounterInt("Оплатил платных дорог", paymentsCount);
            SharedPreferences settings = c.getSharedPreferences("FinesPay", Context.MODE_PRIVATE);
            int countFines = settings.getInt("payCounterRoad", 0);
            countFines += paymentsCount;
            settings.edit().putInt("payCounterRoad", countFines).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportFinesInSession(int countFines) {
        reportIntProperty(
                "Всего штрафов в последней сессии",
                countFines);
    }

    public static void reportAbTest(String value) {
        reportStringProperty("АБ-тест", value);
    }

    /**
     * Maps status codes 100 to 103 to readable labels and any other code to the unknown label.
     * Every status goes into the success event of the request path, the not-found code included.
     */
    public static void reportPolicyStatus(String path, int status) {
        Map<String, Object> parameters = new HashMap<>();
        String statusName;
        switch (status) {
            case 100:
                statusName = "ок";
                break;
            case 101:
                statusName = "полис не найден";
                break;
            case 102:
                statusName = "другой short-id";
                break;
            case 103:
                statusName = "другой ВУ";
                break;
            default:
                statusName = "Неизвестно";
                break;
        }
        parameters.put("Статус", statusName);
        reportEventWithParams(path + "Запрос/Успешно", parameters);
    }

    public static void reportEmailFilled() {
        reportEvent("Мои штрафы/Оплата/Заполнен email");
    }

    public static void reportOsagoSslError(Context context, String comp, int prolongation) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("Компания", comp);
        putProlongation(prolongation, parameters);
        putOsagoProvider(context, parameters);
        reportEventWithParams("ОСАГО/Подробный расчёт/Оплата/Ошибка SSL", parameters);
    }

    public static void reportAppUpdateFromStore(String updateName) {
        reportStringProperty("Обновление из магазина", updateName);
    }

    public static void reportRoadsHasTrip() {
        reportEvent("Мои штрафы/Проверка/Дороги/Есть проезд");
    }

    /**
     * Keeps lifetime totals in AnalyticsPreference under fines_paid_count and fines_paid_profit.
     * Nothing is stored or sent unless the resulting count is positive.
     */
    public static void trackFinesPaid(Context c, int countPaidFines, String price) {
        SharedPreferences prefs = c.getSharedPreferences("AnalyticsPreference", Context.MODE_PRIVATE);
        int countFines = prefs.getInt("fines_paid_count", 0);
        if (countFines == 0) {
            SharedPreferences settings = c.getSharedPreferences("FinesPay", Context.MODE_PRIVATE);
            // While the stored count is still 0, the older payCounter from FinesPay is added once.
            // Stored 0, payCounter 4 and 2 paid now make the counter grow by 6 and store 6; later
            // calls skip this addition.
            countPaidFines += settings.getInt("payCounter", 0);
        }
        if (countPaidFines > 0) {
            float p = 0;
            try {
                // A price that cannot be parsed counts as 0 profit, but the fine count is still
                // recorded; "350,5" becomes 350.5.
                p = Float.parseFloat(price.replaceAll(",", "."));
            } catch (Exception e) {
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("fines_paid_count", countFines + countPaidFines);
            // The profit is accumulated as a float in the preferences and also added to the profit
            // counter of the profile.
            editor.putFloat("fines_paid_profit", prefs.getFloat("fines_paid_profit", 0) + p);
            editor.apply();
            reportCustomCounterInt("Оплатил штрафов", countPaidFines);
            reportCustomCounter("Доход", p);
        }
    }

    public static void reportAboutApp() {
        reportEvent("Профиль/О приложении");
    }

    /**
     * The source label gets the suffix FromSearch whenever the search request is non-empty. Page
     * numbers are sent as strings through numberToString, so 3 becomes "3".
     */
    public static void reportKoapDetailsOpened(String source, String searchRequest, int page, int pageShift, int pagesTotal,
                                               String description, String thematicName, boolean fromSearch) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Source", source + (!StringUtils.isEmpty(searchRequest) ? "FromSearch" : ""));
        parameters.put("SearchRequest", searchRequest);
        parameters.put("Description", description);
        parameters.put("ThematicName", thematicName);
        parameters.put("Page", numberToString(page));
        parameters.put("PageShift", numberToString(pageShift));
        parameters.put("PagesTotal", numberToString(pagesTotal));
        reportEventWithParams("Справочник/КоАП/Открыли детали", parameters);
    }

    public static void reportMainHelp() {
        reportEvent("Главная/Помощь");
    }

    /**
     * Both the company page and the server provider are sent, plus the prolongation flag and the
     * last OSAGO source under From.
     */
    public static void reportOsagoLoaded(Context context, String page, int prolongation) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("Компания", page);
        parameters.put("Провайдер", OsagoHelper.getInstance(context).getLastProviderFromServer());
        putProlongation(prolongation, parameters);
        putOsagoProvider(context, parameters);
        reportEventWithParams("ОСАГО/Подробный расчёт/Оплата/Загружена", parameters);
    }

    public static void reportLikeStoris(boolean like) {
        reportCustomCounterInt("Лайкнуто сторис", like ? 1 : -1);
    }

    public static void reportRosavtodorChecked() {
        reportEvent("Мои штрафы/Проверка/Дороги/Росавтодор проверена");
    }

    /**
     * The attribute is true when newsPermission is true or when GcmListenerService reports
     * notification permission. When newsPermission is true, the permission check is never
     * evaluated.
     */
    public static void reportPushPermission(Context c, Boolean newsPermission) {
        reportBooleanProperty("Разрешение на пуш",
                newsPermission || GcmListenerService.hasNotificationPermission(c));
    }

    public static void reportDocumentAdded(String type, String num) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Тип", type);
        parameters.put("Номер", num);
        reportEventWithParams("Добавлен документ", parameters);
    }

    public static void reportViolationPlace() {
        reportEvent("Место нарушения/");
    }

    /**
     * A null fine sends nothing. The mark is sent by its enum constant name, so renaming a
     * constant changes the reported value.
     */
    public static void reportMarkChanged(MyFineInfo mfi, MyFinesUserData.Mark mark) {
        if (mfi == null) {
            return;
        }
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("DecreeId", mfi.getDecreeID());
        parameters.put("ArticleDescription", mfi.getArticleDescription());
        parameters.put("Mark", mark.name());
        reportEventWithParams("Мои штрафы/Проверка/Изменили метку", parameters);
    }

    public static void reportOsagoChangePhone() {
        reportEvent("ОСАГО/Подробный расчёт/Подтверждение телефона/Изменение телефона");
    }

    /**
     * Adds 1 on each call; reportStorisOpened triggers it for every opening.
     */
    public static void reportStorisOpenedCount() {
        reportCustomCounterInt("Открыто сторис", 1);
    }

    public static void reportRoadsOpenedDetails(String uin) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("УИН", uin);
        reportEventWithParams("Мои штрафы/Проверка/Дороги/Открыто подробнее", parameters);
    }

    public static void reportRoadsSession(int countRoads) {
        reportIntProperty(
                "Всего платных дорог в последней сессии",
                countRoads);
    }

    public static void reportAndroidPayAvailable() {
        reportEvent("Мои штрафы/Оплата/Android Pay/Доступен");
    }

    public static void reportDebtDialogCancel(String from) {
        reportLongCheckDialog("Диалог долгой проверки штрафов/Прекратить", from);
    }

    public static void reportMiniCaskoClick() {
        reportEvent("Страхование/Мини-КАСКО/Клик");
    }

    public static void reportOsagoPhoneCodeSend() {
        reportEvent("ОСАГО/Подробный расчёт/Подтверждение телефона/Отправка кода");
    }

    public static void reportStorisOpenProgress(int progress) {
        reportIntProperty("Прогресс открытия сторис", progress);
    }

    public static void reportLocationNotFound(String loc) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Локация", loc);
        reportEventWithParams("Мои штрафы/Проверка/Дороги/Адрес не найден", parameters);
    }

    /**
     * Sends the number of cars loaded from MyFinesUserData, overwriting the attribute each time.
     */
    public static void reportFinesCount(Context c) {
        int count = MyFinesUserData.loadCars(c).size();
        reportIntProperty("Количество СТС", count);
    }

    public static void reportAndroidPayClick() {
        reportEvent("Мои штрафы/Оплата/Android Pay/Нажали");
    }

    public static void reportDebtDialogShow(String from) {
        reportLongCheckDialog("Диалог долгой проверки штрафов/Показ", from);
    }

    public static void reportMiniCaskoOpened() {
        reportEvent("Страхование/Мини-КАСКО/Открыт");
    }

    public static void reportOsagoNewCalc() {
        reportEvent("ОСАГО/Велком/Диалог нового расчёта/Новый расчёт");
    }

    public static void reportStorisViewed() {
        reportCustomCounterInt("Просмотрено сторис", 1);
    }

    public static void reportRoadPaymentStarted(List<String> uins, String sum, String from) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("УИН", joinSpaces(uins));
        parameters.put("Сумма по штрафам", sum);
        parameters.put("from", from);
        reportEventWithParams("Дороги/Оплата/Начали оплату", parameters);
    }

    /**
     * Sets rather than adds: each call replaces the boolean attribute's value in the user profile
     * with a one-attribute update.
     */
    public static void reportBooleanProperty(String key, boolean value) {
        AppMetrica.reportUserProfile(UserProfile.newBuilder()
                .apply(Attribute.customBoolean(key).withValue(value)).build());
    }

    public static void reportAndroidPayNoResponse() {
        reportEvent("Мои штрафы/Оплата/Android Pay/Нет ответа о доступности");
    }

    public static void reportDebtDialogWait(String from) {
        reportLongCheckDialog("Диалог долгой проверки штрафов/Подождать", from);
    }

    /**
     * A null description is sent as an empty string, so both keys are always present.
     */
    public static void reportFinesListError(int code, String description) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Код", code);
        parameters.put("Описание", description == null ? "" : description);
        reportEventWithParams("Проверка/Список штрафов/Ошибка", parameters);
    }

    /**
     * The seen flag is saved before the event is sent. It is written to whichever
     * SharedPreferences the caller passes.
     */
    public static void reportOsagoLayoutSeen(SharedPreferences preferences) {
        preferences.edit().putBoolean("osago_layout_was_seen", true).apply();
        reportEvent("ОСАГО/Увидел");
    }

    public static void reportStorisProgressView(int progress) {
        reportIntProperty("Прогресс просмотра сторис", progress);
    }

    public static void reportComplaintClick() {
        reportEvent("Росжалоба/Клик");
    }

    // boolean stored as a number: 1 or 0
    public static void reportBooleanAsNumber(String key, boolean value) {
        AppMetrica.reportUserProfile(UserProfile.newBuilder()
                .apply(Attribute.customNumber(key).withValue((double) (value ? 1 : 0))).build());
    }

    public static void reportAndroidPayToken() {
        reportEvent("Мои штрафы/Оплата/Android Pay/Отправка токена");
    }

    /**
     * Describes one fine. The status checks overdue first, then discount, then ordinary, so an
     * overdue fine that also has a discount is reported as overdue. The only-GIBDD flag is true
     * when the fine is known to GIBDD but not to GIS. The photo flag is true for a photo count
     * above zero.
     */
    public static void reportFine(Context context, String docType, String docNumber, MyFineInfo mfi) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Тип документа", docType);
        parameters.put("Номер документа", docNumber);
        parameters.put("Сумма", mfi.getAmount());
        parameters.put("УИН", mfi.getDecreeID());
        parameters.put("Статус", mfi.isOverdue() ? "Просрочен"
                : mfi.isSaleNow() ? "Есть скидка"
                : "Обычный");
        parameters.put("Фото", mfi.getPhotos() > 0);
        String articleTitle = mfi.getArticleTitle();
        // The article text falls back from title to description to a text built by
        // MyFinesListItemView.
        if (StringUtils.isEmpty(articleTitle)) {
            articleTitle = mfi.getArticleDescription();
            if (StringUtils.isEmpty(articleTitle)) {
                // articleTitle is empty at this point, so the builder works from the decree id and
                // the context.
                articleTitle = MyFinesListItemView.Companion.buildDescription(articleTitle, mfi.getDecreeID(), context);
            }
        }
        parameters.put("КоАП", articleTitle);
        parameters.put("Дата нарушения", mfi.getFineDate(context));
        parameters.put("Дата постановления", mfi.getDecreeDate(context));
        parameters.put("Отделение", mfi.getDivision());
        parameters.put("Код отделения", mfi.getDivisionCode());
        parameters.put("Только в ГИБДД", mfi.isGibdd() && !mfi.isGis());
        reportEventWithParams("Штраф", parameters);
    }

    public static void reportTaxListError(int code, String description) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Код", code);
        parameters.put("Описание", description == null ? "" : description);
        reportEventWithParams("Проверка/Список налогов/Ошибка", parameters);
    }

    public static void reportOsagoWidgetError(int code, String mes) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Код ошибки", code);
        parameters.put("Текст ошибки", StringUtils.isEmpty(mes) ? "Неизвестная ошибка" : mes);
        reportEventWithParams("ОСАГО/Виджет/Ошибка", parameters);
    }

    public static void reportProfileResend(String from) {
        reportProfileEvent("Профиль/Код/Отправить еще раз", from);
    }

    public static void reportComplaintOpened() {
        reportEvent("Росжалоба/Открыт");
    }

    /**
     * Replaces the numeric attribute with a double. trackFinesCheckDays sends its days-per-check
     * ratio through here.
     */
    public static void reportDoubleProperty(String key, double value) {
        AppMetrica.reportUserProfile(UserProfile.newBuilder()
                .apply(Attribute.customNumber(key).withValue(value)).build());
    }

    /**
     * A null map makes reportEventWithParams use the name-only call.
     */
    public static void reportEvent(String event) {
        reportEventWithParams(event, null);
    }

    /**
     * The event goes under the roads or the fines payment prefix. When the app was opened from a
     * push, a second event with the same step goes under the fines push prefix, for roads too.
     */
    public static void reportPurchaseNotice(Context context, String path, String numberFines, String price,
                                            String sum, boolean isRoad) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Amount", numberFines);
        parameters.put("AmountFull", price);
        parameters.put("Profit", sum);
        String pathS = paymentPathPrefix(isRoad);
        reportEventWithParams(pathS + path, parameters);
        if (PushUtils.isPushSource(context)) {
            reportEvent("Мои штрафы/Пуш/" + path);
        }
    }

    public static void reportFineDetailsUin(String uin) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("УИН", uin);
        reportEventWithParams("Детали штрафа/", parameters);
    }

    /**
     * The URL is reduced by PluralUtils.extractHost before sending, and the result goes through
     * orUnknown. reportPaymentPageOpened builds the same parameter for the opened event.
     */
    public static void reportOsagoWidgetPayPage(String web) {
        Map<String, Object> parameters = new HashMap<>();
        web = PluralUtils.extractHost(web);
        parameters.put("Хост", PluralUtils.orUnknown(web));
        reportEventWithParams("ОСАГО/Виджет/Страница оплаты/Загружена", parameters);
    }

    public static void reportSyomiStore(Context c) {
        boolean hasStore = BrowserLauncher.isStoreAvailable(c);
        reportBooleanProperty("Сяоми Стор", hasStore);
    }

    public static void reportSavedCardsProfile() {
        reportEvent("Профиль/Сохраненные карты");
    }

    /**
     * Sets the numeric attribute to the int value, replacing what was there. The session totals
     * and the count reports all go through this method.
     */
    public static void reportIntProperty(String key, int value) {
        AppMetrica.reportUserProfile(UserProfile.newBuilder()
                .apply(Attribute.customNumber(key).withValue(value)).build());
    }

    /**
     * Single exit for events. A non-null map, even an empty one, is sent with the parameter call;
     * null uses the name-only call. The map is handed to AppMetrica as it is, and each caller here
     * builds a new map.
     */
    public static void reportEventWithParams(String event, Map<String, Object> parameters) {
        if (parameters != null) {
            AppMetrica.reportEvent(event, parameters);
        } else {
            AppMetrica.reportEvent(event);
        }
    }

    public static void reportPaymentSslError(String url, String errorUrl, int code, String mistake) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("url", url);
        parameters.put("errorUrl", errorUrl);
        parameters.put("code", code);
        parameters.put("mistake", mistake);
        reportEventWithParams("Мои штрафы/Оплата/Ошибка SSL", parameters);
    }

    public static void reportFotkaNotice(String uin, long time) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("УИН", uin);
        parameters.put("Время", DateUtils.getElapsedSeconds(time));
        reportEventWithParams("Детали штрафа/Увидел фотку", parameters);
    }

    public static void reportPaymentPageOpened(String web) {
        Map<String, Object> parameters = new HashMap<>();
        web = PluralUtils.extractHost(web);
        parameters.put("Хост", PluralUtils.orUnknown(web));
        reportEventWithParams("ОСАГО/Виджет/Страница оплаты/Открыта", parameters);
    }

    public static void reportDocumentInputPush() {
        reportEvent("Пуш ввода документов/Клик");
    }

    public static void reportProfileShare() {
        reportEvent("Профиль/Поделиться");
    }

    /**
     * Sets a numeric attribute from a long. The day-count reports use it, so those values are
     * replaced, not accumulated.
     */
    public static void reportLongProperty(String key, long value) {
        AppMetrica.reportUserProfile(UserProfile.newBuilder()
                .apply(Attribute.customNumber(key).withValue(value)).build());
    }

    /**
     * Puts the source under From even when it is null; reportLongCheckDialog and
     * reportProfileEvent pass their source through PluralUtils.orUnknown first.
     */
    public static void reportFromEvent(String event, String from) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("From", from);
        reportEventWithParams(event, parameters);
    }

    /**
     * Completes a fines payment. profit is parsed as the revenue and amountFull as the total fine
     * sum. The purchase is reported first, so an unparsable profit stops everything else,
     * including the partner event; the exception goes to CrashReporter2. The branches below fill
     * the first-payment and second-payment day slots.
     */
    public static void trackFinesPayment(Context context, String numberFines, String amountFull, String profit,
                                         int paymentsCount, List<String> uins, String from,
                                         boolean sbp, boolean sberPay) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Amount", numberFines);
        parameters.put("AmountFull", amountFull);
        parameters.put("Profit", profit);
        try {
            reportPurchase("Мои штрафы/Оплата/Платёж принят",
                    Double.parseDouble(profit.replace(',', '.')), "RUB", sbp, sberPay);
            reportPartnerPayment(context);
            double sum = Double.parseDouble(amountFull.replace(',', '.'));
            // paymentsCount 1 sends the first-payment event and computes the first-payment days. 3
            // sends the repeat event, fills the first slot with 0 if it is still empty and
            // computes the second. 0 or less only fills both slots with 0 where they are still
            // empty.
            if (paymentsCount == 1) {
                reportFinesPaymentAccepted(true, uins, from, sum);
                reportDaysBeforeFirstPayment(context, false);
            } else if (paymentsCount >= 2) {
                reportFinesPaymentAccepted(false, uins, from, sum);
                reportDaysBeforeFirstPayment(context, true);
                reportDaysBeforeSecondPayment(context, false);
            } else {
                reportDaysBeforeFirstPayment(context, true);
                reportDaysBeforeSecondPayment(context, true);
            }
            // The push copy of the accepted payment goes through EventTracker rather than through
            // reportEvent.
            if (PushUtils.isPushSource(context)) {
                EventTracker.INSTANCE.trackEvent("Мои штрафы/Пуш/Платёж принят", null);
            }
        } catch (Exception e) {
            CrashReporter2.getInstance().recordException(e);
        }
    }

    public static void reportFineErrorPhoto(String uin) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("УИН", uin);
        reportEventWithParams("Детали штрафа/Увидел ошибку фото", parameters);
    }

    public static void reportOsagoWidgetOpened() {
        reportEvent("ОСАГО/Виджет/Открыт");
    }

    public static void reportDocumentsPushShown() {
        reportEvent("Пуш ввода документов/Показ");
    }

    public static void reportShortcut(String name) {
        reportEvent("Шорткат/" + name);
    }

    /**
     * Replaces the string attribute with the given text. The short id, the store names and the
     * test group all go through here.
     */
    public static void reportStringProperty(String key, String value) {
        AppMetrica.reportUserProfile(UserProfile.newBuilder()
                .apply(Attribute.customString(key).withValue(value)).build());
    }

    /**
     * Same sts prefix choice as the other recognition reports; the error description is the only
     * parameter.
     */
    public static void reportRecognitionError(boolean sts, String errorDescription) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Описание", errorDescription);
        reportEventWithParams((sts ? "Распознавание СТС/" : "Распознавание ВУ/") + "Ошибка", parameters);
    }

    public static void reportTicketSource() {
        reportEvent("Спор по штрафу/Откуда штраф/");
    }

    public static void reportFineCheckScreen(Context c, String screenName) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("screenName", screenName);
        reportEventWithParams("Мои штрафы/Проверка/Есть штраф", parameters);
    }

    public static void reportOtherPushesAllowed(boolean push) {
        reportBooleanProperty("Разрешены прочие пуши", push);
    }

    public static void reportKoapChangesPushOpened() {
        reportEvent("Пуш по изменениям В КоАП/Открыт");
    }

    /**
     * Shared by the three long-check dialog reports, whose event names differ only in their last
     * path segment.
     */
    public static void reportLongCheckDialog(String event, String from) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("From", PluralUtils.orUnknown(from));
        reportEventWithParams(event, parameters);
    }

    public static void reportShortId(String shortID) {
        reportStringProperty("Short ID", shortID);
    }

    // ---------------------------------------------------------------------------------------
    // Names under which callers reach the reports above. Each one sends exactly what the report
    // it forwards to sends; a name with no report behind it sends nothing.
    // ---------------------------------------------------------------------------------------

    public static String joinThreeWords(String first, String second, String third) {
        return joinWords(first, second, third);
    }

    /**
     * Logs the message with the details as an exception and returns a fresh error id, as
     * logErrorWithId does.
     */
    public static String generateIdAndLog(Context context, String message, String details) {
        return logErrorWithId(context, message, details);
    }

    /**
     * Diagnostic event with a detail text: logged like generateIdAndLog, the id is not needed.
     */
    public static void reportEvent(Context context, String event, String details) {
        // Unlike the one-argument reportEvent, this overload sends nothing to AppMetrica; it only
        // logs through logErrorWithId and drops the returned id.
        logErrorWithId(context, event, details);
    }

    /**
     * Single-argument overload: the event goes out with no parameters, through the name-only
     * AppMetrica call.
     */
    public static void reportEventWithParams(String event) {
        reportEvent(event);
    }

    public static void setUserId(String shortId) {
        // The short id is the analytics user id.
        if (!StringUtils.isEmpty(shortId)) {
            AppMetrica.setUserProfileID(shortId);
        }
    }

    /**
     * enabled is boxed into the Boolean parameter, so it is never null on this path; true skips
     * the permission check.
     */
    public static void setNotificationsEnabled(Context c, boolean enabled) {
        reportPushPermission(c, enabled);
    }

    public static void logNotificationsEnabled(String from) {
        reportFinesDialogAllowed(from);
    }

    public static void logNotificationPermissionRequested() {
    }

    public static void logNotificationSettingsOpened() {
        reportPushSystemSettings();
    }

    public static void logNotificationSettingsError() {
        reportNotificationSettingsNotFound();
    }

    /**
     * Forwards to the cancel-click report, so every dialog event sent through this name is counted
     * as a cancel, with the source under From.
     */
    public static void logNotificationDialogEvent(String from) {
        reportFinesDialogCancelClick(from);
    }

    public static void reportSettingsShown() {
        reportNotificationSettingsShown();
    }

    // Support and profile

    public static void logChatClick() {
        reportWriteSupport();
    }

    public static void logFaqClick() {
        reportFaqOpened();
    }

    public static void logSupportCall() {
        reportProfileCall();
    }

    public static void logSupportOpened() {
        reportMainHelp();
    }

    /**
     * Sends the bonus-points profile event, with no parameters.
     */
    public static void logProfileClick() {
        reportBonusPoints();
    }

    public static void logProfileOpened(String from) {
        reportProfileOpened(from);
    }

    public static void logInputCodeOpen(String from) {
        reportProfileCode(from);
    }

    public static void logResendCode(String from) {
        reportProfileResend(from);
    }

    /**
     * path is the request prefix, ending with a slash, and the success step is appended after it.
     */
    public static void logProfileSuccess(String path) {
        reportRequestSuccess(path);
    }

    /** The same report for an error whose code is given as text. */
    public static void logProfileError(String path, String code, String text) {
        reportRequestErrorPlain(path, code, text);
    }

    public static void logProfileError(String path, int code, String text) {
        reportRequestErrorPlain(path, code, text);
    }

    public static void reportProfileBirthday(String date) {
        reportBirthdateSet(date);
    }

    public static void logRayBonusExpanded(String from) {
    }

    // Pushes

    public static void logCheckFinesPushOpened() {
        reportDocsCheckPushOpened();
    }

    public static void logReceiptPushOpened() {
        reportPaymentStatusPushOpened();
    }

    public static void logUniversalPushOpened() {
        reportUniversalPushOpened();
    }

    public static void logOsagoDeeplinkOpened() {
        reportOsagoDeeplinkAlt();
    }

    public static void logOsagoPushOpened() {
        reportOsagoPushOpened();
    }

    public static void logPolicyPushOpened() {
        reportPolicePushOpened();
    }

    public static void logProlongationPushOpened() {
        reportProlongationPushOpened();
    }

    /**
     * The daily story is opened from its push.
     */
    public static void logStoryOpened(int id) {
        reportStorisPushOpened(id);
    }

    /**
     * Fine details opened from the violation photo push.
     */
    public static void logNotificationOpened() {
        reportLocalPushPhotoOpened();
    }

    /**
     * The payment form opened from the pay button of the violation photo push.
     */
    public static void reportLocalPushClick() {
        reportLocalPushPhotoViolation();
    }

    public static void reportLocalPushFineShown(Context c) {
        reportLocalPushFineShown();
    }

    // Fines check

    /**
     * Opening a fines list counts a check day, like trackFinesCheckDays.
     */
    public static void prepare(Context c) {
        trackFinesCheckDays(c);
    }

    public static void reportFinesOpened(Context c) {
        // Same check-day counting as prepare: at most one increment within any 24 hours.
        trackFinesCheckDays(c);
    }

    /**
     * Opening a fines list reports the shown list, like reportFinesFormShown.
     */
    public static void bindActivity(Activity activity) {
        reportFinesFormShown(activity);
    }

    public static void reportActivityOpened(Activity activity) {
        // Goes through reportFinesFormShown, so the AppsFlyer event and trackScreen are part of
        // this call too.
        reportFinesFormShown(activity);
    }

    public static void reportFinesListOpened() {
    }

    public static void logEvent(Context c, String screenName) {
        // Sends the has-fine event; the screen name is its only parameter.
        reportFineCheckScreen(c, screenName);
    }

    public static void reportFinesFound(Context c, String screenName) {
        reportFineCheckScreen(c, screenName);
    }

    public static void logCheckError(int code, String description) {
        // Like the other two names below, this sends the fines-list error, with a null description
        // replaced by empty text.
        reportFinesListError(code, description);
    }

    public static void reportCheckError(int code, String description) {
        reportFinesListError(code, description);
    }

    public static void reportFinesError(int code, String description) {
        reportFinesListError(code, description);
    }

    public static void onUnpaidFineFound() {
        // Sends the partial-data event of the fines list, with no parameters.
        reportFinesPartialData();
    }

    public static void reportFineDetails(Context context, String docType, String docNumber, MyFineInfo mfi) {
        // Builds the full fine description of reportFine, including its status order and article
        // fallbacks.
        reportFine(context, docType, docNumber, mfi);
    }

    public static void reportCasCount(Context c) {
        // Overwrites the car-count attribute with the number loaded from MyFinesUserData.
        reportFinesCount(c);
    }

    public static void reportDebtsOver10000() {
        // Through the cascade this sends the 10, 7 and 5 thresholds. reportDebtsOver7000 sends two
        // events and reportDebtsOver5000 sends one.
        reportDebt10();
    }

    public static void reportDebtsOver7000() {
        reportDebt7();
    }

    public static void reportDebtsOver5000() {
        reportDebt5();
    }

    public static void reportBigDebtsClick() {
        reportDebtCard();
    }

    public static void logInnBannerClick() {
        reportInnBlockClick();
    }

    public static void logInnBannerClose() {
        reportInnBlockClose();
    }

    public static void logPaidFinesExpanded() {
        reportPaidList();
    }

    public static void reportPlateRecognized() {
        reportStsNumberRecognized();
    }

    public static void reportInputStarted(String fromEx, String from) {
        // fromEx is the prefix ending in a slash, and the source goes under From.
        reportFillingStarted(fromEx, from);
    }

    public static void reportFillingFinishedNews() {
    }

    public static void reportRegionsListOpened() {
        reportRegionsListOpen();
    }

    public static void reportCallStarted(String region, String phone) {
        // The region goes under Region and the phone number under Phone, each as given.
        reportPhoneCallVoice(region, phone);
    }

    public static void reportStartPageCheckLater() {
        reportStartCheckLater();
    }

    // Fine details

    public static void logFineDetailsOpen(String uin) {
        reportFineDetailsUin(uin);
    }

    public static void logTollRoadDetailsOpen(String uin) {
        reportRoadsOpenedDetails(uin);
    }

    public static void logTaxDetailsOpen() {
        reportTaxDetailsFormOpened();
    }

    public static void logDivisionCall() {
        reportFineDetailsCall();
    }

    public static void logFineMark(MyFineInfo mfi, MyFinesUserData.Mark mark) {
        reportMarkChanged(mfi, mark);
    }

    public static void logPhotoLoaded(String uin, long startTime) {
        // The start time is turned into elapsed seconds by DateUtils.getElapsedSeconds, as in the
        // filling and card-leaving reports.
        reportFotkaNotice(uin, startTime);
    }

    public static void logPhotoMissing(String uin) {
        reportFineErrorPhoto(uin);
    }

    public static void reportFineDisputeWrongly() {
        reportDisputeUnlawful();
    }

    public static void reportDecreeSave() {
        reportDecreeSaved();
    }

    public static void reportDecreeShare() {
        reportDecreeShared();
    }

    // Payment by decree number: the int is the source code read by sourceName.

    public static void reportPaidToSection() {
        reportDecreePaymentSectionOpened();
    }

    public static void logOrderFineOpen(int source) {
        // For example, source 2 sends the update-dialog label under From with the loaded-fine
        // event.
        reportFineLoaded(source);
    }

    public static void logPayFromOrder(int source) {
        reportDecreePayClick(source);
    }

    public static void reportPaidPost(int source) {
        reportDecreePaid(source);
    }

    // Payment

    public static void reportFinesPaymentFormOpened(List<String> uins, String sum, String from) {
        // The decree ids are joined with spaces by joinSpaces, and the sum text and source go in
        // unchanged.
        reportPaymentFormOpened(uins, sum, from);
    }

    public static void reportRoadsPaymentStarted(List<String> uins, String sum, String from) {
        reportRoadPaymentStarted(uins, sum, from);
    }

    public static void reportTaxStarted(int countTax) {
        reportTaxPaymentStarted(countTax);
    }

    public static void reportPaymentSuccess(Context context, String numberFines, String amountFull, String profit,
                                            int paymentsCount, List<String> uins, String from,
                                            boolean sbp, boolean sberPay) {
        // Runs the whole trackFinesPayment sequence: the revenue record, the partner event, the
        // accepted-payment event and the one-shot day counts.
        trackFinesPayment(context, numberFines, amountFull, profit, paymentsCount, uins, from, sbp, sberPay);
    }

    public static void reportSslError(String url, String errorUrl, int code, String mistake) {
        reportPaymentSslError(url, errorUrl, code, mistake);
    }

    public static void fineReceiptOpened() {
        reportPaymentOrder();
    }

    public static void insurancePolicyOpened() {
        reportPoliceInsurance();
    }

    public static void insurancePolicyPrinted() {
        reportPolicePrint();
    }

    public static void paymentDocDeleted() {
        // Sends the OSAGO add-policy removal event, with no parameters.
        reportOsagoAddPolicyRemoved();
    }

    // QR code of a decree

    public static void reportQrCodeScanned() {
        reportViolationQrScan();
    }

    public static void reportQrCodeNumberReceived() {
        reportViolationQrNum();
    }

    public static void reportQrCodeNotReceived() {
        reportViolationQrNumError();
    }

    // Insurance and OSAGO

    public static void reportInsuranceMiniCaskoClick() {
        reportMiniCaskoClick();
    }

    public static void reportMiniCaskoOpenedIfInitial() {
        // Sends the opened event on every call; this method makes no check of any initial state.
        reportMiniCaskoOpened();
    }

    public static void reportAutocreditOpenedIfInitial() {
        // Like the method above, it sends the opened event on every call, with no condition.
        reportAutocreditOpened();
    }

    public static void logLandingLoadError() {
        reportLandingError();
    }

    public static String osagoPathWithInsurance(int prolongation) {
        // Returns the insurance request path for the prolongation type;
        // getOsagoTypeOfferRequestEventName returns the same value, so both always agree with
        // osagoRequestPathForType.
        return osagoRequestPathForType(prolongation);
    }

    public static String getOsagoTypeOfferRequestEventName(int prolongation) {
        return osagoRequestPathForType(prolongation);
    }

    /**
     * Screen event with the OSAGO source, skipped when the screen is restored.
     */
    public static void reportIfNotPro(Context context, boolean restored, String path) {
        reportOsagoSourceEvent(context, restored, path);
    }

    public static void reportOsagoError(Context context, String company, int code, String text, int prolongation) {
        // The event path is fixed to the detailed-calculation payment error; the prolongation
        // value only sets the flag.
        reportOsagoPaymentError(context, company, code, text, prolongation);
    }

    public static void reportOsagoPhoneCodeSent() {
        reportOsagoPhoneCodeSend();
    }

    public static void reportOsagoPhoneConfirmedChange() {
        reportOsagoChangePhone();
    }

    public static void reportOsagoInguruOffers(int count) {
        reportInguruOffers(count);
    }

    public static void reportOsagoProlongationOffers(Context context, int countOffers, int countWrongOffers,
                                                     boolean noOsagoRegNum, boolean calcAcc, int prolongation) {
        // The event name comes from osagoPathForType, so prolongation 1 sends under the
        // prolongation offers path and every other value under the detailed calculation.
        reportOsagoResult(context, countOffers, countWrongOffers, noOsagoRegNum, calcAcc, prolongation);
    }

    public static void reportOsagoSuccess(Context context, int countOffers, long checkTime, int prolongation) {
        reportOsagoRequestSuccess(context, countOffers, checkTime, prolongation);
    }

    public static void reportSearchStatus(String path, int status) {
        // Codes 100 to 103 get their labels, any other code the unknown label, and all of them go
        // under the success step of path.
        reportPolicyStatus(path, status);
    }

    // The OSAGO date banner (shown, clicked, closed), labelled with where it is shown.

    public static void reportOsagoAdsShown(String from) {
        reportOsagoPurchaseFormShown(from);
    }

    public static void reportOsagoAdsClick(String from) {
        reportOsagoPurchaseForm(from);
    }

    public static void reportOsagoAdsClose(String from) {
        reportOsagoPurchaseClose(from);
    }

    /**
     * The OSAGO date sent from the banner or with an added policy was saved on the server.
     */
    public static void logOsagoSubscribeSuccess(String from) {
        reportOsagoPurchaseSaved(from);
    }

    public static void logOsagoSubscribeError(String from, int code, String message) {
        // The code goes in as an int, and the message is sent as given, without the unknown-error
        // fallback that other error reports apply.
        reportOsagoPurchaseError(from, code, message);
    }

    public static void logRateRequested(boolean afterInstall) {
        // afterInstall picks the install or the update path segment of the rating-dialog attempt
        // event.
        reportStoreKitAttempt(afterInstall);
    }

    // Paid fine details, GIBDD answers and the not-paid poll.

    public static void logPaidFineDetailsOpened() {
        // Sent directly through reportEvent with a fixed name, without forwarding to one of the
        // reports above.
        reportEvent("Оплаченный штраф/Детали/Открыты");
    }

    public static void logGibddOrderOfferShown() {
        reportEvent("Оплаченный штраф/Запрос в ГИБДД/Показано предложение");
    }

    /**
     * Adds 1 to a profile counter on each call. The matching event is a separate call, so a caller
     * that wants both makes both.
     */
    public static void countGibddOrderOfferShown() {
        reportCustomCounterInt("Показано предложение запроса в ГИБДД", 1);
    }

    public static void logGibddAnswerShown() {
        reportEvent("Оплаченный штраф/Запрос в ГИБДД/Показан ответ");
    }

    /**
     * Counter twin of logGibddAnswerShown: it adds 1 to the profile each time the answer is shown.
     */
    public static void countGibddAnswerShown() {
        reportCustomCounterInt("Показан ответ ГИБДД", 1);
    }

    /**
     * The reason and the subject are sent as given; the subject goes under From.
     */
    public static void logPollReason(String reason, String subject) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Причина", reason);
        parameters.put("From", subject);
        reportEventWithParams("Опрос/Почему не оплатили штраф/Причина", parameters);
    }

    /**
     * Free-text comment for the other-reason answer, sent unchanged, with the same From key as the
     * reason event.
     */
    public static void logPollComment(String comment, String subject) {
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Комментарий", comment);
        parameters.put("From", subject);
        reportEventWithParams("Опрос/Почему не оплатили штраф/Другая причина", parameters);
    }
}
