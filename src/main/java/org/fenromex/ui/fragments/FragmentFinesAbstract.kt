package org.fenromex.ui.fragments

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton

import common.Analytics
import app.core.ResourceUtils as BundleHelper
import app.core.FinesHelper
import app.core.CloseScreenEvent as FinishScreenEvent
import common.LegalEntityCallback
import common.ProblemAnimation
import app.core.TextHelper as SpanUtil
import app.core.StringUtils as StringUtil
import common.ViewAnimations
import de.greenrobot.event.EventBus

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import org.fenromex.R
import org.fenromex.data.RoadFinesViewModel
import org.fenromex.data.extra.ExtraFineDocInfo
import org.fenromex.data.items.doc_info.DocInfoFinesList
import org.fenromex.data.items.fine.MyFineInfo
import org.fenromex.ui.activity.ActivityLegalEntity
import org.fenromex.ui.activity.AnimationActivity
import org.fenromex.ui.dialogs.BottomDialogRestore
import org.fenromex.ui.dialogs.DialogFinesCheckWait
import org.fenromex.utils.helper.ProfileHelper

/**
 * Abstract base for the fines screens: it inflates one shared layout, binds its views in
 * findViews, and registers with EventBus in onCreate, unregistering in onDestroy. It also holds
 * the main-thread handler on which delayed status checks are posted and cancelled, and the banner
 * and error-state logic that subclasses reuse.
 */
abstract class FragmentFinesAbstract : BaseFragment(), LegalEntityCallback {

    /**
     * Set in onCreate by casting requireActivity(), so a host that is not an AnimationActivity
     * fails there with a ClassCastException.
     */
    lateinit var animationActivity: AnimationActivity
    lateinit var applicationContext: Context
    /**
     * Assigned only in onCreateView; showVuBanner and showStsBanner do nothing at all while it is
     * still null.
     */
    var appContext: Context? = null

    /**
     * openLegalEntity launches through this, so it throws UninitializedPropertyAccessException if
     * a subclass never assigns it.
     */
    lateinit var resultLauncherChangeDoc: ActivityResultLauncher<Intent>

    /**
     * Created on first access and scoped to this fragment, so it survives configuration changes
     * together with the fragment.
     */
    val roadFinesViewModel: RoadFinesViewModel by lazy {
        ViewModelProvider(this).get(RoadFinesViewModel::class.java)
    }
    /**
     * The runnable that refreshDocInfo posts and removeUpdateCallbacks cancels; it stays null
     * unless a subclass assigns it.
     */
    var updateRunnable: Runnable? = null
    /**
     * Bound to the main looper, so every posted status check runs on the UI thread. Only callbacks
     * posted through this handler can be removed by removeCallbacks.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Built from applicationContext, so it must not be touched before onCreate has assigned that
     * field.
     */
    val finesHelper: FinesHelper by lazy {
        FinesHelper.getInstance(applicationContext)
    }
    val profileHelper: ProfileHelper by lazy {
        ProfileHelper.getInstance(applicationContext)
    }
    /**
     * Read once from the arguments under "doc_info". requireArguments() throws if there are no
     * arguments, and the !! throws if that key does not hold an ExtraFineDocInfo.
     */
    val extraDocInfo: ExtraFineDocInfo by lazy {
        BundleHelper.getParcelableCompat(requireArguments(), "doc_info", ExtraFineDocInfo::class.java)!!
    }
    var loadingFlag = false
    var finesListFragment: FinesListFragment? = null
    /**
     * Written to the saved state and restored in onCreate, so its value survives recreation of the
     * fragment.
     */
    protected var initFineTimeCheck: Long = 0
    var alphaWasFinish = false

    lateinit var sharedPreferences: SharedPreferences
    var docName = ""

    lateinit var tvLoadingTitle: TextView
    lateinit var toolbar: Toolbar
    lateinit var rootLayout: View
    lateinit var loadingOfferLayout: View
    lateinit var techWorksFrame: View
    lateinit var layoutAddDoc: ViewGroup
    lateinit var btnReload: MaterialButton
    lateinit var rootView: View
    lateinit var error: ViewGroup
    lateinit var toolbarLayout: View
    lateinit var tvFineInfo: TextView
    lateinit var docLayoutInfo: View
    lateinit var btnLogin: Button

    /**
     * Called in onCreate, before the fragment is started: subclasses register their activity
     * result launchers (resultLauncherChangeDoc) here.
     */
    open fun initFragment() {}

