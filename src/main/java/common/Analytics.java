/*
 * Gives the older screens a flat set of static entry points, while the reports themselves live in
 * ArticleStorage. Each method either forwards its arguments unchanged to one ArticleStorage report
 * or has an empty body. Several differently named methods lead to the same report, so the same
 * event can arrive from either name. No state is held here and no call order is needed.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import app.core.ArticleStorage;

import org.fenromex.data.items.fine.MyFineInfo;

/**
 * Event names of the older screens. Where ArticleStorage holds the report for the same event,
 * the call goes there and sends what it sends; a name with no report behind it sends nothing.
 * The OSAGO screen methods take the screen path and a flag that is true when the screen is
 * restored or already shown, in which case nothing is sent.
 */
public abstract class Analytics {

    /**
     * Empty, so callers may call it any number of times or not at all; no other method here
     * depends on it.
     */
    public static void init() {
    }

    // OSAGO screens

    /**
     * Path prefix of the OSAGO flow: the quick calculation when inexact, the full one otherwise.
     */
    public static String screenPrefix(boolean inexact) {
        // Both prefixes end with a slash, so a screen name can be appended directly, e.g.
        // screenPrefix(true) plus a name.
        return inexact ? "ОСАГО/Быстрый расчёт/" : "ОСАГО/Подробный расчёт/";
    }

    /**
     * Path of the insurers' offers request for an OSAGO type (1 is prolongation).
     */
    public static String getCategory(int osagoType) {
        // The mapping from type to path lives only in ArticleStorage; this method adds nothing to
        // it.
        return ArticleStorage.osagoRequestPathForType(osagoType);
    }

    public static void logScreen(Context context, boolean restored, String path) {
        // logScreen, sendScreen, sendScreenView, logScreenView and the three-argument trackScreen
        // all make the same call with the same arguments, so swapping one for another changes
        // nothing.
        ArticleStorage.reportOsagoSourceEvent(context, restored, path);
    }

    public static void sendScreen(Context context, boolean restored, String path) {
        ArticleStorage.reportOsagoSourceEvent(context, restored, path);
    }

    public static void sendScreenView(Context context, boolean restored, String path) {
        ArticleStorage.reportOsagoSourceEvent(context, restored, path);
    }

    public static void logScreenView(Context context, boolean restored, String path) {
        ArticleStorage.reportOsagoSourceEvent(context, restored, path);
    }

    public static void trackScreen(Context context, boolean restored, String path) {
        ArticleStorage.reportOsagoSourceEvent(context, restored, path);
    }

    /**
     * The section of payment by decree number.
     */
    public static void trackScreen() {
        // This no-argument overload of trackScreen reports the decree payment section, not an
        // OSAGO screen, so dropping the arguments changes the event.
        ArticleStorage.reportDecreePaymentSectionOpened();
    }

    public static void sendError(String path, int code, String message) {
        // The path, code and message go through as given, to the plain variant of the request
        // error report.
        ArticleStorage.reportRequestErrorPlain(path, code, message);
    }

    public static void sendOffersOpened(Context context, boolean noRegNumber, int osagoType) {
        // Opening the offers is sent as the registration number report, keyed by whether a number
        // was missing and by the OSAGO type.
        ArticleStorage.reportOsagoRegNumber(context, noRegNumber, osagoType);
    }

    public static void sendOsagoEvent(boolean inexact, String action) {
    }

    public static void trackAddPerson(boolean inexact, String person) {
    }

    public static void trackCarSelected() {
    }

    public static void trackCodeRequested() {
        // The phone code request has its own report; nothing else about the code is derived here.
        ArticleStorage.reportOsagoPhoneCodeSend();
    }

    public static void trackCodeConfirmed() {
    }

    public static void trackHardFinesHelp() {
    }

    public static void trackHelpOpened(String topic) {
    }

    public static void logHelpTopic(String topic) {
    }

    public static void logBrandNotFound(String searchText, boolean companySelected, boolean insapp) {
    }

