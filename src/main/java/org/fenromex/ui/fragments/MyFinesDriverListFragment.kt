/*
 * Shows the fines for one driver, taken from the "driver_info" parcel in the arguments. findViews
 * builds the title and loading text, observes the shared fines holder for the list that belongs to
 * this driver, and may start a sync. Each matching list goes through setDocInfo. An unfinished
 * list keeps the loading view and may schedule a retry through loadDocsWhenReady. A finished list
 * reaches showFines, which picks the tech works screen, an error state or a child
 * FinesListFragment. For a driver that needs a check, the first back or home press shows a check
 * dialog, and forceBackNavigation remembers this across recreation.
 */
package org.fenromex.ui.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentManager
import org.fenromex.MyApplication
import org.fenromex.R
import org.fenromex.data.MyFinesUserData
import org.fenromex.data.extra.ExtraAutoFinesRequest
import org.fenromex.data.extra.ExtraFineDriverInfo
import org.fenromex.data.items.DocItemForDialog
import org.fenromex.data.items.doc_info.DocInfoFines
import org.fenromex.data.items.doc_info.DocInfoFinesList
import org.fenromex.ui.activity.ActivitySupportQuestions
import org.fenromex.ui.activity.AnalyticsActivity
import main.java.org.fenromex.ui.ActivityFinesRequestAuto
import org.fenromex.ui.dialogs.BottomDialogDocName
import org.fenromex.ui.dialogs.DialogFinesCheckWait
import app.core.ImageUtils as AppUtils
import app.core.IntentExtrasReader as BundleUtils
import app.core.TextHelper as DriverNames
import app.core.FinesHelper as FinesDataStore
import org.fenromex.data.items.fine.MyFineInfo
import app.core.FineSupportHelper as FinesMetadata
import app.core.Logger
import app.core.FinesMetadataProvider as MetadataSource
import app.core.StringUtils

class MyFinesDriverListFragment : FragmentFinesAbstract(), MetadataSource {

  /**
   * Set once the check dialog has been shown, so that the next back or home press skips it. It is
   * saved in onSaveInstanceState and restored in onCreate.
   */
  var forceBackNavigation = false
  /**
   * Check result of the last loaded list, passed to error reporting and to the error state. It is
   * reset to 0 on reload or when a blocking error is waived.
   */
  var errorCode = 0

  /**
   * The !! makes a missing parcel throw on first access, and initArguments forces that access in
   * onCreate.
   */
  private val driverInfoLazy by lazy {
    BundleUtils.getParcelable(requireArguments(), "driver_info", ExtraFineDriverInfo::class.java)!!
  }

  /** Reads the arguments at once, so that missing ones fail in onCreate. */
  private fun initArguments() {
    driverInfoLazy
  }
  /**
   * Becomes true once the fines list is shown, and from then on setDocInfo ignores any new list.
   */
  var listShown: Boolean = false
  @JvmField
  var docInfo: DocInfoFinesList? = null

  var isDemo: Boolean = false

  override fun onBackPressed() {
    if (driverInfo.isRequiresCheck && !forceBackNavigation) {
      // If showing the dialog throws IllegalStateException, the press falls back to closing or
      // waiting, as it does when no check is needed.
      try {
        showCheckDialog(Activity.RESULT_FIRST_USER)
        forceBackNavigation = true
      } catch (e: IllegalStateException) {
        finishOrWait()
      }
    } else {
      finishOrWait()
    }
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putBoolean("force_back_navigation", forceBackNavigation)
  }

