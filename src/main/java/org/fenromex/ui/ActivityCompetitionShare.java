/*
 * Runs the competition share screen. onClick routes taps by view id to the inherited VK, Instagram
 * and Facebook share methods, or opens the conditions page with a source label. setupScreen titles
 * the toolbar and fills in the third step text. onCreate records in analytics that the form was
 * opened.
 */
package main.java.org.fenromex.ui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.uxcam.UXCam;

import common.LinkTracker;
import common.Navigator;
import common.RateFormatter;

import org.fenromex.R;

public class ActivityCompetitionShare extends ActivitySocialNet {

    View instagramLayout;
    View contestContentLayout;

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutVk:
                shareToVk();
                break;
            case R.id.layoutInstagram:
                shareToInstagram();
                break;
            case R.id.layoutFacebook:
                shareToFacebook();
                break;
            case R.id.tvCompetitionsConditions:
                Navigator.openCompetitionConditions(this, "Шаринг");
                break;
        }
    }

    void setupScreen() {
        initToolbar(getString(R.string.CompetitionFormTitle));
        TextView tvCompetitionThirdStep = (TextView) findViewById(R.id.tvCompetitionThirdStep);
        // The third step text is the CompetitionFormThird string formatted with the hashtag
        // string.
        tvCompetitionThirdStep.setText(RateFormatter.format(getString(R.string.CompetitionFormThird), getString(R.string.CompetitionFormHashTag)));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LinkTracker.trackCompetitionFormOpened();
        UXCam.addTagWithProperties("Открыли форму конкурса");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The field stays null until the layout is bound, so the resize is skipped before then.
        // Otherwise the width and the top padding are reset from dimension resources for the new
        // configuration.
        if (contestContentLayout != null) {
            Resources r = getApplicationContext().getResources();

            int statementWidthPx = r.getDimensionPixelSize(R.dimen.StatementWidth);
            contestContentLayout.getLayoutParams().width = statementWidthPx;

            int topMarginPx = r.getDimensionPixelSize(R.dimen.PhoneContestTopMargin);
            contestContentLayout.setPadding(0, topMarginPx, 0, 0);
        }
    }
}
