/*
 * Shows a document's unpaid fines in two tabs, lets the user filter them by document, and starts
 * payment. One tab holds the non-toll fines passed in the arguments; the other holds toll-road
 * fines that arrive from the parent's RoadFinesViewModel. onCreate restores saved state, reads the
 * arguments, logs analytics and picks a banner; onCreateView builds both lists and, if showBanners
 * is set, subscribes to road-fine answers. updateFinesList rebuilds selectedFines for the active
 * tab and recomputes the totals of both tabs. Adapters and the parent fragment read and change
 * this state through the listener overrides, and most of those need onCreateView to have run
 * first.
 */
package org.fenromex.ui.fragments

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import common.Analytics
import app.core.ImageUtils as AppUtils
import app.core.SharingDataStore as FBannerLoader
import org.fenromex.data.adapters.FinesDocAdapter
import org.fenromex.data.adapters.FinesListListener
import common.FinesListShownEvent as FinesListShownMessage
import common.NotificationHelper as FinesNotifier
import app.core.TextHelper as FormatUtils
import app.core.SharingDataStore as Preloader
import app.core.StringUtils
import app.core.FinesHelper
import app.core.UpdatePaidStatusMessage
import o.UsageCounter
import common.applyInsets
import de.greenrobot.event.EventBus
import app.core.TimeUtils.isIntervalExceededFromNow as isTimePassed
import androidx.preference.PreferenceManager
import org.fenromex.R
import org.fenromex.data.MyFinesUserData
import org.fenromex.data.RoadFinesViewModel
import org.fenromex.data.adapters.FinesItemAdapter
import org.fenromex.data.extra.ExtraAutoFinesRequest
import org.fenromex.data.extra.ExtraDriverFinesRequest
import org.fenromex.data.items.doc_info.DocInfoFines
import org.fenromex.data.items.fine.MyFineInfo
import org.fenromex.data.nofinebanner.FBanner
import org.fenromex.ui.activity.AnimationActivity
import main.java.org.fenromex.ui.ActivityFinesRequestAuto
import org.fenromex.ui.activity.fines.ActivityFinesRequestDriver
import org.fenromex.ui.activity.fines.FinesPay
import org.fenromex.ui.activity.fines.MyFinesDetailsActivity
import org.fenromex.ui.dialogs.BottomDialogTypeofFines