    public static void logModelNotFound(String brand, String searchText, boolean companySelected, boolean insapp) {
    }

    public static void logDriverRemoved(boolean compact) {
    }

    public static void trackSearchCleared(String query) {
    }

    public static void logOsagoList() {
    }

    public static void sendEvent(String event) {
        // The event name goes to ArticleStorage exactly as given, with no prefix added here.
        ArticleStorage.reportEvent(event);
    }

    // OSAGO date banner: the label names where it is shown.

    public static void osagoBannerShow(String from) {
        // osagoBannerShow, osagoDateClick and osagoBannerClose share the three purchase form
        // reports with logOsagoAdsShown, logOsagoAdsClick and logOsagoAdsClose, so both naming
        // sets count as the same banner events.
        ArticleStorage.reportOsagoPurchaseFormShown(from);
    }

    public static void osagoDateClick(String from) {
        ArticleStorage.reportOsagoPurchaseForm(from);
    }

    public static void osagoBannerClose(String from) {
        ArticleStorage.reportOsagoPurchaseClose(from);
    }

    public static void logOsagoAdsShown(String from) {
        ArticleStorage.reportOsagoPurchaseFormShown(from);
    }

    public static void logOsagoAdsClick(String from) {
        ArticleStorage.reportOsagoPurchaseForm(from);
    }

    public static void logOsagoAdsClose(String from) {
        ArticleStorage.reportOsagoPurchaseClose(from);
    }

    public static void logOsagoLayoutSeen(SharedPreferences preferences) {
        // The preferences object is passed straight through; this class reads nothing from it.
        ArticleStorage.reportOsagoLayoutSeen(preferences);
    }

    // Other insurance

    public static void trackInsureDetailsOpen() {
    }

    public static void trackInsureDriverOpen() {
    }

    public static void trackInsureSearch() {
    }

    public static void trackInsureNoOffers() {
    }

    public static void trackInsureServerError() {
    }

    public static void logInsurancePolicyScreen() {
        // The policy screen and its print each have their own report; they are the only insurance
        // events here that send anything.
        ArticleStorage.reportPoliceInsurance();
    }

    public static void logInsurancePolicyPrint() {
        ArticleStorage.reportPolicePrint();
    }

    // Fines check

    public static void logEvent(Object screen, Object action) {
    }

    public static void logScreenOpened() {
    }

    public static void logRequestFormShown() {
    }

    public static void logRequestSuccess() {
    }

    public static void logRequestError() {
    }

    public static void logRefreshSuccess() {
    }

    public static void logRefreshError() {
    }

    public static void logNoCachedFines() {
    }

    public static void logFinesShown() {
    }

    public static void logFinesListCreated() {
    }

    public static void logFinesSummary(String gibddError, String gisError, String carError, String carCacheAge,
                                       String driverCacheAge, int unpaidCount, int notPaidCount,
                                       String registration, String region, String certificate) {
    }

    public static void logFinesResult(String gibddError, String gisError, String rphError, String gisCacheAge,
                                      String gibddCacheAge, int gibddCount, int gisCount, String carId,
                                      String regionId, String certificateId, String networkError) {
    }

    public static void logUnknownFine(Object fine, String carId, String regionId, String certificateId) {
    }

    /**
     * Fines were found on the screen with this title.
     */
    public static void logFinesFound(String screenTitle) {
        // The report's first argument is passed as null, so only the screen title reaches it.
        ArticleStorage.reportFineCheckScreen(null, screenTitle);
    }

    public static void logFinesFound(Context context) {
    }

    public static void logGisFines(String screenTitle) {
    }

    public static void logGibddOnlyFine() {
    }

    public static void logAllFinesGibddOnly() {
    }

    public static void logOldGibddFine() {
    }

    public static void logIncompleteFine() {
        // The partial data report takes no arguments, so it carries no detail of which fine was
        // incomplete.
        ArticleStorage.reportFinesPartialData();
    }

    public static void logFineInfoCompleted() {
    }

