/*
 * Wraps the OSAGO result screen with state and view wiring. onCreate reads serverError from the
 * launching intent, and errorFix, calculationAnswer and serverError from any saved bundle. It then
 * lets the superclass initialize and sets activity_osago_result. Every setContentView overload
 * tells the injector notifier, whose onViewChanged callback binds the error, loading and reload
 * views and then calls initScreen. onSaveInstanceState writes the same three values back, and
 * ResultPageBuilder starts the screen from a fragment, an activity or a plain context.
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

import org.fenromex.data.ServerError;
import main.java.org.fenromex.utils.osago.calculation.FastCalculationAnswer;

import androidx.core.app.ActivityCompat;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;

import org.fenromex.R;

public final class ActivityOsagoResultPage_
        extends ActivityOsagoResultPage
        implements HasViews, OnViewChangedListener {

    /**
     * This notifier is current only during super.onCreate, yet every setContentView overload
     * notifies it directly, so onViewChanged still fires after the previous notifier is restored.
     */
    public final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    public static ActivityOsagoResultPage_.ResultPageBuilder builder(Context context) {
        return new ResultPageBuilder(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is active only while the superclass initializes
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injector);
        // Runs before super.onCreate, so serverError (from the intent or the saved "serverMistake"),
        // errorFix and calculationAnswer are filled in before the superclass initializes. Registration also happens
        // while this activity's notifier is installed.
        initFromBundle(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
        // The layout is set after the notifier swap, so inflating it triggers onViewChanged and
        // initScreen once the superclass is initialized.
        setContentView(R.layout.activity_osago_result);
    }

    public final void initFromBundle(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        readServerErrorExtra();

        // This runs after the intent read, so on recreation the saved "serverMistake" value
        // replaces the intent's serverError, even when the saved value is null.
        this.restoreSavedState(savedInstanceState);
    }

    public final void readServerErrorExtra() {
        Bundle intentExtras = getIntent().getExtras();
        if (intentExtras == null) {
            return;
        }
        // serverError is assigned only when the key exists, so an intent without it leaves any
        // earlier serverError in place.
        if (intentExtras.containsKey("serverError")) {
            serverError = ((ServerError) intentExtras.getParcelable("serverError"));
        }
    }

    public final void restoreSavedState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        errorFix = savedInstanceState.getBoolean("errorFix");
        calculationAnswer = (FastCalculationAnswer) savedInstanceState.getParcelable("calculationAnswer");
        // The saved key is "serverMistake", not the intent's "serverError", and it must match the
        // key written in onSaveInstanceState.
        serverError = (ServerError) savedInstanceState.getParcelable("serverMistake");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("errorFix", errorFix);
        outState.putParcelable("calculationAnswer", calculationAnswer);
        outState.putParcelable("serverMistake", serverError);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // serverError is read again whenever the activity's intent is replaced.
        readServerErrorExtra();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.notifyViewChanged((HasViews) this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // The cast is unchecked: a view of another type fails with ClassCastException only where
        // the caller assigns it, and a missing id yields null.
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are looked up again after every content change, and initScreen runs last so it
        // sees the freshly bound fields.
        titleView = ((TextView) hasViews.internalFindViewById(R.id.tvErrorTitle));
        descView = ((TextView) hasViews.internalFindViewById(R.id.tvErrorDesc));
        loadingLayout = hasViews.internalFindViewById(R.id.loadingOfferLayout);
        errorLayout = hasViews.internalFindViewById(R.id.error);
        problemImage = ((ImageView) hasViews.internalFindViewById(R.id.ivProblem));
        TextView loadingTitleView = ((TextView) hasViews.internalFindViewById(R.id.tvLoadingTitle));
        reloadButton = ((Button) hasViews.internalFindViewById(R.id.btnReload));
        initScreen();
    }

    public static class ResultPageBuilder
            extends ActivityIntentBuilder<ActivityOsagoResultPage_.ResultPageBuilder> {

        public Fragment fragment;

        public ResultPageBuilder(Context context) {
            super(context, ActivityOsagoResultPage_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A set fragment receives the result first, then an Activity context with lastOptions.
            // Any other context starts the screen with no result, and requestCode is ignored.
            if (fragment != null) {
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
