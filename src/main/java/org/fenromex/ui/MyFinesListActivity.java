/*
 * Shows the fines found for one car in two tabs, taking the server response from the launching
 * intent or, after a connection error, from that car's cached copy. onCreate parses the response
 * and splits the fines into two lists by their gibdd and gis flags. It also registers a car that
 * is not stored yet, caches the response with separate success timestamps, and falls back to
 * parsed gibdd fines when the server failed. It then builds an error summary for analytics and
 * help, and wires a ViewPager to ActionBar tabs. A new car is offered a naming dialog once, the
 * first time the user leaves.
 */
package main.java.org.fenromex.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;

import org.fenromex.activities.AnalyticsActivity;
import org.fenromex.data.MyFinesUserData;
import org.fenromex.data.items.fine.MyFineInfo;
import main.java.org.fenromex.data.items.MyFinesCar;

import common.Analytics;
import core.CarNameDialog;
import core.CarNameListener;
import core.GibddFines;
import core.Help;
import core.MyFinesPagerAdapter;
import core.PrefsHelper;
import app.core.JsonMap;
import app.core.StringUtils;
import o.FinesStorage;
import o.TimeZoneUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.fenromex.R;

/** Отображает список штрафов.
 */
public class MyFinesListActivity extends AnalyticsActivity implements ActionBar.TabListener {

    /**
     * Page index and tab position stay in step: tab selection moves the pager, and page swipes
     * select the tab.
     */
    ViewPager pager;
    /**
     * Stored car count, read in onCreate before this activity may append a car; it is used to work
     * out the new car's index.
     */
    int carCount;
    private String finesJson;
    private String gibddJson; // штрафы ГИБДД
    /**
     * Makes sure the naming dialog is offered only once, so the next back or home action leaves
     * the screen.
     */
    private boolean dialogShown;
    MyFinesPagerAdapter pagerAdapter;
    private String carId;
    private String regionId;
    private String certificateId;
    /**
     * True only when launched without a car position and without WasSavedBefore.
     */
    private boolean isNewCar;
    /**
     * Set once this activity's intent has already appended the new car, so the car is not added a
     * second time.
     */
    private boolean alreadySaved;
    /**
     * Semicolon-separated prefix:value pairs built in onCreate and passed to the help screen.
     */
    private String analyticsParams;
    private boolean wasSavedBefore;
    
    @Override
    public final void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public final String getScreenName() {
        return "My fines list";
    }

