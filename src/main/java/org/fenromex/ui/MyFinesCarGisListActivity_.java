package main.java.org.fenromex.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import o.AppPrefs;
import o.bmv;
import o.bmz;
import o.bng;
import o.bnh;
import o.bni;

import org.fenromex.R;

/**
 * Copies intent extras into fields before the base onCreate reads them.
 */
public final class MyFinesCarGisListActivity_
    extends MyFinesCarGisListActivity
    implements bng, bnh
{
    private final bni injector = new bni();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        bni previousValue = bni.a(injector);
        // Extras are loaded first because the base onCreate calls loadFines, which reads them.
        initInjection(savedInstanceState);
        super.onCreate(savedInstanceState);
        bni.a(previousValue);
        setContentView(R.layout.activity_my_fines_gis);
    }

    @Override
    public <T extends View> T a(int id) {
        return ((T) (findViewById(id)));
    }

    private void initInjection(Bundle savedInstanceState) {
        gisHelper = new AppPrefs(this);
        loadExtras();
        bni.a((bnh) this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        injector.a((bng) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        injector.a((bng) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        injector.a((bng) this);
    }

    public static MyFinesCarGisListActivity_.IntentBuilder builder(Context context) {
        return new MyFinesCarGisListActivity_.IntentBuilder(context);
    }

    /**
     * Only keys that are present overwrite a field. Missing keys leave the defaults in place, such
     * as -1 for carIndex and notificationId.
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
        // The fields follow the new intent. loadFines is not run again here.
        super.setIntent(newIntent);
        loadExtras();
    }

    @Override
    public void a(bng provider) {
        // showFines looks up views, so it runs only after the content view is set.
        showFines();
    }

    public static class IntentBuilder
        extends bmv<MyFinesCarGisListActivity_.IntentBuilder> {

        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public IntentBuilder(Context context) {
            super(context, MyFinesCarGisListActivity_.class);
        }

        /**
         * Launch order is the support fragment, then the platform fragment, then an activity
         * context. A context that is not an activity gets a plain startActivity with no result,
         * and requestCode is unused. The options bundle is passed only from JELLY_BEAN, where
         * those overloads exist.
         */
        @Override
        public bmz a(int requestCode) {
            if (supportFragment != null) {
                supportFragment.startActivityForResult(c, requestCode);
            } else {
                if (fragment != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        fragment.startActivityForResult(c, requestCode, a);
                    } else {
                        fragment.startActivityForResult(c, requestCode);
                    }
                } else {
                    if (b instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) b), c, requestCode, a);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            b.startActivity(c, a);
                        } else {
                            b.startActivity(c);
                        }
                    }
                }
            }
            return new bmz(b);
        }

        public MyFinesCarGisListActivity_.IntentBuilder withCarName(String carName) {
            return super.a("carName", carName);
        }

        public MyFinesCarGisListActivity_.IntentBuilder withCarCertificate(String carCertificate) {
            return super.a("carCertificate", carCertificate);
        }

        public MyFinesCarGisListActivity_.IntentBuilder withCarRegion(String carRegion) {
            return super.a("carRegion", carRegion);
        }

        public MyFinesCarGisListActivity_.IntentBuilder withCarNumber(String carNumber) {
            return super.a("carNumber", carNumber);
        }

        /**
         * The JSON is stored under "rphJson", which loadExtras reads into finesJson.
         */
        public MyFinesCarGisListActivity_.IntentBuilder withRphJson(String finesJson) {
            return super.a("rphJson", finesJson);
        }

        public MyFinesCarGisListActivity_.IntentBuilder withCarIndex(int carIndex) {
            return super.a("carIndex", carIndex);
        }

        public MyFinesCarGisListActivity_.IntentBuilder withNotificationId(int notificationId) {
            return super.a("notificationId", notificationId);
        }

    }

}