class FinesListFragment: BaseFragment(), FinesListListener, FinesItemAdapter.FinesAdapterListener,
    BottomDialogTypeofFines.IClickPayFines {

    /**
     * Casts lazily on first use, which happens in onCreate; a parent that is not a
     * FragmentFinesAbstract throws ClassCastException there.
     */
    val fragmentFinesAbstract by lazy{parentFragment as FragmentFinesAbstract}
    /**
     * Default preferences that hold the banner show counters, pause timestamps and forbid flags
     * read by resolveBannerType.
     */
    val sharedPreferences by lazy{PreferenceManager.getDefaultSharedPreferences(requireContext())}
    private lateinit var roadFinesViewModel: RoadFinesViewModel
    /**
     * 0 means no banner has been chosen yet, so resolveBannerType computes one; any other value,
     * including the -1 from clearBannerType, is kept as it is. Saved and restored across
     * recreation.
     */
    private var bannerType = 0
    private lateinit var rvFines: RecyclerView
    private lateinit var btnGoToPay: View
    private lateinit var cvPay: MaterialCardView
    /**
     * True shows non-toll fines from initialFines (collectFines), false shows tollRoadFines
     * (collectTollRoadFines); isRoadsMode returns this flag.
     */
    private var tabFines: Boolean = true
    private lateinit var rvDocuments: RecyclerView
    private lateinit var finesDocAdapter: FinesDocAdapter
    private lateinit var finesItemAdapter: FinesItemAdapter
    /**
     * Document filter for the list; null means fines of every document are shown.
     */
    private var currentDoc: DocInfoFines? = null
    private var initialFines: ArrayList<MyFineInfo>? = null
    /**
     * Count and sum for the non-toll tab, reset and refilled by every collectFines call.
     */
    private var finesCount = 0
    private var totalAmount: Double = 0.0
    private var fromPush = false
    private var driver = false
    private var multiCheck = false
    private var docInfoFines = ArrayList<DocInfoFines>()
    private var withoutShowOsago = false
    /**
     * -1 means none; findOsagoIndex can also store -2 when several cars are listed and the
     * many-cars flag is on.
     */
    private var osagoIndex = -1
    private var osagoDoc: DocInfoFines? = null
    /**
     * Only unpaid toll-road fines from the latest road answer; cleared when a new check starts
     * loading (status 2).
     */
    private var tollRoadFines: ArrayList<MyFineInfo> = ArrayList()
    private var tollCount = 0
    private var tollTotal = 0.0
    private var mayLogOsagoEmpty = true
    private var mayLogOsagoFines = true
    private var osagoDocUpdated = false
    private var lastGisUpdate: Long = 0
    /**
     * Once true, showEmptyStateIfNeeded no longer switches tabs on its own; setAmountVisible sets
     * it on every call.
     */
    private var userClickedTab = false
    /**
     * Fines currently shown in the active tab; cleared and refilled by updateFinesList and used
     * for the paid-status check in onEvent.
     */
    private var selectedFines: ArrayList<MyFineInfo> = ArrayList()
    /**
     * Decides whether findRoadFines subscribes to road answers and whether the fines list is built
     * as scrollable.
     */
    private var showBanners: Boolean = false
    /**
     * GIS ids reported as paid over EventBus; isPayable drops fines whose gisId is in this list,
     * even if the server still marks them unpaid.
     */
    private var paidGisIds: ArrayList<String>? = ArrayList()
    /**
     * Split of the non-toll tab into ordinary and FSSP fines, with their sums; filled only by a
     * collectFines call with reset true, and read by the pay button and its choice dialog.
     */
    private val nonFsspFines : ArrayList<MyFineInfo> = ArrayList()
    private var nonFsspTotal = 0.0
    private val fsspFines : ArrayList<MyFineInfo> = ArrayList()
    private var fsspTotal = 0.0
    companion object{
        /**
         * Argument keys written here must match the ones onCreate reads; creation is logged on
         * every call, even when the fragment is never shown.
         */
        fun newInstance(initFines: ArrayList<MyFineInfo>?, fromPush : Boolean,
                        isDriver: Boolean, multiCheck :Boolean,
                        docInfoFines: ArrayList<DocInfoFines>?, withoutShowOsago: Boolean,
                        lastGisUpdate: Long, goToRoad: Boolean = false): FinesListFragment{

            Analytics.logFinesListCreated()
            val args = Bundle().apply {
                putParcelableArrayList("initFines", initFines)
                putBoolean("fromPush",fromPush)
                putBoolean("driver",isDriver)
                putBoolean("isMultiCheck",multiCheck)
                putParcelableArrayList("docInfoFines",docInfoFines)
                putBoolean("withoutShowOsago",withoutShowOsago)
                putLong("lastGisUpdate",lastGisUpdate)
                putBoolean("go_to_road", goToRoad)
            }
            return FinesListFragment().apply{arguments = args}
        }
        /**
         * Launches through the parent's resultLauncherChangeDoc, so the result goes back to the
         * parent fragment rather than to this one.
         */
        private fun openAutoFinesRequest(fragment: FragmentFinesAbstract, osagoIndex: Int, s: String,
                                         aggregatedRequest:Boolean) {
            fragment.resultLauncherChangeDoc.launch(
                ActivityFinesRequestAuto.createIntent(
                    fragment.requireActivity(), ExtraAutoFinesRequest(
                        fragmentName = s, isSwitch = true, gai = true,
                        withoutShowOsago = aggregatedRequest, docIndex = osagoIndex
                    )
                )
            )
        }
        /**
         * Does nothing unless the parent is a MyFinesCarListFragment with a selected car index
         * other than -1.
         */
        fun openAutoFinesFromCar(activity: FragmentFinesAbstract) {
            if (activity is MyFinesCarListFragment) {
                if (activity.extra.index != -1) {
                    openAutoFinesRequest(activity, activity.extra.index, "Список штрафов",false)
                }
            }
        }

        /**
         * Returns false if any car is saved or the three-day pause since the last close has not
         * passed (3 × 86400000 ms). Otherwise the stored count cycles: at 0 it is set to 1 and the
         * banner shows; at 1 it is reset to 0, the pause starts now, and the banner shows again.
         * So the banner appears on two checks in a row, then pauses for three days.
         */
        fun shouldShowStsBanner(context: Context, sharedPreferences: SharedPreferences): Boolean {
            if (MyFinesUserData.loadCars(context).isNotEmpty()){
                return false
            }
            // A close time of 0 (key never written) counts as long past, so the first check can
            // show the banner.
            if (!isTimePassed(sharedPreferences.getLong("banner_add_sts_close_time", 0), 3 * 86400000L)) {
                return false
            }
            val count = sharedPreferences.getInt("banner_add_sts_show_count", 0)
            if (count < 2) {
                if (count == 1) {
                    sharedPreferences.edit()
                        .putInt("banner_add_sts_show_count", 0)
                        .putLong("banner_add_sts_close_time", System.currentTimeMillis())
                        .apply()
                } else {
                    sharedPreferences.edit().putInt("banner_add_sts_show_count", count + 1).apply()
                }
                return true
            }
            return false
        }

        /**
         * Same two-show cycle and three-day pause as the STS check, keyed separately and skipped
         * when any driver is saved.
         */
        fun shouldShowVuBanner(context: Context, sharedPreferences: SharedPreferences):Boolean{
            if (MyFinesUserData.loadDrivers(context).isNotEmpty()){
                return false
            }
            if (!isTimePassed(sharedPreferences.getLong("banner_add_vu_close_time", 0), 3 * 86400000L)) return false
            val count = sharedPreferences.getInt("banner_add_vu_show_count", 0)
            if (count < 2) {
                if (count == 1) {
                    sharedPreferences.edit().putInt("banner_add_vu_show_count", 0)
                        .putLong("banner_add_vu_close_time", System.currentTimeMillis())
                        .apply()
                } else {
                    sharedPreferences.edit().putInt("banner_add_vu_show_count", count + 1).apply()
                }
                return true
            }
            return false
        }


        /**
         * For each non-empty id, opens the details screen for the first fine with an equal gisId,
         * so several matching ids open several screens. fineInfoList must not be null when ids are
         * given, and context must be an Activity. Returns true if at least one screen opened.
         */
        fun openPaidFineDetails(
            context: Context, finesGisID: List<String?>?, fineInfoList: List<MyFineInfo>?,
        ): Boolean {
            var navigated = false
            if (finesGisID != null && finesGisID.isNotEmpty()) {
                for (gisId in finesGisID) {
                    if (StringUtils.isEmpty(gisId)) continue
                    for (fine in fineInfoList!!) {
                        val fineGisId: String? = fine.gisId
                        if (!StringUtils.isEmpty(fineGisId) && fineGisId == gisId) {
                            MyFinesDetailsActivity.start(context as Activity, fine, null, false, false, -1, true, fine.isTax)
                            navigated = true
                            break
                        }
                    }
                }
            }
            return navigated
        }

        /**
         * Does nothing when the view or its tvAdsDesc TextView is missing; if highlighting throws,
         * the plain fallback text is shown instead.
         */
        private fun fillAdsDescription(
            context: Context,
            view: View?,
            fallbackText: String,
            dateSource: String,
            withOsago: Boolean,
        ) {
            if (view == null) return
            val tvDesc: TextView = view.findViewById(R.id.tvAdsDesc) ?: return
            try {
                tvDesc.text = FormatUtils.highlightText(context, fallbackText, dateSource, withOsago)
            } catch (e: Exception) {
                tvDesc.text = fallbackText
            }
        }

        /**
         * The same string serves both as the value formatted into the fallback text and as the
         * highlight source.
         */
        fun fillOsagoDescription(context: Context, view: View?) {
            val flatDate = context.getString(R.string.aboutOsagoDescSetDate)
            val fallback = context.getString(R.string.aboutOsagoDesc, flatDate)
            val dateSource = context.getString(R.string.aboutOsagoDescSetDate)
            fillAdsDescription(context, view, fallback, dateSource, false)
        }

        /**
         * Only acts when the parent is a MyFinesDriverListFragment with a selected driver index
         * other than -1.
         */
        fun openDriverFinesRequest(fragment: FragmentFinesAbstract) {
            if (fragment is MyFinesDriverListFragment) {
                if (fragment.driverInfo.selectedIndex != -1) {
                    fragment.resultLauncherChangeDoc.launch(
                        ActivityFinesRequestDriver.createIntent(
                            fragment.requireActivity(),
                            ExtraDriverFinesRequest(
                                fragmentName = "Список штрафов",
                                isSwitchGPS = true, fromSupport = true,
                                docIndex = fragment.driverInfo.selectedIndex
                            )
                        )
                    )
                }
            }
        }

    }
    /**
     * Rechecks every document, passing different flags from refreshList.
     */
    override fun onRefresh() {
        roadFinesViewModel.startFinesCheck(docInfoFines, true, true)
    }

    override fun getSelectedCarId(): Int {
        return osagoIndex
    }

    override fun setSelectedCarId(value: Int) {
        osagoIndex = value
    }

    override fun isRoadsMode(): Boolean {
        return tabFines
    }

    fun setTabFines(value: Boolean) {
        tabFines = value
    }

    override fun getRoadsSum(): Double {
        return tollTotal
    }

    fun setTollTotal(value: Double) {
        tollTotal = value
    }

    /**
     * Returns the non-toll tab count, while getFinesCount returns the toll-road count; check the
     * field, not the name.
     */
    override fun getRoadFinesCount(): Int {
        return finesCount
    }

    fun setFinesCount(value: Int) {
        finesCount = value
    }

    override fun isNeedsOsagoPrompt(): Boolean {

        return mayLogOsagoFines
    }

    /**
     * Stores -1, which is nonzero, so a later resolveBannerType returns it unchanged and picks no
     * new banner.
     */
    fun clearBannerType() {
        setBannerState(-1)
    }

    override fun getBannerState(): Int {
        return bannerType
    }

    fun isFineSubmitted(): Boolean {
        return osagoDocUpdated
    }

    /**
     * If the chosen document is a driver document and the toll tab is active, switches to the
     * non-toll tab before rebuilding the list.
     */
    override fun onDocSelected(info: DocInfoFines?){
        setCurrentDoc(info)
        val mistakeDoc = getRoadMistakeDoc()
        if (mistakeDoc != null && FinesHelper.isDriver(mistakeDoc) && !isRoadsMode()){
            setTabFines(true)
        }
        updateFinesList(getRoadMistakeDoc())
    }

    fun setCurrentDoc(doc: DocInfoFines?) {
        currentDoc = doc
    }

    override fun setNeedsOsagoPrompt(value: Boolean) {
        mayLogOsagoFines = value
    }

    override fun setBannerState(value: Int) {
        bannerType = value
    }

    override fun getFinesSum(): Double {
        return totalAmount
    }

    fun setTotalAmount(value: Double) {
        totalAmount = value
    }

    /**
     * Returns tollCount, the number of payable toll-road fines under the current filter.
     */
    override fun getFinesCount(): Int {
        return tollCount
    }

    fun setTollCount(value: Int) {
        tollCount = value
    }

    override fun setFineSubmitted(value: Boolean) {
        osagoDocUpdated = value
    }

    /**
     * Routes the result to the parent's launcher, just as the private openAutoFinesRequest does.
     */
    override fun openRoadFinesPage(fragment: FragmentFinesAbstract, docIndex: Int, from: String,
                                   aggregatedRequest:Boolean){
        fragment.resultLauncherChangeDoc.launch(ActivityFinesRequestAuto.createIntent(
            fragment.requireActivity(),
            ExtraAutoFinesRequest(
                fragmentName = from, isSwitch = true, gai = true,
                withoutShowOsago = aggregatedRequest, docIndex = docIndex
            )
        ))
    }

    override fun refreshList() {
        roadFinesViewModel.startFinesCheck(docInfoFines,false, true)
    }

    /**
     * Called on tab clicks and also from onCreateView and showEmptyStateIfNeeded; every call
     * rebuilds the list and sets userClickedTab.
     */
    override fun setAmountVisible(value: Boolean) {
        setTabFines(value)
        updateFinesList(getRoadMistakeDoc())
        userClickedTab = true
    }

    override fun isEmptyOsagoPending(): Boolean {
        return mayLogOsagoEmpty
    }

    override fun setEmptyOsagoPending(value: Boolean) {
        mayLogOsagoEmpty = value
    }

    /**
     * True with more than one document; this shows the horizontal document strip and changes how
     * onCreate logs fines for each document.
     */
    override fun isOverdueHidden(): Boolean{
        return docInfoFines.size > 1
    }

    override fun getRoadMistakeDoc(): DocInfoFines? {
        return currentDoc
    }

    /**
     * Returns the measured height of rvFines in pixels, which is 0 before the first layout.
     */
    override fun getTabIndex(): Int{
       return rvFines.measuredHeight
    }

    /**
     * Reads roadFinesViewModel, which is only assigned in onCreateView; calling this earlier
     * throws an uninitialized-property error.
     */
    override fun isEmptyList(): Boolean {
        return roadFinesViewModel.finesRequested
    }

    override fun getDocs(): List<DocInfoFines>{
       return roadFinesViewModel.docs
    }

    /** Rebuilds the list of the active tab and both tabs' totals. */
    override fun updateTabs() {
        updateFinesList(getRoadMistakeDoc())
    }

    /** The tabs header is only of use while road fines are checked. */
    override fun shouldHideHeader(): Boolean {
        return !showBanners
    }

    /** Once the user has picked a tab, the header stays. */
    override fun isHeaderLocked(): Boolean {
        return userClickedTab
    }

    /** The OSAGO date of a car is entered on the car document form. */
    override fun showOsagoDateDialog(fragment: FragmentFinesAbstract, index: Int, sourceLabel: String, isLegalEntity: Boolean) {
        ActivityFinesRequestAuto.start(
            fragment.requireActivity(),
            ExtraAutoFinesRequest(source = sourceLabel, fromOsago = true, docIndex = index)
        )
    }

    /**
     * EventBus registration comes first so paid-status events can arrive. Saved state is restored
     * before the arguments are read, so a restored tab is not overwritten by go_to_road.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        EventBus.getDefault().post(FinesListShownMessage())
        if (savedInstanceState != null){
            // Assumes the key was written by onSaveInstanceState; if it is missing, this throws.
            paidGisIds = savedInstanceState.getStringArrayList("new_pay_id")!!
            osagoDoc = AppUtils.getParcelableCompat(savedInstanceState,"osago_date_car",DocInfoFines::class.java)
            osagoDocUpdated = savedInstanceState.getBoolean("osago_doc_was_updated")
            mayLogOsagoEmpty = savedInstanceState.getBoolean("may_log_osago_date_empty")
            mayLogOsagoFines = savedInstanceState.getBoolean("may_log_osago_date_fines")
            currentDoc = AppUtils.getParcelableCompat(savedInstanceState,"Current_doc", DocInfoFines::class.java)
            tabFines = savedInstanceState.getBoolean("Tab_Fines", true)
            bannerType = savedInstanceState.getInt("banner_type", 0)
            userClickedTab = savedInstanceState.getBoolean("user_click_tab", false)
        }
        arguments?.let{
            initialFines = AppUtils.getParcelableArrayListCompat(it, "initFines", MyFineInfo::class.java)
            fromPush = it.getBoolean("fromPush")
            driver = it.getBoolean("driver")
            multiCheck = it.getBoolean("isMultiCheck")
            // The document list is required; if the argument is absent, this throws.
            docInfoFines = AppUtils.getParcelableArrayListCompat(it, "docInfoFines",DocInfoFines::class.java)!!
            withoutShowOsago = it.getBoolean("withoutShowOsago")
            lastGisUpdate = it.getLong("lastGisUpdate")
            // go_to_road true gives tabFines false, so a fresh fragment opens on the toll-road
            // tab.
            if (savedInstanceState == null) setTabFines(!it.getBoolean("go_to_road", false))
        }
        FinesNotifier.getInstance(requireContext()).cancelFinesNotifications()
        val analytics = UsageCounter.getInstance(requireContext())
        analytics.increment()
        analytics.save()
        Preloader.forceCheckUpdate(requireContext())
        // Sums unpaid, GIS, non-FSSP, non-toll amounts, with a comma decimal changed to a dot.
        // Example: "3000,50" then "7000" gives 3000.5 and then 10000.5, which sets hasBigDebt and
        // stops the loop. An amount that fails to parse adds nothing.
        var hasBigDebt = false
        var totalSum = 0.0
        initialFines?.let{
            for(tmpFineInfo in it){
                if(tmpFineInfo.isNotPaid() && tmpFineInfo.isGis() && !tmpFineInfo.isFssp() && !tmpFineInfo.isTollRoad()) {
                    try {
                        totalSum += tmpFineInfo.amount.replace(',', '.').toDouble()
                        if(totalSum >= 10000L){
                            hasBigDebt = true
                            break
                        }
                    }catch (e: Exception){
                        e.printStackTrace()
                    }
                }
            }
            when {
                hasBigDebt -> {
                    Analytics.logDebtOver10000()
                }
                totalSum >= 7000L -> {
                    Analytics.logDebtOver7000()
                }
                totalSum >= 5000L -> {
                    Analytics.logDebtOver5000()
                }
            }
            if(it.size > 0){
                Analytics.logFinesFound(requireContext())
                Analytics.logFirstFineDate(requireContext(), it[0].decreeDateInit)
                val context2 = requireActivity().applicationContext
                FinesNotifier.getInstance(context2).cancelFinesNotifications()
            }
            // Counts and lists are not logged again when the hosting activity was recreated.
            if(!fragmentFinesAbstract.animationActivity.isRecreated()){
                Analytics.logFinesCount(it.size)
                Analytics.logFinesList(requireContext(), it, false)
            }
        }
        // Documents of type "2" are logged as STS with a formatted number and type "1" as ВУ with
        // the raw number. With a single document, logging always runs; with several, only for
        // documents that have both a type and a number.
        if (!fragmentFinesAbstract.animationActivity.isRecreated()){
            val check = isOverdueHidden()
            for (doc in docInfoFines) {
                var number = ""
                var numberOrStr = ""
                var type: String? = ""
                var typeStr: String? = ""
                if(!StringUtils.isEmpty(doc.type)){
                    if (doc.type == "2") {
                        number = doc.number
                        numberOrStr = Analytics.formatCarDocNumber(doc.number,doc.carId,doc.regionId)
                        typeStr = "СТС"
                        type = "2"
                    } else if (doc.type == "1") {
                        number = doc.number
                        numberOrStr = number
                        typeStr = "ВУ"
                        type = "1"
                    }
                }
                if(!check){
                    selectedFines.forEach{it -> Analytics.logFine(context,typeStr,numberOrStr,it)}
                    continue
                }
                if (!StringUtils.isEmpty(type) && !StringUtils.isEmpty(number)){
                    selectedFines.forEach{it -> Analytics.logFine(context,typeStr,numberOrStr,it)}
                }
            }
        }
        // Needs hasBigDebt from above; also consumes banner counters in preferences as a side
        // effect.
        setBannerState(resolveBannerType(hasBigDebt))
        val ffaCheck = fragmentFinesAbstract

        // Driver lists never show banners, multi-check lists show them only if some document is
        // type "2", and any other parent always shows them.
        when (ffaCheck) {
            is MyFinesDriverListFragment -> {
                showBanners = false
            }
            is MultiCheckFinesFragment -> {
                for(info in docInfoFines){
                    if(info.type == "2"){
                        showBanners = true
                    }
                }
            }
            else -> {
                showBanners = true
            }
        }
        if (!sharedPreferences.getBoolean("first_input_end", false)) {
            sharedPreferences.edit().putBoolean("first_input_end", true).apply()
        }
        // Asks the parent to show its wait dialog while the fines check runs.
        fragmentFinesAbstract.showFinesCheckWaitDialog()
    }

    /**
     * A long press on the pay button behaves like a click.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_fines_list, container, false)
        rvDocuments = v.findViewById(R.id.rvDocuments)
        cvPay = v.findViewById(R.id.cvPay)
        cvPay.applyInsets()
        btnGoToPay = v.findViewById(R.id.btnGoToPay)
        btnGoToPay.setOnClickListener { onPayClicked() }
        btnGoToPay.setOnLongClickListener {
            btnGoToPay.performClick()
            return@setOnLongClickListener true }
        // Position passed to the document adapter: the index of the current document plus one, so
        // 0 when no document is chosen or it is not in the list.
        val column = docInfoFines.indexOf(getRoadMistakeDoc()) + 1
        if(isOverdueHidden()){
            rvDocuments.isVisible = true
            finesDocAdapter = FinesDocAdapter(requireActivity(), this, docInfoFines, column)
            rvDocuments.adapter = finesDocAdapter
            rvDocuments.layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        }else{
            rvDocuments.isVisible = false
        }
        rvFines = v.findViewById(R.id.rvFines)
        rvFines.applyInsets()
        finesItemAdapter = FinesItemAdapter(requireActivity() as AnimationActivity,
                                        this,
                                        fragmentFinesAbstract,
                                        fromPush,
                                        multiCheck)
        rvFines.adapter = finesItemAdapter
        rvFines.layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        // Must be assigned before findRoadFines and the setAmountVisible below, both of which
        // depend on the view model.
        roadFinesViewModel = fragmentFinesAbstract.roadFinesViewModel
        if (showBanners) findRoadFines()
        // Builds the first list for the restored or initial tab; this also sets userClickedTab.
        setAmountVisible(isRoadsMode())
        return v
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Switches to the toll tab only when the user has not picked a tab and the initial list exists
     * but is empty; a null list does not count. Returns whether it switched.
     */
    fun showEmptyStateIfNeeded(): Boolean {
        if (!userClickedTab && initialFines?.size == 0) {
            setAmountVisible(false)
            return true
        }
        return false
    }

    /**
     * Picked up by EventBus through the onEvent method name. The ids are stored even when no
     * displayed fine matches; the list is rebuilt only when at least one selected fine has a
     * matching gisId.
     */
    fun onEvent(updatePaidStatusMessage: UpdatePaidStatusMessage) {
        if (paidGisIds != null) paidGisIds!!.addAll(updatePaidStatusMessage.paidIds)

        if (markPaidFines(paidGisIds, this.selectedFines)) {
            updateFinesList(getRoadMistakeDoc())
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putStringArrayList("new_pay_id", paidGisIds)
        outState.putParcelable("osago_date_car", getFineDoc())
        outState.putBoolean("osago_doc_was_updated", isFineSubmitted())
        outState.putBoolean("may_log_osago_date_empty", isEmptyOsagoPending())
        outState.putBoolean("may_log_osago_date_fines", isNeedsOsagoPrompt())
        outState.putParcelable("Current_doc", getRoadMistakeDoc())
        outState.putBoolean("Tab_Fines", isRoadsMode())
        outState.putInt("banner_type", getBannerState())
        outState.putBoolean("user_click_tab", userClickedTab)
    }

    /**
     * Order of choice: 1 for big debt after a 3-day pause (259200000 ms); 6 when nothing is
     * selected and the loaded banner has text; 2 for the STS check; 3 for the VU check; 4 for a
     * legal-entity car; 5 for an OSAGO document; otherwise 0. Each check that passes updates its
     * own counters in preferences.
     */
    fun resolveBannerType(hasBigDebt: Boolean): Int {
        if (getBannerState() == 0) {
            val mLoader = FBannerLoader(context)
            val mBanner: FBanner? = mLoader.getBanner()
            if (hasBigDebt &&
                isTimePassed(sharedPreferences.getLong("banner_big_debts_close_time", 0L), 259200000L)) {
                return 1
            }
            if (selectedFines.size == 0 && mBanner != null && !StringUtils.isEmpty(mBanner.text)) {
                return 6
            }
            if (shouldShowStsBanner(requireContext(), sharedPreferences)) {
                return 2
            }
            if (shouldShowVuBanner(requireContext(), sharedPreferences)) {
                return 3
            }
            // Skipped for good once the forbid flag is set; otherwise the same two-show cycle and
            // three-day pause as the STS banner.
            if (!sharedPreferences.getBoolean("banner_add_le_forbid", false) &&
                isTimePassed(sharedPreferences.getLong("banner_add_le_pause_time", 0L), 3 * 86400000L)) {
                val shown = sharedPreferences.getInt("banner_add_le_show_count", 0)
                if (shown < 2) {
                    // Overwrites osagoIndex even when no banner is chosen; a -2 (several cars)
                    // fails the >= 0 test, so no banner is shown.
                    setSelectedCarId(findOsagoIndex())
                    if (getSelectedCarId() >= 0){
                        if (shown == 1) {
                            sharedPreferences.edit().putInt("banner_add_le_show_count", 0)
                                .putLong("banner_add_le_pause_time", System.currentTimeMillis())
                                .apply()
                        } else {
                            sharedPreferences.edit()
                                .putInt("banner_add_le_show_count", shown + 1).apply()
                        }
                        return 4
                    }
                }
            }
            if (!sharedPreferences.getBoolean("banner_add_osago_forbid", false)
                && isTimePassed(sharedPreferences.getLong("banner_add_osago_pause_time", 0L), 3 * 86400000L)) {
                val shownOsago = sharedPreferences.getInt("banner_add_osago_show_count", 0)

                if (shownOsago < 2) {
                    if (prepareOsagoBanner()) {
                        if (shownOsago == 1) {
                            sharedPreferences.edit()
                                .putInt("banner_add_osago_show_count", 0)
                                .putLong(
                                    "banner_add_osago_pause_time",
                                    System.currentTimeMillis()
                                )
                                .apply()
                        } else {
                            sharedPreferences.edit()
                                .putInt("banner_add_osago_show_count", shownOsago + 1)
                                .apply()
                        }
                        return 5
                    }
                }
            }
        } else {
            return getBannerState()
        }
        return 0
    }

    /**
     * Only type "2" documents are counted. With two or more, returns -2 if
     * show_block_inn_many_cars is on (default true), else -1. With exactly one, returns its index
     * if that car's legal-entity data asks to be shown, else -1. Example: one car whose data does
     * not need showing gives -1.
     */
    private fun findOsagoIndex(): Int {
        var count = 0
        var validIndex = -1
        var fallback = -1
        for (doc in docInfoFines) {
            if ("2" != doc.type) continue
            if (++count > 1) {
                return if (sharedPreferences.getBoolean("show_block_inn_many_cars", true)) -2 else fallback
            }
            val data = MyFinesUserData.getCarLegalEntity(context, doc.index)
            if (!data.isNeedShow()) continue
            validIndex = doc.index
        }
        return validIndex
    }

    /**
     * Clears osagoDoc first. It then ends set only when there is exactly one type "2" document and
     * that document has isOsagoShow; a second type "2" document clears it and returns false.
     */
    private fun prepareOsagoBanner(): Boolean {
        if (isFineSubmitted() || withoutShowOsago) return false
        setFineDoc(null)
        var count = 0
        for (tmpDoc in docInfoFines) {
            if ("2" == tmpDoc.type) {
                if (++count > 1) {
                    setFineDoc(null)
                    return false
                }
                if (tmpDoc.isOsagoShow) setFineDoc(tmpDoc)
            }
        }
        return getFineDoc() != null
    }

    /**
     * Only GIS fines with a non-empty gisId are paid. If parsing one amount field fails, the
     * remaining sums of that fine are skipped, but its id is still sent. Example: amounts "500,00"
     * and "1200" give an amount of 1700.0.
     */
    private fun openPayment(list: List<MyFineInfo>, onlyOverdue: Boolean, fromCheck: Boolean){

        val gis_ids = ArrayList<String?>()
        val decreeIds = ArrayList<String?>()
        var amount = 0.0
        var fullAmount = 0.0
        var profit = 0.0

        for(doc in list){
            val gisId = doc.gisId
            if(!doc.isGis || StringUtils.isEmpty(gisId)){
                continue
            }
            gis_ids.add(gisId)
            decreeIds.add(doc.decreeID)
            try{
                val stringAmount = doc.amount
                amount += (stringAmount?.replace(',', '.')?.toDouble() ?: 0.0)
                fullAmount += (doc.fullAmount?.replace(',', '.')?.toDouble() ?: 0.0)
                profit += (doc.profit?.replace(',', '.')?.toDouble() ?: 0.0)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if(gis_ids.size > 0){
            FinesPay.launchFromFines(requireActivity(), gis_ids, decreeIds, amount, fullAmount, profit,
                                        multiCheck, fromPush, "Список", fromCheck)
        }else if(!onlyOverdue){
            openPayment(list, onlyOverdue = true, fromCheck = fromCheck)
        }else{
            AppUtils.showToast(requireContext(), R.string.my_fines_empty_mistake)
        }
    }


    override fun getFineDoc()= osagoDoc

    fun setFineDoc(doc: DocInfoFines?) {
        osagoDoc = doc
    }

    /**
     * Collected in the view lifecycle scope, so the subscription stops with the view and starts
     * again on the next onCreateView. Statuses -1 and 1 are handled as finished answers, and
     * status 2 as a new check loading.
     */
    fun findRoadFines(){
        roadFinesViewModel.answerState.onEach { answer ->
            when (answer.status) {
                -1, 1 -> {
                    // Read before the flag is set, so an error is ignored only if an earlier
                    // answer had already arrived.
                    val hadResult = roadFinesViewModel.finesRequested
                    roadFinesViewModel.finesRequested = true
                    if (StringUtils.isEmpty(answer.error) || hadResult) {
                        val paidFines = answer.paidFinesList
                        if (paidFines != null) {
                            val list: MutableList<MyFineInfo> = ArrayList()
                            for (info in paidFines) {
                                if (info.isNotPaid) list.add(info)
                            }
                            // With exactly one type "2" document that has a number, the empty
                            // message names that STS; otherwise the generic empty text is used.
                            if (list.size == 0) {
                                var mistakeText = getString(R.string.EmptyRoadFines_ClearDocuments)
                                if (docInfoFines.size == 1) {
                                    val doc = docInfoFines[0]
                                    if (!StringUtils.isEmpty(doc.type) && doc.type == "2") {
                                        val stsNumber = doc.number
                                        if (!StringUtils.isEmpty(stsNumber)) {
                                            mistakeText = getString(
                                                R.string.EmptyRoadFines_ClearSts,
                                                FormatUtils.formatDocumentNumberOrDefault(
                                                    requireContext(),
                                                    stsNumber,
                                                    R.string.my_fines_sts_info,
                                                    R.string.my_fines_sts_info_more
                                                )
                                            )
                                        }
                                    }
                                }
                                finesItemAdapter.setEmptyRoadFinesText(mistakeText)
                            } else {
                                finesItemAdapter.setEmptyRoadFinesText("")
                            }
                            // Replaces the list, so an answer delivered again to a new view
                            // does not add its fines twice.
                            tollRoadFines.clear()
                            tollRoadFines.addAll(list)
                            Analytics.logRoadFinesCount(tollRoadFines.size)
                            Analytics.logFinesList(context, selectedFines, true)
                        }
                        // A missing list is shown as the generic empty text, with no fines
                        // replaced.
                        if (answer.paidFinesList == null) {
                            val textError = getString(R.string.EmptyRoadFines_ClearDocuments)
                            finesItemAdapter.setEmptyRoadFinesText(textError)
                        }
                        finesItemAdapter.setRoadMistake("")
                        // Refreshes only the first row, and only for a single check where neither
                        // tab has any fines.
                        if (!multiCheck
                            && tollRoadFines.size == 0
                            && initialFines != null
                            && initialFines!!.size == 0
                        ) {
                            finesItemAdapter.notifyItemChanged(0)
                        }
                        // The adapter shows results in mode 1 and the road error in mode -1.
                        finesItemAdapter.setMode(1)
                    } else{
                        val error: String? = answer.error
                        finesItemAdapter.setRoadMistake(error ?: "")
                        finesItemAdapter.setMode(-1)
                    }
                    // On the non-toll tab, only the first row is refreshed, when there is no error
                    // and toll fines exist. On the toll tab, the list is rebuilt unless the
                    // empty-state switch already changed tabs.
                    if (isRoadsMode()) {
                        if (FormatUtils.isNullOrBlank(answer.error) && !tollRoadFines.isEmpty()) {
                            showEmptyStateIfNeeded()
                            finesItemAdapter.notifyItemChanged(0)
                        }
                    } else {
                        if (!showEmptyStateIfNeeded()) {
                            updateFinesList(getRoadMistakeDoc())
                            finesItemAdapter.notifyDataSetChanged()
                        }
                    }
                }
                2 -> {
                    tollRoadFines.clear()
                    // Resets the requested flag and switches the adapter only when it is not
                    // already in mode 2, so repeated loading answers do nothing more.
                    if (finesItemAdapter.getMode() != 2) {
                        roadFinesViewModel.finesRequested = false
                        finesItemAdapter.switchToLoadedMode()
                    }
                }
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Callbacks from the fines type dialog: one pays the FSSP group, the other pays the ordinary
     * group.
     */
    override fun onFsspClick(){
        openPayment(fsspFines, onlyOverdue = false,fromCheck = false)
    }

    override fun onFinesClick(){
        openPayment(nonFsspFines, onlyOverdue = false,fromCheck = false)
    }

    /**
     * Fills the active tab with reset true, which also recomputes the other tab's totals. The list
     * is not scrollable without banners or for a driver document. The pay card appears with a 92dp
     * bottom padding only when some fine is shown.
     */
    fun updateFinesList(tmpDocInfo: DocInfoFines?) {
        selectedFines.clear()
        if (isRoadsMode()){
            collectFines(tmpDocInfo)
        } else {
            collectTollRoadFines(tmpDocInfo)
        }

        val scrollable = when {
            !showBanners -> false
            else -> getRoadMistakeDoc()?.let { FinesHelper.isDriver(it) } != true
        }
        finesItemAdapter.updateFines(rvFines, selectedFines, scrollable)

        if(selectedFines.size == 0){
            cvPay.visibility = View.GONE
            rvFines.setPadding(0,0,0,0)
        } else {
            cvPay.visibility = View.VISIBLE
            rvFines.setPadding(0, 0, 0,
                AppUtils.getDimensionPx(requireContext(), R.dimen.Common_Padding_92dp))
        }

        // With no filter, all documents are scanned for the legal-entity and OSAGO state. A driver
        // document clears the car index and becomes osagoDoc. For a car document, the index is
        // kept only if its legal-entity data needs showing, and osagoDoc is replaced only when
        // isOsagoShow is set.
        if (tmpDocInfo == null){

            setSelectedCarId(findOsagoIndex())
            prepareOsagoBanner()

        }else if (FinesHelper.isDriver(tmpDocInfo)){

            setSelectedCarId(-1)
            setFineDoc(tmpDocInfo)

        }else{

            if(MyFinesUserData.getCarLegalEntity(context,tmpDocInfo.index).isNeedShow()){
                setSelectedCarId(tmpDocInfo.index)
            }else{
                setSelectedCarId(-1)
            }
            if (tmpDocInfo.isOsagoShow) setFineDoc(tmpDocInfo)
        }
    }

    /**
     * A fine is payable when it is unpaid on record and its gisId has not been reported paid over
     * EventBus.
     */
    fun isPayable(it: MyFineInfo): Boolean {
        return it.isNotPaid() && !isPaidLocally(it)
    }

    fun isPaidLocally(fine: MyFineInfo): Boolean {
        return if(paidGisIds != null) {
            val gisId = fine.gisId
            paidGisIds!!.contains(gisId)
        }else{
            false
        }
    }

    /**
     * Called with reset true, it fills selectedFines and the FSSP split and then calls
     * collectTollRoadFines with false, which only recomputes toll totals and does not call back.
     * So each pair runs once. Totals use amountInt; a null filter takes fines of every document.
     */
    fun collectFines(docInfoFines: DocInfoFines?,reset: Boolean = true){
        setTotalAmount(0.0)
        setFinesCount(0)
        initialFines?.let { fines ->
            if(reset) {
                nonFsspFines.clear()
                nonFsspTotal = 0.0
                fsspFines.clear()
                fsspTotal = 0.0
            }
            fines.forEach { tmpFines ->
                if (isPayable(tmpFines) && !tmpFines.isTollRoad()) {
                    if (docInfoFines == null ||
                        docInfoFines.isEqualDocNumberAndType(tmpFines.docInfo)
                    ) {
                        if(reset) {
                            selectedFines.add(tmpFines)
                            if (tmpFines.isFssp()) {
                                fsspFines.add(tmpFines)
                                fsspTotal += tmpFines.amountInt.toDouble()
                            } else {
                                nonFsspFines.add(tmpFines)
                                nonFsspTotal += tmpFines.amountInt.toDouble()
                            }
                        }
                        setTotalAmount(getFinesSum() + tmpFines.amountInt.toDouble())
                        setFinesCount(getRoadFinesCount()+1)
                    }
                }
            }
        }
        if (reset){
            collectTollRoadFines(docInfoFines,false)
        }
    }

    /**
     * Mirror of collectFines for toll fines. With reset true, it fills selectedFines and then has
     * collectFines recompute the non-toll totals without touching selectedFines or the FSSP split.
     */
    fun collectTollRoadFines(docInfoFines: DocInfoFines?,reset: Boolean = true){
        setTollTotal(0.0)
        setTollCount(0)
        tollRoadFines.forEach { tmpFines ->
            if(isPayable(tmpFines) && tmpFines.isTollRoad()){
                if (docInfoFines == null ||
                    docInfoFines.isEqualDocNumberAndType(tmpFines.docInfo)) {
                    if(reset){
                        selectedFines.add(tmpFines)
                    }
                    setTollTotal(getRoadsSum() + tmpFines.amountInt.toDouble())
                    setTollCount(getFinesCount()+1)
                }
            }
        }
        if (reset){
            collectFines(docInfoFines,false)
        }
    }

    /**
     * Returns true as soon as any non-empty id equals the gisId of a fine in the list;
     * fineInfoList must not be null when ids are given.
     */
    fun markPaidFines(list: List<String>?,
                      fineInfoList: List<MyFineInfo>?): Boolean {
        var b = false
        if(list != null && list.isNotEmpty()){
            for (gisId in list) {
                if (StringUtils.isEmpty(gisId)) continue
                for (fineInfo in fineInfoList!!) {
                    val gisId_ = fineInfo.gisId
                    if (!StringUtils.isEmpty(gisId_) && gisId_ == gisId) {
                        b = true
                        break
                    }
                }
            }
        }
        return b
    }

    /**
     * On the non-toll tab, pays the only non-empty group directly. Only when both groups have
     * fines does it open the choice dialog, for example "2 fines, 1500" and "1 penalty, 3000". If
     * both groups are empty, the empty ordinary group goes to openPayment, which shows the toast.
     * The toll tab pays all loaded toll fines with fromCheck true.
     */
    private fun onPayClicked(){
        if (isRoadsMode()){
            if (fsspFines.isEmpty()){
                openPayment(nonFsspFines, onlyOverdue = false,fromCheck = false)
            } else if (nonFsspFines.isEmpty()) {
                openPayment(fsspFines, onlyOverdue = false,fromCheck = false)
            }else if (nonFsspFines.isNotEmpty()) {
                val finesPlurals = requireContext().resources.getStringArray(R.array.finesPlural)
                val penaltyPlurals = requireContext().resources.getStringArray(R.array.penaltyPlural)
                val dialogStr = requireContext().getString(R.string.fines_list_dialog_price,
                    nonFsspFines.size, StringUtils.getPlural(nonFsspFines.size, finesPlurals),
                    StringUtils.formatSum(nonFsspTotal))
                val dialogStrFssp =  requireContext().getString(R.string.fines_list_dialog_price_fssp,
                    fsspFines.size, StringUtils.getPlural(fsspFines.size, penaltyPlurals),
                    StringUtils.formatSum(fsspTotal))
                BottomDialogTypeofFines.show(this, dialogStr, dialogStrFssp)
            }
        }else{
            openPayment(tollRoadFines, onlyOverdue = false,fromCheck = true)
        }
    }
}
