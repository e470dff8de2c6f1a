/*
 * Counts how many times a poll has been shown and collects the reasons a user gives for not
 * paying. recordPollShown works on shared PollPrefs and marks the poll ready on the fourth counted
 * call. sendReasons logs each checked reason and any free-text comment with pollSubject, then
 * finishes the activity, and onDestroy clears the pending and ready flags.
 */
package main.java.org.fenromex.ui;

import android.text.Editable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.fenromex.ui.activity.AnimationActivity;

import common.PollPrefs;
import app.core.ArticleStorage;

import org.fenromex.R;

public class PollNotPayActivity extends AnimationActivity {

    /**
     * Counts only while not ready and below 4; a counter at 3 becomes 4 and sets ready, and after
     * that further calls change nothing.
     */
    static  public void recordPollShown(PollPrefs state) {
        if (!(boolean)state.pollReady().get()) {
            if ((int) state.pollCounter().get() < 4) {
                int v = (int) state.pollCounter().get() + 1;
                state.pollCounter().put(v);
                if (v == 4)
                    state.pollReady().put(true);

            }
        }
    }


    String pollSubject;
    PollPrefs pollState;


    CheckBox dontUnderstandBox;
    CheckBox dontTrustBox;
    CheckBox feeBox;
    CheckBox anotherWayBox;
    CheckBox noCardBox;
    CheckBox errorsBox;

    CheckBox otherReasonBox;
    TextView otherReasonInput;

    /**
     * Checks the other-reason box whenever the text is not empty and unchecks it when the text is
     * cleared, so the box follows the input.
     */
    void syncOtherReasonBox(Editable s, TextView v) {
        otherReasonBox.setChecked(s.length() > 0);
    }

    private boolean anyReasonChecked() {
        return dontUnderstandBox.isChecked()
                || dontTrustBox.isChecked()
                || feeBox.isChecked()
                || anotherWayBox.isChecked()
                || noCardBox.isChecked()
                || errorsBox.isChecked()
                || otherReasonBox.isChecked();
    }


    void focusOtherReasonInput(View v) {
        otherReasonInput.requestFocus();
    }

    void sendReasons() {
        // With nothing checked, the poll closes without logging anything.
        if (!anyReasonChecked()) {
            closePoll();
            return;
        }

        if (dontUnderstandBox.isChecked())
            ArticleStorage.logPollReason(getString(R.string.pollDontUnderstand), pollSubject);

        if (dontTrustBox.isChecked())
            ArticleStorage.logPollReason(getString(R.string.pollDontTrust), pollSubject);


        if (feeBox.isChecked())
            ArticleStorage.logPollReason(getString(R.string.pollFee), pollSubject);

        if (anotherWayBox.isChecked())
            ArticleStorage.logPollReason(getString(R.string.pollAnotherWay), pollSubject);

        if (noCardBox.isChecked())
            ArticleStorage.logPollReason(getString(R.string.pollNoCard), pollSubject);

        if (errorsBox.isChecked())
            ArticleStorage.logPollReason(getString(R.string.pollErrors), pollSubject);


        // The comment is logged based on the input text itself rather than the checkbox.
        if (otherReasonInput.length() > 0)
            ArticleStorage.logPollComment(otherReasonInput.getText().toString(), pollSubject);

        closePoll();
    }


    void skipPoll() {
        closePoll();
    }

    private void closePoll() {
        finish();
    }


    @Override
    protected void onDestroy() {
        // Runs however the screen ends, whether sent or skipped, so the poll is no longer pending
        // or ready; the counter is left as it is.
        pollState.pollPending().put(false);
        pollState.pollReady().put(false);
        super.onDestroy();
    }
}
