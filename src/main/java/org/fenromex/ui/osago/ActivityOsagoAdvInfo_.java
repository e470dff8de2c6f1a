/*
 * Subclass of ActivityOsagoAdvInfo that supplies intent data, saved state and view binding. In
 * onCreate it registers for view changes, reads serverError from the intent extras and restores
 * three flags from the saved Bundle, all before super.onCreate so the superclass sees them.
 * setContentView then triggers onViewChanged, which binds the error and loading views and calls
 * setupViews. onSaveInstanceState writes the same keys that restoreFlags reads back.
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

import androidx.core.app.ActivityCompat;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.builder.ActivityIntentBuilder;

import org.fenromex.R;

public final class ActivityOsagoAdvInfo_ extends ActivityOsagoAdvInfo implements HasViews, OnViewChangedListener {

    public final OnViewChangedNotifier activityHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration inside restoreState attaches to whichever notifier is current, so it must
        // fall between these two replaceNotifier calls.
        OnViewChangedNotifier previousActivityHelper = OnViewChangedNotifier.replaceNotifier(activityHelper);
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousActivityHelper);
        setContentView(R.layout.activity_osago_adv_info);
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
     * Keys must match restoreFlags exactly: errorFix, serverError2 and brandModelRequired are
     * stored under errorFix, serverMistake and showAutoFields.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("errorFix", errorFix);
        outState.putParcelable("serverMistake", serverError2);
        outState.putBoolean("showAutoFields", brandModelRequired);
    }

    /**
     * Keeps serverError in step with the new Intent, which getIntent returns from then on.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        readServerError();
    }


    public final void restoreState(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readServerError();
        restoreFlags(savedInstanceState);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * Overwrites serverError only when the key exists. With no extras or no key, the field keeps
     * its earlier value, for example the one taken from the previous intent before setIntent.
     */
    public final void readServerError() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("serverError")) {
                this.serverError = extras_.getParcelable("serverError");
            }
        }
    }


    /**
     * A null Bundle means a fresh start, so the fields keep their initial values; in a Bundle that
     * lacks a boolean key, that flag reads as false.
     */
    public final void restoreFlags(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        errorFix = savedInstanceState.getBoolean("errorFix");
        serverError2 = savedInstanceState.getParcelable("serverMistake");
        brandModelRequired = savedInstanceState.getBoolean("showAutoFields");
    }

    /**
     * Runs on every setContentView overload; setupViews is called last so it sees all the bound
     * fields.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        titleView = (TextView)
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
        setupViews();
    }

    public static ActivityOsagoAdvInfo_.IntentBuilder createIntentBuilder(Context context) {
        return new ActivityOsagoAdvInfo_.IntentBuilder(context);
    }

    public static class IntentBuilder extends ActivityIntentBuilder<ActivityOsagoAdvInfo_.IntentBuilder> {

        public Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, ActivityOsagoAdvInfo_.class);
        }

        /**
         * Tries the fragment first, then ActivityCompat with lastOptions for an Activity context,
         * otherwise a plain start that cannot deliver a result for requestCode.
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
