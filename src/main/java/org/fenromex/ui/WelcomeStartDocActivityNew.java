/*
 * Welcome screen offering two choices. Each click notifies PushReminders that the welcome was
 * closed, opens the next screen and finishes this activity so Back does not return here. The
 * document button opens ActivityFinesRequestAuto_ in search mode. The check-later link logs an
 * analytics event and opens MainActivity_.
 */
package main.java.org.fenromex.ui;

import android.os.Bundle;
import android.view.View;

import org.fenromex.ui.activity.AnimationActivity;

import common.Analytics;
import common.PushReminders;

import org.fenromex.R;

public class WelcomeStartDocActivityNew extends AnimationActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_start_doc_activity_new);
        findViewById(R.id.btnInputDoc).setOnClickListener(this);
        findViewById(R.id.tvCheckLater).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Ids other than the two given listeners in onCreate fall through without any action.
        switch (v.getId()) {
            case R.id.btnInputDoc:
                ActivityFinesRequestAuto_.intent(this).doIt(true).justSearch(true).firstScreenName("Стартовый экран").start();
                markOnboardingShown();
                finish();
                break;
            case R.id.tvCheckLater:
                Analytics.onCheckLaterClicked();
                markOnboardingShown();
                MainActivity_.intent(this).start();
                finish();
                break;
        }
    }


    public void markOnboardingShown() {
        PushReminders.onWelcomeClosed(getApplicationContext());
    }


}
