/*
 * Builds the insurance screen: a horizontal strip of the user's cars, OSAGO, KASKO and MINIKASKO
 * cards for the selected car, product shortcuts and landing promos. Cars are merged from the fines
 * data, a local insurance cache and policy documents returned by three view models;
 * handlePolicyDocs runs from each of their observers and merges only once every answer is final.
 * Cars known only from a policy are added with index -1. For the selected car, rebuildItems turns
 * each product's progress into InsuranceInfo cards and renderInsuranceList inflates rows for them.
 * Child activities report back through result launchers, and EventBus messages attach or detach an
 * OSAGO policy.
 */
package org.fenromex.ui.fragments

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson

import de.greenrobot.event.EventBus

import java.io.File

import app.core.ArticleStorage as AnalyticsHelper
import app.core.ImageUtils as AppUtils
import app.core.DateUtils
import app.core.FinesHelper
import app.core.FragmentInsuranceFormBinding as FragmentInsuranceBinding
import app.core.ImageUtils
import common.InsappPolicyViewModel
import common.InsuranceCarsAdapter
import common.InsuranceInfo
import common.InsuranceOpenEvent
import app.core.IntentExtrasReader
import common.LandingAdapter
import app.core.PaymentDocMessage
import app.core.PhoneUtils
import app.core.StringUtils
import app.core.TechWorksFragment
import app.core.TextHelper

import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.format.DateTimeFormat
import org.fenromex.R
import org.fenromex.data.CarInsurance
import org.fenromex.data.InsuranceItem
import org.fenromex.data.MyFinesUserData
import org.fenromex.data.extra.ExtraAutoFinesRequest
import org.fenromex.data.extra.ExtraPayInfo
import org.fenromex.data.items.LandingMain
import org.fenromex.data.items.doc_info.DocInfoAdv
import org.fenromex.data.items.osago.doc.PaymentDoc
import org.fenromex.data.items.osago.doc.PaymentDocAnswer
import org.fenromex.data.model.osago.OsagoAppAgentViewModel
import org.fenromex.data.model.osago.OsagoPayViewModel
import org.fenromex.ui.activity.ActivityMiniKasko
import org.fenromex.ui.activity.ActivityTravelling
import org.fenromex.ui.activity.AnimationActivity
import org.fenromex.ui.activity.BrowserActivity
import main.java.org.fenromex.ui.ActivityFinesRequestAuto
import org.fenromex.ui.activity.fines.ActivityPayInfo
import org.fenromex.ui.activity.osago.ActivityFindPolicy
import org.fenromex.ui.activity.osago.ActivityOsagoAddPolicy
import org.fenromex.ui.activity.osago.ActivityOsagoLanding
import org.fenromex.ui.activity.osago.ActivityOsagoProlongation
import org.fenromex.utils.helper.DocInsuranceHelper
import org.fenromex.utils.helper.OsagoHelper

/**
 * Also acts as the car strip's listener, so selecting or adding a car in InsuranceCarsAdapter
 * comes back to onCarClick and onAddCarClick.
 */
class FragmentInsurance : TechWorksFragment(), InsuranceCarsAdapter.Listener {

    /**
     * Null between onDestroyView and the next onCreateView; onEvent can run without a view and
     * checks it before rebuilding.
     */
    private var binding: FragmentInsuranceBinding? = null
    private lateinit var osagoHelper: OsagoHelper
    private lateinit var finesHelper: FinesHelper
    private lateinit var docInsHelper: DocInsuranceHelper
    /**
     * Snapshot of stored payment documents taken in onCreate; loadCars matches them to cars by
     * number.
     */
    private var paymentDocs = HashSet<PaymentDoc>()
    /**
     * The same list instance is handed to carsAdapter, so every change here needs an adapter
     * notify; it is written to the insurance cache in onPause.
     */
    private var cars = ArrayList<DocInfoAdv>()
    /**
     * Cards for the selected car, filled by rebuildItems and read by renderInsuranceList.
     */
    private var insuranceInfos = ArrayList<InsuranceInfo>()

    // adapter для машин
    private lateinit var carsAdapter: InsuranceCarsAdapter
    /**
     * Index of curCar in cars; onCarClick notifies both the old and the new index so both items
     * redraw.
     */
    override var curCarPos: Int = 0
    private var curCar: DocInfoAdv? = null

    private lateinit var landingAdapter: LandingAdapter
    /**
     * True until the first full merge in handlePolicyDocs; a result from the find-policy screen
     * sets it again so the next complete set of answers is merged once more.
     */
    private var updatePending: Boolean = true

    private lateinit var resultLauncherEdit: ActivityResultLauncher<Intent>
    private lateinit var resultLauncherNew: ActivityResultLauncher<Intent>
    private lateinit var resultLauncherNewPolicy: ActivityResultLauncher<Intent>
    private lateinit var resultLauncherGallery: ActivityResultLauncher<Intent>
    lateinit var resultLauncherImage: ActivityResultLauncher<Uri>
    private lateinit var resultLauncherCameraPermission: ActivityResultLauncher<String>
    private lateinit var resultLauncherFindByDocs: ActivityResultLauncher<Intent>

    /**
     * Path of the camera target file, kept in instance state so it survives recreation while the
     * camera app is open.
     */
    private var photoPath: String? = null
    /**
     * Plate and region of curCar captured in onPause, that is when a child screen is opened; the
     * result callbacks compare them with the returned car to detect a changed plate.
     */
    private var lastCarNumber = ""
    private var lastCarRegion = ""
    /**
     * Value of the "from" argument; when not blank, resolveFrom passes it instead of the local
     * source tag.
     */
    private var fromSource = ""
    /**
     * Set by rebuildItems(2) so the cards are re-rendered in onResume after returning from the
     * opened product screen.
     */
    private var reloadOnResume = false
    private var landingFilter: String? = null

    lateinit var prefInsurance: SharedPreferences

    lateinit var osagoPayViewModel: OsagoPayViewModel
    lateinit var insappPolicyModel: InsappPolicyViewModel
    lateinit var osagoAppAgentViewModel: OsagoAppAgentViewModel

