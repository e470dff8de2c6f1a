/*
 * Wires ActivityFineByOrder to its layout and extras using the AndroidAnnotations runtime.
 * onCreate registers this activity for view-change callbacks, reads the fromForm extra and saved
 * state, runs the base onCreate, and then sets the layout. setContentView notifies the listener,
 * so onViewChanged binds the fields, attaches click handlers and calls setupViews with the
 * restored state already in place. The nested builder packs extras into an Intent and starts the
 * screen, with or without a result.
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
import android.widget.EditText;
import android.widget.TextView;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.builder.PostActivityStarter;

import org.fenromex.R;

public final class ActivityFineByOrder_ extends ActivityFineByOrder
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // view callbacks raised while the base class initializes go to this activity's notifier
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras and saved state are loaded before the base onCreate and before the layout, so
        // setupViews later sees the restored errorMessage.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the previous notifier is restored; its notification goes through
        // this activity's own notifier field.
        setContentView(R.layout.activity_fine_by_order);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookup used by onViewChanged through the HasViews interface.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        restoreSavedInstanceState_(savedInstanceState);
    }

    /**
     * Every setContentView variant notifies after the layout is attached, and that notification
     * triggers onViewChanged.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(int id) {
        super.setContentView(id);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ActivityFineByOrder_.FineByOrderBuilder createBuilder(Context context) {
        return new ActivityFineByOrder_.FineByOrderBuilder(context);
    }

    public static ActivityFineByOrder_.FineByOrderBuilder createBuilder(Fragment fragment) {
        return new ActivityFineByOrder_.FineByOrderBuilder(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are bound before setupViews, which dereferences orderInput, orderInputLayout and
        // textSizeView.
        orderInput = ((EditText) hasViews.internalFindViewById(R.id.etFindFine));
        orderInputLayout = ((TextInputLayout) hasViews.internalFindViewById(R.id.tilFindFine));
        textSizeView = ((TextView) hasViews.internalFindViewById(R.id.tvTextSize));
        View view_btnFindFine = hasViews.internalFindViewById(R.id.btnFindFine);
        View view_ivScan = hasViews.internalFindViewById(R.id.ivScan);
        // Click handlers are attached only if the view exists in the layout. Both route into
        // handleClick, which switches on the view id.
        if (view_btnFindFine!= null) {
            view_btnFindFine.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityFineByOrder_.this.handleClick(view);
                }
            }
            );
        }
        if (view_ivScan!= null) {
            view_ivScan.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityFineByOrder_.this.handleClick(view);
                }
            }
            );
        }
        setupViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getIntent().getExtras();
        if (args_!= null) {
            if (args_.containsKey("fromForm")) {
                // The key matches the one FineByOrderBuilder.setFromForm writes. Without the key,
                // fromForm keeps its current value, 0 on first launch.
                fromForm = args_.getInt("fromForm");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Reading the extras again keeps fromForm in step with a replacement intent.
        injectFragmentArguments_();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in restoreSavedInstanceState_.
        outState.putString("lastInputMistake", errorMessage);
        outState.putString("lastFileName", lastFileName);
        outState.putString("orderNum", orderNumber);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // Runs only on recreation; a first launch keeps the empty-string defaults.
        if (savedInstanceState != null) {
            this.errorMessage = savedInstanceState.getString("lastInputMistake");
            this.lastFileName = savedInstanceState.getString("lastFileName");
            this.orderNumber = savedInstanceState.getString("orderNum");
        }
    }

    public static class FineByOrderBuilder
        extends ActivityIntentBuilder<ActivityFineByOrder_.FineByOrderBuilder>
    {

        private Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        public FineByOrderBuilder(Context context) {
            super(context, ActivityFineByOrder_.class);
        }

        public FineByOrderBuilder(Fragment fragment) {
            // The host activity supplies the context, and the fragment is kept so startForResult
            // can deliver the result to the fragment.
            super(fragment.getActivity(), ActivityFineByOrder_.class);
            fragmentSupport_ = fragment;
        }

        public ActivityFineByOrder_.FineByOrderBuilder setFromForm(int fromForm) {
            // Written as an int extra under the key injectFragmentArguments_ reads.
            return super.extra("fromForm", fromForm);
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Chooses who receives the result: a support fragment first, then a platform fragment,
            // then an activity context. A non-activity context cannot receive results, so it gets
            // a plain startActivity and requestCode is dropped. The options bundle is passed only
            // from API level 16, where those overloads exist, and never on the support-fragment
            // call.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    if (Build.VERSION.SDK_INT >= 16) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment_.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= 16) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
