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
 * Restores the plate and input-state fields across recreation. Takes no intent extras and binds
 * the error and loading views.
 */
public final class ActivityOsagoAutoRegNumber_ extends ActivityOsagoAutoRegNumber implements ViewFinder, ViewsChangedListener {

    public final ViewsChangedNotifier activityHelper = new ViewsChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ViewsChangedNotifier previousActivityHelper = ViewsChangedNotifier.replaceNotifier(activityHelper);
        // Called before super.onCreate so the restored fields are in place when the base class
        // runs.
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        ViewsChangedNotifier.replaceNotifier(previousActivityHelper);
        // The layout is set after the previous notifier is restored; activityHelper still notifies
        // from the overrides below.
        setContentView(R.layout.activity_osago_auto_reg_number);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved keys differ from field names (lastRegNumber, withInputError, mayGoToRegNumber),
        // and restoreFields reads the same three.
        super.onSaveInstanceState(outState);
        outState.putString("lastRegNumber", licensePlate);
        outState.putBoolean("withInputError", carMistakeShown);
        outState.putBoolean("mayGoToRegNumber", regionFocusPending);
    }

    public final void restoreState(Bundle savedInstanceState) {
        ViewsChangedNotifier.registerListener(this);
        restoreFields(savedInstanceState);
    }

    @Override
    public <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }


    public final void restoreFields(Bundle savedInstanceState) {
        // Null on fresh launch, leaving the defaults. A missing key yields null for the plate and
        // false for the flags.
        if (savedInstanceState == null) {
            return;
        }
        licensePlate = savedInstanceState.getString("lastRegNumber");
        carMistakeShown = savedInstanceState.getBoolean("withInputError");
        regionFocusPending = savedInstanceState.getBoolean("mayGoToRegNumber");
    }

    @Override
    public void onViewsChanged(ViewFinder hasViews) {
        // Rebound on every setContentView call. setupScreen runs only after all of them are
        // assigned.
        titleView = (TextView)hasViews.findView(R.id.tvErrorTitle);
        descView = (TextView)hasViews.findView(R.id.tvErrorDesc);
        loadingLayout = (View)hasViews.findView(R.id.loadingOfferLayout);
        errorLayout = (View)hasViews.findView(R.id.error);
        problemImage = (ImageView)hasViews.findView(R.id.ivProblem);
        TextView loadingTitleView = (TextView)hasViews.findView(R.id.tvLoadingTitle);
        reloadButton = (Button)hasViews.findView(R.id.btnReload);
        setupScreen();
    }

    public static ActivityOsagoAutoRegNumber_.IntentBuilder createIntentBuilder(Context context) {
        return new ActivityOsagoAutoRegNumber_.IntentBuilder(context);
    }

    public static class IntentBuilder extends IntentLauncher<ActivityOsagoAutoRegNumber_.IntentBuilder> {

        public Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, ActivityOsagoAutoRegNumber_.class);
        }

        @Override
        public ActivityStartResult startForResult(int requestCode) {
            // A fragment wins over an Activity context. Any other context starts the screen
            // without a result, dropping requestCode.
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
