/*
 * Adds launch, restore and view wiring to the owner address screen. Before the base onCreate,
 * loadExtras copies a server error and an insurer flag from the intent and restoreState brings
 * back errorFix; afterwards the osago_owner_address_new layout is set, which fires the notifier
 * and so runs setupViews with all three fields in place. Only errorFix is kept across recreation;
 * the other two are reread from the intent each time.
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

public final class ActivityOsagoOwnerAddress_
    extends ActivityOsagoOwnerAddress
    implements HasViews, OnViewChangedListener {

    public final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static ActivityOsagoOwnerAddress_.Builder newBuilder(Context context) {
        return new ActivityOsagoOwnerAddress_.Builder(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Whatever replaceNotifier returns is handed back once super.onCreate finishes. Keep both calls
        // around that one step.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Fields are filled before super.onCreate, so the base onCreate already sees them.
        injectAll(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.osago_owner_address_new);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * A new intent re-reads extras; serverError or insurerMode keeps its old value if the new
     * intent lacks that key.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        loadExtras();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // errorFix is the only field saved; restoreState reads the same key, and a missing key
        // reads as false.
        super.onSaveInstanceState(outState);
        outState.putBoolean("errorFix", errorFix);
    }

    public final void injectAll(Bundle savedInstanceState) {
        loadExtras();
        restoreState(savedInstanceState);
        // Here registerOnViewChangedListener runs after extras and state are loaded, whereas ActivityOsagoOffer_ calls it
        // first.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public final void loadExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey("serverError")) {
                // Expects the Parcelable ServerError that Builder.setServerError stores under this
                // key.
                serverError = ((ServerError) extras_.getParcelable("serverError"));
            }
            if (extras_.containsKey("insurer")) {
                insurerMode = extras_.getBoolean("insurer");
            }
        }
    }

    public final void restoreState(Bundle inState) {
        // A first launch passes null, so errorFix keeps the base-class default.
        if (inState == null) {
            return ;
        }
        errorFix = inState.getBoolean("errorFix");
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; an id absent from the layout returns null.
        return ((T) findViewById(id));
    }

    /**
     * No view fields are bound here; all setup is left to setupViews, which runs again on every
     * setContentView.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        setupViews();
    }

    public static class Builder
        extends ActivityIntentBuilder<ActivityOsagoOwnerAddress_.Builder> {

        public Fragment fragment;

        public Builder(Context context) {
            super(context, ActivityOsagoOwnerAddress_.class);
        }

        public ActivityOsagoOwnerAddress_.Builder setServerError(ServerError serverError) {
            super.extra("serverError", serverError);
            return this;
        }

        public ActivityOsagoOwnerAddress_.Builder setInsurer(boolean insurer) {
            super.extra("insurer", insurer);
            return this;
        }

        /**
         * Fragment first, then an Activity context with lastOptions; a non-Activity context gets a
         * plain startActivity and the request code is ignored.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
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
