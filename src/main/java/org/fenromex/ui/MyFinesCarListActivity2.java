/*
 * Shows the traffic fines for one stored car, and optionally a driver's license, and lets the user
 * request a fresh check. onCreate stores a new car and driver in FinesStorage, picks the car's
 * index and title, and registers for events. initContent then either reuses a CarAndDriverInfo,
 * shows a stored error, or starts loading. Loading goes through CarViewModel into applyCarData,
 * which parses car and driver JSON into fines and mounts the list fragment and, for stale data,
 * the request form. onGibddResult later rebuilds fines from a check result. Views must be bound
 * before initContent, since they are used without null checks.
 */
package main.java.org.fenromex.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.uxcam.UXCam;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.SimpleTimeZone;

import org.fenromex.ui.activity.ActivityTechWorksAbstract;
import main.java.org.fenromex.data.GibddError;
import main.java.org.fenromex.data.items.CarFineInfo;
import main.java.org.fenromex.data.items.DocInfoFines;
import org.fenromex.data.items.fine.MyFineInfo;
import main.java.org.fenromex.data.items.MyFinesCar;
import main.java.org.fenromex.data.items.MyFinesDriver;
import main.java.org.fenromex.data.model.CarViewModel;
import main.java.org.fenromex.data.model.GibddWorkingModel;
import main.java.org.fenromex.data.model.item.CarAndDriverInfo;
import main.java.org.fenromex.ui.fragments.MyFinesListTabFragment;

import common.Analytics;
import o.CarNumberEvent;
import o.DeviceUtils;
import o.FinesChangedEvent;
import o.FinesStorage;
import o.FinesTabListener;
import o.GibddPresenter;
import o.GibddResultListener;
import o.MyFinesNameCarFragment;
import o.MyFinesRequestCarForm2;
import common.RateFormatter;
import o.RequestCarFormFactory;
import app.core.StringUtils;
import o.SupportHelper;
import de.greenrobot.event.EventBus;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import o.jx;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.fenromex.R;

/**
 * Serves as click listener for the reload and support buttons, as receiver of check results
 * through onGibddResult, and as listener for tab changes from the fines list and request form.
 */
public class MyFinesCarListActivity2 extends ActivityTechWorksAbstract implements View.OnClickListener, GibddResultListener, FinesTabListener {
    
    Toolbar toolbar;
    public MyFinesRequestCarForm2 requestForm;
    TextView titleView;
    ImageButton reloadButton;
    
    TextView carTitleView;
    TextView stsView;
    
    View contentView;
    View resultView;
    View techWorksView;
    
    TextView errorTitleView;
    TextView errorTextView;
    View errorContainer;
    public View requestContainer;
    
    /**
     * Read by onCreate before this class assigns them; when sts is set but the plate is
     * incomplete, onCreate refills series and number from the stored car.
     */
    String carSeries, carNumber, sts;
    String driverLicense;
    String extraDocument;
    
    private Context appContext;
    /**
     * Set once in onCreate; drives the title and whether back or up first offers the car-naming
     * dialog.
     */
    private boolean isNewCar;
    String carName;
    /**
     * Equals the driver count before this driver was added, so it is the new driver's position; it
     * is passed on to the naming dialog.
     */
    private int driverIndex;
    /**
     * Makes sure the naming dialog is offered at most once, so a second back or up press leaves
     * the screen.
     */
    boolean dialogShown;
    String extraInfo;
    boolean isSavedCarNew;
    GibddPresenter presenter;
    
    /**
     * Replaced by applyCarData; onGibddResult may instead edit it in place, removing entries
     * through an iterator.
     */
    public ArrayList<MyFineInfo> fines;
    
    CarAndDriverInfo carAndDriver;
    
    private CarViewModel carViewModel;
    
    private MyFinesCar savedCar;
    private boolean driverSaved;
    
    /**
     * Support data sent with support emails and returned by getSupportData; rebuilt in onCreate,
     * applyCarData and onGibddResult, and patched by onEvent.
     */
    private HashMap dataMap;
    
    private String titleText;
    public MyFinesListTabFragment tabFragment;
    /**
     * Set when an email client is opened; onResume clears it and runs checkTechWorks once on
     * return.
     */
    private boolean pendingRefresh;
    /**
     * Captured once in onCreate and only handed to the request form, so later connectivity changes
     * are not seen here.
     */
    private boolean noNetwork = false;
    
    @Override
    protected boolean isHomeUpEnabled() {
        return true;
    }
    
    /**
     * -1 means no saved-car position was chosen; any other value is looked up with
     * FinesStorage.getCarIndex.
     */
    int savedCarIndex = -1;
    /**
     * Position of the car in FinesStorage, used for every car read and write and passed to the
     * naming dialog and request form.
     */
    public int carIndex = -1;
    public boolean responseReceived = false;
    /**
     * 0 means not yet asked; the GibddWorkingModel observer sets 1 for true or null and 2 for
     * false.
     */
    int gibddStatus = 0;
    String errorMessage = "";
    /**
     * Last non-empty car JSON seen by applyCarData; onGibddResult parses it instead when a check
     * fails.
     */
    String lastRawJson = "";
    /**
     * Seconds, taken from last_gibdd_update; multiplied by 1000 for the recency test and passed to
     * the tab fragment with each result.
     */
    long lastUpdateTime = 0;
    
