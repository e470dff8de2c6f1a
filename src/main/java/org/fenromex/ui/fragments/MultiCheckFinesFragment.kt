/*
 * Runs a fine check over every saved document at once and shows the combined result. afterViews
 * builds the list of documents to check from the repository's finesHolder, starts the check and
 * then observes finesHolder. Each emission is walked in order: a pending document schedules a
 * refresh, finished documents are collected into docInfoList, errors switch to the error screen,
 * and status 4 switches to the tech-works screen. When every document has finished, finishCheck
 * merges the GIS fines into items and shows a child FinesListFragment. A non-empty extraText stops
 * the observer from processing further until a reload clears it.
 */
package org.fenromex.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import org.fenromex.R
import org.fenromex.data.items.doc_info.DocInfoFines
import org.fenromex.data.items.doc_info.DocInfoFinesList
import org.fenromex.ui.activity.ActivitySupportQuestions
import org.fenromex.ui.activity.AnalyticsActivity
import org.fenromex.ui.dialogs.DialogFinesCheckWait
import app.core.Logger as AppLog
import app.core.FinesHelper as FinesCheckRepository
import app.core.ArticleStorage as Stats
import app.core.FinesMetadataProvider as SupportDataProvider
import app.core.FineSupportHelper as SupportKeys
import org.fenromex.data.items.fine.MyFineInfo
import app.core.StringUtils as TextUtil

/** Множественная проверка штрафов по всем документам сразу. */
class MultiCheckFinesFragment : FragmentFinesAbstract(), SupportDataProvider {

    /** Документы, по которым проверка уже завершена. */
    var docInfoList = ArrayList<DocInfoFinesList>()
    /** Документы для проверки. */
    private val fines = ArrayList<DocInfoFines>()
    /** Флаг: после возврата в onResume нужно вызвать showFinesListFragment(false). */
    private var needsReload = false
    /**
     * Comes from a document's gisErrorCode and is reset to 0 on reload; showNetworkError passes it
     * to showErrorState and to the error stats.
     */
    var errorCode = 0

    /**
     * After super runs, the host activity is finished only when the loading view is hidden; while
     * loading, the wait dialog is shown instead.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (isLoadingVisible()) {
            DialogFinesCheckWait.show(animationActivity, "Множественная проверка штрафов")
        } else {
            animationActivity.finish()
        }
    }

    override fun initFragment() {
        super.initFragment()
        // When the launched change-document activity returns an OK result, the whole host activity
        // is finished.
        resultLauncherChangeDoc =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult ->
                if (animationActivity.isResultOk(activityResult))
                    animationActivity.finish()
            }
    }

    companion object Factory {
        /**
         * The intent extras become the fragment arguments; if they are null, requireArguments in
         * showFinesListFragment throws and the catch there handles it.
         */
        fun create(intent: Intent): MultiCheckFinesFragment {
            val fragment = MultiCheckFinesFragment()
            fragment.arguments = intent.extras
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLog.d("MultiCheckActivity", "Open")
        Stats.reportFinesFormShown(animationActivity)

        Stats.trackFinesCheckDays(applicationContext)
    }

    override fun onResume() {
        super.onResume()
        // Retries the list display once: showFinesListFragment(false) never sets needsReload
        // again, so a second failure is not retried.
        if(needsReload){
            showFinesListFragment(false)
            needsReload = false
        }
    }

