/*
 * Shows the KaskoCompany entries of a KaskoResult in a list, with a title, a car summary and a
 * driver summary, plus actions to request a call, change the query or start a new one. onCreate
 * loads the KaskoInfo from the saved bundle, or from KaskoStorage when the bundle has none.
 * kaskoResult, fromCache, recyclerView and toolbar are assigned from outside this class, as
 * ActivityInsureList_ does, before showResults runs. showResults closes the screen with a toast
 * when either input is missing; otherwise it fills the views and hands the companies to an
 * InsureCompanyAdapter. Back and the toolbar home button both post a BackPressedEvent on the
 * default EventBus.
 */
package main.java.org.fenromex.ui;

import android.content.Context;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

import org.fenromex.ui.activity.AnimationActivity;
import main.java.org.fenromex.data.kasco.AutoItem;
import main.java.org.fenromex.data.kasco.DriverItem;
import main.java.org.fenromex.data.kasco.InsureCompanyAdapter;
import main.java.org.fenromex.data.kasco.KaskoInfo;
import main.java.org.fenromex.data.kasco.item.KaskoCompany;
import main.java.org.fenromex.data.kasco.item.KaskoResult;

import de.greenrobot.event.EventBus;
import app.core.AppInitializer;
import app.core.TextHelper;
import common.AppSettings;
import common.BackPressedEvent;
import common.KaskoStorage;
import common.NewRequestEvent;
import common.RateFormatter;
import app.core.StringUtils;

import org.fenromex.R;

public class ActivityInsureList extends AnimationActivity {

    /**
     * Package-private, so ActivityInsureList_ can assign it in onViewChanged before showResults
     * runs.
     */
    RecyclerView recyclerView;
    /**
     * Starts empty, so showResults still has a list when the result carries no companies. In that
     * case the title is built with a count of 0.
     */
    ArrayList<KaskoCompany> companies = new ArrayList<>();
    KaskoResult kaskoResult;
    private KaskoInfo kaskoInfo;
    Toolbar toolbar;
    private Context appContext;
    private KaskoStorage infoStore;

    /**
     * Set from the fromCache extra. When true, Change and New Query start ActivityInsureFirst_
     * before this screen closes.
     */
    boolean fromCache = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppInitializer.init(getApplicationContext());
        appContext = getApplicationContext();
        infoStore = KaskoStorage.getInstance(appContext);

