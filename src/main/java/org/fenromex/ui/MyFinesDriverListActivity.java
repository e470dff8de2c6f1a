/*
 * Shows the list of fines for one driver, registering a new driver on first open and showing
 * either the fines list or an error panel. onCreate needs the extra-backed fields already filled.
 * updateView then runs once the views are bound and chooses between loading the driver, applying
 * restored driver info, checking tech works or parsing rphJson directly. loadDriver feeds each
 * observed DriverInfo into applyDriverInfo, which leads to loadFines or to an error. loadFines
 * parses the JSON into MyFineInfo items for a MyFinesListTabFragment and keeps params current for
 * the support screens. A new driver's first back press shows a naming dialog.
 */
package main.java.org.fenromex.ui;

import android.app.Activity;
import android.app.NotificationManager;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.SimpleTimeZone;

import org.fenromex.ui.activity.ActivityTechWorksAbstract;
import main.java.org.fenromex.data.items.DocInfoFines;
import org.fenromex.data.items.fine.MyFineInfo;
import main.java.org.fenromex.data.items.MyFinesDriver;
import main.java.org.fenromex.data.model.DriverViewModel;
import main.java.org.fenromex.data.model.item.DriverInfo;
import main.java.org.fenromex.ui.fragments.MyFinesListTabFragment;

import common.AppPreferences;
import common.DriverStorage;
import common.PollHelper;
import common.FineListParams;
import common.MyFinesNameCarFragment;
import common.StatsTracker;
import common.RateFormatter;
import common.SupportHelper;
import app.core.StringUtils;
import common.EventLogger;
import common.DataObserver;
import common.ViewModelLookup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.fenromex.R;

public class MyFinesDriverListActivity extends ActivityTechWorksAbstract implements View.OnClickListener, FineListParams {

    /**
     * Assigned by the subclass before onCreate; passed to PollNotPayActivity when a GIS fine with
     * an id is shown.
     */
    PollHelper pollHelper;
    private Context context;
    String driverName;
    /**
     * Raw fines response; when the intent supplies it, no view model is created and updateView
     * parses it directly, otherwise it is filled from DriverInfo.
     */
    String rphJson;

    String driverLicense = "";

    /**
     * Position of the driver in DriverStorage; a value equal to the stored driver count marks a
     * driver that does not exist yet, and -1 stays when no extra is given.
     */
    int driverIndex = -1;
    /**
     * -1 means the screen was not opened from a notification; any other value is cancelled in
     * onCreate and tells the list fragment it came from a notification.
     */
    int notificationId = -1;
    Toolbar toolbar;
    TextView toolbarTitle;

    ImageButton support;
    TextView tvDriverNumber;

    View rootLayout;
    View progressBar;
    View error;
    TextView tvErrorTitle;
    TextView tvErrorDesc;

    View techWorksFrame;

    /**
     * Set once the naming dialog has been shown, so the next back or home press leaves; kept
     * across recreation by the subclass.
     */
    boolean forceBackNavigation;

    DriverInfo driverInfo;
    /**
     * Error text that decides between the fines list and the error panel; empty means no error.
     */
    String anyGisError;

    MyFinesListTabFragment listTabFragment;
    private String title = "Штрафы на водителя";
    private boolean isNewDriver = false;
    /**
     * Driver count read in onCreate, which is also the index a newly added driver receives.
     */
    int newDriverIndex = -1;

    private DriverViewModel viewModel;

    private HashMap params;

    /**
     * Set when the support chat is opened and cleared in onResume, so support messages are
     * refreshed once on return.
     */
    private boolean supportPending;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getApplicationContext();