    /**
     * Set by loadCarData and not cleared in this class; onClick uses it to choose between
     * cancelling and refetching or starting a new load.
     */
    boolean isLoading = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        appContext = getApplicationContext();
        
        Analytics.logScreenOpened();
    
        noNetwork = !DeviceUtils.isNetworkAvailable(appContext);
        
        // Car count before any car is added here, used for the index and the default name.
        int savedCarDriver = FinesStorage.getCarCount(appContext);
        boolean savedNewCar = getIntent().getBooleanExtra("alreadySavedCar", false);
        // Example: with 3 cars stored and alreadySavedCar false, carIndex becomes 3, the slot the
        // new car is about to take; after it is saved the extra is true, so a recreated activity
        // computes 2 and points at the same car.
        if (carIndex == -1) {
            if (savedCarIndex == -1)
                carIndex = savedNewCar ? (savedCarDriver - 1) : (savedCarDriver);
            else
                carIndex = FinesStorage.getCarIndex(appContext, savedCarIndex);
            
            // A car counts as new only when it did not come from the saved list and was not
            // flagged as a saved new car.
            isNewCar = !isSavedCarNew && savedCarIndex == -1;
        }
        
        // The intent extra keeps a recreated activity from storing the same car twice, because the
        // intent and its extras survive recreation.
        if (isNewCar && !savedNewCar) {
            
            // Example: with 2 cars stored and no name given, the default name is formatted with 3.
            String name = StringUtils.isEmpty(this.carName)
                    ? getString(R.string.my_fines_car_default_name, savedCarDriver + 1)
                    : this.carName;
            
            FinesStorage.addCar(appContext, new MyFinesCar(name, this.carSeries, this.carNumber, this.sts));
            getIntent().putExtra("alreadySavedCar", true);
        }
        
        boolean hasDriver = !StringUtils.isEmpty(driverLicense);
        
        // Same once-only guard as for the car; driverSaved later decides whether driver fines are
        // written to storage.
        if (hasDriver && !getIntent().getBooleanExtra("alreadySavedDriver", false)) {
            driverIndex = FinesStorage.getDriverCount(appContext);
            String driverName = getString(R.string.my_fines_driver_default_name, driverIndex + 1);
            FinesStorage.addDriver(appContext, new MyFinesDriver(driverName, this.driverLicense));
            getIntent().putExtra("alreadySavedDriver", true);
            driverSaved = true;
        }
        // Read after the possible add, so a new car is already at carIndex.
        savedCar = FinesStorage.getCar(appContext, carIndex);
        
        // Empty stored values are turned back into null so the header hides them instead of
        // showing blanks.
        if (sts != null && (carSeries == null || carNumber == null)) {
            carSeries = savedCar.getSeries();
            carNumber = savedCar.getNumber();
            if (carSeries.equals("") || carNumber.equals("")) {
                carSeries = null;
                carNumber = null;
            }
        }
        // The three fixed titles cover new car, driver or both; an existing car without a driver
        // shows its stored name.
        titleText = "";
        if (isNewCar && hasDriver)
            titleText = "Штрафы на авто и водителя";
        else if (isNewCar)
            titleText = "Штрафы на авто";
        else if (hasDriver)
            titleText = "Штрафы на водителя";
        else
            titleText = savedCar.getName();
        // Placeholder support data that already holds the documents, so support can be reached
        // before any result arrives.
        dataMap = SupportHelper.buildSupportData("", 0, "", "", "", new ArrayList<>(), carSeries, carNumber, sts, driverLicense, "", "");
        
