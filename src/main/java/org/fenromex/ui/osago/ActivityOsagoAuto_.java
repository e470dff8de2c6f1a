/*
 * Subclass of ActivityOsagoAuto that feeds it intent extras and saved flags and calls populateForm
 * whenever the content view changes. Before super.onCreate it reads serverError and openCalendar
 * from the intent, restores errorFix and vehicleChecked, and registers with its own notifier.
 * setContentView then triggers onViewChanged. The IntentBuilder's withServerError and
 * withOpenCalendar write the keys that readIntentExtras reads.
 */
package main.java.org.fenromex.ui.osago;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import org.fenromex.data.ServerError;

import androidx.core.app.ActivityCompat;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.builder.ActivityIntentBuilder;

import org.fenromex.R;

public final class ActivityOsagoAuto_ extends ActivityOsagoAuto
    implements HasViews, OnViewChangedListener {

    /**
     * Listener registry notified after each setContentView overload.
     */
    public final OnViewChangedNotifier activityHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // activityHelper is current only until super.onCreate returns, so restoreState must
        // register within that window or notifications from activityHelper never reach this
        // activity.
        OnViewChangedNotifier previousActivityHelper = OnViewChangedNotifier.replaceNotifier(activityHelper);
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousActivityHelper);
        setContentView(R.layout.activity_osago_auto);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        activityHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        activityHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        activityHelper.notifyViewChanged(this);
    }

    /**
     * vehicleChecked is saved under eventAddModelSent and errorFix under errorFix, the keys
     * restoreFlags reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("errorFix", errorFix);
        outState.putBoolean("eventAddModelSent", vehicleChecked);
    }

    /**
     * Re-applies extras from the new Intent; any keys it lacks leave their fields as they were.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readIntentExtras();
    }

    public final void restoreState(Bundle savedInstanceState) {
        readIntentExtras();
        restoreFlags(savedInstanceState);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * openCalendar sets pendingClick. For example, withOpenCalendar(true) makes pendingClick true,
     * while an intent without the key leaves its current value.
     */
    public final void readIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("serverError")) {
                this.serverError = extras_.getParcelable("serverError");
            }
            if (extras_.containsKey("openCalendar")) {
                this.pendingClick = extras_.getBoolean("openCalendar");
            }
        }
    }


    /**
     * Skipped on a fresh launch; absent boolean keys read as false.
     */
    public final void restoreFlags(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        errorFix = savedInstanceState.getBoolean("errorFix");
        vehicleChecked = savedInstanceState.getBoolean("eventAddModelSent");
    }

    /**
     * Binds no views itself; populateForm runs on every setContentView, not only the first.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        populateForm();
    }

    public static ActivityOsagoAuto_.IntentBuilder createIntentBuilder(Context context) {
        return new ActivityOsagoAuto_.IntentBuilder(context);
    }

    public static class IntentBuilder extends ActivityIntentBuilder<ActivityOsagoAuto_.IntentBuilder> {

        /**
         * When non-null, this fragment receives the result.
         */
        public Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, ActivityOsagoAuto_.class);
        }

        public ActivityOsagoAuto_.IntentBuilder withServerError(ServerError sError) {
            super.extra("serverError", sError);
            return this;
        }

        public ActivityOsagoAuto_.IntentBuilder withOpenCalendar(boolean openCalendar) {
            super.extra("openCalendar", openCalendar);
            return this;
        }

        /**
         * Tries the fragment, then an Activity via ActivityCompat with lastOptions, else a plain
         * start that returns no result for requestCode.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                context.startActivity(intent);
            }
            return new PostActivityStarter(context);
        }
    }

}