    public static void logFinesCount(int count) {
        // The count is forwarded unchanged, e.g. logFinesCount(3) sends 3; road fines go to a
        // separate session report below.
        ArticleStorage.reportFinesInSession(count);
    }

    public static void logRoadFinesCount(int count) {
        ArticleStorage.reportRoadsSession(count);
    }

    public static void logFinesList(Context context, List<MyFineInfo> fines, boolean isRoad) {
        // The whole list and the isRoad flag go in one call, not one call per fine.
        ArticleStorage.reportFinesOrderIds(context, fines, isRoad);
    }

    public static void logFirstFineDate(Context context, long decreeTime) {
        // decreeTime is passed unchanged; this method does no date arithmetic itself.
        ArticleStorage.reportDaysBeforeNewFine(context, decreeTime);
    }

    public static String formatCarDocNumber(String number, String carId, String regionId) {
        // The parts are joined in the order number, carId, regionId, so swapping the arguments
        // changes the returned string.
        return ArticleStorage.joinWords(number, carId, regionId);
    }

    public static void logFine(Context context, String docType, String docNumber, MyFineInfo fine) {
        // Each call sends one fine report with the document type and number alongside the fine.
        ArticleStorage.reportFine(context, docType, docNumber, fine);
    }

    public static void unknownArticle(String article) {
        // The article text goes as given; the variant below also passes the document number, to
        // the ForSts report.
        ArticleStorage.reportKoapNotFound(article);
    }

    public static void unknownArticleWithNumber(String article, String docNumber) {
        ArticleStorage.reportKoapNotFoundForSts(article, docNumber);
    }

    public static void logDebtOver10000() {
        // The log and track variants of each threshold send the same report: 10000 goes to
        // reportDebt10, 7000 to reportDebt7 and 5000 to reportDebt5.
        ArticleStorage.reportDebt10();
    }

    public static void logDebtOver7000() {
        ArticleStorage.reportDebt7();
    }

    public static void logDebtOver5000() {
        ArticleStorage.reportDebt5();
    }

    public static void trackDebtsOver10000() {
        ArticleStorage.reportDebt10();
    }

    public static void trackDebtsOver7000() {
        ArticleStorage.reportDebt7();
    }

    public static void trackDebtsOver5000() {
        ArticleStorage.reportDebt5();
    }

    public static void bigDebtsBannerClick() {
        // The banner click and the ad click below are both sent as the debt card report.
        ArticleStorage.reportDebtCard();
    }

    public static void trackBigDebtsAdClick() {
        ArticleStorage.reportDebtCard();
    }

    public static void trackSdAdClick() {
    }

    public static void trackBasesHelpClick() {
    }

    public static void trackGibddLetterInProgress() {
    }

    public static void trackGibddLetterDone() {
    }

    public static void innBannerClick() {
        // innBannerClick and innBannerClose send separate reports; logCompanySearch passes its
        // search kind through as given.
        ArticleStorage.reportInnBlockClick();
    }

    public static void innBannerClose() {
        ArticleStorage.reportInnBlockClose();
    }

    public static void logCompanySearch(String by) {
        ArticleStorage.reportInnSearch(by);
    }

    public static void trackLegalEntityScreen() {
    }

    public static void trackSaveResult(String result) {
    }

    public static void logMultiCheckClick() {
    }

    public static void logMultiCheckOpened(String from) {
    }

    // Notifications and pushes: types 2 and 3 are the local pushes about a fine and a discount.

    public static void logNotificationTypeTwo() {
        // Notification types two and three each have their own local push report; the default case
        // and logFinesNotificationOpen share the fines push report.
        ArticleStorage.reportLocalPushFineOpened();
    }

    public static void logNotificationTypeThree() {
        ArticleStorage.reportLocalPushDiscountOpened();
    }

    public static void logNotificationDefault() {
        ArticleStorage.reportFinesPushOpened();
    }

    public static void logFinesNotificationOpen() {
        ArticleStorage.reportFinesPushOpened();
    }

    public static void logCheckFinesPushShown() {
    }

