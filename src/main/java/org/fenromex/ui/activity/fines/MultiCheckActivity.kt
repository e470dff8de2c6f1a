/*
 * Runs one fines check over every stored document and shows either a merged list of results, an
 * error screen or a technical-works screen. afterViews builds docInfoList from finesHolder, starts
 * the check through the view model and then observes finesHolder. Each time the holder changes,
 * its entries are scanned in order, and the scan settles the screen or schedules another sync.
 * checkedDocs collects finished documents across these updates. The inherited docNumber holds the
 * error text, and while it is non-empty it also stops the scan, until onRetryClick clears it.
 */
package org.fenromex.ui.activity.fines

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.core.ArticleStorage as AnalyticsHelper
import app.core.FinesMetadataProvider as FineParamsProvider
import app.core.FineSupportHelper
import app.core.FinesHelper
import app.core.Logger
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult as StartActivityForResultContract
import app.core.StringUtils
import org.fenromex.R
import org.fenromex.data.extra.ExtraFineDocInfo
import org.fenromex.data.items.doc_info.DocInfoFines
import org.fenromex.data.items.doc_info.DocInfoFinesList
import org.fenromex.data.items.fine.MyFineInfo
import org.fenromex.ui.activity.ActivitySupportQuestions
import org.fenromex.ui.dialogs.DialogFinesCheckWait
import org.fenromex.ui.fragments.MyFinesListTabFragment

class MultiCheckActivity : ActivityFinesAbstract(), FineParamsProvider {
    /**
     * Finished documents collected across finesHolder updates; showLoadedContent reads their
     * fines.
     */
    private var checkedDocs: ArrayList<DocInfoFinesList> = ArrayList()
    /**
     * Request list rebuilt by fillDocInfoList and handed to the view model and to a newly created
     * list fragment.
     */
    private val docInfoList: ArrayList<DocInfoFines> = ArrayList()
    /**
     * Set when showing the list fragment throws during showLoadedContent; onPostResume consumes
     * it.
     */
    private var pendingReload = false
    /**
     * checkResult of the document whose gis error is on screen; showErrorView shows and reports
     * it, and onRetryClick resets it to 0.
     */
    private var errorCode = 0

    override fun getMetadata(): java.util.HashMap<Long, String> = fineCache

    fun getCheckedDocs(): ArrayList<DocInfoFinesList> {
        return checkedDocs
    }

