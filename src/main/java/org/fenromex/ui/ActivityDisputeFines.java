/*
 * Dispute form for one fine. Tapping the wrong-fine row opens the appeal help page. Tapping the
 * not-understood row opens ActivityFromFine with the same fineInfo and isFromGibdd this screen
 * received. setupScreen records that the form opened and titles the toolbar.
 */
package main.java.org.fenromex.ui;

import android.view.View;

import org.fenromex.ui.activity.fines.DisputeFormActivity;
import org.fenromex.data.items.fine.MyFineInfo;

import common.LinkTracker;

import org.fenromex.R;

public class ActivityDisputeFines extends DisputeFormActivity
{
    MyFineInfo fineInfo;
    boolean isFromGibdd = false;

    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.layoutWrongFine:
                BrowserActivity.openAppealHelp(this);
                break;
            case R.id.layoutWrongNotUnderstand:
                ActivityFromFine_.intentBuilder(ActivityDisputeFines.this)
                        .fineInfo(fineInfo)
                        .isFromGibdd(isFromGibdd)
                        .start();
                break;
        }
    }

    void setupScreen()
    {
        LinkTracker.trackDisputeFormOpened();
        initToolbar(getString(R.string.FormDisputeFineTitle));
    }
}