        // восстанавливаем при пересоздании
        if (savedInstanceState == null)
            kaskoInfo = infoStore.loadKaskoInfo();
        else {
            // A bundle without kasko_info also falls back to storage, so kaskoInfo is null here
            // only when loadKaskoInfo returns null.
            kaskoInfo = savedInstanceState.getParcelable("kasko_info");
            if (kaskoInfo == null)
                kaskoInfo = infoStore.loadKaskoInfo();
        }
    }

    /**
     * Needs kaskoInfo, kaskoResult, toolbar and recyclerView. ActivityInsureList_ calls it from
     * onViewChanged, right after the layout is set at the end of onCreate.
     */
    void showResults() {

        // если данных нет
        if (kaskoInfo == null || kaskoResult == null) {
            Toast.makeText(appContext, R.string.InsureKaskoListMistakeData, Toast.LENGTH_LONG).show();
            // finish is followed by return, so none of the views below are touched when data is
            // missing.
            finish();
            return;
        }

        if (kaskoResult.getKaskoCompanies() != null) {
            companies = kaskoResult.getKaskoCompanies();

            // The companies are sorted with PriceComparator only when AppSettings asks for it.
            // Otherwise the order from getKaskoCompanies is kept.
            if (new AppSettings(appContext).isSortByPrice()) {
                Collections.sort(companies, new KaskoCompany.PriceComparator());
            }
        }

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // получаем информацию по авто
        AutoItem autoItem = kaskoInfo.getAutoItem();
        
        //  формируем заголовок
        String formatStr = TextHelper.pluralize(companies.size(), getResources().getStringArray(R.array.InsureKaskoListFormatPlural));
        // This mark-and-model title is the default. When pluralize gives a non-empty pattern, the
        // title is replaced: with 3 companies the pattern is formatted with 3 and passed along
        // with mark and model.
        String title =  getString(R.string.InsureKaskoListFormatCar, autoItem.getMark(),  autoItem.getModel());
        if (!StringUtils.isEmpty(formatStr))
            title = getString(R.string.InsureKaskoListFormat, String.format(formatStr, companies.size()),autoItem.getMark(),  autoItem.getModel());

        ((Toolbar) findViewById(R.id.my_awesome_toolbar)).setTitle(title);

        // показываем информацию по авто
        ((TextView) findViewById(R.id.tvAutoInfo)).setText(
                getString(R.string.InsureKaskoAutoFormat, autoItem.getPower(), RateFormatter.formatNumber(String.valueOf(autoItem.getPrice()), false)));

        //  показываем информацию по водителя
        ((TextView) findViewById(R.id.tvDriverInfo)).setText(describeDrivers());

        // адаптируем список к recycler view
        InsureCompanyAdapter companyAdapter = new InsureCompanyAdapter(this, companies, kaskoResult.getRequestId());

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(companyAdapter);
    }

    /**
     * Handles the three views that ActivityInsureList_ wires, picking the action by view id. Any
     * other id does nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnInsuranceCall:
                // открываем экран запроса звонка
                ActivityInsureCall_.intentBuilder(this).
                        withRequestId(kaskoResult.getRequestId()).start();
                break;

            // Change always closes this screen. When fromCache is true, it first starts
            // ActivityInsureFirst_.
            case R.id.tvChange:
                if (fromCache)
                    ActivityInsureFirst_.builder(this).start();
                finish();
                break;

            case R.id.tvNewQuery:
                // Storage is cleared before either path. Without cache, the new request is
                // signalled through NewRequestEvent rather than by starting a screen.
                KaskoStorage.getInstance(appContext).clear(appContext);

                if (fromCache)
                    ActivityInsureFirst_.builder(this).start();
                else
                    EventBus.getDefault().post(new NewRequestEvent());

                finish();
                break;
        }
    }

    /**
     * Builds the driver line for one of three cases, checked in order: the more-than-five flag is
     * set, there is exactly one driver, or otherwise several drivers summarised by their lowest
     * age and lowest experience.
     */
    public String describeDrivers() {

        String resultStr;

        // если указано, что больше 5 водителей
        if (kaskoInfo.isMoreFiveDrivers())
            resultStr = getString(R.string.InsureKaskoListManyDrivers,
                    RateFormatter.formatYears(appContext, String.valueOf(kaskoInfo.getMinDriverAge())),
                    describeExperience(kaskoInfo.getMinDriverExp()));

                // если водитель один
        else if (kaskoInfo.getDriverItems().size() == 1) {
            DriverItem driver = kaskoInfo.getDriverItems().get(0);
            resultStr = getString(R.string.InsureKaskoListOneDriver,
                    driver.isMan()?getString(R.string.InsureDriverStepMan).toLowerCase():getString(R.string.InsureDriverStepWoman).toLowerCase(),
                    RateFormatter.formatYears(appContext, String.valueOf(driver.getAge())), describeExperience(driver.getExperience()));
        }

        //  если несколько водителей
        else {
            // 18 and 0 are only fallbacks, because firstDriver makes the first driver overwrite
            // both. With ages 30 and 25 and experience 10 and 3, the loop ends with 25 and 3. The
            // two minima are taken independently and may come from different drivers. With an
            // empty list the loop does not run, and 18 and 0 are shown.
            int minAge = 18;
            int minExp = 0;
            boolean firstDriver = true;

            // находим минимальный возраст и стаж
            for (DriverItem driverItem : kaskoInfo.getDriverItems()) {
                if (firstDriver || minAge > driverItem.getAge())
                    minAge = driverItem.getAge();

                if (firstDriver || minExp > driverItem.getExperience())
                    minExp = driverItem.getExperience();

                firstDriver = false;
            }

            String formatStr = TextHelper.pluralize(kaskoInfo.getDriverItems().size(),
                    getResources().getStringArray(R.array.InsureKaskoListSeveralDriversPlural));

            // When pluralize gives no pattern for the count, the Unknown format is used, and it
            // leaves the count out.
            if (StringUtils.isEmpty(formatStr))
                resultStr = getString(R.string.InsureKaskoListSeveralDriversUnknown,
                        RateFormatter.formatYears(appContext, String.valueOf(minAge)),
                        describeExperience(minExp));
            else
                resultStr = getString(R.string.InsureKaskoListSeveralDrivers,
                        String.format(formatStr, kaskoInfo.getDriverItems().size()),
                        RateFormatter.formatYears(appContext, String.valueOf(minAge)),
                        describeExperience(minExp));
        }

        return resultStr;
    }

    /**
     * An experience of 0 gets its own string. Any other value, for example 3, goes through
     * formatYears inside InsureKaskoExpFormat.
     */
    public String describeExperience(int experience) {
        return experience == 0 ? getString(R.string.InsureDriverMoreFiveNoExpSmall) :
                getString(R.string.InsureKaskoExpFormat, RateFormatter.formatYears(appContext, String.valueOf(experience)));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the key that onCreate reads, so a recreated screen takes kaskoInfo from the
        // bundle before trying storage.
        outState.putParcelable("kasko_info", kaskoInfo);
    }

    @Override
    public void onBackPressed() {
        // The event is posted before the default handling closes the screen.
        postBackEvent();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home posts the same event as Back. The return value still comes from the superclass, so
        // the item is not marked handled here.
        if (item.getItemId() == android.R.id.home)
            postBackEvent();

        return super.onOptionsItemSelected(item);
    }

    public void postBackEvent() {
        EventBus.getDefault().post(new BackPressedEvent());
    }
}
