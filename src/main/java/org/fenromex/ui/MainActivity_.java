/*
 * Binds MainActivity to its layout and instance state, and builds intents that start it. onCreate
 * first restores the saved fields, then runs MainActivity.onCreate, then sets the layout. Setting
 * the layout notifies the injector, whose onViewChanged fills the toolbar and navigation fields
 * and calls setupNavigation. So navigation is set up after the parent's onCreate and already sees
 * the restored title. onSaveInstanceState and restoreState carry the same four fields under
 * matching keys.
 */
package main.java.org.fenromex.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import org.fenromex.R;

public final class MainActivity_ extends MainActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's injector is the current notifier only while the listener is registered
        // and the parent's onCreate runs; the previous one is then put back, and the later
        // setContentView notifies this injector directly.
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(injector);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousInjector);
        // Set last, so toolbar and bottomNavigation stay null throughout MainActivity.onCreate and
        // are bound right after it.
        setContentView(R.layout.main);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: a view of another type surfaces as a ClassCastException where the result
        // is assigned.
        return ((T) findViewById(id));
    }

    private void initInjection(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
        // Runs before super.onCreate so currentTitle and the flags hold their saved values when
        // setupNavigation later reads them.
        restoreState(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies the injector, so calling any of them again
        // re-binds the views and runs setupNavigation again.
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
     * Both factories return a builder for MainActivity_, the class that actually binds the views.
     */
    public static MainActivity_.IntentBuilder builderFor(Context context) {
        return new MainActivity_.IntentBuilder(context);
    }

    public static MainActivity_.IntentBuilder builderFor(Fragment supportFragment) {
        return new MainActivity_.IntentBuilder(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are looked up by id in the content just set; an id missing from the layout leaves
        // the field null.
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        bottomNavigation = ((BottomNavigationView) hasViews.internalFindViewById(R.id.bottomNavigationView));
        setupNavigation();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys must match those read in restoreState.
        outState.putString("title", currentTitle);
        outState.putBoolean("newNotification", newNotification);
        outState.putBoolean("npsCanCheck", npsCanCheck);
        outState.putBoolean("npsIsInit", npsIsInit);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // A key absent from the bundle yields null for the title and false for the flags, the
            // same values a fresh start has.
            currentTitle = savedInstanceState.getString("title");
            newNotification = savedInstanceState.getBoolean("newNotification");
            npsCanCheck = savedInstanceState.getBoolean("npsCanCheck");
            npsIsInit = savedInstanceState.getBoolean("npsIsInit");
        }
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder<MainActivity_.IntentBuilder>
    {

        private android.app.Fragment nativeFragment;
        private Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, MainActivity_.class);
        }

        /**
         * The fragment's activity serves as the context, and the fragment is kept so a result
         * started through it returns to the fragment.
         */
        public IntentBuilder(Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
            supportFragment = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (nativeFragment!= null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        nativeFragment.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        nativeFragment.startActivityForResult(intent, requestCode);
                    }
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive results, so the intent
                        // is started normally and requestCode is dropped.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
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