        // Paired with the matching call in onDestroy.
        MyFinesListTabFragment.eventBus.a(this);
    }
    
    /**
     * ViewModelProvider returns the same CarViewModel for this activity each time, and observe
     * adds another observer to the LiveData that loadCarInfo returns. Documents are read from the
     * intent extras, not the fields. A null result is turned into the service-unavailable error.
     */
    private void loadCarData(boolean force) {
        isLoading = true;
        carViewModel = new ViewModelProvider(this).get(CarViewModel.class);
        carViewModel.loadCarInfo(getIntent().getStringExtra("sts"), getIntent().getStringExtra("driverLicense"), force).observe(this, new Observer<CarAndDriverInfo>() {
            @Override
            public void onChanged(@Nullable CarAndDriverInfo data) {
                carAndDriver = data;
                if (data != null)
                    applyCarData();
                else {
                    errorMessage = getString(R.string.service_unavailable);
                    showNetworkError();
                }
            }
        });
    }
    
    /**
     * The state is 1 after a successful check and 2 after a failed one, as onGibddResult sends;
     * the text is used for errors only.
     */
    public void refreshTab(int state, String text) {
        if (tabFragment != null)
            tabFragment.showResult(state, text, lastUpdateTime);
    }
    
    /**
     * Re-applies the fragment's own stored status code, used when the request form is closed with
     * back.
     */
    public void reloadTab() {
        if (tabFragment != null)
            tabFragment.setGibddStatus(tabFragment.gibddStatusCode);
    }
    
    /**
     * An empty message is treated as service unavailable. The two known resource strings are
     * matched by text and get their own title and description; any other message is shown as the
     * description under the generic title.
     */
    public void showNetworkError() {
        if (StringUtils.isEmpty(errorMessage))
            errorMessage = getString(R.string.service_unavailable);
        
        contentView.setVisibility(View.GONE);
        errorContainer.setVisibility(View.VISIBLE);
        if (errorMessage.equals(getString(R.string.service_unavailable))) {
            setErrorTexts(getString(R.string.NetworkMistakeTitle), getString(R.string.NetworkMistakeDescCommon));
        }
        else if (errorMessage.equals(getString(R.string.server_unavailable))) {
            setErrorTexts(getString(R.string.NetworkMistakeTitleNet), getString(R.string.NetworkMistakeDescNet));
        }
        else {
            setErrorTexts(getString(R.string.NetworkMistakeTitle), errorMessage);
        }
    }
    
    private void setErrorTexts(String title, String text) {
        errorTitleView.setText(title);
        errorTextView.setText(text);
    }
    
    @Override
    protected void onDestroy() {
        // Unregisters before the parent teardown, matching the registration in onCreate.
        MyFinesListTabFragment.eventBus.b(this);
        super.onDestroy();
    }
    
    public String getScreenTitle() {
        return "Штрафы на авто";
    }
    
    boolean isRecentData = false;
    
    /**
     * Car results go through recency filtering and driver results do not. The view state is then
     * chosen in order: still loading keeps progress, no errors shows results, and otherwise shows
     * the car error or, if none, the driver error.
     */
    private void applyCarData() {
        String carRaw = "";
        String carError = "";
        String driverRaw = "";
        String driverError = "";
        if (carAndDriver != null) {
            if (carAndDriver.getCarResult() != null) {
                carError = carAndDriver.getCarResult().getError();
                carRaw = carAndDriver.getCarResult().getJson();
            }
            if (carAndDriver.getDriverResult() != null) {
                driverError = carAndDriver.getDriverResult().getError();
                driverRaw = carAndDriver.getDriverResult().getJson();
            }
        }
        // Always a new list, so fines from an earlier call are dropped even when carRaw is empty.
        fines = new ArrayList<>();
        String gisErrorText = "";
        // An empty car result leaves lastRawJson unchanged, so a failed check can still fall back
        // to the previous data.
        if (!StringUtils.isEmpty(carRaw)) {
            lastRawJson = carRaw;
            try {
                JSONObject json = new JSONObject(carRaw);
                if ("ok".equals(json.getString("status"))) {
                    
                    // optLong yields 0 when the field is missing, which makes the data count as
                    // old.
                    lastUpdateTime = json.optLong("last_gibdd_update");
    
                    // data counts as recent when it was updated within the last day
                    isRecentData = Math.abs(System.currentTimeMillis() - lastUpdateTime * 1000) < 24 * 60 * 60 * 1000;
                    
                    
                    int count = json.getInt("count");
                    // A non-zero code is still treated as a successful parse; it only fills the
                    // GIS error text and is logged to Crashlytics.
                    int gisErrorCode = json.optInt("gis_error_code");
                    if (gisErrorCode != 0) {
                        gisErrorText = getString(R.string.my_fines_gis_error_params, String.valueOf(gisErrorCode));
                        Crashlytics.logException(new Exception("Gis error: " + gisErrorText));
                    }
                    if (count > 0) {
                        JSONArray jsonArray = json.getJSONArray("fines");
                        JSONObject statuses = json.optJSONObject("statuses");
                        // Runs count times, reading entries from the fines array by position.
                        for (int i = 0; i < count; i++) {
                            JSONObject r = jsonArray.getJSONObject(i);
                            // Dates arrive as epoch seconds; 0 means absent and leaves the date
                            // and time strings null.
                            long fineTime = r.optLong("fine_date");
                            String fineDate = null, fineTimeString = null;
                            if (fineTime != 0) {
                                Calendar date = getCalendarFor(fineTime);
                                fineDate = DateFormat.format("dd.MM.yyyy", date).toString();
                                fineTimeString = DateFormat.format("kk:mm", date).toString();
                            }
                            long decreeTime = r.optLong("order_date");
                            String decreeDate = null;
                            if (decreeTime != 0) {
                                decreeDate = DateFormat.format("dd.MM.yyyy", getCalendarFor(decreeTime)).toString();
                            }
                            CarFineInfo fine = new CarFineInfo(fineDate, fineTimeString, decreeDate, r, statuses);
                            // Type "2" marks the car document; the document info is attached only
                            // when both sts and a license are present.
                            attachDocInfo(fine, "2", this.sts);
                            // GIS fines are always kept. GIBDD fines are kept only when the data
                            // is recent and the fine is not paid-accepted, so old data shows GIS
                            // fines alone.
                            if (fine.isGis())
                                fines.add(fine);
                            else if (isRecentData && fine.isGibdd() && !fine.isPaidAccepted())
                                fines.add(fine);
                        }
                    }
                }
                else {
                    // A non-ok status turns the server's error_text into the car error, which
                    // later routes to the error view.
                    carError = json.optString("error_text");
                }
            }
            catch (JSONException e) {
                carError = getString(R.string.bad_json_format);
                e.printStackTrace();
            }
            
        }
        // Analytics run only on recent car data; the driver fines added below are not part of this
        // call.
        if (isRecentData)
            sendAnalytics(fines);
        
        // Driver fines are all kept without the recency filter and tagged with document type "1".
        if (!StringUtils.isEmpty(driverRaw)) {
            try {
                JSONObject json = new JSONObject(driverRaw);
                if ("ok".equals(json.getString("status"))) {
                    int count = json.getInt("count");
                    if (count > 0) {
                        JSONArray jsonArray = json.getJSONArray("fines");
                        JSONObject statuses = json.optJSONObject("statuses");
                        for (int i = 0; i < count; i++) {
                            JSONObject r = jsonArray.getJSONObject(i);
                            long fineTime = r.optLong("fine_date");
                            String fineDate = null, fineTimeString = null;
                            if (fineTime != 0) {
                                Calendar date = getCalendarFor(fineTime);
                                fineDate = DateFormat.format("dd.MM.yyyy", date).toString();
                                fineTimeString = DateFormat.format("kk:mm", date).toString();
                            }
                            long decreeTime = r.optLong("order_date");
                            String decreeDate = null;
                            if (decreeTime != 0) {
                                decreeDate = DateFormat.format("dd.MM.yyyy", getCalendarFor(decreeTime)).toString();
                            }
                            MyFineInfo fine = new MyFineInfo(fineDate, fineTimeString, decreeDate, r, statuses);
                            attachDocInfo(fine, "1", driverLicense);
                            fines.add(fine);
                        }
                    }
                }
                else {
                    driverError = json.optString("error_text");
                }
            }
            catch (JSONException e) {
                driverError = getString(R.string.bad_json_format);
                e.printStackTrace();
            }
        }
        
        // True when any unpaid fine is missing data according to needsAttention; the first match
        // is logged and the scan stops.
        boolean showPoll = false;
        
        for (MyFineInfo fine : fines) {
            if (!fine.isPaidAccepted() && needsAttention(fine)) {
                showPoll = true;
                Analytics.logIncompleteFine();
                break;
            }
        }
        
        
        // Called once on every pass through this method, before the view state is chosen.
        jx.a(this).a("Show fines form");
        
        // Rebuilt with the parsed state so support messages carry the fines, errors and raw car
        // JSON.
        dataMap = SupportHelper.buildSupportData("", 0, "", gisErrorText, carError, fines, carSeries, carNumber, sts, driverLicense, extraInfo, carRaw);
    
        // One entry per document present: the car with its plate when sts is set, and the license
        // when one is set.
        ArrayList<DocInfoFines> docs = new ArrayList<>();
        if (!StringUtils.isEmpty(sts))
        {
            docs.add(new DocInfoFines("2", sts, "", "", carSeries, carNumber));
        }
    
        if (!StringUtils.isEmpty(this.driverLicense)) {
            docs.add( new DocInfoFines("1", this.driverLicense, "", "", "", ""));
        }

        // A placeholder result marked as loading only shows progress; the observed LiveData calls
        // back again with real data.
        if(carAndDriver != null && carAndDriver.isLoading()) {
            contentView.setVisibility(View.VISIBLE);
            errorContainer.setVisibility(View.GONE);
            return;
        }
        // Both documents succeeded, or had no data; either way results are shown.
        if (StringUtils.isEmpty(carError) && StringUtils.isEmpty(driverError)) {
    
            contentView.setVisibility(View.GONE);
            resultView.setVisibility(View.VISIBLE);
            // The driver error is already known to be empty here, so driver fines are saved
            // whenever this screen added the driver in onCreate.
            if (driverSaved && StringUtils.isEmpty(driverError))
                FinesStorage.saveDriverFines(appContext, driverRaw, !StringUtils.isEmpty(driverError), driverIndex);
            if (StringUtils.isEmpty(carError))
                FinesStorage.saveCarFines(appContext, carRaw, !StringUtils.isEmpty(gisErrorText), true, carIndex);
            Analytics.logFinesShown();
            FragmentManager fm = getSupportFragmentManager();
            Fragment tabFrag = fm.findFragmentByTag("MyFinesListTabFragment");
            // After recreation the fragment is found by tag and reused, so fines from this pass
            // are not pushed into it.
            if(tabFrag == null) {
                if (fines != null && fines.size() > 0) {
                    Analytics.logFinesFound(getScreenTitle());
                    for (MyFineInfo fineInfo : fines) {
                        if (fineInfo.isGis() && !StringUtils.isEmpty(fineInfo.getGisId())) {
                            // Recorded once when any GIS fine has a non-empty GIS id.
                            PollNotPayActivity.recordPollShown(presenter);
                            break;
                        }
                    }
                }
                // The poll flag reaches the fragment only for old data; with recent data no
                // request form is shown.
                tabFragment = MyFinesListTabFragment.newInstance(fines, false, false, false, docs, true, isRecentData, !isRecentData && showPoll);
                fm.beginTransaction().replace(R.id.rootLayout, tabFragment, "MyFinesListTabFragment").commit();
            }
            else {
                tabFragment = (MyFinesListTabFragment) tabFrag;
            }
            // For old data the request form is added unless it already exists; with an unknown
            // status, GibddWorkingModel is asked first and the form is built in its callback.
            if(!isRecentData) {
                Fragment requestFrag = fm.findFragmentByTag("MyFinesRequestCarForm2");
                if (requestFrag == null) {
                    if (gibddStatus == 0) {
                        // Copies showPoll into a variable the anonymous observer can capture.
                        boolean showPollForForm = showPoll;
                        new ViewModelProvider(this).get(GibddWorkingModel.class).getWorking().observe(this, new Observer<Boolean>() {
                            @Override
                            public void onChanged(@Nullable Boolean result) {
                                if(result == null)
                                    gibddStatus = 1;
                                else
                                    gibddStatus = result ? 1 : 2;
                                showRequestForm(showPollForForm, fm);
                            }
                        });
                    } else
                        showRequestForm(showPoll, fm);
                } else {
                    requestForm = (MyFinesRequestCarForm2) requestFrag;
                }
            }
        }
        else {
            // The car error wins when both documents failed.
            errorMessage = !StringUtils.isEmpty(carError) ? carError : driverError;
            showNetworkError();
        }
    }
    
    /**
     * Built from the current carIndex, poll flag, network flag and status; replacing by tag lets
     * applyCarData find it again after recreation.
     */
    private void showRequestForm(boolean showPoll, FragmentManager fm) {
    
    
        requestForm =  RequestCarFormFactory.builder().carIndex(carIndex)
                .showPoll(showPoll)
                .noNetwork(noNetwork)
                .gibddStatus(gibddStatus)
                .build();
        fm.beginTransaction().replace(R.id.frameRequestGibdd, requestForm,
                "MyFinesRequestCarForm2").commit();
    }
    
    /**
     * Only non-GIBDD fines can need attention: one is flagged when its date, article title or
     * description is empty, or when the description begins with the default description text.
     */
    private boolean needsAttention(MyFineInfo fine) {
        return !fine.isGibdd() && (StringUtils.isEmpty(fine.getFineDate()) || StringUtils.isEmpty(fine.getArticleTitle()) || StringUtils.isEmpty(fine.getArticleDescription()) ||
                fine.getArticleDescription().startsWith(getString(R.string.my_fines_def_desc_fines)));
    }
    
    /**
     * Fines get a document only when the screen shows both car and driver, so each fine carries
     * the document it came from.
     */
    private void attachDocInfo(MyFineInfo fine, String type, String docId) {
        if(!StringUtils.isEmpty(sts) && !StringUtils.isEmpty(driverLicense)){
            fine.setDocInfo(new DocInfoFines(type, docId, "", "", "", ""));
        }
    }
    
    /**
     * An existing result is reused: a loading placeholder restarts a non-forced load and a
     * finished one is applied directly. A stored error message is shown again. Otherwise
     * startLoading from the parent runs. The toolbar, title and header are set up after any of
     * these.
     */
    void initContent() {
        if(carAndDriver != null) {
            if(carAndDriver.isLoading())
                loadCarData(false);
            else
                applyCarData();
        } else if(!StringUtils.isEmpty(errorMessage)) {
            showNetworkError();
        }else {
            startLoading();
        }
    
        setScreenName(getScreenTitle());
        
        titleView.setText(titleText);
        updateHeaderInfo();
        
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setResult(Activity.RESULT_OK);
    }
    
    
    
    /**
     * The stsView check guards both views, so carTitleView is expected to exist whenever stsView
     * does. Example: series "X" with number "Y" shows "X Y"; an empty series hides the title even
     * when a number exists.
     */
    private void updateHeaderInfo() {
        if (stsView != null) {
            if(sts == null || sts.equals(""))
                stsView.setVisibility(View.GONE);
            else {
                stsView.setVisibility(View.VISIBLE);
                stsView.setText(RateFormatter.format(appContext, sts, R.string.my_fines_sts_info, R.string.my_fines_sts_info_more));
            }
            
            if(carSeries == null || carSeries.equals(""))
                carTitleView.setVisibility(View.GONE);
            else {
                String title = carSeries;
                carTitleView.setVisibility(View.VISIBLE);
                if(carNumber != null && !carNumber.equals(""))
                    title += " " + carNumber;
                carTitleView.setText(title);
            }
        }
    }
    
    /**
     * For a new car the first up press opens the naming dialog with action 1 and consumes the
     * event. An IllegalStateException from showing the dialog is swallowed, yet dialogShown is
     * still set, so the next press goes up normally.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (isNewCar && !dialogShown) {
                    try {
                        showNameCarDialog(1);
                    }
                    catch (IllegalStateException ignored) {
                        
                    }
                    dialogShown = true;
                    break;
                }
                //noinspection fallthrough
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
    
    /**
     * Back first closes an open request form and resets it to tab 0, then offers naming for a new
     * car once, and only then leaves.
     */
    @Override
    public void onBackPressed() {
        if (requestContainer.getVisibility() == View.VISIBLE) {
            requestContainer.setVisibility(View.GONE);
            if (requestForm != null) {
                requestForm.currentTab = 0;
                requestForm.resetForm();
            }
            reloadTab();
        }
        else if (isNewCar && !dialogShown) {
            showNameCarDialog(1);
            dialogShown = true;
        }
        else {
            super.onBackPressed();
        }
    }
    
    /**
     * A new car asks for a name first with action 3; otherwise the driver request screen opens and
     * this one closes.
     */
    public void requestNameCar() {
        if (isNewCar)
            showNameCarDialog(3);
        else {
            openRequestDriver(this);
        }
    }
    
    /**
     * dialogType is 0 without a license and 2 with one; nothing is shown unless the car is new.
     */
    private void showNameCarDialog(int action) {
        if (isNewCar) {
            MyFinesNameCarFragment nameCarFragment = new MyFinesNameCarFragment();
    
            Bundle bundle = new Bundle();
            bundle.putInt("dialogType", StringUtils.isEmpty(driverLicense) ? 0 : 2);
            bundle.putInt("carIndex", carIndex);
            bundle.putInt("driverIndex", driverIndex);
            bundle.putInt("dialog_action",action);
            nameCarFragment.setArguments(bundle);
    
            nameCarFragment.show(getSupportFragmentManager(), "MyFinesNameCarFragment");
        }
    }
    
    /**
     * Stores the current time in milliseconds under a key built from the documents, in the private
     * "mfrf" preferences; commit writes synchronously.
     */
    private static void saveLastCheck(Context context, String series, String number, String sts) {
        long time = Calendar.getInstance().getTimeInMillis();
        context.getSharedPreferences("mfrf", Context.MODE_PRIVATE)
                .edit().putLong(buildCheckKey(series, number, sts), time).commit();
    }
    
    /**
     * Example: series "AB", number "12", sts "Cd" give "lsc_ab_12_cd"; a null part becomes the
     * text "null".
     */
    private static String buildCheckKey(String series, String number, String sts) {
        return ("lsc_" + series + "_" + number + "_" + sts).toLowerCase();
    }
    
    
    /**
     * Converts epoch seconds to milliseconds, so 1 becomes 1000; the device zone from DeviceUtils
     * is used when present, otherwise the default zone stays.
     */
    private Calendar getCalendarFor(long time) {
        Calendar date = Calendar.getInstance();
        SimpleTimeZone simpleTimeZone = DeviceUtils.getTimeZone(appContext);
        if (simpleTimeZone != null)
            date.setTimeZone(simpleTimeZone);
        date.setTimeInMillis(time * 1000);
        return date;
    }
    
    /**
     * Reload sets a loading placeholder so initContent and applyCarData keep showing progress. If
     * a load was started before, the same view model is cancelled and refetched, reusing its
     * existing observer; otherwise a forced load begins. The error is then cleared and progress
     * shown.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnReload:
                carAndDriver = new CarAndDriverInfo(null, null, true);
                if(isLoading) {
                    carViewModel.cancel();
                    carViewModel.fetchCarAndDriver(getIntent().getStringExtra("sts"), getIntent().getStringExtra("driverLicense"));
                } else
                    loadCarData(true);
                
                errorMessage = "";
                errorContainer.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                break;
            // With an email client, data goes by email and the tech-works check runs when the user
            // returns; without one, the support questions screen receives the same data.
            case R.id.support:
                if(SupportHelper.hasEmailClient(appContext)) {
                    SupportHelper.sendEmail(this, dataMap, "Список штрафов авто (и ВУ)", null, null);
                    pendingRefresh = true;
                }
                else {
                    ActivitySupportQuestions_.intent(this)
                            .setType(1)
                            .setFrom("Список штрафов авто (и ВУ)")
                            .setSupportData(dataMap)
                            .start();
                }
                break;
            
        }
    }
    
    /**
     * Runs the check only once per trip to the email client.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (pendingRefresh) {
            pendingRefresh = false;
            checkTechWorks();
        }
        
    }
    
    @Override
    public HashMap<String, String> getSupportData() {
        return dataMap;
    }
    
    /**
     * Ignored until onCreate has built dataMap. The new plate updates the fields, the support
     * data, the stored car at carIndex and the header.
     */
    public void onEvent(CarNumberEvent event) {
        if (dataMap != null) {
            carSeries = event.getSeries();
            carNumber = event.getNumber();
            SupportHelper.updateCarData(dataMap, event.getSeries(), event.getNumber(), sts);
            FinesStorage.updateCar(getApplicationContext(), carIndex, carSeries, carNumber, sts);
            updateHeaderInfo();
        }
    }
    
    /**
     * Static so other screens can call it; the given activity is finished right after the driver
     * request screen starts.
     */
    public static void openRequestDriver(Activity activity) {
        if (activity != null) {
            ActivityFinesRequestDriver_.intent(activity).setFirstInput(false).setFrom("Нет штрафов").start();
            activity.finish();
        }
    }
    
    /**
     * Hides the other three views; the OK button behaves like back, so an open request form is
     * closed first.
     */
    @Override
    protected void showTechWorks() {
        errorContainer.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);
        techWorksView.setVisibility(View.VISIBLE);
        techWorksView.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        onTechWorksShown();
    }
    
    /**
     * The parent's data load is a non-forced car load.
     */
    @Override
    protected void loadData() {
        loadCarData(false);
    }
    
    // Gibdd Presenter callbacks
    @Override
    public void onGibddResult(String js, String errorText, String requestId, GibddError gibddError, String gibddStat, String carSeries, String carNumber, int tabIndex, boolean isRefresh) {
        responseReceived = true;
        String gibddErrorText = (gibddError != null && gibddError.messageRes > 0) ? getString(gibddError.messageRes) : "";
        String gisErrorText = "";
        String rawJson = js;
        String resultText = errorText;
        boolean noCachedData = false;
        boolean resultError = false;
        if (!StringUtils.isEmpty(errorText) || !StringUtils.isEmpty(gibddErrorText)) {
            // on error fall back to the last car fines received
            if (!StringUtils.isEmpty(lastRawJson)) {
                rawJson = lastRawJson;
            }
            else {
                noCachedData = true;
                Analytics.logNoCachedFines();
            }
            resultError = true;
        }
        
        if (!StringUtils.isEmpty(rawJson)) {
            try {
                JSONObject json = new JSONObject(rawJson);
                if ("ok".equals(json.getString("status"))) {
                    int count = json.getInt("count");
                    // A GIBDD error already known from gibddError takes priority over one in the
                    // JSON.
                    if (StringUtils.isEmpty(gibddErrorText)) {
                        gibddErrorText = json.optString("gibdd_error");
                    }
                    int gisErrorCode = json.optInt("gis_error_code");
                    if (gisErrorCode != 0) {
                        gisErrorText = getString(R.string.GibddMistakeDialogMistakeCode, String.valueOf(gisErrorCode));
                        Crashlytics.logException(new Exception("Gis error: " + gisErrorText));
                    }
                    if (count > 0) {
                        JSONArray jsonArray = json.getJSONArray("fines");
                        JSONObject statuses = json.optJSONObject("statuses");
                        boolean resetOld = false;
                        List<MyFineInfo> oldPaidFines = new ArrayList<>();
                        // Only without a license is fines rebuilt: entries whose isPaidAccepted is
                        // false move into oldPaidFines and are removed, others stay. With a
                        // license, resetOld stays false and the parsed fines are never added, so
                        // the list is unchanged.
                        if (StringUtils.isEmpty(driverLicense)) {
                            if (fines == null) {
                                resetOld = true;
                                fines = new ArrayList<>();
                            }
                            else {
                                try {
                                    Iterator<MyFineInfo> finesIterator = fines.iterator();
                                    while (finesIterator.hasNext()) {
                                        MyFineInfo fine = finesIterator.next();
                                        if (!fine.isPaidAccepted()) {
                                            oldPaidFines.add(fine);
                                            finesIterator.remove();
                                        }
                                    }
                                    resetOld = true;
                                }
                                catch (Exception ex) {
                                    // If the in-place removal throws, the list restarts empty and
                                    // is filled from the new data.
                                    fines = new ArrayList<>();
                                    resetOld = true;
                                }
                            }
                        }
                        for (int i = 0; i < count; i++) {
                            JSONObject r = jsonArray.getJSONObject(i);
                            long fineTime = r.optLong("fine_date");
                            String fineDate = null, fineTimeString = null;
                            if (fineTime != 0) {
                                Calendar date = getCalendarFor(fineTime);
                                fineDate = DateFormat.format("dd.MM.yyyy", date).toString();
                                fineTimeString = DateFormat.format("kk:mm", date).toString();
                            }
                            long decreeTime = r.optLong("order_date");
                            String decreeDate = null;
                            if (decreeTime != 0) {
                                decreeDate = DateFormat.format("dd.MM.yyyy", getCalendarFor(decreeTime)).toString();
                            }
                            CarFineInfo fine = new CarFineInfo(fineDate, fineTimeString, decreeDate, r, statuses);
                            // Same filter as applyCarData except that GIBDD fines are kept without
                            // the recency test.
                            if (resetOld) {
                                if (fine.isGis())
                                    fines.add(fine);
                                else if (fine.isGibdd() && !fine.isPaidAccepted())
                                    fines.add(fine);
                            }
                        }
                        
                        
                        // For each removed fine that needed attention, its counterpart in the new
                        // list is found with indexOf; if that one is now complete, the event is
                        // logged once and the scan stops.
                        if (fines != null && fines.size() > 0 && oldPaidFines != null && oldPaidFines.size() > 0) {
                            for (MyFineInfo oldFine : oldPaidFines) {
                                if (!oldFine.isPaidAccepted() && needsAttention(oldFine)) {
                                    int index = fines.indexOf(oldFine);
                                    if (index != -1) {
                                        try {
                                            if (!needsAttention(fines.get(index))) {
                                                Analytics.logFineInfoCompleted();
                                                break;
                                            }
                                        }
                                        catch (Exception ignored) {
                                            
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                else {
                    resultText = json.optString("error_text");
                }
            }
            catch (JSONException e) {
                resultText = getString(R.string.bad_json_format);
                e.printStackTrace();
                resultError = true;
            }
        }
        else {
            resultError = true;
        }
        
        
        // Local copy shadows the field for the storage calls below.
        Context appContext = getApplicationContext();
        dataMap = SupportHelper.buildSupportData(gibddErrorText, gibddError != null ? gibddError.code : 0, gibddStat, gisErrorText, resultText, fines,
                carSeries, carNumber, sts, driverLicense, requestId, rawJson);
        // The shown error is picked in order: GIBDD error, request error, GIS error, result text,
        // then the default text.
        if (resultError) {
            if (StringUtils.isEmpty(gibddErrorText)) {
                if (!StringUtils.isEmpty(errorText))
                    gibddErrorText = errorText;
                else if (!StringUtils.isEmpty(gisErrorText))
                    gibddErrorText = gisErrorText;
                else if (!StringUtils.isEmpty(resultText))
                    gibddErrorText = resultText;
                else
                    gibddErrorText = getString(R.string.GibddMistakeDialogDefText);
            }
            refreshTab(2, gibddErrorText);
        }
        else if (tabIndex != 2) {
            refreshTab(1, "");
            if (StringUtils.isEmpty(resultText))
                FinesStorage.saveCarFines(appContext, rawJson, !StringUtils.isEmpty(gisErrorText), !StringUtils.isEmpty(gibddErrorText), carIndex);
            if (StringUtils.isEmpty(gibddErrorText))
                saveLastCheck(appContext, this.carSeries, this.carNumber, sts);
            UXCam.addTagWithProperties("Проверили по ГИБДД");
        }
        
        
        
        // Called for every result, error or not.
        sendAnalytics(fines);

        tabFragment.updateFines(fines);

        if (fines != null) {
            for (MyFineInfo fine : fines) {
                if (!fine.isGis() && fine.isGibdd()) {
                    UXCam.addTagWithProperties("Штраф только в ГИБДД");
                    break;
                }
            }
        }
    
    
        // Posted to the default EventBus with the current list after every result.
        EventBus.getDefault().post(new FinesChangedEvent(fines));
        
        
        // Results with no cached data skip these outcome events; that case was logged earlier.
        if (!noCachedData) {
            if (resultError)
                if (isRefresh)
                    Analytics.logRefreshError();
                else
                    Analytics.logRequestError();
            else {
                if (isRefresh)
                    Analytics.logRefreshSuccess();
                else
                    Analytics.logRequestSuccess();
            }
        }
    }
    
    /**
     * With selectTab the tab is refreshed with the given mode as its state; otherwise only the
     * fragment's current index moves.
     */
    @Override
    public void onTabChanged(int mode, boolean selectTab) {
        if (selectTab)
            refreshTab(mode, "");
        else if (tabFragment != null)
            tabFragment.setCurrentIndex(mode);
    }
    
    /**
     * Index 0 hides the form. Any other index shows it: 4 shows a mistake message that includes
     * sts when set, 7 shows a title message, and others the default. The tab's gibddState is reset
     * only when a form exists.
     */
    @Override
    public void onRequestTabChanged(int requestTabIndex) {
        if(requestContainer != null) {
            if (requestTabIndex == 0) {
                requestContainer.setVisibility(View.GONE);
                if (requestForm != null)
                    requestForm.currentTab = 0;
            } else {
                requestContainer.setVisibility(View.VISIBLE);
                Analytics.logRequestFormShown();
                if (requestForm != null) {
                    switch (requestTabIndex) {
                        case 4:
                            if (StringUtils.isEmpty(sts))
                                requestForm.setMessage(appContext.getString(R.string.request2WithNumberMistake));
                            else
                                requestForm.setMessage(appContext.getString(R.string.request2WithNumberMistakeFormat, sts));
                            break;
                        case 7:
                            requestForm.setMessage(appContext.getString(R.string.request2WithNumberTitle));
                            break;
                        default:
                            requestForm.showDefaultMessage();
                            break;
                    }
        
                    if (tabFragment != null)
                        tabFragment.gibddState = 0;
                }
            }
        }
    }


    /**
     * onlyGibdd starts true for a non-empty list and turns false on any fine that is not
     * GIBDD-only; hasNonGisFines is set by any GIBDD-only fine. The decree check logs when decree
     * date plus 6 days is not before now: a decree 3 days ago gives a moment 3 days ahead, so it
     * is logged. A missing or unparsable date throws and is skipped.
     */
    public void sendAnalytics(List<MyFineInfo> finesList){
        boolean hasNonGisFines = false;
        boolean onlyGibdd = false;
        // the decree date check is reported once per list
        boolean oldFineLogged = false;
        if(finesList.size() > 0) {
            onlyGibdd = true;
            for (MyFineInfo fine : finesList) {
                if (fine.isGibdd() && !fine.isGis()) {
                    hasNonGisFines = true;
                    if (!oldFineLogged) {
                        try {
                            DateTime decreeDate = DateTimeFormat.forPattern("dd.MM.yyyy").parseDateTime(fine.getDecreeDate());
                            if (decreeDate != null && !decreeDate.plusDays(6).isBeforeNow()) {
                                Analytics.logOldGibddFine();
                                oldFineLogged = true;
                            }
                        } catch (Exception ignored){
    
                        }
                    }
                } else {
                    onlyGibdd = false;
                }
            }
        }

        if(hasNonGisFines)
            Analytics.logGibddOnlyFine();
        if(onlyGibdd)
            Analytics.logAllFinesGibddOnly();
    }
}
