/*
 * Shows the fines found for one driver, taken from the "driver_info" intent extra. onCreate seeds
 * the metadata cache, restores saved flags and calls afterViews. afterViews wires the toolbar,
 * loading view and buttons, observes the shared fines holder and, outside demo mode, starts a sync
 * through fetchFines. The holder's matching list goes to setDocInfo, which either schedules
 * another fetch while the list is unfinished or calls showFines to pick between the tech-works
 * screen, an error state and the list fragment. Back and up first offer a naming dialog for an
 * active driver, and a name returned through resultLauncherChangeDoc updates the title and the
 * fragment header.
 */
package org.fenromex.ui.activity.fines

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts

import app.core.ArticleStorage as AnalyticsHelper
import app.core.FineSupportHelper
import app.core.FinesHelper
import app.core.IntentExtrasReader
import app.core.Logger
import app.core.FinesMetadataProvider as MetadataProvider
import app.core.StringUtils
import app.core.TextHelper

import org.fenromex.MyApplication
import org.fenromex.R
import org.fenromex.data.MyFinesUserData
import org.fenromex.data.extra.ExtraAutoFinesRequest
import org.fenromex.data.extra.ExtraFineDocInfo
import org.fenromex.data.extra.ExtraFineDriverInfo
import org.fenromex.data.items.fine.MyFineInfo
import org.fenromex.data.items.DocItemForDialog
import org.fenromex.data.items.doc_info.DocInfoFines
import org.fenromex.data.items.doc_info.DocInfoFinesList
import org.fenromex.ui.activity.ActivitySupportQuestions
import org.fenromex.ui.dialogs.BottomDialogDocName
import org.fenromex.ui.dialogs.DialogFinesCheckWait
import org.fenromex.ui.fragments.MyFinesListTabFragment
import main.java.org.fenromex.ui.ActivityFinesRequestAuto

/**
 * Список штрафов на конкретного водителя.
 */
class MyFinesDriverListActivity : ActivityFinesAbstract(), MetadataProvider {
    /**
     * Set once the naming dialog has been offered on back or up, so the next press goes to
     * confirmExit; kept across recreation by onSaveInstanceState.
     */
    private var forceBackNavigation: Boolean = false
    /**
     * Read lazily on first access, so the same instance is returned afterwards and later edits to
     * code last for the activity's lifetime; the !! makes any access throw when the extra is
     * absent.
     */
    val extra: ExtraFineDriverInfo by lazy {
        IntentExtrasReader.getParcelableCompat(intent, "driver_info", ExtraFineDriverInfo::class.java)!!
    }

    /**
     * A name returned by the rename screen; when non-empty, afterViews prefers it over both the
     * intent name and the stored name.
     */
    private var newDriverName: String? = null
    /**
     * Once true, onBackAction and startDriverEdit skip the naming dialog, and showFines refreshes
     * the header of a reused fragment.
     */
    private var nameIsChanged = false

    /**
     * Error code of the last result, passed to showErrorState and analytics; zeroed on retry and
     * when a blocking error is overridden.
     */
    private var serviceErrorCode = 0
    /**
     * Becomes true only after the list is shown without error; from then on setDocInfo ignores
     * further holder emissions.
     */
    private var listLoaded = false
    private var docInfo: DocInfoFinesList? = null
    private var isDemo = false

    /**
     * Returns fineCache, which onCreate seeds and showFines rebuilds after each result, so callers
     * see the metadata of the latest load.
     */
    override fun getMetadata(): HashMap<Long, String> = fineCache

    /** The driver info under the name the fines list fragment reads it by. */
    val driverInfo: ExtraFineDriverInfo
        get() = extra

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerBackHandler()
        Logger.d("MyFinesDriverListActivity", "Open")
        setContentView(R.layout.activity_my_fines_gis)
        isDemo = MyApplication.isDemoMode()
        AnalyticsHelper.reportFinesOpened(applicationContext)
        AnalyticsHelper.reportActivityOpened(this)

