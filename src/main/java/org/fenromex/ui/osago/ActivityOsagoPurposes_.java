/*
 * Adds launch and view wiring to the purposes screen. onCreate registers the activity with its own
 * notifier, reads the current purpose from the intent, runs the base onCreate and then sets
 * activity_osago_rv. That layout call fires the notifier, so onViewChanged binds the error and
 * loading views and calls initViews. No instance state is saved or restored here; selectedPurpose
 * is read from the intent again whenever the activity is created.
 */
package main.java.org.fenromex.ui.osago;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import main.java.org.fenromex.utils.osago.calculation.Purpose;

import androidx.core.app.ActivityCompat;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.builder.ActivityIntentBuilder;

import org.fenromex.R;

public final class ActivityOsagoPurposes_
    extends ActivityOsagoPurposes
    implements HasViews, OnViewChangedListener {

    public final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static ActivityOsagoPurposes_.Builder newBuilder(Context context) {
        return new ActivityOsagoPurposes_.Builder(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The value returned by replaceNotifier is handed back after super.onCreate, so the swap covers only
        // the injection and the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // savedInstanceState is passed in but injectAll ignores it; only extras are loaded.
        injectAll(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the injection; onViewChanged needs its views.
        setContentView(R.layout.activity_osago_rv);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * A new intent without curPurpose leaves selectedPurpose as it was.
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

    /**
     * Registers first, then loads extras, both before super.onCreate so the base onCreate sees
     * selectedPurpose.
     */
    public final void injectAll(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loadExtras();
    }

    public final void loadExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Expects the Parcelable Purpose that Builder.setCurPurpose stores.
            if (extras_.containsKey("curPurpose")) {
                selectedPurpose = ((Purpose) extras_.getParcelable("curPurpose"));
            }
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast; null when the id is missing from the layout.
        return ((T) findViewById(id));
    }

    /**
     * Every lookup precedes initViews so it sees all seven fields assigned; an id missing from
     * activity_osago_rv leaves its field null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        tvErrorTitle = ((TextView) hasViews.internalFindViewById(R.id.tvErrorTitle));
        tvErrorDesc = ((TextView) hasViews.internalFindViewById(R.id.tvErrorDesc));
        loadingOfferLayout = hasViews.internalFindViewById(R.id.loadingOfferLayout);
        error = hasViews.internalFindViewById(R.id.error);
        ivProblem = ((ImageView) hasViews.internalFindViewById(R.id.ivProblem));
        tvLoadingTitle = ((TextView) hasViews.internalFindViewById(R.id.tvLoadingTitle));
        btnReload = ((Button) hasViews.internalFindViewById(R.id.btnReload));
        initViews();
    }

    /**
     * Holds extras in the intent from ActivityIntentBuilder; assign fragment to have the result go
     * to that fragment.
     */
    public static class Builder
        extends ActivityIntentBuilder<ActivityOsagoPurposes_.Builder> {

        public Fragment fragment;

        public Builder(Context context) {
            super(context, ActivityOsagoPurposes_.class);
        }

        public ActivityOsagoPurposes_.Builder setCurPurpose(Purpose curPurpose) {
            super.extra("curPurpose", curPurpose);
            return this;
        }

        /**
         * A set fragment wins; otherwise an Activity context starts for result with lastOptions,
         * and any other context gets a plain startActivity with requestCode dropped.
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