    override fun afterViews() {
        super.afterViews()
        // Pending checks are cancelled only on a fresh start, not when the activity is recreated.
        if(!animationActivity.isRecreated() && extraDocInfo.needsCheck())
            finesHelper.cancelChecks()

        cancelRelatedNotification()

        // До первого результата показываем индикатор загрузки.
        loadingOfferLayout.visibility = View.VISIBLE

        // Clearing extraText and errorCode is what lets the observer resume, because it breaks
        // immediately while extraText is non-empty.
        btnReload.setOnClickListener {
            errorCode = 0
            extraText = ""
            showLoadingState()
            finesHelper.syncAllPending()
        }

        docName = getString(R.string.my_fines_all_docs)
        setDocumentName(docName)
        // buildFineList must run first because startFinesCheck receives the fines list it fills.
        buildFineList()
        roadFinesViewModel.startFinesCheck(fines, true, false)

        finesHelper.syncNext(false)

        val dbInfo = FinesCheckRepository.getInstance(applicationContext).finesHolder
        // Every emission re-walks the whole list from its start; bound to viewLifecycleOwner, so
        // it stops with the view.
        dbInfo.observe(viewLifecycleOwner
        ) { docInfoArrayList ->
            if(docInfoArrayList == null)
                return@observe
            // The walk never goes past the first unfinished document, because the else branch
            // always breaks.
            for(docInfo in docInfoArrayList){
                if(!TextUtil.isEmpty(extraText))
                    break
                if(docInfo.isFinished){
                    // Проверка документа завершена — обновляем его результат в списке.
                    if(docInfo.status == 4) {
                        onFinesCheckWait()
                        break
                    } else {
                        // Removing before adding keeps one entry per equal document, so
                        // re-emitting an already finished document does not grow the list.
                        docInfoList.remove(docInfo)
                        docInfoList.add(docInfo)
                        if(!TextUtil.isEmpty(docInfo.connectionError)) {
                            extraText = docInfo.connectionError
                            showNetworkError()
                            break
                        }
                        if(!TextUtil.isEmpty(docInfo.gisError) ){
                            extraText = docInfo.gisError
                            errorCode = docInfo.gisErrorCode
                            showNetworkError()
                            break
                        }
                        // Completion test: with 3 documents emitted and all 3 finished without
                        // errors, docInfoList reaches size 3 and finishCheck runs.
                        if(docInfoList.size == docInfoArrayList.size) {
                            finishCheck()
                            break
                        }
                    }
                } else {
                    if (docInfo.isPending) {
                        // Cancels any earlier update callbacks before installing a runnable that
                        // continues with syncNext(true), then refreshes this document.
                        loadingFlag = true
                        removeUpdateCallbacks()
                        updateRunnable = Runnable {
                            finesHelper.syncNext(true)
                        }
                        refreshDocInfo(docInfo)
                    }
                    break
                }
            }
        }

        // Кнопка поддержки: передаём текст ошибки, если он есть.
        rootView.findViewById<View>(R.id.support).setOnClickListener {
            // The error text, if any, is sent to support under the fine-id key, together with the
            // shared map.
            val extraMap = HashMap<Long, String>()
            if(!TextUtil.isEmpty(extraText)) {
                extraMap[SupportKeys.ARG_FINE_SUPPORT_FINE_ID] = extraText
            }
            ActivitySupportQuestions.start(
                animationActivity,
                1,
                "Множественная проверка документов",
                map,
                extraMap,
                null,
                null
            )
        }
        setupLoadingView(loadingOfferLayout, "", getString(R.string.my_fines_loading_docs))
    }

    /**
     * Вызывается, когда все документы вернули результат:
     * добавляет найденные штрафы ГИС в список и показывает его.
     */
    private fun finishCheck(){
        // Switches from loading or error to the content layout before the merge.
        error.visibility = View.GONE
        loadingOfferLayout.visibility = View.GONE
        rootLayout.visibility = View.VISIBLE

        // Merges GIS fines into items, skipping any whose non-empty decree ID already appears
        // there. Added fines join the comparison, so duplicates across documents are dropped. With
        // "A" in items and new fines "A" and "", only "" is added.
        items?.let {
            var findDecree = true
            for(doc in docInfoList){
                for(fine in doc.getFines() as ArrayList<MyFineInfo>){
                    if(!fine.isGis())
                        continue
                    val decreeId = fine.getDecreeID()
                    findDecree = true
                    if(!TextUtil.isEmpty(decreeId)) {
                        for (f in it) {
                            if (decreeId == f.getDecreeID()) {
                                findDecree = false
                                break
                            }
                        }
                    }
                    if(findDecree)
                        it.add(fine)
                }
            }
            // Stats are reported only when the merged list is non-empty.
            if(it.isNotEmpty())
                Stats.reportFineCheckScreen(applicationContext, "Множественная проверка документов")
        }

        // items is updated even when the fragment is detached; only the child fragment display is
        // skipped.
        if(!isAdded)
            return
        showFinesListFragment(true)
    }

