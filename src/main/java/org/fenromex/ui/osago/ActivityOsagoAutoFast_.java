/*
 * Subclass of ActivityOsagoAutoFast that supplies intent extras, saved state and the view-change
 * hook. In onCreate, readServerError and restoreFlags run before super.onCreate, and then the
 * activity registers with its own notifier. Each setContentView afterward calls onViewChanged. The
 * IntentBuilder's withServerError writes the same serverError key that readServerError looks up.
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

/**
 * Reads the server error from the intent, saves only errorFix, and leaves view binding to
 * openFastCarScreen.
 */
public final class ActivityOsagoAutoFast_ extends ActivityOsagoAutoFast
    implements HasViews, OnViewChangedListener {

    /**
     * Its listeners are notified by every setContentView overload after the layout is attached.
     */
    public final OnViewChangedNotifier activityHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes activityHelper current until super.onCreate returns, so the registration in
        // restoreState reaches it; the previous notifier is then restored.
        OnViewChangedNotifier previousActivityHelper = OnViewChangedNotifier.replaceNotifier(activityHelper);
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousActivityHelper);
        setContentView(R.layout.activity_osago_fast_auto);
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
     * Only errorFix survives recreation; serverError is read again from the intent.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("errorFix", errorFix);
    }

    /**
     * Refreshes serverError from the new Intent; without a serverError extra the old value
     * remains.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readServerError();
    }

    /**
     * Registration comes after the reads here but still before onCreate swaps the notifier back,
     * which is all it needs.
     */
    public final void restoreState(Bundle savedInstanceState) {
        readServerError();
        restoreFlags(savedInstanceState);
        OnViewChangedNotifier.registerOnViewChangedListener(this);


    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public final void readServerError() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("serverError")) {
                this.serverError = extras_.getParcelable("serverError");
            }
        }
    }


    /**
     * Returns early on a fresh start; otherwise errorFix takes the saved value, or false if the
     * key is absent.
     */
    public final void restoreFlags(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        errorFix = savedInstanceState.getBoolean("errorFix");
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // No views are bound here; openFastCarScreen runs on every setContentView.
        openFastCarScreen();
    }

    public static ActivityOsagoAutoFast_.IntentBuilder createIntentBuilder(Context context) {
        return new ActivityOsagoAutoFast_.IntentBuilder(context);
    }

    public static class IntentBuilder extends ActivityIntentBuilder<ActivityOsagoAutoFast_.IntentBuilder> {

        public Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, ActivityOsagoAutoFast_.class);
        }

        /**
         * Stores the error under serverError, the key readServerError reads when the activity is
         * created or gets a new Intent.
         */
        public ActivityOsagoAutoFast_.IntentBuilder withServerError(ServerError sError) {
            super.extra("serverError", sError);
            return this;
        }

        /**
         * Tries the fragment first, then ActivityCompat with lastOptions for an Activity context;
         * other contexts just start the activity, so requestCode is dropped.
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
