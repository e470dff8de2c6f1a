/*
 * Subclass of ActivityOsagoCity that binds the search-form layout to its fields, reads launch
 * extras, and saves and restores a little state. onCreate installs this instance's
 * OnViewChangedNotifier, then registers, reads the intent extras and restores the saved bundle,
 * all before super.onCreate. It then puts the previous notifier back and sets the content view.
 * Each setContentView overload fires the notifier, so onViewChanged looks up views, hooks the
 * clear-search click and calls setupScreen. The nested IntentBuilder can put the "type" extra and
 * starts the screen for a result from a fragment, an activity or a plain context.
 */
package main.java.org.fenromex.ui.osago;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.app.ActivityCompat;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import org.fenromex.R;

public final class ActivityOsagoCity_ extends ActivityOsagoCity
    implements HasViews, OnViewChangedListener
{


    /**
     * Collects this activity as a listener during onCreate; every setContentView overload fires it
     * to run onViewChanged.
     */
    public final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    /**
     * Starting point for building a launch intent for this screen from any Context.
     */
    public static ActivityOsagoCity_.IntentBuilder intentBuilder(Context context) {
        return new ActivityOsagoCity_.IntentBuilder(context);
    }

    /**
     * Must run before super.onCreate, as onCreate arranges. Registration comes first so it goes to
     * the notifier onCreate has just installed. Fields are then filled from the intent and, when
     * recreating, from the saved bundle.
     */
    public final void initialize(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readIntentExtras();
        restoreState(savedInstanceState);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The HasViews finder here is the activity itself, so onViewChanged's lookups search its
        // current content view.
        return findViewById(id);
    }

    /**
     * Copies only the extras that are present, so a missing key leaves the field's current value,
     * and with no extras at all nothing changes. setIntent also calls this, so a replacement
     * intent refreshes these fields.
     */
    public final void readIntentExtras() {
        Bundle intentBundle = getIntent().getExtras();
        if (intentBundle!= null) {
            if (intentBundle.containsKey("serverError")) {
                serverError = intentBundle.getParcelable("serverError");
            }
            if (intentBundle.containsKey("type")) {
                // IntentBuilder.setType writes this key, so the builder's type value ends up in
                // step.
                step = intentBundle.getInt("type");
            }
            if (intentBundle.containsKey("afterCalculation")) {
                isFromAddress = intentBundle.getBoolean("afterCalculation");
            }
        }
    }

    @Override
    public void onViewChanged(HasViews finder) {
        ((ActivityOsagoRequest) this).titleView = ((TextView) finder.internalFindViewById(R.id.tvErrorTitle));
        descView = ((TextView) finder.internalFindViewById(R.id.tvErrorDesc));
        loadingLayout = finder.internalFindViewById(R.id.loadingOfferLayout);
        errorLayout = finder.internalFindViewById(R.id.error);
        problemImage = ((ImageView) finder.internalFindViewById(R.id.ivProblem));
        finder.internalFindViewById(R.id.tvLoadingTitle);
        reloadButton = ((Button) finder.internalFindViewById(R.id.btnReload));
        defaultPanel = finder.internalFindViewById(R.id.hintSearchLayout);
        searchInput = ((EditText) finder.internalFindViewById(R.id.etSearch));
        resultList = ((RecyclerView) finder.internalFindViewById(R.id.rvSearch));
        placeholderView = finder.internalFindViewById(R.id.fabNext);
        progressBar = ((ProgressBar) finder.internalFindViewById(R.id.linearProgressBar));
        titleView = ((TextView) finder.internalFindViewById(R.id.tvHintSearch));
        searchResultsPanel = finder.internalFindViewById(R.id.layoutEmptyResult);
        {
            View view = finder.internalFindViewById(R.id.ivClearSearch);
            // When the layout has no clear icon, the lookup gives null and no listener is set.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // Forwards to the activity's own onClick, which decides what the clear
                        // icon does.
                        ActivityOsagoCity_.this.onClick(view);
                    }

                }
                );
            }
        }
        // Called last, so setupScreen sees every view field above already assigned.
        setupScreen();
    }

    /**
     * With no saved bundle (first launch), the fields keep their defaults or their values from the
     * intent. Otherwise errorFix and the selected city come back under the keys
     * onSaveInstanceState writes.
     */
    public final void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        errorFix = savedInstanceState.getBoolean("errorFix");
        selectedCity = savedInstanceState.getParcelable("curCity");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier so the registration inside initialize goes to it. The
        // previous notifier is restored after super.onCreate.
        OnViewChangedNotifier previousViewInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewInjector);
        // Called after the notifier swap is undone; the overridden setContentView then fires
        // viewInjector, which runs onViewChanged.
        setContentView(R.layout.activity_osago_search_form);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes "errorFix" and "curCity", the same keys restoreState reads back.
        super.onSaveInstanceState(outState);
        outState.putBoolean("errorFix", errorFix);
        outState.putParcelable("curCity", selectedCity);
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // Every setContentView overload injects after the content is set, so onViewChanged sees the
        // new layout.
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras so the fields follow the new intent; saved state is not read again.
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
     * Builds an intent aimed at ActivityOsagoCity_. Set fragment to launch through that fragment
     * instead of the context.
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder<ActivityOsagoCity_.IntentBuilder>
    {

        public Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, ActivityOsagoCity_.class);
        }

        /**
         * Starts the activity for a result, through the fragment when one is set
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The fragment is tried first, then an Activity context with the builder's last
            // options. Any other context only starts the activity, so requestCode is dropped and
            // no result comes back.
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
         * Stores the value under "type", which readIntentExtras copies into step, and returns the
         * builder for chaining.
         */
        public ActivityOsagoCity_.IntentBuilder setType(int type) {
            super.extra("type", type);
            return this;
        }

    }

}