    @Override
    public void onBackPressed() {
        // The dialog's dismiss and name callbacks call onBackPressed again; dialogShown is true by
        // then, so the second call finishes the activity.
        if (isNewCar && !dialogShown) {
            showCarNameDialog();
            dialogShown = true;
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns the seconds elapsed since the timestamp as text, e.g. a time stored 10 s ago gives
     * "10"; 0 means the value was never stored.
     */
    private static String cacheAge(long data) {
        if (data == 0) {
            return "No cache";
        }
        return "" + ((System.currentTimeMillis() - data) / 1000);
    }

    /**
     * For example, ("rphE", "timeout") gives "rphE:timeout;", while an empty value adds nothing to
     * the summary.
     */
    private static String formatParam(String prefix, String val) {
        return StringUtils.isEmpty(val) ? "" : prefix + ":" + val + ";";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_fines_tabbed_list);

        final ActionBar tabs = getSupportActionBar();
        tabs.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        Intent intent = getIntent();
        // intent params
        finesJson = intent.getStringExtra("finesJson");
        gibddJson = intent.getStringExtra("gibddJson");
        String gibddError = intent.getStringExtra("gibddError");
        String gibddEnhError = intent.getStringExtra("ErrorNetworkStatus");
        String gisError = "";
        String rphError = intent.getStringExtra("rphConnectionError");
        carId = intent.getStringExtra("CarId");
        regionId = intent.getStringExtra("RegionId");
        certificateId = intent.getStringExtra("CertificateId");
        wasSavedBefore = intent.getBooleanExtra("WasSavedBefore", false);
        carCount = FinesStorage.getCarCount(getApplicationContext());
        // -1 means the car has no stored position yet.
        final int carPosition = intent.getIntExtra("MyFinesCarPosition", -1);
        alreadySaved = getIntent().getBooleanExtra("alreadySaved", false);
        int realCarPosition;
        if (carPosition == -1) {
            // A new car's slot is the next free index; e.g. with 3 stored cars it is 3, and if an
            // earlier onCreate already appended it, the count reads 4 and 4 - 1 is again 3.
            realCarPosition = alreadySaved ? (carCount - 1) : carCount;
        } else {
            realCarPosition = MyFinesUserData.getCarIndex(getApplicationContext(), carPosition);
        }
        isNewCar = !wasSavedBefore && carPosition==-1;

        // сохраним введенные данные автомобиля на его позиции в базе
        if (!wasSavedBefore && carPosition != -1 && realCarPosition < carCount) {
            // Overwrites the identifiers kept for this existing slot; the realCarPosition <
            // carCount check keeps the write inside stored slots.
            PrefsHelper.commit(getApplicationContext(), getSharedPreferences("MyFinesUserData", 0).edit().
                    putString(MyFinesUserData.ik("CarID", realCarPosition), carId).
                    putString(MyFinesUserData.ik("RegionID", realCarPosition), regionId).
                    putString(MyFinesUserData.ik("CertificateID", realCarPosition), certificateId));
        }
    
        // dynamic params
        List<MyFineInfo> arf = new ArrayList<MyFineInfo>();
        List<MyFineInfo> unpaidFines = new ArrayList<MyFineInfo>();
   
        // After a connection error, the stored car's cached response replaces the intent's JSON so
        // its last known fines can still be parsed.
        if (!StringUtils.isEmpty(rphError) && carPosition != -1) {
            finesJson = MyFinesUserData.getPrefString(getApplicationContext(), MyFinesUserData.ik("Cache", realCarPosition));
        }
        if (!StringUtils.isEmpty(finesJson)) {
            try {
                JSONObject mainObject = new JSONObject(finesJson);
                // A non-ok status turns error_text into the server error and leaves both fine
                // lists empty.
                if ("ok".equals(mainObject.getString("status"))) {
                    int count = mainObject.getInt("count");
                    // An error passed in the intent wins; the response's gibdd_error is used only
                    // when the intent had none.
                    if (StringUtils.isEmpty(gibddError)) {
                        gibddError = mainObject.optString("gibdd_error");
                    }
                    // optInt yields 0 when the field is absent, so a missing code means no gis
                    // error.
                    int gisErrorCode = mainObject.optInt("gis_error_code");
                    if (gisErrorCode != 0) {
                        gisError = getString(R.string.my_fines_gis_error, gisErrorCode);
                    } else {
                        gisError = "";
                    }
                    if (count > 0) {
                        JSONArray fines = mainObject.getJSONArray("fines");
                        for (int i = 0; i < count; i++) {
                            JSONObject record = fines.getJSONObject(i);
    
                            String fineDate = null;
                            String fineTime = null;
                            // Dates arrive in Unix seconds; a missing or zero value leaves the
                            // formatted date null.
                            long fineDateTime = record.optLong("fine_date");
                            if (fineDateTime != 0) {
                                Calendar calendar = makeCalendar(fineDateTime);
                                fineDate = DateFormat.format("dd.MM.yyyy", calendar).toString();
                                fineTime = DateFormat.format("kk:mm", calendar).toString();
                            }
                            
                            String orderDate = null;
                            long orderDateTime = record.optLong("order_date");
                            if (orderDateTime != 0) {
                                orderDate = DateFormat.format("dd.MM.yyyy", makeCalendar(orderDateTime)).toString();
                            }
                            final MyFineInfo mfi = new MyFineInfo(new JsonMap(record.toString()), null, "");
                            // The gibdd flag is checked first, so a record with both flags lands
                            // only in arf; a record with neither is logged and not shown.
                            if (mfi.getGibdd() == 1) {
                                arf.add(mfi);
                            } else if (mfi.getGis() == 1) {
                                unpaidFines.add(mfi);
                            } else {
                                Analytics.logUnknownFine(mfi, carId, regionId, certificateId);
                            }
                        }
                    }
                } else {
                    rphError = mainObject.optString("error_text");
                }
            } catch (JSONException e) {
                rphError = getString(R.string.bad_json_format);
                e.printStackTrace();
            }
        }
        if (isNewCar && !alreadySaved) {
            // The default name numbers the car after the stored ones, e.g. with 2 stored cars it
            // gets number 3.
            String defaultName = getString(R.string.my_fines_car_default_name, (carCount + 1));
            FinesStorage.addCar(getApplicationContext(), new MyFinesCar(defaultName, carId, regionId, certificateId));
            // The activity's intent survives recreation, so this flag stops a later onCreate from
            // appending the same car again.
            getIntent().putExtra("alreadySaved", true);
        }
        // запишем результат в кэш, если хотя бы одна из баз ответила без ошибки
        if (StringUtils.isEmpty(rphError)) {
            // The whole response goes under the slot's Cache key, but only the sources without an
            // error get a new timestamp, so each source's age tracks its own last success.
            Context context = getApplicationContext();
            String value = finesJson;
            boolean isGisOk = StringUtils.isEmpty(gisError);
            boolean isGibddOk = StringUtils.isEmpty(gibddError);
            if (isGisOk || isGibddOk) {
                SharedPreferences.Editor edit = context.getSharedPreferences("MyFinesUserData", 0).edit();
                edit.putString(MyFinesUserData.ik("Cache", realCarPosition), value);
                long ts = System.currentTimeMillis();
                if (isGisOk) {
                    edit.putLong(MyFinesUserData.ik("CacheGisTime", realCarPosition), ts);
                }
                if (isGibddOk) {
                    edit.putLong(MyFinesUserData.ik("CacheGibddTime", realCarPosition), ts);
                }
                PrefsHelper.commit(context, edit);
            }
        }
        // Reports both cache ages in seconds, or "No cache" for a source that was never cached.
        Analytics.logFinesResult(gibddError, gisError, rphError, cacheAge(MyFinesUserData.getPrefLong(getApplicationContext(), MyFinesUserData.ik("CacheGisTime", realCarPosition), 0)), cacheAge(MyFinesUserData.getPrefLong(getApplicationContext(), MyFinesUserData.ik("CacheGibddTime", realCarPosition), 0)),
                arf.size(), unpaidFines.size(), carId, regionId, certificateId, gibddEnhError);

        // запишем в кэш время последнего успешного запроса к базе ГИБДД
        if (StringUtils.isEmpty(gibddError)) {
            // This timestamp is keyed by the car's identifiers, not its slot, in the separate
            // "mfrf" preferences that hasCachedCar reads.
            Context context3 = getApplicationContext();
            String carId2 = carId;
            String regionId2 = regionId;
            String certificateId2 = certificateId;
            long ts = Calendar.getInstance().getTimeInMillis();
            SharedPreferences b = context3.getSharedPreferences("mfrf", 0);
            SharedPreferences.Editor edit = b.edit();
            edit.putLong(cacheKey(carId2, regionId2, certificateId2), ts).commit();
        }
         
        // при ошибке сервера без ошибки ГИБДД берем штрафы из ответа ГИБДД
        if (!StringUtils.isEmpty(rphError) && StringUtils.isEmpty(gibddError)) {
            // The gibdd fines replace arf, and the server error moves into gisError unless one is
            // already there. It is then cleared, so the adapter receives no server error.
            arf = GibddFines.parse(getApplicationContext(), gibddJson);
            if (StringUtils.isEmpty(gisError)) {
                gisError = rphError;
            }
            rphError = "";
        }

        // пишем ошибки в analytics-параметры
        analyticsParams = formatParam("rphE", rphError);
        analyticsParams += formatParam("gibddE", gibddError);
        analyticsParams += formatParam("gisE", gisError);
        // Field order is fixed; e.g. two fines in arf and none unpaid give "fines:2,0;".
        analyticsParams += formatParam("fines", arf.size()+","+unpaidFines.size());
        analyticsParams += formatParam("car", carId+","+regionId+","+certificateId);
        analyticsParams += formatParam("gibddENH", gibddEnhError);
        // A source counts as cached once it has any stored timestamp; e.g. only a gis timestamp
        // gives "cache:y,n;".
        boolean gisHasCache = MyFinesUserData.getPrefLong(getApplicationContext(), MyFinesUserData.ik("CacheGisTime", realCarPosition), 0) > 0; 
        boolean gibddHasCache = MyFinesUserData.getPrefLong(getApplicationContext(), MyFinesUserData.ik("CacheGibddTime", realCarPosition), 0) > 0;
        analyticsParams += formatParam("cache", (gisHasCache ? "y" : "n")+","+(gibddHasCache ? "y" : "n"));
        
        // The adapter receives both lists, all three error strings after the fallback, and the
        // slot index.
        pagerAdapter = new MyFinesPagerAdapter(this, getSupportFragmentManager(), arf, unpaidFines, gibddError, gisError, rphError, realCarPosition);
        pager = (ViewPager)findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                tabs.setSelectedNavigationItem(position);
            }
        });
        // Exactly two tabs, titled from the adapter's pages 0 and 1.
        for (int i = 0; i < 2; i++) {
            tabs.addTab(tabs.newTab().setText(pagerAdapter.getPageTitle(i)).setTabListener(this));
        }
        // The result is RESULT_OK however the lookup went.
        setResult(RESULT_OK);
    }

    private Calendar makeCalendar(long datetime) {
        Calendar calendar = Calendar.getInstance();
        // Uses the zone from TimeZoneUtils when it returns one; otherwise the calendar keeps the
        // device default.
        SimpleTimeZone stz = TimeZoneUtils.getTimeZone(getApplicationContext());
        if (stz != null) {
            calendar.setTimeZone(stz);
        }
        calendar.setTimeInMillis(datetime*1000); // из UNIX->милисекунды
        return calendar;
    }

    /**
     * Lowercasing makes identifiers that differ only in case share one entry; e.g. ("A1", "77",
     * "X") gives "lsc_a1_77_x".
     */
    private static String cacheKey(String carId2, String regionId2, String certificateId2) {
        return ("lsc_" + carId2 + "_" + regionId2 + "_" + certificateId2).toLowerCase();
    }

    public static boolean hasCachedCar(Context applicationContext, String mCarId, String mRegionId, String mCertificateId) {
        SharedPreferences sharedPrefs = applicationContext.getSharedPreferences("mfrf", 0);
        // True only if a gibdd success time was ever written for this exact triple of identifiers.
        return sharedPrefs.getLong(cacheKey(mCarId, mRegionId, mCertificateId), 0) != 0;
    }

    private void showCarNameDialog() {
        if (isNewCar) {
            // Dismissing the dialog without a name still triggers the back action, so the screen
            // closes either way.
            final CarNameDialog df = new CarNameDialog() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    super.onDismiss(dialog);
                    onBackPressed();
                }
            };
            df.activity = this;
            df.listener = new CarNameListener() {
                @Override
                public void onCarNameEntered(String selText) {
                    // carCount was read before addCar unless the car was already saved by an
                    // earlier onCreate, so this is the index of the new car.
                    MyFinesUserData.setCarName(getApplicationContext(), selText, alreadySaved ? (carCount - 1) : carCount);
                    onBackPressed();
                }
            };
            df.show();
        }
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.my_fines_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
	    switch (item.getItemId()) {
    		// For a new car not yet asked, home shows the dialog and breaks to return true;
    		// otherwise it falls through to default handling.
    		case android.R.id.home:
                if (isNewCar && !dialogShown) {
                    showCarNameDialog();
                    dialogShown = true;
                    break;
                }
    		default:
    			return super.onOptionsItemSelected(item);
            case R.id.action_help:
                // Passes the screen name and the error summary built in onCreate to the help
                // screen.
                Help.show(this, MyFinesListActivity.this.getScreenName(), 61884, analyticsParams);
                break;
    	}

    	return true;
	}
}