        // Starting metadata with empty error texts, no fines and only the licence number;
        // showFines replaces it.
        val pam = FineSupportHelper.fillMyFinesDriverMetadata(
            "",
            "",
            ArrayList(),
            extra.driverLicense
        )

        fineCache = pam

        // Состояние восстанавливается до afterViews(), чтобы там учитывалось новое имя водителя
        savedInstanceState?.let {
            forceBackNavigation = it.getBoolean("force_back_navigation")
            nameIsChanged = it.getBoolean("name_is_changed")
            newDriverName = it.getString("new_driver_name")
        }

        afterViews()
    }

    override fun afterViews() {
        super.afterViews()

        if (!restored && extraDocInfo.isActive) {
            // При восстановлении activity слушатель уже добавлен
            finesHelper.refreshList("1", extra.rank)
        }

        // Убираем сообщение, если оно есть, от открытия списка
        cancelNotification()

        // Если имя водителя не задано, берём его из сохранённых данных водителя
        if (StringUtils.isEmpty(extra.code)) {
            extra.code = MyFinesUserData.loadDriver(applicationContext, extra.rank).name
        }

        // A saved or returned name wins over both earlier sources.
        if (!StringUtils.isEmpty(newDriverName)) {
            extra.code = newDriverName
        }

        // Runs after the name is settled because it derives docName from extra.code, which
        // showDocName displays next.
        updateTitle()

        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
        }
        showDocName(docName)

        val finesHolder = FinesHelper.getInstance(applicationContext).finesHolder

        // Only the first list of type "1" that matches the driver is used, and return@observe ends
        // the scan for that emission. With rank 2 the list with index 2 matches; with rank -1 the
        // list whose number equals the licence matches.
        finesHolder.observe(this) { fines ->
            fines?.forEach { tmpDocInfoFines ->
                if ("1" == tmpDocInfoFines.type) {
                    if (extra.rank != -1) {
                        //Для водителей с рангом проверяем по рангу
                        if (extra.rank == tmpDocInfoFines.index) {
                            setDocInfo(tmpDocInfoFines)
                            return@observe
                        }
                    } else {
                        //Для водителей без ранга проверяем по номеру удостоверения
                        if (extra.driverLicense == tmpDocInfoFines.number) {
                            setDocInfo(tmpDocInfoFines)
                            return@observe
                        }
                    }
                }
            }
        }

        // The caller receives RESULT_OK whatever the outcome of the load.
        this.setResult(android.app.Activity.RESULT_OK)

        if (!isDemo) {
            // Stored in the field so fetchFines can pass the same list to syncList.
            docInfo = finesHelper.findList("1", extra.rank)
            if (isDocSyncable(docInfo!!)) {
                // A queued retry is cancelled first so it cannot start a second sync alongside
                // this one.
                cancelPendingRunnable()
                fetchFines()
            }
        }

        // From here on, docInfo means this local string, not the field.
        var docInfo: String?
        var docName: String

        // Loading text choice: a custom name gives the driver text with that name; a default name
        // with a licence gives the licence text; with neither, the generic text is used and
        // docInfo is "".
        if (!TextHelper.isDefaultDriverName(applicationContext, extra.code)) {
            docInfo = extra.code
            docName = getString(R.string.my_fines_loading_driver, docInfo)
        } else {
            if (!StringUtils.isEmpty(extra.driverLicense)) {
                docInfo = extra.driverLicense
                docName = getString(R.string.my_fines_loading_vu, docInfo)
            } else {
                docName = getString(R.string.my_fines_loading_docs)
                docInfo = ""
            }
        }

        setupLoadingView(
            loadingOfferLayout, docInfo, docName
        )

        findViewById<View>(R.id.support).setOnClickListener {
            ActivitySupportQuestions.start(
                this,
                1,
                "Штрафы на водителя",
                fineCache,
                null,
                null,
                null
            )
        }

        btnReload.setOnClickListener {
            // The button's role is read from its label: the CommonChange label opens the driver
            // request and closes this screen; any other label retries.
            if (btnReload.text.toString() == getString(R.string.CommonChange)) {
                MyFinesListTabFragment.openDriverRequest(this)
                finish()
            } else {
                // Error text, code and view are cleared before fetching so the old error is not
                // left on screen during loading.
                number = ""
                serviceErrorCode = 0
                error.visibility = View.GONE
                fetchFines()
            }
        }
    }

    /**
     * Sets checkInProgress, which showFines passes to updateFines, asks the shared helper to sync
     * the current list and shows the loading view; the result arrives through the finesHolder
     * observer.
     */
    fun fetchFines() {
        checkInProgress = true
        FinesHelper.getInstance(applicationContext)
            .syncList(docInfo, false)
        loadingOfferLayout.visibility = View.VISIBLE
    }

    fun showFines() {
        loadingOfferLayout.visibility = View.GONE

        // Stays 0 unless a blocking error is overridden below; passed on to the fragment.
        var retryTime: Long = 0

        // Статус 4: вместо списка показываем экран технических работ
        if (docInfo!!.status == 4) {
            rootLayout.visibility = View.VISIBLE
            showEmptyState()
        } else {
            docInfo?.let {
                // gisError is used first; connectionError only fills number when gisError is
                // empty. For example, an empty gisError and a non-null connectionError give number
                // = connectionError.
                number = it.gisError
                serviceErrorCode = it.checkResult

                if (it.connectionError != null && StringUtils.isEmpty(number)) {
                    number = it.connectionError
                }

                if (!StringUtils.isEmpty(number)) {
                    AnalyticsHelper.reportFinesError(
                        serviceErrorCode,
                        number
                    )
                }

                @Suppress("UNCHECKED_CAST")
                fines = it.fines as ArrayList<MyFineInfo>

                // When the error is blocking but at least one fine has NoMark, the error is
                // dropped and the fines are shown with the result's retryTime instead of the error
                // view.
                if (FinesHelper.hasBlockingError(
                        serviceErrorCode,
                        it
                    )
                    && MyFinesUserData.filterByMark(applicationContext, fines, MyFinesUserData.Mark.NoMark).size > 0
                ) {
                    number = ""
                    serviceErrorCode = 0
                    retryTime = it.retryTime
                }

                // Built after the override, so a cleared error reaches the metadata as "".
                val pam = FineSupportHelper.fillMyFinesDriverMetadata(
                    number,
                    it.connectionError,
                    fines,
                    extra.driverLicense
                )
                // Кэш заполняется
                fineCache = pam

                // An empty number is the success path: the list is shown and listLoaded stops
                // further updates through setDocInfo.
                if (StringUtils.isEmpty(number)) {
                    rootLayout.visibility = View.VISIBLE
                    listLoaded = true

                    // A single header entry from the licence and current name; onPreCreate builds
                    // the same shape after a rename.
                    val docs = ArrayList<DocInfoFines>()
                    docs.add(
                        DocInfoFines(
                            "1",
                            extra.driverLicense,
                            extra.code,
                            "",
                            "",
                            "",
                            false,
                            0,
                            ""
                        )
                    )

                    val fnm = supportFragmentManager

                    // Looked up by tag so that, after recreation, the fragment restored by the
                    // FragmentManager is reused instead of a second one being added.
                    var frag = fnm.findFragmentByTag("MyFinesListTabFragment")
                    if (frag == null) {
                        finesListFragment =
                            MyFinesListTabFragment.newInstance(
                                fines,
                                extraDocInfo.index != -1,
                                true,
                                false,
                                docs,
                                false,
                                retryTime
                            )

                        fnm.beginTransaction().replace(
                            R.id.rootLayout, finesListFragment!!, "MyFinesListTabFragment"
                        ).commit()
                    } else {
                        // A reused fragment gets a new header only after a rename, then the fines,
                        // progress flag and retry time.
                        finesListFragment = frag as MyFinesListTabFragment?
                        //Поменяли имя водителя, на обновлении списка штрафов тоже подменяем видимую в заголовке инфу
                        if(nameIsChanged) {
                            finesListFragment!!.updateDocInfoFines(docs)
                        }
                        finesListFragment!!.updateFines(fines, checkInProgress, retryTime)
                    }

                    // Reported only when at least one fine was found.
                    if (fines != null && fines!!.isNotEmpty()) {
                        AnalyticsHelper.reportFinesFound(
                            applicationContext,
                            "Штрафы на водителя"
                        )
                    }
                } else {
                    // Any non-empty error text leads to the error view.
                    error.visibility = View.VISIBLE
                    showNetworkError()
                }
            }
        }
    }

    /**
     * Title rule: a non-default name is used as is; otherwise the formatted licence number;
     * otherwise the default text.
     */
    private fun updateTitle() {
        docName = if (!TextHelper.isDefaultDriverName(applicationContext, extra.code)) {
            extra.code!!
        } else if (!StringUtils.isEmpty(extra.driverLicense)) {
            //Есть номер водительского удостоверения
            getString(R.string.my_fines_driver_license_info_small, TextHelper.formatDocumentNumber(applicationContext, extra.driverLicense))
        } else {
            //Нет ни имени, ни номера удостоверения
            getString(R.string.my_fines_driver_default_name_start)
        }
    }

    override fun onPreCreate() {
        super.onPreCreate()
        // Registered here because the activity result API requires registration before the
        // activity is started.
        resultLauncherChangeDoc = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (isResultOk(result)) {
                // An OK result without a name closes this screen; with a name it is stored,
                // applied to the title and pushed to the fragment header if one exists.
                if (StringUtils.isEmpty(result.data?.getStringExtra("new_driver_name"))) {
                    finish()
                } else {
                    nameIsChanged = true
                    newDriverName = result.data!!.getStringExtra("new_driver_name")
                    extra.code = newDriverName
                    updateTitle()
                    showDocName(docName)
                    finesListFragment?.let {
                        //Обновляем имя водителя в списке
                        val docs = ArrayList<DocInfoFines>()
                        docs.add(
                            DocInfoFines(
                                "1",
                                extra.driverLicense,
                                extra.code,
                                "",
                                "",
                                "",
                                false,
                                0,
                                ""
                            )
                        )

                        it.updateDocInfoFines(docs)
                    }
                }
            }
        }
    }

    private fun setDocInfo(docInfo: DocInfoFinesList) {
        // Once the list has been shown, later emissions are ignored.
        if (listLoaded) {
            return
        }

        this.docInfo = docInfo

        //если обновления еще не выполнены, то откладываем показ списка штрафов
        if (!docInfo.isFinished) {
            loadingOfferLayout.visibility = View.VISIBLE
            error.visibility = View.GONE
            scheduleRefresh()
        } else {
            showFines()
        }
    }

    /**
     * While loading is visible, a wait dialog is shown instead of closing.
     */
    fun confirmExit() {
        if (isLoadingVisible) {
            DialogFinesCheckWait.show(this, "Проверка водителя")
        } else {
            finish()
        }
    }

    override fun onBackAction() {
        // An active driver who has not yet been offered the dialog and was not renamed gets dialog
        // type 1; if showing it throws IllegalStateException, the exit goes through confirmExit.
        if (extra.isActive && !forceBackNavigation && !nameIsChanged) {
            try {
                showDocNameDialog(1)
                forceBackNavigation = true
            } catch (e: IllegalStateException) {
                confirmExit()
            }
        } else {
            confirmExit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Unlike onBackAction, up does not check nameIsChanged and has no fallback; when
                // it does not consume the event, the superclass handles it.
                if (extra.isActive && !forceBackNavigation) {
                    showDocNameDialog(1)
                    forceBackNavigation = true

                    return true
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The three values are restored in onCreate before afterViews reads them.
        outState.putBoolean("force_back_navigation", forceBackNavigation)
        outState.putBoolean("name_is_changed", nameIsChanged)
        outState.putString("new_driver_name", newDriverName)
    }

    fun startDriverEdit() {
        // An active, unrenamed driver gets dialog type 2; otherwise the request screen opens and
        // this activity finishes.
        if (extra.isActive && !nameIsChanged) {
            showDocNameDialog(2)
        } else {
            openAutoFinesRequest(this)
        }
    }

    private fun showEmptyState() {
        loadingOfferLayout.visibility = View.GONE
        error.visibility = View.GONE
        rootLayout.visibility = View.GONE
        techWorksFrame.visibility = View.VISIBLE

        // The OK button goes through onBackAction, so the same exit rules apply.
        techWorksFrame.findViewById<View>(R.id.btnOk).setOnClickListener { onBackAction() }

        showTechWorkText()
    }

    private fun showDocNameDialog(dialogResult: Int) {
        // Does nothing for an inactive driver; otherwise passes the rank as driverIndex and the
        // caller's value as the dialog result.
        if (!extra.isActive) {
            return
        }

        BottomDialogDocName.show(
            this, DocItemForDialog(1, driverIndex = extra.rank), dialogResult
        )
    }

    private fun showNetworkError() {
        dismissDialogs()
        // An empty error text becomes service_unavailable, which picks the common title with
        // serviceErrorCode; server_unavailable picks the network texts with the fixed code -78;
        // any other text is shown as the description.
        if (StringUtils.isEmpty(number)) {
            number = getString(R.string.service_unavailable)
        }
        val docNumber = number
        if (docNumber == getString(R.string.service_unavailable)) {
            showErrorState(
                error,
                getString(R.string.NetworkMistakeTitle),
                getString(R.string.NetworkMistakeDescCommon),
                serviceErrorCode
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
                error,
                getString(R.string.NetworkMistakeTitle),
                number,
                serviceErrorCode
            )
        }
    }

    private fun scheduleRefresh() {
        // Only a pending list schedules a retry; otherwise nothing is scheduled and the loading
        // view stays. The runnable calls fetchFines and is handed to scheduleDefaultTimer with the
        // current list.
        if (docInfo!!.isPending) {
            cancelPendingRunnable()
            pendingRunnable = Runnable { this.fetchFines() }
            scheduleDefaultTimer(docInfo)
        }
    }

    companion object {
        /** Opens the list with no document preselected. */
        @JvmStatic
        fun start(context: Context) = start(context, ExtraFineDocInfo(), ExtraFineDriverInfo())

        fun start(context: Context, extraFineDocInfo: ExtraFineDocInfo, extraFineDriverInfo: ExtraFineDriverInfo) {
            val intent = createIntent(context, extraFineDriverInfo, extraFineDocInfo)
            context.startActivity(intent)
        }

        /**
         * The "driver_info" key must match the one the extra property reads, or any access to
         * extra throws.
         */
        fun createIntent(context: Context, extraFineDriverInfo: ExtraFineDriverInfo, extraFineDocInfo: ExtraFineDocInfo): Intent {
            val intent = Intent(context, MyFinesDriverListActivity::class.java)
            intent.putExtra("driver_info", extraFineDriverInfo)
            intent.putExtra("doc_info", extraFineDocInfo)
            return intent
        }

        @JvmStatic
        fun openAutoFinesRequest(activity: Activity) {
            ActivityFinesRequestAuto.start(
                activity, ExtraAutoFinesRequest(
                    from = "Нет штрафов"
                )
            )
            activity.finish()
        }
    }
}
