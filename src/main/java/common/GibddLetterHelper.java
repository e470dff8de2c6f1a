/*
 * Builds a one-button AlertDialog whose message comes from the letter alone.
 */
package common;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import org.fenromex.R;
import org.fenromex.data.items.fine.MyFineInfo;

import app.core.StringUtils;

/**
 * The answer of the traffic police to a fine's letter.
 */
public class GibddLetterHelper {

    /**
     * Shows the letter's answer in a dialog (a default text while the answer has no text).
     */
    public static void showAnswer(Activity activity, String fineId, MyFineInfo.GibddLetter letter) {
        // A null letter is allowed; its answer is then taken as null instead of read from it.
        String answer = letter == null ? null : letter.answer;
        // The OK button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.GibddLetterAnswerTitle)
                .setMessage(StringUtils.isEmpty(answer) ? activity.getString(R.string.GibddLetterAnswerEmpty) : answer)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