    /**
     * Called in onCreateView once findViews has looked up the views.
     */
    open fun afterViews() {}

    open fun onFinesCheckWait() {
        showFinesCheckWaitDialog()
    }

    /**
     * The text comes from default preferences. The view is touched only when that text is
     * non-empty and tvTechWorkText exists, otherwise its visibility stays as it was.
     */
    fun showTechWorkText() {
        val str = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString(
            "server_available_error_text", "")
        val techWorkView: TextView? = rootView.findViewById<View>(R.id.tvTechWorkText) as TextView?
        if (!StringUtil.isEmpty(str) && techWorkView != null) {
            techWorkView.visibility = View.VISIBLE
            techWorkView.text = str
        }
    }

    /**
     * Both context fields are assigned before super.onCreate and initFragment, so a subclass's
     * initFragment can already use animationActivity and applicationContext.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        animationActivity = requireActivity() as AnimationActivity
        applicationContext = animationActivity.applicationContext
        super.onCreate(savedInstanceState)
        initFragment()
        EventBus.getDefault().register(this)
        // On a fresh start the two fields keep their defaults, false and 0; they are restored only
        // on recreation.
        if (savedInstanceState != null) {
            alphaWasFinish = savedInstanceState.getBoolean("alpha_was_finish", false)
            initFineTimeCheck = savedInstanceState.getLong("init_fine_time_check", 0)
        }
    }


    /**
     * Fills the banner texts and wires its two clicks. The action button calls openFinesRequest
     * directly when this is a MyFinesCarListFragment, and otherwise goes through the static
     * MyFinesCarListFragment.openDriverRequest.
     */
    fun showVuBanner(
        ivCloseBtn: View, cvBanner: View, tvBannerBtn: TextView, tvDescBanner: TextView,
        fadeOut: Boolean = false
    ) {
        appContext?.let {
            tvDescBanner.text = it.getString(R.string.fines_list_banner_vu_title)
            tvBannerBtn.text = it.getString(R.string.fines_list_banner_vu_btn)
            // Closing clears the list fragment's banner type, stores the close time under
            // banner_add_vu_close_time, then hides the banner.
            ivCloseBtn.setOnClickListener {
                reloadFinesList()
                sharedPreferences.edit()
                    .putLong(
                        "banner_add_vu_close_time",
                        System.currentTimeMillis()
                    )
                    .apply()
                hideBanner(cvBanner, fadeOut)
            }

            tvBannerBtn.setOnClickListener {
                if (this is MyFinesCarListFragment) {
                    this.openFinesRequest()
                } else {
                    MyFinesCarListFragment.openDriverRequest(requireActivity())
                }
            }
        }
    }

    /**
     * The same as showVuBanner, but it stores banner_add_sts_close_time. Its action button
     * dispatches to MyFinesDriverListFragment, either through onCheckDriver or through the static
     * openAutoFinesRequest.
     */
    fun showStsBanner(
        ivCloseBtn: View, cvBanner: View, tvBannerBtn: TextView, tvDescBanner: TextView,
        fadeOut: Boolean = false
    ) {
        appContext?.let {
            tvDescBanner.text = it.getString(R.string.fines_list_banner_sts_title)
            tvBannerBtn.text = it.getString(R.string.fines_list_banner_sts_btn)
            ivCloseBtn.setOnClickListener {
                reloadFinesList()
                sharedPreferences.edit()
                    .putLong(
                        "banner_add_sts_close_time",
                        System.currentTimeMillis()
                    )
                    .apply()
                hideBanner(cvBanner, fadeOut)
            }

            tvBannerBtn.setOnClickListener {
                if (this is MyFinesDriverListFragment) {
                    this.onCheckDriver()
                } else {
                    MyFinesDriverListFragment.openAutoFinesRequest(requireActivity())
                }
            }
        }
    }

    /**
     * With fadeOut the view ends INVISIBLE and keeps its layout space. Otherwise it collapses over
     * 300 ms and ends GONE.
     */
    fun hideBanner(view: View, fadeOut: Boolean) {
        if (fadeOut) {
            fadeOutView(view)
        } else {
            ViewAnimations.collapse(view, 300, object : ViewAnimations.OnEndListener {
                override fun onEnd() {
                    view.visibility = View.GONE
                }
            })
        }

    }

