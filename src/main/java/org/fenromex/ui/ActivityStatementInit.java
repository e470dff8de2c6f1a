/*
 * Opening screen of the statement flow: once its views are bound, initViews sets the header and
 * makes the start button open the captcha screen with the fine id it was started with.
 */
package main.java.org.fenromex.ui;

import android.os.Bundle;
import android.view.View;

import main.java.org.fenromex.activities.ActivityStatements;

import common.Analytics;

import org.fenromex.R;

public class ActivityStatementInit extends ActivityStatements {

    View startButton;

    String fineUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.statementInitOpened();
    }

    void initViews() {
        setHeader(getString(R.string.StatementInitHeader));
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fineUid is read when the button is tapped, and is passed on as null if the
                // intent carried no fineUID extra.
                ActivityStatementFinish_.intentBuilder(ActivityStatementInit.this).setFineUid(fineUid).start();
            }
        });
    }
}
