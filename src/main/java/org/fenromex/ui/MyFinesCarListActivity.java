/*
 * Shows the fines found for a car and/or a driver license in a tabbed pager, saves new cars and
 * drivers to FinesRepository, and tracks which not-paid fines are selected. onCreate restores the
 * saved selection, runs loadFines and registers on FineStateView.eventBus. loadFines parses the
 * cached car and driver JSON into fine lists, settles the error texts, stores results, builds
 * fineParams and the pager adapter, and picks titleText for setupViews. The checkedStates map,
 * keyed by each fine's hashCode, is shared with the pager's pages. For a new car, the first
 * attempt to leave the screen opens a naming dialog instead.
 */
package main.java.org.reactivephone.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.SimpleTimeZone;

import org.fenromex.ui.activity.AnimationActivity;
import main.java.org.reactivephone.data.items.CarFineInfo;
import org.fenromex.data.items.fine.MyFineInfo;
import org.fenromex.data.items.fine.MyFineListInfo;
import main.java.org.reactivephone.data.items.MyFinesCar;
import main.java.org.reactivephone.data.items.MyFinesDriver;
import main.java.org.reactivephone.ui.helpers.SlidingTabLayout;

import common.Analytics;
import common.AnalyticsAction;
import common.AnalyticsScreen;
import common.AppSettings;
import common.CarEditEvent;
import common.CarListPresenter;
import common.CheckedStatesSource;
import common.DecreeMark;
import common.FinesCache;
import common.FinesHelper;
import common.FinesPagerAdapter;
import common.FinesRepository;
import common.FineParamsListener;
import common.FineStateView;
import common.NameCarDialogFragment;
import common.StatesChangedEvent;
import app.core.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.fenromex.R;

public class MyFinesCarListActivity extends AnimationActivity implements View.OnClickListener, CheckedStatesSource, FineParamsListener {

    FinesPagerAdapter pagerAdapter;

    /**
     * -1 marks a car that is not yet tied to a stored slot. loadFines uses this value to choose
     * newCarMode and to work out the slot.
     */
    int carIndex = -1;
    String carId;
    String carRegistration;
    String carRegion;
    String carCertificate;

    int pageMode;
    String ownerFirstName;
    String ownerLastName;

    /**
     * JSON holding status, count, fines and error fields, parsed by loadFines. For an existing car
     * that comes with a car error, it is read again from FinesRepository.
     */
    String cachedCarJson;

    String cachedDriverJson;

    String carError;
    String driverError;

    /**
     * When above 0, its string is the starting gibdd error text and outranks the "gibdd_error"
     * value in the JSON.
     */
    int titleResId;


    String driverLicense;
    String notPaidError;
    /**
     * When true, the screen never enters newCarMode and the stored car identity is not updated.
     */
    boolean isDriverOnly;
    private String titleText;

    ViewPager viewPager;
    SlidingTabLayout tabLayout;
    Toolbar toolbar;
    TextView titleView;
    ImageButton supportButton;

    private boolean newCarMode;
    private boolean carAlreadySaved;
    /**
     * Makes the first back or home press of a new car show the naming dialog. Later presses go
     * through normally.
     */
    boolean nameDialogShown;
    /**
     * Car count read before any car is added. It numbers the default car name and is passed to the
     * naming dialog as the car index.
     */
    private int savedCarCount;
    private int savedDriverCount;
    CarListPresenter pollState;
    /**
     * Maps a fine's hashCode to its checked state, so fines with the same hash share one entry.
     * The same map is handed to each pager page.
     */
    private HashMap<Integer, Boolean> checkedStates = new HashMap<>();
    private ArrayList<MyFineInfo> carFines;
    private ArrayList<MyFineInfo> notPaidFines;

    private HashMap fineParams;
    private boolean supportRequested;

    /**
     * A fine that is not in notPaid is unchecked. A fine in notPaid is checked when it has no
     * decree mark or has NoMark. In strict mode with a restored selection, the saved ids decide
     * instead. Example: a not-paid fine carrying some other mark starts unchecked, unless its id
     * was in the saved "selected" list.
     */
    private void updateCheckedStates(Context context, ArrayList<MyFineInfo> fines, ArrayList<MyFineInfo> notPaid, boolean strict) {
        for (int i = 0; i < fines.size(); i++) {
            MyFineInfo fine = fines.get(i);
            int fineId = fine.hashCode();
            boolean checked;
            if (notPaid.contains(fine)) {
                // Decree marks are read again from the repository for every not-paid fine.
                Hashtable<String, DecreeMark> decreeMarkHash = FinesRepository.getDecreeMarks(context);
                DecreeMark mark = decreeMarkHash.get(fine.getDecreeID());
                checked = mark == null || mark == DecreeMark.NoMark;
                // On the first load the selection saved in the instance state wins
                if (selectedIds != null && strict) {
                    checked = selectedIds.contains(fineId);
                }
            } else {
                checked = false;
            }
            checkedStates.put(fineId, checked);
        }
    }

