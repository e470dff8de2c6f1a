/*
 * Shows one fine, tax or toll-road charge taken from the "fineInfo" extra, and setupViews builds
 * every section from that object and the launch flags. The map is either a static image loaded by
 * Glide or a Google map fragment with a one-minute timeout, and mapProblem stops it from loading
 * again after a restore. Photos come from the disk cache or from FinesPhotoHelper, whose JSON
 * answer goes through parsePhotoResponse into presentCarPhotos. A carNumber of null hides photos,
 * and "nullnull" means a number must be entered first. updatePaymentSection draws the payment
 * state, which the mark button, EventBus events and the pay result launcher change.
 */
package org.fenromex.ui.activity.fines

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.OnMapReadyCallback as ActivityCallbacks
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import app.core.ArticleStorage as AnalyticsHelper
import app.core.AppDispatchers
import app.core.ImageUtils as AppUtils
import app.core.BrowserLauncher
import app.core.ButtonStateHelper
import app.core.CacheFileHelper
import app.core.CarNumberChangedEvent
import app.core.ContextColors
import app.core.DateFormats
import de.greenrobot.event.EventBus
import app.core.FineMarkChangedEvent
import app.core.FineRepository
import app.core.FineSupportHelper
import app.core.FinesPhotoLoader
import com.bumptech.glide.request.RequestListener as GlideRequestListener
import com.bumptech.glide.request.target.Target as GlideTarget
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.maps.GoogleMap as GoogleMapInstance
import app.core.IntentExtrasReader
import app.core.Logger
import app.core.MapsProvider
import app.core.MarkPaidFineDialog
import kotlinx.coroutines.sync.Mutex
import app.core.MyFinesDetailsBinding
import app.core.PaidFinesAdapter
import app.core.PaidStatusEvent
import com.bumptech.glide.request.RequestOptions as PhotoRequestOptions
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import app.core.StringUtils
import app.core.TextHelper
import app.core.UpdatePaidStatusMessage
import app.core.WriteRegNumberDialog
import kotlinx.coroutines.launch
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.sync.withLock
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import kotlin.text.Regex
import org.joda.time.DateTime
import org.fenromex.R
import org.fenromex.data.MyFinesUserData
import org.fenromex.data.adapters.MyFinesListItemView
import org.fenromex.data.items.PhotoInfo
import org.fenromex.data.items.doc_info.DocInfo
import org.fenromex.data.items.doc_info.DocInfoAdv
import org.fenromex.data.items.doc_info.DocInfoFines
import org.fenromex.data.items.fine.MyFineInfo
import org.fenromex.ui.activity.ActivitySupportQuestions
import org.fenromex.ui.activity.AnimationActivity
import org.fenromex.ui.activity.BrowserActivity
import org.fenromex.ui.activity.pdd.FinesForm
import org.fenromex.utils.helper.FinesPhotoHelper
import org.fenromex.utils.push.GcmListenerService