    override fun onPreCreate() {
        super.onPreCreate()
        // Activity result launchers must be registered before the activity reaches STARTED, so
        // registration happens in onPreCreate.
        resultLauncherChangeDoc = registerForActivityResult(
            StartActivityForResultContract()
        ) { result ->
            if (isResultOk(result)) {
                val dataString = result.data?.getStringExtra("new_car_name")
                // Only an OK result whose "new_car_name" extra counts as empty for StringUtils
                // closes the screen; an OK result carrying a name keeps it open.
                if (StringUtils.isEmpty(dataString)) {
                    finish()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_fines_gis)
        Logger.d("MultiCheckActivity", "Open")
        AnalyticsHelper.reportFinesFormShown(this)
        AnalyticsHelper.trackFinesCheckDays(applicationContext)
        afterViews()
    }

    override fun onPostResume() {
        super.onPostResume()
        // Retries the fragment display that failed earlier, passing false so a second failure does
        // not set pendingReload again.
        if (pendingReload) {
            showFinesListFragment(false)
            pendingReload = false
        }
    }

    override fun afterViews() {
        super.afterViews()
        // Running checks are cancelled only on a fresh start, not on a restored one, and only when
        // the passed document info is active.
        if (!restored && extraDocInfo.isActive) finesHelper.cancelChecks()
        cancelNotification()
        loadingOfferLayout.visibility = View.VISIBLE
        btnReload.setOnClickListener { onRetryClick() }
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        docName = getString(R.string.my_fines_all_docs)
        showDocName(docName)
        fillDocInfoList()
        roadFinesViewModel.startFinesCheck(docInfoList, true, false)
        finesHelper.syncNext(false)
        // Each pass stops at the first entry that decides the outcome: an unfinished entry, status
        // 4, an error, or the finished entry that completes the set. Entries after an unfinished
        // one are reached only on a later update.
        FinesHelper.getInstance(applicationContext).finesHolder.observe(this) { list ->
            if (list != null) {
                for (tmpDocInfoFines in list) {
                    // A non-empty docNumber means an error is already showing, so updates are
                    // ignored until a retry clears it.
                    if (!StringUtils.isEmpty(docNumber)) {
                        break
                    }
                    if (tmpDocInfoFines.isFinished) {
                        when (tmpDocInfoFines.status) {
                            4 -> {
                                showEmptyState()
                                break
                            }
                            else -> {
                                // Removing before adding keeps one entry per document under
                                // equals, so repeated updates for the same finished document do
                                // not inflate the count checked below.
                                checkedDocs.remove(tmpDocInfoFines)
                                checkedDocs.add(tmpDocInfoFines)
                                // A connection error is checked before a gis error; either text
                                // becomes docNumber, which showErrorView displays and passes to
                                // analytics.
                                if (!StringUtils.isEmpty(tmpDocInfoFines.connectionError)) {
                                    docNumber = tmpDocInfoFines.connectionError
                                    showErrorView()
                                    break
                                } else if (!StringUtils.isEmpty(tmpDocInfoFines.gisError)) {
                                    //ошибка
                                    docNumber = tmpDocInfoFines.gisError
                                    setErrorCode(tmpDocInfoFines.checkResult)
                                    showErrorView()
                                    break
                                } else if (checkedDocs.size == list.size) {
                                    // все документы проверены
                                    showLoadedContent()
                                    break
                                }
                            }
                        }
                    } else {
                        // A pending entry makes the timer retry the sync with syncNext(true). An
                        // unfinished entry that is not pending only ends the pass and waits for
                        // the next update.
                        if (tmpDocInfoFines.isPending) {
                            checkInProgress = true
                            cancelPendingRunnable()
                            pendingRunnable = Runnable { finesHelper.syncNext(true) }
                            scheduleDefaultTimer(tmpDocInfoFines)
                        }
                        break
                    }
                }
            }
        }
        findViewById<View>(R.id.support).setOnClickListener { onSupportClick() }
        setupLoadingView(loadingOfferLayout, "", getString(R.string.my_fines_loading_docs))
    }

    /**
     * finesHolder must already hold a value. Only types "2" and "1" are copied; empty or other
     * types are skipped. Type "1" entries get blank car, region and OSAGO fields.
     */
    fun fillDocInfoList() {
        docInfoList.clear()
        val allFines = FinesHelper.getInstance(applicationContext).finesHolder.value
        for (itemFines in allFines!!) {
            val docType = itemFines.type
            if (!StringUtils.isEmpty(itemFines.type)) {
                if (docType == "2") {
                    docInfoList.add(
                        DocInfoFines(
                            "2",
                            itemFines.number,
                            itemFines.name,
                            "", itemFines.carId, itemFines.regionId, itemFines.isOsagoShow,
                            itemFines.osagoAddDate, itemFines.osagoDate, itemFines.index
                        )
                    )
                } else if (docType == "1") {
                    docInfoList.add(
                        DocInfoFines(
                            "1", itemFines.number, itemFines.name, "", "",
                            "", false, 0, "", itemFines.index
                        )
                    )
                }
            }
        }
    }

    /**
     * Creates the list fragment once under its tag and afterwards only updates it. commit() throws
     * IllegalStateException after the state is saved; useLaunch decides whether that failure is
     * retried from onPostResume.
     */
    private fun showFinesListFragment(useLaunch: Boolean) {
        try {
            supportFragmentManager.findFragmentByTag("MyFinesListTabFragment").let { fragment ->
                if (fragment == null) {
                    // The second argument is true when the passed document info has an index other
                    // than -1.
                    finesListFragment = MyFinesListTabFragment.newInstance(
                        fines,
                        extraDocInfo.index != -1,
                        false,
                        true,
                        docInfoList,
                        false,
                        0L
                    )
                    supportFragmentManager.beginTransaction().replace(
                        R.id.rootLayout,
                        finesListFragment!!, "MyFinesListTabFragment"
                    ).commit()
                } else {
                    finesListFragment = fragment as MyFinesListTabFragment
                    // The existing fragment receives the current fines together with the
                    // checkInProgress flag.
                    finesListFragment?.updateFines(fines, checkInProgress, 0L)
                }
            }
        } catch (ex: Exception) {
            if (useLaunch) {
                pendingReload = true
            }
        }
    }

    fun setErrorCode(result: Int) {
        errorCode = result
    }

    private fun showErrorView() {
        // docNumber carries the error text here; when it is empty, the generic service_unavailable
        // text is used.
        if (StringUtils.isEmpty(docNumber)) docNumber = getString(R.string.service_unavailable)
        loadingOfferLayout.visibility = View.GONE
        rootLayout.visibility = View.GONE
        error.visibility = View.VISIBLE
        dismissDialogs()
        // service_unavailable gets the common network texts with errorCode. server_unavailable
        // gets the network texts with a fixed code instead of errorCode and is not reported to
        // analytics. Any other text is shown as the description itself.
        when (docNumber) {
            getString(R.string.service_unavailable) -> {
                showErrorState(
                    error,
                    getString(R.string.NetworkMistakeTitle),
                    getString(R.string.NetworkMistakeDescCommon),
                    errorCode
                )
                AnalyticsHelper.reportCheckError(errorCode, docNumber)
            }
            getString(R.string.server_unavailable) -> showErrorState(
                error,
                getString(R.string.NetworkMistakeTitleNet),
                getString(R.string.NetworkMistakeDescNet),
                -78
            )
            else -> {
                showErrorState(
                    error,
                    getString(R.string.NetworkMistakeTitle),
                    docNumber,
                    errorCode
                )
                AnalyticsHelper.reportCheckError(errorCode, docNumber)
            }
        }

        // Clearing fines means a later successful pass fills the list from scratch.
        fines?.clear()
    }

    /**
     * Merges the GIS fines of every checked document into fines. Fines sharing a decreeID are
     * added once, and fines without one are always added. For example, documents with decrees X, Y
     * and X give a list of X and Y.
     */
    private fun showLoadedContent() {
        error.visibility = View.GONE
        loadingOfferLayout.visibility = View.GONE
        rootLayout.visibility = View.VISIBLE
        val list = fines
        if (list != null) {
            for (itemFines in checkedDocs) {
                for (fineInfo in itemFines.fines.filterIsInstance<MyFineInfo>()) {
                    if (fineInfo.isGis) {
                        val decreeID = fineInfo.decreeID
                        if (!StringUtils.isEmpty(decreeID)) {
                            // штраф с тем же постановлением уже в списке
                            if (!list.any { decreeID == it.decreeID }) {
                                list.add(fineInfo)
                            }
                        } else {
                            list.add(fineInfo)
                        }
                    }
                }
            }
            // Analytics and the in-place fragment update run only when something was found. The
            // fragment is shown afterwards even when the list is empty.
            if (!list.isEmpty()) {
                AnalyticsHelper.reportFineCheckScreen(
                    applicationContext,
                    "Множественная проверка документов"
                )
                // Updating is skipped until the fragment's adapter exists; a new fragment gets
                // fines through newInstance instead.
                if (finesListFragment != null && finesListFragment!!.isAdapterInitialized()) {
                    finesListFragment?.updateFines(fines, true, 0L)
                }
            }
        }
        // No fragment transaction is started while the activity is finishing.
        if (!isFinishing) showFinesListFragment(true)
    }

    fun showLoading() {
        rootLayout.visibility = View.GONE
        error.visibility = View.GONE
        loadingOfferLayout.visibility = View.VISIBLE
    }

    /**
     * Handles entries with status 4: the technical-works frame replaces every other panel, and its
     * OK button closes the screen.
     */
    fun showEmptyState() {
        loadingOfferLayout.visibility = View.GONE
        error.visibility = View.GONE
        rootLayout.visibility = View.GONE
        techWorksFrame.visibility = View.VISIBLE
        techWorksFrame.findViewById<View>(R.id.btnOk).setOnClickListener {
            onOkClick()
        }
        showTechWorkText()
    }

    private fun onOkClick() {
        finish()
    }

    private fun onRetryClick() {
        // Clearing docNumber lets the finesHolder observer process updates again before all
        // pending checks are re-synced.
        errorCode = 0
        docNumber = ""
        showLoading()
        finesHelper.syncAllPending()
    }

    override fun onBackAction() {
        super.onBackAction()
        // While loading is visible, back shows a wait dialog instead of closing the screen.
        if (isLoadingVisible) {
            DialogFinesCheckWait.show(
                this,
                "Множественная проверка штрафов"
            )
        } else {
            finish()
        }
    }

    private fun onSupportClick() {
        val map: java.util.HashMap<Long, String> = java.util.HashMap()
        // The current error text, if any, is passed to support under the fine-id key.
        if (!StringUtils.isEmpty(docNumber)) {
            map[FineSupportHelper.ARG_FINE_SUPPORT_FINE_ID] = docNumber
        }
        ActivitySupportQuestions.start(
            this,
            1, "Множественная проверка документов",
            fineCache,
            map, null, null
        )
    }

    companion object Launcher {
        fun createIntent(context: Context, extraFineDocInfo: ExtraFineDocInfo): Intent {
            val intent = Intent(context, MultiCheckActivity::class.java)
            // The document info travels under the "doc_info" extra.
            intent.putExtra("doc_info", extraFineDocInfo)
            return intent
        }

        fun start(context: Context, extraFineDocInfo: ExtraFineDocInfo) {
            context.startActivity(createIntent(context, extraFineDocInfo))
        }
    }


}