    private fun showFinesListFragment(attachToBack: Boolean) {
        try {
            applyCardToolbar()
            // Checking the tag prevents stacking a second list fragment on repeated calls.
            if (childFragmentManager.findFragmentByTag("FinesListFragment") == null) {
                finesListFragment = (
                    FinesListFragment.newInstance(items, extraDocInfo.docIndex() != -1,
                        false, true, fines, false,
                        0,
                        requireArguments().getBoolean("go_to_road", false)))
                showFinesListFragment(childFragmentManager)
            }
        } catch (e: Exception) {
            // Повторяем из onResume
            if(attachToBack) {
                // Only calls made with attachToBack true defer the retry to onResume.
                needsReload = true
            }
        }
    }

    /** Показ экрана ошибки сети с пояснениями. */
    private fun showNetworkError() {
        // An empty error text falls back to the service-unavailable text.
        if(TextUtil.isEmpty(extraText))
            extraText = getString(R.string.service_unavailable)
        loadingOfferLayout.visibility = View.GONE
        rootLayout.visibility = View.GONE
        error.visibility = View.VISIBLE
        DialogFinesCheckWait.dismiss(animationActivity)
        // There are three branches. service_unavailable shows the common network texts and reports
        // errorCode. server_unavailable shows network-specific texts with the fixed code -78 and
        // is not reported. Any other text is shown as is with errorCode and is reported.
        if (extraText == getString(R.string.service_unavailable)) {
            showErrorState(error, getString(R.string.NetworkMistakeTitle),
                getString(R.string.NetworkMistakeDescCommon), errorCode)
            Stats.reportCheckError(errorCode, extraText)
        }else if(extraText == getString(R.string.server_unavailable)){
            showErrorState(error,
                getString(R.string.NetworkMistakeTitleNet),
                getString(R.string.NetworkMistakeDescNet), -78)
        }else {
            showErrorState(error, getString(R.string.NetworkMistakeTitle),
                extraText, errorCode)
            Stats.reportCheckError(errorCode, extraText)
        }
        // Clearing items discards fines merged by an earlier finishCheck.
        items?.clear()
    }

    override fun getMetadata(): HashMap<Long, String>? {
        return map
    }

    /** Строим список документов для проверки из сохранённых документов. */
    private fun buildFineList() {
        fines.clear()
        // Throws if finesHolder has no value yet.
        val ar = FinesCheckRepository.getInstance(applicationContext).finesHolder.value!!
        for(doc in ar){
            val docItemName = doc.type
            // Documents with an empty type are skipped, and only types "1" and "2" are added.
            if(TextUtil.isEmpty(doc.type))
                continue
            if (docItemName == "2") {
                // Only type "2" carries car, region and OSAGO data.
                fines.add(DocInfoFines(
                    "2",
                    doc.number,
                    doc.name,
                    "",
                    doc.carId,
                    doc.regionId,
                    doc.isOsagoShow,
                    doc.osagoAddDate,
                    doc.osagoDate,
                    doc.index))
            } else if (docItemName == "1") {
                // Type "1" gets empty car, region and OSAGO fields.
                fines.add(DocInfoFines(
                    "1",
                    doc.number,
                    doc.name,
                    "",
                    "",
                    "",
                    false,
                    0,
                    "",
                    doc.index))
            }
        }
    }

    /** Переключает UI в режим загрузки. */
    private fun showLoadingState(){
        // Hides the content and error layouts so only the loading layout is visible.
        rootLayout.visibility = View.GONE
        error.visibility = View.GONE
        loadingOfferLayout.visibility = View.VISIBLE
    }

    /** Переключает UI в tech-works режим. */
    override fun onFinesCheckWait() {
        // Hides the loading, error and content layouts so only the tech-works frame is visible.
        showTechWorkText()
        loadingOfferLayout.visibility = View.GONE
        error.visibility = View.GONE
        rootLayout.visibility = View.GONE
        techWorksFrame.visibility = View.VISIBLE
        showTechWorkText()
    }

}
