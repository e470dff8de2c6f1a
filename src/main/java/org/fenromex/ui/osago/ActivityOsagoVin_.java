/*
 * Sets up ActivityOsagoVin. Before the superclass initializes, it reads serverError from the
 * launching intent, restores errorFix from any saved bundle, and registers itself on its own
 * notifier, which is current only during super.onCreate. After activity_osago_vin is set, each
 * setContentView overload notifies that notifier, and onViewChanged calls initViews. Only errorFix
 * goes into the saved bundle; serverError is read from the intent again on creation and whenever
 * the intent is replaced.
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
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;

import org.fenromex.R;

public final class ActivityOsagoVin_
        extends ActivityOsagoVin
        implements HasViews, OnViewChangedListener {

    /**
     * Receives the listener registered in initFromBundle, and every setContentView overload
     * notifies it.
     */
    public final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    public static ActivityOsagoVin_.VinBuilder builder(Context context) {
        return new VinBuilder(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is active only while the superclass initializes
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injector);
        initFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
        setContentView(R.layout.activity_osago_vin);
    }

    public final void initFromBundle(Bundle savedInstanceState) {
        // Both fields are filled before the listener is registered and before super.onCreate, so
        // the superclass can already see serverError and errorFix.
        this.readServerErrorExtra();
        this.restoreSavedState(savedInstanceState);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public final void readServerErrorExtra() {
        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras == null) {
            return;
        }
        // Only an intent carrying the key assigns serverError; otherwise the current value stays.
        if (intentExtras.containsKey("serverError")) {
            serverError = ((ServerError) intentExtras.getParcelable("serverError"));
        }
    }

    public final void restoreSavedState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // A missing key gives false, the Bundle default for getBoolean.
        errorFix = savedInstanceState.getBoolean("errorFix");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("errorFix", errorFix);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Keeps serverError in step with a replaced intent; an intent without the key leaves the
        // old value.
        readServerErrorExtra();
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
        // The finder is unused, and initViews runs after every content change.
        initViews();
    }

    public static class VinBuilder
            extends ActivityIntentBuilder<ActivityOsagoVin_.VinBuilder> {

        public Fragment fragment;

        public VinBuilder(Context context) {
            super(context, ActivityOsagoVin_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A set fragment gets the result first, then an Activity context with lastOptions; any
            // other context starts the screen without a result.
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
