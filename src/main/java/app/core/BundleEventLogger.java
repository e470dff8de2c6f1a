/*
 * Forwards each event name and bundle to the analytics client, passing an empty string as the
 * first argument.
 */
package app.core;

import android.os.Bundle;

public class BundleEventLogger implements EventLogger {

    public final AnalyticsClient analytics;

    public BundleEventLogger( AnalyticsClient analytics) {
        this.analytics = analytics;
    }

    @Override
    public void logEvent(String name,  Bundle bundle) {
        analytics.logEvent("", name, bundle);
    }

}
