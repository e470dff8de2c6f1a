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

import shared.ActivityLauncher;
import shared.IntentBuilderBase;
import shared.StartedActivity;
import shared.ViewFinder;
import shared.ViewInjectable;
import shared.ViewInjector;

import org.fenromex.R;

/**
 * Subclass of ActivityOsagoCity that reads intent extras, restores saved state and binds layout
 * views into the parent's fields.
 */
public final class ActivityOsagoCity_ extends ActivityOsagoCity
    implements ViewFinder, ViewInjectable
{


    public final ViewInjector viewInjector = new ViewInjector();

    public static ActivityOsagoCity_.IntentBuilder intentBuilder(Context context) {
        return new ActivityOsagoCity_.IntentBuilder(context);
    }

    /**
     * Extras and saved state fill different fields, so reading one does not overwrite the other.
     */
    public final void initialize(Bundle savedInstanceState) {
        ViewInjector.prepare(this);
        readIntentExtras();
        restoreState(savedInstanceState);
    }

    @Override
    public <T extends View> T findView(int id) {
        return findViewById(id);
    }

    public final void readIntentExtras() {
        Bundle intentBundle = getIntent().getExtras();
        // A missing key leaves that field at its current value, so an intent without extras keeps
        // every default.
        if (intentBundle!= null) {
            if (intentBundle.containsKey("serverError")) {
                serverError = intentBundle.getParcelable("serverError");
            }
            if (intentBundle.containsKey("type")) {
                type = intentBundle.getInt("type");
            }
            if (intentBundle.containsKey("afterCalculation")) {
                afterCalculation = intentBundle.getBoolean("afterCalculation");
            }
        }
    }

    @Override
    public void bindViews(ViewFinder finder) {
        errorTitleView = ((TextView) finder.findView(R.id.tvErrorTitle));
        errorDescView = ((TextView) finder.findView(R.id.tvErrorDesc));
        loadingLayout = finder.findView(R.id.loadingOfferLayout);
        errorLayout = finder.findView(R.id.error);
        problemImage = ((ImageView) finder.findView(R.id.ivProblem));
        finder.findView(R.id.tvLoadingTitle);
        reloadButton = ((Button) finder.findView(R.id.btnReload));
        hintSearchLayout = finder.findView(R.id.hintSearchLayout);
        searchEditText = ((EditText) finder.findView(R.id.etSearch));
        resultRecycler = ((RecyclerView) finder.findView(R.id.rvSearch));
        fabNext = finder.findView(R.id.fabNext);
        progressBar = ((ProgressBar) finder.findView(R.id.linearProgressBar));
        hintTitleView = ((TextView) finder.findView(R.id.tvHintSearch));
        emptyResultLayout = finder.findView(R.id.layoutEmptyResult);
        {
            View view = finder.findView(R.id.ivClearSearch);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ActivityOsagoCity_.this.onClick(view);
                    }

                }
                );
            }
        }
        // setupViews runs last, so every field above is already assigned when it starts.
        setupViews();
    }

    public final void restoreState(Bundle savedInstanceState) {
        // On first launch there is no bundle, and errorFix and curCity keep their defaults.
        if (savedInstanceState == null) {
            return ;
        }
        errorFix = savedInstanceState.getBoolean("errorFix");
        curCity = savedInstanceState.getParcelable("curCity");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's injector is installed only around initialize and super.onCreate, and the
        // previous one is then put back. setContentView later injects through the field directly.
        ViewInjector previousViewInjector = ViewInjector.swap(viewInjector);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        ViewInjector.swap(previousViewInjector);
        setContentView(R.layout.activity_osago_search_form);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("errorFix", errorFix);
        outState.putParcelable("curCity", curCity);
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // Every setContentView overload injects after the content is set, so bindViews sees the
        // new layout.
        viewInjector.inject(this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Replacing the intent re-reads the extras. Keys absent from the new intent keep their old
        // values.
        super.setIntent(newIntent);
        readIntentExtras();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        super.setContentView(view, layoutParams);
        viewInjector.inject(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.inject(this);
    }

    public static class IntentBuilder
        extends IntentBuilderBase<ActivityOsagoCity_.IntentBuilder>
    {

        public Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, ActivityOsagoCity_.class);
        }

        /**
         * Starts the activity for a result, through the fragment when one is set
         */
        @Override
        public StartedActivity startForResult(int requestCode) {
            // A fragment takes precedence so that the result returns to it. A non-Activity context
            // cannot receive a result, so the request code and options are dropped and the
            // activity is simply started.
            if (fragment!= null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    ActivityLauncher.startActivityForResult(((Activity) context), intent, requestCode, options);
                } else {
                    context.startActivity(intent);
                }
            }
            return new StartedActivity(context);
        }

        public ActivityOsagoCity_.IntentBuilder setType(int type) {
            // Stored under the key that readIntentExtras reads back into type.
            super.putExtra("type", type);
            return this;
        }

    }

}
