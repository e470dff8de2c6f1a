/*
 * Builds and runs the main screen. It is a ListView whose header holds a horizontal story strip
 * and a summary for all fines, whose rows come from the saved cars and drivers, and whose footer
 * holds the rate prompt, the landing card, the OSAGO date card, the payment block and action
 * buttons. onCreateView inflates and wires everything once. After that, refreshHeaderBadges (run
 * on every onResume and on DocumentsChangedMessage) rebuilds the rows and header through
 * reloadDocuments, which merges cached server counts with GIS counts. loadFinesFromServer runs a
 * throttled background check that writes fresh server counts into the cache and triggers another
 * reload. EventBus handlers update stories, the landing card and the document list.
 */
package org.fenromex.ui.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.AbsListView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import common.AppAnalytics
import app.core.ImageUtils as AppUtils
import app.core.StoryPositionEvent as ChangeCurrentPositionStoryMessage
import app.core.ResourceUtils as DimenUtils
import app.core.DocumentsAdapter
import common.DocumentsChangedMessage
import app.core.FinesHelper
import common.InstallInfo
import common.MarketHelper
import app.core.IntHolder as MessageUpdateLookStories
import common.RemoteSettings
import app.core.AppConfig as ServerConfig
import app.core.SharingDataStore as SharingData
import app.core.DeviceIdEvent as ShowShortDeviceIDMessage
import app.core.ChangeCurrentPositionStoryMessage as StoryCoordinatesMessage
import app.core.FineSupportHelper as SupportHelper
import common.SwipeDismissTouchListener
import app.core.StringUtils as TextHelper
import app.core.ResourceUtils as UiHelper
import common.ViewAnimations

import de.greenrobot.event.EventBus

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import kotlin.math.abs

import okhttp3.ResponseBody

import org.joda.time.DateTime
import org.fenromex.R
import org.fenromex.data.CacheUserData
import org.fenromex.data.Document
import org.fenromex.data.MyFinesUserData
import org.fenromex.data.extra.ExtraAutoFinesRequest
import org.fenromex.data.extra.ExtraFineDocInfo
import org.fenromex.data.items.LandingMain
import org.fenromex.data.items.LastCheckDocInfo
import org.fenromex.data.items.doc_info.DocInfoAdv
import org.fenromex.data.items.doc_info.DocInfoFinesList
import org.fenromex.data.items.doc_info.DocInfoShort
import org.fenromex.data.items.fine.LastCheckFineData
import org.fenromex.data.items.story.StoryAdapter
import org.fenromex.data.items.story.StoryViewModel
import org.fenromex.ui.activity.ActivityInnList
import org.fenromex.ui.activity.AnimationActivity
import org.fenromex.ui.activity.BrowserActivity
import org.fenromex.ui.activity.MainActivity
import org.fenromex.ui.activity.fines.ActivityFineByOrder
import main.java.org.fenromex.ui.ActivityFinesRequestAuto
import org.fenromex.ui.activity.fines.ActivityHistory
import org.fenromex.ui.activity.fines.MultiCheckActivity
import org.fenromex.utils.fingerprint.FingerprintUtils
import org.fenromex.utils.helper.OsagoHelper
import org.fenromex.utils.rest.FinesApiRetrofit
import org.fenromex.utils.rest.LandingRetrofit
import org.fenromex.utils.rest.RphApi
import org.fenromex.utils.rest.StoryHelper

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Главная страница
 */
class MyFinesDocumentsForm : BaseFragment(), View.OnClickListener {
    /**
     * Lazy, so it is first resolved when a view or helper needs it, which requires the fragment to
     * be attached. Every helper below is built from this application context rather than from the
     * activity.
     */
    private val appContext: Context by lazy {
        requireContext().applicationContext
    }

    /**
     * Default preferences: they hold the rate prompt flags, the time of the last server fines
     * check attempt and the PDD version sent to analytics.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(appContext)
    }

    private val sharingData by lazy {
        SharingData(appContext)
    }

    private val finesHelper: FinesHelper by lazy {
        FinesHelper.getInstance(appContext)
    }

    /**
     * Checked on scroll for the osago_layout_was_seen flag, so the OSAGO description is logged
     * only until that flag becomes true.
     */
    private val osagoPreferences by lazy {
        OsagoHelper.getPrefs(appContext)
    }

    /**
     * A separate preference file. It caches the last parsed landing JSON under landing_info and
     * the time of the last successful landing request under landing_info_last_check_time.
     */
    private val prefLanding: SharedPreferences by lazy {
        appContext.getSharedPreferences("file_landing", Context.MODE_PRIVATE)
    }

    /**
     * Set when the user taps either rating mark. hideRateAndRefresh hides the rate card only once
     * this is true.
     */
    private var rateArticleClicked = false

    /**
     * Captured once in onCreate from remote settings. When true, the header never shows counts or
     * dates and no server fines check is started.
     */
    private var lastCheckHidden = false

    /**
     * Set by showLandingMessage. A network response that arrives after a cached message was
     * already displayed then does not redraw the card.
     */
    private var landingShown = false

    /**
     * The one car whose OSAGO date card is shown. reloadDocuments clears it and recomputes it on
     * every call.
     */
    private var osagoDocInfo: DocInfoAdv? = null

    private val storyHelper by lazy {
        StoryHelper.getInstance(requireContext())
    }

    /**
     * Created in onCreateView. saveStoryHistory reads its stories, both on each flow emission and
     * in onDestroy.
     */
    lateinit var storyAdapter: StoryAdapter

    private lateinit var adapter: DocumentsAdapter

    private lateinit var listView: ListView

    private lateinit var headerFindAll: ViewGroup

    private lateinit var headerLayout: LinearLayout

    private lateinit var tvFinesCountCommon: TextView

    private lateinit var tvLastCheckCommon: TextView

    private lateinit var layoutCardAddDoc: View

    private lateinit var rateArticle: ViewGroup

    private lateinit var layoutLanding: CardView

    private lateinit var tvUpdateFinesInfo: TextView

    private lateinit var ivUpdateFinesInfo: ImageView

    private lateinit var tvReceiptInfo: TextView

    private lateinit var ivReceiptInfo: ImageView

    private lateinit var landingTvTitle: TextView

    private lateinit var landingTvDesc: TextView

    private lateinit var osagoDesc: TextView

    private lateinit var btnLanding: Button

    private lateinit var layoutOsagoDate: View

    private lateinit var layoutOsago: View

    private lateinit var rvHistoryInfo: RecyclerView

    private lateinit var historyPaymentLayout: ViewGroup

    private lateinit var layoutPayment: View

    private lateinit var layoutHistoryNewDocs: ViewGroup

    /**
     * Decided once in onCreateView from remote settings and rate prompt preferences. It controls
     * the footer rate card and the rate show analytics in updateFooterVisibility.
     */
    private var showRateArticle = false

    /**
     * Together with storyPositionsToUpdate, this defers story item repaints from event time to the
     * next onResume.
     */
    private var needsStoryRefresh = false

    /**
     * Holds one of two labels. It is passed to every rate analytics call and decides whether the
     * rate card uses the update title.
     */
    private var rateArticleTitle = "После установки/"

    /**
     * A set, so repeated events for the same story position cause only one notifyItemChanged.
     */
    private val storyPositionsToUpdate = hashSetOf<Int>()

