/*
 * Subclass of ActivityOsagoExtension that takes a server error from the launch intent and keeps it
 * and the errorFix flag across recreation. It calls setupViews once a layout is set. Extras and
 * then saved state are read before super.onCreate, so on recreation the saved error replaces the
 * one from the intent. The nested IntentBuilder has no extra setters. It starts the screen for a
 * result from a fragment, an activity or a plain context.
 */
package main.java.org.fenromex.ui.osago;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import androidx.core.app.ActivityCompat;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import org.fenromex.R;

public final class ActivityOsagoExtension_ extends ActivityOsagoExtension
    implements HasViews, OnViewChangedListener
{


    /**
     * Fired by every setContentView overload so onViewChanged runs against the new layout.
     */
    public final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    public static ActivityOsagoExtension_.IntentBuilder intentBuilder(Context context) {
        return new ActivityOsagoExtension_.IntentBuilder(context);
    }

    public final void initialize(Bundle savedInstanceState) {
        // The order matters: restoreState runs after readIntentExtras, so a saved error overrides
        // the intent's one. Registration comes last, still before super.onCreate.
        readIntentExtras();
        restoreState(savedInstanceState);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Only a present "serverError" key changes the field; setIntent also calls this.
     */
    public final void readIntentExtras() {
        Bundle intentBundle = getIntent().getExtras();
        if (intentBundle!= null) {
            if (intentBundle.containsKey("serverError")) {
                serverError = intentBundle.getParcelable("serverError");
            }
        }
    }

    public final void restoreState(Bundle savedInstanceState) {
        // On first launch there is no bundle, and errorFix and serverError keep their defaults.
        if (savedInstanceState == null) {
            return ;
        }
        errorFix = savedInstanceState.getBoolean("errorFix");
        // serverError is kept under "serverMistake" across recreation, separately from
        // serverError, which this class takes from the intent.
        serverError = savedInstanceState.getParcelable("serverMistake");
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // All view work is in setupViews, which runs each time a content view is set.
        setupViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier for the registration in initialize and restores the
        // previous one after super.onCreate. The layout is set after that.
        OnViewChangedNotifier previousViewInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewInjector);
        setContentView(R.layout.activity_osago_extension);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("errorFix", errorFix);
        // Saved even when null, in which case restoreState reads null back.
        outState.putParcelable("serverMistake", serverError);
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        // When the new intent carries "serverError", it replaces the current error, including one
        // restored from saved state.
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
     * Builds an intent aimed at ActivityOsagoExtension_ with no extras. fragment, when set, is
     * used as the caller.
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder<ActivityOsagoExtension_.IntentBuilder>
    {

        public Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, ActivityOsagoExtension_.class);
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

    }

}
