/*
 * Shows one car's fines from a reply passed in the intent, or from the stored copy when the
 * request failed. loadFines runs in onCreate, before any view exists. It parses the reply into
 * fines2, may save a new car and its reply, builds the support form parameters and sets
 * errorMessage and screenTitle. showFines later reads those fields to show either the list
 * fragment or the error panel. A car number change event updates both the form parameters and the
 * stored car.
 */
package main.java.org.fenromex.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.fenromex.data.items.doc_info.DocInfoAdv;
import org.fenromex.data.items.doc_info.DocInfoFines;
import org.fenromex.data.items.fine.MyFineInfo;
import main.java.org.fenromex.data.items.MyFinesCar;
import org.fenromex.ui.fragments.MyFinesListTabFragment;
import org.fenromex.ui.activity.ActivitySupportQuestions;


import o.AppPrefs;
import app.core.CarNumberChangedEvent;
import o.FinesStorage;
import o.StatsReporter;
import o.SupportForms;
import app.core.StringUtils;
import o.jx;

import org.json.JSONException;
import org.json.JSONObject;
import org.fenromex.R;

public class MyFinesCarGisListActivity extends AbstractFinesGisActivity {
    String carName;
    String carCertificate;
    String carRegion;
    String carNumber;
    String connectionError;
    String finesJson;
    /**
     * Position of the car in storage; an index equal to the stored car count means a car not yet
     * saved. It stays -1 when the intent does not set it.
     */
    int carIndex = -1;
    /**
     * Id of the notification that opened this screen, or -1.
     */
    int notificationId = -1;

    private String screenTitle;
    private String errorMessage;

    AppPrefs gisHelper;

    public String getActivityTitle() {
        return "Штрафы на авто из ГИС ГМП";
    }

    /**
     * With 3 stored cars and carIndex 3, sameCar is true: a failed request shows its error, and
     * unless alreadySaved is set, the car is added under a default name built from 4. With
     * carIndex 1 and a connection error, car 1's cached reply is used instead, and the error is
     * dropped if that cache is not empty.
     */
    void loadFines() {
        String errorText = connectionError;
        Context appContext = getApplicationContext();
        int carCount = FinesStorage.getCarCount(appContext);
        boolean sameCar = carIndex == carCount;
        boolean useDB = getIntent().getBooleanExtra("alreadySaved", false);
        String gisErr = "";

        fines2 = new ArrayList<MyFineInfo>();

        if (!StringUtils.isEmpty(errorText) && !sameCar) {
            finesJson = FinesStorage.getCarFinesJson(appContext, carIndex);
            if (!StringUtils.isEmpty(finesJson))
                errorText = null;
        }

        if (!StringUtils.isEmpty(finesJson)) {
            try {
                JSONObject jsonObj = new JSONObject(finesJson);
                String status = jsonObj.getString("status");

                if ("ok".equals(status)) {
                    int count = jsonObj.getInt("count");
                    int code = jsonObj.optInt("gis_error_code");

                    // A non-zero gis_error_code only sets a message; the fines in the reply are
                    // still parsed.
                    if (code != 0)
                        gisErr = getString(R.string.my_fines_gis_error);

                    parseFines(jsonObj, count, null);
                } else {
                    // error_text may be empty, and in that case errorMessage falls back to gisErr.
                    errorText = jsonObj.optString("error_text");
                }
            } catch (JSONException e) {
                errorText = getString(R.string.bad_json_format);
                e.printStackTrace();
            }
        }

        if (sameCar && !useDB) {
            if (StringUtils.isEmpty(carName))
                carName = getString(R.string.my_fines_car_default_name, carCount + 1);

            MyFinesCar car = new MyFinesCar(carName, carNumber, carRegion, carCertificate);
            FinesStorage.addCar(appContext, car);
            // Marking the intent stops a recreated activity from adding the same car again.
            getIntent().putExtra("alreadySaved", true);
        }

        // A reply taken from the cache after a connection error is not written back, because
        // connectionError is still set.
        if (StringUtils.isEmpty(errorText) && StringUtils.isEmpty(connectionError)) {
            // Кешируем ответ только если не было ошибки
            FinesStorage.saveCarFinesJson(appContext, finesJson, !StringUtils.isEmpty(gisErr), true, carIndex);
        }

        jx.a(this).a("Show fines form");

        this.formParams = SupportForms.buildFormParams("", 0, "", gisErr, errorText, fines2,
                carNumber, carRegion, carCertificate
                , "", "", finesJson);

        // An empty result here means the list is shown instead of the error panel.
        errorMessage = StringUtils.isEmpty(errorText) ? gisErr : errorText;

        // For a stored car the title uses its stored name, so carIndex must point at an existing
        // car here.
        screenTitle = sameCar ? "Штрафы на авто" : "Штрафы: " + FinesStorage.getCar(getApplicationContext(), carIndex).getName();

        if ((fines2 != null) && (fines2.size() > 0)) {
            String screenName = getActivityTitle();

            StatsReporter.reportFinesFound(screenName);

            for(MyFineInfo fine : fines2)
                if (fine.isGis() && !StringUtils.isEmpty(fine.getGisId())) {
                    PollNotPayActivity.recordPollShown(gisHelper);
                    break;
                }
        }

        // When the screen was opened from a notification, that notification is removed and the
        // opening is reported.
        if (notificationId != -1) {
            NotificationManager nm = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(notificationId);

            StatsReporter.reportNotificationOpened();
        }
    }

