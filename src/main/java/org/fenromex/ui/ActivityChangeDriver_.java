/*
 * Binds ActivityChangeDriver to its layout, its intent extras and its saved state, and supplies a
 * builder that starts it. onCreate installs this activity's own view-change notifier and registers
 * itself as the listener. It then reads the position extra and the saved validation status, runs
 * the parent onCreate, and restores the previous notifier. After that, every setContentView
 * overload notifies the listener, and onViewChanged looks up the five views and calls loadDriver.
 * ChangeDriverStarter stores the position under "position", the same key that readIntentExtras
 * reads.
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

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.view.HasViews;

import org.fenromex.R;

public final class ActivityChangeDriver_ extends ActivityChangeDriver implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The registration in prepare goes to whichever notifier is current, so this activity's
        // own notifier must be installed first. Restoring the previous one afterwards leaves the
        // shared notifier as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
        prepare(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires notifyViewChanged, then onViewChanged, then loadDriver. So the
        // driver loads only once the views exist.
        setContentView(R.layout.activity_change_driver);
    }

    @Override
    public <T extends View> T internalFindViewById(int resId) {
        return findViewById(resId);
    }

    private void prepare(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        // Extras are read before the layout is set, so position is final when onViewChanged calls
        // loadDriver.
        readIntentExtras();
        // Restores the validationStatus written by onSaveInstanceState. With no saved state, it
        // stays STATE_OK.
        restoreSavedInstanceState_(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The listener is notified only after the parent has installed the content, so
        // findViewById in onViewChanged can already reach the views.
        this.onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.onViewChangedNotifier_.notifyViewChanged((HasViews) this);
    }

    public static ChangeDriverStarter createStarter(Context context) {
        return new ChangeDriverStarter(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The fields are assigned before loadDriver because it uses them at once. An id missing
        // from the layout leaves its field null.
        tvTextSize = (TextView) hasViews.internalFindViewById(R.id.tvTextSize);
        driverLicense = (EditText) hasViews.internalFindViewById(R.id.driverLicense);
        tilDriverLicense = (TextInputLayout) hasViews.internalFindViewById(R.id.tilDriverLicense);
        etDriverName = (EditText) hasViews.internalFindViewById(R.id.etDriverName);
        layoutAutoFocus = hasViews.internalFindViewById(R.id.layoutAutoFocus);
        loadDriver();
    }

    private void readIntentExtras() {
        Bundle extras_ = getIntent().getExtras();
        // Without the key, position keeps its default of 0.
        if (extras_ != null && extras_.containsKey("position")) {
            position = extras_.getInt("position");
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A replacing intent refreshes position from its extras. A missing key leaves the earlier
        // value in place.
        super.setIntent(newIntent);
        readIntentExtras();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "vuStatus", the key that restoreSavedInstanceState_ reads back.
        outState.putInt("vuStatus", validationStatus);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            validationStatus = savedInstanceState.getInt("vuStatus");
        }
    }

    /**
     * Builder for the intent that opens this activity. setPosition chains like any other extra
     * setter.
     */
    public static class ChangeDriverStarter extends ActivityIntentBuilder<ChangeDriverStarter> {
        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public ChangeDriverStarter(Context context) {
            super(context, ActivityChangeDriver_.class);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The start target is chosen in this order: support fragment, platform fragment, an
            // Activity context, then any other context. The last path uses startActivity, which
            // returns no result, so requestCode goes unused.
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (fragment != null) {
                // The overloads that take an options bundle exist only from API 16, so older
                // versions start without options.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    fragment.startActivityForResult(intent, requestCode);
                }
            } else if (context instanceof Activity) {
                ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    context.startActivity(intent, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
            return new PostActivityStarter(context);
        }

        public ChangeDriverStarter setPosition(int position) {
            return super.extra("position", position);
        }
    }
}
