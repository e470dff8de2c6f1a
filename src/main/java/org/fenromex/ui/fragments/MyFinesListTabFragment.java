/*
 * Shows a user's fines in an expandable list, with optional headers for the official-base check
 * status, an ad slot and a pay-all bar. The host activity supplies fines and documents through the
 * factory builder. onCreate clears fine notifications and records preference flags, and setupList
 * builds the headers, the adapter and the click handling. When a reload is pending, resetState
 * starts a chain: fetchFinesJson loads each document's fines JSON in turn on background threads,
 * then notifyLoadFinished runs buildFineList on the UI thread to merge the parsed fines. Bus
 * events update payment status, attach letters and recompute the checkedStates map, which is keyed
 * by fine hash codes, shared with the adapter and drives the pay button.
 */
package main.java.org.fenromex.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.annotation.Nullable;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.uxcam.UXCam;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.IllegalFormatException;
import java.util.List;

import main.java.org.fenromex.data.items.CarFineInfo;
import main.java.org.fenromex.data.items.DocInfo;
import main.java.org.fenromex.data.items.DocInfoFines;
import org.fenromex.data.items.fine.MyFineInfo;
import main.java.org.fenromex.data.items.MyFineListInfo;
import main.java.org.fenromex.ui.BrowserActivity;
import main.java.org.fenromex.ui.FinesPay_;
import main.java.org.fenromex.ui.MultiCheckActivity;
import main.java.org.fenromex.ui.MyFinesCarGisListActivity;
import main.java.org.fenromex.ui.MyFinesCarListActivity2;
import main.java.org.fenromex.ui.MyFinesDetailsActivity_;
import main.java.org.fenromex.utils.LocalPushReceiver;
import main.java.org.fenromex.utils.push.CheckFinesReceiver;

import app.core.EventDispatcher;
import common.FineMarks;
import common.UserAccount;
import common.MyFinesListAdapter;
import common.GibddRetryListener;
import common.OnFineToggleListener;
import common.CarDataProvider;
import common.BaseFinesFragment;
import common.GibddErrorDialog;
import common.FinesListPresenter;
import common.FinesTabFragmentFactory;
import common.FineMarksChangedEvent;
import common.Analytics;
import common.PackageUtils;
import app.core.TimeUtils;
import common.ApiErrors;
import common.ActivityLauncher;
import common.FinesNotifier;
import common.ServerApi;
import common.RateFormatter;
import common.BigDebtsScreen;
import common.GibddLetterEvent;
import common.FinesListShownEvent;
import common.FinesPaidEvent;
import app.core.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Many fields are declared further down beside the methods that use them; the constructor sets
 * defaults for most of them before onCreate runs.
 */
public class MyFinesListTabFragment extends BaseFinesFragment {
    /**
     * The list currently shown; in gibdd mode setupList replaces it with savedFines when that is
     * already set, and buildFineList appends newly parsed fines to it.
     */
    public ArrayList<MyFineInfo> fines;
    /**
     * Documents whose fines are fetched one by one, indexed by loadIndex; a document's JSON is
     * parked on it between fetchFinesJson and buildFineList.
     */
    protected ArrayList<DocInfoFines> docInfoList;
    protected boolean isDriverMode;
    protected boolean isDocsMode;
    /**
     * Set by buildFineList; notifyLoadFinished skips building while it is true, so a second
     * completion does not append the same fines again.
     */
    protected boolean isLoaded;
    /**
     * Set by markPendingInit, checked by setupList to start a load, and cleared by
     * notifyLoadFinished on the UI thread when the load ends.
     */
    protected boolean needsReload;
    protected String errorText;
    protected String emptyMessage;
    protected boolean showFullAmount;
    protected boolean multiCheck;
    protected boolean gibddEnabled;
    protected boolean animationPlayed;
    /**
     * Checked at the start of each fetchFinesJson call, so after onDestroy the fetch chain stops
     * at its next step; resetState sets it back to false.
     */
    private boolean destroyed;
    private boolean isCarScreen;
    private boolean hasPaidAccess;
    /**
     * GIS ids reported paid by FinesPaidEvent; markProcessing reapplies them on every updateFines,
     * so fines reloaded from the server keep the processing status.
     */
    protected ArrayList<String> pendingGisIds;
    public static final EventDispatcher eventBus = EventDispatcher.builder().build();

    /**
     * Only forwards the arguments to the factory builder and returns whatever fragment it builds,
     * so any default the builder applies lives there.
     */
    public static MyFinesListTabFragment newInstance(ArrayList<MyFineInfo> fines, boolean isDocsMode, boolean isDriverMode, boolean isEmpty, ArrayList<DocInfoFines> docInfo, boolean showFullAmount, boolean multiCheck, boolean gibddEnabled) {
        return new FinesTabFragmentFactory.Builder()
            .fines(fines)
            .docsMode(isDocsMode)
            .driverMode(isDriverMode)
            .emptyList(isEmpty)
            .docInfoList(docInfo)
            .fullAmount(showFullAmount)
            .gibddEnabled(gibddEnabled)
            .multiCheck(multiCheck)
            .build();
    }

    /**
     * gibddStatusCode starts at 3, a value setGibddStatus treats as a retryable state, and the
     * lists start empty rather than null so later loops and clear calls need no null checks.
     */
    public MyFinesListTabFragment() {
        gibddState = 0;
        gibddStatusCode = 3;
        showAllFines = false;
        multiCheck = false;
        isLoaded = false;
        needsReload = false;
        emptyMessage = "";
        showFullAmount = false;
        adsVisible = true;
        errorText = "";
        isEmptyList = false;
        statusMessage = "";
        animationPlayed = false;
        gibddMessage = "";
        lastError = "";
        loadIndex = 0;
        destroyed = false;
        carFinesExtra = new ArrayList<>();
        isCarScreen = false;
        hasPaidAccess = false;
        hasBigDebts = false;
        pendingGisIds = new ArrayList<>();
    }

    @Override
    public void onCreate( @Nullable Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Only on a fresh creation is showAllFines taken from initialFlag; after a recreation the
        // constructor default of false stays.
        if (savedInstance == null) {
            showAllFines = initialFlag;
        }
        // Registration on the default dispatcher is paired with the unregister in onDestroy;
        // without it, the onEvent handlers below never receive events.
        EventDispatcher.getDefault().register(this);
        EventDispatcher.getDefault().post(new FinesListShownEvent());
        // Either of the two car-list activities marks this as a car screen, which lets
        // shouldShowSdAd count camera fines from any document, not only type "2" ones.
        if (getActivity() instanceof MyFinesCarListActivity2) {
            isCarScreen = true;
        } else if (getActivity() instanceof MyFinesCarGisListActivity) {
            isCarScreen = true;
        }
        // The application context is kept for the background fetch threads and helpers, which may
        // run after getActivity() is gone.
        appContext = getActivity().getApplicationContext();
        UserAccount authManager = new UserAccount(appContext);
        hasPaidAccess = authManager.hasPaidAccess();
        FinesNotifier.getInstance(appContext).resetNewFinesCount();
        FinesNotifier.getInstance(appContext).cancelNotifications();
        LocalPushReceiver.getInstance().cancelAlarm(appContext);
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        // The flag is written once: at once in driver mode, otherwise only when some document has
        // type "1", the type that fetchFinesJson loads through getDriverFines.
        if (!prefs.getBoolean("was_show_driver_fines", false)) {
            if (!isDriverMode) {
                for (DocInfo doc : docInfoList) {
                    if (doc.getType() != null && doc.getType().equals("1")) {
                        prefs.edit().putBoolean("was_show_driver_fines", true).apply();
                        break;
                    }
                }
            } else {
                prefs.edit().putBoolean("was_show_driver_fines", true).apply();
            }
        }
        if (!prefs.getBoolean("first_input_end", false)) {
            prefs.edit().putBoolean("first_input_end", true).apply();
        }
    }