    /**
     * Empty until the device id is known. Every landing path bails out or hides the card while it
     * is empty, and ShowShortDeviceIDMessage fills it later.
     */
    private var shortDeviceId = ""

    /**
     * True until the OSAGO date card has been logged as visible. It is saved in the instance
     * state, so recreating the fragment does not log it again.
     */
    private var mayLogDataOsago = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the logging flag. With no saved state the field keeps its default of true.
        if (savedInstanceState != null) {
            mayLogDataOsago = savedInstanceState.getBoolean("may_log_data_osago", true)
        }

        // Paired with unregister in onDestroy. The onEvent handlers below receive messages for the
        // whole fragment lifetime, including while it is paused.
        EventBus.getDefault().register(this)
        // The flag is read before the in-memory remote settings cache is cleared, and the captured
        // value stays fixed for this fragment instance.
        lastCheckHidden = !RemoteSettings.isShowLastCheckFineInfo(appContext)
        RemoteSettings.clearMemoryCache()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching to the container, as a Fragment must, because the
        // FragmentManager attaches the returned view itself.
        val rootView = inflater.inflate(R.layout.my_fines_documents_form, container, false)
        AppAnalytics.logMainScreenOpen(appContext)
        AppAnalytics.updateUserProperties(appContext)

        // The rate card is offered only if it is not disabled remotely, the user has not finished
        // rating, and the stored last-shown value is below 4991. A stored 0 or a new install gives
        // the install title and any other lower value gives the update title. Tapping a mark
        // stores 4991, so for example a stored 4991 skips the prompt on the next creation.
        if (!RemoteSettings.isDisableRateApp(appContext)) {
            if (!sharedPreferences.getBoolean("rate_dialog_user_rated", false)) {
                val lastShownVersion = sharedPreferences.getInt("rate_dialog_last_show_version", 0)
                if (lastShownVersion < 4991) {
                    showRateArticle = true
                    rateArticleTitle = if (InstallInfo.isNewInstall(appContext) || lastShownVersion == 0) {
                        "После установки/"
                    } else {
                        "После обновления/"
                    }
                }
            }

        }

        // The list uses the platform id android.R.id.list. Headers and footers are added before
        // the adapter is assigned further down, an order older Android versions require.
        listView = rootView.findViewById(android.R.id.list)
        AnimationActivity.applyListWidth(requireContext(), listView)
        val inflater2 = requireActivity().layoutInflater
        // Created in code and added as the list's only header. updateFinesHeader empties and
        // refills it on every reload.
        headerLayout = LinearLayout(appContext)
        headerLayout.orientation = LinearLayout.VERTICAL

        headerFindAll =
                inflater2.inflate(R.layout.header_find_all_fines, null) as ViewGroup

        // The story strip is a horizontal RecyclerView. It is not added here but placed inside
        // headerLayout by updateFinesHeader.
        rvHistoryInfo = inflater2.inflate(R.layout.story_header, null) as RecyclerView
        rvHistoryInfo.layoutManager =
                LinearLayoutManager(appContext, LinearLayoutManager.HORIZONTAL, false)
        storyAdapter = StoryAdapter(requireActivity() as AnimationActivity)
        rvHistoryInfo.adapter = storyAdapter
        // Starts with an empty list, so the strip has data before the ViewModel flow emits.
        storyAdapter.replaceStories(arrayListOf())
        // When stories are hidden, the flow is never collected and the strip stays GONE
        // permanently for this view.
        if (sharingData.isHideStories()) {
            rvHistoryInfo.visibility = View.GONE
        } else {
            // Each emission replaces the stories, saves them to the cache and shows the strip only
            // when the list is non-empty. Collection is bound to the fragment's lifecycleScope, so
            // it stops when the fragment is destroyed.
            ViewModelProvider(this).get(StoryViewModel::class.java).storiesFlow.onEach {
                storyAdapter.replaceStories(it)
                saveStoryHistory()
                rvHistoryInfo.visibility = if (it.size > 0) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }.launchIn(lifecycleScope)
        }

        // The summary row forwards clicks to onClick, which starts the check of all fines. Its two
        // text views are cached for updateFinesHeader.
        headerFindAll.findViewById<ViewGroup>(R.id.findAllFinesLayout).apply {
            setOnClickListener(this@MyFinesDocumentsForm)
            tvFinesCountCommon = findViewById(R.id.tvFinesCountCommon)
            tvLastCheckCommon = findViewById(R.id.tvLastCheckCommon)
        }
        listView.addHeaderView(headerLayout)
        // The footer is inflated without a parent. Most of its child views are cached as fields
        // because reloads and refreshes toggle them repeatedly.
        val footer = inflater2.inflate(R.layout.fines_footer, null)
        layoutCardAddDoc = footer.findViewById(R.id.layoutCardAddDoc)
        landingTvTitle = footer.findViewById(R.id.landingTvTitle)
        landingTvDesc = footer.findViewById(R.id.landingTvDesc)
        btnLanding = footer.findViewById(R.id.btnLanding)
        layoutLanding = footer.findViewById(R.id.layoutLanding)
        // Elevation is removed here. The landing card keeps its default visibility until
        // handleLandingMain shows or hides it.
        layoutLanding.cardElevation = 0f
        tvUpdateFinesInfo = footer.findViewById(R.id.tvUpdateFinesInfo)
        ivUpdateFinesInfo = footer.findViewById(R.id.ivUpdateFinesInfo)
        layoutOsago = footer.findViewById(R.id.layoutOsago)
        historyPaymentLayout = footer.findViewById(R.id.historyPaymentLayout)
        layoutHistoryNewDocs = footer.findViewById(R.id.layoutHistoryNewDocs)

        footer.findViewById<View>(R.id.layoutNewArticle).setOnClickListener(this)
        footer.findViewById<View>(R.id.btnTaxis).setOnClickListener(this)

        footer.findViewById<View>(R.id.btnOrder).setOnClickListener(this)
        footer.findViewById<View>(R.id.layoutCard).setOnClickListener(this)
        footer.findViewById<View>(R.id.btnHintCheckFines).setOnClickListener(this)
        footer.findViewById<View>(R.id.tvMoreSafe).setOnClickListener(this)

        // The payment block is inflated detached. moveLayoutPaymentTo later puts it into one of
        // two footer containers, depending on whether any documents exist.
        layoutPayment = inflater2.inflate(R.layout.layout_payment, null).apply {
            setOnClickListener {
                onPaymentClick(it)
            }
            tvReceiptInfo = findViewById(R.id.tvReceiptInfo)
            ivReceiptInfo = findViewById(R.id.ivReceiptInfo)
        }
        osagoDesc = layoutOsago.findViewById(R.id.osagoDesc)
        layoutOsago.findViewById<Button>(R.id.btnOsago).setOnClickListener(this)
        layoutOsago.findViewById<View>(R.id.btnOsago).setOnClickListener(this)

        // The OSAGO date card reuses an ads layout: the image is hidden, the background recolored,
        // elevation removed, text filled by MyFinesListTabFragment, capped at 5 lines and given
        // 16dp side padding.
        layoutOsagoDate = footer.findViewById(R.id.layoutOsagoDate)
        layoutOsagoDate.findViewById<View>(R.id.ivAdsImage).visibility = View.GONE
        val cardAds = layoutOsagoDate.findViewById<CardView>(R.id.cvAds)
        cardAds.setCardBackgroundColor(
                UiHelper.getColor(
                requireActivity(),
                R.color.CardLayoutMain
        )
        )
        cardAds.cardElevation = 0f
        MyFinesListTabFragment.showOsagoAdsText(requireActivity(), layoutOsagoDate)
        val title = layoutOsagoDate.findViewById<View>(R.id.tvAdsDesc) as TextView
        title.maxLines = 5
        val padding = DimenUtils.getDimenPx(this, R.dimen.Common_Padding_16dp)
        layoutOsagoDate.setPadding(padding, 0, padding, 0)

