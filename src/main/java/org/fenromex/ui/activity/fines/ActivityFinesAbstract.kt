/*
 * Base activity for screens that show the fines found for one document. It handles finding views,
 * fading the toolbar in and out, loading and error states, a timer on the main thread that
 * re-checks a document, and showing the profile score. Subclasses must call afterViews once their
 * layout is set, because most members here use the lateinit views it fills in. The toolbar
 * fade-out and showFineInfo are linked by alphaWasFinish, and that flag and initFineTimeCheck
 * survive recreation through the saved state. While created, the screen listens on the event bus,
 * and any FinishEvent closes it.
 */
package org.fenromex.ui.activity.fines

import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import app.core.ArticleStorage as AnalyticsHelper
import app.core.ContextColors
import de.greenrobot.event.EventBus as EventHub
import app.core.FinesHelper
import app.core.FinishEvent
import app.core.IOpenInn
import app.core.ResourceUtils
import app.core.StringUtils
import app.core.TextHelper
import org.fenromex.R
import org.fenromex.data.RoadFinesViewModel
import org.fenromex.data.extra.ExtraFineDocInfo
import org.fenromex.data.items.doc_info.DocInfoFinesList
import org.fenromex.data.items.fine.MyFineInfo
import org.fenromex.ui.activity.ActivityLegalEntity
import org.fenromex.ui.activity.AnimationActivity
import org.fenromex.ui.dialogs.BottomDialogRayBonus
import org.fenromex.ui.dialogs.BottomDialogRestore
import org.fenromex.ui.dialogs.DialogFinesCheckWait
import org.fenromex.ui.fragments.MyFinesListTabFragment
import org.fenromex.utils.helper.ProfileHelper

abstract class ActivityFinesAbstract : AnimationActivity(), IOpenInn{

    /**
     * Registered in onPreCreate with a callback that ignores the result, so coming back from the
     * launched screen runs nothing here.
     */
    lateinit var resultLauncherBackFromPay: ActivityResultLauncher<Intent>
    lateinit var resultLauncherChangeDoc: ActivityResultLauncher<Intent>


    /**
     * Scoped to this activity through ViewModelProvider, so it survives configuration changes, and
     * subclasses reading it share one instance.
     */
    val roadFinesViewModel by lazy { ViewModelProvider(this).get(RoadFinesViewModel::class.java) }
    protected val finesHelper by lazy { FinesHelper.getInstance(applicationContext) }
    private val profileHelper by lazy { ProfileHelper.getInstance(applicationContext) as ProfileHelper }


    private var alphaWasFinish = false
    protected var initFineTimeCheck = 0L

    /**
     * The !! means the first read throws if the launching intent has no "doc_info" extra. The
     * value is read lazily once and then cached.
     */
    protected val extraDocInfo: ExtraFineDocInfo by lazy {
        ResourceUtils.getParcelableExtra(intent, "doc_info", ExtraFineDocInfo::class.java)!!
    }


    protected var pendingRunnable: Runnable? = null
    /**
     * Bound to the main looper, so posted runnables run on the UI thread and may touch views.
     */
    protected var handler = Handler(Looper.getMainLooper())

    /**
     * Posts the shared pendingRunnable. While pendingRunnable is null, this only updates the
     * item's timing fields.
     */
    protected open fun scheduleDefaultTimer(item: DocInfoFinesList?) {
        scheduleTimer(item, runnable = pendingRunnable)

    }

    protected open fun cancelPendingRunnable(){
        cancelRunnable(pendingRunnable)
    }

    /**
     * Resets status to 0 and picks a delay. The first call (expireTime 0) uses timeoutMs and
     * records the deadline. Later calls use remainingTime capped at 30000. For example, a
     * remaining time of 45000 gives 30000, and -500 is clamped to 0, so the runnable runs at once.
     * Passing a null item does nothing.
     */
    protected open fun scheduleTimer(item: DocInfoFinesList?, runnable: Runnable? = null) {
        item?.run {

            status = 0
            val timeOutMs = if (expireTime == 0L) {
                timeoutMs.toLong().also { expireTime = SystemClock.elapsedRealtime() + it }
            } else {
                // pending. previous still active, renew
                remainingTime.coerceAtMost(30000L)
            }.coerceAtLeast(0L)


            runnable?.let {
                handler.postDelayed(it, timeOutMs)
            }

        }
    }