  override fun initFragment() {
    super.initFragment()
    // When the launched activity's result passes isResultOk, the host activity is finished as
    // well.
    resultLauncherChangeDoc = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
      if (animationActivity.isResultOk(it)) {
        animationActivity.finish()
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    initArguments()
    Logger.d("MyFinesDriverListActivity", "Open")
    isDemo = MyApplication.isDemoMode()
    AppUtils.onDriverFinesOpened(applicationContext)
    AppUtils.onActivityOpened(animationActivity)

    // The metadata starts with no error text, no fines and only the license. showFines rebuilds it
    // once a list loads, and getMetadata and the support screen read it.
    map = FinesMetadata.fillMyFinesDriverMetadata("", "", arrayListOf(), driverInfo.license)

    // Restoring this keeps a recreated fragment from showing the check dialog a second time.
    if (savedInstanceState != null) {
      forceBackNavigation = savedInstanceState.getBoolean("force_back_navigation")
    }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    // Only the first home press is consumed for the dialog, and later presses go to the
    // superclass.
    if (item.itemId == android.R.id.home && driverInfo.isRequiresCheck && !forceBackNavigation) {
      showCheckDialog(Activity.RESULT_FIRST_USER)
      forceBackNavigation = true
      return true
    }
    return super.onOptionsItemSelected(item)
  }

  private fun forwardDocInfo(list: DocInfoFinesList) {
    setDocInfo(list)
  }

  override fun findViews() {
    super.findViews()

    // refreshList runs only on a fresh start, not after recreation, and only when the extra asks
    // to be marked viewed.
    if (!animationActivity.isRecreated() && extraDocInfo.needsMarkAsViewed()) {
      finesHelper.refreshList("1", driverInfo.index)
    }

    cancelRelatedNotification()

    // A blank name is filled from stored user data before the title and the loading text are built
    // from it.
    if (StringUtils.isBlank(driverInfo.name)) {
      val user = MyFinesUserData.loadDriver(applicationContext, driverInfo.index)
      driverInfo.name = user.name
    }

    updateTitle()
    setDocumentName(docName)

    // Only lists of type "1" count. They match by index when the driver has one, or by license
    // against the list number when the index is -1. Each emission forwards at most the first
    // match.
    FinesDataStore.getInstance(applicationContext).finesHolder.observe(viewLifecycleOwner) { list ->
      list?.forEach {
        if ("1" == it.type) {
          if (driverInfo.index != -1) {
            if (driverInfo.index == it.index) {
              forwardDocInfo(it)
              return@observe
            }
          } else if (driverInfo.license == it.number) {
            forwardDocInfo(it)
            return@observe
          }
        }
      }
    }

    // In demo mode no sync starts here, and docInfo stays null until the observer delivers a list.
    if (!isDemo) {
      docInfo = finesHelper.findList("1", driverInfo.index)
      if (canSyncDoc(docInfo!!)) {
        removeUpdateCallbacks()
        requestDocs()
      }
    }

    val loadingTitle: String?
    val loadingText: String
    // The name is used unless it is the default name, then the license, then a generic text. For
    // example, a default name with a blank license gives an empty title and my_fines_loading_docs.
    if (!DriverNames.isDefaultDriverName(applicationContext, driverInfo.name)) {
      loadingTitle = driverInfo.name
      loadingText = getString(R.string.my_fines_loading_driver, loadingTitle)
    } else if (!StringUtils.isBlank(driverInfo.license)) {
      loadingTitle = driverInfo.license
      loadingText = getString(R.string.my_fines_loading_vu, loadingTitle)
    } else {
      loadingTitle = ""
      loadingText = getString(R.string.my_fines_loading_docs)
    }
    setupLoadingView(loadingOfferLayout, loadingTitle, loadingText)

    rootView.findViewById<View>(R.id.support).setOnClickListener { onSupportClick(it) }
    btnReload.setOnClickListener { onActionButtonClick(it) }
  }

  private fun onSupportClick(view: View) {
    ActivitySupportQuestions.start(animationActivity, 1, "Штрафы на водителя", map, null, null, null)
  }

  private fun onActionButtonClick(view: View) {
    // The button's label decides its action. The CommonChange label opens a new driver request and
    // closes this screen; any other label clears the error and syncs again.
    if (btnReload.text.toString() == getString(R.string.CommonChange)) {
      FinesListFragment.openDriverFinesRequest(this)
      animationActivity.finish()
    } else {
      extraText = ""
      errorCode = 0
      error.visibility = View.GONE
      requestDocs()
    }
  }

  private fun onRetry() {
    requestDocs()
  }

  override fun getMetadata(): HashMap<Long, String>? =
    map

  override fun onFinesCheckWait() {
    super.onFinesCheckWait()
    loadingOfferLayout.visibility = View.GONE
    error.visibility = View.GONE
    rootLayout.visibility = View.GONE
    techWorksFrame.visibility = View.VISIBLE
    showTechWorkText()
  }

  private fun requestDocs() {
    // The loading view shown here stays visible until showFines hides it.
    loadingFlag = true
    FinesDataStore.getInstance(applicationContext).syncList(docInfo, false)
    loadingOfferLayout.visibility = View.VISIBLE
  }

  val driverInfo: ExtraFineDriverInfo
    get() = driverInfoLazy

  private fun showFines() {
    loadingOfferLayout.visibility = View.GONE
    // status 4: show the tech works screen instead of the list
    if (docInfo!!.status == 4) {
      rootLayout.visibility = View.VISIBLE
      onFinesCheckWait()
      return
    }

    if (docInfo != null) {
      extraText = docInfo!!.getGisError()
      errorCode = docInfo!!.getCheckResult()

      // The connection error is used only when the check gave no GIS error text.
      if (docInfo!!.connectionError != null && StringUtils.isBlank(extraText)) extraText =
        docInfo!!.connectionError

      if (!StringUtils.isBlank(extraText)) AppUtils.reportError(errorCode, extraText)
      items = docInfo!!.fines as ArrayList<MyFineInfo>

      var waitTime = 0L
      // A blocking error is waived when at least one fine carries NoMark. The error is cleared so
      // the list shows, and the retry time goes to the list fragment as waitTime.
      if (FinesDataStore.hasBlockingError(errorCode, docInfo) && MyFinesUserData.filterByMark(
          applicationContext,
          items,
          MyFinesUserData.Mark.NoMark
        ).size > 0
      ) {
        waitTime = docInfo!!.getRetryTime()
        extraText = ""
        errorCode = 0
      }

      // Rebuilt with the final error text, so a waived error is left out of the support metadata.
      map = FinesMetadata.fillMyFinesDriverMetadata(extraText, docInfo!!.connectionError, items, driverInfo.license)


      if (!StringUtils.isBlank(extraText)) {
        error.visibility = View.VISIBLE
        showError()
      } else {
        rootLayout.visibility = View.VISIBLE
        listShown = true


        val docs = ArrayList<DocInfoFines>()
        docs.add(
          DocInfoFines(
            "1",
            driverInfo.license,
            driverInfo.name,
            "",
            "",
            "",
            false,
            0,
            ""
          )
        )

        val inflater: FragmentManager = childFragmentManager

        if (items != null && items!!.size > 0) applyCardToolbar()
        // A new list fragment is created only when none is attached under this tag, so a list
        // emitted again does not add a second one.
        if (inflater.findFragmentByTag("FinesListFragment") == null) {

          finesListFragment = FinesListFragment.newInstance(
            items,
            extraDocInfo.getDocIndex() != -1,
            true,
            false,
            docs,
            false,
            waitTime
          )
          showFinesListFragment(childFragmentManager)
        }

        if (items != null && !items!!.isEmpty()) {
          app.core.ArticleStorage.reportFinesFound(applicationContext, "Штрафы на водителя")
        }
      }
    }
  }

  internal fun finishOrWait() {
    // While the loading view is visible, leaving shows a wait dialog instead of finishing.
    if (isLoadingVisible()) {
      DialogFinesCheckWait.show(animationActivity, "Проверка водителя")
    } else {
      animationActivity.finish()
    }
  }

  /**
   * Receives each list that the observer matched. Once the list is shown, later calls do nothing.
   */
  fun setDocInfo(info: DocInfoFinesList) {
    if (!listShown) {
      docInfo = info
      if (!docInfo!!.isFinished) {
        loadingOfferLayout.visibility = View.VISIBLE
        error.visibility = View.GONE
        loadDocsWhenReady()
      } else {
        showFines()
      }
    }
  }

  internal fun updateTitle() {
    // Uses the name unless it is the default name, then the formatted license inside
    // my_fines_driver_license_info_small, then my_fines_driver_default_name_start.
    val myFinesDriverInfoStr: String
    if (!DriverNames.isDefaultDriverName(
        applicationContext,
        driverInfo.name
      )
    ) myFinesDriverInfoStr = driverInfo.name!!
    else if (!StringUtils.isBlank(driverInfo.license)) myFinesDriverInfoStr = getString(
      R.string.my_fines_driver_license_info_small,
      DriverNames.formatDocumentNumber(applicationContext, driverInfo.license)
    )
    else myFinesDriverInfoStr = getString(R.string.my_fines_driver_default_name_start)

    docName = myFinesDriverInfoStr
  }

  internal fun onCheckDriver() {
    // Passes result code 2 here, while the back and home paths pass RESULT_FIRST_USER.
    if (driverInfo.isRequiresCheck) showCheckDialog(2)
    else openAutoFinesRequest(animationActivity)
  }

  fun showError() {
    showFinesCheckWaitDialog()
    // Blank text counts as service_unavailable, which shows the general network title and
    // description with errorCode. server_unavailable shows the network texts with code -78. Any
    // other text becomes the description under the general title.
    if (StringUtils.isBlank(extraText)) extraText = getString(R.string.service_unavailable)
    if (extraText == getString(R.string.service_unavailable)) showErrorState(
      error,
      getString(R.string.NetworkMistakeTitle),
      getString(R.string.NetworkMistakeDescCommon),
      errorCode
    )
    else if (extraText == getString(R.string.server_unavailable)) showErrorState(
      error,
      getString(R.string.NetworkMistakeTitleNet),
      getString(R.string.NetworkMistakeDescNet),
      -78
    )
    else showErrorState(error, getString(R.string.NetworkMistakeTitle), extraText, errorCode)
  }


  private fun showCheckDialog(resultFirstUser: Int) {
    // This repeated guard lets any caller use the method without checking first.
    if (!driverInfo.isRequiresCheck) return
    BottomDialogDocName.show(animationActivity, DocItemForDialog(1, 0, driverInfo.index), resultFirstUser)
  }

  fun loadDocsWhenReady() {
    // Only a pending list replaces earlier callbacks with an onRetry runnable and refreshes. An
    // unfinished list that is not pending keeps the loading view with nothing scheduled.
    if (docInfo!!.isPending) {
      removeUpdateCallbacks()
      updateRunnable = Runnable { onRetry() }
      refreshDocInfo(docInfo)
    }
  }


  companion object Factory {

    /**
     * The intent extras become the arguments, so they must hold "driver_info" or onCreate throws.
     */
    fun newInstance(intent: Intent): MyFinesDriverListFragment {
      val myFinesDriverListFragment = MyFinesDriverListFragment()
      myFinesDriverListFragment.arguments = intent.extras
      return myFinesDriverListFragment
    }

    /**
     * Starts the auto fines request and then finishes the calling activity.
     */
    fun openAutoFinesRequest(activity: Activity) {
      ActivityFinesRequestAuto.start(
        activity,
        ExtraAutoFinesRequest(
          source = "Нет штрафов"
        )
      )
      activity.finish()
    }
  }
}
