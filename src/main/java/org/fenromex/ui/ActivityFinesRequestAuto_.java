/*
 * Binds the car form's views and launch extras at run time. onCreate loads the intent extras and
 * saved state, runs the base onCreate with its own notifier installed, and then sets the content
 * view. Each setContentView override fires onViewChanged, which looks up the views by id, sends
 * clicks on the skip, check and STS icon views and on the pay-by-order text to the base onClick,
 * and finally calls setUpViews. Saved state covers withStsError, carNumberStatus and scroll, and
 * IntentBuilder is a second way to build the launch intent with three of the extras.
 */
package main.java.org.fenromex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import com.google.android.material.textfield.TextInputLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import org.fenromex.R;

/**
 * Registers itself as the view-change listener, so its onViewChanged runs whenever a content view
 * is set.
 */
public final class ActivityFinesRequestAuto_ extends ActivityFinesRequestAuto implements HasViews, OnViewChangedListener
{
    /**
     * The notifier this activity registers with; each setContentView override calls it after the
     * view is in place.
     */
    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The value returned by replaceNotifier(viewBinder) is passed back to replaceNotifier after super.onCreate, so
        // that call brackets the base onCreate.
        OnViewChangedNotifier previousBinder = OnViewChangedNotifier.replaceNotifier(viewBinder);
        // Runs while viewBinder is installed, so the registration inside attaches this activity to
        // viewBinder. It also puts the extras and saved state into the fields before the base
        // onCreate runs.
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousBinder);
        // The layout (inflated in ActivityFinesRequestAuto.onCreate) is set last. This triggers the
        // overridden setContentView below.
        setContentView(binding.getRoot());
    }

    @Override
    public <T extends View> T internalFindViewById(int p0) {
        // Lets onViewChanged look up views through the activity's own findViewById.
        return findViewById(p0);
    }

    private void injectDependencies(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        // Extras are read first, then saved state; the two write different fields.
        injectExtras();
        restoreState(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after the view is set, so the lookups can find it. Each call reruns
        // onViewChanged, and with it setUpViews.
        viewBinder.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewBinder.notifyViewChanged((HasViews) this);
    }

    @Override
    public void setContentView(View view) {
        // The form's own onCreate passes the binding root through this overload.
        super.setContentView(view);
        viewBinder.notifyViewChanged((HasViews) this);
    }

    public static IntentBuilder builder(Context context) {
        return new IntentBuilder(context);
    }

    public static IntentBuilder builder(Fragment fragment) {
        return new IntentBuilder(fragment);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // An id missing from the layout leaves its field null. The click hookups below check for
        // null, but setUpViews uses several fields directly, so the layout must contain them.
        stsNumberField = ((EditText) finder.internalFindViewById(R.id.certificateID));
        textSizeView = ((TextView) finder.internalFindViewById(R.id.tvTextSize));
        carNumberField = ((EditText) finder.internalFindViewById(R.id.carID));
        regionField = ((EditText) finder.internalFindViewById(R.id.regionID));
        stsInputLayout = ((TextInputLayout) finder.internalFindViewById(R.id.tilSts));
        regNumberView = ((TextView) finder.internalFindViewById(R.id.tvRegNumber));
        carNumberProblemView = ((TextView) finder.internalFindViewById(R.id.tvCarNumberProblem));
        checkButton = ((Button) finder.internalFindViewById(R.id.btnCheck));
        stsQuestionIcon = finder.internalFindViewById(R.id.ivStsQuestion);
        hinterScroll = ((ScrollView) finder.internalFindViewById(R.id.svHinter));
        stsHintIcon = ((ImageView) finder.internalFindViewById(R.id.ivStsHint));
        payByOrderLayout = finder.internalFindViewById(R.id.layoutPayByOrder);
        paidByOrderView = ((TextView) finder.internalFindViewById(R.id.tvPaidByOrder));
        // Skip is only looked up here to attach its click; setUpViews hides it again by id outside
        // first input.
        View view = finder.internalFindViewById(R.id.btnSkip);
        // Every listener forwards to the base onClick, which dispatches on the view id.
        if (stsHintIcon != null) {
            stsHintIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityFinesRequestAuto_.this.onClick(view);
                }
            });
        }
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityFinesRequestAuto_.this.onClick(view);
                }
            });
        }
        if (checkButton != null) {
            checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityFinesRequestAuto_.this.onClick(view);
                }
            });
        }
        if (stsQuestionIcon != null) {
            stsQuestionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityFinesRequestAuto_.this.onClick(view);
                }
            });
        }
        if (paidByOrderView != null) {
            paidByOrderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityFinesRequestAuto_.this.onClick(view);
                }
            });
        }
        // Runs last, so setUpViews sees every field already assigned.
        setUpViews();
    }

    private void injectExtras() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            // Each extra is read only when its key is present, so a missing key keeps the field's
            // default.
            if (extras_.containsKey("isFirstInput")) {
                isFirstInput = extras_.getBoolean("isFirstInput");
            }
            if (extras_.containsKey("fromWelcome")) {
                fromWelcome = extras_.getBoolean("fromWelcome");
            }
            if (extras_.containsKey("driverId")) {
                driverId = extras_.getString("driverId");
            }
            if (extras_.containsKey("from")) {
                source = extras_.getString("from");
            }
            // Read without a key check, so the field becomes null when the extra is absent.
            myFinesDoc = extras_.getParcelable("myFinesDoc");
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Replacing the intent refreshes the extra-backed fields from the new one.
        injectExtras();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only these three fields are saved, so the focus-jump and analytics flags start fresh
        // after recreation.
        outState.putBoolean("withStsError", withStsError);
        outState.putInt("carNumberStatus", carNumberStatus);
        outState.putBoolean("scroll", scroll);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restored before the base onCreate and before the views are bound.
            withStsError = savedInstanceState.getBoolean("withStsError");
            carNumberStatus = savedInstanceState.getInt("carNumberStatus");
            scroll = savedInstanceState.getBoolean("scroll");
        }
    }

    /**
     * Writes only the isFirstInput, fromWelcome and from extras, so driverId and myFinesDoc keep
     * their defaults when the form is started this way.
     */
    public static class IntentBuilder extends ActivityIntentBuilder<IntentBuilder> {

        private android.app.Fragment nativeFragment;
        private Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, ActivityFinesRequestAuto_.class);
        }

        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), ActivityFinesRequestAuto_.class);
            supportFragment = fragment;
        }

        /**
         * Starts through the support fragment if the builder was made from one, otherwise through
         * the context. An Activity context gets a result request; any other context gets a plain
         * start that does not use requestCode.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else if (nativeFragment != null) {
                if (Build.VERSION.SDK_INT >= 16) {
                    nativeFragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    nativeFragment.startActivityForResult(intent, requestCode);
                }
            } else {
                if (context instanceof Activity) {
                    ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                } else {
                    if (Build.VERSION.SDK_INT >= 16) {
                        context.startActivity(intent, lastOptions);
                    } else {
                        context.startActivity(intent);
                    }

                }
            }
            // The starter wraps the context given to the builder.
            return new PostActivityStarter(context);
        }

        public IntentBuilder firstInput(boolean firstInput) {
            return super.extra("isFirstInput", firstInput);
        }

        public IntentBuilder fromWelcome(boolean fromWelcome) {
            return super.extra("fromWelcome", fromWelcome);
        }

        public IntentBuilder from(String from) {
            return super.extra("from", from);
        }
    }
}
