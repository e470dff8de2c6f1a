/*
 * Binds MultiCheckActivity's views and keeps its check state across recreation. onCreate installs
 * its own notifier, creates the prefs helper, registers itself as a listener and restores gisError
 * and finesChecked before the base onCreate runs. Setting the layout then triggers onViewChanged,
 * which looks up the views and calls updateView. The keys written in onSaveInstanceState must
 * match the ones read in restoreState.
 */
package main.java.org.fenromex.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import o.AppPrefs;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import org.fenromex.R;

public final class MultiCheckActivity_ extends MultiCheckActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousValue = OnViewChangedNotifier.replaceNotifier(injector);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        // The previous notifier is put back after the base onCreate, so only registrations made
        // during this setup go to this activity's injector.
        OnViewChangedNotifier.replaceNotifier(previousValue);
        setContentView(R.layout.activity_my_fines_gis);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) (findViewById(id)));
    }

    private void initInjection(Bundle savedInstanceState) {
        gisHelper = new AppPrefs(this);
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        restoreState(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injector.notifyViewChanged((HasViews) this);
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

    /**
     * Every setContentView overload ends here; the views must be assigned before updateView runs,
     * because it uses them at once.
     */
    @Override
    public void onViewChanged(HasViews provider) {
        progressView = provider.internalFindViewById(R.id.progressBar);
        errorView = provider.internalFindViewById(R.id.error);
        errorTitleView = ((TextView) provider.internalFindViewById(R.id.tvErrorTitle));
        errorDescView = ((TextView) provider.internalFindViewById(R.id.tvErrorDesc));
        rootView = provider.internalFindViewById(R.id.rootLayout);
        techWorksView = provider.internalFindViewById(R.id.techWorksFrame);
        updateView();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        bundle.putString("anyGisError", gisError);
        bundle.putBoolean("wasFinesCheck", finesChecked);
    }

    /**
     * A null bundle, meaning a fresh start, keeps the defaults: no error and no finished check.
     */
    private void restoreState(Bundle bundle) {
        if (bundle != null) {
            gisError = bundle.getString("anyGisError");
            finesChecked = bundle.getBoolean("wasFinesCheck");
        }
    }
}
