/*
 * Hosts the fines screen in a single root container: it picks the first fragment at startup and
 * swaps it again on resume when it no longer matches the saved car count. On create, initContent
 * shows MyFinesDocumentsForm at once if no token is stored. Otherwise it hands the still-open
 * transaction to AppSettings.loadSettings with a SettingsLoadCallback, which can come back through
 * the static showMainFragment or showWebFragment bridges. Every fragment is added under the tag
 * "currentFragment", and onResume reads that tag back to find the fragment now showing.
 */
package main.java.org.reactivephone.ui;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import org.fenromex.ui.activity.AnimationActivity;

import common.AppSettings;
import common.Analytics;
import org.fenromex.data.MyFinesUserData;
import org.fenromex.data.extra.ExtraDriverFinesRequest;
import org.fenromex.ui.activity.fines.ActivityFinesRequestDriver;
import org.fenromex.ui.fragments.MyFinesDocumentsForm;
import org.fenromex.ui.fragments.MyFinesDriverListFragment;
import org.fenromex.ui.fragments.MyFinesCarListFragment;
import common.SettingsLoadCallback;
import app.core.StringUtils;
import common.WebPageFragment;

import org.fenromex.R;

public class CheckFinesActivity extends AnimationActivity {

    /**
     * Static bridge to the private showFinesFragment. The transaction passed in must not have been
     * committed yet, because a FragmentTransaction can be committed only once.
     */
    public static void showMainFragment(CheckFinesActivity activity, FragmentTransaction transaction) {
        activity.showFinesFragment(transaction);
    }

    public static void showWebFragment(CheckFinesActivity activity, String pageUrl, FragmentTransaction transaction) {
        activity.showWebPage(pageUrl, transaction);
    }

    /**
     * Set to false after the driver request screen has been launched automatically, so later calls
     * on this instance skip that launch while it stays false.
     */
    public boolean firstRun = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_fines_request_activity);

        initContent(getSupportFragmentManager().beginTransaction());
        Analytics.init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Fragment currentFragment = getCurrentFragment();
        int carCount = MyFinesUserData.getCarsCounter(this.getApplicationContext());
        // The fragment is replaced when it no longer fits the data. With 2 saved cars, a showing
        // car list or driver list is replaced, but the documents form stays. With 0 cars, a
        // showing documents form is reloaded.
        if ((currentFragment instanceof MyFinesCarListFragment && carCount > 0)
                || (currentFragment instanceof MyFinesDocumentsForm && carCount == 0)
                || (currentFragment instanceof MyFinesDriverListFragment && carCount > 0)) {
            // A new transaction is opened here because the one from onCreate has already been
            // committed.
            showFinesFragment(getSupportFragmentManager().beginTransaction());
        }
    }

    private void initContent(FragmentTransaction transaction) {
        String token = AppSettings.getStoredToken(getApplicationContext());
        if (StringUtils.isEmpty(token)) {
            showFinesFragment(transaction);
        } else {
            AppSettings.loadSettings(getApplicationContext(), new SettingsLoadCallback(this, transaction));
        }
    }

    private void showFinesFragment(FragmentTransaction transaction) {
        // commitAllowingStateLoss lets the replace go through even after the instance state was
        // saved. A change made that late may be lost when the activity is restored.
        transaction.replace(R.id.rootLayout, new MyFinesDocumentsForm(), "currentFragment").commitAllowingStateLoss();
        // The driver request opens only when no cars are saved and this is still the first call on
        // this instance.
        if (MyFinesUserData.getCarsCounter(this.getApplicationContext()) == 0
                && firstRun) {
            ActivityFinesRequestDriver.Companion.start(this, new ExtraDriverFinesRequest(true));
            firstRun = false;
        }
    }

    private void showWebPage(String pageUrl, FragmentTransaction transaction) {
        WebPageFragment pageFragment = new WebPageFragment();
        Bundle arguments = new Bundle();
        arguments.putString("pageUrl", pageUrl);
        pageFragment.setArguments(arguments);
        transaction.replace(R.id.rootLayout, pageFragment, "currentFragment").commitAllowingStateLoss();
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag("currentFragment");
    }


}
