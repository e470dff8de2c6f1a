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

import common.LaunchCompat;
import common.ActivityStartResult;
import common.ViewFinder;
import common.ViewsChangedListener;
import common.ViewsChangedNotifier;
import common.IntentLauncher;

import org.fenromex.R;

/**
 * Binds the layout's error and loading views into ActivityInsuranceList's fields each time the
 * content view is set, then calls initViews.
 */
public final class ActivityInsuranceList_ extends ActivityInsuranceList implements ViewFinder, ViewsChangedListener {


    public final ViewsChangedNotifier activityHelper = new ViewsChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // activityHelper is the current notifier while the listener registers and super.onCreate
        // runs; the previous notifier is put back afterwards.
        ViewsChangedNotifier previousActivityHelper = ViewsChangedNotifier.replaceNotifier(activityHelper);
        attachHelperState(savedInstanceState);
        super.onCreate(savedInstanceState);
        ViewsChangedNotifier.replaceNotifier(previousActivityHelper);

        // Called after super.onCreate; the bindings in onViewsChanged come from this call.
        setContentView(R.layout.insurance_list);

    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView overload notifies, so views are rebound whichever form of layout is
        // set.
        activityHelper.notifyViewsChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        activityHelper.notifyViewsChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        activityHelper.notifyViewsChanged(this);
    }


    public final void attachHelperState(Bundle savedInstanceState) {
        ViewsChangedNotifier.registerListener(this);
    }

    @Override
    public <T extends View> T findView(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewsChanged(ViewFinder hasViews) {
        titleView = (TextView)hasViews.findView(R.id.tvErrorTitle);
        descView = (TextView)hasViews.findView(R.id.tvErrorDesc);
        loadingLayout = (View)hasViews.findView(R.id.loadingOfferLayout);
        errorLayout = (View)hasViews.findView(R.id.error);
        problemImage = (ImageView)hasViews.findView(R.id.ivProblem);
        TextView loadingTitleView = (TextView)hasViews.findView(R.id.tvLoadingTitle);
        reloadButton = (Button)hasViews.findView(R.id.btnReload);
        initViews();
    }

    public static ActivityInsuranceList_.IntentBuilder createIntentBuilder(Context context) {
        return new ActivityInsuranceList_.IntentBuilder(context);
    }


    public static class IntentBuilder extends IntentLauncher<ActivityInsuranceList_.IntentBuilder> {

        public Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, ActivityInsuranceList_.class);
        }


        @Override
        public ActivityStartResult startForResult(int requestCode) {
            // A fragment takes precedence, so the result returns to it. A non-Activity context can
            // only start the screen plainly, so requestCode is dropped and no result comes back.
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else if (context instanceof Activity) {
                LaunchCompat.startActivityForResult(((Activity) context), intent, requestCode, launchOptions);
            } else {
                context.startActivity(intent);
            }
            return new ActivityStartResult(context);
        }
    }

}
