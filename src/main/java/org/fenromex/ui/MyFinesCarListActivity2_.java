/*
 * Subclass of MyFinesCarListActivity2 that fills the parent's fields from intent extras and saved
 * state, binds its views and routes their clicks back to the parent. In onCreate it makes its own
 * notifier current, runs initialize before the parent's onCreate, puts the previous notifier back,
 * and then sets the layout. Each setContentView overload then calls onViewChanged, which looks up
 * the views, attaches click listeners and calls initContent. onSaveInstanceState and restoreState
 * use the same keys, and CarListIntentBuilder writes extras under keys that applyCarData reads.
 */
package main.java.org.fenromex.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import main.java.org.fenromex.data.model.item.CarAndDriverInfo;

import common.CarListPresenter;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyFinesCarListActivity2_ extends MyFinesCarListActivity2
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered while it is the current notifier; the setContentView
     * overloads notify it directly, so it keeps working after the previous notifier is restored.
     */
    private final OnViewChangedNotifier injectionHelper = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injectionHelper);
        // Runs before super.onCreate, so the presenter, the extras and the restored fields are
        // already set when the parent's onCreate runs.
        initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the notifier swap is undone, but binding still happens because
        // setContentView notifies injectionHelper itself.
        setContentView(org.fenromex.R.layout.activity_my_fines_tabbed_list);
    }

    @Override
    public <T extends View> T internalFindViewById(int i)
    {
        // findViewById returns null for an id that is not in the current layout, which is why
        // every listener assignment in onViewChanged is null-guarded.
        return findViewById(i);
    }

    private void initialize(Bundle savedInstanceState)
    {
        // The presenter gets this activity and exists before the parent's onCreate runs.
        presenter = new CarListPresenter(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        applyCarData();
        // applyCarData and restoreState write disjoint fields, so neither overwrites the other. On
        // first launch the bundle is null and the saved-state fields keep their defaults.
        restoreState(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // Notifies only after super.setContentView has inflated the layout, so onViewChanged can
        // find the views.
        injectionHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params)
    {
        super.setContentView(view, params);
        injectionHelper.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view)
    {
        super.setContentView(view);
        injectionHelper.notifyViewChanged(this);
    }

    public static CarListIntentBuilder intentBuilder(Context context)
    {
        return new CarListIntentBuilder(context);
    }

    @Override
    public void onViewChanged(HasViews hasViews)
    {
        // All field assignments finish before any listener is attached and before initContent
        // runs, so initContent sees every bound view, or null where the layout lacks an id.
        toolbar = (Toolbar)hasViews.internalFindViewById(org.fenromex.R.id.my_awesome_toolbar);
        titleView = (TextView)hasViews.internalFindViewById(org.fenromex.R.id.toolbar_title);
        reloadButton = (ImageButton)hasViews.internalFindViewById(org.fenromex.R.id.support);
        carTitleView = (TextView)hasViews.internalFindViewById(org.fenromex.R.id.tvCarNumber);
        stsView = (TextView)hasViews.internalFindViewById(org.fenromex.R.id.tvCarSts);
        contentView = hasViews.internalFindViewById(org.fenromex.R.id.progressBar);
        resultView = hasViews.internalFindViewById(org.fenromex.R.id.rootLayout);
        techWorksView = hasViews.internalFindViewById(org.fenromex.R.id.techWorksFrame);
        errorTitleView = (TextView)hasViews.internalFindViewById(org.fenromex.R.id.tvErrorTitle);
        errorTextView = (TextView)hasViews.internalFindViewById(org.fenromex.R.id.tvErrorDesc);
        errorContainer = hasViews.internalFindViewById(org.fenromex.R.id.error);
        requestContainer = hasViews.internalFindViewById(org.fenromex.R.id.frameRequestGibdd);
        // btnReload is not kept in a field; it only gets a click listener. Both it and the support
        // button call the same parent onClick, which receives the clicked view.
        View view = hasViews.internalFindViewById(org.fenromex.R.id.btnReload);
        if(reloadButton != null)
            reloadButton.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view1)
                {
                    MyFinesCarListActivity2_.this.onClick(view1);
                }

            });
        if(view != null)
            view.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View view1)
                {
                    MyFinesCarListActivity2_.this.onClick(view1);
                }

            });
        // Runs last, after every view is bound and both listeners are set.
        initContent();
    }

    private void applyCarData()
    {
        // Only keys present in the extras overwrite fields. For example, an intent carrying only
        // carPosition=3 sets savedCarIndex to 3 and leaves all the other fields as they were.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
        {
            if(bundle.containsKey("carPosition"))
                savedCarIndex = bundle.getInt("carPosition");
            if(bundle.containsKey("carId"))
                carSeries = bundle.getString("carId");
            if(bundle.containsKey("regionId"))
                carNumber = bundle.getString("regionId");
            if(bundle.containsKey("carName"))
                carName = bundle.getString("carName");
            if(bundle.containsKey("sts"))
                sts = bundle.getString("sts");
            if(bundle.containsKey("driverName"))
                previousSts = bundle.getString("driverName");
            if(bundle.containsKey("driverLicense"))
                driverLicense = bundle.getString("driverLicense");
            if(bundle.containsKey("successGibddCheckBefore"))
                isSavedCarNew = bundle.getBoolean("successGibddCheckBefore");
            if(bundle.containsKey("carIndex"))
                carIndex = bundle.getInt("carIndex");
        }
    }

    @Override
    public void setIntent(Intent newIntent)
    {
        super.setIntent(newIntent);
        // Re-reads the extras so the fields follow the new intent; keys missing from it leave the
        // earlier values in place.
        applyCarData();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        // Each key must match the one read in restoreState; a renamed key would come back as
        // false, 0 or null.
        bundle.putBoolean("forceBackNavigation", dialogShown);
        bundle.putBoolean("finesWasCheckInGibdd", responseReceived);
        bundle.putParcelable("carAndDriverInfo", carAndDriver);
        bundle.putInt("gibddWorking", gibddStatus);
        bundle.putString("anyGisError", errorMessage);
        bundle.putString("initCarJson", lastRawJson);
        bundle.putLong("gibddLastCheckTime", lastUpdateTime);
    }

    private void restoreState(Bundle bundle)
    {
        // A missing key comes back as false, 0, 0L or null from the Bundle getters, so a partial
        // bundle resets those fields to defaults.
        if(bundle != null)
        {
            dialogShown = bundle.getBoolean("forceBackNavigation");
            responseReceived = bundle.getBoolean("finesWasCheckInGibdd");
            carAndDriver = (CarAndDriverInfo)bundle.getParcelable("carAndDriverInfo");
            gibddStatus = bundle.getInt("gibddWorking");
            errorMessage = bundle.getString("anyGisError");
            lastRawJson = bundle.getString("initCarJson");
            lastUpdateTime = bundle.getLong("gibddLastCheckTime");
        }
    }

    /**
     * Builds the intent for this activity; callers chain the with* methods and then start it.
     */
    public static class CarListIntentBuilder extends ActivityIntentBuilder<CarListIntentBuilder>
    {

        private android.app.Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        @Override
        public PostActivityStarter startForResult(int requestCode)
        {
            // Picks the starter in this order: support fragment, platform fragment, Activity
            // context, and finally plain startActivity. In the last branch the request code is
            // dropped and no result comes back. API 16 and above uses the overloads that pass
            // lastOptions.
            if(supportFragment != null)
                supportFragment.startActivityForResult(intent, requestCode);
            else
            if(fragment != null)
            {
                if(android.os.Build.VERSION.SDK_INT >= 16)
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                else
                    fragment.startActivityForResult(intent, requestCode);
            } else
            if(context instanceof Activity)
                ActivityCompat.startActivityForResult((Activity)context, intent, requestCode, lastOptions);
            else
            if(android.os.Build.VERSION.SDK_INT >= 16)
                context.startActivity(intent, lastOptions);
            else
                context.startActivity(intent);
            // Returned so the caller can continue after the start, for example with transition
            // calls on the same context.
            return new PostActivityStarter(context);
        }

        /**
         * Each with* stores one extra and returns the builder for chaining. For example,
         * withCarPosition(2) puts carPosition=2, which applyCarData reads into savedCarIndex.
         */
        public CarListIntentBuilder withCarPosition(int i)
        {
            return super.extra("carPosition", i);
        }

        public CarListIntentBuilder withCarId(String s)
        {
            return super.extra("carId", s);
        }

        public CarListIntentBuilder withRegionId(String s)
        {
            return super.extra("regionId", s);
        }

        public CarListIntentBuilder withSts(String s)
        {
            return super.extra("sts", s);
        }

        public CarListIntentBuilder withDriverLicense(String s)
        {
            return super.extra("driverLicense", s);
        }

        public CarListIntentBuilder withSuccessGibddCheckBefore(boolean flag)
        {
            return super.extra("successGibddCheckBefore", flag);
        }

        public CarListIntentBuilder withCarIndex(int i)
        {
            return super.extra("carIndex", i);
        }

        public CarListIntentBuilder(Context context)
        {
            // Binds the intent to this subclass, so the activity that starts runs the binding code
            // above.
            super(context, MyFinesCarListActivity2_.class);
        }
    }

}
