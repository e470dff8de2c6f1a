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

import shared.ActivityLauncher;
import shared.IntentBuilderBase;
import shared.StartedActivity;
import shared.ViewFinder;
import shared.ViewInjectable;
import shared.ViewInjector;

import org.fenromex.R;

/**
 * Subclass of ActivityOsagoConfirmData that restores saved state and binds the error and loading
 * views into the parent's fields.
 */
public final class ActivityOsagoConfirmData_ extends ActivityOsagoConfirmData
    implements ViewFinder, ViewInjectable
{


    public final ViewInjector viewInjector = new ViewInjector();

    public static ActivityOsagoConfirmData_.IntentBuilder intentBuilder(Context context) {
        return new ActivityOsagoConfirmData_.IntentBuilder(context);
    }

    @Override
    public <T extends View> T findView(int id) {
        return findViewById(id);
    }

    @Override
    public void bindViews(ViewFinder finder) {
        // Only the error and loading views are bound here. setUpScreen runs after all of them are
        // assigned.
        errorTitleView = ((TextView) finder.findView(R.id.tvErrorTitle));
        errorDescView = ((TextView) finder.findView(R.id.tvErrorDesc));
        loadingLayout = finder.findView(R.id.loadingOfferLayout);
        errorLayout = finder.findView(R.id.error);
        problemImage = ((ImageView) finder.findView(R.id.ivProblem));
        finder.findView(R.id.tvLoadingTitle);
        reloadButton = ((Button) finder.findView(R.id.btnReload));
        setUpScreen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's injector is installed only around initialize and super.onCreate, then
        // the previous one is restored.
        ViewInjector previousViewInjector = ViewInjector.swap(viewInjector);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        ViewInjector.swap(previousViewInjector);
        setContentView(R.layout.activity_osago_confirm);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // saveInsurersOnLoad is kept under "maySaveData", and restoreState must read the same key.
        outState.putBoolean("maySaveData", saveInsurersOnLoad);
    }

    /**
     * This screen reads no intent extras, only saved state.
     */
    public final void initialize(Bundle savedInstanceState) {
        ViewInjector.prepare(this);
        restoreState(savedInstanceState);
    }

    public final void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return ;
        }
        // On first launch there is no bundle, and saveInsurersOnLoad keeps its default.
        saveInsurersOnLoad = savedInstanceState.getBoolean("maySaveData");
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        viewInjector.inject(this);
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
        extends IntentBuilderBase<ActivityOsagoConfirmData_.IntentBuilder>
    {

        public Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, ActivityOsagoConfirmData_.class);
        }

        /**
         * Starts the activity for a result, through the fragment when one is set
         */
        @Override
        public StartedActivity startForResult(int requestCode) {
            // A fragment takes precedence so that the result returns to it. A non-Activity context
            // cannot receive a result, so it just starts the activity.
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

    }

}