        // Visibility is tested against the list's hit rectangle. getLocalVisibleRect returns true
        // when any part of the view is on screen.
        listView.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {

            }

            override fun onScroll(
                    view: AbsListView,
                    firstVisibleItem: Int,
                    visibleItemCount: Int,
                    totalItemCount: Int
            ) {
                val visibleRect = Rect()
                listView.getHitRect(visibleRect)
                // While the seen flag is unset, each scroll callback in which the OSAGO
                // description is visible calls logOsagoLayoutSeen. That callback then returns
                // early, skipping the date card check.
                if (!osagoPreferences.getBoolean("osago_layout_was_seen", false)) {
                    if (osagoDesc.getLocalVisibleRect(visibleRect)) {
                        AppAnalytics.logOsagoLayoutSeen(osagoPreferences)
                        return
                    }
                }
                // The date card is logged only the first time it is visible. Clearing
                // mayLogDataOsago makes later scroll frames skip the analytics call.
                if (layoutOsagoDate.getLocalVisibleRect(visibleRect)) {
                    if (mayLogDataOsago) {
                        AppAnalytics.logOsagoDateShow(
                                "Дата Осаго на главной"
                        )
                        mayLogDataOsago = false
                    }
                }
            }

        })
        // The rate card is shown only when showRateArticle is set. It can be swiped away through
        // SwipeDismissTouchListener with RateDialogCallback, and its two mark buttons are routed
        // to onClick.
        rateArticle = footer.findViewById(R.id.rateArticle)
        if (showRateArticle) {
            rateArticle.visibility = View.VISIBLE
            val callback = RateDialogCallback(rateArticle, this)
            rateArticle.setOnTouchListener(SwipeDismissTouchListener(rateArticle, null, callback))
            // The update title is applied only when the label chosen above is the update one.
            // Otherwise the layout's own title text stays.
            val showUpdateTitle = rateArticleTitle == "После обновления/"
            if (showRateArticle && showUpdateTitle) {
                (rateArticle.findViewById<View>(R.id.tvRateTitleManVar) as TextView).apply {
                    setText(R.string.RateArticleRateManTitleUpdate)
                }
            }
            rateArticle.findViewById<View>(R.id.rateLayoutManVar).visibility = View.VISIBLE
            rateArticle.findViewById<View>(R.id.btnManBadMark).setOnClickListener(this)
            rateArticle.findViewById<View>(R.id.btnManGoodMark).setOnClickListener(this)
        } else {
            rateArticle.visibility = View.GONE
        }
        // The footer is added as non-selectable, so taps on it reach only the listeners set on its
        // child views.
        listView.addFooterView(footer, null, false)
        // finesLoaded is restored from the saved state, so a recreated fragment with a finished
        // check neither shows placeholders nor requests again.
        adapter = DocumentsAdapter(requireActivity(), lastCheckHidden)
        listView.adapter = adapter
        savedInstanceState?.let { bundle ->
            adapter.finesLoaded = bundle.getBoolean(ARG_FINES_WAS_CHECK, false)
        }
        // A server check starts only when counts are visible, none are loaded yet, and more than
        // 21,600,000 ms (6 hours) have passed since the stored attempt time. abs also covers a
        // clock moved backwards. For example, an attempt 7 hours ago triggers loadFinesFromServer,
        // while one 2 hours ago marks the counts loaded so the header uses the cache.
        val lastCheckFineTimeAttempts = sharedPreferences.getLong("last_check_doc_fines_time_attempts", 0)
        if (!lastCheckHidden) {
            if (!adapter.finesLoaded &&
                    abs(System.currentTimeMillis() - lastCheckFineTimeAttempts) > 21600000) {
                loadFinesFromServer()
            } else {
                adapter.finesLoaded = true
            }
        } else {
            adapter.finesLoaded = true
        }

        // The landing card needs the short device id. If it is empty now, loadLandingInfo does
        // nothing until ShowShortDeviceIDMessage supplies one.
        shortDeviceId = AppUtils.getShortDeviceId(appContext)
        loadLandingInfo()

        return rootView

    }

    override fun onDestroy() {
        // Stories are cached before unregistering and tearing down, so the last adapter contents
        // persist.
        saveStoryHistory()
        EventBus.getDefault().unregister(this)
        listView.choiceMode = ListView.CHOICE_MODE_NONE
        super.onDestroy()
    }

    /**
     * Clears the adapter's current rows, then refreshHeaderBadges rebuilds them from the fines
     * holder through reloadDocuments.
     */
    fun onEvent(message: DocumentsChangedMessage) {
        adapter.docs.clear()
        refreshHeaderBadges()
    }

    /**
     * First scrolls the strip to the story, then posts so the layout pass has run before the view
     * holder is looked up. The message is posted only if a holder is bound at that position;
     * otherwise nothing is sent.
     */
    fun onEvent(changeCurrentPositionStoryMessage: ChangeCurrentPositionStoryMessage) {
        try {
            rvHistoryInfo.layoutManager?.scrollToPosition(changeCurrentPositionStoryMessage.position)
            rvHistoryInfo.post {
                val holder = rvHistoryInfo.findViewHolderForAdapterPosition(changeCurrentPositionStoryMessage.position)
                if (holder is StoryAdapter.ViewHolder) {
                    val location = holder.location
                    EventBus.getDefault().post(
                            StoryCoordinatesMessage(location[0], changeCurrentPositionStoryMessage.position)
                    )
                }
            }
        } catch (ez: Exception) {
            ez.printStackTrace()
        }
    }

    /**
     * обновляем индикаторы для item в stories
     */
    fun onEvent(messageUpdateLookStories: MessageUpdateLookStories) {
        // Only records the position here. onResume repaints each recorded item once and then
        // clears the set.
        needsStoryRefresh = true
        storyPositionsToUpdate.add(messageUpdateLookStories.value)
    }

    /**
     * Runs refreshHeaderBadges on every resume, so rows, header totals and footer badges reflect
     * changes made in other screens.
     */
    override fun onResume() {
        super.onResume()
        refreshHeaderBadges()
        if (needsStoryRefresh) {
            storyPositionsToUpdate.forEach {
                storyAdapter.notifyItemChanged(it)
            }
            needsStoryRefresh = false
            storyPositionsToUpdate.clear()
        }
    }

    /**
     * Rebuilds the document rows and the header summary from the fines holder. Each row's count
     * and check time are chosen between the server cache and the GIS data.
     */
    private fun reloadDocuments() {
        // Does nothing while detached, because the steps below need views and the context.
        if (activity == null)
            return
        val carsArray2 = ArrayList<DocInfoFinesList>()

        val carsArray1: ArrayList<DocInfoAdv> = ArrayList()
        val driversArray: ArrayList<DocInfoAdv> = ArrayList()

        // Copies the holder's list when the holder and its value both exist. Otherwise the screen
        // is built with no documents.
        if (finesHelper.getFinesHolder()?.value != null) {
            carsArray2.addAll(finesHelper.getFinesHolder()?.value!!)
        }

        // Splits by type string: "2" becomes a car and "1" a driver, and any other type is
        // dropped. Both casts require the entries to be DocInfoAdv.
        for (i in carsArray2 ) {
            if ("2" == i.type)
            { carsArray1.add(i as DocInfoAdv) }
            else if ("1" == i.type)
            { driversArray.add(i as DocInfoAdv) }
        }
        val mlist = ArrayList<Document>()
        osagoDocInfo = null
        //Осаго для автомобилей, если их больше одного, то показывать не надо.
        if (carsArray1.size == 1) {
            val docInfo = carsArray1[0]
            if (docInfo.isOsagoShow) {
                osagoDocInfo = docInfo
            }
        }

        // Showing the card clears its margins and resets its height to WRAP_CONTENT. The click
        // handlers capture this car's index, so they act on the car current at this reload.
        if (osagoDocInfo != null) {
            val cardView = layoutOsagoDate.findViewById<View>(R.id.cvAds)
            val lp = cardView.layoutParams as LinearLayout.LayoutParams
            lp.topMargin = 0
            lp.bottomMargin = 0
            val docInfo = osagoDocInfo!!
            val actualIndex = docInfo.index
            layoutOsagoDate.layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
            layoutOsagoDate.visibility = View.VISIBLE
            layoutOsagoDate.findViewById<View>(R.id.layoutAds).setOnClickListener {
                onOsagoDetailsClick(actualIndex)
            }
            layoutOsagoDate.findViewById<View>(R.id.ivClose).setOnClickListener {
                onOsagoDateClose(actualIndex)
            }
        } else {
            layoutOsagoDate.visibility = View.GONE
        }

        // sumFinesAll stays -1 while no document has a known count, and lastCheckFineTimeAll stays
        // 0 while no check time is known. updateFinesHeader hides the matching text for each
        // sentinel.
        var sumFinesAll: Int
        var lastCheckFineTimeAll: Long

        val carNumbers: MutableList<String> = ArrayList()
        sumFinesAll = -1
        lastCheckFineTimeAll = 0
        for (i in carsArray1.indices) {
            val carInfo = carsArray1[i]
            val carNumber = carInfo.number
            // The registration text is built only when both carId and regionId are non-empty,
            // joined by one space. Otherwise it is an empty string.
            val carReg =
                    if (TextHelper.isEmpty(carInfo.carId) || TextHelper.isEmpty(carInfo.regionId)) "" else carInfo.carId + " " + carInfo.regionId
            val num = carInfo.index

            // Считываем штрафы по номеру автомобиля
            val checkLastCheckFinesTime = CacheUserData.getCarGisTime(appContext, num)
            // The cached server time is multiplied by 1000 before it is compared with the GIS time
            // read just above.
            var checkFinesTime = CacheUserData.getCarServerTime(appContext, carNumber) * 1000

            // кеш более актуален
            var sumFines: Int
            // The fresher source wins, with the other source as fallback when the winner has no
            // count (-1). For example, a server time of 5 scales to 5000, and against a GIS time
            // of 4000 the server count is used. If that count is -1, the GIS count and GIS time
            // are taken instead.
            if (checkFinesTime >= checkLastCheckFinesTime) {
                sumFines = CacheUserData.getCarServerCount(appContext, carNumber)
                if (sumFines == -1) {
                    sumFines = MyFinesUserData.countGisUnpaidFines(appContext, num, carNumber, false)
                    checkFinesTime = checkLastCheckFinesTime
                }
            } else { // запрос, который делается вне кеша
                sumFines = MyFinesUserData.countGisUnpaidFines(appContext, num, carNumber, false)
                if (sumFines != -1) {
                    checkFinesTime = checkLastCheckFinesTime
                } else {
                    sumFines = CacheUserData.getCarServerCount(appContext, carNumber)
                }
            }

            // car
            val document = Document(
                appContext,
                RphApi.DocumentType.Car,
                carInfo.name,
                carInfo.number,
                sumFines,
                checkFinesTime,
                carReg,
                num,
                    carInfo.osagoDate,
                    carInfo.osagoAddDate
            )
            // Every car gets its own row, even when it repeats a plate already listed.
            mlist.add(document)
            // Totals count each plate once. For example, two entries with the same number and 2
            // fines each show 2 on both rows but add only 2 to the total. The first known count
            // turns -1 into 0 before adding, and the latest check time is kept.
            if (!carNumbers.contains(carInfo.number)) {
                carNumbers.add(carInfo.number)
                if (sumFines != -1) {
                    if (sumFinesAll == -1) {
                        sumFinesAll = 0
                    }
                    sumFinesAll += sumFines
                }
                if (lastCheckFineTimeAll < checkFinesTime)
                    lastCheckFineTimeAll = checkFinesTime
            }
        }
        // Drivers follow the same selection as cars, using the driver cache and passing true to
        // countGisUnpaidFines.
        val driverNamberList: MutableList<String> = ArrayList()
        for (i in driversArray.indices) {
            val driverInfo = driversArray[i]
            val driverNumber = driverInfo.number
            val num = driverInfo.index

            // Считываем штрафы по номеру водителя
            val checkLastCheckFinesTime = CacheUserData.getDriverGisTime(appContext, num)
            var checkFinesTime = CacheUserData.getDriverServerTime(appContext, driverInfo.number) * 1000

            var sumFines: Int
            // кеш более актуален
            if (checkFinesTime >= checkLastCheckFinesTime) {
                sumFines = CacheUserData.getDriverServerCount(appContext, driverInfo.number)
                if (sumFines == -1) {
                    sumFines = MyFinesUserData.countGisUnpaidFines(appContext, num, driverInfo.number, true)
                    checkFinesTime = checkLastCheckFinesTime
                }
            } else { // запрос, который делается вне кеша
                sumFines = MyFinesUserData.countGisUnpaidFines(appContext, num, driverInfo.number, true)
                if (sumFines != -1) {
                    checkFinesTime = checkLastCheckFinesTime
                } else {
                    sumFines = CacheUserData.getDriverServerCount(appContext, driverInfo.number)
                }
            }

            // driver
            val document = Document(
                RphApi.DocumentType.Driver,
                driverInfo.name,
                driverNumber,
                sumFines,
                checkFinesTime,
                num,
                "",
                0
            )
            mlist.add(document)

            // As with cars, a repeated driver number adds a row but not another count to the
            // totals.
            if (!driverNamberList.contains(driverInfo.number)) {
                driverNamberList.add(driverInfo.number)
                if (sumFines != -1) {
                    if (sumFinesAll == -1)
                        sumFinesAll = 0
                    sumFinesAll += sumFines
                }
                if (lastCheckFineTimeAll < checkFinesTime)
                    lastCheckFineTimeAll = checkFinesTime
            }
        }

        // Counts entries, duplicates included, so two entries with the same plate still show the
        // summary row.
        val moreOneDoc = carsArray1.size + driversArray.size > 1
        updateFinesHeader(moreOneDoc, sumFinesAll, lastCheckFineTimeAll)

        // Rows are handed to the adapter only after the header has been rebuilt.
        adapter.setDocs(mlist)
    }

    private fun updateFinesHeader(
            moreOneDoc: Boolean,
            sumFinesAll: Int,
            lastCheckFineTimeAll: Long
    ) {
        // Emptied and refilled on every call, so the story strip always comes first. With one
        // document or none, the strip is the only header child.
        headerLayout.removeAllViews()
        headerLayout.addView(rvHistoryInfo)
        if (moreOneDoc) {
            headerLayout.addView(headerFindAll)
            headerFindAll.setPadding(
                    0,
                if (storyAdapter.itemCount > 0) DimenUtils.getDimenPx(this, R.dimen.Common_Padding_16dp) else 0,
                    0,
                    0
            )
            headerFindAll.setPadding(
                    0,
                    DimenUtils.getDimenPx(this, R.dimen.Common_Padding_16dp), 0, 0)
            // Both texts stay INVISIBLE, not GONE, until the first check has finished or when
            // last-check info is disabled, so the summary row keeps its height.
            if (!adapter.finesLoaded || lastCheckHidden) {
                tvFinesCountCommon.visibility = View.INVISIBLE
                tvLastCheckCommon.visibility = View.INVISIBLE
            } else {
                val textSumFinesAll: String
                val colorId: Int
                // -1 hides the count. 0 shows the no-fines text in ColorNoFines. Any positive
                // total shows the count with a plural form chosen by TextHelper.pluralForm from
                // three forms, in errorColor.
                if (sumFinesAll == -1) {
                    tvFinesCountCommon.visibility = View.INVISIBLE
                } else {
                    if (sumFinesAll == 0) {
                        textSumFinesAll = appContext.getString(R.string.my_fines_document_no_fines)
                        colorId = R.color.ColorNoFines
                    } else {
                        val form_fine = TextHelper.pluralForm(
                            sumFinesAll,
                            arrayOf("штраф", "штрафа", "штрафов")
                        )
                        textSumFinesAll = appContext.getString(
                            R.string.my_fines_document_fines_count,
                            sumFinesAll,
                            form_fine
                        )
                        colorId = R.color.errorColor
                    }
                    tvFinesCountCommon.text = textSumFinesAll
                    tvFinesCountCommon.setTextColor(ContextCompat.getColor(requireActivity(), colorId))
                    //Делаем видимым, если все нормально
                    tvFinesCountCommon.visibility = View.VISIBLE
                }
                // The date appears only when a check time is known and a count was shown. It is
                // formatted as dd.MM.yy by Joda DateTime in the default time zone.
                if (lastCheckFineTimeAll != 0L && sumFinesAll != -1) {
                    val dt = DateTime(lastCheckFineTimeAll)
                    val dateStr = dt.toString("dd.MM.yy")
                    tvLastCheckCommon.text = dateStr
                    tvLastCheckCommon.visibility = View.VISIBLE
                } else {
                    tvLastCheckCommon.visibility = View.INVISIBLE
                }
            }
        }
    }

    /**
     * Hides the rate card only after a mark was chosen, but always tells the adapter to redraw.
     */
    fun hideRateAndRefresh() {
        if (rateArticleClicked) {
            rateArticle.visibility = View.GONE
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Hands the adapter's current stories to StoryHelper's cache. It runs after each flow emission
     * and in onDestroy.
     */
    private fun saveStoryHistory() {
        val data = storyAdapter.stories
        storyHelper.saveStoriesCache(data)
    }

    /**
     * Chooses the landing message. A disabled config, missing devices or messages, or no device id
     * hides the card. The entry for this device id is tried first. If it is missing, invisible,
     * has no first message or points to an incomplete message, refreshLanding tries the shared
     * "all" entry instead.
     */
    private fun handleLandingMain(landingMain: LandingMain?, needAnim: Boolean) {
        if (landingMain == null || !landingMain.isEnabled || landingMain.devices == null || landingMain.messages == null) {
            hideLandingLayout()
            return
        }

        if (!TextHelper.isEmpty(shortDeviceId)) {
            val landingDevice = landingMain.devices.get(shortDeviceId)
            //получить девайс
            if (landingDevice != null) {
                //Из сообщений получаем первое
                val messageKey = landingDevice.firstMessage
                //Если видимо и не пусто то
                if (landingDevice.isVisible && !TextHelper.isEmpty(messageKey)) {
                    //Получаем данные сообщения
                    val message = landingMain.messages.get(messageKey)
                    //проверка на пустоту данных
                    if (isLandingMessageIncomplete(message)) {
                        refreshLanding(landingMain, needAnim)
                    } else {
                        showLandingMessage(message, needAnim)
                    }
                } else {
                    refreshLanding(landingMain, needAnim)
                }
            } else {
                refreshLanding(landingMain, needAnim)
            }
        } else {
            hideLandingLayout()
        }
    }

    /**
     * Same checks as the device entry, but for the "all" key. Here every failure hides the card,
     * because no further fallback exists.
     */
    private fun refreshLanding(
            landingMain: LandingMain,
            needAnim: Boolean
    ) {
        val landingDevice = landingMain.devices["all"]
        if (landingDevice != null) {
            val messageKey = landingDevice.firstMessage
            if (landingDevice.isVisible && !TextHelper.isEmpty(messageKey)) {
                val message = landingMain.messages[messageKey]
                if (isLandingMessageIncomplete(message)) {
                    hideLandingLayout()
                } else {
                    showLandingMessage(message, needAnim)
                }
            } else {
                hideLandingLayout()
            }
        } else {
            hideLandingLayout()
        }
    }

    /**
     * Callers pass a message only after isLandingMessageIncomplete returned false, which is what
     * makes the non-null assertion hold.
     */
    private fun showLandingMessage(
            message: LandingMain.Message?,
            needAnim: Boolean
    ) {
        // Marked before drawing, so a landing response that arrives later does not replace this
        // message.
        landingShown = true
        landingTvTitle.text = message!!.title
        landingTvDesc.text = message.text
        btnLanding.text = message.text_button
        btnLanding.setOnClickListener {
            onLandingButtonClick(message)
        }

        // A message from the network fades in with an expansion after 500 ms. A message from the
        // cache is shown at once, without animation.
        if (needAnim) {
            layoutLanding.postDelayed({ animateLandingInfo() }, 500)
        } else {
            layoutLanding.visibility = View.VISIBLE
        }

        // rate
        if (rateArticle.visibility == View.VISIBLE) {
            val topPadding = UiHelper.getDimen(appContext, R.dimen.Common_Padding_16dp)
            rateArticle.setPadding(0, topPadding, 0, 0)
        }
    }

    private fun hideLandingLayout() {
        layoutLanding.visibility = View.GONE
    }

    /**
     * Draws the cached landing JSON first, without animation; a parse failure is only printed.
     * Then, if more than 300,000 ms (5 minutes) have passed since the last successful request, it
     * fetches a fresh copy. For example, a success 3 minutes ago means only the cache is used.
     */
    private fun loadLandingInfo() {
        if (!TextHelper.isEmpty(shortDeviceId)) {
            val landingJson = prefLanding.getString("landing_info", "")
            if (!TextHelper.isEmpty(landingJson)) {
                try {
                    val landingMain = Gson().fromJson(landingJson, LandingMain::class.java)
                    if (landingMain != null) {
                        handleLandingMain(landingMain, false)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (abs(System.currentTimeMillis() - prefLanding.getLong("landing_info_last_check_time", 0)) > 300_000) {
                if (!TextHelper.isEmpty(shortDeviceId))
                {
                    LandingRetrofit.requestLandingMain(appContext, shortDeviceId).enqueue(object :
                            Callback<ResponseBody> {
                        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                            onLandingLoadFailed()
                        }

                        // Retrofit delivers this callback on the Android main thread, so views can
                        // be updated here. The check time is stored only for a successful non-null
                        // body, so failures are retried on the next call.
                        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                            if (response.body() != null && response.isSuccessful) {
                                prefLanding.edit()
                                        .putLong("landing_info_last_check_time", System.currentTimeMillis()).apply()
                                val rawData = response.body() as ResponseBody
                                val landingMain = LandingRetrofit.parseLandingMain(rawData, false)
                                // A parsed config replaces the cache. A result that cannot be
                                // parsed empties the cache, so the next launch shows nothing from
                                // it. The card is drawn only if nothing was shown from the cache.
                                if (landingMain != null) {
                                    val jsonLanding = Gson().toJson(landingMain)
                                    prefLanding.edit().putString("landing_info", jsonLanding).apply()
                                    if (!landingShown) {
                                        handleLandingMain(landingMain, true)
                                    }
                                } else {
                                    prefLanding.edit().putString("landing_info", "").apply()
                                }
                            } else {
                                onLandingLoadFailed()
                            }
                        }

                    })
                }
            }
        }
    }

    /**
     * Load errors are reported only while the device is online, so offline failures are not
     * logged.
     */
    private fun onLandingLoadFailed() {
        if (AppUtils.isOnline(appContext)) {
            AppAnalytics.logLandingLoadError()
        }
    }

    /**
     * Expands the landing card's info block over 700 ms. showLandingMessage schedules this 500 ms
     * after a message arrives from the network.
     */
    private fun animateLandingInfo() {
        ViewAnimations.expand(
            layoutLanding,
            layoutLanding.findViewById<View>(R.id.layoutLandingInfo),
            700
        )
    }

    /**
     * Only the first id received is used. A later message is ignored once shortDeviceId is set.
     */
    fun onEvent(showShortDeviceIDMessage: ShowShortDeviceIDMessage) {
        if (TextHelper.isEmpty(shortDeviceId)) {
            shortDeviceId = showShortDeviceIDMessage.shortId
            loadLandingInfo()
        }
    }

    /**
     * Asks the server for the last check results of all saved documents and stores them in the
     * cache. With no cars and no drivers, it only marks the counts as loaded and stores no attempt
     * time.
     */
    private fun loadFinesFromServer() {
        val push_array_cars = MyFinesUserData.loadCars(appContext)
        val push_array_drivers = MyFinesUserData.loadDrivers(appContext)
        if (push_array_cars.size <= 0 && push_array_drivers.size <= 0) {
            adapter.finesLoaded = true
            return
        }
        // One short entry per (type, number). The helpers skip an entry when contains already
        // finds an equal one.
        val arrayShorts = ArrayList<DocInfoShort>()

        //собираем в шорт
        addCarShorts(push_array_cars, arrayShorts)
        addDriverShorts(push_array_drivers, arrayShorts)
        FinesApiRetrofit.requestLastCheckDocInfo(appContext, arrayShorts).enqueue(object : Callback<LastCheckFineData> {
            // A network failure backdates the attempt time and redraws from the cache through
            // resetFinesCheckTime.
            override fun onFailure(call: Call<LastCheckFineData>, t: Throwable) {
                resetFinesCheckTime()
            }

            override fun onResponse(call: Call<LastCheckFineData>, response: Response<LastCheckFineData>) {
                // Any HTTP response ends the loading state, even an unsuccessful one.
                adapter.finesLoaded = true
                if (response.isSuccessful && response.body() != null) {
                    // The attempt time is stored only for a successful body. This is the time the
                    // 6-hour throttle in onCreateView measures from.
                    sharedPreferences.edit().putLong(
                            "last_check_doc_fines_time_attempts",
                            System.currentTimeMillis()
                    ).apply()
                    val rawData = response.body() as LastCheckFineData
                    // Only an "ok" status with a document list is processed. Entries with
                    // not_found set are skipped.
                    if (rawData.status == "ok" && rawData.documents != null) {
                        var needReload = false
                        val list = adapter.docs

                        val carList = ArrayList<Document>()
                        val driverList = ArrayList<Document>()
                        val docs = ArrayList<LastCheckDocInfo>()
                        val fines = rawData.documents
                        //Цикл, нужен для проверки, если документ не найден
                        for (doc in fines) {
                            if (doc.not_found == null) {
                                docs.add(doc)
                            }
                        }

                        // формируем массивы
                        for (doc in list) {
                            val type = doc.type
                            if (type === RphApi.DocumentType.Car) {
                                carList.add(doc)
                            } else if (type === RphApi.DocumentType.Driver) {
                                driverList.add(doc)
                            }
                        }

                        //Цикл по машинам
                        for (car in carList) {
                            //Цикл проверки документа
                            for (doc in docs) {
                                if (!TextUtils.isEmpty(doc.type) && doc.type == "2"
                                        && !TextUtils.isEmpty(car.id) && car.id == doc.number
                                ) {
                                    try {
                                        CacheUserData.saveCarServerInfo(
                                                appContext,
                                                doc.number,
                                                doc.count.toInt(),
                                                doc.last_update.toLong()
                                            )
                                        needReload = true
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    break
                                }
                            }
                        }
                        // Drivers are matched the same way, against server entries of type "1".
                        for (driver in driverList) {
                            for (doc in docs) {
                                if (!TextUtils.isEmpty(doc.type) && doc.type == "1"
                                        && !TextUtils.isEmpty(driver.id) && driver.id == doc.number
                                ) {
                                    try {
                                        CacheUserData.saveDriverServerInfo(
                                                appContext,
                                                doc.number,
                                                doc.count.toInt(),
                                                doc.last_update.toLong()
                                            )
                                        needReload = true
                                    } catch (ignored: Exception) {
                                        ignored.printStackTrace()
                                    }
                                    break
                                }
                            }
                        }
                        // A reload runs only if at least one cache entry was written. Otherwise
                        // the adapter is just redrawn with finesLoaded now true.
                        if (needReload) {
                            reloadDocuments()
                        } else {
                            adapter.notifyDataSetChanged()
                        }
                    } else {
                        adapter.notifyDataSetChanged()
                    }
                } else {
                    resetFinesCheckTime()
                }
            }

        })
    }

    /**
     * Stores now minus 5 hours as the attempt time. Against the 6-hour threshold in onCreateView,
     * another request becomes due about 1 hour later. The guard keeps 0 when the clock reads less
     * than 5 hours after the epoch.
     */
    private fun resetFinesCheckTime() {
        val latestSuccessfulCheckTime = System.currentTimeMillis() - 5 * 60 * 60 * 1000
        var lastCheckTime = 0L
        if (latestSuccessfulCheckTime >= 0) {
            lastCheckTime = latestSuccessfulCheckTime
        }
        sharedPreferences.edit().putLong("last_check_doc_fines_time_attempts", lastCheckTime).apply()
        // Marks loading as finished and redraws from whatever is cached, so placeholders do not
        // stay on screen after a failure.
        adapter.finesLoaded = true
        reloadDocuments()
    }

    /**
     * Drivers are sent with type "1", matching the type used when reading the response. Every
     * element must be a DocInfoAdv.
     */
    private fun addDriverShorts(
            push_array_drivers: ArrayList<*>,
            arrayShorts: MutableList<DocInfoShort>
    ) {
        for (obj in push_array_drivers) {
            val doc = obj as DocInfoAdv

            val docInfo = DocInfoShort("1", doc.number)
            if (!arrayShorts.contains(docInfo)) {
                arrayShorts.add(docInfo)
            }
        }
    }

    /**
     * Cars are sent with type "2", matching the response handling. Every element must be a
     * DocInfoAdv.
     */
    private fun addCarShorts(
            push_array_cars: ArrayList<*>,
            arrayShorts: MutableList<DocInfoShort>
    ) {
        for (obj in push_array_cars) {
            val doc = obj as DocInfoAdv

            val docInfo = DocInfoShort("2", doc.number)
            if (!arrayShorts.contains(docInfo)) {
                arrayShorts.add(docInfo)
            }
        }
    }

    /**
     * Saves finesLoaded for onCreateView and the OSAGO logging flag for onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(ARG_FINES_WAS_CHECK, adapter.finesLoaded)
        outState.putBoolean("may_log_data_osago", mayLogDataOsago)
    }

    /**
     * Every click listener set with this fragment, in the header, footer, OSAGO block and rate
     * card, is dispatched here by view id.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnHintCheckFines -> {
                requireActivity().apply { openFirstDocumentInput(this@apply) }
            }
            R.id.btnOrder -> {
                requireActivity().apply { ActivityFineByOrder.start(this@apply, 0, false) }
            }
            R.id.btnOsago -> {
                openOsago(activity, "Главная")
            }
            R.id.btnTaxis -> {
                AppAnalytics.logTaxisClick()
                startActivity(Intent(
                        activity,
                        ActivityInnList::class.java
                ))
            }
            // Bad mark: swaps the heart icon, logs the mark, animates to the bad-feedback layout
            // and wires its button. Storing 4991 makes the < 4991 check in onCreateView fail, so
            // the prompt is not offered again.
            R.id.btnManBadMark -> {
                val heartImageView = rateArticle.findViewById<ImageView>(R.id.ivRateHeart)
                (heartImageView).setImageResource(R.drawable.rate_heart_slash)
                rateArticleClicked = true
                AppAnalytics.logRateMarkClick(rateArticleTitle)

                val newView = rateArticle.findViewById<View>(R.id.layoutManBad)
                animateRateTransition(newView)
                rateArticle.findViewById<View>(R.id.RateArticleRateManBadBtn).setOnClickListener(
                    this
                )
                // сохраняем версию, чтобы не показывать снова
                sharedPreferences.edit().putInt(
                    "rate_dialog_last_show_version",
                    4991
                ).apply()
            }
            // Good mark: same transition to the good layout, with the store name inserted into its
            // text, and the same 4991 write to stop the prompt.
            R.id.btnManGoodMark -> {
                rateArticleClicked = true
                AppAnalytics.logRateMarkClick(rateArticleTitle)
                val newView = rateArticle.findViewById<View>(R.id.layoutManGood)
                animateRateTransition(newView)

                val market = AppUtils.getMarketName(activity)
                val rateToAppstoreTitle =
                        rateArticle.findViewById<View>(R.id.tvRateToAppstore) as TextView
                rateToAppstoreTitle.text = getString(
                        R.string.RateArticleRateManGoodDesc,
                        market
                )
                rateArticle.findViewById<Button>(R.id.RateArticleRateManGoodBtn).setOnClickListener(
                    this
                )

                // сохраняем версию, чтобы не показывать снова
                sharedPreferences.edit().putInt(
                    "rate_dialog_last_show_version",
                    4991
                ).apply()
            }
            // The final buttons collapse the card and set rate_dialog_user_rated, which
            // onCreateView checks before anything else about the prompt.
            R.id.RateArticleRateManBadBtn -> {
                collapseView(rateArticle)
                AppAnalytics.logRateBadFeedback(rateArticleTitle)
                SupportHelper.showAssessmentSupport(activity)
                sharedPreferences.edit().putBoolean("rate_dialog_user_rated", true).apply()
            }
            R.id.RateArticleRateManGoodBtn -> {
                collapseView(rateArticle)
                AppAnalytics.logRateGoodMarket(rateArticleTitle)
                MarketHelper.openMarket(
                        activity,
                    AppUtils.getMarketPackage(appContext)
                )
                sharedPreferences.edit().putBoolean("rate_dialog_user_rated", true).apply()
            }
            // needsRefresh is set on the adapter before MultiCheckActivity starts.
            R.id.findAllFinesLayout -> {
                adapter.needsRefresh = true
                checkAllFines(activity, finesHelper)
            }
            R.id.layoutNewArticle -> {
                BrowserActivity.openNewsArticle(requireActivity(), false, true)
            }
            R.id.layoutCard -> {
                requireActivity().apply {
                    openSavedCards(this@apply)
                }
            }
            R.id.tvMoreSafe -> {
                BrowserActivity.openGuaranteePage(activity, "Главная")
            }
            else -> {
            }
        }
    }

    /**
     * The duration is the height in dp plus 200 ms. For example, 300 px at density 2.0 gives 150 +
     * 200 = 350 ms, and an unmeasured view gives 200 ms. If anything throws, the view is simply
     * set to GONE.
     */
    fun collapseView(view: View) {
        try {
            val originalHeight = view.measuredHeight
            val collapseHeightAnim = CollapseHeightAnimation(view, originalHeight)
            collapseHeightAnim.duration = (originalHeight / view.context.resources.displayMetrics.density).toInt() + 200L
            collapseHeightAnim.setAnimationListener(HideViewOnAnimationEnd(view))
            view.startAnimation(collapseHeightAnim)
        } catch (e: Exception) {
            view.visibility = View.GONE
        }
    }

    /**
     * The choice layout plays the exit animation while newView plays the enter animation. newView
     * is made VISIBLE right away so the enter animation is seen.
     */
    private fun animateRateTransition(newView: View) {
        val viewToHide = rateArticle.findViewById<View>(R.id.manVarChoiceLayout)
        val rootHideAnim =
            AnimationUtils.loadAnimation(appContext, R.anim.set_alpha_translate_exit)
        rootHideAnim.setAnimationListener(ViewHideAnimationListener(viewToHide))
        viewToHide.startAnimation(rootHideAnim)

        val chooserLayout = newView
        val chooserShowAnim =
            AnimationUtils.loadAnimation(
                appContext,
                R.anim.set_alpha_translate_enter
            )
        chooserShowAnim.setAnimationListener(HideViewAnimationListener(chooserLayout))
        chooserLayout.startAnimation(chooserShowAnim)
        newView.visibility = View.VISIBLE
    }

    /**
     * Runs on each onResume and document change. It sets the window to pan mode with the keyboard
     * hidden, rebuilds the rows and footer, and refreshes both badges.
     */
    fun refreshHeaderBadges() {
        requireActivity().window
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        reloadDocuments()
        updateFooterVisibility()

        // A positive unread receipt count shows the number. Zero shows the icon instead.
        // onPaymentClick resets this count.
        val receiptNewCount = appContext.getSharedPreferences("FinesPay", 0).getInt("receipt_new_count", 0)
        if (receiptNewCount > 0) {
            tvReceiptInfo.visibility = View.VISIBLE
            ivReceiptInfo.visibility = View.GONE
        } else {
            tvReceiptInfo.visibility = View.GONE
            ivReceiptInfo.visibility = View.VISIBLE
        }
        tvReceiptInfo.text = receiptNewCount.toString()
        AppAnalytics.setPddVersion(sharedPreferences.getInt("last_save_change_pdd_version", 0).toString())

        //Если больше 0, то показывается вьюха
        val updateFinesCardViewShow = AppUtils.getUpdateFinesCount(sharingData, sharedPreferences)
        if (updateFinesCardViewShow > 0) {
            tvUpdateFinesInfo.visibility = View.VISIBLE
            tvUpdateFinesInfo.text = updateFinesCardViewShow.toString()
            ivUpdateFinesInfo.visibility = View.GONE
        } else {
            tvUpdateFinesInfo.visibility = View.GONE
            ivUpdateFinesInfo.visibility = View.VISIBLE
        }
    }

    /**
     * With at least one document, the add-document card is hidden and the payment block goes into
     * the history container. Rate show analytics are logged here, so they repeat on every refresh
     * while the prompt is enabled.
     */
    private fun updateFooterVisibility() {
        val count = adapter.getDocsCount()
        if (count > 0) {
            layoutCardAddDoc.visibility = View.GONE
            moveLayoutPaymentTo(historyPaymentLayout)
            historyPaymentLayout.visibility = View.VISIBLE
            //оценка приложения
            if (showRateArticle) {
                AppAnalytics.logRateShow(rateArticleTitle)
            }
        } else {
            showAddDocCard()
        }
        (layoutLanding.layoutParams as LinearLayout.LayoutParams).topMargin =
            DimenUtils.getDimenPx(this, R.dimen.Common_Padding_16dp)
    }

    /**
     * With no documents, the add-document card shows and the payment block moves to the container
     * beside it.
     */
    private fun showAddDocCard() {
        layoutCardAddDoc.visibility = View.VISIBLE
        historyPaymentLayout.visibility = View.GONE
        moveLayoutPaymentTo(layoutHistoryNewDocs)
    }

    /**
     * Both containers are emptied first, so layoutPayment has no parent when it is added; addView
     * throws if the child already has one. This also removes any other children of both
     * containers. Errors are only printed.
     */
    private fun moveLayoutPaymentTo(moveTo: ViewGroup) {
        try {
            historyPaymentLayout.removeAllViews()
            layoutHistoryNewDocs.removeAllViews()
            moveTo.addView(layoutPayment)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Resets the unread receipt count, so the next refreshHeaderBadges shows the icon instead of
     * the number.
     */
    private fun onPaymentClick(view: View) {
        appContext.getSharedPreferences("FinesPay", 0).edit().putInt("receipt_new_count", 0).apply()
        ActivityHistory.start(requireActivity(), "Главная")
    }

    /**
     * Opens the request screen flagged as coming from OSAGO, for the car index captured during the
     * last reload.
     */
    private fun onOsagoDetailsClick(index: Int) {
        AppAnalytics.logOsagoDateClick("Дата Осаго на главной")
        ActivityFinesRequestAuto.start(
                requireActivity(),
                ExtraAutoFinesRequest(
                        source = "Дата Осаго на главной",
                        fromOsago = true,
                        docIndex = index
                )
        )
    }

    /**
     * Stores isOsagoShow false for this car, collapses the card over 300 ms, then reloads so the
     * card's visibility is recomputed.
     */
    private fun onOsagoDateClose(index: Int) {
        AppAnalytics.logOsagoDateClose("Дата Осаго на главной")
        MyFinesUserData.setCarOsagoShow(appContext, false, index)
        ViewAnimations.collapse(layoutOsagoDate, 300) {
            reloadDocuments()
        }
    }

    /**
     * Uses "undefined" when no device id is known, and appends the id to the message URL before
     * opening it.
     */
    private fun onLandingButtonClick(
            message: LandingMain.Message
    ) {
        val deviceId = if (TextHelper.isEmpty(shortDeviceId)) "undefined" else shortDeviceId
        AppAnalytics.logLandingClick(message.title)
        BrowserActivity.startWebActivity(
                activity,
                message.title,
                AppUtils.addDeviceId(message.url, deviceId)
        )
    }

    /**
     * Static helpers, most of which take the activity as a parameter so they can be called without
     * this fragment instance.
     */
    companion object {

        private const val ARG_FINES_WAS_CHECK = "arg_fines_was_check"

        /**
         * Does nothing without an activity. Otherwise it opens the multi-check screen with empty
         * extras, cancels the helper's running checks and logs the action.
         */
        fun checkAllFines(activity: Activity?, finesHelper: FinesHelper) {
            if (activity != null) {
                MultiCheckActivity.start(activity, ExtraFineDocInfo())
                finesHelper.cancelChecks()
                AppAnalytics.logCheckAllFines()
            }
        }

        /**
         * A message is incomplete if it is null or any of text, title, button text or URL is
         * empty. Such a message is never displayed.
         */
        fun isLandingMessageIncomplete(message: LandingMain.Message?): Boolean {
            return message == null || TextHelper.isEmpty(message.text) || TextHelper.isEmpty(message.title) ||
                    TextHelper.isEmpty(message.text_button) || TextHelper.isEmpty(message.url)
        }

        /**
         * Sets first_input_end the first time, then always opens the request screen in first-input
         * mode.
         */
        fun openFirstDocumentInput(activity: Activity) {
            val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
            if (!preferences.getBoolean("first_input_end", false)) {
                preferences.edit().putBoolean("first_input_end", true).apply()
            }
            ActivityFinesRequestAuto.start(
                    activity,
                    ExtraAutoFinesRequest(isFirstInput = true, source = "Первый ввод")
            )
        }

        /**
         * Acts only when the host is MainActivity: it switches to the OSAGO tab and records the
         * source. Any other activity, or null, does nothing.
         */
        fun openOsago(activity: Activity?, source: String) {
            if (activity is MainActivity) {
                activity.showOsagoTab(true)
                activity.setOsagoSource(source)
            }
        }

        /**
         * Without a short device id a toast is shown instead, because the page URL needs that id.
         */
        fun openSavedCards(activity: Activity) {
            val shortDeviceID = AppUtils.getShortDeviceId(activity)
            if (TextHelper.isEmpty(shortDeviceID)) {
                UiHelper.showToast(activity, R.string.SaveCards_NotFound)
            } else {
                openSavedCardsPage(activity, shortDeviceID)
            }
        }

        /**
         * activity must not be null. The signature is computed over the list random, device id,
         * private key, in that order. The URL template is filled with the server host, the id,
         * random, key, signature, and "1" or "0" for fingerprint availability.
         */
        fun openSavedCardsPage(activity: Activity?, shortDeviceId: String) {
            AppAnalytics.logSavedCardsOpen()
            val intent = Intent(activity, BrowserActivity::class.java)
            intent.putExtra("site_title", activity!!.getString(R.string.SaveCards_Title))
            val prKey = AppUtils.getPrivateKey(activity.applicationContext)
            val list = ArrayList<String>()
            val random = RphApi.getRandom()
            list.add(random)
            list.add(shortDeviceId)
            list.add(prKey)
            val signature = RphApi.getSignature(list)
            intent.putExtra(
                    "site_url",
                    activity.getString(
                            R.string.SaveCards_Template,
                            ServerConfig.getInstance(activity).getServerHost(),
                            shortDeviceId,
                            random,
                            prKey,
                            signature,
                            if (FingerprintUtils.isFingerprintAvailable(activity.applicationContext)) "1" else "0"
                    )
            )
            activity.startActivity(intent)
        }
    }
}
