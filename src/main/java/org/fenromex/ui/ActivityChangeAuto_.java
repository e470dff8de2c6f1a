/*
 * Connects ActivityChangeAuto to its layout and intent through the AndroidAnnotations API.
 * onCreate reads the extras and any saved status codes, then sets the layout. Every setContentView
 * override notifies the binder, whose onViewChanged looks up each view field and then calls
 * loadDocument. onSaveInstanceState keeps the two validation codes across recreation, and
 * IntentBuilder builds the launching intent with the position and osagoMode extras.
 */
package main.java.org.fenromex.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import com.google.android.material.textfield.TextInputLayout;
import androidx.core.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.view.HasViews;

import org.fenromex.R;

public final class ActivityChangeAuto_ extends ActivityChangeAuto implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This activity's notifier is current while init registers the listener, so the
        // registration lands on viewBinder. The previous notifier is put back after
        // super.onCreate.
        OnViewChangedNotifier previousBinder = OnViewChangedNotifier.replaceNotifier(viewBinder);
        // Runs before super.onCreate, so docPosition, osagoMode and the status codes are set
        // before the base setup.
        init(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousBinder);
        // The layout is set after the previous binder is restored. The overridden setContentView
        // then calls notifyViewChanged on this activity's binder.
        setContentView(R.layout.activity_change_auto);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) this.findViewById(id);
    }

    private void init(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
        restoreState(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewBinder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewBinder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewBinder.notifyViewChanged(this);
    }

    public static IntentBuilder intentBuilder(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        certificateInput = (EditText) finder.internalFindViewById(org.fenromex.R.id.certificateID);
        textSizeHint = (TextView) finder.internalFindViewById(org.fenromex.R.id.tvTextSize);
        carIdInput = (EditText) finder.internalFindViewById(org.fenromex.R.id.carID);
        regionInput = (EditText) finder.internalFindViewById(org.fenromex.R.id.regionID);
        carNameInput = (EditText) finder.internalFindViewById(org.fenromex.R.id.etCarName);
        tilSts = (TextInputLayout) finder.internalFindViewById(org.fenromex.R.id.tilSts);
        tvRegNumber = (TextView) finder.internalFindViewById(org.fenromex.R.id.tvRegNumber);
        tvCarNumberProblem = (TextView) finder.internalFindViewById(org.fenromex.R.id.tvCarNumberProblem);
        autoFocusLayout = finder.internalFindViewById(R.id.layoutAutoFocus);
        osagoDateInput = (EditText) finder.internalFindViewById(R.id.etOsagoDate);
        tilOsagoDate = (TextInputLayout) finder.internalFindViewById(R.id.tilOsagoDate);
        // Runs only after every view above is found, since loadDocument uses these fields at once.
        loadDocument();
    }

    private void injectExtras() {
        Bundle args_ = this.getIntent().getExtras();
        // Without extras, docPosition keeps 0. A missing "osagoMode" key reads as false.
        if (args_ != null) {
            if ((args_.containsKey("position"))) {
                docPosition = args_.getInt("position");
            }
            osagoMode = args_.getBoolean("osagoMode");
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Reads the extras again when a new intent replaces the current one.
        super.setIntent(newIntent);
        injectExtras();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the two codes are kept. After a restore, a nonzero stsStatus makes the next STS
        // edit clear the error state.
        outState.putInt("carNumberStatus", this.carNumberStatus);
        outState.putInt("stsStatus", this.stsStatus);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.carNumberStatus = savedInstanceState.getInt("carNumberStatus");
            this.stsStatus = savedInstanceState.getInt("stsStatus");
        }
    }

    public static class IntentBuilder
            extends ActivityIntentBuilder<IntentBuilder> {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, ActivityChangeAuto_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // A result comes back to a support fragment first, then a framework fragment, then an
            // activity. A plain context cannot get a result, so the activity is just started and
            // requestCode goes unused.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                // The overload that takes an options bundle needs Jelly Bean or later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    fragment.startActivityForResult(intent, requestCode);
                }
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    context.startActivity(intent, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public IntentBuilder withPosition(int position) {
            // The key must match the "position" key that injectExtras reads.
            return super.extra("position", position);
        }

        public IntentBuilder osagoMode(boolean osagoMode) {
            return super.extra("osagoMode", osagoMode);
        }
    }
}
