/*
 * Shows the traffic fines for one saved car, and also the fines on a driver's license when the
 * arguments carry one. onCreate merges the stored car record into extra and builds the support
 * metadata. afterViews observes the repository's finesHolder, seeds the state from cached lists
 * and starts the sync. Each emission updates carLoaded and driverLoaded, and pending statuses
 * schedule polls. Once both flags are set, processFinesList merges the fines, picks one error and
 * shows either the error state or a child FinesListFragment. For a registered car, back and home
 * first open a document-name dialog.
 */
package org.fenromex.ui.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Observer
import org.fenromex.R
import org.fenromex.MyApplication
import app.core.FinesHelper as MyFinesRepository
import org.fenromex.data.MyFinesUserData
import app.core.CarNumberChangedEvent as ChangeRegNumMessage
import org.fenromex.data.extra.ExtraDriverFinesRequest
import org.fenromex.data.extra.ExtraFineCarInfo
import org.fenromex.data.extra.ExtraFineDocInfo
import org.fenromex.data.items.DocItemForDialog
import org.fenromex.data.items.doc_info.DocInfoFines
import org.fenromex.data.items.doc_info.DocInfoFinesList
import org.fenromex.ui.activity.ActivitySupportQuestions
import org.fenromex.ui.activity.AnalyticsActivity
import org.fenromex.ui.activity.fines.ActivityFinesList
import org.fenromex.ui.activity.fines.ActivityFinesRequestDriver
import org.fenromex.ui.dialogs.BottomDialogDocName
import org.fenromex.ui.dialogs.DialogFinesCheckWait
import app.core.ResourceUtils as BundleHelper
import app.core.TextHelper as DocFormatter
import org.fenromex.data.items.fine.MyFineInfo
import app.core.FineSupportHelper as FineMetadataBuilder
import app.core.FinesMetadataProvider as FineMetadataProvider
import common.FinesUtils
import app.core.Logger
import app.core.StringUtils

/**
 * Экран штрафов авто
 *
 * Показывает штрафы авто и, если указано водительское удостоверение, ещё штрафы по нему.
 */
class MyFinesCarListFragment : FragmentFinesAbstract(), FineMetadataProvider {
    /**
     * Set once the document-name dialog has been shown, so the next back or home press leaves. It
     * is saved and restored under "force_back_navigation".
     */
    var forceBackNavigation = false
    /**
     * The checkResult of the document whose error was recorded last, passed to showErrorState. It
     * is reset to 0 on reload and when the error is suppressed.
     */
    private var lastDocIndex = 0
    /**
     * The car and driver flags are set only when the observer sees a finished status.
     * processFinesList needs both, and loadCarDocs and loadDriverDocs clear them again.
     */
    private var carLoaded = false
    private var driverLoaded = false
    private var carDocInfo: DocInfoFinesList? = null
    private var driverDocInfoFineList: DocInfoFinesList? = null

    /**
     * Set only by markInitialized at the end of a successful processFinesList.
     */
    var initialized = false //Если список штрафов уже показан, то больше ничего не делаем
    /**
     * When true, the cache-seeding block in afterViews is skipped.
     */
    private var fromCache = false
    var driverNumberPresent = false
    private var listMode = 1 //1 — только авто, 2 — авто и ВУ

    /**
     * Read from the arguments on first access. The !! throws if "new_car_name" is absent. onCreate
     * mutates its fields, so later reads see the merged values.
     */
    val extra by lazy {
        val bundle = requireArguments()
        BundleHelper.getParcelable(
            bundle, "new_car_name", ExtraFineCarInfo::class.java
        )!!
    }
    /**
     * The document entries passed to startFinesCheck and FinesListFragment, rebuilt by
     * fillCarDocs.
     */
    private val fines = ArrayList<DocInfoFines>()
    /**
     * The pending driver poll. It is removed before rescheduling and in onDestroy.
     */
    private var timeoutTask: Runnable? = null

    private fun markInitialized() {
        initialized = true
    }

    private fun hideProgress() {
        loadingOfferLayout.visibility = View.GONE
    }

