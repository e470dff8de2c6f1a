/*
 * Fills MyFinesCarGisListActivity's fields from intent extras, binds its views, and offers a
 * builder that writes those extras. onCreate reads the extras before the base onCreate, so
 * loadFines sees them. Setting the layout then triggers onViewChanged, which binds the base views,
 * installs the toolbar and calls showFines. The extra keys in loadExtras and IntentBuilder must
 * stay identical.
 */
package main.java.org.fenromex.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import o.AppPrefs;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import org.fenromex.R;

public final class MyFinesCarGisListActivity_
    extends MyFinesCarGisListActivity
    implements HasViews, OnViewChangedListener
{
    private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are loaded inside initInjection, ahead of the base onCreate; swapping notifiers
        // keeps this activity's registration on its own injector.
        OnViewChangedNotifier previousValue = OnViewChangedNotifier.replaceNotifier(injector);
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousValue);
        setContentView(R.layout.activity_my_fines_gis);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) (findViewById(id)));
    }

    private void initInjection(Bundle savedInstanceState) {
        gisHelper = new AppPrefs(this);
        loadExtras();
        OnViewChangedNotifier.registerOnViewChangedListener((OnViewChangedListener) this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static MyFinesCarGisListActivity_.IntentBuilder builder(Context context) {
        return new MyFinesCarGisListActivity_.IntentBuilder(context);
    }

    /**
     * Only keys present in the extras overwrite a field, so absent ints keep their -1 defaults
     * and, after setIntent, absent keys keep their earlier values.
     */
    private void loadExtras() {
        Bundle args = getIntent().getExtras();
        if (args!= null) {
            if (args.containsKey("carName")) {
                carName = args.getString("carName");
            }
            if (args.containsKey("carCertificate")) {
                carCertificate = args.getString("carCertificate");
            }
            if (args.containsKey("carRegion")) {
                carRegion = args.getString("carRegion");
            }
            if (args.containsKey("carNumber")) {
                carNumber = args.getString("carNumber");
            }
            if (args.containsKey("rphConnectionError")) {
                connectionError = args.getString("rphConnectionError");
            }
            if (args.containsKey("rphJson")) {
                finesJson = args.getString("rphJson");
            }
            if (args.containsKey("carIndex")) {
                carIndex = args.getInt("carIndex");
            }
            if (args.containsKey("notificationId")) {
                notificationId = args.getInt("notificationId");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        loadExtras();
    }

    @Override
    public void onViewChanged(HasViews provider) {
        // The base binds its views (toolbar, error and loading blocks) that the fines list uses.
        afterViews();
        setSupportActionBar(toolbar);
        showFines();
    }

    /**
     * Collects extras under the keys that loadExtras reads, then starts the activity; a fragment
     * can optionally act as the launcher.
     */
    public static class IntentBuilder
        extends ActivityIntentBuilder<MyFinesCarGisListActivity_.IntentBuilder> {

        private Fragment fragment;
        private androidx.fragment.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, MyFinesCarGisListActivity_.class);
        }

        /**
         * Picks the launcher in order: the support fragment, then the platform fragment (with
         * launch options from API 16), then the context. An activity context starts for a result
         * with the request code; any other context starts the activity plainly, so no result comes
         * back.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment != null) {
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
            return new PostActivityStarter(context);
        }

        /**
         * Each with method stores one extra and returns the builder, so calls can be chained.
         */
        public MyFinesCarGisListActivity_.IntentBuilder withCarName(String carName) {
            return super.extra("carName", carName);
        }

        public MyFinesCarGisListActivity_.IntentBuilder withCarCertificate(String carCertificate) {
            return super.extra("carCertificate", carCertificate);
        }

        public MyFinesCarGisListActivity_.IntentBuilder withCarRegion(String carRegion) {
            return super.extra("carRegion", carRegion);
        }

        public MyFinesCarGisListActivity_.IntentBuilder withCarNumber(String carNumber) {
            return super.extra("carNumber", carNumber);
        }

        public MyFinesCarGisListActivity_.IntentBuilder withRphJson(String finesJson) {
            return super.extra("rphJson", finesJson);
        }

        public MyFinesCarGisListActivity_.IntentBuilder withCarIndex(int carIndex) {
            return super.extra("carIndex", carIndex);
        }

        public MyFinesCarGisListActivity_.IntentBuilder withNotificationId(int notificationId) {
            return super.extra("notificationId", notificationId);
        }

    }

}
