/*
 * Every method has an empty body, so calls from the older screens compile and do nothing.
 */
package o;

/**
 * The older fines screens' statistics calls. The current fines list reports its own opening
 * (MyFinesListTabFragment.newInstance), so these report nothing more.
 */
public final class StatsReporter {

    private StatsReporter() {
    }

    public static void reportFinesScreenOpened() {
    }

    public static void reportFinesFound(String screenName) {
    }

    public static void reportNotificationOpened() {
    }
}
