/*
 * Subclass of ActivityOsagoAutoRegNumber that restores the entered plate number and two flags from
 * saved state and binds the error and loading views. onCreate registers for view changes and
 * restores the fields before super.onCreate. The later setContentView fires onViewChanged, which
 * assigns the views and then calls onScreenLoad. No intent extras are read.
 */
package main.java.org.fenromex.ui.osago;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.core.app.ActivityCompat;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.builder.ActivityIntentBuilder;

import org.fenromex.R;

public final class ActivityOsagoAutoRegNumber_ extends ActivityOsagoAutoRegNumber implements HasViews, OnViewChangedListener {

    /**
     * Notifier fired by each setContentView overload once the layout is set.
     */
    public final OnViewChangedNotifier activityHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the previous notifier, which is restored after super.onCreate;
        // the registration inside restoreState needs activityHelper to be current at that moment.
        OnViewChangedNotifier previousActivityHelper = OnViewChangedNotifier.replaceNotifier(activityHelper);
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousActivityHelper);
        setContentView(R.layout.activity_osago_auto_reg_number);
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
     * Keys pair with restoreFields: licensePlate as lastRegNumber, carMistakeShown as
     * withInputError and regionFocusPending as mayGoToRegNumber. Renaming one side alone loses the
     * value on recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("lastRegNumber", licensePlate);
        outState.putBoolean("withInputError", carMistakeShown);
        outState.putBoolean("mayGoToRegNumber", regionFocusPending);
    }

    /**
     * Registers first, then copies the saved values so super.onCreate already sees them.
     */
    public final void restoreState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreFields(savedInstanceState);
    }

    /**
     * Unchecked cast to the caller's type; a mismatch surfaces as ClassCastException where the
     * result is cast or used.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }


    /**
     * The Bundle is null on a fresh launch, which leaves the initial values. With a Bundle, a
     * missing lastRegNumber gives a null licensePlate and missing booleans give false.
     */
    public final void restoreFields(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        licensePlate = savedInstanceState.getString("lastRegNumber");
        carMistakeShown = savedInstanceState.getBoolean("withInputError");
        regionFocusPending = savedInstanceState.getBoolean("mayGoToRegNumber");
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Rebound on every setContentView call. onScreenLoad runs only after all of them are
        // assigned.
        tvErrorTitle = (TextView)hasViews.internalFindViewById(R.id.tvErrorTitle);
        tvErrorDesc = (TextView)hasViews.internalFindViewById(R.id.tvErrorDesc);
        loadingOfferLayout = (View)hasViews.internalFindViewById(R.id.loadingOfferLayout);
        error = (View)hasViews.internalFindViewById(R.id.error);
        ivProblem = (ImageView)hasViews.internalFindViewById(R.id.ivProblem);
        tvLoadingTitle = (TextView)hasViews.internalFindViewById(R.id.tvLoadingTitle);
        btnReload = (Button)hasViews.internalFindViewById(R.id.btnReload);
        onScreenLoad();
    }

    public static ActivityOsagoAutoRegNumber_.IntentBuilder createIntentBuilder(Context context) {
        return new ActivityOsagoAutoRegNumber_.IntentBuilder(context);
    }

    public static class IntentBuilder extends ActivityIntentBuilder<ActivityOsagoAutoRegNumber_.IntentBuilder> {

        /**
         * Optional fragment set by the caller; when present it receives the result instead of the
         * context.
         */
        public Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, ActivityOsagoAutoRegNumber_.class);
        }

        /**
         * Routes to the fragment if set, else to ActivityCompat with lastOptions for an Activity,
         * else to a plain start where requestCode has no effect.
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
