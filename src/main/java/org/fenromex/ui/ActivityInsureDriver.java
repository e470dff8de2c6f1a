/*
 * Collects driver details for an insurance quote, sends the request, and opens the offers list on
 * success. onCreate loads the shared insurance info and any saved driver list from storage.
 * setupViews fills in the car summary, the minimum age and experience spinners, and one inflated
 * block per driver; each block writes its spinner and radio choices straight back into its
 * DriverItem. A switch swaps the per-driver list for a "more than five drivers" mode. The search
 * click turns the car and the first driver into JSON and posts it; network and parse failures go
 * through showServerError, and onPause writes the driver list back to storage.
 */
package main.java.org.fenromex.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.annotation.IdRes;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import main.java.org.fenromex.activities.ActivityInsure;
import main.java.org.fenromex.data.kasco.AutoItem;
import main.java.org.fenromex.data.kasco.DriverItem;
import main.java.org.fenromex.data.kasco.KaskoInfo;
import main.java.org.fenromex.data.kasco.KaskoParser;
import main.java.org.fenromex.data.kasco.item.KaskoResult;
import main.java.org.fenromex.ui.views.MaterialSpinner;
import main.java.org.fenromex.utils.kasko.KaskoRest;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;

import common.Analytics;
import common.KaskoStorage;
import app.core.ImageUtils;
import common.RateFormatter;
import app.core.StringUtils;
import common.ViewAnimations;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.fenromex.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityInsureDriver extends ActivityInsure {
    Toolbar toolbar;

    TextView headerText;

    MaterialSpinner ageSpinner;

    MaterialSpinner expSpinner;

    View moreFiveLayout;

    View contentView;

    Switch moreFiveSwitch;

    ViewGroup driversContainer;

    View addDriverButton;

    View loadingView;

    View chevronView;

    private Context context;

    private ArrayAdapter<String> ageAdapter;
    private ArrayAdapter<String> expAdapter;

    private KaskoStorage kaskoStorage;
    private KaskoInfo kaskoInfo;
    /**
     * Drivers in display order. Each entry is captured by the listeners of its inflated block, so
     * edits in that block change the entry in place.
     */
    private List<DriverItem> driverItems = new ArrayList<>();
    /**
     * Age labels for 18 to 80, where index i stands for age i + 18. Filled in setupViews and
     * reused by every driver block.
     */
    List<String> ageOptions = new ArrayList<>();
    private String requestJson = "";

    AutoItem autoItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.trackInsureDriverOpen();

        context = getApplicationContext();
        kaskoStorage = KaskoStorage.getInstance(context);
        kaskoInfo = kaskoStorage.getKaskoInfo();
        // Keeps the empty list when storage holds no drivers, so setupViews then adds one default
        // driver.
        if (kaskoStorage.getKaskoInfo().getDriverItems() != null) {
            driverItems = kaskoStorage.getKaskoInfo().getDriverItems();
        }
    }

    /**
     * Needs every view field and autoItem to be set before it runs, because it dereferences them
     * without checks.
     */
    void setupViews() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.layoutAutoInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityInsureDriver.this.finish();
            }
        });

        String price = RateFormatter.formatPrice(String.valueOf(autoItem.getPrice()), false);
        ((TextView) findViewById(R.id.tvAutoInfo)).setText(getString(R.string.InsureDriverFormatTop, autoItem.getMark(), autoItem.getModel(), autoItem.getYear(), autoItem.getPower(), price));

        ageOptions = new ArrayList<String>();
        // Produces 63 entries: index 0 is 18 years and index 62 is 80 years, which is why
        // positions convert to ages by adding 18.
        for (int i = 18; i <= 80; i++) {
            ageOptions.add(RateFormatter.formatYears(context, String.valueOf(i)));
        }

        ageAdapter = new ArrayAdapter<>(this, R.layout.def_spinner_item, new ArrayList<String>());
        ageAdapter.addAll(ageOptions);
        ageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ageSpinner.setAdapter(ageAdapter);

        expAdapter = new ArrayAdapter<>(this, R.layout.def_spinner_item, new ArrayList<String>());
        expAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        expAdapter.addAll(getString(R.string.InsureDriverMoreFiveNoExp));
        expSpinner.setAdapter(expAdapter);

        // Builds the experience choices for the stored minimum age before selecting that age. For
        // example, a stored age of 25 gives position 7 and eight experience entries (none, plus 1
        // to 7 years).
        setupExperience(kaskoInfo.getMinDriverAge() - 18);
        ageSpinner.setSelection(kaskoInfo.getMinDriverAge() - 18);
        ageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The experience entries are rebuilt first so the list matches the new age, and
                // then the age is stored as position + 18.
                setupExperience(position);
                kaskoInfo.setMinDriverAge(position + 18);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                expSpinner.setSelection(0);
            }
        });

        hideLoading();

        moreFiveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    showMoreFiveDrivers();
                } else {
                    // Turning the switch off restores the per-driver list, the add button and the
                    // step header.
                    kaskoInfo.setMoreFiveDrivers(false);
                    moreFiveLayout.setVisibility(View.GONE);
                    driversContainer.setVisibility(View.VISIBLE);
                    if (getDriverCount() < 10) {
                        addDriverButton.setVisibility(View.VISIBLE);
                    }
                    headerText.setText(getString(R.string.InsureFirstStepSubHeader, 2));
                }
            }
        });

        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.InsureFirstStepHeader);

        // A fresh screen starts with one default driver. Restored drivers are renumbered 1 to n,
        // so addDriver can continue from the last id.
        if (driverItems == null || driverItems.size() == 0) {
            addDriver(false);
        } else {
            int id = 1;
            for (DriverItem item : driverItems) {
                item.setId(id);
                addDriverView(item, false, false);
                id++;
            }
        }

        Glide.with(context).load(Integer.valueOf(R.drawable.kasko_loading)).into(new DrawableImageViewTarget((ImageView) findViewById(R.id.ivGifLoading)));
    }

    private void showMoreFiveDrivers() {
        kaskoInfo.setMoreFiveDrivers(true);
        driversContainer.setVisibility(View.GONE);
        moreFiveLayout.setVisibility(View.VISIBLE);
        addDriverButton.setVisibility(View.GONE);
        headerText.setText(getString(R.string.InsureDriverMoreFiveHeader));
    }

    public int getDriverCount() {
        return driversContainer.getChildCount();
    }

    /**
     * Inflates one driver block and wires its sex, age, experience and child count controls to
     * write into item. The block expands in only when both newDriver and anim are true; restored
     * drivers appear at once.
     */
    public void addDriverView(final DriverItem item, boolean newDriver, boolean anim) {
        final ViewGroup driverLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.add_driver_item, null);

        final RadioGroup sex = (RadioGroup) driverLayout.findViewById(R.id.rgSex);
        if (item.isMan()) {
            ((RadioButton) driverLayout.findViewById(R.id.checkedMan)).setChecked(true);
        } else {
            ((RadioButton) driverLayout.findViewById(R.id.checkedWoman)).setChecked(true);
        }

        sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                item.setMan(i == R.id.checkedMan);
            }
        });

        final ArrayAdapter<String> local_expAdapter = new ArrayAdapter<>(this, R.layout.def_spinner_item, new ArrayList<String>());
        local_expAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        local_expAdapter.addAll(getString(R.string.InsureDriverMoreFiveNoExp));

        final Spinner lexpSpinner = (Spinner) driverLayout.findViewById(R.id.spinnerDriverExp);
        lexpSpinner.setAdapter(local_expAdapter);
        lexpSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                item.setExperience(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Fills the experience list for the item's age before the age spinner is set up, so the
        // stored experience can be selected. For example, age 35 gives position 17 and 18 entries.
        populateExperienceOptions(lexpSpinner, local_expAdapter, item.getAge() - 18, item.getExperience());

        ArrayAdapter<String> local_ageAdapter = new ArrayAdapter<>(this, R.layout.def_spinner_item, new ArrayList<String>());
        local_ageAdapter.addAll(ageOptions);
        local_ageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        final Spinner lageSpinner = (Spinner) driverLayout.findViewById(R.id.spinnerDriverAge);
        lageSpinner.setAdapter(local_ageAdapter);
        lageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Refills the experience list for the new age, keeping the item's current
                // experience if it still fits, and then records the age.
                populateExperienceOptions(lexpSpinner, local_expAdapter, position, item.getExperience());
                item.setAge(position + 18);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                lexpSpinner.setSelection(0);
            }
        });
        // Selects the stored age, so when the listener above fires for this selection it rebuilds
        // experience for that age.
        lageSpinner.setSelection(item.getAge() - 18);

        ArrayAdapter<String> countChildAdapter = new ArrayAdapter<>(this, R.layout.def_spinner_item, new ArrayList<String>());
        countChildAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        local_expAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Index 0 means no children and index n means n children for n from 1 to 10, so the
        // position is stored directly as the count.
        countChildAdapter.add(getString(R.string.InsureDriverStepChildNo));
        for (int i = 1; i <= 10; i++) {
            if (i == 1) {
                countChildAdapter.add(getString(R.string.InsureDriverSingleChild));
            } else {
                countChildAdapter.add(getString(R.string.InsureDriverManyChildFormat, i));
            }
        }
        Spinner childCountSpinner = (Spinner) driverLayout.findViewById(R.id.spinnerChildCount);
        childCountSpinner.setAdapter(countChildAdapter);
        childCountSpinner.setSelection(item.getCountChild());
        childCountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                item.setCountChild(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        driverLayout.findViewById(R.id.tvDriverRemove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeDriverView(driverLayout, item);
            }
        });

        // Appended last, so container order matches driverItems order as long as both are changed
        // together.
        driversContainer.addView(driverLayout);
        if (newDriver && anim) {
            ViewAnimations.expand(driverLayout, driverLayout, 0);
        }

        updateRemoveButtons();
    }

    /**
     * Remove links show only while more than one driver exists, and each divider shows on every
     * block except the last. For example, with three blocks the dividers show on indexes 0 and 1.
     * The add button hides at five drivers or in "more than five" mode.
     */
    public void updateRemoveButtons() {
        int driverNumber = driversContainer.getChildCount();
        for (int i = 0; i < driversContainer.getChildCount(); i++) {
            View view = driversContainer.getChildAt(i);
            if (view instanceof ViewGroup) {
                View driverRemove = ((ViewGroup) view).findViewById(R.id.tvDriverRemove);
                if (driverRemove != null) {
                    driverRemove.setVisibility(driverNumber > 1 ? View.VISIBLE : View.GONE);
                }

                View line = view.findViewById(R.id.dividerLine);
                if (line != null) {
                    line.setVisibility((i < driverNumber - 1) ? View.VISIBLE : View.GONE);
                }
            }
        }
        if (driversContainer.getChildCount() >= 5 || moreFiveSwitch.isChecked()) {
            addDriverButton.setVisibility(View.GONE);
        } else {
            addDriverButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the main experience spinner for the given age position and reselects the stored
     * minimum experience. It then reinstalls the listener that writes the chosen position back as
     * that minimum.
     */
    public void setupExperience(int agePosition) {
        populateExperienceOptions(expSpinner, expAdapter, agePosition, kaskoInfo.getMinDriverExp());
        expSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                kaskoInfo.setMinDriverExp(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Entry 0 means no experience and entry i means i years, so a position equals years of
     * experience. Experience cannot exceed the years since 18: agePosition 0 (age 18) yields only
     * entry 0, while age 80 runs 62 loop steps that are cut off at 52.
     */
    public void populateExperienceOptions(Spinner spinner, ArrayAdapter<String> adapter, int agePosition, int expPosition) {
        adapter.clear();
        adapter.add(getString(R.string.InsureDriverMoreFiveNoExp));

        int age = agePosition + 18;
        // one entry per year since the age of 18, at most 52 entries
        for (int i = 0; i < (age - 18); i++) {
            if (i == 52) break;
            String exp = String.valueOf(i + 1);
            adapter.add(RateFormatter.formatYears(context, exp));
        }

        adapter.notifyDataSetChanged();
        // Falls back to entry 0 when the stored experience no longer fits. For example, 10 years
        // with age 25 (eight entries) resets to 0.
        spinner.setSelection(expPosition >= adapter.getCount() ? 0 : expPosition);
    }

    /**
     * Handles the add-driver row and the search button; other ids are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addDriverLayout: {
                addDriver(true);
                break;
            }
            case R.id.btnInsuranceFind: {
                Analytics.trackInsureSearch();

                // Reset before building, so any exception while filling the JSON leaves it empty
                // and leads to the error path below.
                requestJson = "";
                JSONObject object = new JSONObject();
                try {
                    object.put("year", autoItem.getYear());
                    object.put("mark", autoItem.getMark());
                    object.put("model", autoItem.getModel());
                    object.put("modification", autoItem.getModification());
                    object.put("transmission", autoItem.getTransmission());
                    object.put("fuel", autoItem.getFuel());
                    object.put("carbody", autoItem.getCarbody());
                    object.put("power", autoItem.getPower());
                    object.put("price", autoItem.getPrice());
                    object.put("mileage", autoItem.getMilleage());
                    // Only the first driver is sent, and min_age and min_exp also come from that
                    // driver. With an empty driver list, get(0) throws, the exception is
                    // swallowed, and the request ends in showServerError.
                    DriverItem driverItem = driverItems.get(0);
                    object.put("sex", driverItem.getUserSex());
                    object.put("age", String.valueOf(driverItem.getAge()));
                    object.put("exp", String.valueOf(driverItem.getExperience()));
                    object.put("min_age", String.valueOf(driverItem.getAge()));
                    object.put("min_exp", String.valueOf(driverItem.getExperience()));
                    // The region is a fixed string, not a user choice.
                    object.put("region", "Москва");
                    object.put("amount_child", String.valueOf(driverItem.getCountChild()));

                    requestJson = object.toString();
                } catch (Exception e) {
                    //ignore
                }

                if (StringUtils.isEmpty(requestJson)) {
                    showServerError();
                    return;
                }
                showLoading();
                // The callback runs asynchronously. Each outcome hides the loading view directly,
                // through showServerError, or after a delay once the list screen has started.
                KaskoRest.requestOffers(context, requestJson).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            if (response != null && response.isSuccessful() && response.body() != null) {
                                // Reading the body can throw; any exception here lands in the
                                // catch below and shows the server error.
                                String result = response.body().string();
                                if (StringUtils.isEmpty(result)) {
                                    showServerError();
                                    return;
                                }
                                KaskoResult kaskoResult = new KaskoParser().parseJSON(result);
                                if (kaskoResult != null && kaskoResult.getKaskoCompanies() != null) {
                                    // An empty offer list keeps the user on this screen with a
                                    // toast. Only a non-empty list is saved and passed on.
                                    if (kaskoResult.getKaskoCompanies().size() == 0) {
                                        Analytics.trackInsureNoOffers();
                                        Toast.makeText(context, R.string.InsureDriverNoOffer, Toast.LENGTH_LONG).show();
                                        hideLoading();
                                    } else {
                                        // Loading is hidden 1.5 seconds later, after the list
                                        // activity has been started and this one finished.
                                        contentView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideLoading();
                                            }
                                        }, 1500);
                                        kaskoStorage.saveResult(context, kaskoResult);
                                        ActivityInsureList_.builder(ActivityInsureDriver.this).withKaskoResult(kaskoResult).start();
                                        finish();
                                    }
                                } else {
                                    showServerError();
                                }
                            } else {
                                showServerError();
                            }
                        } catch (Exception e) {
                            showServerError();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        showServerError();
                    }
                });
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Counts a server error in analytics only when the device reports being online. The dialog and
     * the hiding of the loading view wait 1500 ms, so even a quick failure shows the loading
     * animation briefly.
     */
    private void showServerError() {
        if (ImageUtils.isOnline(context)) {
            Analytics.trackInsureServerError();
        }
        contentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                ImageUtils.showErrorDialog(context, getString(R.string.CommonServerError), getString(R.string.CommonServerNetError));
            }
        }, 1500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the current driver list every time the screen pauses, including when it finishes
        // after a successful search.
        kaskoInfo.setDriverItems(driverItems);
        kaskoStorage.save();
    }

    public void addDriver(boolean anim) {
        // The next id is the last driver's id plus one, raised to at least the block count plus
        // one. For example, ids 1 and 2 with two blocks give 3.
        int driversId = 1;
        if (driverItems != null && driverItems.size() > 0) {
            driversId = driverItems.get(driverItems.size() - 1).getId() + 1;
        }
        if (driversId < getDriverCount() + 1) {
            driversId = getDriverCount() + 1;
        }
        // New drivers start from fixed default values and are added to both the list and the
        // container.
        DriverItem driverItem = new DriverItem(driversId, 35, 10, 0, true);
        driverItems.add(driverItem);
        addDriverView(driverItem, true, anim);
    }

    /**
     * Collapses the block from its measured height to zero. When the animation ends, it removes
     * both the view and the item and refreshes the buttons.
     */
    public void removeDriverView(final View view, final DriverItem driverItem) {
        final int initialHeight = view.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the final frame the view is hidden rather than given height 0.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // The duration in milliseconds equals the height in dp. For example, 300 px at density 2
        // collapses in 150 ms.
        a.setDuration((int) (initialHeight / view.getContext().getResources().getDisplayMetrics().density));
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                driversContainer.removeView(view);
                driverItems.remove(driverItem);
                updateRemoveButtons();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(a);
    }

    private void showLoading() {
        contentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha_animation_enter));
        headerText.setText(R.string.InsureDriverLoadingAppbar);
    }

    /**
     * Restores the form and the step header. It is also called from setupViews and onDestroy.
     */
    void hideLoading() {
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        loadingView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha_animation_exit));
        headerText.setText(getString(R.string.InsureFirstStepSubHeader, 2));
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies widths and margins from dimension resources, which can resolve to different
        // values under the new configuration.
        contentView.getLayoutParams().width = context.getResources().getDimensionPixelSize(R.dimen.InsuranceBlockWidth);
        ((LinearLayout.LayoutParams) chevronView.getLayoutParams()).leftMargin = context.getResources().getDimensionPixelSize(R.dimen.InsuranceChevronMargin);
        findViewById(R.id.btnInsuranceFind).getLayoutParams().width = getApplicationContext().getResources().getDimensionPixelSize(R.dimen.YellowBtnWidth);
    }
}