    /** Заполняем список документов авто и ВУ  */
    private fun fillCarDocs() {
        // Cleared first because fillCarDocs runs in both onCreate and afterViews, and without this
        // the entries would be duplicated.
        fines.clear()
        // Type "2" is the car document, the same code the observer matches statuses against.
        fines.add(
            DocInfoFines(
                "2",
                extra.vin,
                extra.number,
                "",
                extra.brand,
                extra.model,
                extra.flagged,
                extra.osagoAddDate,
                extra.certificate,
                extra.index
            )
        )
        // The type "1" driver entry is added only when a license number is present.
        if (hasDriverNumber()) {
            fines.add(
                DocInfoFines(
                    "1",
                    extra.driverLicense,
                    extra.driverLicenseDate,
                    "",
                    "",
                    "",
                    false,
                    0,
                    ""
                )
            )
        }
    }

    /**
     * The title picks the first match in order: license present, non-default car number, brand and
     * model, formatted vin, generic text. For example, a default number with brand "Lada" and
     * model "Vesta" gives "Lada Vesta".
     */
    private fun updateTitle(driverLicense: Boolean) {
        val docName: String = when {
            driverLicense -> {
                getString(R.string.my_fines_all_docs)
            }
            !DocFormatter.isDefaultCarName(applicationContext, extra.number) -> {
                extra.number!!
            }
            !StringUtils.isEmpty(extra.brand) && !StringUtils.isEmpty(extra.model) -> {
                extra.brand + " " + extra.model
            }
            !StringUtils.isEmpty(extra.vin) -> {
                val stsDoc = DocFormatter.formatDocumentNumber(applicationContext, extra.vin)
                getString(R.string.my_fines_sts_info_small, stsDoc)
            }
            else -> {
                getString(R.string.my_fines_all_docs)
            }
        }
        setDocumentName(docName)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs before the saved record is merged below, so these entries keep the pre-merge
        // values until afterViews refills them.
        fillCarDocs()
        Logger.d(TAG, "Open")
        fromCache = MyApplication.isFromCache()
        FinesUtils.prepareScreen(applicationContext)
        FinesUtils.setupActivity(animationActivity)
        // Uses the same empty check as hasDriverNumber, so listMode and the driver entry in fines
        // agree.
        driverNumberPresent = !StringUtils.isEmpty(extra.driverLicense)
        listMode = if (driverNumberPresent) {
            2
        } else {
            1
        }
        //Получаем сохранённый документ авто
        val adv = MyFinesUserData.loadCar(applicationContext, extra.index)

        //Заполняем дату ОСАГО и сведения о наличии
        extra.certificate = adv.osagoDate
        // Brand and model come from the saved carId and regionId only when vin is set and either
        // one is missing. If either saved value is empty, both become null, so the title and
        // loading text skip the brand-and-model branch.
        extra.flagged = adv.isOsagoShow
        if (extra.vin != null && (extra.brand == null || extra.model == null)) {
            extra.brand = adv.carId
            extra.model = adv.regionId
            if (extra.brand == "" || extra.model == "") {
                extra.brand = null
                extra.model = null
            }
        }

        // Restores the flag after recreation, so the dialog is not shown again.
        if (savedInstanceState != null) {
            forceBackNavigation = savedInstanceState.getBoolean("force_back_navigation")
        }

        //Сбрасываем метаданные
        map = FineMetadataBuilder.fillMyFinesCarMetadata(
            "",
            ArrayList(),
            extra.brand,
            extra.model,
            extra.vin,
            extra.driverLicense
        )
        // The number falls back to the saved name only when it is empty.
        if (StringUtils.isEmpty(extra.number)) {
            extra.number = adv.name
        }
    }

    override fun onDestroy() {
        // Drops the pending driver poll, so it cannot fire after the fragment is gone.
        removeCallbacks(timeoutTask)
        super.onDestroy()
    }

