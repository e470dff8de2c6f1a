/*
 * Static entry points the older screens call for their events. Each one either forwards to the
 * matching ArticleStorage report or has an empty body, so calling them has no effect beyond those
 * reports.
 */
package common;

import app.core.ArticleStorage;

/**
 * Events of the older fine, dispute and insurance call screens. Where ArticleStorage holds the
 * report for the same event the call goes there; the others send nothing.
 */
public abstract class LinkTracker {

    /**
     * The app was opened from the reminder to check the fines.
     */
    public static void onCheckFinesPushOpened() {
        ArticleStorage.reportDocsCheckPushOpened();
    }

    public static void logHistoryOpened() {
        // The history report takes an argument; this event passes null.
        ArticleStorage.reportPaymentHistory(null);
    }

    public static void trackDisputeFormOpened() {
        ArticleStorage.reportTicketDispute();
    }

    /**
     * The from value is passed on unchanged.
     */
    public static void trackGuaranteePageOpen(String from) {
        ArticleStorage.reportFinePaymentGuarantees(from);
    }

    /**
     * This method and the empty ones below send nothing, so their calls can stay in the screens
     * without effect.
     */
    public static void trackAppealHelpOpen() {
    }

    public static void trackSendToMailShown() {
    }

    public static void trackCompetitionFormOpened() {
    }

    public static void logInsureCallOpened() {
    }

    public static void logInsureCallRequested() {
    }

    public static void logInsureCallSuccess() {
    }

    public static void logInsureCallError() {
    }

    // Fine details

    public static void trackFineOpened() {
    }

    public static void trackGibddOnly() {
    }

    public static void trackDivisionPhoneCall() {
        ArticleStorage.reportFineDetailsCall();
    }

    /**
     * The fine and mark arguments are not read.
     */
    public static void trackFineMark(Object fine, Object mark) {
    }

    /**
     * A fine found by its decree number was opened; the int is the source code read by
     * ArticleStorage.sourceName.
     */
    public static void trackOrderFineOpened(int source) {
        ArticleStorage.reportFineLoaded(source);
    }

    public static void trackOrderPay(int source) {
        // Takes the same source code as trackOrderFineOpened, read by ArticleStorage.sourceName.
        ArticleStorage.reportDecreePayClick(source);
    }
}