        StatsTracker.trackDriverFinesScreen();
        // Example: with 2 stored drivers newDriverIndex is 2, so driverIndex 2 marks a new driver
        // while 0 and 1 are existing ones; the count is read before addDriver, so the new driver
        // takes index 2.
        newDriverIndex = DriverStorage.getDriverCount(context);
        isNewDriver = driverIndex == newDriverIndex;
        // The alreadySaved extra is written back into the intent so a recreated activity does not
        // add the same driver twice.
        boolean alreadySaved = getIntent().getBooleanExtra("alreadySaved", false);
        if (isNewDriver && !alreadySaved) {
            if (StringUtils.isEmpty(driverName))
                driverName = getString(R.string.my_fines_driver_default_name, newDriverIndex + 1);
            DriverStorage.addDriver(context, new MyFinesDriver(driverName, driverLicense));
            getIntent().putExtra("alreadySaved", true);
        }
        if (isNewDriver)
            title = "Штрафы на водителя";
        else
            title = DriverStorage.getDriver(context, driverIndex).getName();
        if (notificationId != -1) {
            NotificationManager notifier = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notifier.cancel(notificationId);
            StatsTracker.trackNotificationOpened();
        }
        // The view model is created only when no JSON came with the intent; loadDriver and the
        // reload button rely on it existing.
        if (rphJson == null) {
            viewModel = ViewModelLookup.of(this).get(DriverViewModel.class);
        }
        // Initial support params with no fines and no errors, replaced by loadFines once a result
        // is parsed.
        params = SupportHelper.buildSupportParams("", 0, "",
                new ArrayList<MyFineInfo>(), driverLicense, rphJson);
    }

    /**
     * A DriverInfo restored from saved state is reused: if it was still loading, observation
     * restarts without a forced update, otherwise its result is applied at once; with no
     * DriverInfo the decision is left to checkTechWorks.
     */
    void updateView() {
        setScreenTitle(this.getFinesTitle());
        if (rphJson == null) {
            if (driverInfo != null) {
                if (driverInfo.isLoading()) {
                    loadDriver(false);
                } else {
                    applyDriverInfo();
                }
            } else {
                checkTechWorks();
            }
        } else {
            loadFines();
        }
        toolbarTitle.setText(title);
        // The license line is hidden when no license is known.
        if (driverLicense != null && !driverLicense.equals("")) {
            tvDriverNumber.setVisibility(View.VISIBLE);
            tvDriverNumber.setText(RateFormatter.format(context, driverLicense, R.string.my_fines_driver_license_info, R.string.my_fines_driver_license_info_more));
        } else {
            tvDriverNumber.setVisibility(View.GONE);
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setResult(Activity.RESULT_OK);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnReload:
                // Reload clears the old error and marks driverInfo as loading before any result
                // arrives, so applyDriverInfo shows progress rather than the stale error.
                anyGisError = "";
                driverInfo = new DriverInfo("", "", true);
                // With an observation already active, the running request is cancelled and
                // restarted on the same view model so the existing observer gets the new result;
                // otherwise a new observation starts with a forced update.
                if (driverLoading) {
                    viewModel.cancel();
                    viewModel.fetchDriverInfo(driverLicense);
                }
                else
                    loadDriver(true);
                error.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                break;
            case R.id.support:
                String titleFines = getFinesTitle();
                // Opens the chat when available and remembers that for onResume; otherwise opens
                // the question list with the same params.
                if (SupportHelper.isChatAvailable(context)) {
                    SupportHelper.openChat(this, params, titleFines, null, null);
                    supportPending = true;
                } else {
                    ActivitySupportQuestions_.builder(this).type(1).title(titleFines).params(params).start();
                }
                break;
        }
    }

    private void applyDriverInfo() {
        // the fines are shown only for loaded data without errors; otherwise either loading or an error is shown
        if (driverInfo == null || !((!StringUtils.isEmpty(driverInfo.getRphJson()) && StringUtils.isEmpty(anyGisError) && StringUtils.isEmpty(driverInfo.getErrorText())) || driverInfo.isLoading())) {
            if (driverInfo != null && driverInfo.getErrorText() != null)
                anyGisError = driverInfo.getErrorText();
            progressBar.setVisibility(View.GONE);
            error.setVisibility(View.VISIBLE);
            showNetworkError();
        } else if (driverInfo.isLoading()) {
            progressBar.setVisibility(View.VISIBLE);
            error.setVisibility(View.GONE);
        } else {
            // The field errorText is copied here and read by loadFines as its starting error.
            rphJson = driverInfo.getRphJson();
            errorText = driverInfo.getErrorText();
            loadFines();
        }
    }

    private void showNetworkError() {
        // An empty error falls back to service_unavailable; the two known messages get their own
        // title and text, and any other text is shown as the description.
        if (StringUtils.isEmpty(anyGisError))
            anyGisError = getString(R.string.service_unavailable);
        if (anyGisError.equals(getString(R.string.service_unavailable)))
            showError(getString(R.string.NetworkMistakeTitle), getString(R.string.NetworkMistakeDescCommon));
        else if (anyGisError.equals(getString(R.string.server_unavailable)))
            showError(getString(R.string.NetworkMistakeTitleNet), getString(R.string.NetworkMistakeDescNet));
        else
            showError(getString(R.string.NetworkMistakeTitle), anyGisError);
    }

    private void showError(String title, String desc) {
        tvErrorTitle.setText(title);
        tvErrorDesc.setText(desc);
    }

    /**
     * Error carried from DriverInfo into loadFines, which reads it into a local of the same name
     * and never writes the field back.
     */
    String errorText = "";

    private ArrayList<MyFineInfo> fines;

    /**
     * Parses rphJson into fines, stores it when error-free, rebuilds the support params, then
     * shows either the list fragment or the error panel.
     */
    void loadFines() {
        progressBar.setVisibility(View.GONE);
        rootLayout.setVisibility(View.VISIBLE);

        String gisError = "";
        int gisErrorCode = 0;
        String errorText = this.errorText;
        fines = new ArrayList<>();
        // When the load reported an error, an existing driver falls back to the stored fines JSON;
        // those fines reach the support params, but the error panel is still shown while errorText
        // stays non-empty.
        if (!StringUtils.isEmpty(errorText)) {
            if (!isNewDriver)
                rphJson = DriverStorage.getFinesJson(context, driverIndex);
        }
        if (!StringUtils.isEmpty(rphJson)) {
            try {
                JSONObject json_obj = new JSONObject(rphJson);
                if ("ok".equals(json_obj.getString("status"))) {
                    // The loop runs count times over the fines array, so a count larger than the
                    // array raises JSONException and ends in bad_json_format.
                    int fines_count = json_obj.getInt("count");
                    // optInt gives 0 when gis_error_code is missing; any non-zero code becomes the
                    // generic GIS error message, and fines are still parsed.
                    gisErrorCode = json_obj.optInt("gis_error_code");
                    gisError = gisErrorCode != 0 ? getString(R.string.my_fines_gis_error) : "";
                    if (fines_count > 0) {
                        JSONArray fines_arr = json_obj.getJSONArray("fines");
                        JSONObject statuses = json_obj.optJSONObject("statuses");
                        for (int i = 0; i < fines_count; ++i) {
                            JSONObject fine_item = fines_arr.getJSONObject(i);
                            // A missing or 0 timestamp leaves the date and time null; timestamps
                            // are seconds, e.g. 1 becomes 1000 ms in toCalendar.
                            long fine_date_seconds = fine_item.optLong("fine_date");
                            String fine_date = null;
                            String fine_time = null;
                            if (fine_date_seconds != 0)
                            {
                                Calendar fine_date_dt = toCalendar(fine_date_seconds);
                                fine_date = DateFormat.format("dd.MM.yyyy", fine_date_dt).toString();
                                fine_time = DateFormat.format("kk:mm", fine_date_dt).toString();
                            }
                            long order_date_seconds = fine_item.optLong("order_date");
                            String order_date = null;
                            if (order_date_seconds != 0)
                            {
                                Calendar order_date_dt = toCalendar(order_date_seconds);
                                order_date = DateFormat.format("dd.MM.yyyy", order_date_dt).toString();
                            }
                            MyFineInfo mfi = new MyFineInfo(fine_date, fine_time, order_date, fine_item, statuses);
                            fines.add(mfi);
                        }
                    }
                } else {
                    // A non-ok status replaces the error with the server's error_text, which is
                    // empty if the key is absent.
                    errorText = json_obj.optString("error_text");
                }
            } catch (JSONException e) {
                errorText = getString(R.string.bad_json_format);
                e.printStackTrace();
            }
        }

        // Only an error-free result is stored; the flag records whether a GIS error came with it.
        if (StringUtils.isEmpty(errorText)) {
            DriverStorage.saveFinesJson(context, rphJson, !StringUtils.isEmpty(gisError), driverIndex);
        }

        EventLogger.getInstance(this).logEvent("Show fines form");

        params = SupportHelper.buildSupportParams(gisError, gisErrorCode, errorText,
                fines, driverLicense, rphJson);
        // A load or parse error takes precedence over the GIS error when choosing the panel.
        anyGisError = !StringUtils.isEmpty(errorText) ? errorText : gisError;
        if (StringUtils.isEmpty(anyGisError)) {
            ArrayList<DocInfoFines> list = new ArrayList<>();
            // The fragment receives a single document entry holding the driver license.
            list.add(new DocInfoFines("1", driverLicense, "", "", "", ""));

            FragmentManager fragmetManager = getSupportFragmentManager();
            // A fragment kept by the FragmentManager across recreation is reused by its tag
            // instead of being added a second time.
            Fragment fr = fragmetManager.findFragmentByTag("MyFinesListTabFragment");
            if (fr == null) {
                listTabFragment = MyFinesListTabFragment.newInstance(fines, notificationId != -1, true, false, list, false, false, false);
                fragmetManager.beginTransaction().replace(R.id.rootLayout, listTabFragment, "MyFinesListTabFragment").commit();
            } else
                listTabFragment = (MyFinesListTabFragment) fr;
            if (fines != null && fines.size() > 0) {
                StatsTracker.trackFinesShown(getFinesTitle());
                // The poll is offered at most once per call, for the first GIS fine that has a GIS
                // id.
                for (MyFineInfo fine : fines)
                    if (fine.isGis() && !StringUtils.isEmpty(fine.getGisId())) {
                        PollNotPayActivity.showIfNeeded(pollHelper);
                        break;
                    }
            }
        } else {
            error.setVisibility(View.VISIBLE);
            showNetworkError();
        }
    }

    /**
     * performUpdate goes to the view model; the reload button passes true, other callers false.
     * Each emitted DriverInfo replaces the field and is applied at once, and the license is taken
     * from the intent extra, not the field.
     */
    private void loadDriver(boolean performUpdate) {
        driverLoading = true;
        viewModel.loadDriverInfo(getIntent().getStringExtra("driverLicense"), performUpdate).observe(
                MyFinesDriverListActivity.this, new DataObserver<DriverInfo>() {
                    @Override
                    public void onDataChanged(@Nullable DriverInfo driverInfo) {
                        MyFinesDriverListActivity.this.driverInfo = driverInfo;
                        applyDriverInfo();
                    }
                });
    }

    /**
     * Becomes true on the first loadDriver and is never reset, so later reloads restart the
     * request instead of observing again.
     */
    boolean driverLoading = false;

    /**
     * Converts seconds since the epoch to a Calendar in the time zone from AppPreferences, or the
     * device default when none is set.
     */
    private Calendar toCalendar(long timestamp)
    {
        Calendar dt = Calendar.getInstance();
        SimpleTimeZone tz = AppPreferences.getTimeZone(context);
        if (tz != null)
            dt.setTimeZone(tz);
        dt.setTimeInMillis(timestamp * 1000);
        return dt;
    }

    @Override
    public HashMap<String, String> getParams() {
        return params;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The first home press on a new driver shows the naming dialog and consumes the
                // event; once forceBackNavigation is set, the press falls through to default
                // handling.
                if (isNewDriver && !forceBackNavigation) {
                    showNameCarDialog(1);
                    forceBackNavigation = true;
                    break;
                }
                // otherwise falls through to the default handling
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        if (isNewDriver && !forceBackNavigation) {
            // If showing the dialog throws IllegalStateException, the screen is left at once
            // instead.
            try {
                showNameCarDialog(1);
                forceBackNavigation = true;
            } catch (IllegalStateException ignore) {
                callSuperOnBackPressed();
            }
        } else {
            callSuperOnBackPressed();
        }
    }

    /**
     * Runs the default back action without the naming dialog check.
     */
    public void callSuperOnBackPressed() {
        super.onBackPressed();
    }

    /**
     * dialogAction tells the dialog why it was opened: 1 from back or home, 2 from requestFines;
     * nothing happens for an existing driver.
     */
    private void showNameCarDialog(int dialogAction) {
        if (isNewDriver) {
            MyFinesNameCarFragment newDriverDialog = new MyFinesNameCarFragment();
            Bundle args = new Bundle();
            args.putInt("dialogType", 1);
            args.putInt("driverIndex", newDriverIndex);
            args.putInt("dialog_action", dialogAction);
            newDriverDialog.setArguments(args);
            newDriverDialog.show(getSupportFragmentManager(), "MyFinesNameCarFragment");
        }
    }

    public void requestFines() {
        if (isNewDriver) {
            showNameCarDialog(2);
        } else {
            openFinesRequest(this);
        }

    }

    /**
     * Opens the fines request screen without an automatic request and finishes the given activity;
     * a null activity is ignored.
     */
    public static void openFinesRequest(Activity activity) {
        if (activity != null) {
            ActivityFinesRequestAuto_.builder(activity)
                    .autoRequest(false)
                    .source("Нет штрафов")
                    .start();
            activity.finish();
        }

    }

    /**
     * Constant title used for the support screens and statistics; unlike title it never uses the
     * driver name.
     */
    public String getFinesTitle() {
        return "Штрафы на водителя";
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (supportPending) {
            supportPending = false;
            refreshSupportMessages();
        }
    }

    @Override
    protected void showTechWorksFrame() {
        progressBar.setVisibility(View.GONE);
        error.setVisibility(View.GONE);
        rootLayout.setVisibility(View.GONE);
        techWorksFrame.setVisibility(View.VISIBLE);
        techWorksFrame.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyFinesDriverListActivity.this.onBackPressed();
            }
        });
        onTechWorksShown();
    }

    @Override
    protected void retryLoading() {
        loadDriver(false);
    }
}