    /**
     * removeCallbacks drops every queued posting of that runnable on this handler.
     */
    protected open fun cancelRunnable(runnable: Runnable?){
        runnable?.let {
            handler.removeCallbacks(it)
        }
    }

    fun dismissDialogs() {
        BottomDialogRayBonus.dismiss(this)
        DialogFinesCheckWait.dismiss(this)

    }

    override fun openInn(id: Int, isDriver: Boolean, isAddress: Boolean, isFizicLit: Boolean) {
        // The arguments are passed to createIntent with isFizicLit before isAddress, which is not
        // the order of openInn's own parameters.
        resultLauncherChangeDoc.launch(
            ActivityLegalEntity.createIntent(
                this@ActivityFinesAbstract,
                id,
                isDriver,
                isFizicLit,
                isAddress
            )
        )
    }


    /**
     * Unlike hideToolbar, this always animates, even if the toolbar is already hidden. When the
     * animation ends, it sets alphaWasFinish and shows the document info layout.
     */
    open fun hideToolbarAnimated() {
        val animation = AnimationUtils.loadAnimation(applicationContext, R.anim.alpha_animation_exit)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                toolbarLayout.visibility = View.INVISIBLE

                alphaWasFinish = true

                showDocLayoutInfo()
            }
        })
        toolbarLayout.startAnimation(animation)
    }

    open fun hideToolbar(withAnimation: Boolean){

        // An already hidden toolbar is left alone, but resetElevation below still runs in every
        // case.
        if (toolbarLayout.visibility != View.INVISIBLE) {
            if (withAnimation) {
                val animation = AnimationUtils.loadAnimation(applicationContext, R.anim.alpha_animation_exit)
                animation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {

                    }

                    override fun onAnimationRepeat(animation: Animation) {

                    }

                    override fun onAnimationEnd(animation: Animation) {
                        toolbarLayout.visibility = View.INVISIBLE
                    }
                })
                toolbarLayout.startAnimation(animation)
            } else {
                toolbarLayout.visibility = View.INVISIBLE
            }
        }

        resetElevation()

    }

    override fun onPreCreate() {
        super.onPreCreate()

        // The Activity Result API requires registration before the activity is started, which is
        // why it is done here rather than when launching.
        resultLauncherBackFromPay =  this.registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
            object : ActivityResultCallback<ActivityResult> {
                override fun onActivityResult(result: ActivityResult) {

                }
            })
    }


    /**
     * tvLoadingTitle must already be bound by afterViews. The title comes from
     * TextHelper.highlightSpans over description and docNumberNotFound, using R.color.secondary.
     */
    protected fun setupLoadingView(loadingView: View, docNumberNotFound: String?, description: String?) {
        loadingView.setBackgroundColor(ContextColors.getColor(this, R.color.my_primary_background))
        AnimationActivity.startLoadingAnimation(this, loadingView)
        tvLoadingTitle.text = TextHelper.highlightSpans(this, description, docNumberNotFound, false, R.color.secondary)

    }


    protected val isLoadingVisible: Boolean
        get() = loadingOfferLayout.visibility == View.VISIBLE

    /**
     * True only for status 0 or a status above 3, since isDocPending already rules out 1 and 2.
     */
    private fun isDocActive(item: DocInfoFinesList): Boolean{
        return item.let { isDocPending(it) && it.status != 3  }
    }

    /**
     * For example, an item with status 0 and isWithAsyncId false is syncable. The same item with
     * isWithAsyncId true is not.
     */
    protected fun isDocSyncable(docInfoFinesList: DocInfoFinesList) =
        isDocActive(docInfoFinesList) && !docInfoFinesList.isWithAsyncId


    protected fun isDocPending(docInfoFinesList: DocInfoFinesList): Boolean{
        return docInfoFinesList.let { it.status != 2 && it.status != 1 }
    }

    /**
     * An index of -1 means there is nothing to handle. Counts 2 and 3 only report analytics. Any
     * other count also cancels the system notification whose id is the index.
     */
    protected fun cancelNotification() {
        if (extraDocInfo.index != -1) {
            when (extraDocInfo.count) {
                2 -> {
                    AnalyticsHelper.reportLocalPushFineOpened()
                }
                3 -> {
                    AnalyticsHelper.reportLocalPushDiscountOpened()
                }
                else -> {
                    AnalyticsHelper.reportFinesPushOpened()


                    val notificationManager =
                        applicationContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                    notificationManager.cancel(extraDocInfo.index)
                }
            }
        }
    }


    open fun markAlphaFinished() {
        alphaWasFinish = true
    }

    private fun showScores(scoresCount: Int) {
        if (profileHelper.hasMail()){
            btnLogin.text = scoresCount.toString()
        }

    }

    /**
     * The header, sub-header, picture and reload button all depend on errorCode. For -78 the
     * connection picture is used and the reload button is relabelled, but its visibility is not
     * changed.
     */
    protected fun showErrorState(errorView: ViewGroup, errorHeader: String?, errorSubHeader: String?, errorCode: Int) {

        val tvErrorTitle: TextView = errorView.findViewById(R.id.tvErrorTitle)
        val tvErrorDesc: TextView = errorView.findViewById(R.id.tvErrorDesc)
        val ivProblem: ImageView = errorView.findViewById(R.id.ivProblem)
        val btnReload: MaterialButton = errorView.findViewById(R.id.btnReload)

        // -78: no network connection
        if (errorCode == -78) {

            tvErrorTitle.text = errorHeader

            tvErrorDesc.visibility = View.VISIBLE
            tvErrorDesc.text = errorSubHeader
            ivProblem.setImageResource(R.drawable.ic_no_connect_svg)
            val pictureSize = ResourceUtils.getDimenPx(this, R.dimen.Common_Picture68dp)
            ivProblem.layoutParams.width = pictureSize
            ivProblem.layoutParams.height = pictureSize
            btnReload.setText(R.string.NetworkMistakeButton)
            btnReload.setIconResource(R.drawable.ic_refresh_svg_24px)
        } else {
            // When the sub-header is the common network-error text, it keeps both lines. Otherwise
            // the sub-header becomes the only line and the description is hidden.
            if (getString(R.string.NetworkMistakeDescCommon) == errorSubHeader){
                tvErrorTitle.text = errorHeader
                tvErrorDesc.visibility = View.VISIBLE
                tvErrorDesc.text = errorSubHeader
            } else {
                tvErrorTitle.text = errorSubHeader
                tvErrorDesc.visibility = View.GONE
            }
            ivProblem.layoutParams.width = ResourceUtils.getDimenPx(this, R.dimen.Common_Picture98dp)
            ivProblem.layoutParams.height = ResourceUtils.getDimenPx(this, R.dimen.Common_Picture104dp)
            ivProblem.setImageResource(R.drawable.ic_no_shtrafs_svg)

            if (errorCode == 21) {

                // Operator precedence reads this as A || (B && C). The driver list always gets the
                // change button, and the car list gets it only when its reg number is not empty.
                if (this is MyFinesDriverListActivity || this is MyFinesCarListActivity2 && StringUtils.isNotEmpty(this.extra.regNumber)) {
                    btnReload.setText(R.string.CommonChange)
                    btnReload.icon = null
                    btnReload.visibility = View.VISIBLE
                } else {
                    btnReload.visibility = View.GONE
                }
            } else {
                btnReload.setText(R.string.NetworkMistakeButton)
                btnReload.setIconResource(R.drawable.ic_refresh_svg_24px)
                btnReload.visibility = View.VISIBLE
            }
        }
    }

    /**
     * If the toolbar fade-out has already finished, the layout is shown at once. Otherwise it
     * appears when the fade ends.
     */
    open fun showFineInfo(fineInfo: String){
        tvFineInfo.text = fineInfo
        if (alphaWasFinish){
            showDocLayoutInfo()
        }
    }

    /**
     * Hides the document info layout but leaves alphaWasFinish as it is, so a later showFineInfo
     * shows the layout again immediately.
     */
    open fun showToolbarLayout() {
        toolbarLayout.visibility = View.VISIBLE

        docLayoutInfo.visibility = View.GONE

        applyElevation()
    }

    open fun showToolbarAnimated() {
        toolbarLayout.visibility = View.VISIBLE

        toolbarLayout.startAnimation(AnimationUtils.loadAnimation(applicationContext, R.anim.alpha_animation_enter))

        applyElevation()
    }


    /**
     * Must run before any member that reads the lateinit views. Reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    protected open fun afterViews(){
        tvLoadingTitle = findViewById<View>(R.id.tvLoadingTitle) as TextView
        toolbar = findViewById<View>(R.id.my_awesome_toolbar) as Toolbar
        rootLayout = findViewById(R.id.rootLayout)
        loadingOfferLayout = findViewById(R.id.loadingOfferLayout)
        techWorksFrame = findViewById(R.id.techWorksFrame)
        btnReload = findViewById(R.id.btnReload)
        error = findViewById(R.id.error)
        toolbarLayout = findViewById(R.id.toolbarLayout)
        tvFineInfo = findViewById(R.id.tvFineInfo)
        docLayoutInfo = findViewById(R.id.docLayoutInfo)
        btnLogin = findViewById(R.id.btnLogin)
        // A click opens the restore dialog only for a profile without mail. Otherwise it does
        // nothing.
        btnLogin.setOnClickListener {
            if (!profileHelper.hasMail()) {
                BottomDialogRestore.show(this, false, null, "", "Список штрафов")
            }
        }

        // Collected in lifecycleScope and cancelled on destroy. Each call of afterViews adds
        // another collector.
        profileHelper.profileLoadedFlow.onEach {

            // A loaded profile shows its score, with visibility following isFeatureEnabled. An
            // unloaded profile shows the enter label and is always visible.
            if (it){
                btnLogin.text = profileHelper.getProfile().scores.toString()
                btnLogin.isVisible = profileHelper.isFeatureEnabled()

            } else {
                btnLogin.text = getString(R.string.common_enter)
                btnLogin.isVisible = true

            }

        }.launchIn(lifecycleScope)

        profileHelper.counterFlow.onEach {
            showScores(it)

        }.launchIn(lifecycleScope)

        // Fills the button straight away, without waiting for the first counter emission.
        // showScores leaves the text unchanged when the profile has no mail.
        showScores(profileHelper.getProfile().scores)
    }

    private fun showDocLayoutInfo() {
        docLayoutInfo.visibility = View.VISIBLE
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This greenrobot bus delivers to methods named onEvent, so onEvent(FinishEvent) below
        // receives posts from the moment of registration until the unregister in onDestroy.
        EventHub.getDefault().register(this)
        if (savedInstanceState != null) {
            alphaWasFinish = savedInstanceState.getBoolean("alpha_was_finish", false)
            initFineTimeCheck = savedInstanceState.getLong("init_fine_time_check", 0L)
        }

        // A null savedInstanceState means a first creation, so the bonus dialog is not shown again
        // after rotation or restore.
        if (savedInstanceState == null && !profileHelper.hasMail()){
            BottomDialogRayBonus.show(this, "Рэй Бонус")
        }
    }

    override fun onDestroy() {
        EventHub.getDefault().unregister(this)
        // Stops the timer runnable so it cannot run after the activity is destroyed.
        cancelPendingRunnable()
        super.onDestroy()
    }

    var docNumber = ""

    /** The same error text under the name the driver's list uses. */
    var number: String
        get() = docNumber
        set(value) {
            // Writes go straight to docNumber, so a value set through either name is read back
            // through both.
            docNumber = value
        }
    protected var docName = ""

    var checkInProgress = false

    protected fun showDocName(docName: String) {
        this.docName = docName
        // The safe call means layouts without tvDocName only store the name.
        findViewById<TextView>(R.id.tvDocName)?.text = docName
    }

    protected var fines: ArrayList<MyFineInfo>? = arrayListOf()
    protected var fineCache: HashMap<Long, String> = hashMapOf()

    protected lateinit var rootLayout: View
    protected lateinit var techWorksFrame: View
    protected lateinit var toolbar: Toolbar
    protected lateinit var btnReload: MaterialButton
    private lateinit var toolbarLayout: View
    protected lateinit var tvFineInfo: TextView
    protected lateinit var docLayoutInfo: View

    private lateinit var btnLogin: Button

    protected lateinit var tvLoadingTitle: TextView
    protected lateinit var loadingOfferLayout: View
    protected lateinit var error: ViewGroup

    var finesListFragment: MyFinesListTabFragment? = null

    /**
     * Any FinishEvent posted on the default bus closes this screen, whatever its content.
     */
    fun onEvent(event: FinishEvent?) {
        finish()
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // The keys here must match the ones read in onCreate, or the values are lost on
        // recreation.
        outState.putBoolean("alpha_was_finish", alphaWasFinish)
        outState.putLong("init_fine_time_check", initFineTimeCheck)
    }

    companion object
}