    public static void pushSettingsOpened() {
        // Opening, loading and saving the push settings are three separate reports, one per step.
        ArticleStorage.reportNotificationPageOpened();
    }

    public static void pushSettingsLoaded() {
        ArticleStorage.reportNotificationSettingsShown();
    }

    public static void pushSettingsSaved() {
        ArticleStorage.reportNotificationSettingsChanged();
    }

    // Documents form, rating dialog, profile

    public static void sendScreenOpen(Context context) {
    }

    public static void sendUserInfo(Context context) {
    }

    public static void onCheckLaterClicked() {
        ArticleStorage.reportStartCheckLater();
    }

    public static void logLandingClick() {
        // The landing report gets null in place of a title, unlike AppAnalytics.logLandingClick,
        // which passes the tapped title.
        ArticleStorage.reportDocumentLanding(null);
    }

    public static void logLandingError() {
        ArticleStorage.reportDocumentLandingError();
    }

    public static void logSaveCardsOpen() {
        ArticleStorage.reportSavedCards();
    }

    /**
     * The stage is the path part "После установки/" or "После обновления/".
     */
    public static void logRateShown(String stage) {
        // The stage goes unchanged to every rating report, so the events of one stage share the
        // same path part.
        ArticleStorage.reportRatingStep1Shown(stage);
    }

    public static void logRateMark(String stage) {
        ArticleStorage.reportRatingStep1Send(stage);
    }

    public static void logRateGood(String stage) {
        ArticleStorage.reportRatingStep2(stage);
    }

    public static void logRateBad(String stage) {
        // A bad mark is sent as the tech support shown report, not as a rating step.
        ArticleStorage.reportTechSupportShown(stage);
    }

    public static void profileAppLinkClicked() {
        ArticleStorage.reportProfileRateApp();
    }

    public static void profileShareClicked() {
        ArticleStorage.reportProfileShare();
    }

    public static void logAutoIconScreen() {
        ArticleStorage.reportAutoIconShown();
    }

    public static void logAutoIconSaved() {
        ArticleStorage.reportAutoIconSaved();
    }

    // Payment

    public static void logFineReceiptScreen() {
        ArticleStorage.reportPaymentOrder();
    }

    public static void logGPayReady() {
        // Google Pay readiness and a timed-out readiness check are two separate reports.
        ArticleStorage.reportAndroidPayAvailable();
    }

    public static void logGPayCheckTimeout() {
        ArticleStorage.reportAndroidPayNoResponse();
    }

    // Traffic police phones, QR code, recognition, statements

    public static void logPhonesScreen(String region) {
        // The region is passed as given; logPhoneCall adds the dialled phone for the voice call
        // report.
        ArticleStorage.reportPhoneFormOpened(region);
    }

    public static void logPhoneCall(String region, String phone) {
        ArticleStorage.reportPhoneCallVoice(region, phone);
    }

    public static void qrCodeScanned() {
        // A scan, a Uin found in it and an unsuitable code are three separate reports, sent in
        // whatever order the screen calls them.
        ArticleStorage.reportViolationQrScan();
    }

    public static void qrCodeUinFound() {
        ArticleStorage.reportViolationQrNum();
    }

    public static void qrCodeNotSuitable() {
        ArticleStorage.reportViolationQrNumError();
    }

    public static void reportCameraHintOpened(boolean sts) {
        // The sts flag is passed straight through to the report of the same name.
        ArticleStorage.reportCameraHintOpened(sts);
    }

    public static void reportRecognitionHint(boolean sts) {
        ArticleStorage.reportRecognitionHint(sts);
    }

    public static void statementInitOpened() {
    }

    public static void statementFinishOpened() {
    }

    public static void statementSendStarted() {
    }

    public static void statementSendFailed() {
    }

    public static void statementSendOpened() {
    }

    public static void captchaLoaded() {
    }

    public static void captchaLoadFailed() {
    }

    public static void statementMailOpened() {
    }

    public static void statementMailSendStarted() {
    }

    public static void statementMailSent() {
    }

    public static void statementMailFailed() {
    }
}