    /**
     * EventBus is registered here and unregistered in onDestroy, so events keep arriving while the
     * view is gone.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        EventBus.getDefault().register(this)

        val pref = requireContext().getSharedPreferences("insurance_landing", Context.MODE_PRIVATE)
        prefInsurance = pref
        // Stores the time the screen was opened, in milliseconds, together with a fixed int in the
        // "insurance_landing" preferences.
        prefInsurance.edit()
            .putLong("last_time_open_osago", System.currentTimeMillis())
            .putInt("update_ver_insurance_click", 4991)
            .apply()
        // Posted after registering, so other subscribers learn the insurance screen was opened.
        EventBus.getDefault().post(InsuranceOpenEvent())

        landingFilter = AppUtils.getLandingDevice(context)

        osagoHelper = OsagoHelper.getInstance(requireContext())
        docInsHelper = DocInsuranceHelper.getInstance(requireContext())
        paymentDocs = osagoHelper.getPaymentDocs()
        // A missing arguments bundle or key yields an empty string, which resolveFrom treats as
        // unset.
        fromSource = arguments?.getString("from", "") ?: ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        binding = FragmentInsuranceBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)

        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view binding so the fragment does not hold views after they are destroyed.
        binding = null
    }

    /**
     * greenrobot EventBus 2 invokes public methods named onEvent by their parameter type. The
     * message's car number is normalized and compared with each car's number; an empty number is
     * ignored.
     */
    fun onEvent(addPolicy: PaymentDocMessage) {
        val number = TextHelper.normalizeCyrillicNoSpaces(addPolicy.paymentDoc.carNumber)
        if (!StringUtils.isEmpty(number)) {
            // For an added policy, every car with a real index, an OSAGO item and progress other
            // than 11 whose number matches gets the policy via applyPaymentDoc; the loop
            // continues, so several matching cars can all be marked.
            if (addPolicy.isAdded) {
                for (docInfo in cars) {
                    if (docInfo.index != -1 && docInfo.carInsurance?.osago != null) {
                        if (docInfo.carInsurance!!.osago.progress != 11
                            && applyPaymentDoc(docInfo, number, addPolicy.paymentDoc)
                        ) {
                            if (binding != null) rebuildItems(1)
                        }
                    }
                }
            } else {
                // For a removed policy, only the first car whose OSAGO came from provider 2 with
                // progress 11 (as set by applyPaymentDoc) and whose number matches is cleared; the
                // new item is persisted for that car's index.
                for (docInfo in cars) {
                    if (docInfo.index != -1 && docInfo.carInsurance?.osago != null) {
                        if (docInfo.carInsurance!!.osago.progress == 11
                            && docInfo.carInsurance!!.osago.provider == 2
                            && number == TextHelper.normalizeCyrillicNoSpaces(docInfo.number)) {
                            docInfo.carInsurance!!.osago = InsuranceItem(
                                0,
                                "",
                                0,
                                "",
                                ""
                            )
                            if (binding != null) rebuildItems(1)
                            MyFinesUserData.setCarInsurance(requireContext(), docInfo.carInsurance, docInfo.index)
                            break
                        }
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The cache is written only when there are cars, so an empty list never overwrites it
        // here.
        if (cars.isNotEmpty()) {
            docInsHelper.saveCarInsurance(cars)
        }

        // The plate is recorded even when the pause comes from launching an editor, which is what
        // the edit and new-policy results compare against.
        curCar?.let {
            lastCarNumber = TextHelper.normalizeCyrillicNoSpaces(it.carId)
            lastCarRegion = TextHelper.normalizeCyrillicNoSpaces(it.regionId)
        } ?: run {
            lastCarNumber = ""
            lastCarRegion = ""
        }
    }

    override fun onResume() {
        super.onResume()

        // Renders the cards that rebuildItems(2) prepared while the user was on the product
        // screen.
        if (reloadOnResume) {
            reloadOnResume = false
            renderInsuranceList()
        }
    }

    /**
     * Restored in onViewCreated under the same keys.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putInt("cur_car_pos", curCarPos)
        outState.putParcelable("cur_car", curCar)
        outState.putString("photo_path", photoPath)
        outState.putString("last_car_number", lastCarNumber)
        outState.putString("last_car_region", lastCarRegion)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        finesHelper = FinesHelper.getInstance(requireContext())

        // Cars load before the saved selection is restored. The filter is on only for a fresh
        // start, so cache-only cars missing from the last-checked set are dropped then and kept
        // after a recreation.
        loadCars(null, savedInstanceState == null)
        if (savedInstanceState != null) {
            curCarPos = savedInstanceState.getInt("cur_car_pos", 0)
            curCar = IntentExtrasReader.getParcelable(savedInstanceState, "cur_car", DocInfoAdv::class.java)
            photoPath = savedInstanceState.getString("photo_path")
            lastCarNumber = savedInstanceState.getString("last_car_number", "")!!
            lastCarRegion = savedInstanceState.getString("last_car_region", "")!!
        } else {
            // On a fresh start the first car, if any, becomes the selection.
            AnalyticsHelper.reportInsuranceMain()

            if (cars.isNotEmpty()) {
                curCar = cars[0]
            }
        }

        // cars
        carsAdapter = InsuranceCarsAdapter(requireContext(), cars, this)
        // The strip shares the cars list with this fragment; selection changes go through
        // onCarClick.
        binding!!.rvMyCars.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        binding!!.rvMyCars.adapter = carsAdapter
        // Mode 0 fills insuranceInfos without rendering; renderInsuranceList runs at the end of
        // onViewCreated.
        rebuildItems(0)

        // Landing
        landingAdapter = LandingAdapter(
            requireActivity(),
            landingFilter,
            ArrayList()
        )
        // Starts with an empty list; applyLanding adds messages from the cached JSON below.
        binding!!.rvInsLanding.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        binding!!.rvInsLanding.adapter = landingAdapter

        // The loading layout is shown or hidden later by showLoading, showError and showContent.
        AnimationActivity.startLoadingAnimation(requireContext(), binding!!.layoutLoading)

        // Product tiles open their flows with resolveFrom("insurance") as the source tag.
        binding!!.layoutInsOsago.setOnClickListener {
            AnalyticsHelper.reportOsagoClick()
            ActivityOsagoLanding.start(requireActivity(), resolveFrom("insurance"), null)
        }

        binding!!.layoutProlongation.setOnClickListener {
            ActivityOsagoProlongation.start(requireActivity())
        }

        binding!!.layoutInsKasko.setOnClickListener {
            openKasko(requireActivity(), resolveFrom("insurance"), null)
        }

        binding!!.layoutInsMiniKasko.setOnClickListener {
            ActivityMiniKasko.start(
                requireActivity(),
                resolveFrom("insurance")
            )
        }

        binding!!.layoutInsTravelling.setOnClickListener {
            ActivityTravelling.start(
                requireActivity(),
                resolveFrom("insurance")
            )
        }

        binding!!.layoutInsAccident.setOnClickListener {
            openAccident(requireActivity(), resolveFrom("insurance"))
        }

        binding!!.layoutInsMortgage.setOnClickListener {
            openMortgage(requireActivity(), resolveFrom("insurance"))
        }

        binding!!.layoutInsRealty.setOnClickListener {
            openRealty(requireActivity(), resolveFrom("insurance"))
        }

        // The find-policy screen returns through resultLauncherFindByDocs.
        binding!!.btnFindOldPolicy.setOnClickListener {
            launchFindPolicy()
        }

        // registerForActivityResult must be called before the fragment reaches STARTED;
        // onViewCreated runs before onStart, so these registrations are accepted.
        resultLauncherEdit = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // The in-memory insurance is copied before curCar is replaced by the stored car
                // for the same index, so it can be put back if the plate did not change.
                val carInsurance = curCar!!.carInsurance!!.copy()

                curCar = MyFinesUserData.loadCar(context, curCar!!.index)

                // A car whose plate or region was edited cannot keep the old plate's policies, so
                // its insurance is reset, persisted and all cars are reloaded.
                if (isSameCar(lastCarNumber, lastCarRegion, curCar!!)) {
                    curCar!!.carInsurance = carInsurance
                    rebuildItems(1)
                } else {
                    curCar!!.carInsurance = CarInsurance()
                    MyFinesUserData.setCarInsurance(requireContext(), curCar!!.carInsurance, curCar!!.index)
                    reloadCars()
                }
            }
        }

        // Result of adding a car from the strip; the new car arrives under "new_car".
        resultLauncherNew = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val newCar = result.data?.let {
                    IntentExtrasReader.getParcelableExtra(
                        it,
                        "new_car",
                        DocInfoAdv::class.java
                    )
                }
                if (newCar != null) {
                    newCar.carInsurance = CarInsurance()
                    curCar = newCar

                    // Any existing entry with the same plate is removed so the new car replaces
                    // it, and cached insurance for that plate is restored if found.
                    cars.removeAll {
                        isSameCar(curCar!!.carId, curCar!!.regionId, it)
                    }
                    for (cacheCar in docInsHelper.readCarInsurance()) {
                        if (isSameCar(curCar!!.carId, curCar!!.regionId, cacheCar)) {
                            curCar!!.carInsurance = cacheCar.carInsurance
                            break
                        }
                    }

                    if (curCar!!.carInsurance == null) {
                        curCar!!.carInsurance = CarInsurance()
                    }

                    // cars.size before the append is the new car's index; with two cars it is 2.
                    curCarPos = cars.size
                    cars.add(curCar!!)
                    hideEmptyState()

                    if (binding!!.layoutMyCar.visibility != View.VISIBLE)
                        binding!!.layoutMyCar.visibility = View.VISIBLE

                    carsAdapter.notifyDataSetChanged()

                    rebuildItems(1)
                }
            }
        }

        // Result of the "add STS" button on a car known only from a policy; curCar takes the
        // returned index, plate, dates and name while keeping its insurance.
        resultLauncherNewPolicy = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val newCar = result.data?.let {
                    IntentExtrasReader.getParcelableExtra(
                        it,
                        "new_car",
                        DocInfoAdv::class.java
                    )
                }
                if (newCar != null) {
                    if (curCar != null) {
                        curCar!!.index = newCar.index
                        curCar!!.number = newCar.number
                        curCar!!.carId = newCar.carId
                        curCar!!.regionId = newCar.regionId
                        curCar!!.osagoDate = newCar.osagoDate
                        curCar!!.osagoAddDate = newCar.osagoAddDate
                        curCar!!.name = newCar.name
                    }

                    carsAdapter.notifyItemChanged(curCarPos)

                    // A plate different from the one saved in onPause needs a full reload to merge
                    // duplicates; otherwise only the title and buttons change.
                    if (!isSameCar(lastCarNumber, lastCarRegion, curCar!!)) {
                        reloadCars()
                    } else {
                        refreshCarViews()
                    }

                    hideEmptyState()
                }
            }
        }

        // Re-requests the agent answer; its observer calls handlePolicyDocs, which merges again
        // because updatePending is set.
        resultLauncherFindByDocs = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                updatePending = true
                osagoAppAgentViewModel.getPayment(true)
            }
        }

        // Gallery result: the chosen image is copied into a new PNG file and then opened in the
        // add-policy screen.
        resultLauncherGallery =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { aResult ->
                if (aResult.resultCode == Activity.RESULT_OK && aResult.data != null) {
                    val photoFile = createPhotoFile()
                    if (photoFile == null) {
                        Toast.makeText(
                            requireContext(),
                            R.string.MistakeCreateFile,
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        Toast.makeText(
                            requireContext(),
                            R.string.common_load_image,
                            Toast.LENGTH_LONG
                        ).show()
                        // Decoding and saving run on a worker thread; Toast and the next screen
                        // are posted back to the UI thread.
                        Thread {
                            val bitmap = readBitmap(aResult.data?.data!!)
                            if (bitmap == null) {
                                requireActivity().runOnUiThread {
                                    Toast.makeText(
                                        requireContext(),
                                        R.string.MistakeCreateFile,
                                        Toast.LENGTH_LONG
                                    ).show()
                                }
                            } else {
                                ImageUtils.saveBitmap(photoFile, bitmap)
                                requireActivity().runOnUiThread {
                                    openAddPolicy(photoFile.absolutePath)
                                }
                            }
                        }.start()
                    }
                }
            }

        // Buttons and the strip's visibility follow the selection made above.
        updateCarButtons()
        updateInsuranceVisibility()

        // landing
        if (!StringUtils.isEmpty(landingFilter)) {
            val prefValue = prefInsurance.getString("insurance_landing_info", "")
            if (!StringUtils.isEmpty(prefValue)) {
                try {
                    val landingList = Gson().fromJson(prefValue, LandingMain::class.java)
                    if (landingList != null) {
                        applyLanding(landingList, landingFilter)
                    }
                } catch (e: Exception) {}
            }
        }

        // Version check via AppUtils.
        AppUtils.checkAppVersion(requireContext())

        // Each view model is scoped to this fragment and created through
        // SavedStateViewModelFactory so it can use saved state.
        osagoPayViewModel = ViewModelProvider(
            this,
            SavedStateViewModelFactory(requireActivity().application, this)
        ).get(OsagoPayViewModel::class.java)
        // Pay answers go through handlePaymentAnswer, which maps status to loading, error, content
        // or a merge attempt.
        osagoPayViewModel.getPaymentLiveData()!!.observe(viewLifecycleOwner, Observer<PaymentDocAnswer> { handlePaymentAnswer(it) })
        insappPolicyModel = ViewModelProvider(
            this,
            SavedStateViewModelFactory(requireActivity().application, this)
        ).get(InsappPolicyViewModel::class.java)
        // Policy answers are requested for the application ids stored by OsagoHelper.
        insappPolicyModel.getPolicyLiveData(HashSet<String>().apply {
            addAll(osagoHelper.getApplicationIds())
        })!!.observe(viewLifecycleOwner) {
            // получена информация об ОСАГО, обновляем карточки машин с указанием срока ОСАГО
            handlePolicyDocs()
        }
        osagoAppAgentViewModel = ViewModelProvider(
            this,
            SavedStateViewModelFactory(requireActivity().application, this)
        ).get(OsagoAppAgentViewModel::class.java)
        // Agent answers only trigger a merge attempt; handlePolicyDocs checks the status itself.
        osagoAppAgentViewModel.getOrLoadPayment()!!.observe(viewLifecycleOwner, Observer<PaymentDocAnswer> { handlePolicyDocs() })

        // After a successful check, cached cars are shown right away instead of waiting for the
        // network.
        if (docInsHelper.wasInsuranceChecked) {
            showContent()
        }
        dispatchState()

        // The camera writes to the URI built in takePhoto; success opens the add-policy screen
        // with photoPath.
        resultLauncherImage =
            registerForActivityResult(ActivityResultContracts.TakePicture()) { aResult ->
                if (aResult) {
                    openAddPolicy(photoPath)
                } else {
                    Toast.makeText(
                        requireContext(),
                        R.string.MistakeTakePicture,
                        Toast.LENGTH_LONG
                    )
                        .show()
                }
            }

        // When permission is denied and no rationale should be shown, which after a denial means
        // the request will not be shown again, a toast explains the failure.
        resultLauncherCameraPermission =
            registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
                if (isGranted) {
                    takePhoto()
                } else {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.CAMERA)) {
                        Toast.makeText(
                            requireContext(),
                            R.string.PermissionCameraShareFail,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }

        // First render of the cards built by rebuildItems(0).
        renderInsuranceList()
    }

    /**
     * The clicked car becomes the selection; the old and new positions are notified so both strip
     * items redraw.
     */
    override fun onCarClick(updateCar: DocInfoAdv, position: Int) {
        curCar = updateCar

        carsAdapter.notifyItemChanged(curCarPos)
        curCarPos = position
        carsAdapter.notifyItemChanged(curCarPos)

        rebuildItems(1)
    }

    /**
     * Adds a car with no existing index or car; the result returns to resultLauncherNew.
     */
    override fun onAddCarClick() {
        resultLauncherNew.launch(
            ActivityFinesRequestAuto.createIntent(
                requireActivity(), ExtraAutoFinesRequest(
                    false,
                    false,
                    null,
                    "Страхование добавление",
                    false,
                    null,
                    false,
                    false,
                    false,
                    -1,
                    null,
                    0
                ))
        )
    }

    /**
     * When the service is up but no check has succeeded yet, showError(-19) shows the tech-works
     * picture with techWorksText.
     */
    override fun onServiceAvailable() {
        if (docInsHelper.wasInsuranceChecked) {
            showContent()
        } else {
            showError(-19, techWorksText)
        }
    }

    /**
     * Starts all three loads with false; content is shown only if an earlier check succeeded.
     */
    override fun onServiceUnavailable() {
        osagoPayViewModel.loadPaymentDocs(false)
        osagoAppAgentViewModel.getPayment(false)
        insappPolicyModel.loadPolicyDocs(false)
        if (docInsHelper.wasInsuranceChecked) {
            showContent()
        }
    }

    /**
     * Same request screen as adding a car, but with the current car and mode 1; the result returns
     * to resultLauncherNewPolicy.
     */
    private fun onAddCarPolicyClick(view: View) {
        resultLauncherNewPolicy.launch(
            ActivityFinesRequestAuto.createIntent(
                requireActivity(), ExtraAutoFinesRequest(
                    false,
                    false,
                    null,
                    "Страхование добавление",
                    false,
                    null,
                    false,
                    false,
                    false,
                    -1,
                    curCar,
                    1
                ))
        )
    }

    /**
     * Click on a card without a policy. The product is marked in progress (1), persisted and
     * rebuilt in mode 2, so the row list is redrawn in onResume after the user comes back.
     */
    private fun onInsuranceRowClick(insuranceInfo: InsuranceInfo, row: View, view: View) {
        when (insuranceInfo.type) {
            "OSAGO" -> {
                curCar!!.carInsurance!!.osago.progress = 1

                saveInsuranceAndRefresh(curCar!!.carInsurance!!, insuranceInfo, 2)

                AnalyticsHelper.reportOsagoClick()
                openOsagoLanding(buildCarKey(curCar!!))
            }
            "KASKO" -> {
                startKaskoFlow(curCar!!.carInsurance!!, insuranceInfo)
                // Restores the plain rounded background on the clicked row.
                row.setBackgroundResource(R.drawable.selector_white_border_round_back)
            }
            "MINIKASKO" -> {
                curCar!!.carInsurance!!.miniKasko.progress = 1

                saveInsuranceAndRefresh(curCar!!.carInsurance!!, insuranceInfo, 2)
                ActivityMiniKasko.start(
                    requireActivity(),
                    resolveFrom("insurance_car")
                )
                row.setBackgroundResource(R.drawable.selector_white_border_round_back)
            }
        }
    }

    /**
     * "Continue" on an in-progress card reopens the product flow without changing progress.
     */
    private fun onInsuranceButtonClick(insuranceInfo: InsuranceInfo, view: View) {
        when (insuranceInfo.type) {
            "OSAGO" -> {
                openOsagoLanding(buildCarKey(curCar!!))
            }
            "KASKO" -> {
                startKaskoFlow(curCar!!.carInsurance!!, insuranceInfo)
            }
            "MINIKASKO" -> {
                ActivityMiniKasko.openAgentPage(
                    requireActivity(),
                    resolveFrom("insurance_car")
                )
            }
        }
    }

    /**
     * The close icon on an in-progress card resets that product's progress to 0 and redraws at
     * once.
     */
    private fun onInsuranceDetailClick(insuranceInfo: InsuranceInfo, view: View) {
        when (insuranceInfo.type) {
            "OSAGO" -> {
                resetItemProgress(curCar!!.carInsurance!!.osago, insuranceInfo)
            }
            "KASKO" -> {
                resetItemProgress(curCar!!.carInsurance!!.kasko, insuranceInfo)
            }
            "MINIKASKO" -> {
                resetItemProgress(curCar!!.carInsurance!!.miniKasko, insuranceInfo)
            }
        }
    }

    /**
     * Returns silently without a car or insurance. The OSAGO orderId is always passed; provider 3
     * passes the tapped card's policyUrl as the last argument, otherwise a non-empty OSAGO
     * policyUrl goes as the second argument, and with neither both are null.
     */
    private fun onPayClick(insuranceInfo: InsuranceInfo, view: View) {
        val car = curCar ?: return
        val carInsurance = car.carInsurance ?: return

        if (carInsurance.osago.provider == 3) {
            val policyUrl = if (insuranceInfo.type == "KASKO") {
                carInsurance.kasko.policyUrl
            } else if (insuranceInfo.type == "MINIKASKO") {
                carInsurance.miniKasko.policyUrl
            } else {
                carInsurance.osago.policyUrl
            }
            ActivityPayInfo.open(
                requireActivity(),
                ExtraPayInfo(
                    carInsurance.osago.orderId,
                    null,
                    true,
                    false,
                    false,
                    policyUrl
                )
            )
        } else if (!StringUtils.isEmpty(carInsurance.osago.policyUrl)) {
            ActivityPayInfo.open(
                requireActivity(),
                ExtraPayInfo(
                    carInsurance.osago.orderId,
                    carInsurance.osago.policyUrl,
                    true,
                    false,
                    false,
                    null
                )
            )
        } else {
            ActivityPayInfo.open(
                requireActivity(),
                ExtraPayInfo(
                    carInsurance.osago.orderId,
                    null,
                    true,
                    false,
                    false,
                    null
                )
            )
        }
    }

    /**
     * Extend button on a policy row opens the matching product flow; KASKO also gets the plate
     * key.
     */
    private fun onPolicyExtendClick(insuranceInfo: InsuranceInfo, view: View) {
        when (insuranceInfo.type) {
            "OSAGO" -> openOsagoLanding(buildCarKey(curCar!!))
            "KASKO" -> openKasko(
                requireActivity(),
                resolveFrom("insurance_car"),
                buildCarKey(curCar!!)
            )
            "MINIKASKO" -> {
                ActivityMiniKasko.openAgentPage(
                    requireActivity(),
                    resolveFrom("insurance_car")
                )
            }
        }
    }

    /**
     * Edit icon opens the car editor in mode 0; onEditCarExtraClick uses mode 2 for the "add date"
     * button.
     */
    private fun onEditCarClick(view: View) {
        openEditCarFines(0)
    }

    private fun onEditCarExtraClick(view: View) {
        openEditCarFines(2)
    }

    /**
     * The item is a field of curCar's insurance, so the reset is saved with it; mode 1 redraws
     * immediately.
     */
    fun resetItemProgress(item: InsuranceItem, insuranceInfo: InsuranceInfo) {
        item.progress = 0
        saveInsuranceAndRefresh(curCar!!.carInsurance, insuranceInfo, 1)
    }

    /**
     * Marks KASKO in progress, defers redraw to onResume, then opens the KASKO page with the
     * plate.
     */
    fun startKaskoFlow(carInsurance: CarInsurance, insuranceInfo: InsuranceInfo) {
        carInsurance.kasko.progress = 1

        saveInsuranceAndRefresh(carInsurance, insuranceInfo, 2)
        openKasko(
            requireActivity(),
            resolveFrom("insurance_car"),
            buildCarKey(curCar!!)
        )
    }

    /**
     * Persists under insuranceInfo.index, the car index captured when the card was built; i1 is
     * passed to rebuildItems (1 redraws now, 2 on resume).
     */
    fun saveInsuranceAndRefresh(carInsurance: CarInsurance, insuranceInfo: InsuranceInfo, i1: Int) {
        MyFinesUserData.setCarInsurance(requireContext(), carInsurance, insuranceInfo.index)
        rebuildItems(i1)
    }

    fun openOsagoLanding(car: String) {
        ActivityOsagoLanding.start(
            requireActivity(),
            resolveFrom("insurance_car"),
            car
        )
    }

    // карточка в процессе оформления
    fun addItemInProgress(index: Int, osagoTitle: Int, osagoDesc: Int, type: String) {
        // State 1 makes renderInsuranceList use the in-progress row with continue and close
        // buttons.
        insuranceInfos.add(
            InsuranceInfo(
                index,
                getString(osagoTitle),
                getString(osagoDesc),
                1,
                type
            )
        )
    }

    // карточка с оформленным полисом
    fun addPolicyItem(index: Int, osagoTitle: Int, state: Int, type: String) {
        // state is the product's progress, 10 or 11; rows for 11 also get the "show" button.
        insuranceInfos.add(InsuranceInfo(index, getString(osagoTitle), "", state, type))
    }

    // карточка без полиса
    fun addItemWithDesc(index: Int, osagoTitle: Int, osagoDesc: Int, type: String) {
        // State 0 makes renderInsuranceList use the offer row.
        insuranceInfos.add(InsuranceInfo(index, getString(osagoTitle), getString(osagoDesc), 0, type))
    }

    /**
     * Edits curCar by its index; i1 is forwarded as the request mode.
     */
    fun openEditCarFines(i1: Int) {
        resultLauncherEdit.launch(
            ActivityFinesRequestAuto.createIntent(
                requireActivity(), ExtraAutoFinesRequest(
                    false,
                    false,
                    null,
                    "Страхование редактирование",
                    true,
                    null,
                    true,
                    false,
                    false,
                    curCar!!.index,
                    null,
                    i1
                ))
        )
    }

    /**
     * Rebuilds cars in two passes: fines entries of type "2" with their stored insurance, then
     * cars from the insurance cache. excludeCar decides which entry wins on a duplicate plate, and
     * filter allows pruning cache-only cars not in the last-checked set.
     */
    fun loadCars(excludeCar: DocInfoAdv?, filter: Boolean) {
        cars.clear()

        // Without a fines holder or value the first pass adds nothing.
        finesHelper.finesHolder?.value?.forEach {
            if ("2" == it.type) {
                it.carInsurance = MyFinesUserData.getCarInsurance(context, it.index)

                // попытаемся поискать среди полисов
                if (!StringUtils.isEmpty(it.number)) {
                    // Only stored documents with both a photo and an end date are tried; the first
                    // whose number matches marks the car's OSAGO and ends the search.
                    for (paymentDoc in paymentDocs) {
                        if (StringUtils.isEmpty(paymentDoc.photoName) || StringUtils.isEmpty(paymentDoc.endDate))
                            continue

                        if (applyPaymentDoc(it, TextHelper.normalizeCyrillicNoSpaces(paymentDoc.carNumber), paymentDoc)) {
                            break
                        }
                    }
                }

                // Duplicate plates within the first pass: if the earlier entry equals excludeCar
                // it stays and this one is skipped; otherwise the earlier one is removed and this
                // one appended. The loop is left right after remove, so the list is not iterated
                // after the change.
                var add = true
                run stop@{
                    cars.forEach { docInfo ->
                        if (isSameCar(it.carId, it.regionId, docInfo)) {
                            if (excludeCar != null && docInfo == excludeCar) {
                                add = false
                                return@stop
                            } else {
                                cars.remove(docInfo)
                                return@stop
                            }
                        }
                    }
                }
                if (add) {
                    cars.add(it)
                }
            }
        }

        // добавляем все остальные
        var update = false
        // Second pass over the cached cars; the iterator is kept so entries can be removed while
        // iterating.
        val cacheIns = docInsHelper.readCarInsurance()
        val docInfos = cacheIns.iterator()
        val updatedCars = docInsHelper.lastCheckedCarNumbers

        while (docInfos.hasNext()) {
            val docInfo = docInfos.next()

            // Cache key is plate plus region; entries without either are skipped.
            val carKey = docInfo.carId + docInfo.regionId
            if (StringUtils.isEmpty(carKey)) continue

            val carNumber = TextHelper.normalizeCyrillicNoSpaces(carKey)

            var found = false
            for (car2 in cars) {
                // A cached car matching a loaded car overrides the insurance loaded in the first
                // pass.
                if (carNumber == buildCarKeyOf(car2)) {
                    car2.carInsurance = docInfo.carInsurance
                    found = true
                    break
                }
            }

            if (!found) {
                // машины нет среди обновлённых - убираем её из кэша
                if (!updatedCars!!.contains(carNumber) && filter) {
                    docInfos.remove()
                    update = true
                } else {
                    cars.add(docInfo)
                }
            }
        }
        // The cache is rewritten only when entries were pruned.
        if (update) {
            docInsHelper.saveCarInsurance(cacheIns)
        }
    }

    /**
     * Both the plate and the region must match after the same normalization; a matching plate with
     * a different region is another car.
     */
    private fun isSameCar(carNumber: String, carRegion: String, carInfo: DocInfoAdv): Boolean {
        val number = TextHelper.normalizeCyrillicNoSpaces(carNumber)
        val region = TextHelper.normalizeCyrillicNoSpaces(carRegion)
        return number == TextHelper.normalizeCyrillicNoSpaces(carInfo.carId) &&
                region == TextHelper.normalizeCyrillicNoSpaces(carInfo.regionId)
    }

    /**
     * Null answers are ignored; status -1 shows error -11, 1 tries a merge, 2 shows loading, and
     * any other status shows content.
     */
    private fun handlePaymentAnswer(paymentDocAnswer: PaymentDocAnswer?) {
        if (paymentDocAnswer != null) {
            when (paymentDocAnswer.status) {
                -1 -> showError(-11, paymentDocAnswer.error)
                1 -> handlePolicyDocs()
                2 -> showLoading()
                else -> showContent()
            }
        }
    }

    /**
     * Has no effect once a check has succeeded, so cached content stays on screen during later
     * loads.
     */
    fun showLoading() {
        if (!docInsHelper.wasInsuranceChecked) {
            binding!!.layoutError.visibility = View.GONE
            binding!!.layoutMyCars.visibility = View.GONE
            binding!!.layoutLoading.visibility = View.VISIBLE
        }
    }

    /**
     * Only before the first successful check. The one-line network title is swapped for its
     * two-line variant; code -19 shows the tech-works picture without a retry action, and other
     * codes show the refresh icon with a retry listener.
     */
    fun showError(code: Int, text: String?) {
        if (!docInsHelper.wasInsuranceChecked) {
            binding!!.layoutLoading.visibility = View.GONE
            binding!!.layoutMyCars.visibility = View.GONE
            binding!!.layoutError.visibility = View.VISIBLE

            val textHoursOff = requireContext().getString(R.string.NetworkMistakeTitleNet)
            val textHoursOff2 = requireContext().getString(R.string.NetworkMistakeTitleNetTwoLines)
            val siteText =
                if (textHoursOff != text) text else textHoursOff2
            binding!!.tvMistake.text = siteText

            if (code == -19) {
                binding!!.ivRetry.setImageResource(R.drawable.img_techworks)
                binding!!.ivRetry.layoutParams.height = resources.getDimensionPixelSize(R.dimen.Common_Padding_58dp)
                binding!!.ivRetry.layoutParams.width = resources.getDimensionPixelSize(R.dimen.Common_Padding_58dp)
            } else {
                binding!!.ivRetry.setImageResource(R.drawable.ic_refresh_24_gray_svg)
                binding!!.ivRetry.layoutParams.height = resources.getDimensionPixelSize(R.dimen.Common_Padding_24dp)
                binding!!.ivRetry.layoutParams.width = resources.getDimensionPixelSize(R.dimen.Common_Padding_24dp)
                showRefreshButton()
            }
        }
    }

    /**
     * Retry reruns only requests that are not finished or loading: policy answers unless all are 1
     * or -1, and agent and pay answers unless their status is 1 or 2.
     */
    fun showRefreshButton() {
        binding!!.ivRetry.visibility = View.VISIBLE
        binding!!.ivRetry.setOnClickListener {
            if (insappPolicyModel.getPolicyAnswers()?.value != null) {
                if (!allStatusesValid(insappPolicyModel.getPolicyAnswers()!!.value!!)) {
                    insappPolicyModel.loadPolicyDocs(true)
                }
            } else {
                insappPolicyModel.loadPolicyDocs(true)
            }

            val status = osagoAppAgentViewModel.getOrLoadPayment()?.value?.status
            if (status != 1 && status != 2) {
                osagoAppAgentViewModel.getPayment(true)
            }
            val paymentStatus = osagoPayViewModel.getPaymentLiveData()?.value?.status
            if (paymentStatus != 1 && paymentStatus != 2) {
                osagoPayViewModel.loadPaymentDocs(true)
            }
        }
    }

    /**
     * Called from all three observers and from handlePaymentAnswer; it returns early until each
     * answer is final, so whichever answer arrives last triggers the merge.
     */
    private fun handlePolicyDocs() {
        // The pay answer must be present with status 1.
        val paymentDocAnswer = osagoPayViewModel.getPaymentAnswer()?.value ?: return
        if (paymentDocAnswer.status != 1) return

        val pdOnline = paymentDocAnswer.policyDocResponse
        // showError runs before showContent, so the content layout is what remains visible.
        if (pdOnline == null) {
            showError(-113, null)
            showContent()
            return
        }

        // Here showContent runs first and showError second, so the error layout stays visible when
        // no check has succeeded yet.
        if ("ok" != pdOnline.status || pdOnline.orders == null) {
            showContent()
            showError(pdOnline.error_code, pdOnline.error_text)
            return
        }

        val data = insappPolicyModel.getPolicyAnswers()?.value ?: return
        val appAgentDocOnline = osagoAppAgentViewModel.paymentAnswer?.value
        val appAgentDocStatus = appAgentDocOnline?.status
        // Every policy answer must be 1 or -1 and the agent answer 1 or -1; otherwise the screen
        // shows loading and a later observer call retries.
        if (!allStatusesValid(data)
            || (appAgentDocStatus != 1 && appAgentDocStatus != -1)
        ) {
            showLoading()
            return
        }

        // второй запрос завершился с ошибкой
        if (appAgentDocStatus != 1) {
            showError(-112, appAgentDocOnline!!.error)
        } else {
            // Merges at most once per pending round.
            if (!updatePending) return
            // The last-checked set is cleared and is refilled at the end only if documents were
            // found; with none, the next fresh loadCars drops every cache-only car.
            docInsHelper.saveLastCheckedCarNumbers(HashSet())
            // From now on the merged cars are cached (saved in onPause), so later loads and errors
            // keep them on screen.
            docInsHelper.markInsuranceChecked()
            updatePending = false

            // Collects orders from the pay answer, from each policy answer with status 1 and
            // non-empty orders, and from the agent answer when its status is "ok".
            var allDoc = ArrayList<PaymentDoc>()
            allDoc.addAll(pdOnline.orders!!)

            data.forEach {
                if (it.status == 1) {
                    if (it.policyDocResponse?.orders != null && it.policyDocResponse?.orders?.isEmpty() != true) {
                        allDoc.addAll(it.policyDocResponse!!.orders!!)
                    }
                }
            }

            if (appAgentDocOnline!!.policyDocResponse?.status == "ok") {
                allDoc.addAll(appAgentDocOnline.policyDocResponse!!.orders!!)
            }

            // избавляемся от дублей
            val allDocShort = ArrayList<PaymentDoc>()
            // Takes the first document and compares it with the rest of the same type whose car
            // number contains its own. If DateUtils.daysBetween(first, other) is negative, the
            // first is dropped and the others stay for later rounds; otherwise each such other is
            // removed. Example: two OSAGO orders for one plate keep only one. A first document
            // with no car number matches every document of its type.
            while (allDoc.size > 0) {
                val docInfo = allDoc[0]
                if (allDoc.size > 1) {
                    val otherDoc = ArrayList<PaymentDoc>()
                    otherDoc.addAll(allDoc.subList(1, allDoc.size))

                    var add = true
                    val orderIterator = otherDoc.iterator()
                    while (orderIterator.hasNext()) {
                        val other = orderIterator.next()
                        if (other.type != docInfo.type || !(other.carNumber ?: "").contains(docInfo.carNumber ?: "")) {
                            continue
                        }
                        if (DateUtils.daysBetween(docInfo.endDate, other.endDate) < 0) {
                            add = false
                            break
                        }
                        orderIterator.remove()
                    }
                    if (add) {
                        allDocShort.add(docInfo)
                    }
                    allDoc = otherDoc
                } else {
                    allDocShort.add(docInfo)
                    allDoc = ArrayList()
                }
            }

            // Captured before new cars are added, to decide below whether the first car should
            // become the selection.
            val isFirstCarInList = cars.isEmpty()

            // теперь добавляем
            // если нет машины - добавляем номер и пустые фио
            allDocShort.forEach {
                // Documents without a car number are skipped.
                val carNumberS = it.carNumber
                if (!StringUtils.isEmpty(carNumberS)) {
                    val carNumber = TextHelper.normalizeCyrillicNoSpaces(carNumberS)

                    var car: DocInfoAdv? = null
                    var carFound = false
                    // Match by normalized plate plus region; the document's end date is copied
                    // into the matching product.
                    for (docInfo in cars) {
                        if (carNumber == buildCarKeyOf(docInfo)) {
                            when (it.type) {
                                "KASKO" -> {
                                    docInfo.carInsurance!!.kasko.endDate = it.endDate
                                }
                                "MINIKASKO" -> {
                                    docInfo.carInsurance!!.miniKasko.endDate = it.endDate
                                }
                                "OSAGO" -> {
                                    // OSAGO updates osagoDate only when the document's end date
                                    // does not contain the car's current one; the time of the
                                    // update is recorded and persisted via
                                    // MyFinesUserData.updateOsagoDate.
                                    if (!StringUtils.isEmpty(it.endDate) && !it.endDate!!.contains(
                                            docInfo.osagoDate!!
                                        )
                                    ) {
                                        docInfo.osagoDate = it.endDate
                                        docInfo.osagoAddDate = DateUtils.currentTimeSeconds()

                                        MyFinesUserData.updateOsagoDate(
                                            requireContext(),
                                            docInfo.osagoDate,
                                            docInfo.index,
                                            docInfo.osagoAddDate,
                                            false
                                        )
                                    }
                                }
                            }
                            car = docInfo
                            carFound = true
                            break
                        }
                    }

                    // не нашли такую машину, добавляем её
                    if (car == null) {
                        // The plate is split when it is longer than 6 characters and its second
                        // character is a digit. Example: "a123bc77" gives carId "a123bc" and
                        // regionId "77" if PhoneUtils.isValidNumber accepts carId; otherwise the
                        // region stays empty and carId is the whole string.
                        var carId = carNumber
                        var regionId = ""

                        if (carNumber.length > 6 && carNumber[1].isDigit()) {
                            carId = carNumber.substring(0, 6)
                            if (PhoneUtils.isValidNumber(carId)) {
                                regionId = carNumber.substring(6)
                            }
                        }

                        // New car of type "2" with the document's model and end date; index -1
                        // makes updateCarButtons show the "add STS" button and makes onEvent skip
                        // it.
                        car = DocInfoAdv("2", "", it.carModel, carId, regionId, "", false,
                            DateUtils.currentTimeSeconds(), it.endDate)
                        car.index = -1
                    }

                    // Found cars keep their insurance object; new cars get a fresh one.
                    val carInsurance = car.carInsurance ?: CarInsurance()

                    // A found document marks the product as having a policy (progress 11) with its
                    // link; any type other than KASKO or MINIKASKO is treated as OSAGO and also
                    // sets the provider.
                    if (it.type == "KASKO") {
                        carInsurance.kasko.policyUrl = it.photoName
                        carInsurance.kasko.progress = 11
                    } else if (it.type == "MINIKASKO") {
                        carInsurance.miniKasko.policyUrl = it.photoName
                        carInsurance.miniKasko.progress = 11
                    } else {
                        carInsurance.osago.policyUrl = it.photoName
                        carInsurance.osago.progress = 11
                        carInsurance.osago.provider = it.provider!!
                    }
                    car.carInsurance = carInsurance

                    if (!carFound) {
                        cars.add(car)
                    }
                }
            }

            // Selection and the last-checked set change only when at least one document remains
            // after de-duplication.
            if (allDocShort.size > 0) {
                // When the list was empty, the first car becomes the selection and the car section
                // is revealed.
                if (isFirstCarInList) {
                    binding!!.layoutMyCar.visibility = View.VISIBLE

                    curCar = cars[0]
                    curCarPos = 0
                    rebuildItems(1)
                    hideEmptyState()
                } else {
                    rebuildItems(1)
                    carsAdapter.notifyDataSetChanged()
                }

                // These plates form the last-checked set that loadCars uses when filtering the
                // cache.
                val updateCars = HashSet<String>()
                allDocShort.forEach {
                    updateCars.add(TextHelper.normalizeCyrillicNoSpaces(it.carNumber))
                }
                docInsHelper.saveLastCheckedCarNumbers(updateCars)
            }

            // Records that the pay answer returned orders.
            if (pdOnline.orders!!.size > 0) {
                OsagoHelper.getPrefs(requireContext()).edit()
                    .putBoolean("exist_polices", true)
                    .apply()
            }

            showContent()
        }
    }

    /**
     * Compares with the car's number field, not plate plus region. Needs a non-null carInsurance,
     * and marks OSAGO with provider 2, which onEvent's removal path checks.
     */
    fun applyPaymentDoc(carInfo: DocInfoAdv, carNumber: String, paymentDoc: PaymentDoc): Boolean {
        if (carNumber == TextHelper.normalizeCyrillicNoSpaces(carInfo.number)) {
            carInfo.carInsurance!!.osago.progress = 11
            carInfo.carInsurance!!.osago.policyUrl = paymentDoc.photoName
            carInfo.carInsurance!!.osago.provider = 2
            carInfo.carInsurance!!.osago.endDate = paymentDoc.endDate
            carInfo.carInsurance!!.osago.orderId = paymentDoc.orderId
            return true
        }
        return false
    }

    /**
     * Returns false if any answer is other than 1 or -1; return@forEach only skips to the next
     * element. An empty list gives true.
     */
    fun allStatusesValid(data: ArrayList<PaymentDocAnswer>): Boolean {
        var ready = true
        data.forEach {
            if (it.status != 1 && it.status != -1) {
                ready = false
                return@forEach
            }
        }
        return ready
    }

    /**
     * The result returns to resultLauncherFindByDocs.
     */
    fun launchFindPolicy() {
        resultLauncherFindByDocs.launch(Intent(requireActivity(), ActivityFindPolicy::class.java))
    }

    /**
     * dateS is parsed as dd.MM.yyyy and compared with now in whole days with Joda. Under 30 days
     * the extend button and a countdown appear; otherwise, or with no date, only the "show" button
     * remains. Example: an end date ten days away shows 10 with the plural for days.
     */
    fun updateRowButtons(dateS: String, btnPolicyExtend: Button, btnShow: Button,
                         layoutButtons: View, tvInsuredName: TextView,
                         tvDate: TextView, insuranceInfo: InsuranceInfo
    ) {
        if (!StringUtils.isEmpty(dateS)) {
            val dateEnd = DateTime.parse(dateS, DateTimeFormat.forPattern("dd.MM.yyyy"))
            val daysBetween: Int = Days.daysBetween(
                DateTime(System.currentTimeMillis()),
                dateEnd
            ).days
            // Below 30 days, including past dates, the extend button is shown.
            if (daysBetween < 30) {
                btnPolicyExtend.visibility = View.VISIBLE

                // The caller sets btnShow's visibility before this call; with "show" hidden the
                // extend button takes the full width.
                if (btnShow.visibility == View.GONE) {
                    (btnPolicyExtend.layoutParams as LinearLayout.LayoutParams).leftMargin = 0
                    btnPolicyExtend.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT

                    layoutButtons.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                } else {
                    btnShow.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    (btnPolicyExtend.layoutParams as LinearLayout.LayoutParams).leftMargin =
                        requireContext().resources.getDimensionPixelSize(R.dimen.Common_Padding_12dp)
                    btnPolicyExtend.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT

                    layoutButtons.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
                }

                // The title is replaced with the product's extend prompt.
                when (insuranceInfo.type) {
                    "MINIKASKO" -> {
                        tvInsuredName.text = requireContext().getString(R.string.FragmentInsuranceMiniKaskoPolicyExtend)
                    }
                    "KASKO" -> {
                        tvInsuredName.text = requireContext().getString(R.string.FragmentInsuranceKaskoPolicyExtend)
                    }
                    "OSAGO" -> {
                        tvInsuredName.text = requireContext().getString(R.string.FragmentInsuranceOsagoPolicyExtend)
                    }
                }

                btnPolicyExtend.setOnClickListener {
                    onPolicyExtendClick(insuranceInfo, it)
                }

                // Joda truncates partial days, so an end date less than 24 hours away, or already
                // past, gives below 1 and shows the "ended" text.
                if (daysBetween < 1) {
                    tvDate.setText(R.string.FragmentInsuranceEndPolicy)
                } else {
                    val days = daysBetween.toString() + " " + StringUtils.getPlural(
                        daysBetween,
                        resources.getStringArray(R.array.DaysPlural)
                    )
                    tvDate.text = requireContext().getString(
                        R.string.FragmentInsuranceEndPolicyFormat,
                        days
                    )
                }
            } else {
                // Thirty or more days left: no extend button, full-width "show".
                layoutButtonsFull(btnPolicyExtend, btnShow, layoutButtons)
            }
        } else {
            layoutButtonsFull(btnPolicyExtend, btnShow, layoutButtons)
        }
    }

    /**
     * Hides the extend button and stretches the remaining button and its container.
     */
    fun layoutButtonsFull(btnPolicyExtend: Button, btnShow: Button, layoutButtons: View) {
        btnPolicyExtend.visibility = View.GONE
        btnShow.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT

        layoutButtons.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
    }

    /**
     * A non-blank "from" argument wins over the local tag.
     */
    fun resolveFrom(fromParam: String): String {
        return if (TextHelper.isBlank(fromSource)) fromParam else fromSource
    }

    /**
     * Converts dd.MM.yyyy to "d MMMM yyyy" inside the common_to string; an empty reformat result
     * gives an empty string, and the caller then hides the date line.
     */
    fun formatPolicyEndDate(dateS: String): String {
        val formatDate = DateUtils.reformatDate("dd.MM.yyyy", "d MMMM yyyy", dateS)
        return if (StringUtils.isEmpty(formatDate)) {
            ""
        } else {
            getString(R.string.common_to, formatDate)
        }
    }

    /**
     * Hides the empty-state block and the arrow pointing at the car strip.
     */
    private fun hideEmptyState() {
        binding!!.layoutEmpty.visibility = View.GONE
        binding!!.ivArrowCars.visibility = View.GONE
    }

    /**
     * The empty state follows the cars list.
     */
    fun updateEmptyState() {
        if (cars.size > 0) {
            hideEmptyState()
        } else {
            binding!!.layoutEmpty.visibility = View.VISIBLE
            binding!!.ivArrowCars.visibility = View.VISIBLE
        }
    }

    /**
     * Duplicates are detected with contains, that is by equals; each new message is inserted at
     * the end and notified one by one.
     */
    fun addLandingMessages(list: java.util.ArrayList<LandingMain.Message>?) {
        if (list != null && list.size > 0) {
            // фильтруем методом contains, удаляем дубли
            list.forEach {
                if (!landingAdapter.items.contains(it)) {
                    landingAdapter.items.add(it)
                    landingAdapter.notifyItemInserted(landingAdapter.items.size - 1)
                }
            }

            binding!!.rvInsLanding.visibility = View.VISIBLE
        }
    }

    /**
     * Unlike showLoading and showError, always applies, whether or not a check has succeeded.
     */
    fun showContent() {
        binding!!.layoutLoading.visibility = View.GONE
        binding!!.layoutError.visibility = View.GONE
        binding!!.layoutMyCars.visibility = View.VISIBLE

        updateEmptyState()
    }

    /**
     * Adds messages referenced by a visible device, looked up by id in landingMain.messages;
     * incomplete messages are skipped.
     */
    fun collectLandingMessages(
        device: LandingMain.Device?,
        landingMain: LandingMain,
        list: java.util.ArrayList<LandingMain.Message>
    ) {
        if (device != null && device.isVisible()) {
            device.message.forEach {
                val message = landingMain.messages[it]
                if (!MyFinesDocumentsForm.isLandingMessageIncomplete(message)) {
                    list.add(message!!)
                }
            }
        }
    }

    /**
     * Does nothing without a selected car, but insuranceInfos is still cleared. i1 of 1 renders
     * now, 2 defers rendering to onResume, and 0 leaves rendering to the caller; car title and
     * buttons are refreshed in every case with a car.
     */
    private fun rebuildItems(i1: Int) {
        insuranceInfos.clear()

        curCar?.let {
            // A stored osagoDate forces OSAGO to the policy state: 11 with a policy link, 10
            // without.
            if (!StringUtils.isEmpty(it.osagoDate)) {
                if (StringUtils.isEmpty(curCar!!.carInsurance!!.osago.policyUrl)) {
                    curCar!!.carInsurance!!.osago.progress = 10
                } else {
                    curCar!!.carInsurance!!.osago.progress = 11
                }
            } else {
                // Progress 10 only comes from an osagoDate, so it is cleared when the date is
                // gone; 1 and 11 are kept.
                if (curCar!!.carInsurance!!.osago.progress == 10) {
                    // сбрасываем статус ОСАГО
                    curCar!!.carInsurance!!.osago.progress = 0
                }
            }

            // ОСАГО
            when (curCar!!.carInsurance!!.osago.progress) {
                // Progress 1 gives an in-progress card, 10 or 11 a policy card, and anything else
                // an offer card; KASKO and MINIKASKO below follow the same rule.
                1 -> addItemInProgress(
                    curCar!!.index, R.string.FragmentInsuranceOsagoUpdate,
                    R.string.FragmentInsuranceLittleBitMore, "OSAGO"
                )
                10, 11 -> addPolicyItem(
                    curCar!!.index, R.string.FragmentInsuranceOsagoPolicy,
                    curCar!!.carInsurance!!.osago.progress, "OSAGO"
                )
                else -> addItemWithDesc(
                    curCar!!.index, R.string.FragmentInsuranceOsagoTitle,
                    R.string.FragmentInsuranceOsagoDesc, "OSAGO"
                )
            }

            // КАСКО
            when (curCar!!.carInsurance!!.kasko.progress) {
                1 -> addItemInProgress(
                    curCar!!.index, R.string.FragmentInsuranceKaskoUpdate,
                    R.string.FragmentInsuranceLittleBitMore, "KASKO"
                )
                10, 11 -> addPolicyItem(
                    curCar!!.index, R.string.FragmentInsuranceKaskoPolicy,
                    curCar!!.carInsurance!!.kasko.progress, "KASKO"
                )
                else -> addItemWithDesc(
                    curCar!!.index, R.string.FragmentInsuranceKaskoTitle,
                    R.string.FragmentInsuranceKaskoDesc, "KASKO"
                )
            }

            // МИНИ-КАСКО
            when (curCar!!.carInsurance!!.miniKasko.progress) {
                1 -> addItemInProgress(
                    curCar!!.index, R.string.FragmentInsuranceMiniKaskoUpdate,
                    R.string.FragmentInsuranceLittleBitMore, "MINIKASKO"
                )
                10, 11 -> addPolicyItem(
                    curCar!!.index, R.string.FragmentInsuranceMiniKaskoPolicy,
                    curCar!!.carInsurance!!.miniKasko.progress, "MINIKASKO"
                )
                else -> addItemWithDesc(
                    curCar!!.index, R.string.FragmentInsuranceMiniKasko,
                    R.string.FragmentInsuranceMiniKaskoDesc, "MINIKASKO"
                )
            }

            if (i1 == 1) {
                renderInsuranceList()
            } else if (i1 == 2) {
                // список перерисуется при возврате на экран
                reloadOnResume = true
            }

            // Title and buttons follow the selected car even when rendering is deferred.
            refreshCarViews()
        }
    }

    /**
     * Plate plus region, normalized; buildCarKeyOf computes the same key and is used for matching.
     */
    fun buildCarKey(docInfo: DocInfoAdv): String {
        return TextHelper.normalizeCyrillicNoSpaces(docInfo.carId + docInfo.regionId)
    }

    fun buildCarKeyOf(docInfo: DocInfoAdv): String {
        return TextHelper.normalizeCyrillicNoSpaces(docInfo.carId + docInfo.regionId)
    }

    /**
     * Rows are recreated from insuranceInfos each time; state selects the layout (0 offer, 1 in
     * progress, 10 or 11 policy).
     */
    fun renderInsuranceList() {
        binding!!.layoutInsuranceCarProduct.removeAllViews()

        insuranceInfos.forEach { item ->
            when (item.state) {
                0 -> {
                    val rowView = layoutInflater.inflate(R.layout.item_osago_new, null)
                    val rowLayout = rowView.findViewById<View>(R.id.linLayoutRootView)
                    val titleView = rowView.findViewById<TextView>(R.id.tvInsuranceTitle)
                    val descView = rowView.findViewById<TextView>(R.id.tvInsuranceDesc)

                    titleView.text = item.title

                    // The OSAGO offer row is recognized by its title text and highlighted with a
                    // blue border.
                    if (getString(R.string.FragmentInsuranceOsagoTitle) == item.title) {
                        rowLayout.setBackgroundResource(R.drawable.selector_white_border_blue_round_back)
                    } else {
                        rowLayout.setBackgroundResource(R.drawable.selector_white_border_round_back)
                    }

                    descView.text = item.desc
                    rowLayout.setOnClickListener {
                        onInsuranceRowClick(item, rowLayout, it)
                    }
                    binding!!.layoutInsuranceCarProduct.addView(rowView)
                }
                1 -> {
                    val rowView = layoutInflater.inflate(R.layout.item_osago_start, null)
                    val rowLayout = rowView.findViewById<View>(R.id.linLayoutRootView)
                    val titleView = rowView.findViewById<TextView>(R.id.tvInsuranceTitle)
                    val descView = rowView.findViewById<TextView>(R.id.tvInsuranceDesc)
                    val contButton = rowView.findViewById<Button>(R.id.btnContinueIns)
                    val closeView = rowView.findViewById<ImageView>(R.id.ivClose)
                    rowLayout.setBackgroundResource(R.drawable.selector_white_border_round_back)

                    titleView.text = item.title
                    descView.text = item.desc
                    contButton.setOnClickListener {
                        onInsuranceButtonClick(item, it)
                    }
                    closeView.setOnClickListener {
                        onInsuranceDetailClick(item, it)
                    }
                    binding!!.layoutInsuranceCarProduct.addView(rowView)
                }
                10, 11 -> {
                    val rowView = layoutInflater.inflate(R.layout.item_osago_date, null)
                    val titleView = rowView.findViewById<TextView>(R.id.tvInsurancePolicy)
                    val fillText = rowView.findViewById<TextView>(R.id.tvInsuranceDate)
                    var btnShow = rowView.findViewById<Button>(R.id.btnShowIns)
                    val btnPolicyExtend = rowView.findViewById<Button>(R.id.btnExtend)
                    val layoutButtons = rowView.findViewById<View>(R.id.layoutInsButton)

                    // OSAGO takes the car's osagoDate, the other products their stored end date.
                    val dateS: String = when (item.type) {
                        "OSAGO" -> curCar!!.osagoDate
                        "KASKO" -> curCar!!.carInsurance!!.kasko.endDate!!
                        "MINIKASKO" -> curCar!!.carInsurance!!.miniKasko.endDate!!
                        else -> ""
                    }
                    val formatedEndDate = formatPolicyEndDate(dateS)
                    if (StringUtils.isEmpty(formatedEndDate)) {
                        fillText.visibility = View.GONE
                    } else {
                        fillText.visibility = View.VISIBLE
                        fillText.text = formatedEndDate
                    }

                    titleView.text = item.title

                    // Only state 11 has a policy to show; visibility is set before
                    // updateRowButtons because that method lays out by it.
                    if (item.state == 11) {
                        btnShow.visibility = View.VISIBLE
                        btnShow.setOnClickListener {
                            onPayClick(item, it)
                        }

                        updateRowButtons(
                            dateS,
                            btnPolicyExtend,
                            btnShow,
                            layoutButtons,
                            titleView,
                            fillText,
                            item
                        )
                    } else {
                        btnShow.visibility = View.GONE

                        updateRowButtons(
                            dateS,
                            btnPolicyExtend,
                            btnShow,
                            layoutButtons,
                            titleView,
                            fillText,
                            item
                        )
                    }
                    binding!!.layoutInsuranceCarProduct.addView(rowView)
                }
            }
        }
    }

    /**
     * Only with a non-empty device id. Requires status 1 and both maps, adds device-specific
     * messages first, then the universal set, and appends them through addLandingMessages.
     */
    fun applyLanding(landingMain: LandingMain?, limitDeviceId: String?) {
        if (!StringUtils.isEmpty(limitDeviceId)) {
            landingFilter = limitDeviceId

            val list = java.util.ArrayList<LandingMain.Message>()

            if (landingMain != null) {
                if (landingMain.status != 1
                        || landingMain.devices == null
                        || landingMain.messages == null) {
                    return
                }

                if (!StringUtils.isEmpty(limitDeviceId)) {
                    // A device id missing from the map yields null, which collectLandingMessages
                    // ignores.
                    val curDevice = landingMain.devices[limitDeviceId]
                    collectLandingMessages(curDevice, landingMain, list)
                }

                // универсальную добавляем всегда
                val global = landingMain.devices["all"]
                collectLandingMessages(global, landingMain, list)

                addLandingMessages(list)
            }
        }
    }

    /**
     * The car section is hidden while there are no cars.
     */
    fun updateInsuranceVisibility() {
        binding!!.layoutMyCar.visibility = if (cars.size > 0) View.VISIBLE else View.GONE
    }

    private fun refreshCarViews() {
        updateCarButtons()
        updateCarTitle()
    }

    /**
     * Reloads with curCar as excludeCar, then selects the entry with the same plate again, or the
     * first car when none matches.
     */
    private fun reloadCars() {
        loadCars(curCar, true)

        var selected = false
        var index = 0
        run stop@{
            cars.forEach {
                if (isSameCar(
                        curCar!!.carId,
                        curCar!!.regionId,
                        it
                    )
                ) {
                    selected = true
                    curCar = it
                    curCarPos = index
                    return@stop
                }
                index++
            }
        }
        if (!selected) {
            curCar = cars[0]
            curCarPos = 0
        }

        // Whole strip redrawn because entries and order may have changed.
        carsAdapter.notifyDataSetChanged()

        rebuildItems(1)
    }

    /**
     * Index -1 marks a car known only from a policy: no edit icon, and the extra button adds the
     * registration data. Real cars get the edit icon, and an "add date" button while no OSAGO date
     * is stored.
     */
    fun updateCarButtons() {
        if (curCar == null) return

        if (curCar!!.index == -1) {
            binding!!.ivEdit.visibility = View.GONE
            // выводим кнопку добавления СТС
            binding!!.btnAddField.visibility = View.VISIBLE
            binding!!.btnAddField.text = getString(R.string.FragmentInsuranceAddSts)
            binding!!.btnAddField.setOnClickListener { onAddCarPolicyClick(it) }
        } else {
            binding!!.ivEdit.visibility = View.VISIBLE
            binding!!.ivEdit.setOnClickListener { onEditCarClick(it) }

            if (StringUtils.isEmpty(curCar!!.osagoDate)) {
                binding!!.btnAddField.visibility = View.VISIBLE
                binding!!.btnAddField.text = getString(R.string.FragmentInsuranceAddDate)
                binding!!.btnAddField.setOnClickListener { onEditCarExtraClick(it) }
            } else {
                binding!!.btnAddField.visibility = View.GONE
            }
        }
    }

    /**
     * Shows the selected car's name; nothing changes without a selection.
     */
    fun updateCarTitle() {
        if (curCar != null) {
            binding!!.tvCarName.text = curCar!!.name
        }
    }

    // просто внутри самого приложения - через галерею или камеру
    private fun openAddPolicy(file: String?) {
        // The file path goes under "fileName"; a null path is passed as is.
        val intent = Intent(requireActivity(), ActivityOsagoAddPolicy::class.java)
        intent.putExtra("fileName", file)
        startActivity(intent)
    }

    /**
     * Unique name from the current time in milliseconds; null when ImageUtils cannot create the
     * file.
     */
    private fun createPhotoFile(): File? {
        return ImageUtils.createFile(requireContext(), "policy_" + System.currentTimeMillis() + ".png")
    }

    /**
     * Runs on the worker thread from the gallery result; decodeStream returns null for data it
     * cannot decode.
     */
    private fun readBitmap(uri: Uri): Bitmap? {
        val stream = requireContext().contentResolver.openInputStream(uri)
        val bitmap = BitmapFactory.decodeStream(stream)
        stream!!.close()
        return bitmap
    }

    private fun takePhoto() {
        val photoFile = createPhotoFile()
        if (photoFile == null) {
            Toast.makeText(requireContext(), R.string.MistakeCreateFile, Toast.LENGTH_LONG).show()
        } else {
            photoPath = photoFile.absolutePath
            val photoURI =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    FileProvider.getUriForFile(
                        requireContext(), "org.fenromex.provider", photoFile
                    ) else Uri.fromFile(photoFile)
            resultLauncherImage.launch(photoURI)
        }
    }

    /**
     * Static openers shared by the product tiles and the car cards; each opens BrowserActivity
     * with a title, a page key and the source tag.
     */
    companion object {
        fun openAccident(activity: Activity, from: String) {
            BrowserActivity.openWithTitle(
                activity,
                activity.getString(R.string.FragmentInsuranceAccident),
                "insurance_accident",
                from
            )
        }

        /**
         * The plate goes under "reg_number" and may be null when opened from the KASKO tile.
         */
        fun openKasko(activity: Activity, from: String, plate: String?) {
            val intent = BrowserActivity.createIntent(
                activity,
                activity.getString(R.string.FragmentInsuranceKaskoMain),
                "insurance_kasko",
                ignoreSslErrors = false
            )
            intent.putExtra("from", from)
            intent.putExtra("reg_number", plate)
            activity.startActivity(intent)
        }

        fun openMortgage(activity: Activity, from: String) {
            BrowserActivity.openWithTitle(
                activity,
                activity.getString(R.string.FragmentInsuranceMortgages),
                "insurance_mortgage",
                from
            )
        }

        fun openRealty(activity: Activity, from: String) {
            BrowserActivity.openWithTitle(
                activity,
                activity.getString(R.string.FragmentInsuranceRealty),
                "insurance_realty",
                from
            )
        }
    }
}
