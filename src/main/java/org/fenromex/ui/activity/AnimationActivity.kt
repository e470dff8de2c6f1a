/*
 * Base for most screens, built on AnalyticsActivity: it sets up the action bar's up button, window
 * insets, keyboard hiding, and the enter and exit animations picked by the numeric enterTransition
 * and exitTransition codes. onStart plays the enter animation once per instance. Every onPause
 * applies the exit animation before the superclass runs, so subclasses must set the codes before
 * those points. restored and paused track recreation and the pause state for subclasses. The
 * companion holds static helpers for scroll-driven elevation, a looping loading animation and list
 * width.
 */
package org.fenromex.ui.activity

import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Lifecycle
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import app.core.ImageUtils as AppUtils
import app.core.ContextColors
import app.core.IntentExtrasReader
import app.core.KeyboardUtils
import app.core.PreferencesProvider
import app.core.StringUtils
import org.fenromex.MyApplication
import org.fenromex.R

abstract class AnimationActivity : AnalyticsActivity() {

    companion object {

        /**
         * Keeps the toolbar flat while the scroll view is at the top and raises it by
         * Common_Padding_4dp once content can scroll back up. A null scroll leaves the toolbar
         * flat with no listener. Setting the listener replaces any earlier one on that scroll
         * view.
         */
        fun bindToolbarElevation(toolbar: Toolbar?, scroll: NestedScrollView?) {
            if (toolbar != null) {
                toolbar.elevation = 0F
                scroll?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->
                    if (scroll.canScrollVertically(-1)) {
                        toolbar.elevation =
                            IntentExtrasReader.getDimension(toolbar.context, R.dimen.Common_Padding_4dp).toFloat()
                    } else {
                        toolbar.elevation = 0F
                    }
                })
            }
        }
        /**
         * Same as bindToolbarElevation but for an ActionBar. Both set the scroll view's only
         * scroll listener, so using both on one view keeps just the last.
         */
        fun bindActionBarElevation(actionBar: ActionBar?, scroll: NestedScrollView?) {

            if (actionBar != null) {
                actionBar.elevation = 0F
                scroll?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->
                    if (scroll.canScrollVertically(-1)) {
                        actionBar.elevation  =
                            IntentExtrasReader.getDimension(scroll.context, R.dimen.Common_Padding_4dp).toFloat()
                    } else {
                        actionBar.elevation = 0F
                    }
                })
            }
        }

        /**
         * The layout must contain ivGifLoading and tvLoadingTitle.
         */
        fun showLoading(context: Context, loadingOfferLayout: View, textTitle: String?) {
            startLoadingAnimation(context,loadingOfferLayout)
            setLoadingTitle(loadingOfferLayout,textTitle)
        }

		/**
		 * If the animated drawable cannot be created, the image view is left unchanged. The
		 * restart is posted to the view's queue rather than run inside the end callback.
		 */
		fun startLoadingAnimation(context: Context, loadingOfferLayout: View) {
			val gifImageView = loadingOfferLayout.findViewById<ImageView>(R.id.ivGifLoading)
			val empGif = AnimatedVectorDrawableCompat.create(context, R.drawable.animation_fines)
			if (empGif != null) {
				// Restarts the animation when it ends, so that it loops
				empGif.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
					override fun onAnimationEnd(drawable: Drawable) {
						super.onAnimationEnd(drawable)
						gifImageView.post {
							empGif.start()
						}
					}
				})

				gifImageView.setImageDrawable(empGif)
				empGif.start()
			}
		}

        /**
         * Paints the toolbar with the colour resource (the fines lists switch between the primary
         * and the card background).
         */
        fun setToolbarColor(context: Context, toolbar: Toolbar?, colorRes: Int) {
            toolbar?.setBackgroundColor(ContextColors.getColor(context, colorRes))
        }

        /**
         * Throws if the layout has no tvLoadingTitle, because of the cast to TextView.
         */
        fun setLoadingTitle(loadingOfferLayout: View, textTitle: String?) {
            val title = loadingOfferLayout.findViewById<View>(R.id.tvLoadingTitle) as TextView
            title.text = textTitle
        }
        /**
         * Medium phones get the fixed ListWidth dimension; others match the parent. The existing
         * params object is changed in place, so the new width takes effect on the view's next
         * layout pass.
         */
        fun applyListWidth(context: Context, view: View) {
            val lp = view.layoutParams
            lp.width = if (AppUtils.isMediumPhone(context)) {
                IntentExtrasReader.getDimension(context, R.dimen.ListWidth)
            } else {
                ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
    }

	/**
	 * Type 1 gives errorColor, 2 gives secondary, and any other value gives grey_line.
	 */
	fun setLabelColor(type: Int, tvLabel: TextView){
		val color = when (type){
			1 -> R.color.errorColor
			2 -> R.color.secondary
			else -> R.color.grey_line
		}
		tvLabel.setTextColor(ContextColors.getColor(this,color))
	}


    /**
     * Limits the enter animation in onStart to the first start, so returning from the background
     * does not replay it.
     */
    private var firstStart = true
    /** Cleared once the restored state is used (set again on recreation), by subclasses or OsagoHelper.setRestored. */
    var restored = false
    /**
     * True from onPause until the next onResume.
     */
    var paused = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so it comes ahead of AnalyticsActivity's onCreate and
        // onPreCreate.
        MyApplication.beforeActivityCreate()

        super.onCreate(savedInstanceState)
        // A subclass returning true leaves the action bar's home and up buttons as they are.
        val noToolbar = shouldSkipToolbarSetup()
        if (!noToolbar) {
			if (supportActionBar != null) {
				supportActionBar?.setDisplayShowHomeEnabled(true)
				supportActionBar?.setDisplayHomeAsUpEnabled(true)
				supportActionBar?.setHomeButtonEnabled(true)
			}
        }
        restored = savedInstanceState != null
        // Called after restored is set, so launcher registration can depend on it.
        registerResultLaunchers()
    }

    /**
     * Screens register their activity result launchers here. It runs in onCreate, before the
     * activity starts, as registerForActivityResult requires.
     */
    open fun registerResultLaunchers() {
    }

    /** True when the activity is recreated from saved state (see restored). */
    fun isRecreated(): Boolean = restored

    /** Which screen this is, for the share texts (3 is the main screen). */
    private var screenId = 0

    fun setScreenId(id: Int) {
        screenId = id
    }

    /**
     * Lets the content draw behind the system bars; setupMainLayout then keeps the main layout
     * clear of them.
     */
    fun setupWindow() {
        WindowCompat.setDecorFitsSystemWindows(window, false)
    }

    /**
     * Pads the layout with this id by the system bars, on top of its own padding.
     */
    fun setupMainLayout(layoutId: Int) {
        // Returns quietly if the id is not in the layout. The padding is captured once, so each
        // insets pass adds the bars to the original values: 16 px top padding plus a 24 px status
        // bar gives 40 px every time, not a growing total.
        val layout = findViewById<View>(layoutId) ?: return
        val left = layout.paddingLeft
        val top = layout.paddingTop
        val right = layout.paddingRight
        val bottom = layout.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(layout) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(left + bars.left, top + bars.top, right + bars.right, bottom + bars.bottom)
            // The insets are returned unconsumed, so children still receive them.
            insets
        }
        // Requests a pass right away, so the padding applies even if insets were already
        // dispatched.
        ViewCompat.requestApplyInsets(layout)
    }

    /**
     * Does nothing when no view has focus.
     */
    open fun hideKeyboard() {
        val view = this.currentFocus
        if (view != null) {
            view.clearFocus()
            KeyboardUtils.hideKeyboard(applicationContext, view)
        }
    }
    open fun shouldSkipToolbarSetup(): Boolean = false

    fun dismissAndClose() {
        hideKeyboard()
        finish()
    }

    fun resetElevation() {
        supportActionBar?.elevation = 0F
    }

    /**
     * The home button closes the screen, but the event still goes to the superclass, and its
     * return value is passed back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == android.R.id.home) {
            dismissAndClose()
        }

        return super.onOptionsItemSelected(item)
    }

    fun hideView(loadingOfferLayout: View) {
        loadingOfferLayout.isVisible = false
    }

    /**
     * The exit animation is applied on every pause, before the superclass runs.
     */
    override fun onPause() {
        runExitTransition()
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        paused = false
    }

    override fun onStart() {
        super.onStart()

        // Code 1 slides up, 6 scales up, 3 fades the old screen out, 4 slides the old screen with
        // slide_up_lr; any other code leaves the system default.
        if (firstStart) {
            when(enterTransition) {
                1 -> overrideTransition(true, R.anim.slide_up_rl, R.anim.stand)
                6 -> overrideTransition(true, R.anim.scale_up, R.anim.stand)
                3 -> overrideTransition(true, R.anim.stand, R.anim.alpha_animation_exit)
                4 -> overrideTransition(true, R.anim.stand, R.anim.slide_up_lr)
            }

            firstStart = false
        }
    }

    fun showView(loadingOfferLayout: View) {
        loadingOfferLayout.isVisible = true
    }

    fun setupToolbar(toolbar: Toolbar?) {
        toolbar?.let {
            setSupportActionBar(it)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }
    fun setToolbarTitle(title: String?) {
        val toolbarTitle = findViewById<TextView?>(R.id.toolbar_title)
        toolbarTitle?.text = title
    }
    // Older screens: the page's own title goes to the window (the toolbar keeps its header)
    fun setPageTitle(title: String?) {
        window?.setTitle(title)
    }

    // Older screens: the header of the screen is its title (shown in the action bar)
    fun setHeader(header: String?) {
        title = header
    }

    fun setupToolbarAndLabel(toolbar: Toolbar?, label: TextView?, message: String?) {
        setupToolbar(toolbar)
        label?.text = message
    }

    fun setupToolbarWithTitle(title: String?) {
        setupToolbar(findViewById(R.id.toolbar))
        setToolbarTitle(title)
    }

    fun applyElevation() {
        supportActionBar?.elevation = IntentExtrasReader.getDimension(this, R.dimen.elevationHeight).toFloat()
    }

    // Animation codes, see onStart() and runExitTransition()
    var enterTransition: Int = 1
    var exitTransition: Int = 1


    /**
     * From Android 14, overrideTransition uses overrideActivityTransition.
     */
    fun isApi34OrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE

    /**
     * Exact match on either label; null or any other text gives false.
     */
    fun isPushType(type: String?): Boolean {
        return "push" == type || "Диплинк" == type
    }

    fun isLifecycleResumed(): Boolean {
        return Lifecycle.State.RESUMED == lifecycle.currentState
    }

    /**
     * On Android 14 and later the pair is registered as this activity's open or close override;
     * earlier versions use overridePendingTransition for the next transition.
     */
    fun overrideTransition(isOpen: Boolean, anim1: Int, anim2: Int){
        if (isApi34OrLater()) {
            overrideActivityTransition(if (isOpen) OVERRIDE_TRANSITION_OPEN else OVERRIDE_TRANSITION_CLOSE, anim1, anim2)
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(anim1, anim2)
        }
    }

    /**
     * Code 3 fades, 7 plays the story fade, 6 scales down, 5 slides down, and anything else uses
     * slide_up_lr. Below Android 14, codes 3, 5, 6 and 7 reset to 1 after use; from Android 14 the
     * code is kept, and code 7 applies no animation.
     */
    fun runExitTransition() {
        when (exitTransition) {
            3 ->{
                overrideTransition(false, 0, R.anim.alpha_animation_exit)
                if (!isApi34OrLater()) exitTransition = 1
            }
            7 ->  if (!isApi34OrLater()) {
                overrideTransition(false, 0, R.anim.alpha_animation_exit_story)
                exitTransition = 1
            }
            6 -> {
                overrideTransition(false, 0, R.anim.scale_down)
                if (!isApi34OrLater()) { exitTransition = 1 }
            }
            5 -> {
                overrideTransition(false, 0, R.anim.slide_down)
                if (!isApi34OrLater()) { exitTransition = 1 }
            }
            else -> overrideTransition(false, 0, R.anim.slide_up_lr)
        }
    }

    /**
     * The text is shown only when the stored server_available_error_text is non-empty and
     * tvTechWorkText exists; otherwise the view's visibility is left as it was.
     */
    fun showTechWorkText() {
        val techWorkText = PreferencesProvider.getPreferences(applicationContext)
            .getString("server_available_error_text", "")
        val view = findViewById<TextView?>(R.id.tvTechWorkText)
        if (!StringUtils.isEmpty(techWorkText) && view != null) {
            view.visibility = View.VISIBLE
            view.text = techWorkText
        }
    }
}
