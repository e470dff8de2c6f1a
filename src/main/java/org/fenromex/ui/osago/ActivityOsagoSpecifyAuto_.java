/*
 * Wires the ActivityOsagoSpecifyAuto screen. During onCreate its own notifier is made current so
 * the listener registration lands on it, then the superclass initializes, the previous notifier
 * returns, and activity_osago_specify is set. Each setContentView overload notifies that notifier,
 * whose onViewChanged callback runs initViews. SpecifyAutoBuilder launches the screen. No intent
 * extras or saved state are handled.
 */
package main.java.org.fenromex.ui.osago;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import androidx.core.app.ActivityCompat;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;

import org.fenromex.R;

public final class ActivityOsagoSpecifyAuto_
        extends ActivityOsagoSpecifyAuto
        implements HasViews, OnViewChangedListener {

    public final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    public static ActivityOsagoSpecifyAuto_.SpecifyAutoBuilder builder(Context context) {
        return new SpecifyAutoBuilder(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is active only while the superclass initializes
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injector);
        // Registers this activity as a listener while injector is current, before super.onCreate
        // runs; the bundle is not read.
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
        // The layout is set after the notifier swap, so inflating it calls initViews once the
        // superclass is initialized.
        setContentView(R.layout.activity_osago_specify);
    }

    public final void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged((HasViews) this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // initViews runs again each time any setContentView overload is called.
        initViews();
    }

    public static class SpecifyAutoBuilder
            extends ActivityIntentBuilder<ActivityOsagoSpecifyAuto_.SpecifyAutoBuilder> {

        public Fragment fragment;

        public SpecifyAutoBuilder(Context context) {
            super(context, ActivityOsagoSpecifyAuto_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Results go to a set fragment first, then to an Activity context with lastOptions. A
            // non-Activity context just starts the screen, and requestCode is dropped.
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }
    }

}
