/*
 * Shows the fines for one saved car, and for its driver license when the car info carries one,
 * once the fines service has a finished result for every document needed. afterViews observes the
 * shared fines holder and matches each list to the car (type "2") or the driver (type "1").
 * Unfinished pending lists are handed to poll timers, and reloads go through syncList; both feed
 * the same observer again. When both found flags are set, updateFinesList merges the fines, logs
 * errors and either fills MyFinesListTabFragment or shows an error or tech-works screen. Rename
 * results, registration number events and saved state all edit the shared extra, then rebuild the
 * document list the fragment shows.
 */
package org.fenromex.ui.activity.fines

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import app.core.ArticleStorage
import app.core.CarNumberChangedEvent
import app.core.FineSupportHelper
import app.core.FinesHelper
import app.core.FinesMetadataProvider
import app.core.IntentExtrasReader
import app.core.Logger
import app.core.PluralUtils
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult as StartActivityForResultContract
import app.core.StringUtils
import org.fenromex.MyApplication
import org.fenromex.R
import org.fenromex.data.MyFinesUserData
import org.fenromex.data.extra.ExtraDriverFinesRequest
import org.fenromex.data.extra.ExtraFineCarInfo
import org.fenromex.data.extra.ExtraFineDocInfo
import org.fenromex.data.items.DocItemForDialog
import org.fenromex.data.items.doc_info.DocInfoFines
import org.fenromex.data.items.doc_info.DocInfoFinesList
import org.fenromex.data.items.fine.MyFineInfo
import org.fenromex.data.items.fine.PaidFinesAnswer
import org.fenromex.ui.activity.ActivitySupportQuestions
import org.fenromex.ui.dialogs.BottomDialogDocName
import org.fenromex.ui.dialogs.DialogFinesCheckWait
import org.fenromex.ui.fragments.MyFinesListTabFragment

