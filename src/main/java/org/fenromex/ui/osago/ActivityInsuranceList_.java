/*
 * Subclass of ActivityInsuranceList that wires AndroidAnnotations view binding. During onCreate it
 * registers itself with its own OnViewChangedNotifier. Every later setContentView variant fires
 * that notifier, so onViewChanged reassigns the error, loading and reload views before
 * loadPolicies runs. createIntentBuilder returns a builder that starts this exact subclass.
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

/**
 * Binds the layout's error and loading views into ActivityInsuranceList's fields each time the
 * content view is set, then calls loadPolicies.
 */
public final class ActivityInsuranceList_ extends ActivityInsuranceList implements HasViews, OnViewChangedListener {


    /**
     * Holds this activity's view-change listeners; the setContentView overloads notify it once the
     * layout is in place.
     */
    public final OnViewChangedNotifier activityHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier makes activityHelper the current static notifier and returns the one it
        // displaced, so the registration in attachHelperState lands on this activity's helper. The
        // displaced notifier is put back right after super.onCreate.
        OnViewChangedNotifier previousActivityHelper = OnViewChangedNotifier.replaceNotifier(activityHelper);
        attachHelperState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousActivityHelper);

        // Called after super.onCreate; the bindings in onViewChanged come from this call.
        setContentView(R.layout.insurance_list);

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
     * Must run while activityHelper is the current notifier; the Bundle is not read here.
     */
    public final void attachHelperState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * A cast throws ClassCastException if a layout id refers to a view of another type, and a
     * missing id leaves that field null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        tvErrorTitle = (TextView)hasViews.internalFindViewById(R.id.tvErrorTitle);
        tvErrorDesc = (TextView)hasViews.internalFindViewById(R.id.tvErrorDesc);
        loadingOfferLayout = (View)hasViews.internalFindViewById(R.id.loadingOfferLayout);
        error = (View)hasViews.internalFindViewById(R.id.error);
        ivProblem = (ImageView)hasViews.internalFindViewById(R.id.ivProblem);
        TextView loadingTitleView = (TextView)hasViews.internalFindViewById(R.id.tvLoadingTitle);
        btnReload = (Button)hasViews.internalFindViewById(R.id.btnReload);
        loadPolicies();
    }

    public static ActivityInsuranceList_.IntentBuilder createIntentBuilder(Context context) {
        return new ActivityInsuranceList_.IntentBuilder(context);
    }


    public static class IntentBuilder extends ActivityIntentBuilder<ActivityInsuranceList_.IntentBuilder> {

        /**
         * Set by the caller before startForResult to route the result to this fragment; null by
         * default.
         */
        public Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, ActivityInsuranceList_.class);
        }


        /**
         * Prefers the fragment when set so the result returns to it. Otherwise an Activity context
         * goes through ActivityCompat with lastOptions, and any other context starts the activity
         * plainly, ignoring requestCode so no result comes back.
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
