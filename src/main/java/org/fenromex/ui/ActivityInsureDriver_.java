/*
 * Subclass of ActivityInsureDriver that reads the autoItem extra, binds the screen's views, wires
 * its two buttons and offers an IntentBuilder to start it. In onCreate it makes viewBinder the
 * current notifier, registers itself on it and reads the extra, runs the base onCreate, puts the
 * previous notifier back, and only then sets the layout. Setting the layout makes viewBinder call
 * onViewChanged. That call fills the view fields, attaches click listeners that forward to the
 * activity's onClick(View), and calls setupViews last. The builder stores the AutoItem under the
 * same key the activity reads back.
 */
package main.java.org.fenromex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import main.java.org.fenromex.data.kasco.AutoItem;
import main.java.org.fenromex.ui.views.MaterialSpinner;

import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.view.HasViews;

import org.fenromex.R;

public final class ActivityInsureDriver_
    extends ActivityInsureDriver
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier owned by this activity. It is the current notifier only between the two
     * replaceNotifier calls in onCreate, so the registration in injectAndLoad lands on it.
     */
    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns whatever notifier was current before. It is put back right after
        // the base onCreate, so the swap lasts only for this call.
        final OnViewChangedNotifier previousViewBinder = OnViewChangedNotifier.replaceNotifier(viewBinder);
        // Runs before super.onCreate, so autoItem is already taken from the intent when the base
        // onCreate runs.
        injectAndLoad(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewBinder);
        // The layout is set only after the base onCreate, so the view fields are still null during
        // it. They are assigned when notifyViewsChanged calls onViewChanged.
        setContentView(R.layout.activity_insure_driver);
    }

    /**
     * Lookup used by onViewChanged. It returns null when the id is not in the current layout. The
     * cast to T is unchecked, so a view of the wrong type fails at the caller's cast, such as the
     * cast to Toolbar.
     */
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * registerOnViewChangedListener attaches this activity to the notifier that is current, which
     * at this point is viewBinder. Reading the extra here puts autoItem in place before both the
     * base onCreate and setupViews.
     */
    private void injectAndLoad(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        showMoreFiveDrivers();
    }

    /**
     * Notifying after super.setContentView is what triggers onViewChanged. Every later
     * setContentView call rebinds all view fields and runs setupViews again.
     */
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

    public static IntentBuilder builder(Context context) {
        return (new IntentBuilder(context));
    }

    /**
     * Called by viewBinder after each setContentView. A field whose id is missing from the layout
     * becomes null, and the two click listeners are attached only when their view exists.
     */
    @Override
    public void onViewChanged(HasViews finder) {
        this.toolbar = ((Toolbar) finder.internalFindViewById(R.id.my_awesome_toolbar));
        this.driversContainer = ((ViewGroup) finder.internalFindViewById(R.id.layoutDriverInfo));
        this.moreFiveLayout = finder.internalFindViewById(R.id.layoutManyDrivers);
        this.expSpinner = ((MaterialSpinner) finder.internalFindViewById(R.id.spinnerMinDriverExp));
        this.ageSpinner = ((MaterialSpinner) finder.internalFindViewById(R.id.spinnerMinDriverAge));
        this.headerText = ((TextView) finder.internalFindViewById(R.id.toolbarSubtitle));
        this.moreFiveSwitch = ((Switch) finder.internalFindViewById(R.id.switcherManyDrivers));
        this.contentView = finder.internalFindViewById(R.id.insuranceMainFrame);
        this.chevronView = finder.internalFindViewById(R.id.layoutAutoInfo);
        this.addDriverButton = finder.internalFindViewById(R.id.addDriverLayout);
        this.loadingView = finder.internalFindViewById(R.id.loadingOfferLayout);
        View btnInsuranceFindView = finder.internalFindViewById(R.id.btnInsuranceFind);
        if (addDriverButton!= null) {
            addDriverButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityInsureDriver_.this.onClick(view);
                }

            });
        }
        if (btnInsuranceFindView!= null) {
            btnInsuranceFindView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityInsureDriver_.this.onClick(view);
                }

            });
        }
        // Runs last, so every view field above is assigned before setupViews starts.
        setupViews();
    }

    /**
     * Reads the AutoItem stored under autoItem. With no extras or no such key, autoItem keeps
     * whatever value it had.
     */
    private void showMoreFiveDrivers() {
        Bundle extras = getIntent().getExtras();
        if (extras!= null) {
            if (extras.containsKey("autoItem")) {
                autoItem = extras.getParcelable("autoItem");
            }
        }
    }

    /**
     * Rereads the extra so that autoItem follows the replacement intent. The views are not rebound
     * here.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        showMoreFiveDrivers();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<IntentBuilder>
    {
        private androidx.fragment.app.Fragment supportFragment;
        private android.app.Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, ActivityInsureDriver_ .class);
        }

        /**
         * Tries the targets in order: support fragment, then platform fragment, then an Activity
         * context, then any other Context. The first three ask for a result. The last calls
         * startActivity with no request code, so no result comes back. The support fragment path
         * and any path below Jelly Bean drop lastOptions.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        fragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            context.startActivity(intent, lastOptions);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
            // Returned from every branch, including the plain start that yields no result.
            return new PostActivityStarter(context);
        }

        /**
         * Puts the value under autoItem, the key that showMoreFiveDrivers reads back with
         * getParcelable.
         */
        public ActivityInsureDriver_ .IntentBuilder withAutoItem(AutoItem value) {
            return super.extra("autoItem", value);
        }

    }

}