    /**
     * Runs after the views are bound. It hides the progress and reload controls, then shows either
     * the single-car list fragment, reusing an existing one by tag, or the error panel with
     * errorMessage. The result is RESULT_OK in both cases.
     */
    void showFines() {
        findViewById(R.id.progressBar).setVisibility(View.GONE);
        findViewById(R.id.btnReload).setVisibility(View.GONE);

        if (StringUtils.isEmpty(errorMessage)) {
            findViewById(R.id.rootLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.error).setVisibility(View.GONE);

            final ArrayList<DocInfoFines> docsinfoCasheListTMP = new ArrayList<DocInfoFines>();
            DocInfoFines docV = new DocInfoFines("2", carCertificate, "", "", carNumber, carRegion, false, DocInfoAdv.DEF_OSAGO_ADD_DATE, "");
            docsinfoCasheListTMP.add(docV);

            FragmentManager fm = getSupportFragmentManager();
            Fragment fr = fm.findFragmentByTag("MyFinesListTabFragment");

            if (fr == null) {
                // The second argument tells the fragment whether the screen came from a
                // notification.
                finesListFragment = MyFinesListTabFragment.Companion.newInstance(fines2, notificationId != -1, false, false, docsinfoCasheListTMP, false, 0L);
                fm.beginTransaction().replace(R.id.rootLayout, finesListFragment, "MyFinesListTabFragment").commit();
            }
            else
                finesListFragment = (MyFinesListTabFragment) fr;
        } else {
            findViewById(R.id.error).setVisibility(View.VISIBLE);
            findViewById(R.id.rootLayout).setVisibility(View.GONE);

            TextView errorTitle = (TextView) findViewById(R.id.tvErrorTitle);
            errorTitle.setText(R.string.NetworkMistakeTitle);

            TextView errorDesc = (TextView) findViewById(R.id.tvErrorDesc);
            errorDesc.setText(errorMessage);
        }

        onFinesShown(getActivityTitle());

        getSupportActionBar().setTitle(screenTitle);

        setResult(RESULT_OK);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.my_fines_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The help item returns true through this default; the other cases return the base result.
        boolean res = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                res = super.onOptionsItemSelected(item);
                break;
            case R.id.action_help:
                String screenName = getActivityTitle();
                if (SupportForms.isFormEnabled(getApplicationContext())) {
                    SupportForms.openForm(this, formParams, screenName, null, null);
                    needsRefresh = true;
                } else {
                    ActivitySupportQuestions.Companion.start(this, 1, screenName, formParams, null, null, null);
                }
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }

        return res;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatsReporter.reportFinesScreenOpened();
        loadFines();
        // ActivityFinesAbstract registers this screen on EventBus's default bus (onEvent below).
    }

    @Override
    protected void onDestroy() {
        // ActivityFinesAbstract unregisters it from the default bus.
        super.onDestroy();
    }

    /**
     * Ignored until loadFines has built formParams; after that, the new number and region replace
     * the fields, the form parameters and the stored car at carIndex.
     */
    public void onEvent(CarNumberChangedEvent event) {
        if (formParams == null)
            return;

        // обновляем данные о гос номере в вычисляемых полях отчёта
        carNumber = event.getNumber();
        carRegion = event.getRegion();
        SupportForms.updateCarNumber(formParams, event.getNumber(), event.getRegion(), carCertificate);
        FinesStorage.updateCar(getApplicationContext(), carIndex, carNumber, carRegion, carCertificate);
    }

    /**
     * Both of these overrides do nothing on this screen.
     */
    @Override
    protected void showErrorScreen() {
    }

    @Override
    protected void showTechWorksScreen() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
