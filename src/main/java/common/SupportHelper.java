/*
 * Sends support about a paid fine either to the support page or to the in-app chat, chosen by a
 * device flag from SharingDataStore, or opens the support questions for that fine.
 */
package common;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

import org.fenromex.data.items.fine.PaidFine;
import org.fenromex.ui.activity.ActivitySupportQuestions;
import org.fenromex.ui.activity.ActivityUseDesc;

import app.core.BrowserLauncher;
import app.core.FineSupportHelper;
import app.core.SharingDataStore;

/**
 * Support about a paid fine, for the older paid-fine screen.
 */
public class SupportHelper {

    /**
     * True where the in-app support chat is off for this device (as MainActivity decides), so that
     * support goes straight to the support page.
     */
    public static boolean isDirectSupport(Context context) {
        // Read anew from SharingDataStore on every call.
        return new SharingDataStore(context).isOldDevice();
    }

    /**
     * A support request about the fine: the support page where support is direct, else the support
     * chat with the fine's order number and id and the question (its id as the tag).
     */
    public static void sendSupportRequest(Activity activity, PaidFine fine, String questionId, String question) {
        // With direct support, none of the fine's details are sent.
        if (isDirectSupport(activity)) {
            BrowserLauncher.openAlternativeSupport(activity);
            return;
        }
        // The chat parameters are keyed by FineSupportHelper constants and carry both the order
        // number and the fine id.
        HashMap<Long, String> params = new HashMap<>();
        params.put(FineSupportHelper.ORDER_NUMBER, fine.getOrder());
        params.put(FineSupportHelper.ARG_FINE_SUPPORT_FINE_ID, fine.getId());
        // A null questionId sends no tags; otherwise that id is the only tag.
        ActivityUseDesc.ActivityLauncher.launchChat(activity, question,
                questionId == null ? null : new String[]{questionId}, params);
    }

    /**
     * The support questions about a paid fine (category 4, as the fine details screen opens them from
     * the history).
     */
    public static void openFineSupport(Activity activity, PaidFine fine) {
        // Only the category and the fine id are given; every other argument is null.
        ActivitySupportQuestions.Companion.start(activity, 4, null, null, null, fine.getId(), null);
    }
}
