/*
 * Fills the parent's fields from intent extras and saved state, looks up its views and wires their
 * clicks, and offers a builder that launches the screen with those extras. onCreate injects extras
 * and restores state before the parent's onCreate runs, so the parent already sees driverIndex,
 * rphJson and the rest. setContentView then notifies viewInjector, whose onViewChanged binds the
 * views and calls updateView. The extra keys used by the builder, injectExtras and the parent's
 * loadDriver must stay the same strings.
 */
package main.java.org.fenromex.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import main.java.org.fenromex.data.model.item.DriverInfo;

import common.PollHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import org.fenromex.R;

public final class MyFinesDriverListActivity_
    extends MyFinesDriverListActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys read by injectExtras; StarterBuilder writes the same strings.
     */
    public final static String DRIVER_NAME_EXTRA = "driverName";
    public final static String RPH_JSON_EXTRA = "rphJson";
    public final static String DRIVER_LICENSE_EXTRA = "driverLicense";
    public final static String DRIVER_INDEX_EXTRA = "driverIndex";
    public final static String NOTIFICATION_ID_EXTRA = "notificationId";
    /**
     * Notifier that this activity's onViewChanged registers with; each setContentView variant
     * fires it.
     */
    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only around initialize and the parent's onCreate so
        // registerOnViewChangedListener attaches this activity to viewInjector, then the previous
        // notifier is put back.
        OnViewChangedNotifier previousViewInjector = OnViewChangedNotifier.replaceNotifier(viewInjector);
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousViewInjector);
        // The layout is set after the parent's onCreate, so updateView, reached through
        // onViewChanged, runs with the view model and title already prepared.
        setContentView(R.layout.form_my_fines_driver);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void initialize(Bundle savedInstanceState) {
        // pollHelper exists before the parent's onCreate and before any fines can be shown.
        pollHelper = new PollHelper(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras();
        restoreState(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewInjector.notifyViewChanged(this);
    }

    public static MyFinesDriverListActivity_.StarterBuilder builder(Context context) {
        return new MyFinesDriverListActivity_.StarterBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Views absent from the layout come back null; only the two click targets are checked
        // before listeners are attached.
        this.toolbar = ((Toolbar) finder.internalFindViewById(R.id.my_awesome_toolbar));
        this.toolbarTitle = ((TextView) finder.internalFindViewById(R.id.toolbar_title));
        this.support = ((ImageButton) finder.internalFindViewById(R.id.support));
        this.tvDriverNumber = ((TextView) finder.internalFindViewById(R.id.tvDriverNumber));
        this.rootLayout = finder.internalFindViewById(R.id.rootLayout);
        this.progressBar = finder.internalFindViewById(R.id.progressBar);
        this.error = finder.internalFindViewById(R.id.error);
        this.tvErrorTitle = ((TextView) finder.internalFindViewById(R.id.tvErrorTitle));
        this.tvErrorDesc = ((TextView) finder.internalFindViewById(R.id.tvErrorDesc));
        this.techWorksFrame = finder.internalFindViewById(R.id.techWorksFrame);
        View view = finder.internalFindViewById(R.id.btnReload);
        if (support != null) {
            support.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyFinesDriverListActivity_.this.onClick(view);
                }

            });
        }
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MyFinesDriverListActivity_.this.onClick(view);
                }

            });
        }
        // updateView runs on each view change, after every field above is bound.
        updateView();
    }

    /**
     * Only keys present in the extras overwrite fields, so absent ones keep the parent's defaults,
     * e.g. driverIndex -1.
     */
    private void injectExtras() {
        Bundle args_ = getIntent().getExtras();
        if (args_!= null) {
            if (args_.containsKey(DRIVER_NAME_EXTRA)) {
                driverName = ((String) args_.getString(DRIVER_NAME_EXTRA));
            }
            if (args_.containsKey(RPH_JSON_EXTRA)) {
                rphJson = ((String) args_.getString(RPH_JSON_EXTRA));
            }
            if (args_.containsKey(DRIVER_LICENSE_EXTRA)) {
                driverLicense = ((String) args_.getString(DRIVER_LICENSE_EXTRA));
            }
            if (args_.containsKey(DRIVER_INDEX_EXTRA)) {
                driverIndex = ((int) args_.getInt(DRIVER_INDEX_EXTRA));
            }
            if (args_.containsKey(NOTIFICATION_ID_EXTRA)) {
                notificationId = ((int) args_.getInt(NOTIFICATION_ID_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("forceBackNavigation", forceBackNavigation);
        savedInstanceState.putParcelable("driverInfo", driverInfo);
        savedInstanceState.putString("anyGisError", anyGisError);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            forceBackNavigation = savedInstanceState.getBoolean("forceBackNavigation");
            driverInfo = (DriverInfo) savedInstanceState.getParcelable("driverInfo");
            anyGisError = savedInstanceState.getString("anyGisError");
        }
    }

    public static class StarterBuilder
        extends ActivityIntentBuilder<MyFinesDriverListActivity_.StarterBuilder>
    {
        private androidx.fragment.app.Fragment supportFragment;
        private Fragment fragment;

        public StarterBuilder(Context context) {
            super(context, MyFinesDriverListActivity_.class);
        }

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
            return (new PostActivityStarter(context));
        }

        /**
         * Each setter stores one extra under the key injectExtras reads back.
         */
        public MyFinesDriverListActivity_.StarterBuilder setDriverName(String driverName) {
            return super.extra("driverName", driverName);
        }

        public MyFinesDriverListActivity_.StarterBuilder setRphJson(String rphJson) {
            return super.extra("rphJson", rphJson);
        }

        public MyFinesDriverListActivity_.StarterBuilder setDriverLicense(String driverLicense) {
            return super.extra("driverLicense", driverLicense);
        }

        public MyFinesDriverListActivity_.StarterBuilder setDriverIndex(int driverIndex) {
            return super.extra("driverIndex", driverIndex);
        }

        public MyFinesDriverListActivity_.StarterBuilder setNotificationId(int notificationId) {
            return super.extra("notificationId", notificationId);
        }

    }

}