class MyFinesDetailsActivity : AnimationActivity(), com.google.android.gms.maps.OnMapsSdkInitializedCallback,
    ActivityCallbacks {

    /**
     * Set only by showSaleInfo. updatePayButton reads it to add the struck-through full amount, so
     * showSaleInfo has to run before updatePayAvailability calls updatePayButton, as it does in
     * updatePaymentSection.
     */
    private var isSale = false
    /**
     * Becomes true in updateArticleDescription when the built description is one of the two
     * parking texts. Both the division name expansion and the article link click read it, so it is
     * only meaningful after updateArticleDescription has run.
     */
    private var parkingFine = false
    /**
     * Holds the runnable posted for the map timeout so that cancelMapTimer can remove that same
     * instance from mainHandler.
     */
    private var mapTimeoutRunnable: Runnable? = null
    /**
     * Records the elapsedRealtime value taken when the photo spinner appears, and sendPhotoEvent
     * passes it to the analytics call.
     */
    private var photoLoadStartTime: Long = 0
    var useYandexMap = false
    var useGoogleMap = false
    /**
     * Assigned in onPreCreate, before onCreate, and used by the pay button to get back a result
     * from the payment screen.
     */
    private lateinit var resultLauncherBackFromPay: ActivityResultLauncher<Intent>
    var fromTaxis = false
    var isRoadPay = false
    /**
     * Holds the last Base64 photo decoded by Glide. It is written inside photoMutex on an IO
     * coroutine, so readers should take the same lock.
     */
    internal var photoBitmap: Bitmap? = null
    lateinit var binding: MyFinesDetailsBinding
    /**
     * Has three states. Null means no photos, "nullnull" means photos exist but the plate must be
     * entered, and any other value is the plate and region joined without a separator.
     */
    private var carNumber: String? = null
    /**
     * Gives the index passed to cacheFileHelper.savePhoto for each saved Base64 photo.
     * presentCarPhotos resets it, and it grows only under photoMutex.
     */
    internal var photoCount = 0
    /**
     * Copies fineInfo.isFssp in setupViews. The sale styling, the pay dates and the short
     * description choice all depend on it.
     */
    private var isCriticalFinesAmount = false
    var mapProblem = false
    /**
     * Makes sure the photo-loaded analytics event fires once per screen, even across a restore,
     * because it is saved under "photoEventWasSend".
     */
    private var photoLogAlreadySend = false
    /**
     * Maps FineSupportHelper keys to strings. ORDER_KEY marks an opening from support, and CAR_KEY
     * holds "number,carId,regionId", which restoreCarNumberFromMetadata parses.
     */
    var supportMetadata: HashMap<Long, String>? = null
    var fromPush = false
    var isMultiCheck = false
    var fromHistory = false
    /**
     * Defaults to -1 when the extra is missing. When the screen was opened from support it becomes
     * the order id passed to FinesPay.
     */
    var fromOrderOpen = 0
    /**
     * updatePayButton sets this flag when GIS payment is unavailable, and nothing in this class
     * clears it. From then on updatePaymentSection skips the sale and due-date styling.
     */
    private var payButtonDisabled = false
    /**
     * The first time the photo page has no base URL and no HTML, loadPhotos asks the helper to
     * load the page. Later calls in the same state only show a toast.
     */
    private var photoErrorAlreadyShown = false
    private var fromSupport = false
    /**
     * Only onPhotoItemLoaded raises this counter, and only from onLoadFailed. It counts failed
     * photo loads, not successful ones.
     */
    private var loadedPhotoCount = 0
    /**
     * Holds the division phone with spaces removed, for example "12 34" gives "1234". An empty
     * value keeps the phone row hidden in updatePaymentSection.
     */
    private var divisionPhoneTrimmed: String = ""
    /**
     * Runs on the main looper, so the map timeout callback can touch views directly.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Set to false for decree ids that contain the two checked substrings. The dispute button then
     * opens the web dispute page instead of ActivityDisputeFines.
     */
    private var useDisputeActivity = true
    /**
     * Serialises the Glide success callbacks that save photos on the IO dispatcher. Without the
     * lock, two callbacks could read the same photoCount and write over each other's file index.
     */
    val photoMutex = Mutex()
    /**
     * Both the photo path and the order button read from this shared cache, and onDestroy clears
     * it.
     */
    internal val cacheFileHelper by lazy { CacheFileHelper.getInstance(applicationContext) }
    private val photoHelper by lazy { FinesPhotoLoader.getInstance(applicationContext) }
    /**
     * Throws if the "fineInfo" extra is missing. The screen changes this one instance in place
     * (markPaid, markAsPaid), so every later section sees the changed fields.
     */
    internal val fineInfo: MyFineInfo by lazy {
        IntentExtrasReader.getParcelableExtraCompat(intent, "fineInfo", MyFineInfo::class.java)!!
    }
    internal val finesPhotoHelper: FinesPhotoHelper by lazy {
        // The lazy helper captures carNumber as it is on first access. Later changes reach it only
        // through setRegionCode, as in onCarNumberEntered.
        FinesPhotoHelper(this, fineInfo, carNumber, formWidth())
    }
    private var paidByText = ""

    /**
     * The order of steps matters. The repository is initialised before setupViews queries it,
     * binding exists before any view access, the state keys are read before setupViews uses
     * carNumber and mapProblem, and setupViews runs last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FineRepository.init(applicationContext)

        binding = MyFinesDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        EventBus.getDefault().register(this)
        useYandexMap = MapsProvider.isYandexMap(applicationContext)
        // A Google map is used only when the useYandexMap flag is off and Play Services reports
        // SUCCESS. Otherwise useGoogleMap stays false and setupViews hides the map.
        if (!useYandexMap && isPlayServicesAvailable(applicationContext)) {
            useGoogleMap = true
            MapsInitializer.initialize(applicationContext, MapsInitializer.Renderer.LATEST, this)
        }
        val intent = intent
        // The extra is read as a raw HashMap and cast without checking, so a map with other key or
        // value types would only fail later, when an entry is used.
        @Suppress("UNCHECKED_CAST")
        supportMetadata = IntentExtrasReader.getSerializableExtraCompat(
            intent, "supportMetadata", HashMap::class.java
        ) as HashMap<Long, String>?
        fromPush = intent.getBooleanExtra("fromPush", false)
        isMultiCheck = intent.getBooleanExtra("isMultiCheck", false)
        fromHistory = intent.getBooleanExtra("fromHistory", false)
        fromOrderOpen = intent.getIntExtra("fromOrderOpen", -1)
        fromTaxis = intent.getBooleanExtra("from_taxis", false)
        // isRoadPay stays false for taxes whatever the fine says, so the toll-road titles and
        // analytics never apply to taxes.
        if (!fromTaxis) {
            isRoadPay = fineInfo.isTollRoad
        }
        // After a restore, the notification is not cancelled again and the open is not logged
        // again. Only carNumber, mapProblem and the photo-event flag come back from the bundle.
        if (restored) {
            savedInstanceState?.let {
                carNumber = it.getString("carNumber")
                mapProblem = it.getBoolean("mapProblem")
                photoLogAlreadySend = it.getBoolean("photoEventWasSend")
            }
        } else {
            //отметка о том что уведомление прочитано
            val notificationId = getIntent().getIntExtra("notification_id", -1)
            // createIntent stores -1 by default, and start always passes -1, so only intents built
            // with a real id cancel a notification.
            if (notificationId > (-1)) {
                GcmListenerService.cancelNotification(applicationContext, notificationId)
                AnalyticsHelper.logNotificationOpened()
            }
        }
        Logger.d("MyFinesDetailsActivity", "Open")
        setupViews()
    }

    /**
     * Builds every section in a fixed order. carNumber is resolved from the docs, then from
     * metadata, before photos load. isCriticalFinesAmount and divisionPhoneTrimmed are set before
     * updatePaymentSection reads them. updateArticleDescription sets parkingFine before the
     * division text uses it.
     */
    fun setupViews() {
        // map section
        if (!fineInfo.isFssp && !fromTaxis) {
            // Fines without a map keep the placeholder at its small or failure height. A map that
            // failed before a restore goes straight to the unavailable state, and the two flags
            // choose static image or live map.
            if (!fineInfo.isShowMap) {
                resizeMap()
            } else if (mapProblem) {
                markMapUnavailable()
            } else if (useYandexMap) {
                binding.mapLayout.visibility = View.VISIBLE
                binding.mapLayout.layoutParams.height =
                    IntentExtrasReader.dimen(this, R.dimen.GoogleMapHeightSmall)
                binding.mapFragmentLayout.visibility = View.GONE
                binding.ivStaticMap.visibility = View.INVISIBLE
                // Returning false from both listener methods lets Glide still put the result into
                // ivStaticMap. On failure the map is marked unavailable, and that is saved with
                // the state.
                com.bumptech.glide.Glide.with(applicationContext)
                    .load(AppUtils.getStaticMapUrl(applicationContext, fineInfo))
                    .listener(object : GlideRequestListener<Drawable> {

                        override fun onResourceReady(
                            resource: Drawable,
                            model: Any, target: GlideTarget<Drawable>,
                            dataSource: DataSource, isFirstResource: Boolean
                        ): Boolean {
                            showMapButton(false)
                            AppUtils.applyStaticMapDrawable(this@MyFinesDetailsActivity, resource)
                            binding.ivStaticMap.visibility = View.VISIBLE
                            binding.staticMapShadow.visibility = View.VISIBLE
                            binding.mapPlaceholder.progressMap.visibility = View.GONE
                            binding.mapPlaceholder.tvMapLoading.visibility = View.GONE
                            if (fineInfo.isShowMapClick) {
                                binding.ivStaticMap.setOnClickListener { openMapActivity() }
                            }
                            return false
                        }

                        override fun onLoadFailed(
                            e: GlideException?, model: Any?,
                            target: GlideTarget<Drawable>, isFirstResource: Boolean,
                        ): Boolean {
                            markMapUnavailable()
                            return false
                        }
                    }).into(binding.ivStaticMap)
            } else if (useGoogleMap) {
                binding.mapLayout.visibility = View.VISIBLE
                binding.mapLayout.layoutParams.height =
                    IntentExtrasReader.dimen(this, R.dimen.GoogleMapHeight)
                binding.ivStaticMap.visibility = View.GONE
                binding.staticMapShadow.visibility = View.GONE
                // The layout must hold a SupportMapFragment under R.id.map. getMapAsync later
                // calls onMapReady on this activity.
                val fragment: Fragment? = supportFragmentManager.findFragmentById(R.id.map)
                (fragment as SupportMapFragment).getMapAsync(this)
                // the map is treated as unavailable if it is not ready within a minute
                mapTimeoutRunnable = Runnable { markMapUnavailable() }
                // If onMapReady does not arrive within 60000 ms, markMapUnavailable shrinks the
                // map and sets mapProblem. onMapReady and onDestroy remove this runnable.
                mainHandler.postDelayed(mapTimeoutRunnable!!, 60000L)
            } else {
                binding.mapLayout.visibility = View.GONE
            }
        } else {
            binding.mapLayout.visibility = View.GONE
        }

        // Phones are held to portrait. Tablets keep whatever orientation the system gives.
        if (!AppUtils.isTablet(applicationContext)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
        if (supportMetadata != null) {
            // The ORDER_KEY entry alone decides fromSupport. That flag later hides photos, the
            // fine date and the status label, and lets the pay section stay visible for fines
            // marked as paid.
            if (supportMetadata!!.containsKey(FineSupportHelper.ORDER_KEY)) {
                fromSupport = true
            }
        }
        // Must be set here, before updatePaymentSection and updateArticleDescription read it.
        isCriticalFinesAmount = fineInfo.isFssp
        if (StringUtils.isEmpty(fineInfo.fsspIp)) {
            binding.fsspLayout.visibility = View.GONE
        } else {
            binding.fsspLayout.visibility = View.VISIBLE
            binding.tvFsspIp.text = fineInfo.fsspIp
        }
        if (fineInfo.isMayShowOrder) {
            // The order button appears at once only when photos for this decree are already
            // cached. Otherwise showOrderButtonIfNeeded reveals it, animated, when a photo loads.
            val photoContent = cacheFileHelper.getPhotoNames(fineInfo.decreeID)
            if (photoContent != null && photoContent.isNotEmpty()) showOrderButton(false)
            else binding.btnOrder.visibility = View.GONE
        } else {
            binding.btnOrder.visibility = View.GONE
        }
        if (!StringUtils.isEmpty(fineInfo.divisionPhone)) { // Куда звоним
            // The phone is only stored here. updatePaymentSection shows it and wires the dial
            // click, and only for unpaid fines.
            divisionPhoneTrimmed = Regex(" ").replace(fineInfo.divisionPhone, "")
        }

        // Payment summary
        if (!fromHistory && StringUtils.isEmpty(fineInfo.paidAmount)) { //неоплачен
            // This is the unpaid header. With document info it shows the document title and
            // number, and without it only a title chosen by taxes, then toll road, then fine.
            val docInfo = fineInfo.docInfo
            if (docInfo != null) {
                binding.header.tvTitle.visibility = View.GONE
                binding.header.docLayout.visibility = View.VISIBLE
                val docsName = fineInfo.docInfo.name
                if (StringUtils.isEmpty(docsName)) {
                    binding.header.tvDocTitle.setText(
                        if (fromTaxis) R.string.FinesDetailActivityTaxTitle else R.string.FinesDetailActivityTitle
                    )
                } else {
                    binding.header.tvDocTitle.text =
                        getString(
                            if (fromTaxis) R.string.FinesDetailActivityTitleTaxFormat
                            else if (isRoadPay) R.string.FinesDetailActivityPayTitleFormat
                            else R.string.FinesDetailActivityTitleFormat,
                            docsName
                        )
                }
                // Type "2" formats the number with its own resources, loads the plate from the
                // docs or the saved cars, and shows it unless it is the "nullnull" value. Types
                // "1" and "3" only format the number.
                var docsNum = fineInfo.docInfo.number ?: ""
                val docsNumType = fineInfo.docInfo.type
                if (docsNumType == "2") {
                    docsNum = TextHelper.formatDocumentNumberOrDefault(
                        applicationContext,
                        docsNum,
                        R.string.my_fines_sts_info,
                        R.string.my_fines_sts_info_more
                    )
                    loadCarInfoFromDocs()
                    if (!StringUtils.isEmpty(carNumber) && "nullnull" != carNumber) {
                        binding.header.tvCarNumber.text = carNumber
                        binding.header.tvCarNumber.visibility = View.VISIBLE
                    }
                } else if (docsNumType == "1") {
                    docsNum = TextHelper.formatDocumentNumberOrDefault(applicationContext, docsNum, R.string.my_fines_driver_license_info, R.string.my_fines_driver_license_info_more)
                } else if (docsNumType == "3") {
                    docsNum = getString(R.string.TaxisDetailsInnFormat, docsNum)
                }
                // When formatting returns empty, the number row is hidden. Otherwise it keeps its
                // layout visibility.
                if (StringUtils.isEmpty(docsNum)) {
                    binding.header.tvDocNumber.visibility = View.GONE
                } else {
                    binding.header.tvDocNumber.text = docsNum
                }
            } else {
                binding.header.tvTitle.visibility = View.VISIBLE
                binding.header.docLayout.visibility = View.GONE
                binding.header.tvTitle.setText(if (fromTaxis) R.string.FinesDetailActivityTaxTitle
                else if (isRoadPay) R.string.FinesDetailActivityPayTitle
                else R.string.FinesDetailActivityTitle)
            }
        } else { //оплачен
            // In the paid header, paidByText is prepared for buildFineDescription in
            // updatePaymentSection. Type "2" fills it through loadCarInfoFromDocs, and unknown
            // types clear it.
            showPaymentLabel()
            if (fineInfo.docInfo != null) {
                val docsNumType = fineInfo.docInfo.type
                if (docsNumType == "2") {
                    loadCarInfoFromDocs()
                } else if (docsNumType == "1") {
                    paidByText = getString(R.string.FinesHistoryPaidByVU, fineInfo.docInfo.number)
                } else if (docsNumType == "3") {
                    paidByText = getString(R.string.FinesHistoryPaidByInn, fineInfo.docInfo.number)
                } else {
                    paidByText = ""
                }
            }
        }
        // The amount is shown as stored, inside the currency format resource, and is never parsed
        // here.
        binding.tvAmount.text = getString(R.string.my_fines_currency_format, fineInfo.amount)

        //# Фабула
        if (StringUtils.isEmpty(fineInfo.decreeID)) {
            binding.decreeLayout.visibility = View.GONE
        } else {
            binding.tvDecreeId.text = fineInfo.decreeID
        }
        // A decreeDateInit of 0 hides the decree date. The pay-before label keeps its layout
        // state.
        if (fineInfo.decreeDateInit == 0L) {
            binding.decreeDateLayout.visibility = View.GONE
        } else {
            try {
                // The decree date is parsed from "dd.MM.yyyy" and printed as "d MMM yyyy". The
                // pay-before date is either the decree date plus overdueDate days, or
                // payBeforeDate, which is in seconds and multiplied by 1000 here.
                val postResolutionDate = DateFormats.forPattern("dd.MM.yyyy").parseDateTime(fineInfo.getDecreeDate(applicationContext))
                binding.tvDecreeDate.text = DateFormats.forPattern("d MMM yyyy").print(postResolutionDate)
                if (fineInfo.payBeforeDate == 0L) {
                    binding.tvPayBefore.text =
                        DateFormats.forPattern("d MMM yyyy").print(postResolutionDate.plusDays(fineInfo.overdueDate))
                } else {
                    binding.tvPayBefore.text =
                        DateFormats.forPattern("d MMM yyyy").print(fineInfo.payBeforeDate * 1000)
                }
            } catch (e: IllegalArgumentException) {
                // A date string that Joda cannot parse hides both date rows instead of showing a
                // partial date.
                binding.payDatesLayout.visibility = View.GONE
                binding.decreeDateLayout.visibility = View.GONE
            }
        }
        // Reads the fields set above and chooses between the unpaid and the paid layout. It runs
        // again after a push marks the fine as paid.
        updatePaymentSection()
        if (StringUtils.isEmpty(fineInfo.location)) {
            binding.locationLayout.visibility = View.GONE
        } else {
            binding.locationLayout.visibility = View.VISIBLE
            // Toll-road fines relabel the location, decree, date and group rows with road-specific
            // texts. This happens only when a location is present.
            if (fineInfo.isTollRoad) {
                binding.tvLocationLabel.text = getString(R.string.my_fines_road_location)
                binding.tvDecreeLabel.setText(R.string.TaxisDetailsUin)
                binding.tvDecreeDateLabel.setText(R.string.FinesDetailActivityDateTax)
                binding.tvGroupLabel.setText(R.string.FinesDetailActivityGroupRoad)
            }
            binding.tvLocation.text = fineInfo.location
        }

        // load vehicle info if present
        if (StringUtils.isEmpty(fineInfo.model)) {
            binding.modelLayout.visibility = View.GONE
        } else {
            binding.modelLayout.visibility = View.VISIBLE
            binding.tvModel.text = fineInfo.model
        }

        // load payer info if present
        if (StringUtils.isEmpty(fineInfo.payer)) {
            binding.payerLayout.visibility = View.GONE
        } else {
            binding.payerLayout.visibility = View.VISIBLE
            // The payer label changes only for type "2" documents. Other types keep the layout's
            // default label.
            if (fineInfo.docInfo != null) {
                if (fineInfo.docInfo.type != null) {
                    if (fineInfo.docInfo.type == "2") {
                        binding.tvPayerLabel.setText(R.string.FinesDetailPayerLabelTS)
                    }
                }
            }
            binding.tvPayer.text = fineInfo.payer
        }

        if (fromTaxis) {
            AnalyticsHelper.logTaxDetailsOpen()
        } else if (isRoadPay) {
            AnalyticsHelper.logTollRoadDetailsOpen(fineInfo.decreeID)
        } else {
            AnalyticsHelper.logFineDetailsOpen(fineInfo.decreeID)
        }
        // read car number from support metadata
        if (carNumber == null) {
            // Only runs when neither the saved state nor the document info produced a number, so
            // the support metadata never overrides them.
            restoreCarNumberFromMetadata()
        }

        // Screens opened from support never show photos or the fine date. Taxes also hide photos,
        // pay dates and the article link, and relabel some rows.
        if (!fromSupport) {
            if (fromTaxis) {
                hideStatusLabel()
                binding.tvDecreeLabel.setText(R.string.TaxisDetailsUin)
                binding.tvGroupLabel.setText(R.string.TaxisDetailsState)
                binding.photosSection.visibility = View.GONE
                binding.payDatesLayout.visibility = View.GONE
                binding.articleLinkLayout.visibility = View.GONE
                binding.tvDecreeDateLabel.setText(R.string.FinesDetailActivityDateTax)
            } else if (fineInfo.photos > 0) {
                // check photo present flag and car number
                loadPhotos(false)
            } else if (fineInfo.photos != 1 && fineInfo.photos != 2) {
                binding.photosSection.visibility = View.GONE
            } else {
                if (carNumber != null && carNumber == "nullnull") {
                    showNoPhotoLabel()
                    binding.tvPhotosTitle.setText(R.string.finesPhotoTitle)
                    binding.tvPhotosTitle.visibility = View.VISIBLE
                } else {
                    binding.photosSection.visibility = View.GONE
                }
            }
            // Runs only outside support. A fine date that is invalid or fails to format hides the
            // row.
            updateFineDate()
        } else {
            binding.photosSection.visibility = View.GONE
            binding.tvFineDate.visibility = View.GONE
            hideStatusLabel()
            AnalyticsHelper.logOrderFineOpen(fromOrderOpen)
        }
        // Must run before the division text below, because it sets parkingFine, which decides
        // whether the abbreviations are expanded.
        updateArticleDescription()
        //разворачиваем МАДИ
        var division: String? = fineInfo.division
        // For parking fines, the first occurrence of each abbreviation in the division name is
        // replaced by the longer text given in the literal. Other fines show the division as
        // received.
        if (parkingFine && !StringUtils.isEmpty(division)) {
            val expanded = Regex("МАДИ").replaceFirst(
                division!!,
                "Московская административная дорожная инспекция (МАДИ)"
            )
            division = Regex("АМПП").replaceFirst(
                expanded,
                "Администратор Московского парковочного пространства (АМПП)"
            )
        }
        // A division of "-" counts as empty and hides the division row.
        if (!StringUtils.isEmpty(division) && "-" != division) {
            binding.tvDivision.text = division
        } else {
            binding.divisionLayout.visibility = View.GONE
        }

        // set toolbar
        setupToolbar(binding.header.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        //Click Listeners
        binding.payButton.setOnClickListener {
            // From support, the support order id is logged and passed on. Otherwise -1 is passed.
            // The result comes back through resultLauncherBackFromPay, which closes this screen on
            // an OK result.
            val orderId: Int
            if (fromSupport) {
                orderId = fromOrderOpen
                AnalyticsHelper.logPayFromOrder(orderId)
            } else {
                orderId = -1
            }
            FinesPay.launchFromFineInfo(
                this, fineInfo, fromPush, orderId,
                if (isMultiCheck) "Множ. проверка и оплата" else "Оплата штрафа",
                if (fromTaxis) "Детали налогов" else "Детали", resultLauncherBackFromPay
            )
        }
        binding.btnGisInfo.setOnClickListener {
            FineSupportHelper.showOverdueFineSupport(this, fineInfo, supportMetadata)
        }
        binding.dueDateLayout.setOnClickListener {
            FineSupportHelper.showOverdueFineSupport(this, fineInfo, supportMetadata)
        }
        binding.saleLayout.setOnClickListener {
            FineSupportHelper.showFineDiscountSupport(this, fineInfo, supportMetadata)
        }
        binding.btnFineDetails.setOnClickListener {
            BrowserActivity.openFineDetails(this, "Детали штрафа")
        }
        binding.tvArticleLink.setOnClickListener {
            // there are no article details for parking fines
            if (!parkingFine) {
                // Builds the same description that updateArticleDescription shows. A non-empty
                // description opens FinesForm only when the repository knows ids for it, and an
                // empty one opens the "what for" support flow.
                val fullFineName = MyFinesListItemView.buildDescription(
                    fineInfo.articleTitle, fineInfo.decreeID, applicationContext
                )
                if (!StringUtils.isEmpty(fullFineName)) { // open details page
                    val finesList = FineRepository.getFinesIds(fullFineName)
                    // If the repository returns no ids for a non-empty description, the click does
                    // nothing.
                    if (finesList != null && finesList.size > 0) {
                        val i = Intent(applicationContext, FinesForm::class.java)
                        i.putExtra("source", "MyFinesList")
                        i.putIntegerArrayListExtra("finesId", finesList)
                        startActivity(i)
                    }
                } else {
                    FineSupportHelper.showFineWhatForSupport(this, fineInfo, supportMetadata)
                }
            }
        }
        // copy order ID into clipboard
        binding.tvDecreeId.setOnClickListener {
            val label = getString(R.string.copy_decree_label)
            AppUtils.copyToClipboard(applicationContext, label, fineInfo.decreeID)
            IntentExtrasReader.showShortToast(
                this,
                if (fromTaxis) R.string.copy_uin_toast else R.string.copy_decree_toast
            )
        }
        binding.btnHidePay.setOnClickListener {
            // The current label text decides the action, so this check relies on
            // updatePayButtonLabels setting exactly these resources.
            if (binding.tvHidePay.text.toString() == getString(R.string.FinesDetailActivityHide)) {
                // open confirmation
                MarkPaidFineDialog.show(this, fineInfo, false)
            } else { // user canceled mark as paid
                // Undoing a mark clears the stored mark, resets the labels, shows the pay block
                // again and scrolls down to it.
                saveMark(MyFinesUserData.Mark.NoMark)
                updatePayButtonLabels(true)
                fineInfo.markPaid = false
                updatePayAvailability(true)
            }
        }
        val orderId = fineInfo.decreeID
        // For ordinary fines whose decree id contains either checked substring, disputes go to the
        // web page and the arrow is hidden. From support, the status label is shown and the
        // hide-pay row is removed.
        if (!fromTaxis && !isRoadPay) {
            if (!StringUtils.isEmpty(orderId)
                && (orderId.contains("0356") || orderId.contains("0355"))) {
                useDisputeActivity = false
                binding.ivDisputeArrow.visibility = View.GONE
                val dist1 = IntentExtrasReader.dimen(this, R.dimen.Common_Padding_18dp)
                val dist2 = IntentExtrasReader.dimen(this, R.dimen.activity_horizontal_margin)
                binding.btnDispute.setPadding(dist2, dist1, dist2, dist1)
                if (fromSupport) {
                    binding.statusLabel.visibility = View.VISIBLE
                    binding.btnHidePay.visibility = View.GONE
                    binding.disputeDivider.visibility = View.GONE
                }
            }
        } else {
            binding.btnDispute.visibility = View.GONE
            binding.disputeDivider.visibility = View.GONE
        }
        binding.btnDispute.setOnClickListener {
            // Both branches first try the large-fine legal page, and only open the normal dispute
            // target when that did not open anything.
            if (useDisputeActivity) {
                if (!handleLargeFineRedirect()) {
                    ActivityDisputeFines.start(this, fineInfo)
                }
            } else if (!handleLargeFineRedirect()) {
                openDisputeParking("https://www.appeal-service.example/rayfines/")
            }
        }
        binding.btnRetryPhotos.setOnClickListener {
            // The helper restarts and the existing photo views are removed before reloading. With
            // a "nullnull" number, btnPressed set to true skips the cache and asks for the plate.
            finesPhotoHelper.restartLoading()
            binding.photosLayout.removeAllViews()
            loadPhotos(true)
        }
        binding.header.btnSupport.setOnClickListener {
            // Support opens with a different entry point for history, tax and toll-road screens.
            // Fines from a multi-check first add their vehicle or driver data to supportMetadata.
            if (fromHistory) {
                ActivitySupportQuestions.start(this, 4, null, null, null, null, fineInfo)
            } else if (fromTaxis) {
                FineSupportHelper.showFineDetails(
                    this, fineInfo, supportMetadata, 0L, 0L, "",
                    true, true, false
                )
            } else if (isRoadPay) {
                FineSupportHelper.showFineDetails(
                    this, fineInfo, supportMetadata, 0L, 0L, "",
                    true, false, true
                )
            } else {
                if (isMultiCheck) {
                    val tmpDocInfo: DocInfoFines? = fineInfo.docInfo
                    if (tmpDocInfo != null) {
                        if ("2" == tmpDocInfo.type) { // add vehicle data
                            // Written as "number,carId,regionId". restoreCarNumberFromMetadata
                            // later skips the first field and joins the other two, for example
                            // "N,A123BC,77" gives "A123BC77".
                            supportMetadata!![FineSupportHelper.CAR_KEY] =
                                tmpDocInfo.number + "," + tmpDocInfo.carId + "," + tmpDocInfo.regionId
                        } else if ("1" == tmpDocInfo.type) { // add driver data
                            supportMetadata!![FineSupportHelper.DRIVER_KEY] = tmpDocInfo.number
                        }
                    }
                }
                ActivitySupportQuestions.start(
                    this, 2, null, supportMetadata, null, null, fineInfo
                )
            }
        }
    }

    override fun onPreCreate() {
        super.onPreCreate()
        // Registration happens in onPreCreate because an AndroidX result launcher has to be
        // registered before the activity reaches STARTED.
        resultLauncherBackFromPay = registerForActivityResult(
            StartActivityForResult(),
            ActivityResultCallback { result: ActivityResult ->
                if (isResultOk(result)) finish()
            }
        )
    }

    fun showPhotoLoading() {
        // Stores the start time that logPhotoLoaded later receives, and swaps the retry button for
        // the spinner.
        photoLoadStartTime = SystemClock.elapsedRealtime()
        binding.btnRetryPhotos.visibility = View.GONE
        binding.photosProgress.visibility = View.VISIBLE
    }

    fun showNoPhotoLabel() {
        // Only shows the retry button. Any title is set by the caller or by showPhotoPlaceholder.
        binding.btnRetryPhotos.visibility = View.VISIBLE
    }

    /**
     * Used both for paid fines in setupViews and when a push marks this fine as paid, so the
     * header switches to the payment title.
     */
    private fun showPaymentLabel() {
        binding.header.tvTitle.visibility = View.VISIBLE
        binding.header.tvTitle.setText(R.string.FinesDetailActivityPayment)
        binding.header.docLayout.visibility = View.GONE
    }

    /**
     * Glide sizing options based on the screen width, shared by all photo loads.
     */
    fun getGlideOptions(): PhotoRequestOptions {
        return FinesPhotoHelper.buildSizeOptions(formWidth())
    }

    fun formWidth(): Int {
        return AppUtils.getScreenWidth(this)
    }

    /**
     * Does nothing when the activity is finishing. An empty message falls back to the generic
     * photo error, and the placeholder then shows if no photo views are left.
     */
    private fun showPhotoError(errorText: String?) {
        var errorText = errorText
        if (isFinishing) {
            return
        }
        if (StringUtils.isEmpty(errorText)) {
            errorText = getString(R.string.finesPhotoError)
        }
        if (!isFinishing && !isDestroyed) {
            IntentExtrasReader.showLongToast(this, errorText!!)
        }
        showPhotoPlaceholder()
    }

    fun showPhotoErrorDelayed() {
        // Posting to photosProgress runs the body later on the main thread. Any exception from the
        // dialog is only printed.
        binding.photosProgress.post {
            try {
                showPhotoPlaceholder()
                if (!isFinishing && !isDestroyed) {
                    AppUtils.showErrorDialog(
                        applicationContext, getString(R.string.finesPhotoError),
                        getString(R.string.finesPhotoErrorNoNet)
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The flag is saved with the instance state, so a restored screen goes straight to the
     * unavailable layout and skips loading the map.
     */
    private fun markMapUnavailable() {
        resizeMap()
        mapProblem = true
    }

    fun setDueBannerVisible(isVisible: Boolean) {
        binding.overdueBanner.visibility = if (isVisible) View.VISIBLE else View.GONE
        // The GIS info button shows only together with the overdue banner, and only for a GIS fine
        // that has a gisId.
        binding.btnGisInfo.visibility = if (isVisible && fineInfo.isGis && !StringUtils.isEmpty(fineInfo.gisId)) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun updatePayButton() {
        // update button label
        if (StringUtils.isEmpty(fineInfo.amount)) {
            // With a sale and a full amount, the label ends with the full amount, dimmed and
            // struck through. For example, "1000 ₽" is 6 characters, so both spans cover the last
            // 6 characters of payAmount.
            binding.payButton.setText(R.string.my_fines_pay_fine)
        } else if (isSale && !StringUtils.isEmpty(fineInfo.fullAmount)) {
            val fullAmount = fineInfo.fullAmount + " ₽"
            val payAmount = getString(R.string.my_fines_pay_fine_format, fineInfo.amount + " ₽") + " " + fullAmount
            val stringToSpan = SpannableString(payAmount)
            stringToSpan.setSpan(
                ForegroundColorSpan(
                    ContextColors.getColor(
                        this, R.color.transparent_white
                    )
                ), payAmount.length - fullAmount.length, payAmount.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            stringToSpan.setSpan(
                StrikethroughSpan(),
                payAmount.length - fullAmount.length,
                payAmount.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            binding.payButton.text = stringToSpan
        } else {
            binding.payButton.text =
                getString(R.string.my_fines_pay_fine_format, fineInfo.amount + " ₽")
        }

        // update BG
        if (isGisPaymentAvailable) {
            // The button is enabled only when isGisPaymentAvailable. Disabling also sets
            // payButtonDisabled, which affects later calls to updatePaymentSection.
            binding.payButton.isClickable = true
            binding.payButton.isEnabled = true
            ButtonStateHelper.setEnabledStyle(this, binding.payButton)
        } else {
            binding.payButton.isClickable = false
            binding.payButton.isEnabled = false
            ButtonStateHelper.setDisabledStyle(this, binding.payButton)
            payButtonDisabled = true
        }
    }

    private fun presentCarPhotos(photosArray: Array<String>, photoType: Int) {
        // Both counters restart with each call, so a retry counts failures and file indexes from
        // zero again.
        photoCount = 0
        loadedPhotoCount = 0
        // photoType 2 means each entry is Base64 image data from the server. Any other type means
        // the entries are cache file names.
        for (j in photosArray.indices) {
            val photoData = photosArray[j]
            val view: View = layoutInflater.inflate(
                R.layout.image_item,
                binding.photosLayout, false
            )
            // Each entry inflates its own item. The first item gets a zero left margin so the row
            // lines up with the section edge.
            val finesPhotoLayout = view as ViewGroup

            // set left (first item) margin 0
            if (j == 0) {
                (finesPhotoLayout.layoutParams as LinearLayout.LayoutParams).leftMargin = 0
            }
            val photoIcon = finesPhotoLayout.findViewById<ImageView>(R.id.ivFinesPhoto)
            if (photoType == 2) {
                // photo received as Base64 data
                com.bumptech.glide.Glide.with(applicationContext)
                    .asBitmap()
                    .load(Base64.decode(photoData, Base64.DEFAULT))
                    .listener(object : GlideRequestListener<Bitmap> {

                        // On success the photo is logged once, the spinner hides and the bitmap is
                        // saved to the cache on an IO coroutine. Returning false lets Glide still
                        // show it.
                        override fun onResourceReady(
                            resource: Bitmap,
                            model: Any, target: GlideTarget<Bitmap>,
                            dataSource: DataSource, isFirstResource: Boolean
                        ): Boolean {
                            sendPhotoEvent()
                            photoIcon.scaleType = ImageView.ScaleType.CENTER_CROP
                            binding.photosProgress.visibility = View.GONE
                            lifecycleScope.launch(AppDispatchers.io()) {
                                // save photo into file for photo requests
                                photoMutex.withLock {
                                    photoBitmap = resource
                                    // The tag becomes whatever savePhoto returns. Until that
                                    // coroutine finishes, the tag is null, and a tap shows the
                                    // mistake toast instead of opening the photo.
                                    finesPhotoLayout.tag =
                                        cacheFileHelper.savePhoto(fineInfo.decreeID, photoCount, resource)
                                    photoCount++
                                }
                            }
                            // A saved photo lets the order screen include it, so the order button
                            // can appear now if the fine allows it.
                            showOrderButtonIfNeeded()
                            return false
                        }

                        override fun onLoadFailed(
                            e: GlideException?, model: Any?,
                            target: GlideTarget<Bitmap>, isFirstResource: Boolean,
                        ): Boolean {
                            // Each failed load is counted. When every entry has failed, the photo
                            // row is cleared and an error is shown.
                            onPhotoItemLoaded(photosArray)
                            return false
                        }
                    }).apply(getGlideOptions()).into(photoIcon)
            } else {
                // images loaded from cached files
                finesPhotoLayout.tag = photosArray[j]
                // For cached photos the tag is set at once to the file name. When getFile returns
                // null, no load starts, and this entry is not counted as failed either.
                val f: File? = cacheFileHelper.getFile(photoData)
                if (f != null) {
                    com.bumptech.glide.Glide.with(applicationContext)
                        .asBitmap()
                        .load(f)
                        .listener(object : GlideRequestListener<Bitmap> {

                            override fun onResourceReady(
                                resource: Bitmap,
                                model: Any, target: GlideTarget<Bitmap>,
                                dataSource: DataSource, isFirstResource: Boolean
                            ): Boolean {
                                sendPhotoEvent()
                                photoIcon.scaleType = ImageView.ScaleType.CENTER_CROP
                                binding.photosProgress.visibility = View.GONE
                                binding.tvPhotosTitle.setText(R.string.finesPhotoTitle)
                                binding.tvPhotosTitle.visibility = View.VISIBLE
                                // A cached photo that loads also sets the photo title and may
                                // reveal the order button.
                                showOrderButtonIfNeeded()
                                return false
                            }

                            override fun onLoadFailed(
                                e: GlideException?, model: Any?,
                                target: GlideTarget<Bitmap>, isFirstResource: Boolean,
                            ): Boolean {
                                onPhotoItemLoaded(photosArray)
                                return false
                            }
                        }).apply(getGlideOptions()).into(photoIcon)
                }
            }
            // The viewer reads the drawable from cacheFileHelper.currentDrawable, along with the
            // file name and decree id extras. It opens only when both a tag and a drawable exist.
            photoIcon.setOnClickListener { v ->
                if (finesPhotoLayout.tag != null && (v as ImageView).drawable != null) {
                    cacheFileHelper.currentDrawable = (v as ImageView).drawable.current
                    val intent = Intent(this, ActivityGibddPhoto::class.java)
                    intent.putExtra("file_name", finesPhotoLayout.tag.toString())
                    intent.putExtra("order_id", fineInfo.decreeID)
                    startActivity(intent)
                } else {
                    IntentExtrasReader.showLongToast(this, R.string.FinesDetailPhotoMistake)
                }
            }
            // The spinner hides as soon as items are added, before any Glide load has finished.
            binding.photosProgress.visibility = View.GONE
            binding.photosLayout.addView(finesPhotoLayout)
        }
    }

    private fun sendPhotoEvent() {
        // The flag is also saved with the instance state, so the event is sent only once per
        // screen.
        if (!photoLogAlreadySend) {
            photoLogAlreadySend = true
            AnalyticsHelper.logPhotoLoaded(fineInfo.decreeID, photoLoadStartTime)
        }
    }

    fun loadPhotos(btnPressed: Boolean) {
        val number = carNumber
        // With no number, or on the history screen, the photo section is hidden.
        if (number == null || fromHistory) {
            binding.photosSection.visibility = View.GONE
            return
        }
        if (number != "nullnull") {
            // Photos are requested only when supportMetadata is present. Cached files come first,
            // and otherwise the photo helper loads its page.
            if (supportMetadata != null) {
                showPhotoLoading()
                val photoContent = cacheFileHelper.getPhotoNames(fineInfo.decreeID)
                // photos may already be cached
                if (photoContent != null && photoContent.isNotEmpty()) {
                    presentCarPhotos(photoContent, 1)
                } else if (StringUtils.isEmpty(finesPhotoHelper.getBaseUrl())) {
                    // The first time there is neither a base URL nor HTML, loadPhotoPage runs.
                    // Later calls show only the error toast, since the flag is already set.
                    if (StringUtils.isEmpty(finesPhotoHelper.getHtml())) {
                        showPhotoPlaceholder()
                        if (photoErrorAlreadyShown) {
                            if (!isFinishing && !isDestroyed) {
                                IntentExtrasReader.showLongToast(this, R.string.finesPhotoError)
                            }
                        } else {
                            finesPhotoHelper.loadPhotoPage()
                        }
                        photoErrorAlreadyShown = true
                    } else {
                        // With a base URL missing but HTML present, the helper loads its empty
                        // page instead.
                        finesPhotoHelper.loadEmptyPage()
                    }
                } else {
                    finesPhotoHelper.loadPhotoPage()
                }
            }
        } else {  // no car number saved
            var photoContent: Array<String>? = null
            // A retry press skips the cache and opens WriteRegNumberDialog. An automatic call
            // shows cached photos when there are any, or only the title.
            if (!btnPressed) {
                photoContent = cacheFileHelper.getPhotoNames(fineInfo.decreeID)
            }
            if (photoContent != null && photoContent.isNotEmpty()) {
                showPhotoLoading()
                presentCarPhotos(photoContent, 1)
            } else {
                binding.tvPhotosTitle.visibility = View.VISIBLE
                binding.tvPhotosTitle.setText(R.string.finesPhotoTitle)
                if (btnPressed) {
                    WriteRegNumberDialog().show(supportFragmentManager, "DialogFragmentWriteRegNumber")
                }
            }
        }
    }

    fun showPhotoPlaceholder() {
        // Does nothing while any photo view is still in the row, so a partial set of photos is
        // never replaced by the placeholder.
        if (binding.photosLayout.childCount < 1) {
            binding.photosProgress.visibility = View.GONE
            binding.tvPhotosTitle.setText(R.string.finesPhotoTitle)
            showNoPhotoLabel()
            binding.tvPhotosTitle.visibility = View.VISIBLE
        }
    }

    private fun updateFineDate() {
        if (!fineInfo.isFineDateValid) {
            binding.tvFineDate.visibility = View.GONE
        } else {
            try {
                val time = fineInfo.getFineTime(applicationContext)
                val date = fineInfo.getFineDateFormat(applicationContext, "d MMM yyyy")
                if (StringUtils.isEmpty(time)) {
                    binding.tvFineDate.text = date
                } else {
                    // Time and date are separated by two spaces, and only the time is bold. For
                    // example, "12:30" makes characters 0 to 5 bold.
                    val datePrint = "$time  $date"
                    val stringToSpan = SpannableString(datePrint)
                    stringToSpan.setSpan(StyleSpan(Typeface.BOLD), 0, time.length, 0)
                    binding.tvFineDate.text = stringToSpan
                }
                binding.tvFineDate.visibility = View.VISIBLE
            } catch (e: Exception) {
                binding.tvFineDate.visibility = View.GONE
            }
        }
    }

    fun updateArticleDescription() {
        // Fines use the built description: parking texts mark the fine as a parking fine, other
        // texts get an article link and short description, and no text falls back to the fine's
        // own description or the default one.
        if (!fromTaxis) {
            val article = MyFinesListItemView.buildDescription(
                fineInfo.articleTitle, fineInfo.decreeID, applicationContext
            )
            if (!StringUtils.isEmpty(article)) {
                // check for parking fines
                if (article != getString(R.string.DescFinesPark) && article != getString(R.string.DescFinesMadi)) {
                    binding.tvArticleLink.text = getString(R.string.FinesDetailActivityArrow, article)
                    binding.articleLinkLayout.visibility = View.VISIBLE // показываем ссылку на статью
                    // The repository's short description is used unless it is empty or the fine is
                    // an FSSP one. In those cases the fine's own articleDescription is used.
                    var shortDesc = FineRepository.getShortDescription(article)
                    val hasDescription = !StringUtils.isEmpty(article) && "null" != article
                    if (!hasDescription || StringUtils.isEmpty(shortDesc) || isCriticalFinesAmount) {
                        shortDesc = fineInfo.articleDescription
                    }
                    if (!StringUtils.isEmpty(shortDesc)) {
                        binding.tvShortDesc.text = shortDesc
                        binding.tvShortDesc.visibility = View.VISIBLE
                    } else {
                        binding.tvShortDesc.visibility = View.GONE
                    }
                } else {
                    // Parking descriptions have no article page, so the link hides and the
                    // description itself becomes the short text.
                    parkingFine = true
                    binding.articleLinkLayout.visibility = View.GONE
                    binding.tvShortDesc.text = article
                    binding.tvShortDesc.visibility = View.VISIBLE
                }
            } else {
                binding.articleLinkLayout.visibility = View.GONE
                // From support, the short description stays hidden when no article description was
                // built.
                if (fromSupport) {
                    binding.tvShortDesc.visibility = View.GONE
                } else if (isCriticalFinesAmount && !StringUtils.isEmpty(fineInfo.articleTitle)) {
                    binding.tvShortDesc.visibility = View.VISIBLE
                    binding.tvShortDesc.text = fineInfo.articleTitle
                } else {
                    if (!StringUtils.isEmpty(fineInfo.articleDescription)) {
                        val articleDescription = fineInfo.articleDescription
                        // A description containing the generic phrase in this literal is replaced
                        // by the default traffic-rules text. Any other non-empty description is
                        // shown and ends the method.
                        if (!articleDescription.contains("Штраф по административному правонарушению")) {
                            binding.tvShortDesc.visibility = View.VISIBLE
                            binding.tvShortDesc.text = fineInfo.articleDescription
                            return
                        }
                    }
                    binding.tvShortDesc.visibility = View.VISIBLE
                    binding.tvShortDesc.setText(R.string.my_fines_def_desc_pdd)
                }
            }
        } else {
            // Taxes always show a short description, and the tax default is used when the fine has
            // none.
            val articleDescription = fineInfo.articleDescription
            binding.tvShortDesc.visibility = View.VISIBLE
            binding.tvShortDesc.text =
                if (StringUtils.isEmpty(articleDescription)) getString(R.string.TaxisListDefaultDesc) else articleDescription
        }
    }

    /**
     * save the user's mark for the fine
     */
    private fun saveMark(mark: MyFinesUserData.Mark) {
        // Stores the mark, logs it and posts FineMarkChangedEvent so that other subscribers can
        // refresh.
        MyFinesUserData.saveMark(
            applicationContext, fineInfo, mark
        )
        AnalyticsHelper.logFineMark(fineInfo, mark)
        EventBus.getDefault().post(FineMarkChangedEvent())
    }

    /**
     * change label at Paid confirm button
     * @param isNotPaid
     */
    fun updatePayButtonLabels(isNotPaid: Boolean) {
        // The hide-pay text is both shown and compared by the btnHidePay click handler. Toll roads
        // use their own description while the fine is unpaid.
        binding.tvHidePay.setText(
            if (isNotPaid) R.string.FinesDetailActivityHide else R.string.FinesDetailActivityShow
        )

        val mPayInfoTVLabel =
            if (fineInfo.isTollRoad) R.string.FinesDetailActivityRoadDesc else R.string.FinesDetailActivityDesc
        binding.tvHidePayDesc.setText(if (isNotPaid) mPayInfoTVLabel else R.string.FinesDetailActivityDescShow)
    }

    /**
     * handles the JSON response with fine photos
     */
    fun parsePhotoResponse(response: String?) {
        // A null or malformed response throws inside Gson or on the status access and ends in the
        // generic photo error.
        try {
            // parse json response
            val photoInfo =
                Gson().fromJson<PhotoInfo>(response, object : TypeToken<PhotoInfo>() {}.type)
            if (photoInfo.status == "ok") {
                binding.tvPhotosTitle.visibility = View.VISIBLE
                // A status of "ok" with an empty photo array counts as a missing photo. It shows
                // the no-photo title with a smaller top margin.
                if (photoInfo.photos.isNotEmpty()) {
                    presentCarPhotos(photoInfo.photos, 2)
                    binding.tvPhotosTitle.setText(R.string.finesPhotoTitle)
                } else {
                    // no photo(s) returned by server for specified car
                    AnalyticsHelper.logPhotoMissing(fineInfo.decreeID)
                    binding.tvPhotosTitle.setText(R.string.finesPhotoNo)
                    (
                        binding.photosTitleLayout.layoutParams as LinearLayout.LayoutParams
                    ).topMargin = IntentExtrasReader.dimen(this, R.dimen.Common_Padding_4dp)
                    binding.photosProgress.visibility = View.GONE
                }
                // The helper is told whether loading succeeded: true after an "ok" answer, false
                // after an error answer.
                finesPhotoHelper.setLoadingFinished(true)
            } else {
                AnalyticsHelper.logPhotoMissing(fineInfo.decreeID)
                if (!StringUtils.isEmpty(photoInfo.error_code)) {
                    val errorCodeInt: Int
                    try {
                        errorCodeInt = Integer.parseInt(photoInfo.error_code)
                        // Codes above 500, or a missing error text, give the generic error. Code
                        // 490 gives the no-network text, other codes show the server text, and a
                        // non-numeric code falls back to the generic error.
                        if (errorCodeInt > 500 || StringUtils.isEmpty(photoInfo.error_text)) {
                            showPhotoError(null)
                        } else if (errorCodeInt == 490) {
                            showPhotoError(getString(R.string.finesPhotoErrorNoNet))
                        } else {
                            showPhotoError(photoInfo.error_text)
                        }
                    } catch (e: Exception) {
                        showPhotoError(null)
                    }
                } else {
                    showPhotoError(null)
                }
                finesPhotoHelper.setLoadingFinished(false)
            }
        } catch (e: Exception) {
            showPhotoError(null)
        }
    }

    fun cancelMapTimer() {
        // Safe to call even when no timeout was posted, since a null runnable is skipped.
        if (mapTimeoutRunnable != null) {
            mainHandler.removeCallbacks(mapTimeoutRunnable!!)
        }
    }

    fun onCarNumberEntered(carNumber: String, regionID: String) {
        // Plate and region are joined without a separator, for example "A123BC" and "77" give
        // "A123BC77". The helper gets the new value because it kept the one from its creation.
        this.carNumber = carNumber + regionID
        finesPhotoHelper.setRegionCode(this.carNumber)
        // For multi-check fines the saved car matching the document number is updated. Otherwise a
        // CarNumberChangedEvent is posted.
        if (isMultiCheck) {
            val docInfo: DocInfo? = fineInfo.docInfo
            if (docInfo != null && docInfo.number != null) {
                val pos = MyFinesUserData.findCarIndex(
                    applicationContext, docInfo.number
                )
                // -1 means no saved car has this document number, and nothing is stored.
                if (pos != -1) {
                    MyFinesUserData.updateCarDetails(
                        applicationContext, pos, carNumber, regionID,
                        docInfo.number
                    )
                }
            }
        } else {
            EventBus.getDefault().post(
                CarNumberChangedEvent(carNumber, regionID)
            )
        }
        // The number is no longer "nullnull", so loadPhotos tries the cache and then the photo
        // helper.
        loadPhotos(false)
    }

    override fun onDestroy() {
        // Unregisters the subscriber registered in onCreate. It also clears the photo cache and
        // the map timeout, which could otherwise fire after the activity is gone.
        EventBus.getDefault().unregister(this)
        // A visible retry button means loading did not complete, and the helper is told loading
        // finished anyway.
        if (binding.btnRetryPhotos.visibility == View.VISIBLE) {
            finesPhotoHelper.setLoadingFinished(true)
        }
        cacheFileHelper.clear()
        cancelMapTimer()
        super.onDestroy()
    }

    fun onEvent(event: PaidStatusEvent) {
        // Tax screens ignore this event. Fines are marked as paid, stored and have their pay block
        // hidden.
        if (!fromTaxis) {
            updatePayButtonLabels(false)
            saveMark(MyFinesUserData.Mark.Paid)
            fineInfo.markPaid = true
            updatePayAvailability(false)
        }
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys must match the ones read in onCreate.
        outState.putString("carNumber", carNumber)
        outState.putBoolean("mapProblem", mapProblem)
        outState.putBoolean("photoEventWasSend", photoLogAlreadySend)
    }

    fun updatePayAvailability(scrollToPayButton: Boolean) {
        // Fines marked as paid hide the pay block unless the screen was opened from support.
        // Otherwise the block shows and updatePayButton refreshes its label and state.
        if (fineInfo.markPaid && !fromSupport) {
            binding.payLayout.visibility = View.GONE
        } else {
            binding.payLayout.visibility = View.VISIBLE
            if (scrollToPayButton) {
                // Posting waits for layout, so fullScroll sees the just-shown pay block.
                binding.scrollView.post { binding.scrollView.fullScroll(View.FOCUS_DOWN) }
            }
            updatePayButton()
        }
    }

    fun showOrderButtonIfNeeded() {
        // Only shows the button the first time, and only when the fine allows it, so repeated
        // photo callbacks do not replay the animation.
        if (binding.btnOrder.visibility != View.VISIBLE && fineInfo.isMayShowOrder) {
            showOrderButton(true)
        }
    }

    /**
     * Pay is possible only for GIS fines that have a gisId.
     */
    val isGisPaymentAvailable: Boolean
        get() = fineInfo.isGis && !StringUtils.isEmpty(fineInfo.gisId)

    fun onEvent(updatePaidStatusMessage: UpdatePaidStatusMessage) {
        // Nothing changes when the list is null or empty.
        val paidFinesFromPush: List<String>? = updatePaidStatusMessage.paidIds
        if (paidFinesFromPush != null && paidFinesFromPush.size > 0) { // server sends IDs of all local paid fines, we must check only our fine here
            var markAsPaid = false
            val gisId = fineInfo.gisId
            if (!StringUtils.isEmpty(gisId)) {
                for (paidGisId in paidFinesFromPush) {
                    // Only an unpaid fine whose gisId matches an entry is marked. The loop stops
                    // at the first match.
                    if (!StringUtils.isEmpty(paidGisId) && gisId == paidGisId && fineInfo.isNotPaid) {
                        markAsPaid(applicationContext, fineInfo)
                        showPaymentLabel()
                        markAsPaid = true
                        break
                    }
                }
            }
            // updatePaymentSection redraws the section from the fine that markAsPaid just changed.
            if (markAsPaid) {
                updatePaymentSection()
            }
        }
    }

    /**
     * remove label with list of statuses
     */
    private fun hideStatusLabel() {
        binding.statusLabel.visibility = View.GONE
    }

    /**
     * read car number from support metadata
     */
    fun restoreCarNumberFromMetadata() {
        if (supportMetadata != null && supportMetadata!!.containsKey(FineSupportHelper.CAR_KEY)) {
            val splittedCarId = java.util.StringTokenizer(
                supportMetadata!![FineSupportHelper.CAR_KEY],
                ",", false
            )
            // The number starts as an empty string, so if photos is 0 it stays empty rather than
            // null.
            carNumber = ""
            if (fineInfo.photos > 0) {
                val tokensCount = splittedCarId.countTokens()
                // The value is expected as comma-separated fields, in the same order as written
                // for CAR_KEY in the support click handler. The first token is skipped and the next
                // two are concatenated, e.g. "x,y,z" gives "yz". Fewer than three tokens yields the
                // "nullnull" sentinel.
                if (tokensCount > 2) {
                    splittedCarId.nextToken()
                    var i = 0
                    while (splittedCarId.hasMoreTokens() && i < 2) {
                        carNumber += splittedCarId.nextToken()
                        i++
                    }
                } else {
                    carNumber = "nullnull"
                }
            }
        }
    }

    /**
     * read data from caches and update payment summary section
     */
    fun updatePaymentSection() {
        // filterByMark works on a list, so the single fine is wrapped in one. Unpaid, non-history
        // fines get the pay layout, and all others get the paid or cancelled layout.
        val finesList = ArrayList<MyFineInfo>()
        finesList.add(fineInfo)
        if (fineInfo.isNotPaid && !fromHistory) { // not paid fine
            // load division phone if present
            if (!StringUtils.isEmpty(divisionPhoneTrimmed)) {
                // The phone row and its dial click are set only for unpaid fines with a phone.
                binding.phoneLayout.visibility = View.VISIBLE
                binding.tvPhone.text = divisionPhoneTrimmed
                binding.tvPhone.setOnClickListener { openPhoneDial(divisionPhoneTrimmed) }
            }
            binding.payLayout.visibility = View.VISIBLE
            binding.hidePayLayout.visibility = View.VISIBLE
            // A Paid mark is checked first and a Mistake mark second. Either one flips the labels
            // to the marked state.
            var markedFines: ArrayList<MyFineInfo>? =
                MyFinesUserData.filterByMark(
                    applicationContext, finesList, MyFinesUserData.Mark.Paid
                )
            if (markedFines == null || markedFines.size == 0) {
                markedFines = MyFinesUserData.filterByMark(
                    applicationContext, finesList, MyFinesUserData.Mark.Mistake
                )
            }
            updatePayButtonLabels(markedFines == null || markedFines.size == 0)
            // While pay is enabled and the fine is not FSSP, a current sale shows the discount
            // block. Otherwise the amount gets the default color and, for fines, the due date.
            if (!payButtonDisabled && !isCriticalFinesAmount) {
                if (fineInfo.isSaleNow) {
                    showSaleInfo()
                } else {
                    binding.tvAmount.setTextColor(
                        ContextColors.getColor(
                            this, R.color.my_primary_text_default_material_light
                        )
                    )
                    binding.saleLayout.visibility = View.GONE
                    if (!fromTaxis) updateDueDate()
                }
            } else {
                binding.tvAmount.setTextColor(
                    ContextColors.getColor(this, R.color.my_primary_text_default_material_light)
                )
            }
            updatePayAvailability(false)
            // FSSP fines hide the pay dates even while unpaid.
            if (isCriticalFinesAmount) {
                binding.payDatesLayout.visibility = View.GONE
            } else {
                binding.payDatesLayout.visibility = View.VISIBLE
            }
            binding.paidInfoLayout.visibility = View.GONE
        } else { // paid fine
            binding.payDatesLayout.visibility = View.GONE
            var isCheckPaidStatus = true
            // Status 3 with no paid amount shows the cancelled label instead of the paid-info
            // block.
            if (fineInfo.status == 3 && StringUtils.isEmpty(fineInfo.paidAmount)) {
                binding.canceledLabel.visibility = View.VISIBLE
                isCheckPaidStatus = false
            } else {
                binding.canceledLabel.visibility = View.GONE
            }
            if (fineInfo.isSaleNow) {
                showSaleInfo()
            } else {
                binding.saleLayout.visibility = View.GONE
            }
            hideStatusLabel()
            binding.payLayout.visibility = View.GONE
            binding.hidePayLayout.visibility = View.GONE
            if (isRoadPay) binding.tvPaidInfoTitle.setText(R.string.FinesDetailActivityTitleInfoRoad)
            // Precedence makes this "(statuses exist and the last is a return status) or
            // isNewPaid", so a newly paid fine always hides the pay-info button.
            if (isCheckPaidStatus) {
                binding.paidInfoLayout.visibility = View.VISIBLE
                if (fromTaxis) binding.tvPaidInfoTitle.setText(R.string.FinesDetailActivityTitleInfoTax)
                // show/hide pay info label
                if (fineInfo.statusesFull.size != 0 && fineInfo.isReturnStatus(
                        fineInfo.statusesFull[fineInfo.statusesFull.size - 1]
                    ) || fineInfo.isNewPaid
                ) binding.btnPayInfo.visibility = View.GONE else {
                    binding.btnPayInfo.visibility = View.VISIBLE
                    binding.btnPayInfo.setOnClickListener { ActivityPayInfo.openPayInfo(this, fineInfo) }
                }
                // generate Who+Where+When string
                val statusesStr = PaidFinesAdapter.buildFineDescription(
                    applicationContext, fineInfo, paidByText, fineInfo.isSaleNow
                )
                binding.tvPayInfo.visibility = View.VISIBLE
                binding.tvPayInfo.text = statusesStr

                // profit is the paid amount minus the fine amount when both are integers and the
                // difference is positive. For example, 550 paid on 500 gives "50", and an equal or
                // lower payment or a non-integer value hides the row.
                val profit: String = try {
                    val profitPrecise = fineInfo.paidAmount.toInt() - fineInfo.amount.toInt()
                    if (profitPrecise > 0) profitPrecise.toString() else ""
                } catch (e: Exception) {
                    ""
                }
                if (StringUtils.isEmpty(profit)) {
                    binding.tvProfit.visibility = View.GONE
                } else {
                    binding.tvProfit.visibility = View.VISIBLE
                    val gibdd = getString(
                        R.string.FinesDetailActivity_Gibdd_Profit_Part1, profit
                    )
                    binding.tvProfit.text = TextHelper.boldText(
                        getString(R.string.FinesDetailActivity_Gibdd_Profit_All, gibdd), gibdd
                    )
                }
                // generate list of payments status
                binding.statusesLayout.removeAllViews()
                // Old rows are removed first, so this method can run again after a push. Every row
                // except the last shows the connecting line.
                val headers: List<MyFineInfo.Statuses>? = fineInfo.statusesFull
                if (headers != null && headers.size > 0) {
                    binding.statusesLayout.visibility = View.VISIBLE
                    for (j in headers.indices) {
                        val header = headers[j]
                        val topStatus = layoutInflater.inflate(R.layout.fine_status_layout, null)
                        val topLayout = topStatus as ViewGroup
                        if (j < headers.size - 1) {
                            val bottomImageView = topLayout.findViewById<ImageView>(R.id.ivBottomLine)
                            bottomImageView.visibility = View.VISIBLE
                            bottomImageView.setImageResource(R.drawable.ic_misc_status_line_8_svg)
                        } else {
                            topLayout.findViewById<View>(R.id.ivBottomLine).visibility = View.INVISIBLE
                        }
                        val resId = fineInfo.getCurrentStatusIconDrawableDetails(header)
                        // -1 means the status has no icon, and the icon view is removed from the
                        // row.
                        if (resId != -1) {
                            val iconImageView = topLayout.findViewById<ImageView>(R.id.ivFineStatus)
                            iconImageView.setImageResource(resId)
                            iconImageView.visibility = View.VISIBLE
                        } else {
                            topLayout.findViewById<View>(R.id.ivFineStatus).visibility = View.GONE
                        }
                        val label = header.label
                        if (label != null) {
                            val titleTextView = topLayout.findViewById<View>(R.id.tvFineStatusTitle) as TextView
                            titleTextView.text = label
                        }
                        // The description shows only on the row whose index equals the last index
                        // of fineInfo.statuses.
                        if (j == fineInfo.statuses.size - 1) {
                            val description = header.description
                            if (description != null) {
                                val descTextView = topLayout.findViewById<TextView>(R.id.tvFineStatusDesc)
                                descTextView.visibility = View.VISIBLE
                                // -1 is MATCH_PARENT, so the icon column grows with the
                                // description.
                                topLayout.findViewById<View>(R.id.imageLayout).layoutParams.height = -1
                                descTextView.text = description
                            }
                        }
                        binding.statusesLayout.addView(topLayout)
                    }
                }
            } else {
                binding.paidInfoLayout.visibility = View.GONE
            }
            // load payment date if present
            if (StringUtils.isEmpty(fineInfo.paidAmount)) {
                // Without a paid amount, the paid amount row hides and tvPayInfo gets a top
                // padding instead.
                binding.paidAmountLayout.visibility = View.GONE
                binding.tvPayInfo.setPadding(0, IntentExtrasReader.dimen(this, R.dimen.Common_Padding_16dp), 0, 0)
            } else {
                binding.tvPaidAmount.text =
                    getString(R.string.my_fines_currency_format, fineInfo.paidAmount)
                binding.paidAmountLayout.visibility = View.VISIBLE
                // A null result from formatPaymentDate hides the date row.
                val paymentDate: Spannable? = PaidFinesAdapter.formatPaymentDate(applicationContext, fineInfo.paymentDate)
                val paymentDateView = binding.tvPaymentDate
                if (paymentDate == null) paymentDateView.visibility = View.GONE else {
                    paymentDateView.visibility = View.VISIBLE
                    paymentDateView.text = paymentDate
                }
            }
        }
    }

    /**
     * load car number and paid status from types of docs fields
     */
    private fun loadCarInfoFromDocs() {
        val tempCarId = fineInfo.docInfo.carId
        val tempCarRegion = fineInfo.docInfo.regionId
        // Plate and region from the document win when both exist. Otherwise, for type "2", they
        // come from the saved car with the same document number.
        if (StringUtils.isEmpty(tempCarId) || StringUtils.isEmpty(tempCarRegion)) {
            val docsNumType = fineInfo.docInfo.type
            if (docsNumType != null && docsNumType == "2") {
                val pos = MyFinesUserData.findCarIndex(
                    applicationContext, fineInfo.docInfo.number
                )
                if (pos != -1) {
                    val adv: DocInfoAdv = MyFinesUserData.loadCar(
                        applicationContext,
                        pos
                    )
                    val serialPrimary = adv.carId
                    val regionNumberPrimary = adv.regionId
                    // A saved car without plate or region leaves carNumber untouched and shows the
                    // document number instead.
                    if (StringUtils.isEmpty(serialPrimary) || StringUtils.isEmpty(regionNumberPrimary)) {
                        paidByText = applicationContext.getString(R.string.FinesHistoryPaidBySTS, fineInfo.docInfo.number)
                    } else {
                        carNumber = serialPrimary + regionNumberPrimary
                        paidByText = applicationContext.getString(R.string.FinesHistoryPaidByAuto, "$serialPrimary $regionNumberPrimary")
                    }
                } else {
                    paidByText = applicationContext.getString(R.string.FinesHistoryPaidBySTS, fineInfo.docInfo.number)
                }
                // If no plate was found, clearPhotoFlagIfNeeded may set the "nullnull" value so
                // that the user is asked for the number.
                if (carNumber == null) {
                    clearPhotoFlagIfNeeded()
                }
            }
        } else {
            carNumber = tempCarId + tempCarRegion
            paidByText = applicationContext.getString(R.string.FinesHistoryPaidByAuto, "$tempCarId $tempCarRegion")
        }
    }

    /**
     * car number is not known - photos can be requested only after it is entered
     */
    private fun clearPhotoFlagIfNeeded() {
        val docInfo: DocInfo? = fineInfo.docInfo
        // Only fines with photos and a type "2" document get "nullnull". Others keep carNumber
        // null, which hides photos.
        if (fineInfo.photos > 0 && docInfo != null && docInfo.type != null && docInfo.type == "2") { // check for transport docs
            carNumber = "nullnull"
        }
    }

    /**
     * update label of date of next penalty sum growth
     * also updates visibility of pay button
     */
    fun updateDueDate() {
        if (fineInfo.decreeDateInit == 0L) { // безумный кейс когда нет данных вообще - не отображаем информацию о текущем долге
            setDueBannerVisible(false)
        } else { // current penalty message
            // payBeforeDate of 0 means the deadline is derived from decreeDateInit in seconds plus
            // overdueDate days. A non-zero value is taken as seconds.
            val payBeforeDate = fineInfo.payBeforeDate
            val date: Long
            val isOverdue: Boolean
            if (payBeforeDate == 0L) {
                date = DateTime(1000 * fineInfo.decreeDateInit).plusDays(fineInfo.overdueDate).millis
                isOverdue = date < System.currentTimeMillis()
            } else {
                date = payBeforeDate * 1000L
                isOverdue = date < System.currentTimeMillis()
            }
            // Overdue fines hide the countdown, show the banner except for toll roads and turn
            // both pay-before texts red.
            if (isOverdue) { // fine is overdue
                binding.dueDateLayout.visibility = View.GONE
                if (!fineInfo.isTollRoad) setDueBannerVisible(true)
                val redColor = ContextColors.getColor(this, R.color.errorColor)
                binding.tvPayBeforeLabel.setTextColor(redColor)
                binding.tvPayBefore.setTextColor(redColor)
            } else { // fine will growth in future
                setDueBannerVisible(false)
                // скрываем вообще лучше для дорожных
                if (fineInfo.isTollRoad) {
                    binding.dueDateLayout.visibility = View.GONE
                } else {
                    binding.dueDateLayout.visibility = View.VISIBLE
                    if (date > 0L) {
                        // The days remaining are shown with the pluralised word from DaysPlural
                        // and made bold.
                        val daysLeft = calculateDaysLeft(date - System.currentTimeMillis())
                        val daysLabel =
                            daysLeft.toString() + " " + TextHelper.pluralize(daysLeft, resources.getStringArray(R.array.DaysPlural))
                        val daysLabelColored = SpannableString(
                            getString(
                                R.string.FinesDetailActivityDaysLeft, daysLabel
                            )
                        )
                        daysLabelColored.setSpan(StyleSpan(Typeface.BOLD), 0, daysLabel.length, 0)
                        binding.tvDaysLeft.text = daysLabelColored
                    }
                }
            }
        }
    }

    fun showSaleInfo() {
        binding.saleLayout.visibility = View.VISIBLE
        // isSale makes updatePayButton show the struck-through full amount.
        isSale = true
        setDueBannerVisible(false)
        binding.dueDateLayout.visibility = View.GONE
        binding.btnGisInfo.visibility = View.GONE
        binding.tvAmount.setBackgroundResource(R.drawable.yellow_back_round4)
        binding.tvAmount.setTextColor(ContextColors.getColor(this, R.color.final_color_black))
        val dist = IntentExtrasReader.dimen(this, R.dimen.Common_Padding_4dp)
        binding.tvAmount.setPadding(dist, 0, dist, 0)

        //старая сумма
        val oldAmount = fineInfo.fullAmount
        // The old amount is struck through with a paint flag, and it is hidden when fullAmount is
        // null or empty.
        if (oldAmount != null && oldAmount != "") {
            binding.tvOldAmount.paintFlags = binding.tvOldAmount.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            binding.tvOldAmount.visibility = View.VISIBLE
            binding.tvOldAmount.text = getString(R.string.my_fines_currency_format, oldAmount)
        } else {
            binding.tvOldAmount.visibility = View.GONE
        }

        // выставляем текст скидки
        binding.tvSaleSize.text = fineInfo.saleSizeStr

        // вычисляем дату окончания скидки
        var saleTimeMs: Long
        // saleDate is taken as seconds. A non-numeric value or one at or below 0 returns before
        // tvSaleDate is set, so it keeps its earlier text.
        try {
            saleTimeMs = fineInfo.saleDate.toLong()
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            saleTimeMs = 0
        }
        if (saleTimeMs <= 0) return
        saleTimeMs *= 1000
        val daysLeft = calculateDaysLeft(saleTimeMs - System.currentTimeMillis())
        val daysLabel = "$daysLeft " + TextHelper.pluralize(daysLeft, resources.getStringArray(R.array.DaysPlural))
        val date = getString(R.string.FinesDetailActivityDiscountDate, daysLabel)
        binding.tvSaleDate.text = date
    }

    companion object {

        /**
         * Older paid-fine screen: "Платёж N ₽ от date" with the paid sum in bold, and the fine's sum
         * with the difference when both sums are numbers; null with neither sum nor date.
         */
        @JvmStatic
        fun buildPayInfo(context: Context, paidAmount: String?, paymentDate: String?, amount: String?): SpannableString? {
            // The paid part is bold. For example, paid "550" on amount "500" gives diff 50.0,
            // which is appended through the sum format.
            val paymentDateStr = MyFineInfo.getDateFromTimestamp(context, paymentDate)
            var paidPart = ""
            var status = ""
            var diff: Double? = null
            if (!paidAmount.isNullOrEmpty()) {
                paidPart = "Платёж " + context.getString(R.string.my_fines_currency_format, paidAmount)
                status = paidPart
                // diff is null unless both sums parse as numbers, so the sum comparison is then
                // left out.
                diff = paidAmount.toDoubleOrNull()?.let { paid -> amount?.toDoubleOrNull()?.let { paid - it } }
            }
            // Only a date gives "Платёж от date", both give "... от date", and neither sum nor
            // date returns null.
            if (!paymentDateStr.isNullOrEmpty()) {
                status = if (status.isEmpty()) "Платёж от $paymentDateStr" else "$status от $paymentDateStr"
            }
            if (diff != null) {
                status += " " + context.getString(
                    R.string.FinesDetailActivity_Status_Paid_Sum_Format, amount,
                    common.RateFormatter.formatAmount(diff.toString())
                )
            }
            return if (status.isEmpty()) null else common.RateFormatter.boldSubstring(status, paidPart)
        }

        /**
         * Older paid-fine screen: "Заявление №number отправлено в ГИБДД date." and when the answer
         * usually comes; the letter's name in bold. A date of 0 is left out.
         */
        @JvmStatic
        fun buildGibddOrderInfo(context: Context, number: String?, date: Long): SpannableString {
            var title = "Заявление"
            if (!number.isNullOrEmpty()) title += " №$number"
            var dateText = "."
            // A date of 0 leaves dateText as "." followed by the newline and the wait text.
            if (date != 0L) {
                dateText = android.text.format.DateFormat.format(
                    "dd.MM.yyyy", app.core.TimeUtils.toLocalTime(context, date)
                ).toString() + "."
            }
            dateText += "\n" + context.getString(R.string.FinesDetailActivity_StatusGibddWaitDesc)
            val text = context.getString(R.string.FinesDetailActivity_StatusGibddWait, title, dateText)
            return common.RateFormatter.boldSubstring(text, title)
        }

        /**
         * marks the fine as paid locally with a single "processing" status
         */
        fun markAsPaid(context: Context?, fineInfo: MyFineInfo) {
            // paidAmount becomes amount plus commission, for example "500" and "50" give "550". If
            // either does not parse as an integer, paidAmount stays as it was.
            try {
                fineInfo.paidAmount =
                    (fineInfo.amount.toInt() + fineInfo.commission.toInt()).toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // change statuses
            fineInfo.status = 1
            // The fine gets status 1, isNewPaid, and a single processing status in both lists.
            // isNewPaid hides the pay-info button in updatePaymentSection.
            fineInfo.isNewPaid = true

            val statusList2 = ArrayList<MyFineInfo.Statuses>()
            val status2 = MyFineInfo.Statuses(
                "1",
                context!!.getString(R.string.FinesDetailActivity_Status_Processing_Title),
                context.getString(R.string.FinesDetailActivity_Status_Processing_Desc),
                "0", "processing_def"
            )
            statusList2.add(status2)
            fineInfo.statusesFull = statusList2
            val resStatusList = ArrayList<String>()
            resStatusList.add("1")
            fineInfo.statuses = resStatusList
        }

        /**
         * creates intent
         */
        fun createIntent(
            context: Context?,
            fineInfo: MyFineInfo?,
            supportMetadata: HashMap<Long, String>?,
            fromPush: Boolean,
            isMultiCheck: Boolean,
            fromOrderOpen: Int,
            fromHistory: Boolean,
            fromTaxis: Boolean,
            notificationId: Int
        ): Intent {
            val intent = Intent(
                context,
                MyFinesDetailsActivity::class.java
            )
            intent.putExtra("fineInfo", fineInfo)
            // With null metadata the extra is left out, and onCreate reads null for it.
            if (supportMetadata != null) intent.putExtra("supportMetadata", supportMetadata)
            intent.putExtra("fromPush", fromPush)
            intent.putExtra("isMultiCheck", isMultiCheck)
            intent.putExtra("fromOrderOpen", fromOrderOpen)
            intent.putExtra("fromHistory", fromHistory)
            intent.putExtra("from_taxis", fromTaxis)
            intent.putExtra("notification_id", notificationId)
            return intent
        }

        fun calculateDaysLeft(ms: Long): Int {
            // Whole days are counted, plus one for any non-negative result, with a floor of zero.
            // For example, 1.5 days gives 2, and exactly 0 ms gives 1. Half a day in the past
            // truncates to 0 and also gives 1, while two days in the past gives 0.
            var days = (ms / (1000 * 60 * 60 * 24)).toInt()
            if (days >= 0) days++
            if (days < 0) days = 0
            return days
        }

        fun isPlayServicesAvailable(context: Context?): Boolean {
            val apiAvailability = GoogleApiAvailability.getInstance()
            // A null context throws here because of the !! operator.
            val status = apiAvailability.isGooglePlayServicesAvailable(
                context!!
            )
            return status == ConnectionResult.SUCCESS
        }

        /**
         * starts activity
         */
        fun start(
            activity: Activity,
            fineInfo: MyFineInfo?,
            supportMetadata: HashMap<Long, String>?,
            fromPush: Boolean,
            isMultiCheck: Boolean,
            fromOrderOpen: Int,
            fromHistory: Boolean,
            fromTaxis: Boolean
        ) {
            // Always passes -1 as notificationId, so screens opened this way never cancel a
            // notification.
            activity.startActivity(
                createIntent(
                    activity, fineInfo, supportMetadata, fromPush, isMultiCheck,
                    fromOrderOpen, fromHistory, fromTaxis, -1
                )
            )
        }
    }

    /**
     * Left empty: the Google map is set up when onMapReady is called from getMapAsync.
     */
    override fun onMapsSdkInitialized(renderer: MapsInitializer.Renderer) {
    }

    override fun onMapReady(googleMap: GoogleMapInstance) {
        // Cancels the timeout first, so a late timeout does not mark a working map as unavailable.
        cancelMapTimer()
        if (fineInfo.isShowMap) {
            binding.mapFragmentLayout.visibility = View.VISIBLE
            try {
                // If initMap throws, the exception is only printed, and the loading views stay as
                // they were.
                ActivityGoolgeMap.initMap(this, googleMap, fineInfo)
                binding.mapPlaceholder.progressMap.visibility = View.GONE
                binding.mapPlaceholder.tvMapLoading.visibility = View.GONE

                //display details on click
                googleMap.setOnMapClickListener { latLng: LatLng ->
                    if (fineInfo.isShowMapClick) {
                        openMapActivity()
                    }
                }

                // true moves the open-map button to the bottom right corner over the live map.
                showMapButton(true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            markMapUnavailable()
        }
    }

    private fun openPhoneDial(phone: String) {
        // Each dial is also logged to analytics.
        BrowserLauncher.dial(this, phone)
        AnalyticsHelper.logDivisionCall()
    }

    fun openMapActivity() {
        ActivityGoolgeMap.launch(this, fineInfo)
    }

    /**
     * show button and add onClick handler
     */
    private fun showOrderButton(showAnimation: Boolean) {
        // The animation plays only when photos arrive after setup. The order screen gets fineInfo
        // in the intent.
        if (showAnimation) {
            binding.btnOrder.startAnimation(
                AnimationUtils.loadAnimation(
                    applicationContext,
                    R.anim.alpha_animation_enter
                )
            )
        }
        binding.btnOrder.visibility = View.VISIBLE
        binding.btnOrder.setOnClickListener {
            val intent = BrowserActivity.createIntent(
                this, getString(R.string.OrderPdfTitle),
                "pay_fine", true, false, false, true
            )
            intent.putExtra("fineInfo", fineInfo)
            startActivity(intent)
        }
    }

    /**
     * for large fines with a fully filled document, opens the legal dispute page
     */
    private fun handleLargeFineRedirect(): Boolean {
        // FSSP fines never redirect. Fines of 3000 or more redirect only when the saved legal
        // entity data for the document index is complete; 2999.99 does not.
        if (!fineInfo.isFssp) {
            //проверяем сумму штрафа больше 3000 или нет, чтобы показать способы обжалования
            val amount = fineInfo.amountDouble
            if (amount.toDouble() >= 3000.0) {
                val docInfo: DocInfoAdv? = fineInfo.docInfo
                if (docInfo != null && MyFinesUserData.getCarLegalEntity(applicationContext, docInfo.index).isFull()) {
                    openDisputeParking("https://www.appeal-service.example/rayfines_legal/")
                    return true
                }
            }
        }
        return false
    }

    private fun openDisputeParking(url: String) {
        val intent =
            Intent(this, ActivityDisputeParking::class.java)
        intent.putExtra("fine_info", fineInfo)
        // Both dispute targets pass the fine and the page URL to ActivityDisputeParking.
        intent.putExtra("url", url)
        startActivity(intent)
    }

    /**
     * counts failed photos and shows an error when none of them could be loaded
     */
    private fun onPhotoItemLoaded(photosArray: Array<String>) {
        // The counter is raised before the comparison, so with 3 photos the third failure clears
        // the row and shows the error.
        if (++loadedPhotoCount == photosArray.size) {
            binding.photosLayout.removeAllViews()
            showPhotoError(null)
            AnalyticsHelper.logPhotoMissing(fineInfo.decreeID)
        }
    }

    /**
     * show map button and move it to the corner when the map is ready
     */
    private fun showMapButton(mapIsReady: Boolean) {
        // The button needs Play Services and a clickable map. On the static map it keeps its
        // layout position, and on a ready live map it moves to the corner.
        if (isPlayServicesAvailable(applicationContext) && fineInfo.isShowMapClick) {
            binding.btnOpenMap.visibility = View.VISIBLE
            binding.btnOpenMap.setOnClickListener { openMapActivity() }
            if (mapIsReady) {
                val lp = binding.btnOpenMap.layoutParams as FrameLayout.LayoutParams
                lp.gravity = Gravity.BOTTOM or Gravity.RIGHT
                lp.leftMargin = 0
                lp.rightMargin = IntentExtrasReader.dimen(this, R.dimen.activity_horizontal_margin)
            }
        }
    }

    private fun resizeMap() {
        // The useYandexMap flag keeps the small height. Otherwise the map drops to the failure
        // height and the loading text hides.
        if (useYandexMap) {
            binding.mapLayout.layoutParams.height = IntentExtrasReader.dimen(this, R.dimen.GoogleMapHeightSmall)
        } else {
            binding.mapLayout.layoutParams.height = IntentExtrasReader.dimen(this, R.dimen.GoogleMapHeightFail)
        }
        binding.mapPlaceholder.tvMapLoading.visibility = View.GONE
    }
}