    @Override
    public HashMap<Integer, Boolean> getCheckedStates() {
        return checkedStates;
    }

    @Override
    public void onFineToggled(MyFineListInfo fineInfo) {
        int id = fineInfo.hashCode();
        Boolean checked = checkedStates.get(id);
        // checked still holds the old value, which is why the pages below receive !checked, the
        // new one.
        checkedStates.put(id, !checked);
        applyToggle(pagerAdapter.carsPage, id, checked);
        applyToggle(pagerAdapter.driverPage, id, checked);
        applyToggle(pagerAdapter.notPaidPage, id, checked);
    }

    private void applyToggle(FineStateView stateView, int id, Boolean checked) {
        // Pages that the adapter has not created yet are skipped.
        if (stateView != null) {
            stateView.setChecked(id, !checked);
            stateView.refresh();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved ids are restored before loadFines, so the strict pass there can apply them.
        if (savedInstanceState != null) {
            selectedIds = savedInstanceState.getIntegerArrayList("selected");
        }
        loadFines();
        // Registration comes after loadFines has created pagerAdapter, which onEventMainThread
        // uses; onDestroy undoes it.
        FineStateView.eventBus.register(this);
    }

    @Override
    protected void onDestroy() {
        FineStateView.eventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only checked ids are saved, so after a restore an unchecked entry and a missing one are
        // treated alike.
        ArrayList<Integer> toSave = new ArrayList<>();
        for (Object key : checkedStates.keySet().toArray()) {
            if (checkedStates.get(key)) {
                toSave.add((Integer) key);
            }
        }
        outState.putIntegerArrayList("selected", toSave);
        super.onSaveInstanceState(outState);
    }

    public void onEventMainThread(StatesChangedEvent event) {
        // The non-strict pass lets the decree marks decide and ignores the restored selection.
        updateCheckedStates(getApplicationContext(), carFines, notPaidFines, false);
        if (pagerAdapter.carsPage != null) {
            pagerAdapter.carsPage.setCheckedStates(checkedStates);
        }
        if (pagerAdapter.driverPage != null) {
            pagerAdapter.driverPage.setCheckedStates(checkedStates);
        }
        if (pagerAdapter.notPaidPage != null) {
            pagerAdapter.notPaidPage.setCheckedStates(checkedStates);
        }
    }


    public String getScreenTitle() {
        return "Штрафы на авто";
    }

    @Override
    protected boolean isHomeEnabled() {
        return true;
    }

    /**
     * Null unless a selection was restored from the instance state.
     */
    private ArrayList<Integer> selectedIds;

    void loadFines() {
        String gibddErrorText = "";
        if (titleResId > 0) {
            gibddErrorText = getString(titleResId);
        }
        String gisErrorText = "";
        String carErrorText = carError;

        int carSlot;
        Context appContext = getApplicationContext();
        savedCarCount = FinesRepository.getCarCount(appContext);
        Intent intent = getIntent();
        carAlreadySaved = intent.getBooleanExtra("alreadySavedCar", false);
        // Example: with 3 saved cars, a new car that is not saved yet gets slot 3, one past the
        // last index. Once saved, alreadySavedCar is true and the count is 4, so the slot is 3
        // again.
        if (carIndex == -1) {
            carSlot = carAlreadySaved ? savedCarCount - 1 : savedCarCount;
        } else {
            carSlot = FinesRepository.findCarIndex(appContext, carIndex);
        }
        newCarMode = !isDriverOnly && carIndex == -1;
        // The stored identity is updated only for an existing car whose slot lies inside the
        // stored range.
        if (!isDriverOnly && carIndex != -1 && carSlot < savedCarCount) {
            FinesRepository.saveCarIdentity(appContext, carSlot, carRegistration, carRegion, carCertificate);
        }
        carFines = new ArrayList<>();
        ArrayList<MyFineInfo> unpaidFines = new ArrayList<>();
        notPaidFines = new ArrayList<>();

        // When a car error comes in for an existing car, the JSON cached for that slot is loaded
        // so any earlier results can still be shown.
        if (!StringUtils.isEmpty(carErrorText) && carIndex != -1) {
            cachedCarJson = FinesRepository.getCachedCarJson(appContext, carSlot);
        }
        if (!StringUtils.isEmpty(cachedCarJson)) {
            try {
                JSONObject carJson = new JSONObject(cachedCarJson);
                String status = carJson.getString("status");
                // A status other than "ok" replaces carErrorText with the server's error text, and
                // no fines are parsed.
                if (!"ok".equals(status)) {
                    carErrorText = carJson.optString("error_text");
                } else {
                    int finesCount = carJson.getInt("count");
                    if (StringUtils.isEmpty(gibddErrorText)) {
                        gibddErrorText = carJson.optString("gibdd_error");
                    }
                    int gisErrorCode = carJson.optInt("gis_error_code");
                    // optInt gives 0 when the code is absent, so only a non-zero code builds a
                    // message and logs it to Crashlytics.
                    if (gisErrorCode != 0) {
                        gisErrorText = getString(R.string.my_fines_gis_error, gisErrorCode);
                        Crashlytics.logException(new Exception("Gis error: " + gisErrorText));
                    }
                    if (finesCount > 0) {
                        JSONArray fines = carJson.getJSONArray("fines");
                        // The loop follows "count", not the array length. A count above the array
                        // size ends in a JSONException and the bad-format text.
                        for (int i = 0; i < finesCount; i++) {
                            JSONObject fine = fines.getJSONObject(i);
                            String fineDate = null;
                            String fineTime = null;
                            String orderDate = null;
                            long fineTimestamp = fine.optLong("fine_date");
                            // Timestamps are in seconds, and 0 (or a missing field) leaves that
                            // date or time null.
                            if (fineTimestamp != 0) {
                                Calendar fineCalendar = toCalendar(fineTimestamp);
                                fineDate = DateFormat.format("dd.MM.yyyy", fineCalendar).toString();
                                fineTime = DateFormat.format("kk:mm", fineCalendar).toString();
                            }
                            long orderTimestamp = fine.optLong("order_date");
                            if (orderTimestamp != 0) {
                                orderDate = DateFormat.format("dd.MM.yyyy", toCalendar(orderTimestamp)).toString();
                            }
                            CarFineInfo fineInfo = new CarFineInfo(fineDate, fineTime, orderDate, fine);
                            carFines.add(fineInfo);
                            // One fine can land in unpaidFines, notPaidFines, both, or neither,
                            // depending on its own flags.
                            if (fineInfo.isUnpaid()) {
                                unpaidFines.add(fineInfo);
                            }
                            if (fineInfo.isNotPaid()) {
                                notPaidFines.add(fineInfo);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // Fines parsed before the exception stay in the lists; only the error text
                // changes.
                carErrorText = getString(R.string.bad_json_format);
                e.printStackTrace();
            }
        }

        if (newCarMode) {
            // The new car is added once; the extra on the intent stops a recreated activity from
            // adding it again. Example: with savedCarCount 3, the default name is formatted with
            // 4.
            if (!carAlreadySaved) {
                String carName = getString(R.string.my_fines_car_default_name, savedCarCount + 1);
                FinesRepository.addCar(appContext, new MyFinesCar(carName, carRegistration, carRegion, carCertificate));
                intent.putExtra("alreadySavedCar", true);
            }
        }

        String driverError = this.driverError;

        // Driver fines go into carFines and notPaidFines, but never into unpaidFines.
        if (!StringUtils.isEmpty(cachedDriverJson)) {
            try {
                JSONObject driverJson = new JSONObject(cachedDriverJson);
                String status = driverJson.getString("status");
                if (!"ok".equals(status)) {
                    driverError = driverJson.optString("error_text");
                } else {
                    int finesCount = driverJson.getInt("count");
                    if (finesCount > 0) {
                        JSONArray fines = driverJson.getJSONArray("fines");
                        for (int i = 0; i < finesCount; i++) {
                            JSONObject fine = fines.getJSONObject(i);
                            String fineDate = null;
                            String fineTime = null;
                            String orderDate = null;
                            long fineTimestamp = fine.optLong("fine_date");
                            if (fineTimestamp != 0) {
                                Calendar fineCalendar = toCalendar(fineTimestamp);
                                fineDate = DateFormat.format("dd.MM.yyyy", fineCalendar).toString();
                                fineTime = DateFormat.format("kk:mm", fineCalendar).toString();
                            }
                            long orderTimestamp = fine.optLong("order_date");
                            if (orderTimestamp != 0) {
                                orderDate = DateFormat.format("dd.MM.yyyy", toCalendar(orderTimestamp)).toString();
                            }
                            MyFineInfo fineInfo = new MyFineInfo(fineDate, fineTime, orderDate, fine);
                            carFines.add(fineInfo);
                            notPaidFines.add(fineInfo);
                        }
                    }
                }
            } catch (JSONException e) {
                driverError = getString(R.string.bad_json_format);
                e.printStackTrace();
            }

        }

        boolean promptLicense = !StringUtils.isEmpty(driverLicense);
        // A driver is saved only when a license is present and this intent has not saved one yet;
        // savedDriverCount is set only on this path.
        if (promptLicense && !intent.getBooleanExtra("alreadySavedDriver", false)) {
            savedDriverCount = FinesRepository.getDriverCount(appContext);
            String driverName = getString(R.string.my_fines_driver_default_name, savedDriverCount + 1);
            FinesRepository.addDriver(appContext, new MyFinesDriver(driverName, driverLicense));
            if (StringUtils.isEmpty(driverError)) {
                FinesRepository.saveDriverFines(appContext, cachedDriverJson, !StringUtils.isEmpty(driverError), savedDriverCount);
            }
            intent.putExtra("alreadySavedDriver", true);
        }

        // Car results are stored only when there is no car error. The two flags record whether gis
        // or gibdd errors came with them.
        if (StringUtils.isEmpty(carErrorText)) {
            FinesRepository.saveCarFines(appContext, cachedCarJson, !StringUtils.isEmpty(gisErrorText), !StringUtils.isEmpty(gibddErrorText), carSlot);
        }

        Analytics.logFinesSummary(gibddErrorText, gisErrorText, carErrorText,
                getCacheAge(FinesRepository.getCachedCarTime(appContext, carSlot)),
                getCacheAge(FinesRepository.getCachedDriverTime(appContext, carSlot)),
                unpaidFines.size(), notPaidFines.size(), carRegistration, carRegion, carCertificate);
        fineParams = FinesHelper.buildFineParams(appContext, gibddErrorText, pageMode, ownerFirstName, ownerLastName, gisErrorText, carErrorText,
                carSlot, carFines, unpaidFines, notPaidFines, carRegistration, carRegion, carCertificate, driverLicense, carId, cachedCarJson);
        // The check time is saved only when there is no gibdd error text.
        if (StringUtils.isEmpty(gibddErrorText)) {
            saveCheckTime(appContext, carRegistration, carRegion, carCertificate);
        }
        // A gis error is shown in the driver error slot and replaces any driver error already
        // there.
        if (!StringUtils.isEmpty(gisErrorText)) {
            driverError = gisErrorText;
        }
        // A car error with no gibdd error swaps unpaidFines for FinesCache's fines for carId. The
        // car error moves to the driver slot unless that slot already has text, and is then
        // cleared.
        if (!StringUtils.isEmpty(carErrorText) && StringUtils.isEmpty(gibddErrorText)) {
            unpaidFines = FinesCache.getCachedFines(appContext, carId);
            driverError = !StringUtils.isEmpty(driverError) ? driverError : carErrorText;
            carErrorText = "";
        }

        // The strict pass lets a restored selection outrank the decree marks.
        updateCheckedStates(appContext, carFines, notPaidFines, true);
        // The check time comes from the first unpaid entry, cast to CarFineInfo; it is 0 when the
        // list is empty.
        long checkTime = unpaidFines.size() != 0 ? ((CarFineInfo) unpaidFines.get(0)).getCheckTime() : 0L;
        pagerAdapter = new FinesPagerAdapter(this, getSupportFragmentManager(), carFines, unpaidFines, notPaidFines,
                gibddErrorText, driverError, carErrorText, carSlot, checkTime);
        titleText = "";
        // A new car with a license, a new car alone, a license alone, or else the stored car's
        // title.
        if (newCarMode && promptLicense) {
            titleText = "Штрафы на авто и водителя";
        } else if (newCarMode) {
            titleText = "Штрафы на авто";
        } else if (promptLicense) {
            titleText = "Штрафы на водителя";
        } else {
            titleText = "Штрафы: " + FinesRepository.getCarSummary(getApplicationContext(), carSlot).getTitle();
        }
        if (carFines != null && carFines.size() > 0) {
            Analytics.logFinesFound(getScreenTitle());
        }

        if (notPaidFines != null && notPaidFines.size() > 0) {
            // Only the first fine with a non-empty gis id triggers the log and the poll; break
            // keeps it to one per load.
            for (MyFineInfo fine : notPaidFines) {
                if (!StringUtils.isEmpty(fine.getGisId())) {
                    Analytics.logGisFines(getScreenTitle());
                    PollNotPayActivity.showPoll(pollState);
                    break;
                }
            }
        }

    }

    void setupViews() {
        setScreenTitle(getScreenTitle());

        titleView.setText(titleText);
        a(toolbar);
        b().a(true);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.white));
        tabLayout.setViewPager(viewPager);
        Analytics.logEvent(AnalyticsScreen.CheckFines, AnalyticsAction.Action);
        setResult(RESULT_OK);
    }

    private String getCacheAge(long cacheTime) {
        // The age is returned in whole seconds as text. Example: a cache saved 90,500 ms ago gives
        // "90"; a time of 0 gives "No cache".
        return cacheTime == 0 ? "No cache" : (System.currentTimeMillis() - cacheTime) / 1000 + "";
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:

                // The first home tap on a new car opens the naming dialog and consumes the event;
                // the next tap goes to the base handler.
                if (newCarMode && !nameDialogShown) {
                    showNameCarDialog();
                    nameDialogShown = true;
                    result = true;
                } else {
                    result = super.onOptionsItemSelected(item);
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        if (newCarMode && !nameDialogShown) {
            showNameCarDialog();
            nameDialogShown = true;
        } else {
            super.onBackPressed();
        }
    }

    private void showNameCarDialog() {
        if (newCarMode) {
            NameCarDialogFragment fragment = new NameCarDialogFragment();
            Bundle dialogArgs = new Bundle();
            // dialogType is 0 without a license and 2 with one. savedDriverCount stays 0 when no
            // driver was added during this load.
            dialogArgs.putInt("dialogType", StringUtils.isEmpty(driverLicense) ? 0 : 2);
            dialogArgs.putInt("carIndex", savedCarCount);
            dialogArgs.putInt("driverIndex", savedDriverCount);
            fragment.setArguments(dialogArgs);
            fragment.show(getSupportFragmentManager(), "MyFinesNameCarFragment");
        }
    }

    private static void saveCheckTime(Context c, String registration, String region, String certificate) {
        long nowTime = Calendar.getInstance().getTimeInMillis();
        SharedPreferences cache = c.getSharedPreferences("mfrf", 0);
        // commit writes synchronously and stores the current time under the key for this plate,
        // region and certificate.
        cache.edit().putLong(buildCacheKey(registration, region, certificate), nowTime).commit();
    }

    public static boolean wasCheckedRecently(Context c, String registration, String region, String certificate) {
        long checkTime = c.getSharedPreferences("mfrf", 0).getLong(buildCacheKey(registration, region, certificate), 0);
        // Returns true once any check time has been saved for the triple, however long ago.
        return checkTime != 0;
    }

    private static String buildCacheKey(String registration, String region, String certificate) {
        // Example: "A123BC", "77" and "99XX" give "lsc_a123bc_77_99xx".
        return ("lsc_" + registration + "_" + region + "_" + certificate).toLowerCase();
    }

    private Calendar toCalendar(long fineTimestamp) {
        Calendar fineTime = Calendar.getInstance();
        SimpleTimeZone tz = AppSettings.getTimeZone(getApplicationContext());
        if (tz != null) {
            fineTime.setTimeZone(tz);
        }
        // Seconds are turned into milliseconds. The app's time zone is used when one is set,
        // otherwise the device default.
        fineTime.setTimeInMillis(fineTimestamp * 1000);
        return fineTime;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.support:
                FinesHelper.sendSupportRequest(this, fineParams, "Список штрафов авто (и ВУ)");
                // Sets a flag that the next onResume clears.
                supportRequested = true;
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (supportRequested) {
            // The flag is cleared before acting, so each support request is handled only once.
            supportRequested = false;
            g();
        }
    }

    public void onEvent(CarEditEvent event) {
        // Edits take effect only after loadFines has built fineParams. The certificate is kept as
        // it was.
        if (fineParams != null) {
            carRegistration = event.getRegistration();
            carRegion = event.getRegion();
            FinesHelper.updateFineParams(fineParams, event.getRegistration(), event.getRegion(), carCertificate);
            FinesRepository.updateCarIdentity(getApplicationContext(), carIndex, carRegistration, carRegion, carCertificate);
        }
    }


    @Override
    public HashMap<String, String> getFineParams() {
        return fineParams;
    }
}