class MyFinesCarListActivity2 : ActivityFinesAbstract(),
    FinesMetadataProvider {

    /**
     * Set once the back or up action has shown the document dialog, so the next back press goes on
     * to the wait dialog or finish instead of showing the dialog again; kept across recreation.
     */
    private var forceBackNavigation = false
    /**
     * True after the change-document screen returns a new name; it changes the dialog type, skips
     * the dialog on back unless a driver license is present, and makes updateFinesList push the
     * document list to an existing fragment.
     */
    private var nameIsChanged = false
    private var newCarName: String? = null
    /**
     * The registration number and region from the last CarNumberChangedEvent; when both are set,
     * onCreate copies them back into extra.brand and extra.model after recreation.
     */
    private var newCarNumber: String? = null
    private var newCarRegion: String? = null
    /**
     * Read once from the launch intent under the key createIntent writes; a launch without it
     * throws here. Later code edits this object in place, so every reader sees the renamed or
     * renumbered values.
     */
    val extra: ExtraFineCarInfo by lazy {
        IntentExtrasReader.getParcelable(intent, "new_car_name", ExtraFineCarInfo::class.java)!!
    }

    /** The car info under the name the fines list fragment reads it by. */
    val extraCarInfo: ExtraFineCarInfo
        get() = extra
    /**
     * Check result code of the list whose error was last shown; reset to 0 when a retry is offered
     * or the reload button clears the error.
     */
    private var lastErrorCode: Int = 0
    // 1 - car documents only, 2 - car documents and driver license
    private var listMode: Int = 1

    /**
     * The two found flags gate the observer: the list is built only when both are true. A reload
     * resets its own flag so the screen waits for a fresh finished result. In car-only mode the
     * driver flag is set on every holder update.
     */
    private var carDocFound = false
    private var driverDocFound = false
    /**
     * Latest finished (or looked-up) fine lists for the car and the driver; updateFinesList reads
     * both, so they must be set before it runs.
     */
    private var carDocs: DocInfoFinesList? = null
    private var driverDocInfoFineList: DocInfoFinesList? = null
    /**
     * Set only after a successful build, so updateFinesList does nothing after the first success;
     * an error or tech-works result leaves it false and a later update can try again.
     */
    private var finesLoaded = false

    private var isTestBuild = false

    /**
     * The documents passed to the fragment and to the fines check: always the car entry, plus the
     * driver entry when a license is present. buildFinesDocList clears and refills it in place.
     */
    private val fineDocs = ArrayList<DocInfoFines>()

    /**
     * Poll task for the driver list, kept apart from the car task in the inherited pendingRunnable
     * so each can be cancelled and rescheduled on its own.
     */
    private var pendingDriverAction: Runnable? = null

    /**
     * The dialog is shown only for a registered car that is not forced back, and only if the name
     * is unchanged or a driver license exists. While loading is visible a wait dialog is shown
     * instead of leaving.
     */
    override fun onBackAction() {
        if (extra.isRegistered && !forceBackNavigation && (!nameIsChanged || hasCarNumber())) {
            showDocDialog(1)
            forceBackNavigation = true
        } else if (isLoadingVisible) {
            DialogFinesCheckWait.show(this, "Проверка авто")
        } else {
            finish()
        }
    }

    override fun onPreCreate() {
        super.onPreCreate()
        // Registered in onPreCreate so the launcher exists before the activity starts. An OK
        // result with an empty name closes the screen. A non-empty one renames the car in extra
        // and refreshes the fragment's document list.
        val sickChangeDoc = registerForActivityResult(StartActivityForResultContract()) { result ->
            if (isResultOk(result)) {
                if (StringUtils.isEmpty(result.getData()?.getStringExtra("new_car_name"))) {
                    finish()
                } else {
                    nameIsChanged = true
                    newCarName = result.getData()?.getStringExtra("new_car_name")
                    extra.number = newCarName
                    // Without a driver license the title is built from the car, so it is refreshed
                    // for the new name; with one, the title stays the all-documents string.
                    if (!hasCarNumber()) {
                        updateTitle(!StringUtils.isEmpty(extra.driverLicense))
                        showDocName(docName)
                    }
                    refreshCarFragment()
                }
            }
        }
        resultLauncherChangeDoc = sickChangeDoc
    }

    private fun addGisFinesFromCar() {
        // Only GIS fines from the car list are kept, while addGisFinesFromDriver takes every
        // MyFineInfo. Both need fines to be set first, which updateFinesList does right before.
        carDocs!!.fines?.filterIsInstance<MyFineInfo>()?.filterTo(fines!!) { it.isGis }
    }

    private fun addGisFinesFromDriver() {
        fines!!.addAll(driverDocInfoFineList!!.fines.filterIsInstance<MyFineInfo>())
    }

    /**
     * Unlike the driver reload there is no null guard here; carDocs is passed as is to syncList.
     */
    private fun reloadCarDocs() {
        // The found flag is cleared so the observer ignores the old finished list and waits for
        // the synced one.
        checkInProgress = true
        cancelPendingRunnable()
        carDocFound = false
        showProgress()
        FinesHelper.getInstance(applicationContext)
            .syncList(carDocs, false)
    }

    override fun getMetadata(): HashMap<Long, String>? {
        return fineCache
    }

    /**
     * Replaces any scheduled car poll with one that polls this list, on the default timer.
     */
    private fun processCarDocs(docs: DocInfoFinesList) {
        cancelPendingRunnable()
        pendingRunnable = (Runnable {
            FinesHelper.getInstance(
                applicationContext
            )
                .pollAsync(docs, false)
        })
        scheduleDefaultTimer(docs)
    }

    /**
     * Returns without touching progress or flags when there is no driver list, so car-only screens
     * never start a driver sync.
     */
    private fun reloadDriverDocs() {
        if (driverDocInfoFineList == null) {
            return
        }
        checkInProgress = true
        cancelRunnable(pendingDriverAction)
        driverDocFound = false
        showProgress()
        FinesHelper.getInstance(applicationContext)
            .syncList(driverDocInfoFineList, false)
    }

    private fun processDriverDocs(docs: DocInfoFinesList) {
        cancelRunnable(pendingDriverAction)
        val r = Runnable {
            FinesHelper.getInstance(
                applicationContext
            )
                .pollAsync(docs, false)
        }
        pendingDriverAction = r
        scheduleTimer(docs, r)
    }

    /**
     * True exactly when the car info holds a non-empty driver license; the name does not match
     * what it checks.
     */
    private fun hasCarNumber(): Boolean {
        return !StringUtils.isEmpty(extra.driverLicense)
    }

    /**
     * Runs only until the first successful build. Status 4 on either list shows the tech-works
     * screen and stops. Otherwise fines are rebuilt from scratch, and the error text is taken from
     * the car list first, then the driver list. docNumber holds that text, so an empty docNumber
     * means success.
     */
    private fun updateFinesList() {
        val car = extra
        if (!finesLoaded) {
            if (carDocs?.status == 4) {
                showTechWorks()
                return
            }
            if (driverDocInfoFineList?.status == 4) {
                showTechWorks()
                return
            }
            fines = java.util.ArrayList()
            // A retry is offered only in car-only mode when the car check result counts as
            // blocking. carDocs must be non-null here, which the observer ensures before calling.
            val showRetry = listMode == 1 &&
                FinesHelper.hasBlockingError(carDocs!!.checkResult, carDocs)
            // Holds the car list's error text, falling back to its check message when a retry is
            // offered; despite the name, it is not the car make.
            var brand: String? = ""
            if (carDocs != null) {
                brand = carDocs?.error
                if (StringUtils.isEmpty(brand) && showRetry) {
                    brand = carDocs?.checkMessage
                }
                if (!StringUtils.isEmpty(brand)) {
                    lastErrorCode = carDocs!!.checkResult
                    ArticleStorage.logCheckError(lastErrorCode, brand)
                }
                addGisFinesFromCar()
            }
            var error = ""
            if (driverDocInfoFineList != null) {
                error = driverDocInfoFineList!!.error
                if (!StringUtils.isEmpty(error)) {
                    lastErrorCode = driverDocInfoFineList!!.checkResult
                    ArticleStorage.logCheckError(lastErrorCode, error)
                }
                addGisFinesFromDriver()
            }

            // Logs at most once per build, on the first fine that is not paid-accepted, is
            // incomplete and is not a toll-road fine.
            fines!!.find { !it.isPaidAccepted && FinesHelper.isIncomplete(applicationContext, it) && !it.isTollRoad }
                ?.let { ArticleStorage.onUnpaidFineFound() }

            // A car error replaces any driver error: with both set, only the car message is shown
            // and lastErrorCode keeps the driver code logged last.
            if (!StringUtils.isEmpty(brand)) {
                error = brand!!
            }
            docNumber = error

            // Metadata is rebuilt with the chosen error and merged fines; getMetadata and the
            // support screen read this cache.
            val cache = FineSupportHelper.fillMyFinesCarMetadata(
                brand, fines, car.brand, car.model, car.vin, car.driverLicense
            )
            fineCache = cache
            var retryTime = 0L
            // With a blocking error but at least one fine still marked NoMark, the error is
            // dropped and the list is shown with the car list's retry time instead of an error
            // screen.
            if (showRetry) {
                val retryFines = MyFinesUserData.filterByMark(
                    applicationContext, fines,
                    MyFinesUserData.Mark.NoMark
                )
                if (retryFines.size > 0) {
                    lastErrorCode = 0
                    docNumber = ""
                    retryTime = carDocs!!.retryTime
                }
            }
            rootLayout.visibility = View.VISIBLE

            if (StringUtils.isEmpty(docNumber)) {
                // The fragment is looked up by tag so an instance restored by the system is reused
                // and updated instead of being added twice.
                val fr = supportFragmentManager.findFragmentByTag("MyFinesListTabFragment")
                if (fr == null) {
                    if (fines != null && fines!!.size > 0) {
                        ArticleStorage.logEvent(applicationContext, "Штрафы на авто")
                    }
                    finesListFragment = MyFinesListTabFragment.newInstance(
                        fines, extraDocInfo.index != -1, false, false,
                        fineDocs, car.fsspCheck, retryTime
                    )
                    supportFragmentManager.beginTransaction()
                        .replace(R.id.rootLayout, finesListFragment!!, "MyFinesListTabFragment")
                        .commit()
                } else {
                    finesListFragment = fr as MyFinesListTabFragment?
                    if (nameIsChanged || (!StringUtils.isEmpty(newCarNumber) && !StringUtils.isEmpty(newCarRegion))) {
                        finesListFragment!!.updateDocInfoFines(fineDocs)
                    }
                    finesListFragment!!.updateFines(fines, checkInProgress, retryTime)
                }
                hideProgress()
                markLoaded()
                return
            }
            // Reached with docNumber non-empty; finesLoaded stays false.
            showServiceError()
        }
    }

    private fun markLoaded() {
        finesLoaded = true
    }

    fun hideProgress() {
        loadingOfferLayout.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Back handling is registered before the layout is set; the handler calls onBackAction.
        registerBackHandler()

        Logger.d("MyFinesCarListActivity", "Open")
        setContentView(R.layout.activity_my_fines_gis)
        isTestBuild = MyApplication.isTest()

        ArticleStorage.prepare(applicationContext)
        ArticleStorage.bindActivity(this)
        val car = extra

        // A non-empty driver license switches the screen to mode 2, where the observer also waits
        // for the driver list.
        val isRegistered = !StringUtils.isEmpty(car.driverLicense)
        if (isRegistered) {
            listMode = 2
        } else {
            listMode = 1
        }

        // The stored car at extra.index supplies the insurance fields and, when needed, fallback
        // values for brand and model.
        val carItem = MyFinesUserData.loadCar(applicationContext, extra.index)
        extra.certificate = carItem.osagoDate
        extra.flagged = carItem.isOsagoShow

        // Fallback values are used only when a VIN exists and brand or model is missing; if either
        // stored value is empty, both are cleared so they stay set or unset as a pair.
        if (extra.vin != null && (extra.brand == null || extra.model == null)) {
            extra.brand = carItem.carId
            extra.model = carItem.regionId
            if (extra.brand == "" || extra.model == "") {
                extra.brand = null
                extra.model = null
            }
        }
        if (savedInstanceState != null) {
            forceBackNavigation = savedInstanceState.getBoolean("force_back_navigation", false)
            nameIsChanged = savedInstanceState.getBoolean("name_is_changed", false)
            newCarName = savedInstanceState.getString("new_car_name")
            newCarNumber = savedInstanceState.getString("new_car_number")
            newCarRegion = savedInstanceState.getString("new_car_region")
            // A number and region from an earlier CarNumberChangedEvent win over the stored
            // values, so the restored screen shows the changed registration.
            if (!StringUtils.isEmpty(newCarNumber) && !StringUtils.isEmpty(newCarRegion)) {
                extra.brand = newCarNumber
                extra.model = newCarRegion
            }
        }

        // Seeded with an empty error and no fines so the support button has metadata before any
        // list arrives.
        val cache = FineSupportHelper.fillMyFinesCarMetadata(
            "", ArrayList<MyFineInfo>(), extra.brand,
            extra.model, extra.vin, extra.driverLicense
        )
        fineCache = cache

        if (StringUtils.isEmpty(extra.number)) extra.number = carItem.name

        updateTitle(isRegistered)

        afterViews()
    }

    override fun onDestroy() {
        // Only the driver poll is cancelled here; the car poll sits in the inherited
        // pendingRunnable.
        cancelRunnable(pendingDriverAction)
        super.onDestroy()
    }

    /**
     * Copies the new number and region into brand and model. If the car has no custom name, the
     * doc name becomes "number region", for example "A1 77" for number A1 and region 77. The
     * metadata key and the stored car details are updated to the same values.
     */
    fun onEvent(changeRegNumMessage: CarNumberChangedEvent) {
        newCarNumber = changeRegNumMessage.number
        newCarRegion = changeRegNumMessage.region

        extra.brand = newCarNumber
        extra.model = newCarRegion
        if (StringUtils.isEmpty(extra.number) ||
            PluralUtils.isDefaultCarName(applicationContext, extra.number)
        ) {
            val number =
                "${extra.brand} ${extra.model}"

            showDocName(number)
        }
        refreshCarFragment()
        FineSupportHelper.putFineDetailsKey(
            fineCache, changeRegNumMessage.number, changeRegNumMessage.region,
            extra.vin
        )

        MyFinesUserData.updateCarDetails(
            applicationContext, extra.index,
            extra.brand, extra.model, extra.vin
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Same first-stage rule as back, but without the name condition. If showing the dialog
            // throws IllegalStateException, the stack trace is printed and the flag is still set,
            // so the next tap navigates up.
            if (extra.isRegistered && !forceBackNavigation) {
                try {
                    showDocDialog(1)
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                }
                forceBackNavigation = true
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Keys match those read in onCreate; the lists and found flags are not saved and are rebuilt
     * from the observer.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("force_back_navigation", forceBackNavigation)
        outState.putBoolean("name_is_changed", nameIsChanged)
        outState.putString("new_car_name", newCarName)
        outState.putString("new_car_number", newCarNumber)
        outState.putString("new_car_region", newCarRegion)
    }

    /**
     * The type strings "2" for car and "1" for driver are the same ones the observer and findList
     * use to match lists.
     */
    private fun buildFinesDocList() {
        val car = extra
        fineDocs.clear()
        fineDocs.add(
            DocInfoFines(
                "2", car.vin,
                car.number, "", car.brand, car.model,
                car.flagged, car.osagoAddDate, car.certificate, car.index
            )
        )
        if (hasCarNumber()) {
            fineDocs.add(
                DocInfoFines(
                    "1",
                    car.driverLicense, MyFinesUserData.getDriverNameByLicense(applicationContext, car.driverLicense), "", "", "", false, 0L, ""
                )
            )
        }
    }

    fun isCarFinesScreen(): Boolean {
        return true
    }

    /**
     * Title precedence: the all-documents string when a license exists, then a custom car name,
     * then "brand model", then the formatted VIN, and otherwise the all-documents string again.
     */
    private fun updateTitle(isRegistered: Boolean) {
        val car = extra
        val title = if (isRegistered) {
            getString(R.string.my_fines_all_docs)
        } else if (!PluralUtils.isDefaultCarName(applicationContext, car.number)) {
            car.number!!
        } else if (!StringUtils.isEmpty(car.brand) && !StringUtils.isEmpty(car.model)) {
            "${car.brand} ${car.model}"
        } else if (!StringUtils.isEmpty(car.vin)) {
            getString(
                R.string.my_fines_sts_info_small,
                PluralUtils.formatDocumentNumber(applicationContext, car.vin)
            )
        } else
            getString(R.string.my_fines_all_docs)

        showDocName(title)
    }

    /**
     * A registered car with an unchanged name gets dialog type 3; anything else opens the driver
     * fines request, which also finishes this screen.
     */
    private fun handleUnchangedName() {
        if (extra.isRegistered && !nameIsChanged) {
            showDocDialog(3)
        } else {
            openDriverFinesRequest(this)
        }
    }

    private fun showProgress() {
        loadingOfferLayout.visibility = View.VISIBLE
    }

    /**
     * An empty docNumber becomes the service-unavailable text. That text and the
     * server-unavailable text get their own network titles; any other text is shown as the
     * description. The server case passes -78 instead of lastErrorCode.
     */
    private fun showServiceError() {
        if (StringUtils.isEmpty(docNumber)) {
            docNumber = getString(R.string.service_unavailable)
        }
        hideProgress()
        error.visibility = View.VISIBLE
        dismissDialogs()
        if (docNumber == getString(R.string.service_unavailable)) {
            showErrorState(
                error,
                getString(R.string.NetworkMistakeTitle),
                getString(R.string.NetworkMistakeDescCommon), lastErrorCode
            )
        } else if (docNumber == getString(R.string.server_unavailable)) {
            showErrorState(
                error,
                getString(R.string.NetworkMistakeTitleNet),
                getString(R.string.NetworkMistakeDescNet),
                -78
            )
        } else {
            showErrorState(
                error, getString(R.string.NetworkMistakeTitle),
                docNumber, lastErrorCode
            )
        }
    }

    /**
     * backOnly is passed to the dialog unchanged (1 from back and up, 3 from handleUnchangedName).
     * Types are 0 for car only, 2 for car plus driver, and 1 for car plus driver after a rename.
     * The car index is left unset after a rename, and extra.year is the driver list index, as in
     * afterViews.
     */
    private fun showDocDialog(backOnly: Int) {
        val car = extra
        if (!car.isRegistered) return
        val item = DocItemForDialog()
        if (hasCarNumber()) {
            if (nameIsChanged) {
                // Car + driver (renamed)
                item.type = 1
            } else {
                // Car + driver
                item.type = 2
            }
        } else {
            // Car only
            item.type = 0
        }
        if (!nameIsChanged) {
            item.carIndex = car.index
        }
        item.driverIndex = car.year
        BottomDialogDocName.show(this, item, backOnly)
    }

    /**
     * The list and error views are hidden, and the frame's OK button runs the same back logic as
     * the system back press.
     */
    fun showTechWorks() {
        error.visibility = View.GONE
        hideProgress()
        rootLayout.visibility = View.GONE
        techWorksFrame.visibility = View.VISIBLE
        techWorksFrame.findViewById<View>(R.id.btnOk)
            .setOnClickListener { onBackAction() }
        showTechWorkText()
    }

    /**
     * Does nothing before the fragment exists; updateFinesList passes the current fineDocs when it
     * creates the fragment.
     */
    private fun refreshCarFragment() {
        if (finesListFragment != null) {
            buildFinesDocList()
            finesListFragment!!.updateDocInfoFines(fineDocs)
        }
    }

    override fun afterViews() {
        super.afterViews()

        // A refresh is requested only on a fresh start for an active document, not after the
        // screen is restored.
        if (!restored && extraDocInfo.isActive) {
            finesHelper.refreshList(
                "2",
                extra.index
            )
        }
        cancelNotification()
        // A saved new name is applied before the title and the document list are built.
        if (!StringUtils.isEmpty(newCarName)) {
            extra.number = newCarName
        }
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        showDocName(docName)
        buildFinesDocList()
        showProgress()
        val holder = FinesHelper.getInstance(applicationContext)
            .finesHolder
        // Every holder update is scanned in order. Finished lists set the found flags, and pending
        // ones schedule polls. The loop stops at the first item where both flags are true, so
        // items after it in that update are skipped.
        holder.observe(this@MyFinesCarListActivity2) { v ->
            if (v != null) {
                for (item in v) {
                    // The car is matched by index, or by VIN in the list's number when the index
                    // is -1.
                    val hasCarChecked = "2" == item.type &&
                            if (extra.index != -1) {
                                extra.index == item.index
                            } else {
                                extra.vin == item.number
                            }
                    if (hasCarChecked) {
                        if (item.isFinished) {
                            carDocFound = true
                            carDocs = item
                        } else {
                            if (item.isPending) {
                                processCarDocs(item)
                            }
                        }
                    }
                    if (listMode == 2) {
                        val hasDriverChecked =
                            "1" == item.type &&
                                extra.driverLicense == item.number
                        if (hasDriverChecked) {
                            if (item.isFinished) {
                                driverDocFound = true
                                driverDocInfoFineList = item
                            } else {
                                if (item.isPending) {
                                    processDriverDocs(item)
                                }
                            }
                        }
                    } else {
                        driverDocFound = true
                    }
                    // The list is shown only once every needed document has a result
                    if (carDocFound && driverDocFound) {
                        if (carDocs != null) {
                            updateFinesList()
                        } else {
                            docNumber = getString(R.string.service_unavailable)
                            showServiceError()
                        }
                        break
                    }
                }
            }
        }
        setResult(Activity.RESULT_OK)
        // Test builds skip the initial lookup and sync and rely on the observer alone.
        if (!isTestBuild) {
            carDocs = finesHelper.findList(
                "2",
                extra.index
            )
            // A syncable list with an expire time is polled on a timer; without one, it is synced
            // now.
            if (isDocSyncable(carDocs!!)) {
                if (carDocs!!.hasExpireTime()) {
                    processCarDocs(carDocs!!)
                } else {
                    cancelPendingRunnable()
                    reloadCarDocs()
                }
            }
            // A year of -1 means no driver list is looked up, so reloadDriverDocs stays a no-op.
            if (extra.year != -1) {
                driverDocInfoFineList = finesHelper.findList(
                    "1",
                    extra.year
                )
                if (isDocSyncable(driverDocInfoFineList!!)) {
                    if (driverDocInfoFineList!!.hasExpireTime()) {
                        processDriverDocs(driverDocInfoFineList!!)
                    } else {
                        cancelRunnable(pendingDriverAction)
                        reloadDriverDocs()
                    }
                }
            }
        }

        // The loading text is specific only without a driver license: a custom name, then "brand
        // model", then the VIN, and otherwise the generic documents text.
        var pending = getString(R.string.my_fines_loading_docs)
        var docInfo: String? = ""
        if (StringUtils.isEmpty(extra.driverLicense)) {
            if (PluralUtils.isDefaultCarName(applicationContext, extra.number)) {
                if (!StringUtils.isEmpty(extra.brand) && !StringUtils.isEmpty(extra.model)) {
                    docInfo = "${extra.brand} ${extra.model}"
                    pending = getString(R.string.my_fines_loading_auto, docInfo)
                } else if (StringUtils.isEmpty(extra.vin)) {
                    pending = getString(R.string.my_fines_loading_docs)
                } else {
                    docInfo = extra.vin
                    pending = getString(R.string.my_fines_loading_sts, docInfo)
                }
            } else {
                docInfo = extra.number
                pending = getString(R.string.my_fines_loading_auto, docInfo)
            }
        }
        setupLoadingView(
            loadingOfferLayout, docInfo, pending
        )
        findViewById<View>(R.id.support).setOnClickListener {
            ActivitySupportQuestions.start(
                this, 1,
                "Список штрафов авто (и ВУ)", fineCache, null, null, null
            )
        }
        btnReload.setOnClickListener {
            val reloadBtnText = btnReload.text.toString()
            // The button text decides the action: the change text leaves for the car list; any
            // other text clears the error and re-syncs pending lists.
            if (reloadBtnText == getString(R.string.CommonChange)) {
                MyFinesListTabFragment.openCarListRequest(this)
                finish()
            } else {
                error.visibility = View.GONE
                docNumber = ""
                lastErrorCode = 0
                if (isDocPending(carDocs!!)) {
                    reloadCarDocs()
                    val viewModelFines =
                        roadFinesViewModel
                    val paidFinesAnswer: PaidFinesAnswer? =
                        viewModelFines.answerState.value
                    // A new paid-fines check is started only when the current answer has status
                    // -1; the answer must already be set.
                    if (paidFinesAnswer!!.status == -1) {
                        viewModelFines.startFinesCheck(fineDocs, true, true)
                    }
                }
                if (driverDocInfoFineList != null && isDocPending(driverDocInfoFineList!!)) {
                    reloadDriverDocs()
                }
            }
        }
        // Starts the fines check for the documents built above, each time the views are set up.
        roadFinesViewModel.startFinesCheck(fineDocs, true, false)
    }

    companion object Launcher {

        /**
         * The car info goes under "new_car_name", the key the lazy extra reads; the document info
         * goes under "doc_info".
         */
        fun createIntent(context: Context, extraFineCarInfo: ExtraFineCarInfo, extraFineDocInfo: ExtraFineDocInfo): Intent {
            val intent = Intent(context, MyFinesCarListActivity2::class.java)
            intent.putExtra("new_car_name", extraFineCarInfo)
            intent.putExtra("doc_info", extraFineDocInfo)
            return intent
        }

        /** Opens the list with no document preselected. */
        @JvmStatic
        fun start(context: Context) = start(context, ExtraFineDocInfo(), ExtraFineCarInfo())

        /**
         * Takes the document info before the car info, the reverse of createIntent.
         */
        fun start(context: Context, extraFineDocInfo: ExtraFineDocInfo, extraFineCarInfo: ExtraFineCarInfo) {
            val intent =
                createIntent(context, extraFineCarInfo, extraFineDocInfo)
            context.startActivity(intent)
        }

        @JvmStatic
        fun openDriverFinesRequest(activity: Activity) {
            ActivityFinesRequestDriver.start(activity,
                ExtraDriverFinesRequest(title = "Нет штрафов")
            )
            activity.finish()
        }
    }
}