    /**
     * Needs getView(), so it must run after the view exists. Headers are added in a fixed order
     * (base status, ads, list header) before setAdapter, which fixes their positions above the
     * fines.
     */
    protected void setupList() {
        listView = (ExpandableListView) getView().findViewById(android.R.id.list);
        // isEmptyList can only move from false to true here; a value true from the builder is kept
        // even when fines arrive.
        if (!isEmptyList) {
            isEmptyList = fines.size() == 0;
        }
        // An analytics tag is also recorded here, each time the list is set up.
        CheckFinesReceiver.getInstance().rescheduleFinesCheck(appContext, true);
        UXCam.addTagWithProperties("Проверили по ГИС ГМП");
        // The slide-in animation plays once per fragment instance; a second setupList call skips
        // it.
        if (!animationPlayed) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), org.fenromex.R.anim.translate_bottom_top);
            animation.setInterpolator(new FastOutSlowInInterpolator());
            listView.startAnimation(animation);
            animationPlayed = true;
        }
        boolean showedBigDebtsDialog;
        // Sums amounts of unmarked GIS fines that are unpaid and not marked paid, stopping at
        // 10000. Example: "4500,50" and "3000" give 7500.5, below 10000 but at least 7000, so only
        // trackDebtsOver7000 fires. Amounts that fail to parse are skipped.
        if (fines != null) {
            fillCheckedStates(appContext, fines, false);
            double markedFinesAmount = 0;
            showedBigDebtsDialog = false;
            for (MyFineInfo fine : FineMarks.filterByMark(appContext, fines, FineMarks.Mark.NoMark)) {
                if (!fine.markPaid && fine.isNotPaid() && fine.isGis()) {
                    try {
                        // Amounts may use a decimal comma; "1500,00" becomes "1500.00" and parses
                        // as 1500.0.
                        markedFinesAmount += Double.parseDouble(fine.getAmount().replace(',', '.'));
                        if (markedFinesAmount >= 10000) {
                            showedBigDebtsDialog = true;
                            break;
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
            if (showedBigDebtsDialog) {
                Analytics.trackDebtsOver10000();
            } else if (markedFinesAmount >= 7000) {
                Analytics.trackDebtsOver7000();
            } else if (markedFinesAmount >= 5000) {
                Analytics.trackDebtsOver5000();
            }
        } else {
            showedBigDebtsDialog = false;
        }
        // hasBigDebts is only ever set to true here, so once reached, showAdsIfNeeded keeps
        // choosing the big-debts ad over the other one.
        if (showedBigDebtsDialog) {
            hasBigDebts = true;
        }

        // In gibdd mode the first setupList stores fines as savedFines, and later rebuilds restore
        // fines from it, so lists set by updateFines survive a view rebuild.
        if (gibddEnabled) {
            if (savedFines == null) {
                savedFines = fines;
            } else {
                fines = savedFines;
            }
            // These header views exist only in gibdd mode; setGibddStatus and the shadow helpers
            // rely on that through their gibddEnabled and null checks.
            ViewGroup header = (ViewGroup) getActivity().getLayoutInflater().inflate(org.fenromex.R.layout.top_two_base_header, null);
            headerText = (TextView) header.findViewById(org.fenromex.R.id.tvHeader);
            baseShadow = header.findViewById(org.fenromex.R.id.baseShadow);
            infoBaseLayout = (ViewGroup) header.findViewById(org.fenromex.R.id.layoutInfoBase);
            gibddProgress = header.findViewById(org.fenromex.R.id.pbGibdd);
            gibddIcon = (ImageView) header.findViewById(org.fenromex.R.id.ivGibdd);
            gibddCheckLayout = header.findViewById(org.fenromex.R.id.layoutCheckGibdd);
            gibddStatusText = (TextView) header.findViewById(org.fenromex.R.id.tvCheckGibddStatus);
            listView.addHeaderView(header);
            headerText.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    Analytics.trackBasesHelpClick();
                    BrowserActivity.open(getActivity(), appContext.getString(org.fenromex.R.string.my_fines_item_article_help), "support_bases_on_one_screen.html");
                }
            });
            String text = getString(org.fenromex.R.string.my_fines_list_base_header) + " " + getString(org.fenromex.R.string.More);
            setDescription(text, getString(org.fenromex.R.string.More), false, this.headerText);
            // With autoCheck the status shows as checked at once; the later
            // setGibddStatus(gibddState) call can still overwrite it unless gibddState is also 1.
            if (autoCheck) {
                setGibddStatus(1);
            }
        }
        android.view.View headerView = getActivity().getLayoutInflater().inflate(org.fenromex.R.layout.my_fines_list_header, null);
        // With full amounts on, each fine whose sale flag is "1" and whose sale date (seconds,
        // times 1000 for milliseconds) has passed shows its full amount instead. Bad or empty
        // dates and empty full amounts leave the amount unchanged.
        if (fines.size() > 0) {
            if (showFullAmount) {
                for (MyFineInfo fine : fines) {
                    if (fine.getSaleNow().equals("1")) {
                        String saleDate = fine.getSaleDate();
                        if (saleDate != null && !saleDate.equals("")) {
                            try {
                                long date = Long.parseLong(saleDate) * 1000;
                                if (date < System.currentTimeMillis()) {
                                    String strFullAmount = fine.getFullAmount();
                                    if (!StringUtils.isEmpty(strFullAmount)) {
                                        fine.setAmount(strFullAmount);
                                    }
                                }
                            } catch (NumberFormatException ignored) {
                            }
                        }
                    }
                }
            }
            // The pay button, contest form, count label and divider are bound only for a non-empty
            // list; updatePayButton returns early on an empty list, so these stay null then.
            payAllButton = (Button) headerView.findViewById(org.fenromex.R.id.payAllButton);
            contestFormLayout = headerView.findViewById(org.fenromex.R.id.layoutContestForm);
            contestFormLayout.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    ActivityLauncher.openContestForm(getActivity(), "Список штрафов");
                }
            });
            gisFinesCountView = (TextView) headerView.findViewById(org.fenromex.R.id.tvGisFinesCount);
            dividerEmptyNotPaid = headerView.findViewById(org.fenromex.R.id.dividerEmptyNotPaidFines);
            payAllButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    payAllFines(false);
                }
            });
        }
        // The ad container must exist before showAdsIfNeeded, because each ad method does nothing
        // while adsContainer is null.
        if (this.fines.size() > 0) {
            adsContainer = new FrameLayout(appContext);
            showAdsIfNeeded();
            listView.addHeaderView(adsContainer);
            listView.addHeaderView(headerView);
        }
        // The adapter gets the same checkedStates map instance that toggleItem changes, and it
        // starts in loading mode while isLoaded is false.
        adapter = new MyFinesListAdapter(getActivity(), this, checkedStates, isDocsMode, new OnFineToggleListener() {
            @Override
            public void onFineToggle(MyFineListInfo fine) {
                toggleItem(fine);
            }
        }, showFullAmount, multiCheck, gibddEnabled, !isLoaded, emptyMessage, errorText, docInfoList, hasPaidAccess, showAllFines);
        // Reapplies the stored base status now that the adapter exists, since several branches of
        // setGibddStatus call methods on the adapter.
        setGibddStatus(gibddState);
        if (gibddEnabled) {
            Resources resources = getResources();
            listView.setPadding(0, 0, 0, resources.getDimensionPixelOffset(org.fenromex.R.dimen.MyFinesListItemView_paddingBottom));
        } else {
            LayoutInflater layoutInflater = LayoutInflater.from(appContext);
            android.view.View footerOfficialBaseView = layoutInflater.inflate(org.fenromex.R.layout.footer_official_base, null);
            listView.addFooterView(footerOfficialBaseView);
        }
        adapter.setFines(fines);
        updatePayButton();
        listView.setAdapter(adapter);
        // Assumes the adapter puts the fines in group 0 and opens it at once.
        listView.expandGroup(0);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
             @Override
            public boolean onChildClick(ExpandableListView parent, android.view.View v, int groupPosition, int childPosition, long id) {
                MyFineInfo fine = (MyFineInfo) adapter.getChild(groupPosition, childPosition);
                if (fine != null) {
                    // The host activity must implement CarDataProvider; any other host makes this
                    // cast throw.
                    CarDataProvider activity = (CarDataProvider) getActivity();
                    HashMap<String, String> car = activity.getCarData();
                    DocInfoFines docInfo = fine.getDocInfo();
                    // multi-check keeps the loaded fines JSON on the activity's document list
                    if (multiCheck && getActivity() instanceof MultiCheckActivity) {
                        MultiCheckActivity multiCheckActivity = (MultiCheckActivity) getActivity();
                        if (docInfo != null) {
                            String docType = docInfo.getType();
                            String docNumber = docInfo.getNumber();
                            if (!StringUtils.isEmpty(docType) && !StringUtils.isEmpty(docNumber)) {
                                // Copies the stored fines JSON from the activity's document with
                                // the same type and number onto the fine's document before the
                                // details screen starts.
                                for (DocInfoFines item : multiCheckActivity.fines) {
                                    if (docType.equals(item.getType()) && docNumber.equals(item.getNumber())) {
                                        docInfo.setFineJSON(item.getFineJSON());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    MyFinesDetailsActivity_.intent(getActivity()).fine(fine)
                        .carData(car).docsMode(isDocsMode).fullAmount(showFullAmount)
                        .multiCheck(multiCheck).gibddEnabled(gibddEnabled)
                            .multipleDocs(docInfoList != null && docInfoList.size() > 1).gibddLoading(adapter.isGibddLoading()).start();
                    // The JSON copied above is cleared once the details screen has been started,
                    // so it is not left on the fine's document.
                    if (docInfo != null) {
                        docInfo.setFineJSON(""); 
                    }
                }
                 return true;
             }
         });
        // A pending reload restarts the fetch chain and shows loading, then marks the reload
        // pending again; clearPendingInit in notifyLoadFinished clears it when the load ends.
        if (needsReload) {
            resetState();
            adapter.startLoading();
            markPendingInit();
        }
    }

    /**
     * Acts only in gibdd mode with a non-null list. The given list becomes savedFines and is
     * extended in place with extra fines from the last load that are missing from it or present
     * there but not paid-accepted.
     */
    public void updateFines(ArrayList<MyFineInfo> fines) {
        if (gibddEnabled && fines != null) {
            savedFines = fines;
            if (carFinesExtra != null && carFinesExtra.size() > 0) {
                List<MyFineInfo> filteredCarFinesExtra = new ArrayList<>();
                for (MyFineInfo fine : carFinesExtra) {
                    // indexOf relies on MyFineInfo equality; -1 means the extra fine is not in the
                    // new list, so it is kept.
                    int index = savedFines.indexOf(fine);
                    if (index == -1 || !savedFines.get(index).isPaidAccepted()) {
                        filteredCarFinesExtra.add(fine);
                    }
                }
                savedFines.addAll(filteredCarFinesExtra);
            }
            // Payments reported since the last load stay shown as processing in the new list.
            markProcessing(savedFines);
            adapter.setFines(savedFines);
            adapter.notifyDataSetChanged();
        }
    }

    public MyFinesListAdapter adapter;
    public ExpandableListView listView;
    private View contestFormLayout;
    private TextView headerText;
    private View baseShadow;
    private ViewGroup infoBaseLayout;
    private View gibddProgress;
    private ImageView gibddIcon;
    private View gibddCheckLayout;
    private TextView gibddStatusText;
    public ArrayList<MyFineInfo> savedFines;

    private Button payAllButton;
    private TextView gisFinesCountView;
    private View dividerEmptyNotPaid;

    /**
     * Collects payable fines from the adapter. On the first pass (false) it takes only hidden
     * ones; when none qualify it calls itself once with true to take all. Each fine must be
     * active, GIS and have a GIS id.
     */
    private void payAllFines(boolean forAllFines) {
        ArrayList<String> fineIds = new ArrayList<String>();
        List<MyFineListInfo> markedFines = adapter.getPayableFines();
        double amount = 0;
        double fullAmount = 0;
        double profit = 0;
        for (int i = 0; i < markedFines.size(); i++) {
            MyFineListInfo fine = markedFines.get(i);
            String gisId = fine.getGisId();
            if ((fine.hidden || forAllFines) && fine.active && fine.isGis() && !StringUtils.isEmpty(gisId)) {
                fineIds.add(gisId);
                // The amount is parsed directly, while the full amount and profit go through
                // parseAmount, which turns text that is not a number into 0.
                amount += Double.parseDouble(fine.getAmount().replace(',', '.'));
                fullAmount += parseAmount(fine.getFullAmount());
                profit += parseAmount(fine.getProfit());
            }
        }
        if (fineIds.size() > 0) {
            String payFrom;
            if (!forAllFines) {
                UXCam.addTagWithProperties("Оплата всех штрафов");
            }

            if (multiCheck) {
                payFrom = "Множ. проверка и оплата";
            } else {
                payFrom = "Оплата штрафа";
            }
            // Totals are formatted with two decimals; example: "500" and "1250,5" give amount
            // 1750.5, passed as "1750.50" in a locale that uses a point.
            FinesPay_.builder(getActivity())
                .setFineIds(fineIds).setAmount(String.format("%.2f", amount))
                .setAmountFull(String.format("%.2f", fullAmount))
                .setProfit(String.format("%.2f", profit)).setFromPush(isDocsMode)
                .setPayFrom(payFrom).start();
        } else if (!forAllFines) {
            payAllFines(true);
        }
    }

    /**
     * Converts a decimal comma and parses; text that is not a number yields 0 instead of an
     * exception.
     */
    private static double parseAmount(String value) {
        try {
            return Double.parseDouble(value.replace(',', '.'));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Checks two package names; when either is installed, shouldShowSdAd returns false.
     */
    private boolean hasAntiradarApp() {
        return PackageUtils.isInstalled(appContext, "com.smartdriver.antiradar") ||
                PackageUtils.isInstalled(appContext, "com.smartdriver.antiradar.pro");
    }

    /**
     * Replaces the ad container's content with a fresh layout; the ad methods then look up their
     * title, description, image and close views inside it.
     */
    private void resetAdsArea() {
        adsVisible = false;
        if (adsContainer != null) {
            adsContainer.removeAllViews();
            android.view.View aboutGibddFrame = getActivity().getLayoutInflater().inflate(org.fenromex.R.layout.about_two_base_layout, null);
            adsContainer.addView(aboutGibddFrame);
        }
    }

    private SharedPreferences prefs;
    public int gibddState;
    public int gibddStatusCode;
    public boolean showAllFines;
    private Context appContext;
    protected boolean autoCheck;
    protected boolean isEmptyList;
    protected String statusMessage;
    public String gibddMessage;
    private String lastError;
    private int loadIndex;
    protected HashMap<Integer, Boolean> checkedStates;
    protected ArrayList<MyFineInfo> carFinesExtra;
    protected boolean initialFlag;
    public boolean hasBigDebts;
    private ViewGroup adsContainer;
    protected FinesListPresenter presenter;

    /**
     * For status 2 the message uses the server error or a default text, plus the last sync time as
     * "dd.MM.yyyy kk:mm" when it is non-zero; that message is what the case 2 tap shows.
     */
    public void onGibddResult(int status, String error, long lastSyncTime) {
        if (status == 2) {
            gibddMessage = error;
            if (StringUtils.isEmpty(gibddMessage)) {
                gibddMessage = appContext.getString(org.fenromex.R.string.GibddMistakeDialogDefText);
            }
            if (lastSyncTime != 0) {
                final Calendar calendar = TimeUtils.toCalendar(appContext, lastSyncTime);
                final String userFriendlyDate = DateFormat.format("dd.MM.yyyy kk:mm", calendar).toString();
                gibddMessage += appContext.getString(org.fenromex.R.string.GibddMistakeDialogDateText, userFriendlyDate);
            }
        }
        setGibddStatus(status);
    }

    /**
     * The state is stored even when gibdd mode is on but the fragment is not added, so a later
     * setGibddStatus(gibddState) in setupList can apply it. State 0 shows the spinner; any other
     * value also becomes gibddStatusCode.
     */
    public void setGibddStatus(int state) {
        if (!gibddEnabled)
            return;
        gibddState = state;
        if (!isAdded()) return;
        if (state == 0) {
            gibddProgress.setVisibility(View.VISIBLE);
            gibddIcon.setVisibility(View.GONE);
            gibddStatusText.setText(org.fenromex.R.string.my_fines_list_base_loading);
        } else {
            gibddStatusCode = state;
            gibddProgress.setVisibility(View.GONE);
            gibddIcon.setVisibility(View.VISIBLE);
            switch (state) {
                // Checked: the status row stops reacting to taps and the adapter leaves loading
                // mode.
                case 1:
                    gibddIcon.setImageResource(org.fenromex.R.drawable.gibdd_checked);
                    gibddStatusText.setText(org.fenromex.R.string.my_fines_list_base_checked);
                    disableGibddCheck();
                    if (adapter != null) {
                        adapter.setGibddLoading(false);
                    }
                    break;
                // No access: tapping the row opens a dialog with gibddMessage as set by
                // onGibddResult.
                case 2:
                    gibddIcon.setImageResource(org.fenromex.R.drawable.gibdd_error);
                    gibddStatusText.setText(org.fenromex.R.string.my_fines_list_base_no_access);
                    adapter.setGibddLoading(false);
                    gibddCheckLayout.setClickable(true);
                    gibddCheckLayout.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(android.view.View v) {
                            GibddErrorDialog.show(getActivity(), gibddMessage);
                        }
                    });
                    break;
                // States 3 to 9 all show a refresh icon and make the row tappable to retry; 6 and
                // 7 use the check text, the others the failure text.
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                    // State 9 also shows a retry snackbar, then is stored as 3, so a later
                    // setGibddStatus(gibddState) shows the plain retry row without another
                    // snackbar.
                    if (state == 9) {
                        Snackbar snackbar = Snackbar.make(listView, org.fenromex.R.string.GibddMistakeSnackBar, Snackbar.LENGTH_LONG);
                        snackbar.setAction(org.fenromex.R.string.dialog_do_retry, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                disableGibddCheck();
                                resetGibddProgress(gibddProgress, gibddIcon, gibddStatusText);
                                if (getActivity() instanceof GibddRetryListener) {
                                    ((GibddRetryListener) getActivity()).retryGibddCheck(state);
                                }
                            }
                        });
                        snackbar.show();
                        gibddState = 3;
                        gibddStatusCode = 3;
                    }
                    adapter.setGibddLoading(false);
                    gibddIcon.setImageResource(org.fenromex.R.drawable.ic_base_refresh_svg);
                    if (state == 6 || state == 7) {
                        gibddStatusText.setText(org.fenromex.R.string.my_fines_list_base_check);
                    } else {
                        gibddStatusText.setText(org.fenromex.R.string.my_fines_list_base_fail);
                    }
                    gibddCheckLayout.setClickable(true);
                    gibddCheckLayout.setBackgroundResource(org.fenromex.R.drawable.selector_transparent_grey);
                    gibddCheckLayout.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(android.view.View v) {
                            disableGibddCheck();
                            resetGibddProgress(gibddProgress, gibddIcon, gibddStatusText);
                            // State 8 retries through the car-list activity's request form; the
                            // other states ask the activity to retry only when it implements
                            // GibddRetryListener.
                            if (state == 8) {
                                if (getActivity() instanceof MyFinesCarListActivity2) {
                                    ((MyFinesCarListActivity2) getActivity()).requestForm.recheck();
                                }
                            } else if (getActivity() instanceof GibddRetryListener) {
                                ((GibddRetryListener) getActivity()).retryGibddCheck(state);
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The row stays in place but no longer takes taps and loses the pressed background; a later
     * setOnClickListener makes it clickable again.
     */
    private void disableGibddCheck() {
        gibddCheckLayout.setClickable(false);
        gibddCheckLayout.setBackgroundColor(ContextCompat.getColor(appContext, android.R.color.transparent));
    }

    /**
     * Returns the status row to its loading look and puts the adapter into loading mode until a
     * new status arrives.
     */
    public void resetGibddProgress(View pbGibdd, View ivGibdd, TextView tvCheckGibddStatus) {
        pbGibdd.setVisibility(View.VISIBLE);
        ivGibdd.setVisibility(View.GONE);
        tvCheckGibddStatus.setText(org.fenromex.R.string.my_fines_list_base_loading);
        adapter.setGibddLoading(true);
    }

    protected boolean adsVisible;

    /**
     * No ad for an empty list or with paid access; big debts take priority over the other ad.
     */
    public void showAdsIfNeeded() {
        if (isEmptyList || hasPaidAccess) {
            return;
        }
        if (hasBigDebts) {
            showBigDebtsAd();
        } else if (shouldShowSdAd()) {
            showSdAd();
        }
    }

    /**
     * Clears the ad slot and restores the header shadow and padding that the ad methods remove.
     */
    public void hideAds() {
        if (adsContainer != null) {
            adsContainer.removeAllViews();
        }
        showShadow();
    }

    /**
     * The big-debts ad has no close button, so it stays until hideAds or another ad replaces it.
     */
    private void showBigDebtsAd() {
        if (adsContainer != null) {
            resetAdsArea();
            TextView adsTitleTextView = (TextView) adsContainer.findViewById(org.fenromex.R.id.tvAdsTitle);
            adsTitleTextView.setText(org.fenromex.R.string.BigDebtsTitle);
            View adsImage  = adsContainer.findViewById(org.fenromex.R.id.ivAdsImage);
            adsImage.setVisibility(View.VISIBLE);
            setAdsDescription(getString(org.fenromex.R.string.BigDebtsText), getString(org.fenromex.R.string.More), false);
            adsContainer.findViewById(org.fenromex.R.id.layoutAds).setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    Analytics.trackBigDebtsAdClick();
                    final CarDataProvider activityListener = (CarDataProvider)getActivity();
                    BigDebtsScreen.open(getActivity(), activityListener.getCarData());
                }
            });
            adsContainer.findViewById(org.fenromex.R.id.ivClose).setVisibility(View.GONE);
            hideShadow();
        }
    }

    /**
     * baseShadow exists only in gibdd mode; without it the padding of infoBaseLayout is left
     * alone.
     */
    private void hideShadow() {
        if (baseShadow != null) {
            baseShadow.setVisibility(View.GONE);
            int paddingDef = appContext.getResources().getDimensionPixelOffset(org.fenromex.R.dimen.Common_Micro_Padding);
            infoBaseLayout.setPadding(0, 0, 0, paddingDef);
        }
    }

    private void showShadow() {
        if (baseShadow != null) {
            final int paddingWithShadow = appContext.getResources().getDimensionPixelOffset(org.fenromex.R.dimen.Common_Medium_Small_Padding);
            infoBaseLayout.setPadding(0, 0, 0, paddingWithShadow);
            baseShadow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The ad shows only if neither package is installed and not in driver mode. Stored versions
     * below the threshold reset the close count, and two or more closes stop it. Otherwise it
     * shows when unmarked fines exist and the last close was over three days ago, or when there is
     * a new camera fine on a car screen or car document.
     */
    private boolean shouldShowSdAd() {
        if (hasAntiradarApp() || isDriverMode) {
            return false;
        }
        int lastVersion = prefs.getInt("rate_dialog_last_show_version", 0);
        if (lastVersion < 4760) {
            prefs.edit().putInt("ads_sd_close_count", 0).commit();
        }
        int closeCount = prefs.getInt("ads_sd_close_count", 0);
        if (closeCount >= 2) {
            return false;
        }
        List<MyFineInfo> unmarkedFines = FineMarks.filterByMark(appContext, fines, FineMarks.Mark.NoMark);
        if (unmarkedFines.size() > 0) {
            long currentTime = System.currentTimeMillis();
            // abs counts a clock set backwards as elapsed time, and a missing close time of 0
            // gives a large difference, so the ad qualifies before its first close.
            long msDiff = Math.abs(currentTime - prefs.getLong("ads_sd_last_close_time", 0));
            // 259,200,000 milliseconds, small enough to fit in the int product before widening to
            // long.
            long threeDaysMs = 1000 * 60 * 60 * 24 * 3;
            // more than three days since the ad was last closed
            if (msDiff > threeDaysMs) {
                return true;
            }
        }
        for (MyFineInfo current : unmarkedFines) {
            if (isCarScreen || (current.getDocInfo() != null && current.getDocInfo().getType() != null && current.getDocInfo().getType().equals("2"))) {
                double amount = 0;
                try {
                    amount = Double.parseDouble(current.getAmount().replace(',', '.'));
                } catch (Exception ignored) {
                }
                if (current.isNewFine() == 1 && isCameraFine(current, amount)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts camera fines among unmarked ones and sums their amounts; the ad shows only when both
     * are positive. Example: camera fines of 500 and 800 give a count of 2 and a title total of
     * "1300", the sum cut to an int.
     */
    private void showSdAd() {
        if (adsContainer != null) {
            double totalCameraFinesAmount = 0;
            int cameraFinesCount = 0;
            for (MyFineInfo current : FineMarks.filterByMark(appContext, fines, FineMarks.Mark.NoMark)) {
                double amount = 0;
                try {
                    amount = Double.parseDouble(current.getAmount().replace(',', '.'));
                } catch (Exception ignored) {
                }
                if (isCameraFine(current, amount)) {
                    cameraFinesCount++;
                    totalCameraFinesAmount += amount;
                }
            }
            if (cameraFinesCount > 0 && totalCameraFinesAmount > 0) {
                clearAdsArea();
                String[] finesPlural = getResources().getStringArray(org.fenromex.R.array.finesPlural);
                String finesCounter = cameraFinesCount + " " + RateFormatter.plural(cameraFinesCount, finesPlural);
                TextView adsTitleTextView = (TextView) adsContainer.findViewById(org.fenromex.R.id.tvAdsTitle);
                adsTitleTextView.setText(getString(org.fenromex.R.string.adsSDPersonTitle, finesCounter, String.valueOf((int) totalCameraFinesAmount)));

                setAdsDescription(getString(org.fenromex.R.string.adsSDPersonDesc), getString(org.fenromex.R.string.adsSDAppName), true);

                // Each time the ad is built after a previous close, the close count goes up by
                // one, which feeds the limit of two in shouldShowSdAd.
                if (prefs.getBoolean("ads_sd_is_closed", false)) {
                    prefs.edit().putInt("ads_sd_close_count", prefs.getInt("ads_sd_close_count", 0) + 1).commit();
                }

                adsContainer.findViewById(org.fenromex.R.id.layoutAds).setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        Analytics.trackSdAdClick();
                        ActivityLauncher.openUrl(getActivity(), "market://details?id=com.smartdriver.antiradar&referrer=utm_source%3Dshtrafy_app%26utm_medium%3Ddoc_fines_list%26utm_content%3Dhave_camera_fines%26utm_campaign%3Dcross_app_promotion");
                    }
                });
                View cancelButton = adsContainer.findViewById(org.fenromex.R.id.ivClose);
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        SharedPreferences.Editor editor = prefs.edit();
                        // Closing when a close was already recorded resets the count to 0 before
                        // the close flag and time are stored; commit writes synchronously.
                        if (prefs.getBoolean("ads_sd_is_closed", false)) {
                            editor.putInt("ads_sd_close_count", 0);
                        }
                        editor.putBoolean("ads_sd_is_closed", true);
                        editor.putLong("ads_sd_last_close_time", System.currentTimeMillis()).commit();
                        hideAds();
                    }
                });
                adsContainer.findViewById(org.fenromex.R.id.ivAdsImage).setVisibility(View.GONE);
                hideShadow();
            }
        }
    }

    public void clearAdsArea() {
        this.resetAdsArea();
    }

    /**
     * Only GIS fines qualify. Any photo makes it a camera fine. Without an article title it needs
     * an amount of exactly 500 and either no "driver" car data or a car document. With a title, it
     * checks the prefix.
     */
    private boolean isCameraFine(MyFineInfo fine, double amount) {
        if (fine.isGis()) {
            if (fine.getPhotos() > 0) {
                return true;
            }
            String title = fine.getArticleTitle();
            if (StringUtils.isEmpty(title)) {
                String car = "";
                if (getActivity() instanceof CarDataProvider) {
                    CarDataProvider activity = (CarDataProvider) getActivity();
                    HashMap<String, String> map = activity.getCarData();
                    if (map.containsKey("driver")) {
                        car = map.get("driver");
                    }
                }
                return amount == 500 && (StringUtils.isEmpty(car) || (fine.getDocInfo() != null && "2".equals(fine.getDocInfo().getType())));
            } else {
                return title.startsWith("12.9 ч.");
            }
        }
        return false;
    }

    /**
     * If link formatting throws, the plain text is shown instead; nothing happens while the
     * container or its description view is missing.
     */
    private void setAdsDescription(String text, String clickLabel, boolean smallLink) {
        if (adsContainer != null) {
            TextView adsTextView = (TextView) adsContainer.findViewById(org.fenromex.R.id.tvAdsDesc);
            if (adsTextView != null) {
                try {
                    CharSequence sb = RateFormatter.linkText(appContext, text, clickLabel, smallLink);
                    adsTextView.setText(sb);
                } catch (Exception e) {
                    adsTextView.setText(text);
                }
            }
        }
    }

    /**
     * Same fallback as setAdsDescription, for any given TextView such as the base header.
     */
    private void setDescription(String text, String clickLabel, boolean smallLink, TextView desc) {
        if (desc != null) {
            try {
                CharSequence sb = RateFormatter.linkText(appContext, text, clickLabel, smallLink);
                desc.setText(sb);
            } catch (Exception e) {
                desc.setText(text);
            }
        }
    }

    /**
     * With nothing selected, the pay button and contest form are hidden. Otherwise the button
     * shows the count, a plural word and the sum, and the contest form shows only with paid
     * access. The GIS count label shows only in multi-check mode with a selection.
     */
    private void updatePayButton() {
        if (fines.size() == 0 || adapter == null) return;
        boolean disablePayment = true;
        String payAllButtonText;
        if (adapter.selectedCount == 0) {
            payAllButtonText = appContext.getString(org.fenromex.R.string.my_fines_multi_pay_zero);
            payAllButton.setVisibility(View.GONE);
            contestFormLayout.setVisibility(View.GONE);
        } else {
            String pay_postfix = StringUtils.plural(adapter.selectedCount, new String[]{"ШТРАФ", "ШТРАФА", "ШТРАФОВ"});
            payAllButtonText = appContext.getString(org.fenromex.R.string.my_fines_multi_pay_button, adapter.selectedCount, pay_postfix, adapter.selectedSum);
            payAllButton.setVisibility(View.VISIBLE);
            if (hasPaidAccess) {
                contestFormLayout.setVisibility(View.VISIBLE);
            }
            disablePayment = false;
        }
        List<MyFineListInfo> notPaidFines = adapter.getPayableFines();
        int notPaidFinesCount = notPaidFines.size();
        dividerEmptyNotPaid.setVisibility(View.GONE);

        if (notPaidFinesCount > 0) {
            if (disablePayment) {
                gisFinesCountView.setVisibility(View.GONE);
                dividerEmptyNotPaid.setVisibility(View.GONE);
            } else if (multiCheck) {
                final Resources resources = appContext.getResources();
                final String[] finesGisPlural = resources.getStringArray(org.fenromex.R.array.finesGisPlural);
                String formatString = RateFormatter.plural(notPaidFinesCount, finesGisPlural);
                if (!StringUtils.isEmpty(formatString)) {
                    try {
                        // If the plural pattern does not fit the count argument, the exception is
                        // ignored and the label keeps its previous text while still being shown.
                        String title = String.format(formatString, notPaidFinesCount);
                        final String allFinesPayTitle = appContext.getString(org.fenromex.R.string.FinesDocumentsForm_AllFines_Title_Format, title);
                        gisFinesCountView.setText(allFinesPayTitle);
                    } catch (IllegalFormatException illegalFormatException) {

                    }
                }
                gisFinesCountView.setVisibility(View.VISIBLE);
            } else {
                gisFinesCountView.setVisibility(View.GONE);
            }
        } else {
            gisFinesCountView.setVisibility(View.GONE);
        }
        payAllButton.setText(payAllButtonText);
    }

    /**
     * Unregistering stops bus events, and destroyed makes a running fetch chain stop at its next
     * step.
     */
    @Override
    public void onDestroy() {
        EventDispatcher.getDefault().unregister(this);
        destroyed = true;
        super.onDestroy();
    }

    /**
     * The ids are kept in pendingGisIds for later updateFines calls; the list is refreshed only if
     * some shown fine matched.
     */
    public void onEvent(FinesPaidEvent message) {
        pendingGisIds.addAll(message.getGisIds());
        ArrayList<MyFineInfo> shownFines = savedFines != null ? savedFines : fines;
        if (markProcessing(shownFines)) {
            adapter.setFines(shownFines);
            updatePayButton();
        }
    }

    /**
     * For each pending id, only the first fine with the same GIS id gets status 1 and one
     * processing entry; the return value tells whether any fine changed.
     */
    private boolean markProcessing(List<MyFineInfo> targetFines) {
        boolean hasMarkedStatus = false;
        if (pendingGisIds != null && pendingGisIds.size() > 0) {
            for (String gisId : pendingGisIds) {
                if (!StringUtils.isEmpty(gisId)) {
                    for (MyFineInfo fine : targetFines) {
                        String currentGisId = fine.getGisId();
                        if (!StringUtils.isEmpty(currentGisId) && currentGisId.equals(gisId)) {

                            final int statusId = 1;
                            fine.setStatus(statusId);
                            List<MyFineInfo.Statuses> statuses = new ArrayList<MyFineInfo.Statuses> ();
                            String processingStatusTitle = appContext.getString(org.fenromex.R.string.FinesDetailActivity_Status_Processing_Title);
                            String processingStatusDesc = appContext.getString(org.fenromex.R.string.FinesDetailActivity_Status_Processing_Desc);
                            statuses.add(new MyFineInfo.Statuses(String.valueOf(statusId), processingStatusTitle, processingStatusDesc, "0", "processing"));
                            fine.setStatusesFull(statuses);
                            hasMarkedStatus = true;
                            break;
                        }
                    }
                }
            }
        }
        return hasMarkedStatus;
    }

    /**
     * Only the first fine in fines with the same decree id gets the letter; savedFines is not
     * searched, and nothing happens if no fine matches.
     */
    public void onEvent(GibddLetterEvent message) {
        MyFineInfo.GibddLetter letter = message.getLetter();
        String decreeID = message.getDecreeId();
        if (letter == null || StringUtils.isEmpty(decreeID)) {
            return;
        }
        for (MyFineInfo fine : fines) {
            String fineDecreeID = fine.getDecreeID();
            if (!StringUtils.isEmpty(fineDecreeID) && fineDecreeID.equals(decreeID)) {
                fine.setGibddLetter(letter);
                adapter.setFines(fines);
                break;
            }
        }
    }

    /**
     * Replaces the adapter's selection map and then recomputes the pay button from the adapter's
     * updated counts.
     */
    public void updateCheckedStates(HashMap<Integer, Boolean> checkedStatesFromActivity) {
        if (adapter != null) {
            adapter.setCheckedStates(checkedStatesFromActivity);
            updatePayButton();
        }
    }

    public void refreshSelection() {
        if (adapter != null) {
            adapter.updateSelection();
            updatePayButton();
        }
    }

    /**
     * Clears errors and parsed extras and marks the list unloaded before fetching. loadIndex is
     * not reset here, so fetching continues from its current value; buildFineList resets it only
     * after an error.
     */
    public void resetState() {
        this.errorText = "";
        this.lastError = "";
        this.emptyMessage = "";
        this.isLoaded = false;
        this.carFinesExtra.clear();
        this.destroyed = false;
        this.fetchFinesJson();
    }

    /**
     * Each call starts a thread that loads one document and then calls itself for the next, so
     * documents load one after another. Type "2" uses the car request, "1" the driver request;
     * other types store null JSON.
     */
    public void fetchFinesJson() {
        if (destroyed) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (loadIndex < docInfoList.size()) {
                    DocInfoFines docInfo = docInfoList.get(loadIndex);
                    // A finishing or missing activity ends the chain without notifyLoadFinished,
                    // so needsReload stays set and the adapter stays in loading mode.
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    String stringResultFromServer = null;
                    try {
                        if ("2".equals(docInfo.getType())) {
                            stringResultFromServer = ServerApi.getCarFines(appContext, docInfo.getNumber(), true);
                        } else if ("1".equals(docInfo.getType())) {
                            stringResultFromServer = ServerApi.getDriverFines(appContext, docInfo.getNumber(), true);
                        }
                        docInfo.setFineJSON(stringResultFromServer);
                        loadIndex++;
                        fetchFinesJson();
                    } catch (ApiErrors.ResourceException e) {
                        lastError = appContext.getString(e.getMessageResId(), e.getMessageArg());
                        notifyLoadFinished();
                    }
                } else {
                    notifyLoadFinished();
                }
            }
        }).start();
    }

    /**
     * Runs on the UI thread, clears the pending reload and builds the list only if it was not
     * built already.
     */
    private void notifyLoadFinished() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    clearPendingInit();
                    if (!isLoaded) {
                        buildFineList();
                    }
                }
            });
        }
    }

    /**
     * Parses each document's JSON in order. "ok" with no gis error and a positive count adds
     * fines. A gis error, a non-ok status or bad JSON sets a message and stops. Then it sets the
     * empty or error text, merges new fines and ends the adapter's loading state.
     */
    public void buildFineList() {
        // stays true while no document returned any fines
        boolean hasBrokenDocs = true;
        String newFinesString = "";
        String errorString = lastError;
        List<DocInfoFines> clearedDocsList = new ArrayList<DocInfoFines>();
        for (DocInfoFines doc : docInfoList) {
            try {
                // Parsing works on clones, so clearing JSON at 978 touches only the copy, and
                // parsed fines point to the cloned document; a failed clone skips that document
                // with a service error.
                clearedDocsList.add((DocInfoFines) doc.clone());
            } catch (CloneNotSupportedException e) {
                lastError = appContext.getString(org.fenromex.R.string.service_unavailable);
                errorString = lastError;
            }
        }
        for (DocInfoFines doc : clearedDocsList) {
            String fineJSON = doc.getFineJSON();
            if (StringUtils.isEmpty(fineJSON)) continue;
            try {
                JSONObject dataObject = new JSONObject(fineJSON);
                String stringStatus = dataObject.getString("status");
                if ("ok".equals(stringStatus)) {

                    int count = dataObject.getInt("count");
                    // optInt gives 0 when the key is absent, which counts as no gis error.
                    int gisErrorCode = dataObject.optInt("gis_error_code");
                    if (gisErrorCode == 0) {
                        if (count > 0) {
                            hasBrokenDocs = false;
                            doc.setFineJSON("");
                            parseFines(dataObject, count, doc);
                        }
                    } else {
                        newFinesString = appContext.getString(org.fenromex.R.string.my_fines_gis_error);
                        break;
                    }
                } else {
                    newFinesString = "";
                    String errorTextFromJSON = dataObject.optString("error_text");
                    if (!StringUtils.isEmpty(errorTextFromJSON)) {
                        errorString = errorTextFromJSON;
                    } else {
                        errorString = appContext.getString(org.fenromex.R.string.my_fines_server_unavailable);
                    }
                    break;
                }
            } catch (JSONException e) {
                newFinesString = "";
                errorString = appContext.getString(org.fenromex.R.string.bad_json_format);
                break;
            }
        }
        // A server or parse error wins over the gis-error notice. Example: one document with a gis
        // error code and no other error gives errorText equal to the gis-error string.
        this.errorText = !StringUtils.isEmpty(errorString) ? errorString : newFinesString;
        if (StringUtils.isEmpty(this.errorText)) {
            // With no document returning fines, a generic empty text is used; a single document
            // with a known type and number gets a text that includes its formatted number.
            if (hasBrokenDocs) {
                emptyMessage = appContext.getString(org.fenromex.R.string.EmptyPaidFines_ClearDocuments);
                if (clearedDocsList.size() == 1) {
                    DocInfoFines singleDoc = clearedDocsList.get(0);
                    String docType = singleDoc.getType();
                    if (!StringUtils.isEmpty(docType)) {
                        if (docType.equals("2")) {
                            String number = singleDoc.getNumber();
                            if (!StringUtils.isEmpty(number)) {
                                emptyMessage = appContext.getString(org.fenromex.R.string.EmptyPaidFines_ClearSts, RateFormatter.formatDocumentNumber(appContext, number, org.fenromex.R.string.my_fines_sts_info, org.fenromex.R.string.my_fines_sts_info_more));
                            }
                        } else if (docType.equals("1")) {
                            String number = singleDoc.getNumber();
                            if (!StringUtils.isEmpty(number)) {
                                emptyMessage = appContext.getString(org.fenromex.R.string.EmptyPaidFines_ClearDriver, RateFormatter.formatDocumentNumber(appContext, number, org.fenromex.R.string.my_fines_driver_license_info, org.fenromex.R.string.my_fines_driver_license_info_more));
                            }
                        }
                    }
                }
                adapter.setEmptyMessage(emptyMessage);
            } else {
                adapter.setEmptyMessage("");
            }
            boolean openEarlierCheck = false;
            boolean openEarlierComplete = false;
            // Only records analytics: each letter in progress (status 0) and done (status 2) among
            // gibdd fines is tracked, and the loop stops once both kinds have been seen.
            if (gibddEnabled) {
                for (MyFineInfo carFineExtra : carFinesExtra) {
                    if (!carFineExtra.isGibdd()) continue;
                    if (carFineExtra.getGibddLetterStatus() == 0) {
                        Analytics.trackGibddLetterInProgress();
                        if (openEarlierComplete) break;
                        openEarlierCheck = true;
                        continue;
                    }
                    if (carFineExtra.getGibddLetterStatus() == 2) {
                        Analytics.trackGibddLetterDone();
                        if (openEarlierCheck) break;
                        openEarlierComplete = true;
                        continue;
                    }
                }
            }
            // Fines parsed in this load that are not already in fines are appended only when no
            // error was found. On
            // error they stay in carFinesExtra until resetState clears them.
            List<MyFineInfo> newFines = new ArrayList<>(carFinesExtra);
            // removeAll relies on MyFineInfo equality, so fines already shown are not added twice.
            newFines.removeAll(this.fines);
            this.fines.addAll(newFines);
            statusMessage = "";
        } else {
            // After an error the next fetch starts again from the first document, and the error
            // becomes the status message.
            loadIndex = 0;
            statusMessage = errorText;
        }
        adapter.setErrorText(errorText);
        adapter.finishLoading();
        // Marking loaded prevents a second notifyLoadFinished from rebuilding and appending again.
        isLoaded = true;
        adapter.setFines(fines);
    }

    /**
     * Reads count entries of the "fines" array, so a shorter array throws JSONException, which
     * buildFineList reports as bad JSON. Missing or zero dates stay null. Documents of type "2",
     * or none, go through addCarFine; type "1" builds a plain fine; other types are dropped.
     */
    protected void parseFines(JSONObject data, int count, DocInfoFines docFines) throws JSONException {
        if (count > 0) {
            JSONArray jsonFines = data.getJSONArray("fines");
            JSONObject statuses = data.optJSONObject("statuses");
            for (int i = 0; i < count; i++) {
                JSONObject jFine = jsonFines.getJSONObject(i);
                String dateFine = null;
                String timeFine = null;
                long fineDateTimestamp = jFine.optLong("fine_date");
                if (fineDateTimestamp != 0) {
                    Calendar calendar = TimeUtils.toCalendar(appContext, fineDateTimestamp);
                    dateFine = DateFormat.format("dd.MM.yyyy", calendar).toString();
                    timeFine = DateFormat.format("kk:mm", calendar).toString();
                }
                String orderDate = null;
                long orderDateTimestamp = jFine.optLong("order_date");
                if (orderDateTimestamp != 0) {
                    Calendar calendar = TimeUtils.toCalendar(appContext, orderDateTimestamp);
                    orderDate = DateFormat.format("dd.MM.yyyy", calendar).toString();
                }

                if (docFines == null) {
                    addCarFine(jFine, dateFine, timeFine, orderDate, null, statuses);
                } else if ("2".equals(docFines.getType())) {
                    addCarFine(jFine, dateFine, timeFine, orderDate, docFines, statuses);
                } else if ("1".equals(docFines.getType())) {
                    MyFineInfo fine = new MyFineInfo(dateFine, timeFine, orderDate, jFine, statuses);
                    fine.setDocInfo(docFines);
                    carFinesExtra.add(fine);
                }
            }
        }
    }

    /**
     * Without a document every car fine is kept; with one, only GIS fines are added to
     * carFinesExtra.
     */
    private void addCarFine(JSONObject jFine, String dateFine, String timeFine, String orderDate, DocInfoFines docInfo, JSONObject statuses) throws JSONException {
        CarFineInfo fine = new CarFineInfo(dateFine, timeFine, orderDate, jFine, statuses);
        fine.setDocInfo(docInfo);
        if (docInfo == null) {
            carFinesExtra.add(fine);
        } else if (fine.isGis()) {
            carFinesExtra.add(fine);
        }
    }

    public void markPendingInit() {
        needsReload = true;
    }

    void clearPendingInit() {
        needsReload = false;
    }

    /**
     * Builds the map once, or again when forced. A fine is checked unless it has a stored mark
     * other than NoMark. Marks are loaded lazily, once per rebuild. A stored mark of the wrong
     * type is reset to NoMark and counts as checked.
     */
    private void fillCheckedStates(Context context, ArrayList<MyFineInfo> fines, boolean forceUpdate) {
        if (checkedStates == null || forceUpdate) {
            if (checkedStates == null) {
                checkedStates = new HashMap<Integer, Boolean>();
            } else {
                checkedStates.clear();
            }
            Hashtable<String, FineMarks.Mark> table = null;
            for (int i = 0; i < fines.size(); i++) {
                boolean isChecked = true;
                MyFineInfo fine = fines.get(i);
                try {
                    if (table == null) {
                        table = FineMarks.loadMarks(context);
                    }
                    FineMarks.Mark mark = table.get(fine.getDecreeID());
                    if (mark != null) {
                        isChecked = mark == FineMarks.Mark.NoMark;
                    }
                } catch (ClassCastException e) {
                    FineMarks.saveMark(context, fine, FineMarks.Mark.NoMark);
                    isChecked = true;
                }
                // Keys are fine hash codes, so toggleItem finds an entry only for items with the
                // same hash code as a fine listed here.
                checkedStates.put(fine.hashCode(), isChecked);
            }
        }
    }

    /**
     * Items without an entry are ignored; a known one flips its state and the selection and pay
     * button are refreshed.
     */
    public void toggleItem(MyFineListInfo item) {
        int itemHashCode = item.hashCode();
        if (checkedStates.get(itemHashCode) != null) {
            Boolean isChecked = checkedStates.get(itemHashCode);
            checkedStates.put(itemHashCode, !isChecked);
            refreshSelection();
        }
    }

    /**
     * A mark change rebuilds every checked state from stored marks, dropping manual toggles, and
     * pushes the map to the adapter.
     */
    public void onEventMainThread(FineMarksChangedEvent event) {
        fillCheckedStates(appContext, fines, true);
        updateCheckedStates(checkedStates);
    }

    /**
     * Stores the state without touching the views; the status row changes only on the next
     * setGibddStatus call, such as the one in setupList.
     */
    public void setCurrentIndex(int index) {
        gibddStatusCode = index;
        gibddState = index;
    }
}
