/*
 * Subclass of ActivityOsagoDriver that reads the server error and driver index extras and saves
 * the errorFix flag and the selected driver index. It hands all view setup to initDriverScreen
 * once a layout is set. Extras and saved state are read before registering with the notifier, all
 * still before super.onCreate. The nested IntentBuilder can put the driver index and server error
 * extras that readIntentExtras reads. It starts the screen for a result from a fragment, an
 * activity or a plain context.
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
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import org.fenromex.R;

public final class ActivityOsagoDriver_ extends ActivityOsagoDriver
    implements HasViews, OnViewChangedListener
{


    /**
     * Fired by every setContentView overload so onViewChanged runs against the new layout.
     */
    public final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    public static ActivityOsagoDriver_.IntentBuilder intentBuilder(Context context) {
        return new ActivityOsagoDriver_.IntentBuilder(context);
    }

    /**
     * Reads the fields first, then registers with the notifier onCreate installed; it must run
     * before super.onCreate.
     */
    public final void initialize(Bundle savedInstanceState) {
        readIntentExtras();
        restoreState(savedInstanceState);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Copies only the keys that are present. Missing extras leave the fields unchanged. setIntent
     * also calls this.
     */
    public final void readIntentExtras() {
        Bundle intentBundle = getIntent().getExtras();
        if (intentBundle!= null) {
            if (intentBundle.containsKey("serverError")) {
                serverError = intentBundle.getParcelable("serverError");
            }
            if (intentBundle.containsKey("expandDriverNum")) {
                // The intent's index goes to fallbackDriverIndex. The selection restored after
                // recreation comes from saved state under a different key.
                fallbackDriverIndex = intentBundle.getInt("expandDriverNum");
            }
        }
    }

    /**
     * On first launch, selectedDriverIndex keeps its default and only the intent values apply.
     * After recreation it comes from "lastExpandedDriver", which onSaveInstanceState writes.
     */
    public final void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        errorFix = savedInstanceState.getBoolean("errorFix");
        selectedDriverIndex = savedInstanceState.getInt("lastExpandedDriver");
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Nothing is bound here; initDriverScreen does all view lookup and setup once the layout
        // is set.
        initDriverScreen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier for the registration in initialize and restores the
        // previous one after super.onCreate. The layout is set after that.
        OnViewChangedNotifier previousViewInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewInjector);
        setContentView(R.layout.activity_osago_driver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes "errorFix" and "lastExpandedDriver", the keys restoreState reads back.
        outState.putBoolean("errorFix", errorFix);
        outState.putInt("lastExpandedDriver", selectedDriverIndex);
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras from the new intent; saved state is not read again.
        super.setIntent(newIntent);
        readIntentExtras();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged(this);
    }

    /**
     * Builds an intent aimed at ActivityOsagoDriver_ with optional driver index and server error
     * extras.
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder<ActivityOsagoDriver_.IntentBuilder>
    {

        public Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, ActivityOsagoDriver_.class);
        }

        /**
         * Starts the activity for a result, through the fragment when one is set
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The fragment is tried first, then an Activity context. Any other context only starts
            // the activity, and requestCode is dropped.
            if (fragment!= null) {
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

        /**
         * Writes the "expandDriverNum" key that readIntentExtras copies into fallbackDriverIndex.
         */
        public ActivityOsagoDriver_.IntentBuilder setExpandDriverNum(int expandDriverNum) {
            super.extra("expandDriverNum", expandDriverNum);
            return this;
        }

        /**
         * Puts the error under "serverError", which readIntentExtras reads back with
         * getParcelable.
         */
        public ActivityOsagoDriver_.IntentBuilder setServerError(ServerError serverError) {
            super.extra("serverError", serverError);
            return this;
        }

    }

}