    /**
     * Stores the current brand, model and vin for the car at extra.index, then opens a fresh car
     * list for that index with the vin as sts.
     */
    fun onEvent(changeRegNumMessage: ChangeRegNumMessage) {
        MyFinesUserData.updateCarDetails(
            applicationContext,
            extra.index,
            extra.brand,
            extra.model,
            extra.vin
        )
        ActivityFinesList.startCar(
            requireActivity(),
            ExtraFineDocInfo(),
            ExtraFineCarInfo(extra.index, sts = extra.vin)
        )
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // For a registered car, the first home press opens the dialog in mode 1 and consumes the
        // event. The flag is set even if showing the dialog threw IllegalStateException.
        if (item.itemId == android.R.id.home && extra.isRegistered && !forceBackNavigation) {
            try {
                openDocDialog(1)
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
            forceBackNavigation = true
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("force_back_navigation", forceBackNavigation)
    }

    /**
     * Registered cars get the dialog in mode 3. Otherwise the driver request screen opens and the
     * host activity finishes.
     */
    fun openFinesRequest() {
        if (extra.isRegistered) {
            openDocDialog(3)
        } else {
            Factory.openDriverRequest(animationActivity)
        }
    }

    override fun initFragment() {
        super.initFragment()
        // Finishes the host when the launched document-change screen returns an OK result.
        resultLauncherChangeDoc =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
                if (animationActivity.isResultOk(result)) {
                    animationActivity.finish()
                }
            }
    }

    /**
     * Hides the list, the error and the progress and shows the tech-works frame instead.
     */
    override fun onFinesCheckWait() {
        super.onFinesCheckWait()
        error.visibility = View.GONE
        hideProgress()
        rootLayout.visibility = View.GONE
        techWorksFrame.visibility = View.VISIBLE
        showTechWorkText()
    }

    private fun showProgress() {
        loadingOfferLayout.visibility = View.VISIBLE
    }

    /**
     * An empty extraText becomes service_unavailable. The text then selects the title and
     * description, and only server_unavailable passes -78 instead of lastDocIndex.
     */
    private fun showNetworkError() {
        if (StringUtils.isEmpty(extraText)) {
            extraText = getString(R.string.service_unavailable)
        }

        hideProgress()
        error.visibility = View.VISIBLE
        showFinesCheckWaitDialog()
        if (extraText == getString(R.string.service_unavailable)) {
            showErrorState(
                error,
                getString(R.string.NetworkMistakeTitle),
                getString(R.string.NetworkMistakeDescCommon),
                lastDocIndex
            )
        } else if (extraText == getString(R.string.server_unavailable)) {
            showErrorState(
                error,
                getString(R.string.NetworkMistakeTitleNet),
                getString(R.string.NetworkMistakeDescNet),
                -78
            )
        } else {
            showErrorState(error, getString(R.string.NetworkMistakeTitle), extraText, lastDocIndex)
        }
    }

    override fun afterViews() {
        super.afterViews()
        updateTitle(driverNumberPresent)
        // The list is refreshed only on a fresh start, not after recreation, and only when
        // extraDocInfo reports a driver.
        if (!animationActivity.isRecreated() && extraDocInfo.hasDriver()) {
            finesHelper.refreshList("2", extra.index)
        }
        cancelRelatedNotification()
        setDocumentName(docName)

        //Заполняем документы и показываем загрузку
        fillCarDocs()
        // Progress stays visible until processFinesList or showNetworkError hides it.
        showProgress()
        // Every emission is scanned in full order. The callback returns at the first item after
        // which both flags are true.
        MyFinesRepository.getInstance(applicationContext).finesHolder.observe(viewLifecycleOwner, Observer { docs ->
            if (docs == null) {
                return@Observer
            }
            for (status in docs) {
                if ("2" == status.type) {
                    // The car status is matched by index, or by vin against the status number when
                    // the index is -1.
                    val isCurrentDoc = if (extra.index != -1) {
                        extra.index == status.index
                    } else {
                        extra.vin == status.number
                    }
                    if (isCurrentDoc) {
                        // A finished status is stored for processing. A pending one only schedules
                        // another poll.
                        if (status.isFinished) {
                            carLoaded = true
                            carDocInfo = status
                        } else if (status.isPending) {
                            onCarListReceived(status)
                        }
                    }
                }
                // With no license there is nothing to wait for, so any item marks the driver side
                // as loaded.
                if (listMode != 2) {
                    //Без ВУ ждать нечего
                    driverLoaded = true
                } else {
                    // The driver status is matched by license number only.
                    if ("1" == status.type
                            && extra.driverLicense == status.number) {
                        if (status.isFinished) {
                            driverLoaded = true
                            driverDocInfoFineList = status
                        } else if (status.isPending) {
                            onDriverListReceived(status)
                        }
                    }
                }
                // A missing car list at this point is shown as service_unavailable rather than as
                // an empty list.
                if (carLoaded && driverLoaded) {
                    if (carDocInfo != null) {
                        processFinesList()
                    } else {
                        //Какая-то несостыковка в пришедших данных
                        val error = getString(R.string.service_unavailable)
                        extraText = error
                        showNetworkError()
                    }
                    return@Observer
                }
            }
        })

        //И сначала показываем данные из кэша
        if (!fromCache) {
            // Cached lists are looked up by type and index and must exist because of the !!. A
            // list with an expire time schedules a poll, and one without starts a fresh sync.
            carDocInfo = finesHelper.findList("2", extra.index)
            if (canSyncDoc(carDocInfo!!)) {
                if (carDocInfo!!.hasExpireTime()) {
                    onCarListReceived(carDocInfo!!)
                } else {
                    removeUpdateCallbacks()
                    loadCarDocs()
                }
            }
            // The driver list is looked up under extra.year, the same value openDocDialog passes
            // as driverIndex.
            if (extra.year != -1) {
                driverDocInfoFineList = finesHelper.findList("1", extra.year)
                if (canSyncDoc(driverDocInfoFineList!!)) {
                    if (driverDocInfoFineList!!.hasExpireTime()) {
                        onDriverListReceived(driverDocInfoFineList!!)
                    } else {
                        removeCallbacks(timeoutTask)
                        loadDriverDocs()
                    }
                }
            }
        }

        //Заполняем сведения о запрашиваемых данных. Если есть ВУ, то одна строка-заголовок, иначе по номеру авто
        var docInfo: String? = ""
        // With no license and a default car number, brand and model are joined by a non-breaking
        // space so they stay on one line. With a license, docInfo stays "" and only the generic
        // title is shown.
        val loadingTitle = if (StringUtils.isEmpty(extra.driverLicense)) {
            if (DocFormatter.isDefaultCarName(applicationContext, extra.number)) {
                if (!StringUtils.isEmpty(extra.brand) && !StringUtils.isEmpty(extra.model)) {
                    docInfo = extra.brand + "\u00A0" + extra.model
                    getString(R.string.my_fines_loading_auto, docInfo)
                } else if (StringUtils.isEmpty(extra.vin)) {
                    getString(R.string.my_fines_loading_docs)
                } else {
                    docInfo = extra.vin
                    getString(R.string.my_fines_loading_sts, docInfo)
                }
            } else {
                docInfo = extra.number
                getString(R.string.my_fines_loading_auto, docInfo)
            }
        } else {
            getString(R.string.my_fines_loading_docs)
        }
        setupLoadingView(loadingOfferLayout, docInfo, loadingTitle)
        rootView.findViewById<View>(R.id.support).setOnClickListener { v -> onSupportClick(v) }
        btnReload.setOnClickListener { v -> onCarButtonClick(v) }
        // The initial check passes true, false. A retry from the reload button passes true, true.
        roadFinesViewModel.startFinesCheck(fines, true, false)
    }

    /**
     * Sends the current metadata map with the support request.
     */
    private fun onSupportClick(v: View) {
        ActivitySupportQuestions.start(
            animationActivity,
            1,
            "Список штрафов авто (и ВУ"
                    + ")",
            map,
            null,
            null,
            null
        )
    }

    /**
     * The button has two roles. Labelled CommonChange, it opens the auto fines and finishes.
     * Otherwise it retries by clearing the error and reloading each document whose status is done.
     */
    private fun onCarButtonClick(v: View) {
        if (btnReload.text
                .toString() == getString(R.string.CommonChange)
        ) {
            FinesListFragment.openAutoFinesFromCar(this)
            animationActivity.finish()
        } else {
            error.visibility = View.GONE
            extraText = ""
            lastDocIndex = 0
            if (isStatusDone(carDocInfo!!)) {
                loadCarDocs()
                // The fines check restarts only when the answer state status is -1.
                if (roadFinesViewModel.answerState.value.status == -1) {
                    roadFinesViewModel.startFinesCheck(fines, true, true)
                }
            }
            if (driverDocInfoFineList != null) {
                if (isStatusDone(driverDocInfoFineList!!)) {
                    loadDriverDocs()
                }
            }
        }
    }

    /** Загружает штрафы авто  */
    private fun loadCarDocs() {
        // Cancels the pending car poll and clears carLoaded, so the observer waits for a new
        // finished status before processing.
        loadingFlag = true
        removeUpdateCallbacks()
        carLoaded = false

        showProgress()
        MyFinesRepository.getInstance(applicationContext).syncList(carDocInfo, false)
    }

    /**
     * Replaces any pending car poll with one that polls this status, then hands the status to
     * refreshDocInfo.
     */
    private fun onCarListReceived(status: DocInfoFinesList) {
        removeUpdateCallbacks()
        updateRunnable = Runnable { this.saveCarList(status) }
        refreshDocInfo(status)
    }

    private fun saveCarList(doc: DocInfoFinesList) {
        MyFinesRepository.getInstance(applicationContext).pollAsync(doc, false)
    }

    /** Загружает штрафы ВУ  */
    private fun loadDriverDocs() {
        if (driverDocInfoFineList != null) {
            loadingFlag = true
            removeCallbacks(timeoutTask)
            driverLoaded = false
            showProgress()
            MyFinesRepository.getInstance(applicationContext).syncList(driverDocInfoFineList, false)
        }
    }

    /**
     * The driver side keeps its own runnable in timeoutTask and schedules it with
     * scheduleStatusCheck, separately from the car poll.
     */
    private fun onDriverListReceived(status: DocInfoFinesList) {
        removeCallbacks(timeoutTask)
        timeoutTask = Runnable { saveDriverList(status) }
        scheduleStatusCheck(status, timeoutTask!!)
    }

    private fun saveDriverList(info: DocInfoFinesList) {
        MyFinesRepository.getInstance(applicationContext).pollAsync(info, false)
    }

    /**
     * Only the car fines marked isGis are added. A null or empty list adds nothing.
     */
    private fun fillGisFines() {
        (carDocInfo!!.fines as ArrayList<MyFineInfo>?)?.takeIf { it.isNotEmpty() }?.forEach {
            if (it.isGis) {
                items!!.add(it)
            }
        }
    }

    /** Добавляет в список штрафов к отображению штрафы водителя  */
    private fun addDriverFines() {
        (driverDocInfoFineList!!.fines as ArrayList<MyFineInfo>?)?.let { items!!.addAll(it) }
    }

    /**
     * Собираем штрафы авто и ВУ, ошибки и метаданные, затем показываем список или ошибку.  */
    private fun processFinesList() {
        // Prevents repeated emissions from rebuilding a list that is already shown.
        if (initialized) {
            return
        }

        //Документ ещё проверяется, показываем ожидание
        if (carDocInfo != null && carDocInfo!!.status == 4
            || driverDocInfoFineList != null && driverDocInfoFineList!!.status == 4
        ) {
            // A status of 4 on either document shows the tech-works wait screen instead of a list.
            onFinesCheckWait()
            return
        }
        items = ArrayList()
        var isCurrentCarList = false
        // The blocking-error check runs only in car-only mode. With a license, isCurrentCarList
        // stays false.
        if (listMode == 1) {
            isCurrentCarList = MyFinesRepository.hasBlockingError(carDocInfo!!.checkResult, carDocInfo)
        }

        //Добавляем штрафы авто
        var carError: String? = ""
        if (carDocInfo != null) {
            carError = carDocInfo!!.error
            // The check message stands in as the car error only when there is no explicit error
            // and the check is blocking.
            if (StringUtils.isEmpty(carError) && isCurrentCarList) {
                carError = carDocInfo!!.checkMessage
            }
            // Records the error under the car's checkResult and remembers that index for the error
            // view.
            if (!StringUtils.isEmpty(carError)) {
                lastDocIndex = carDocInfo!!.checkResult
                FinesUtils.saveDocError(lastDocIndex, carError)
            }
            fillGisFines()
        }

        //Добавляем штрафы ВУ, если документ ВУ есть
        var driverError: String? = ""
        if (driverDocInfoFineList != null) {
            driverError = driverDocInfoFineList!!.error
            // A driver error overwrites the lastDocIndex set by the car branch.
            if (!StringUtils.isEmpty(driverError)) {
                lastDocIndex = driverDocInfoFineList!!.checkResult
                FinesUtils.saveDocError(lastDocIndex, driverError)
            }

            //Добавляем список ВУ к  штрафам
            addDriverFines()
        }
        // The unpaid hint is shown at most once, for the first fine that is neither accepted as
        // paid nor a toll road and is reported incomplete.
        for (info in items!!) {
            if (!info.isPaidAccepted && MyFinesRepository.isIncomplete(applicationContext, info)
                && !info.isTollRoad
            ) {
                FinesUtils.showUnpaidHint()
                break
            }
        }

        //Ошибка авто важнее ошибки ВУ
        if (!StringUtils.isEmpty(carError)) {
            // When both documents fail, the car's text is the one shown.
            driverError = carError
        }

        //Сохраняем текст ошибки и метаданные
        extraText = driverError ?: ""
        map = FineMetadataBuilder.fillMyFinesCarMetadata(
            carError,
            items,
            extra.brand,
            extra.model,
            extra.vin,
            extra.driverLicense
        )

        //Для текущего списка авто с неотмеченными штрафами ошибку не показываем
        var lastUpdateAdvert: Long = 0
        // A blocking car check with at least one unmarked fine suppresses the error. The car's
        // retryTime then goes to the list as lastUpdateAdvert.
        if (isCurrentCarList&& MyFinesUserData.filterByMark(
                applicationContext, items, MyFinesUserData.Mark.NoMark
            ).size > 0
        ) {
            lastDocIndex = 0
            extraText = ""
            lastUpdateAdvert = carDocInfo!!.retryTime
        }
        rootLayout.visibility = View.VISIBLE
        // This returns before markInitialized, so a later emission can run processFinesList again.
        if (!StringUtils.isEmpty(extraText)) {
            showNetworkError()
            return
        }
        applyCardToolbar()
        val fragmentManager = childFragmentManager
        // The child is looked up by tag so an existing list, for example after recreation, is not
        // replaced.
        val fragment = fragmentManager.findFragmentByTag("FinesListFragment")
        if (fragment == null) {
            if (items != null && items!!.size > 0) {
                FinesUtils.showToast(applicationContext, "Штрафы на авто")
            }
            // The second argument tells the list whether extraDocInfo has a document index. The
            // last one reads "go_to_road" from the arguments, defaulting to false.
            finesListFragment = (
                FinesListFragment.newInstance(
                    items,
                    extraDocInfo.docIndex != -1,
                    false,
                    false,
                    fines,
                    extra.fsspCheck,
                    lastUpdateAdvert,
                    requireArguments().getBoolean("go_to_road", false)
                )
            )
            showFinesListFragment(childFragmentManager)
        }
        hideProgress()

        markInitialized()
    }

    /**
     * Exposes the map built in onCreate and processFinesList to FineMetadataProvider callers.
     */
    override fun getMetadata(): HashMap<Long, String>? {
        return map
    }

    /**
     * The order is: the dialog once for registered cars, then the wait dialog while loading is
     * visible, else finish.
     */
    override fun onBackPressed() {
        if (extra.isRegistered && !forceBackNavigation) {
            openDocDialog(1)
            forceBackNavigation = true
        } else if (isLoadingVisible()) {
            DialogFinesCheckWait.show(animationActivity, "Проверка авто")
        } else {
            animationActivity.finish()
        }
    }

    /**
     * Does nothing for unregistered cars. The dialog type is 2 with a license and 0 without, and
     * the car and driver indexes come from extra.index and extra.year.
     */
    private fun openDocDialog(mode: Int) {
        if (!extra.isRegistered) {
            return
        }
        val docItem = DocItemForDialog()
        if (hasDriverNumber()) {
            docItem.type = 2
        } else {
            docItem.type = 0
        }
        docItem.carIndex = extra.index
        docItem.driverIndex = extra.year
        BottomDialogDocName.show(animationActivity, docItem, mode)
    }

    private fun hasDriverNumber(): Boolean {
        return !StringUtils.isEmpty(extra.driverLicense)
    }

    companion object Factory {
        private const val TAG = "MyFinesCarListActivity"

        /**
         * Passes the intent extras through as arguments, so the intent must carry "new_car_name".
         */
        fun newInstance(intent: Intent): MyFinesCarListFragment {
            val fragment = MyFinesCarListFragment()
            fragment.arguments = intent.extras
            return fragment
        }

        /**
         * Starts the driver fines request with a fixed source and closes the calling activity.
         */
        fun openDriverRequest(activity: Activity) {
            ActivityFinesRequestDriver.start(
                activity, ExtraDriverFinesRequest(
                    source = "Нет штрафов"
                )
            )
            activity.finish()
        }
    }
}
