/*
 * Deferred task that puts the my-fines screen into the shared "currentFragment" slot through the
 * given switcher and then sets the title.
 */
package org.fenromex.ui;

import o.FragmentSwitcher;
import o.AppConfig;
import app.core.StringUtils;
import o.WebPageFragment;

import org.fenromex.R;

final class MainActivity$2 implements Runnable {
    final MainActivity activity;
    final FragmentSwitcher fragmentManager;

    MainActivity$2(MainActivity activity, FragmentSwitcher transaction) {
        this.activity = activity;
        fragmentManager = transaction;
    }

    @Override
    public final void run() {
        String site = AppConfig.getMyFinesSite(activity.getApplicationContext());
        // An empty configured site selects the in-app fines fragment, and any other value is
        // opened as a web page instead.
        if (StringUtils.isEmpty(site)) {
            fragmentManager.replace(
                    activity.createMyFinesFragment(),
                    "currentFragment").commit();
        } else {
            fragmentManager.replace(new WebPageFragment(site),
                    "currentFragment").commit();
        }

        activity.setTitle(R.string.my_fines);
    }
}
