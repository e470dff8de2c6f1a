/*
 * Subclass of ActivityOsagoConfirmData that binds the error and loading views of the confirm
 * layout and keeps the saveInsurersOnLoad flag across recreation. onCreate installs its own
 * notifier, then registers and restores state before super.onCreate, and then sets the content
 * view. Each setContentView overload fires onViewChanged, which fills the view fields and calls
 * setUpScreen. It reads no intent extras. The nested IntentBuilder starts the screen for a result
 * from a fragment, an activity or a plain context.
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
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import org.fenromex.R;

public final class ActivityOsagoConfirmData_ extends ActivityOsagoConfirmData
    implements HasViews, OnViewChangedListener
{


    /**
     * Fired by every setContentView overload so onViewChanged runs against the newly set layout.
     */
    public final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    /**
     * Starting point for building a launch intent for this screen from any Context.
     */
    public static ActivityOsagoConfirmData_.IntentBuilder intentBuilder(Context context) {
        return new ActivityOsagoConfirmData_.IntentBuilder(context);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Binds the error and loading views first so that setUpScreen, called last, sees them
        // assigned.
        tvErrorTitle = ((TextView) finder.internalFindViewById(R.id.tvErrorTitle));
        tvErrorDesc = ((TextView) finder.internalFindViewById(R.id.tvErrorDesc));
        loadingOfferLayout = finder.internalFindViewById(R.id.loadingOfferLayout);
        error = finder.internalFindViewById(R.id.error);
        ivProblem = ((ImageView) finder.internalFindViewById(R.id.ivProblem));
        finder.internalFindViewById(R.id.tvLoadingTitle);
        btnReload = ((Button) finder.internalFindViewById(R.id.btnReload));
        setUpScreen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier so the registration inside initialize goes to it. The
        // previous notifier is put back after super.onCreate, and only then is the layout set.
        OnViewChangedNotifier previousViewInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewInjector);
        setContentView(R.layout.activity_osago_confirm);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under "maySaveData", the key restoreState reads back into saveInsurersOnLoad.
        outState.putBoolean("maySaveData", saveInsurersOnLoad);
    }

    public final void initialize(Bundle savedInstanceState) {
        // Runs before super.onCreate; registration goes to the notifier onCreate has just
        // installed.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreState(savedInstanceState);
    }

    public final void restoreState(Bundle savedInstanceState) {
        // Without a bundle (first launch), saveInsurersOnLoad keeps its field default.
        if (savedInstanceState == null) {
            return ;
        }
        saveInsurersOnLoad = savedInstanceState.getBoolean("maySaveData");
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        viewInjector.notifyViewChanged(this);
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
     * Has no extra setters, so the screen launches with no extras. Set fragment to make it the
     * caller for startForResult.
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder<ActivityOsagoConfirmData_.IntentBuilder>
    {

        public Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, ActivityOsagoConfirmData_.class);
        }

        /**
         * Starts the activity for a result, through the fragment when one is set
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The fragment is tried first, then an Activity context. Any other context only starts
            // the activity, and requestCode is dropped.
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