    /**
     * Uses rootView and tvLoadingTitle, so it must run after findViews. The title is highlighted
     * inside text in R.color.secondary.
     */
    fun setupLoadingView(loadingView: View, title: String?, text: String?) {
        loadingView.setBackgroundColor(ContextCompat.getColor(animationActivity, R.color.my_primary_background))
        AnimationActivity.startLoadingAnimation(animationActivity, rootView.findViewById<View>(R.id.ivGifLoading))
        tvLoadingTitle.text = SpanUtil.highlightSpans(animationActivity, text, title, false, R.color.secondary)
    }

    /**
     * The listener sets INVISIBLE only when the animation ends, so the view stays visible during
     * the fade.
     */
    fun fadeOutView(view: View) {
        val animation = AnimationUtils.loadAnimation(applicationContext, R.anim.alpha_animation_exit)
        animation.start()
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                view.visibility = View.INVISIBLE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        view.startAnimation(animation)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The banner methods depend on this assignment; before it, they are no-ops.
        appContext = requireActivity().applicationContext
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // findViews needs rootView, so it runs only after inflation; afterViews follows it.
        rootView = inflater.inflate(R.layout.activity_my_fines_gis, null)
        findViews()
        afterViews()
        return rootView
    }

    /**
     * Returns false for both INVISIBLE and GONE, because only VISIBLE counts.
     */
    fun isLoadingVisible(): Boolean {
        return loadingOfferLayout.visibility == View.VISIBLE
    }

    /**
     * Excludes statuses 1, 2 and 3. Example: status 0 gives true, status 3 gives false, and status
     * 2 fails already in isStatusDone.
     */
    fun isUpdatable(list: DocInfoFinesList): Boolean {
        return isStatusDone(list) && list.status != 3
    }

    /**
     * Adds one more requirement to isUpdatable: the document must not carry an async id.
     */
    fun canSyncDoc(docInfoFinesList: DocInfoFinesList): Boolean {
        return isUpdatable(docInfoFinesList) && !docInfoFinesList.isWithAsyncId
    }

    /**
     * Returns false only for status 1 or 2, and any other value, including 0 and 3, counts as
     * done.
     */
    fun isStatusDone(docInfoFinesList: DocInfoFinesList): Boolean {
        return !(docInfoFinesList.status == 2 ||
                docInfoFinesList.status == 1)
    }

