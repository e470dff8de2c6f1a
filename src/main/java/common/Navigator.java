/*
 * Opens pages in the in-app browser, with the address built by RphApi.formatBaseUrl from a pattern
 * with a %s host place.
 */
package common;

import android.app.Activity;

import org.fenromex.R;
import org.fenromex.ui.activity.BrowserActivity;
import org.fenromex.utils.rest.RphApi;

/**
 * Opens the site's pages the older screens link to.
 */
public final class Navigator {

    private Navigator() {
    }

    /** The contest's conditions, a page of the site beside its about page. */
    public static void openCompetitionConditions(Activity activity, String from) {
        // The from value is handed on to the browser screen unchanged.
        BrowserActivity.Companion.openWithTitle(activity, activity.getString(R.string.CompetitionConditionsTitle),
                RphApi.formatBaseUrl(activity.getApplicationContext(), "https://%s/page/contest/"), from);
    }
}
