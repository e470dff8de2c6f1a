package main.java.org.fenromex.ui.osago;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import main.java.org.fenromex.data.ServerError;

import shared.ActivityLauncher;
import shared.IntentBuilderBase;
import shared.StartedActivity;
import shared.ViewFinder;
import shared.ViewInjectable;
import shared.ViewInjector;

import org.fenromex.R;

/**
 * Subclass of ActivityOsagoDriver that reads intent extras and saved state before the driver
 * screen is built.
 */
public final class ActivityOsagoDriver_ extends ActivityOsagoDriver
    implements ViewFinder, ViewInjectable
{


    public final ViewInjector viewInjector = new ViewInjector();

    public static ActivityOsagoDriver_.IntentBuilder intentBuilder(Context context) {
        return new ActivityOsagoDriver_.IntentBuilder(context);
    }

    public final void initialize(Bundle savedInstanceState) {
        // Extras and saved state are read before the injector is prepared.
        readIntentExtras();
        restoreState(savedInstanceState);
        ViewInjector.prepare(this);
    }

    public final void readIntentExtras() {
        Bundle intentBundle = getIntent().getExtras();
        if (intentBundle!= null) {
            if (intentBundle.containsKey("serverError")) {
                serverError = intentBundle.getParcelable("serverError");
            }
            if (intentBundle.containsKey("expandDriverNum")) {
                // The index from the intent goes to fallbackDriverIndex, while the restored one
                // goes to selectedDriverIndex, so both survive recreation side by side.
                fallbackDriverIndex = intentBundle.getInt("expandDriverNum");
            }
        }
    }

    public final void restoreState(Bundle savedInstanceState) {
        // On first launch there is no bundle, and errorFix and selectedDriverIndex keep their
        // defaults.
        if (savedInstanceState == null) {
            return ;
        }
        errorFix = savedInstanceState.getBoolean("errorFix");
        selectedDriverIndex = savedInstanceState.getInt("lastExpandedDriver");
    }

    @Override
    public <T extends View> T findView(int id) {
        return findViewById(id);
    }

    @Override
    public void bindViews(ViewFinder finder) {
        // No fields are bound here. initDriverScreen runs once content is set.
        initDriverScreen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ViewInjector previousViewInjector = ViewInjector.swap(viewInjector);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        ViewInjector.swap(previousViewInjector);
        setContentView(R.layout.activity_osago_driver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("errorFix", errorFix);
        outState.putInt("lastExpandedDriver", selectedDriverIndex);
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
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
        extends IntentBuilderBase<ActivityOsagoDriver_.IntentBuilder>
    {

        public Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, ActivityOsagoDriver_.class);
        }

        /**
         * Starts the activity for a result, through the fragment when one is set
         */
        @Override
        public StartedActivity startForResult(int requestCode) {
            // A fragment takes precedence so that the result returns to it. A non-Activity context
            // cannot receive a result and just starts the activity.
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

        public ActivityOsagoDriver_.IntentBuilder setExpandDriverNum(int expandDriverNum) {
            // Read back into fallbackDriverIndex, not selectedDriverIndex.
            super.putExtra("expandDriverNum", expandDriverNum);
            return this;
        }

        public ActivityOsagoDriver_.IntentBuilder setServerError(ServerError serverError) {
            super.putExtra("serverError", serverError);
            return this;
        }

    }

}
