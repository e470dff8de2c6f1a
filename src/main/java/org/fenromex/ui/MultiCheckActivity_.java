package main.java.org.fenromex.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import o.AppPrefs;
import o.bng;
import o.bnh;
import o.bni;

import org.fenromex.R;

/**
 * Binds views and saved state around MultiCheckActivity.
 */
public final class MultiCheckActivity_ extends MultiCheckActivity
    implements bng, bnh
{

    private final bni injector = new bni();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        bni previousValue = bni.a(injector);
        // Restored gisError and finesChecked are set before the base onCreate runs.
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        bni.a(previousValue);
        setContentView(R.layout.activity_my_fines_gis);
    }

    @Override
    public <T extends View> T a(int id) {
        return ((T) (findViewById(id)));
    }

    private void initInjection(Bundle savedInstanceState) {
        gisHelper = new AppPrefs(this);
        bni.a((bnh) this);
        restoreState(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injector.a((bng) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.a((bng) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.a((bng) this);
    }

    @Override
    public void a(bng provider) {
        progressView = provider.a(R.id.progressBar);
        errorView = provider.a(R.id.error);
        errorTitleView = ((TextView) provider.a(R.id.tvErrorTitle));
        errorDescView = ((TextView) provider.a(R.id.tvErrorDesc));
        rootView = provider.a(R.id.rootLayout);
        techWorksView = provider.a(R.id.techWorksFrame);
        // updateView reads the views bound above, so it has to run after them.
        updateView();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        // These keys must match the ones read in restoreState.
        bundle.putString("anyGisError", gisError);
        bundle.putBoolean("wasFinesCheck", finesChecked);
    }

    private void restoreState(Bundle bundle) {
        if (bundle != null) {
            gisError = bundle.getString("anyGisError");
            finesChecked = bundle.getBoolean("wasFinesCheck");
        }
    }
}
