package main.java.org.fenromex.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import o.BinderTarget;
import o.IntentBuilderBase;
import o.IntentStarter;
import o.ViewBinder;
import o.ViewFinder;

import org.fenromex.R;

/**
 * Subclass that binds the views, reads the "position" extra, and saves and restores the two status
 * codes. Start it through intentBuilder.
 */
public final class ActivityChangeAuto_ extends ActivityChangeAuto implements ViewFinder, BinderTarget {

    private final ViewBinder viewBinder = new ViewBinder();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's binder stays current while init and super.onCreate run, so the register
        // call in init uses it. The previous binder is put back afterwards.
        ViewBinder previousBinder = ViewBinder.replace(viewBinder);
        // Runs before super.onCreate, so docPosition and the restored status codes are set first.
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        ViewBinder.replace(previousBinder);
        // The layout is set after the previous binder is restored. The overridden setContentView
        // then calls bindTo on this activity's binder.
        setContentView(R.layout.activity_change_auto);
    }

    @Override
    public <T extends View> T findView(int id) {
        return (T) this.findViewById(id);
    }

    private void init(Bundle savedInstanceState) {
        ViewBinder.register(this);
        injectExtras();
        restoreState(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewBinder.bindTo(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewBinder.bindTo(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewBinder.bindTo(this);
    }

    public static IntentBuilder intentBuilder(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public void injectViews(ViewFinder finder) {
        certificateInput = (EditText) finder.findView(org.fenromex.R.id.certificateID);
        textSizeHint = (TextView) finder.findView(org.fenromex.R.id.tvTextSize);
        carIdInput = (EditText) finder.findView(org.fenromex.R.id.carID);
        regionInput = (EditText) finder.findView(org.fenromex.R.id.regionID);
        carNameInput = (EditText) finder.findView(org.fenromex.R.id.etCarName);
        tilSts = (TextInputLayout) finder.findView(org.fenromex.R.id.tilSts);
        tvRegNumber = (TextView) finder.findView(org.fenromex.R.id.tvRegNumber);
        tvCarNumberProblem = (TextView) finder.findView(org.fenromex.R.id.tvCarNumberProblem);
        autoFocusLayout = finder.findView(R.id.layoutAutoFocus);
        // Runs last because it writes into every field found above.
        loadDocument();
    }

    private void injectExtras() {
        Bundle args_ = this.getIntent().getExtras();
        if (args_ != null) {
            // Without the extra, docPosition keeps its default of 0.
            if ((args_.containsKey("position"))) {
                docPosition = args_.getInt("position");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A new intent updates docPosition, but the form is not reloaded here.
        super.setIntent(newIntent);
        injectExtras();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the two status codes are saved. carIdDone, regionDone and carNumberOptional are
        // not.
        outState.putInt("carNumberStatus", this.carNumberStatus);
        outState.putInt("stsStatus", this.stsStatus);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A missing key reads as 0, which matches none of the status codes.
            this.carNumberStatus = savedInstanceState.getInt("carNumberStatus");
            this.stsStatus = savedInstanceState.getInt("stsStatus");
        }
    }

    public static class IntentBuilder
            extends IntentBuilderBase<IntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, ActivityChangeAuto_.class);
        }

        @Override
        public IntentStarter startForResult(int requestCode) {
            // A support fragment is tried first, then a framework fragment, then an Activity. A
            // plain context uses startActivity, so no result comes back, and options are passed
            // only from JELLY_BEAN on.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    fragment.startActivityForResult(intent, requestCode, options);
                } else {
                    fragment.startActivityForResult(intent, requestCode);
                }
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, options);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    context.startActivity(intent, options);
                } else {
                    context.startActivity(intent);
                }
            }
            return new IntentStarter(context);
        }

        public IntentBuilder withPosition(int position) {
            // The key must match the "position" extra read by injectExtras.
            return super.put("position", position);
        }
    }
}
