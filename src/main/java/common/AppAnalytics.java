/*
 * Forwards the main screen's events to ArticleStorage reports, one call per event with the
 * arguments unchanged, and holds no state. Several methods mirror ones in Analytics and reach the
 * same reports, so one event may come from either class.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.ArticleStorage;

/**
 * Events of the documents (main) screen. Where ArticleStorage holds the report for the same event
 * the call goes there; the others have no report behind them and send nothing.
 */
public abstract class AppAnalytics {

    public static void logMainScreenOpen(Context context) {
    }

    /**
     * Refreshes the profile counts of cars and driving licences.
     */
    public static void updateUserProperties(Context context) {
        // Both reports get only the context, so the caller supplies no counts.
        ArticleStorage.reportCasCount(context);
        ArticleStorage.reportDriverLicenseCount(context);
    }

    public static void setPddVersion(String version) {
    }

    public static void logCheckAllFines() {
        ArticleStorage.reportAllFinesOpened();
    }

    public static void logSavedCardsOpen() {
        ArticleStorage.reportSavedCards();
    }

    public static void logTaxisClick() {
        ArticleStorage.reportTaxMainClick();
    }

    // The documents landing

    public static void logLandingClick(String title) {
        // Unlike Analytics.logLandingClick, which passes null, the tapped landing's title reaches
        // the report here.
        ArticleStorage.reportDocumentLanding(title);
    }

    public static void logLandingLoadError() {
        ArticleStorage.reportDocumentLandingError();
    }

    // The OSAGO date banner: the label names where it is shown.

    public static void logOsagoLayoutSeen(SharedPreferences preferences) {
        // The preferences go straight through. The show, click and close methods below use the
        // same three purchase form reports as the Analytics banner methods.
        ArticleStorage.reportOsagoLayoutSeen(preferences);
    }

    public static void logOsagoDateShow(String from) {
        ArticleStorage.reportOsagoPurchaseFormShown(from);
    }

    public static void logOsagoDateClick(String from) {
        ArticleStorage.reportOsagoPurchaseForm(from);
    }

    public static void logOsagoDateClose(String from) {
        ArticleStorage.reportOsagoPurchaseClose(from);
    }

    // The rating card: path is its kind, "После установки/" or "После обновления/".

    public static void logRateShow(String path) {
        // The path goes unchanged to each rating report, so all steps of one card kind share it.
        ArticleStorage.reportRatingStep1Shown(path);
    }

    public static void logRateMarkClick(String path) {
        ArticleStorage.reportRatingStep1Send(path);
    }

    public static void logRateGoodMarket(String path) {
        ArticleStorage.reportRatingStep2(path);
    }

    public static void logRateBadFeedback(String path) {
    }
}
