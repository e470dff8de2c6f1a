/*
 * Subclass of ActivityOsagoCar that supplies intent extras, saved state and view binding for a
 * search screen. During onCreate it registers with its own notifier, reads serverError, model,
 * brandId and autoCompanyID from the intent, and restores errorFix and selectedName, all before
 * super.onCreate. Each setContentView then calls onViewChanged. That method binds the error,
 * loading and search views, hooks up the clear-search icon and finally calls setupScreen. The
 * IntentBuilder's with methods write the keys that readIntentExtras reads.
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
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.builder.ActivityIntentBuilder;

import org.fenromex.R;

public final class ActivityOsagoCar_ extends ActivityOsagoCar implements HasViews, OnViewChangedListener {


    /**
     * Notifier fired after every setContentView overload.
     */
    public final OnViewChangedNotifier activityHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration in restoreState attaches to the current notifier, so it must happen between
        // this call and the restore after super.onCreate.
        OnViewChangedNotifier previousActivityHelper = OnViewChangedNotifier.replaceNotifier(activityHelper);
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousActivityHelper);
        setContentView(R.layout.activity_osago_search_form);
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
     * errorFix and selectedName are saved under errorFix and initCar; restoreFlags reads the same
     * keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("errorFix", errorFix);
        outState.putString("initCar", selectedName);
    }

    /**
     * Refreshes extras from the new Intent; absent keys keep their previous values.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readIntentExtras();
    }

    public final void restoreState(Bundle savedInstanceState) {

        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readIntentExtras();
        restoreFlags(savedInstanceState);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Each field is set only when its key is present: model maps to modelMode, brandId to
     * modelFilter and autoCompanyID to companyId. For example, withModel(true).withBrandId(b) sets
     * modelMode to true and modelFilter to b, while companyId keeps its value.
     */
    public final void readIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("serverError")) {
                this.serverError = extras_.getParcelable("serverError");
            }
            if (extras_.containsKey("model")) {
                this.modelMode = extras_.getBoolean("model");
            }
            if (extras_.containsKey("brandId")) {
                this.modelFilter = extras_.getString("brandId");
            }
            if (extras_.containsKey("autoCompanyID")) {
                this.companyId = extras_.getString("autoCompanyID");
            }
        }
    }


    /**
     * A null Bundle on a fresh launch leaves the initial values; a missing initCar key gives a
     * null selectedName.
     */
    public final void restoreFlags(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        errorFix = savedInstanceState.getBoolean("errorFix");
        selectedName = savedInstanceState.getString("initCar");
    }

    /**
     * The cast makes the first assignment target titleView as declared in ActivityOsagoRequest.
     * The later titleView assignment resolves the name from this class, so whether the two refer
     * to one field depends on whether ActivityOsagoCar declares its own titleView.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        ((ActivityOsagoRequest) this).titleView = (TextView)
                hasViews.internalFindViewById(R.id.tvErrorTitle);
        descView = (TextView)
                hasViews.internalFindViewById(R.id.tvErrorDesc);
        loadingLayout = (View)
                hasViews.internalFindViewById(R.id.loadingOfferLayout);
        errorLayout = (View)
                hasViews.internalFindViewById(R.id.error);
        problemImage = (ImageView)
                hasViews.internalFindViewById(R.id.ivProblem);

        TextView loadingTitleView = (TextView)
                hasViews.internalFindViewById(R.id.tvLoadingTitle);
        reloadButton = (Button)
                hasViews.internalFindViewById(R.id.btnReload);
        defaultPanel = (View)
                hasViews.internalFindViewById(R.id.hintSearchLayout);

        searchInput = (EditText)
                hasViews.internalFindViewById(R.id.etSearch);

        resultList = (RecyclerView)
                hasViews.internalFindViewById(R.id.rvSearch);

        placeholderView = (View)
                hasViews.internalFindViewById(R.id.fabNext);

        progressBar = (ProgressBar)
                hasViews.internalFindViewById(R.id.linearProgressBar);

        titleView = (TextView)
                hasViews.internalFindViewById(R.id.tvHintSearch);

        searchResultsPanel = (View)
                hasViews.internalFindViewById(R.id.layoutEmptyResult);

        // Kept as a plain View because only a click listener is attached; the null check skips it
        // when the layout has no ivClearSearch.
        View ivClearSearchInput =
                hasViews.internalFindViewById(R.id.ivClearSearch);

        if (ivClearSearchInput != null) {
            // The qualified ActivityOsagoCar_.this routes the click to the activity's onClick; an
            // unqualified onClick here would call this listener itself and recurse.
            ivClearSearchInput.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    ActivityOsagoCar_.this.onClick(arg0);
                }

            });
        }
        // Runs last so that setupScreen sees every field bound above.
        setupScreen();
    }

    public static ActivityOsagoCar_.IntentBuilder createIntentBuilder(Context context) {
        return new ActivityOsagoCar_.IntentBuilder(context);
    }

    public static class IntentBuilder extends ActivityIntentBuilder<ActivityOsagoCar_.IntentBuilder> {

        public Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, ActivityOsagoCar_.class);
        }

        /**
         * Each builder method stores one extra under a key that readIntentExtras checks.
         */
        public ActivityOsagoCar_.IntentBuilder withModel(boolean model) {
            super.extra("model", model);
            return this;
        }

        public ActivityOsagoCar_.IntentBuilder withBrandId(String brandId) {
            super.extra("brandId", brandId);
            return this;
        }

        public ActivityOsagoCar_.IntentBuilder withAutoCompanyId(String companyId) {
            super.extra("autoCompanyID", companyId);
            return this;
        }

        /**
         * Tries the fragment first, then ActivityCompat with lastOptions for an Activity, else a
         * plain start that drops requestCode.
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