    /**
     * Removing the pending runnable keeps a status check posted by scheduleStatusCheck from firing
     * after the fragment is destroyed.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        removeUpdateCallbacks()
        super.onDestroy()
    }

    /**
     * Does nothing when the notification id is -1. Open types 2 and 3 are only logged. Every other
     * type is logged and its notification is cancelled by id.
     */
    fun cancelRelatedNotification() {
        if (extraDocInfo.getNotificationId() != -1) {
            when (extraDocInfo.getOpenType()) {
                2 -> Analytics.logNotificationTypeTwo()
                3 -> Analytics.logNotificationTypeThree()
                else -> {
                    Analytics.logFinesNotificationOpen()
                    (applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                        .cancel(extraDocInfo.getNotificationId())
                }
            }
        }
    }

    /**
     * EventBus finds this handler by the onEvent name. Any FinishScreenEvent posted between
     * onCreate and onDestroy finishes the host activity.
     */
    fun onEvent(event: FinishScreenEvent) {
        animationActivity.finish()
    }

    /**
     * These keys must stay identical to the ones read back in onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("alpha_was_finish", alphaWasFinish)
        outState.putLong("init_fine_time_check", initFineTimeCheck)
    }

    /**
     * Requires the toolbar from findViews. The null-safe call leaves the up button unset if no
     * action bar results.
     */
    fun setupActionBar() {
        animationActivity.setSupportActionBar(toolbar)
        val actionBar = animationActivity.supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * finesListFragment must be set first, or the !! throws. It replaces whatever is in
     * rootLayout, with an enter animation and no exit animation.
     */
    fun showFinesListFragment(fm: FragmentManager) {
        val transaction: androidx.fragment.app.FragmentTransaction = fm.beginTransaction()
            .setCustomAnimations(R.anim.alpha_animation_enter, 0)
        transaction.replace(R.id.rootLayout, finesListFragment!!, "FinesListFragment")
            .commit()
    }

    /**
     * Nothing happens when no list fragment has been set.
     */
    fun reloadFinesList() {
        finesListFragment?.clearBannerType()
    }

    /**
     * The name is stored even when the layout has no tvDocName view; then only the field changes.
     */
    fun setDocumentName(docName: String) {
        this.docName = docName
        (rootView.findViewById<View>(R.id.tvDocName) as TextView?)?.text = docName
    }

    var items = ArrayList<MyFineInfo>()
    var extraText = ""
    var map = HashMap<Long, String>()
    /**
     * The toolbar is looked up before applyPrimaryToolbar and setupActionBar, which both need it.
     * The flows are collected in the fragment's lifecycleScope, which is tied to the fragment's
     * lifecycle rather than the view's.
     */
    open fun findViews() {
        tvLoadingTitle = rootView.findViewById<View>(R.id.tvLoadingTitle) as TextView

        toolbar = rootView.findViewById<View>(R.id.my_awesome_toolbar) as Toolbar
        applyPrimaryToolbar()
        rootLayout = rootView.findViewById<View>(R.id.rootLayout) as View
        loadingOfferLayout = rootView.findViewById<View>(R.id.loadingOfferLayout) as View
        techWorksFrame = rootView.findViewById<View>(R.id.techWorksFrame) as View
        layoutAddDoc = rootView.findViewById<View>(R.id.layoutAddDoc) as ViewGroup
        btnReload = rootView.findViewById<View>(R.id.btnReload) as MaterialButton
        error = rootView.findViewById<View>(R.id.error) as ViewGroup
        toolbarLayout = rootView.findViewById<View>(R.id.toolbarLayout) as View
        tvFineInfo = rootView.findViewById<View>(R.id.tvFineInfo) as TextView
        docLayoutInfo = rootView.findViewById<View>(R.id.docLayoutInfo) as View
        btnLogin = rootView.findViewById<View>(R.id.btnLogin) as Button
        // Opens the restore dialog only when the profile has no mail; otherwise a click does
        // nothing.
        btnLogin.setOnClickListener {
            if (!profileHelper.hasMail()) {
                BottomDialogRestore.show(animationActivity, false, from = "Список штрафов")
            }
        }
        // When authenticated, the button shows the score and its visibility follows
        // isFeatureEnabled. When not, it shows the enter text and is always visible.
        profileHelper.profileLoadedFlow.onEach { isAuth ->
            if (isAuth) {
                btnLogin.text = profileHelper.getProfile().scores.toString()
                btnLogin.isVisible = profileHelper.isFeatureEnabled()
            } else {
                btnLogin.text = getString(R.string.common_enter)
                btnLogin.isVisible = true
            }
        }.launchIn(lifecycleScope)
        // Each counter emission goes through setLoginScores. The direct call on the next line sets
        // the current score before the flow emits anything.
        profileHelper.counterFlow.onEach { setLoginScores(it) }.launchIn(lifecycleScope)
        setLoginScores(profileHelper.getProfile().scores)
        setupActionBar()
    }

    /**
     * Without mail the text is left as the profile collector set it, such as the enter label.
     */
    fun setLoginScores(score: Int) {
        if (profileHelper.hasMail()) {
            btnLogin.text = score.toString()
        }
    }

    fun applyPrimaryToolbar() {
        AnimationActivity.setToolbarColor(
            requireActivity(),
            toolbar,
            R.color.my_primary_background
        )
    }

    /**
     * Does nothing when updateRunnable is null.
     */
    open fun removeUpdateCallbacks() {
        removeCallbacks(updateRunnable)
    }

    fun applyCardToolbar() {
        AnimationActivity.setToolbarColor(
            requireActivity(),
            toolbar,
            R.color.card_grey_back
        )
    }

    open fun removeCallbacks(r: Runnable?) {
        if (r != null) {
            handler.removeCallbacks(r)
        }
    }

    /**
     * Schedules the fragment's own updateRunnable against the given document.
     */
    open fun refreshDocInfo(list: DocInfoFinesList?) {
        scheduleStatusCheck(list, updateRunnable)
    }

    /**
     * Nothing happens for a null list. For a non-null list, the status is reset to 0 even when
     * runnable is null, and the expire time may be set, but nothing is posted.
     */
    open fun scheduleStatusCheck(list: DocInfoFinesList?, runnable: Runnable?) {
        val status = 0
        list?.apply {
            setStatus(status)
            var millis: Long = 0
            // A nonzero expire time (a check already pending) selects the remaining time as the
            // retry delay; otherwise the timeout is the first delay and the expire time is stored
            // as elapsedRealtime plus that delay.
            if (getExpireTime() != 0L) {
                // Example: if getRemainingTime returns 45000, the cap below posts after 30000 ms;
                // if it returns 12000, the post is after 12000 ms.
                millis = getRemainingTime()
                // the retry delay is capped at 30 seconds
                if (millis > 30000L) {

                    millis = 30000L
                }
            } else {
                // Example: with expire time 0 and a timeout of 5000, the delay is 5000 and the
                // expire time becomes elapsedRealtime plus 5000, so the next call takes the
                // remaining-time branch.
                millis = getTimeoutMs().toLong()
                setExpireTime(SystemClock.elapsedRealtime() + millis)
            }
            // A negative remaining time, such as -200, becomes 0, so the check is posted to run at
            // once.
            if (millis < 0) {
                millis = 0
            }
            // The same instance must be passed to removeCallbacks later, or the pending post is
            // not cancelled.
            runnable?.apply { handler.postDelayed(this, millis) }
        }
    }

    /**
     * Fills errorView's title, description, animation and reload button from code and message,
     * then decides the add-document banner. The banner step runs for every code, -78 included.
     */
    fun showErrorState(errorView: ViewGroup, defaultTitle: String?, message: String?, code: Int) {
        val tvErrorTitle = errorView.findViewById<View>(R.id.tvErrorTitle) as TextView
        val tvErrorDesc = errorView.findViewById<View>(R.id.tvErrorDesc) as TextView
        val ivProblem = errorView.findViewById<View>(R.id.ivProblem) as LottieAnimationView
        val btnReload = errorView.findViewById<View>(R.id.btnReload) as MaterialButton
        // Code -78 shows only the message as the title, with the alternate animation and a retry
        // label, and skips the other rules.
        if (code == -78) {
            tvErrorTitle.text = message
            tvErrorDesc.visibility = View.GONE
            ProblemAnimation.setAlternateAnimation(ivProblem)
            btnReload.setText(R.string.Common_Retry_More)
        } else {
            // The match is exact text equality with the localized string. A match shows
            // defaultTitle as the title with the message below it; any other message becomes the
            // title alone.
            if (getString(R.string.NetworkMistakeDescCommon) == message) {
                tvErrorTitle.text = defaultTitle
                tvErrorDesc.visibility = View.VISIBLE
                tvErrorDesc.text = message
            } else {
                tvErrorTitle.text = message
                tvErrorDesc.visibility = View.GONE
            }
            ProblemAnimation.setDefaultAnimation(ivProblem)

            // For code 21, the button reads CommonChange on a MyFinesDriverListFragment, or on a
            // MyFinesCarListFragment whose extra.vin is empty. Example: a car list with a
            // non-empty vin hides the button.
            if (code == 21) {
                if ((this is MyFinesDriverListFragment) || ((this is MyFinesCarListFragment) && StringUtil.isEmpty(
                        (this as MyFinesCarListFragment).extra.vin))
                ) {
                    btnReload.setText(R.string.CommonChange)
                    btnReload.visibility = View.VISIBLE
                } else {
                    btnReload.visibility = View.GONE
                }
            } else {
                btnReload.setText(R.string.Common_Retry_More)
                btnReload.visibility = View.VISIBLE
            }
        }

        val preferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val ivCloseBtn = layoutAddDoc.findViewById<View>(R.id.ivCloseBtn)
        val tvBannerBtn = layoutAddDoc.findViewById<TextView>(R.id.tvBannerBtn)
        val tvDescBanner = layoutAddDoc.findViewById<TextView>(R.id.tvDescBanner)
        // The STS banner is checked first, so when both banners qualify only the STS one is shown.
        if (FinesListFragment.shouldShowStsBanner(requireContext(), preferences)) {
            layoutAddDoc.visibility = View.VISIBLE
            showStsBanner(ivCloseBtn, layoutAddDoc, tvBannerBtn, tvDescBanner, fadeOut = true)
        } else if (FinesListFragment.shouldShowVuBanner(requireContext(), preferences)) {
            layoutAddDoc.visibility = View.VISIBLE
            showVuBanner(ivCloseBtn, layoutAddDoc, tvBannerBtn, tvDescBanner, fadeOut = true)
        } else {
            layoutAddDoc.visibility = View.GONE
        }
    }

    fun showFinesCheckWaitDialog() {
        DialogFinesCheckWait.show(animationActivity, "Список штрафов")
    }

    /**
     * Launches through resultLauncherChangeDoc, so the result arrives at whatever callback the
     * subclass registered in initFragment.
     */
    override fun openLegalEntity(entityId: Int, withTitle: Boolean, withBack: Boolean, withHint: Boolean) {
        resultLauncherChangeDoc.launch(
            ActivityLegalEntity.createIntent(
                animationActivity,
                entityId,
                withTitle,
                withHint,
                withBack
            )
        )
    }

    companion object
}
