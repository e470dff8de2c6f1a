/*
 * Runs the app's main screen: a bottom navigation bar whose five tabs each swap one fragment,
 * tagged "currentFragment", into a single container, plus a toolbar header with avatar, settings
 * and score controls and a hookup to the support chat. onCreate registers for EventBus, collects
 * the profile flows, runs startup checks and prompts, and then either restores the tab from the
 * saved title or passes the launching intent to handleIntent, which maps the "open_page" extra to
 * tabs and activities. Every tab change made by the bar goes through handleBottomNavSelection into
 * navigateTo, which replaces the fragment and resets the title and header. EventBus events and
 * chat listener callbacks update the badges and the new-message menu item. onPreCreate must
 * register the permission launcher before onCreate runs, and the chat listener is detached in
 * onPause and reattached in onPostResume.
 */
package org.fenromex.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.gson.Gson
import de.greenrobot.event.EventBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.core.ActivityMainBinding
import app.core.ArticleStorage as AnalyticsHelper
import app.core.AppInfo
import app.core.ImageUtils as AppUtils
import app.core.AutoServiceChangedEvent
import app.core.ChatMessage
import app.core.ChatNotificationClearEvent
import app.core.ClientMessage
import app.core.CrashReporter2
import app.core.DatabaseProvider
import app.core.DateUtils
import app.core.DeviceIdEvent
import app.core.FinesHelper
import app.core.FullscreenHost
import app.core.BrowserLauncher as IntentHelper
import app.core.JsonMap
import app.core.LandingDialog
import app.core.ListItemSelectListener
import app.core.Logger
import app.core.MainMenuFragment
import app.core.AppUpdater
import app.core.OsagoBadgeEvent
import app.core.OsagoSearchModel
import app.core.PreferencesProvider
import app.core.ResourceUtils
import app.core.SharingDataStore
import app.core.StartChatEvent
import app.core.StartupHelper
import app.core.StringUtils
import app.core.TextHelper
import app.core.EltebexChatListener
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import okhttp3.ResponseBody
import org.json.JSONException
import org.fenromex.MyApplication
import org.fenromex.R
import org.fenromex.data.MyFinesUserData
import org.fenromex.ui.activity.fines.ActivityHistory
import org.fenromex.ui.activity.osago.ActivityOsagoLanding
import org.fenromex.ui.activity.osago.ActivityOsagoProlongation
import org.fenromex.ui.dialogs.BottomDialogNewRoad
import org.fenromex.ui.dialogs.BottomDialogRestore
import org.fenromex.ui.dialogs.BottomDialogMovePaidHistory
import org.fenromex.ui.dialogs.NotificationDialogBase
import org.fenromex.ui.fragments.FragmentInsurance
import org.fenromex.ui.fragments.ServicesFragment as FragmentServices
import org.fenromex.ui.fragments.FragmentsProfile
import org.fenromex.ui.fragments.MyFinesDocumentsForm
import org.fenromex.utils.helper.AutoServiceHelper
import org.fenromex.utils.helper.OsagoHelper
import org.fenromex.utils.helper.ProfileHelper
import org.fenromex.utils.helper.PushPrefsHelper
import org.fenromex.utils.helper.UseDescChatHelper
import org.fenromex.utils.push.GcmListenerService
import org.fenromex.utils.push.PushRegistrationWorker
import org.fenromex.utils.push.PushManager
import org.fenromex.utils.rest.FinesApiRetrofit
import org.fenromex.utils.rest.HttpHelper
import org.fenromex.utils.rest.LandingRetrofit
import org.fenromex.utils.rest.RphApi
import org.fenromex.utils.rest.StoryHelper
import org.fenromex.utils.rest.SupportRetrofit
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import ru.eltebex.chat_sdk.domain.IEltebexChat

/**
 * Главная активити
 */
class MainActivity : UpdateAppActivity(), ListItemSelectListener {

    // Prefs для страховки
    private val insurancePrefs by lazy {
        // One preferences file, "insurance_landing", holds the throttle timestamps for the landing
        // load and the linked-car check as well as the cached landing JSON; updateOsagoBadge opens
        // the same file again by name.
        applicationContext.getSharedPreferences("insurance_landing", MODE_PRIVATE)
    }
    // Хелпер для ГИБДД
    private val finesHelper by lazy {
        // The helper singletons are all looked up with the application context rather than the
        // activity, and each is created lazily on first use.
        FinesHelper.getInstance(
            applicationContext
        )
    }

    // Хелпер для хранения информации об ОСАГО
    private val osagoHelper by lazy {
        OsagoHelper.getInstance(
            applicationContext
        )
    }
    // Хелпер для хранения различных данных
    private val sharedPreferences by lazy {
        // Default preferences that hold the start counter and the rating-request counter,
        // timestamp and marker read by shouldRequestRating and maybeShowRateDialog.
        PreferencesProvider.getDefault(applicationContext)
    }
    // Хелпер для чата
    private val useDescChatHelper by lazy {
        UseDescChatHelper.getInstance(
            applicationContext
        )
    }
    // Helper for the auto-misc service
    private val autoServiceHelper by lazy {
        // Supplies the state of the services tab badge, and is asked to refresh itself in
        // onCreate.
        AutoServiceHelper.getInstance(applicationContext)
    }
    // Шаринг данных
    private val sharingData by lazy { SharingDataStore(applicationContext) }
    // Профиль
    private val profileHelper by lazy {
        // Source of the avatar URL, the score count, the login test hasMail and the three flows
        // collected in onCreate.
        ProfileHelper.getInstance(applicationContext)
    }
    // Пуш с чеком уже залогирован
    private var receiptPushLoged = false
    // Откуда открыта вкладка ОСАГО
    private var toPageOsagoFrom: String? = null
    // Откуда открыли приложение
    private var fromDeeplink: String? = ""
    // Текущая вкладка
    private var currentItems = Items.MainMenu
    // Для запроса разрешения
    private var permissionLauncher: ActivityResultLauncher<String>? = null
    // Для запроса настроек уведомлений
    private lateinit var resultLauncherNotification: ActivityResultLauncher<Intent>
    // Для запуска чата при открытии активити
    private var startChat = false

    /**
     * Created once by startEltebexChat and stays null on devices where sharingData.isOldDevice is
     * true, which is why every listener add and remove goes through a safe call.
     */
    private var eltebexChat: IEltebexChat? = null
    // Для поддержки
    private var chatListener: EltebexChatListener? = null

    /**
     * Last toolbar title string written by setToolbarTitle; it is saved with the instance state
     * and compared with resource strings in onCreate to decide which tab to reopen.
     */
    private var title: String? = null
    /**
     * When true and the back stack is empty, a back press selects the fines tab instead of
     * starting the two-press exit; selecting the fines tab clears it.
     */
    private var openMainOnBack = false
    /**
     * Whether the new-chat-message menu item is shown; it is also passed to a newly built profile
     * fragment as "new_notification".
     */
    private var newNotification = false

    /**
     * Gates the universal push log in handleIntent and is carried across recreation with the saved
     * state.
     */
    private var universalPushLoged = false
    /**
     * Profile item of the bottom bar, whose icon is replaced by the avatar bitmap that
     * AvatarRequestListener delivers.
     */
    private var profileMenuItem: MenuItem? = null
    /**
     * Toolbar item inflated from menu_main_up; it stays null until onCreateMenu, so updates before
     * then only change newNotification.
     */
    private var hsMessageMenuItem: MenuItem? = null

    /**
     * Used by onModelUpdated to skip the newest client message when its name is "Ray".
     */
    private fun isNotRay(message: ClientMessage): Boolean = "Ray" != message.name

    /**
     * Assigned in onCreate before any view is touched; AvatarRequestListener also reaches the
     * views through it.
     */
    lateinit var binding: ActivityMainBinding

    /**
     * Every tab is installed with replace under the same tag, so this returns whichever tab is
     * shown. Because commit only schedules the transaction, right after navigateTo it can still
     * return the previous tab.
     */
    private val currentFragment: Fragment?
        get() = supportFragmentManager.findFragmentByTag("currentFragment")

    /**
     * Starts at 1 instead of a real timestamp; the first back press compares against this value
     * through DateUtils.getElapsedSeconds.
     */
    private var lastBackPressTime: Long = 1

    /**
     * Click handler of settingsButton; the view argument is not read.
     */
    private fun openProfileSettings(view: View) {
        startActivity(Intent(this, ActivityProfileSettings::class.java))
    }

    /**
     * Returns true for the base class hook; the toolbar is installed here by setUpTabs through
     * setSupportActionBar.
     */
    override fun shouldSkipToolbarSetup() = true
    /**
     * Back handling runs in three steps: a MainMenuFragment showing a nested page goes back to its
     * root, then openMainOnBack with an empty back stack jumps to the fines tab, and only after
     * both of these does the two-press exit apply.
     */
    override fun onBackAction() {
        val fragment = currentFragment
        if (fragment != null && fragment is MainMenuFragment) {
            if (!fragment.isRootShown()) {
                fragment.showRoot()
                return
            }
        }
        // Tabs are replaced without addToBackStack, so switching tabs alone leaves the count at
        // zero.
        if (openMainOnBack && supportFragmentManager.backStackEntryCount == 0) {
            binding.bottomNavigation.selectedItemId = R.id.action_fines
        } else {
            // Leaving takes two presses. The first only records the time and shows a toast, and a
            // second one within 10.0 seconds by DateUtils.getElapsedSeconds finishes the activity.
            if (DateUtils.getElapsedSeconds(lastBackPressTime) < 10.0) {
                finish()
            } else {
                lastBackPressTime = SystemClock.elapsedRealtime()
                ResourceUtils.showToast(this, R.string.ToastExitFromApp)
            }
        }
    }

    /**
     * Only stores the flag; it takes effect on the next back press and is cleared when the fines
     * tab is selected.
     */
    fun setOpenMainOnBack(openMainOnBack: Boolean) {
        this.openMainOnBack = openMainOnBack
    }

    /**
     * Opens the insurance tab; openMainOnBack makes the next back press return to the fines tab.
     */
    fun showOsagoTab(openMainOnBack: Boolean) {
        // Setting selectedItemId fires the bar's listener, which goes through
        // handleBottomNavSelection to navigateTo(eOsago, true), so the flag has to be stored
        // first.
        setOpenMainOnBack(openMainOnBack)
        binding.bottomNavigation.selectedItemId = R.id.action_osago
    }

    /**
     * The source the insurance tab reports for this opening (set after showOsagoTab, so it also
     * replaces the one the tab selection stored).
     */
    fun setOsagoSource(source: String?) {
        toPageOsagoFrom = source
        // Written straight to the helper as well as the field, so the source also reaches the
        // helper when the tab is already open and prepareOsagoPage does not run.
        osagoHelper.setLastSource(source)
    }

    /**
     * Falls back to "Таб" when no source is set, or when a forced refresh happens while
     * openMainOnBack is false (&& binds tighter than ||). Example: source "Пуш", refresh true,
     * openMainOnBack false gives "Таб"; with openMainOnBack true, "Пуш" is kept; with refresh
     * false only an empty source is replaced.
     */
    private fun prepareOsagoPage(shouldForceRefresh: Boolean) {
        if (StringUtils.isEmpty(toPageOsagoFrom) || shouldForceRefresh && !openMainOnBack) {
            toPageOsagoFrom = "Таб"
        }
        osagoHelper.setLastSource(toPageOsagoFrom)
    }

    /**
     * The launcher has to be registered before the activity is started, so it is created here; on
     * versions below Android 13, as reported by GcmListenerService, permissionLauncher stays null.
     */
    override fun onPreCreate() {
        super.onPreCreate()
        if (GcmListenerService.isAndroid13OrLater()) {
            permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
                if (isGranted) {
                    // Only a granted result is handled; a denial leaves the analytics flag and the
                    // UI unchanged.
                    AnalyticsHelper.logNotificationsEnabled("Диалог")
                    AnalyticsHelper.setNotificationsEnabled(
                        applicationContext,
                        true
                    )
                    ResourceUtils.showMessage(this, R.string.NotificationActivated)
                }
            }
        }
    }

    /**
     * Does nothing when no launcher was registered; the user's answer arrives in the callback set
     * up in onPreCreate.
     */
    fun launchNotificationPermissionRequest() {
        if (permissionLauncher != null && GcmListenerService.isAndroid13OrLater()) {
            permissionLauncher!!.launch("android.permission.POST_NOTIFICATIONS")
            AnalyticsHelper.logNotificationPermissionRequested()
        }
    }

    /**
     * Logged in: shows avatar and settings and hides the score button. Logged out: hides both and
     * turns the score button into the enter button. The header avatar is reloaded only when the
     * profile tab is not the current fragment.
     */
    private fun setProfileHeaderVisible(isLoggedIn: Boolean) {
        if (isLoggedIn) {
            binding.avatarImage.visibility = View.VISIBLE
            if (!isProfileFragmentShown()) updateAvatarImage()
            binding.settingsButton.visibility = View.VISIBLE
            binding.scoresButton.visibility = View.GONE
        } else {
            binding.avatarImage.visibility = View.GONE
            binding.settingsButton.visibility = View.GONE
            binding.scoresButton.text = getString(R.string.common_enter)
            binding.scoresButton.visibility = View.VISIBLE
        }
    }

    /**
     * Header used outside the profile tab. Example: active with the feature on shows the score
     * count; active with the feature off hides the button; not active shows the enter text. Avatar
     * and settings are hidden in all three cases.
     */
    private fun refreshInsuranceTitleFrom(isActive: Boolean) {
        binding.scoresButton.text = if (isActive) profileHelper.getProfile().scores.toString()
        else getString(R.string.common_enter)
        binding.scoresButton.visibility =
            if (isActive && !profileHelper.isFeatureEnabled()) View.GONE else View.VISIBLE
        binding.avatarImage.visibility = View.GONE
        binding.settingsButton.visibility = View.GONE
        refreshProfileHeader()
    }

    /**
     * Only in the profile tab is the bottom-bar icon reloaded here, and with both flags false the
     * loaded bitmap is set without a border.
     */
    private fun refreshProfileHeader() {
        if (isProfileFragmentShown()) {
            updateProfileIcon(false, false)
        }
    }

    private fun isProfileFragmentShown(): Boolean = currentFragment is FragmentsProfile

    /**
     * Иконка профиля в нижней навигации из аватара пользователя
     */
    private fun updateProfileIcon(useProfileFlag: Boolean, showLoggedIn: Boolean = false) {
        val avatarUrl = profileHelper.getImage()
        if (TextHelper.isBlank(avatarUrl)) {
            // With no avatar URL the bar falls back to the selector drawable, so tint states keep
            // working.
            profileMenuItem?.setIcon(R.drawable.ic_nav_selector_profile)
        } else {
            val size = ResourceUtils.getDimensionPx(this, R.dimen.Common_Padding_40dp)
            // The bitmap is requested at 40dp square and circle-cropped; AvatarRequestListener
            // sets the icon itself, and when loading fails the current icon is kept.
            // useProfileFlag defers the border choice to load time; otherwise showLoggedIn decides
            // it.
            Glide.with(applicationContext).asBitmap().load(avatarUrl)
                .listener(AvatarRequestListener(useProfileFlag, this, showLoggedIn)).circleCrop()
                .submit(size, size)
        }
    }

    private fun updateAvatarImage() {
        val avatarUrl = profileHelper.getImage()
        if (TextHelper.isBlank(avatarUrl)) {
            // A blank URL shows the stock avatar; otherwise Glide cross-fades from the same
            // drawable used as placeholder.
            binding.avatarImage.setImageResource(R.drawable.profile_avatar)
        } else {
            Glide.with(applicationContext).load(avatarUrl).circleCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .placeholder(R.drawable.profile_avatar)
                .into(binding.avatarImage)
        }
    }

    /**
     * Нужно ли запрашивать рейтинг приложения Google. Это не аналитика, а сколько раз запрашивать у
     * пользователя рейтинг приложения
     *
     * @return Нужно ли
     */
    private fun shouldRequestRating(): Boolean {
        // A stored marker below 4991 is raised to 4991 and the request counter is reset to 0. This
        // is the only place either key is changed, so after the first reset the counter runs on.
        if (4991 > sharedPreferences.getInt("rate_last_version", 0)) { // прошло обновление
            sharedPreferences.edit()
                .putInt("rate_last_version", 4991)
                .putInt("rate_last_version_count", 0) // сбросить счетчик
                .apply()
        }
        // 1000L makes the product a Long: 30 days is 2,592,000,000 ms, beyond Int's 2,147,483,647.
        // The result also needs fewer than 5 earlier requests, so after the fifth request the test
        // fails for good.
        return sharedPreferences.getInt("rate_last_version_count", 0) < 5 &&
                AppUtils.isDateInRange(sharedPreferences.getLong(
                    "rate_last_version_ts",
                    0
                ), 1000L * 60 * 60 * 24 * 30)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // EventBus 2 dispatches to the public onEvent methods below on the posting thread; the
        // matching unregister is in onDestroy.
        EventBus.getDefault().register(this)
        setupWindow()
        binding = ActivityMainBinding.inflate(
            layoutInflater
        )
        setContentView(binding.root)
        // The profile item must be captured before updateProfileIcon, which writes its icon from
        // the Glide listener.
        profileMenuItem = binding.bottomNavigation.menu.findItem(R.id.action_profile)
        updateProfileIcon(true)

        Logger.log("MainActivity", "Open")
        // Value from DateUtils.getAppAgeDays; it feeds the 0..30 test of the linked-car check
        // below.
        val daysUntilFinePayDue = DateUtils.getAppAgeDays(applicationContext)

        // These collectors run in lifecycleScope and stop when the activity is destroyed. On each
        // update the header avatar reloads at once and the bar icon after 400 ms.
        profileHelper.updateTimeFlow.onEach {
            updateAvatarImage()
            binding.avatarImage.postDelayed({ updateProfileIcon(true) }, 400)
        }.launchIn(lifecycleScope)

        // While the profile tab is shown the login state picks the avatar header; on other tabs it
        // picks the score or enter header.
        profileHelper.profileLoadedFlow.onEach { logged ->
            if (isProfileFragmentShown()) {
                setProfileHeaderVisible(logged)
            } else {
                refreshInsuranceTitleFrom(logged)
            }
        }.launchIn(lifecycleScope)

        // The live counter replaces the score text only outside the profile tab and only for a
        // logged-in profile; otherwise the button keeps the enter text.
        profileHelper.counterFlow.onEach { counter ->
            if (!isProfileFragmentShown() && profileHelper.hasMail()) {
                binding.scoresButton.text = counter.toString()
            }
        }.launchIn(lifecycleScope)

        // Проверка привязанных авто
        val isFinePayDueSoon = daysUntilFinePayDue in 0..30
        // Runs when a payment was counted in "FinesPay" or the age value is 0..30, sharing is
        // enabled, and AppUtils.isDateInRange accepts the last check time with a 7-day span
        // (604,800,000 ms, small enough for Int). Example: payCounter 0 and age 45 never runs.
        val shouldRunCheck = (applicationContext.getSharedPreferences(
                    "FinesPay",
                    MODE_PRIVATE
                ).getInt("payCounter",
                        0) > 0 || isFinePayDueSoon) && sharingData.isEnabled() &&
                AppUtils.isDateInRange(insurancePrefs.getLong("last_check_car_osago_time",
                    0), (1000 * 60 * 60 * 24 * 7).toLong())
        if (shouldRunCheck) {
            // The timestamp is written before the device-id and car-count tests, so it is
            // refreshed even when no search starts.
            insurancePrefs.edit()
                .putLong("last_check_car_osago_time", System.currentTimeMillis()).apply()
            val shortId = AppUtils.getDeviceId(applicationContext)
            if (!StringUtils.isEmpty(shortId)) {
                val carsSize = finesHelper.carLists.size
                // The search runs only for 1 to 7 linked cars; the view model is scoped to this
                // activity through ViewModelProvider(this).
                if (carsSize in 1..7) {
                    val searchModel = ViewModelProvider(this).get(OsagoSearchModel::class.java)
                    searchModel.searchOsago(shortId, isFinePayDueSoon)
                }
            }
        }
        setScreenId(3)
        StartupHelper.onAppStarted()

        // The notifications-enabled analytics flag is written as false on every create; only the
        // permission and settings callbacks set it back to true.
        AnalyticsHelper.setNotificationsEnabled(
            applicationContext,
            false
        )
        if (intent != null && intent.getBooleanExtra("from_check_fines_push",
                false)
        ) {
            AnalyticsHelper.logCheckFinesPushOpened()
        }
        DatabaseProvider.forceCheckUpdate(applicationContext)
        SharingDataStore.forceCheckUpdate(applicationContext)
        // A fresh start shows at most one prompt and increments the start counter; a recreation
        // instead reads back the fields stored by onSaveInstanceState, under the same keys.
        if (!isRecreated()) {
            val startCount =
                sharedPreferences.getInt("application_start_count", 0)
            // At most one of these prompts appears per start. The chat and new-road dialogs are
            // reached only when LandingDialog.canShowLanding returns false, and, where the
            // permission is needed, requestNotificationsPermission returns false too.
            if (!LandingDialog.canShowLanding(this) &&
                (!GcmListenerService.isAndroid13OrLater() || !requestNotificationsPermission())
            ) {
                val versionCode = AppInfo.getInstallVersionCode(applicationContext)
                // Installs whose install version code is below 4870 get BottomDialogMovePaidHistory. Newer
                // installs have the receipt landing flag cleared, and those that are not new users
                // see BottomDialogNewRoad.
                if (versionCode < 4870) {
                    BottomDialogMovePaidHistory.show(this)
                } else {
                    sharedPreferences.edit()
                        .putBoolean("show_receipt_landing", false).apply()
                    if (!AppInfo.isNewUser(
                            applicationContext
                        )
                    ) {
                        BottomDialogNewRoad.show(this)
                    }
                }
            }
            // The counter is raised after the prompts, so maybeShowRateDialog sees 3 only after
            // the third non-recreated create.
            sharedPreferences.edit()
                .putInt("application_start_count", startCount + 1).apply()
            profileHelper.updateProfileAuto(applicationContext)
        } else if (savedInstanceState != null) {
            title = savedInstanceState.getString("title")
            openMainOnBack = savedInstanceState.getBoolean("openMainOnBack")
            newNotification = savedInstanceState.getBoolean("newNotification")
            universalPushLoged = savedInstanceState.getBoolean("universalPushLoged")
            receiptPushLoged = savedInstanceState.getBoolean("receiptPushLoged")
            toPageOsagoFrom = savedInstanceState.getString("toPageOsagoFrom")
            startChat = savedInstanceState.getBoolean("start_chat", false)
        }
        checkPushRegistration()
        // Tab switches never add back-stack entries, so this only fires for entries pushed by
        // other code and restores the insurance title when that tab comes back on top.
        supportFragmentManager.addOnBackStackChangedListener {
            if (currentFragment is FragmentInsurance) {
                setToolbarTitle(R.string.MyInsuranceTitle)
            }
        }
        setupMainLayout(R.id.mainFormLayout)
        FullscreenHost.init(
            applicationContext,
            false
        )
        // Throttled inside to one request per 5 minutes; a later DeviceIdEvent retries it once a
        // device id exists.
        loadInsuranceLanding()
        autoServiceHelper.refreshIfStale(applicationContext)
        // Installs the toolbar and starts the device registration or install-source report.
        setUpTabs()
        // Selecting an item by code, as handleIntent and selectOsagoTab do, also fires this
        // listener, so it has to be set before handleIntent runs.
        binding.bottomNavigation.setOnItemSelectedListener {
            handleBottomNavSelection(it)
        }
        // Clearing the tint list shows icons in their own colours, which keeps the avatar bitmap
        // from being flattened to a single tint.
        binding.bottomNavigation.itemIconTintList = null
        updateServicesBadge()
        updateOsagoBadge()
        // With no saved title the intent decides the tab; otherwise the title picks it. navigateTo
        // returns false when the fragment restored by the FragmentManager is already that tab, and
        // then only the title is set. Both insurance titles map to eOsago, and any other title
        // maps to MainMenu.
        val currentTitle = title
        if (currentTitle == null || currentTitle == "") {
            handleIntent(intent, true)
        } else {
            if (currentTitle == getString(R.string.BottomNavigationViewProfile)) {
                if (!navigateTo(Items.Profile, false)) {
                    setToolbarTitle(R.string.BottomNavigationViewProfile)
                }
            } else if (currentTitle == getString(R.string.MainMenuMyFines)) {
                if (!navigateTo(Items.MyFinesTab, false)) {
                    setToolbarTitle(R.string.MainMenuMyFines)
                }
            } else if (currentTitle == getString(R.string.BottomNavigationServices)) {
                if (!navigateTo(Items.Services, false)) {
                    setToolbarTitle(R.string.BottomNavigationServices)
                }
            } else if (currentTitle == getString(R.string.BottomNavigationOsagoTitle)) {
                if (!navigateTo(Items.eOsago, false)) {
                    setToolbarTitle(R.string.BottomNavigationOsagoTitle)
                }
            } else if (currentTitle == getString(R.string.MyInsuranceTitle)) {
                if (!navigateTo(Items.eOsago, false)) {
                    setToolbarTitle(R.string.MyInsuranceTitle)
                }
            } else {
                if (!navigateTo(Items.MainMenu, false)) {
                    setToolbarTitle(R.string.BottomNavigationViewKoAP_Title)
                }
            }
        }
        // Starts the chat at once when the helper reports a sent message; otherwise it is started
        // by a StartChatEvent on a later resume.
        if (useDescChatHelper.isMessageSent) {
            startEltebexChat()
        }
        // Tied to this activity's lifecycle, so the provider is removed when it is destroyed.
        addMenuProvider(object : MenuProvider {
            override fun onMenuItemSelected(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.action_help -> {
                        ActivityUseDesc.launchKnowledgeBaseHome(this@MainActivity)
                        return true
                    }

                    // The new-message marker is cleared 1000 ms after the chat opens rather than
                    // at once.
                    R.id.action_hs_message -> {
                        exitTransition = 5
                        ActivityUseDesc.launchChatSimple(this@MainActivity)
                        binding.bottomNavigation.postDelayed({ clearNewNotification() }, 1000)
                        return true
                    }

                    // This toolbar id is the same as the bottom-bar profile id, but this listener
                    // only handles the toolbar menu and opens support here.
                    R.id.action_profile -> {
                        if (sharingData.isOldDevice()) {
                            IntentHelper.openAlternativeSupport(this@MainActivity)
                        } else {
                                AnalyticsHelper.logSupportOpened()
                                exitTransition = 5
                                ActivityUseDesc.launchKnowledgeBase(
                                    this@MainActivity,
                                    -1L,
                                    -1L,
                                    "Главная",
                                    arrayOf("поддержка c главной"),
                                    null
                                )
                        }
                        return true
                    }

                    else -> return false
                }
            }

            // The item is captured first so that showPendingNotification can restore its
            // visibility after every menu inflation.
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.menu_main_up, menu)
                hsMessageMenuItem = menu.findItem(R.id.action_hs_message)
                showPendingNotification()
            }
        },
            this
        )
        binding.settingsButton.setOnClickListener { openProfileSettings(it) }
        // For a logged-in profile the button shows scores and a click does nothing, since
        // showRestoreDialog needs hasMail to be false.
        binding.scoresButton.setOnClickListener { showRestoreDialog() }
        // Registered during onCreate, before the activity is started, as registerForActivityResult
        // requires. The result code is ignored and the outcome is read from the system
        // notification state.
        resultLauncherNotification = registerForActivityResult(ActivityResultContracts.StartActivityForResult())
        { _ ->
            if (AppUtils.areNotificationsEnabled(
                    applicationContext
                )
            ) {
                AnalyticsHelper.logNotificationsEnabled("Системные настройки уведомлений")
                AnalyticsHelper.setNotificationsEnabled(
                    applicationContext,
                    true
                )
                ResourceUtils.showMessage(this, R.string.NotificationActivated)
            } else {
                ResourceUtils.showMessage(this, R.string.NotificationNotActivated)
            }
        }
    }

    /**
     * Offered only when the profile has no mail, which matches the enter state of the score
     * button.
     */
    private fun showRestoreDialog() {
        if (!profileHelper.hasMail()) {
            BottomDialogRestore.show(
                this, false, from = "Главная"
            )
        }
    }

    /**
     * The toolbar has to be set before the menu provider's onCreateMenu can inflate into it.
     */
    private fun setUpTabs() {
        setSupportActionBar(binding.toolbar)
        fetchInitialData()
    }

    override fun onDestroy() {
        // Unregistered before super so that no event is handled while the base class tears down.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Отобразить на вкладке услуг бейдж.
     */
    fun onEvent(event: AutoServiceChangedEvent?) {
        updateServicesBadge()
    }

    /**
     * The badge is created on first use and only toggled after that.
     */
    private fun updateServicesBadge() {
        showBadge(R.id.action_services, autoServiceHelper.hasPendingBubble())
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // firstOpen false keeps a new intent with no known page from switching to the fines tab.
        handleIntent(intent, false)
    }

    /**
     * Открытие активити из пушей
     *
     * @param intent            Intent
     * @param firstOpen         Первое открытие
     */
    private fun handleIntent(intent: Intent?, firstOpen: Boolean) {
        // Reset for every intent, to "" when the extra is absent, so an old deeplink source never
        // carries over.
        fromDeeplink = intent?.getStringExtra("from_deeplink") ?: ""

        // Starts as firstOpen; each page that opens another tab clears it, and the rest fall
        // through to the fines tab. Example: the first launch with page 0 opens fines, while a new
        // intent with page 0 changes nothing.
        var moveToMyFines = firstOpen
        // open page from push
        if (intent != null && intent.getIntExtra(
                "open_page",
                0
            ) == 2
        ) {
            // The receipt push is logged once per activity instance, and the flag survives
            // recreation through the saved state.
            if (!receiptPushLoged) {
                receiptPushLoged = true
                AnalyticsHelper.logReceiptPushOpened()
            }
            // This branch skips the final fines-tab step and sets no title, because navigateTo
            // already set it.
            navigateTo(Items.MyFinesTab, false)
            startActivity(Intent(this, ActivityHistory::class.java))
        } else {
            if (intent != null) {
                val openPage = intent.getIntExtra("open_page", 0)
                if (openPage == 1) {
                    if (!universalPushLoged) {
                        AnalyticsHelper.logUniversalPushOpened()
                    }
                    // Removing the extra means any later read of this Intent object sees page 0
                    // and does not log again.
                    intent.removeExtra("open_page")
                } else if (openPage == 3) {
                    // Пуш договора ОСАГО
                    moveToMyFines = false
                    // A deeplink keeps its incoming source or falls back to "Диплинк"; a push
                    // becomes "Пуш". Both branches give a non-null value, which the !! in the call
                    // below relies on.
                    fromDeeplink = if (intent.getBooleanExtra("from_osago_deeplink", false)) {
                        AnalyticsHelper.logOsagoDeeplinkOpened()
                        if (StringUtils.isEmpty(fromDeeplink)) {
                            "Диплинк"
                        } else {
                            fromDeeplink
                        }
                    } else {
                        AnalyticsHelper.logOsagoPushOpened()
                        "Пуш"
                    }
                    selectOsagoTab(fromDeeplink)
                    ActivityOsagoLanding.start(
                        this,
                        fromDeeplink!!,
                        ""
                    )
                } else if (openPage == 4) {
                    // Пуш полиса
                    moveToMyFines = false
                    AnalyticsHelper.logPolicyPushOpened()
                    selectOsagoTab("Пуш полиса")
                } else if (openPage == 5) {
                    // Пуш пролонгации
                    moveToMyFines = false
                    AnalyticsHelper.logProlongationPushOpened()
                    selectOsagoTab("Пуш пролонгации")
                    ActivityOsagoProlongation.start(this)
                } else if (openPage == 8) {
                    // Page 8 selects the tab at once, while most later pages wait 300 ms through
                    // selectBottomItemDelayed after starting an activity.
                    binding.bottomNavigation.selectedItemId = R.id.action_koap
                    moveToMyFines = false
                } else if (openPage == 9) { // open my fines from push
                    // With stored entries all fines are checked; moveToMyFines stays set, so the
                    // fines tab opens afterwards anyway.
                    if (!MyFinesUserData.hasNoEntries(
                            applicationContext
                        )
                    ) {
                        MyFinesDocumentsForm.checkAllFines(
                            this@MainActivity,
                            finesHelper
                        )
                    }
                } else if (openPage == 10) {
                    // переход на услуги с диплинка
                    moveToMyFines = false
                    binding.bottomNavigation.selectedItemId = R.id.action_services

                    val shortId = AppUtils.getDeviceId(applicationContext)
                    if (!StringUtils.isEmpty(shortId)) {
                        val deeplink = intent.getStringExtra("deeplink_json")
                        if (!StringUtils.isEmpty(deeplink)) {
                            try {
                                val json = JsonMap(deeplink)
                                var url = json.getString("url")
                                if (!StringUtils.isEmpty(
                                        url
                                    )
                                ) {
                                    val uri = Uri.parse(url)
                                    // The short_id value is replaced by this device's id and the
                                    // other parameters keep their order. Example:
                                    // "?a=1&short_id=abc" with id 777 becomes "?a=1&short_id=777".
                                    // Names come from a set, so a repeated name keeps only its
                                    // first value.
                                    if (uri.getQueryParameter("short_id") != null) {
                                        val names = uri.queryParameterNames
                                        val builder = uri.buildUpon().clearQuery()
                                        for (name in names) {
                                            // подставить свой short_id
                                            builder.appendQueryParameter(name,
                                                if (name == "short_id") Uri.encode(shortId) else uri.getQueryParameter(
                                                    name
                                                ))
                                        }
                                        url = builder.build().toString()
                                    }
                                    BrowserActivity.startWebActivity(
                                        this,
                                        getString(R.string.BottomNavigationServices),
                                        url)
                                }
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }
                    }
                } else if (openPage == 11) { // inn
                    // Page 11 opens the INN list marked as coming from a push; the services tab
                    // follows 300 ms later.
                    val i = Intent(this, ActivityInnList::class.java)
                    i.putExtra("from_push", true)
                    startActivity(i)
                    selectBottomItemDelayed(R.id.action_services)
                    intent.removeExtra("open_page")
                    moveToMyFines = false
                } else if (openPage == 12) {
                    // The mini-kasko source is the incoming deeplink source when one is set, else
                    // "push".
                    ActivityMiniKasko.start(
                        this,
                        pushSource("push")
                    )
                    selectBottomItemDelayed(R.id.action_osago)
                    moveToMyFines = false
                }
                // заявка на автокредит
                else if (openPage == 13) {
                    ActivityAutocredit.start(
                        this,
                        pushSource("push")
                    )
                    selectBottomItemDelayed(R.id.action_services)
                    moveToMyFines = false
                } else if (openPage == 14) {
                    selectBottomItemDelayed(R.id.action_koap)
                    moveToMyFines = false
                } else if (openPage in 15..18) { // Dip link (открывается KoAP)
                        openKoapDeeplink(openPage)
                        moveToMyFines = false
                } else if (openPage == 19) { // Сервис путешествий
                    ActivityTravelling.start(this, pushSource("push"))
                    selectBottomItemDelayed(R.id.action_osago)
                    moveToMyFines = false
                } else if (openPage == 20 || openPage == 22 || openPage == 21) {
                    // 20, 21 and 22 map to accident, realty and mortgage; the empty else cannot be
                    // reached inside this check.
                    when (openPage) {
                        20 -> FragmentInsurance.openAccident(
                            this,
                            pushSource("push")
                        )
                        21 -> FragmentInsurance.openRealty(
                            this,
                            pushSource("push")
                        )
                        22 -> FragmentInsurance.openMortgage(
                            this,
                            pushSource("push")
                        )
                        else -> {
                        }
                    }
                    selectBottomItemDelayed(R.id.action_osago)
                    moveToMyFines = false
                } else if (openPage == 24) { // show daily story
                    // Only the last story saved from a push is shown, as a one-item list at
                    // position 0; when nothing is stored nothing opens.
                    val story = StoryHelper.getInstance(applicationContext).readLastStoryFromPush()
                    if (story != null) {
                        val i = Intent(applicationContext, ActivityStories::class.java).apply {
                            putExtra("story_list", arrayListOf(story))
                            putExtra("story_pos", 0)
                        }
                        startActivity(i)
                        AnalyticsHelper.logStoryOpened(story.id)
                    }
                } else if (openPage == 25) { // open my fines
                    // A loaded but empty list opens the first document input; a null value,
                    // meaning not loaded yet, or any entries run checkAllFines.
                    val list = finesHelper.finesData.value
                    if (list != null && list.size == 0) {
                        MyFinesDocumentsForm.openFirstDocumentInput(this@MainActivity)
                    } else {
                        MyFinesDocumentsForm.checkAllFines(
                            this@MainActivity,
                            finesHelper
                        )
                    }
                }
            }
            // The title is set only when navigateTo actually switched tabs.
            if (moveToMyFines && navigateTo(Items.MyFinesTab, false)) {
                setToolbarTitle(R.string.MainMenuMyFines)
            }
        }
    }

    /**
     * A non-blank deeplink source wins over the default. Example: fromDeeplink "" returns "push";
     * "promo" returns "promo".
     */
    private fun pushSource(defaultSource: String): String {
        var source = defaultSource
        if (!TextHelper.isBlank(fromDeeplink)) {
            source = fromDeeplink!!
        }
        return source
    }

    override fun onPause() {
        super.onPause()
        // The chat listener is detached while paused and reattached in onPostResume. When a chat
        // start is pending, startEltebexChat attaches it after creation instead.
        val l = chatListener
        if (l != null) {
            eltebexChat?.removeActionListener(l)
        }
    }

    /**
     * A pending StartChatEvent is handled here: creating the chat attaches the listener after a
     * delay, so the plain reattach is skipped.
     */
    override fun onPostResume() {
        super.onPostResume()
        if (startChat) {
            startEltebexChat()
            startChat = false
        } else {
            registerChatActionListener()
        }
    }

    override fun onRestart() {
        super.onRestart()

        (currentFragment as? MyFinesDocumentsForm)?.hideRateAndRefresh()
        // Runs after a return from another activity, so the rating prompt never appears on the
        // very first start.
        maybeShowRateDialog()
    }

    override fun onResume() {
        super.onResume()

        if (application is MyApplication) {
            val myApplication = application as MyApplication
            // Only clears the application's first-resume flag; nothing else here reads it.
            if (myApplication.isFirstResume()) {
                myApplication.setFirstResume(false)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keys must match those read in onCreate's restore branch.
        outState.putString("title", title)
        outState.putBoolean("openMainOnBack", openMainOnBack)
        outState.putBoolean("newNotification", newNotification)
        outState.putBoolean("universalPushLoged", universalPushLoged)
        outState.putBoolean("receiptPushLoged", receiptPushLoged)
        outState.putString("toPageOsagoFrom", toPageOsagoFrom)
        outState.putBoolean("start_chat", startChat)
    }

    override fun onStart() {
        super.onStart()
        // Each start runs AppUpdater on a new plain thread.
        Thread(AppUpdater(this)).start()
    }

    private fun showBadge(menuItemId: Int, show: Boolean) {
        // The badge text is always "1"; only its visibility follows the flag.
        val badge = binding.bottomNavigation.getOrCreateBadge(menuItemId)
        badge.text = "1"
        badge.isVisible = show
        badge.backgroundColor = ResourceUtils.getColor(this, R.color.errorColor)
    }

    private fun setToolbarTitle(resId: Int) {
        // The stored string, not the resource id, is what onCreate compares after recreation.
        title = getString(resId)
        binding.toolbarTitle.setText(resId)
    }

    /**
     * Returns false and commits nothing when the target tab is already shown; true after a switch.
     * The animation flag also acts as the forced-refresh flag for the insurance source.
     * currentItems changes only on success.
     */
    fun navigateTo(item: Items, withWithMainScreneOpenPage: Boolean): Boolean {
        val transaction = supportFragmentManager.beginTransaction()
        if (withWithMainScreneOpenPage) {
            transaction.setCustomAnimations(R.anim.main_feed_in, R.anim.main_feed_out)
        }
        // Открываем вкладку
        when (item) {
            Items.MyFinesTab -> {
                if (currentFragment is MyFinesDocumentsForm) return false
                transaction
                    .replace(R.id.rootLayout,
                        MyFinesDocumentsForm(),
                        "currentFragment")
                    .commit()
                setToolbarTitle(R.string.MainMenuMyFines)
                refreshInsuranceTitleFrom(profileHelper.hasMail())
            }
            Items.MainMenu -> {
                if (currentFragment is MainMenuFragment) return false
                val mainMenuFragment = MainMenuFragment()
                transaction
                    .replace(R.id.rootLayout,
                        mainMenuFragment,
                        "currentFragment")
                    .commit()
                setToolbarTitle(R.string.BottomNavigationViewKoAP_Title)
                // Called on the newly built fragment right after its commit is scheduled, and only
                // when the previous tab was different.
                if (currentItems != item) {
                    mainMenuFragment.onSwitchedFromOtherTab()
                }
                refreshInsuranceTitleFrom(profileHelper.hasMail())
            }
            Items.Services -> {
                if (currentFragment is FragmentServices) return false
                transaction
                    .replace(R.id.rootLayout,
                        FragmentServices(),
                        "currentFragment")
                    .commit()
                setToolbarTitle(R.string.BottomNavigationServices)
                refreshInsuranceTitleFrom(profileHelper.hasMail())
            }
            Items.Profile -> {
                // The header is updated before the same-tab test, so reselecting the profile tab
                // still refreshes it.
                setProfileHeaderVisible(profileHelper.hasMail())
                if (isProfileFragmentShown()) return false
                val profileFragment = FragmentsProfile()
                val b = Bundle()
                b.putBoolean("new_notification", newNotification)
                b.putString("from",
                    "Главная")
                profileFragment.arguments = b
                transaction
                    .replace(R.id.rootLayout,
                        profileFragment,
                        "currentFragment")
                    .commit()
                setToolbarTitle(R.string.BottomNavigationViewProfile)
                // showLoggedIn true gives the avatar icon its coloured border once Glide delivers
                // it.
                updateProfileIcon(false, true)
            }
            Items.eOsago -> {
                // Reselecting insurance only resets the title and still returns true, so
                // currentItems is set.
                if (currentFragment is FragmentInsurance) {
                    setToolbarTitle(R.string.MyInsuranceTitle)
                } else {
                    val stop = showInsuranceFragment(withWithMainScreneOpenPage,
                        transaction)
                    if (stop)
                        return false
                }
            }
        }
        currentItems = item
        return true
    }

    /**
     * Открыть вкладку страховки и сохранить в хелпер ОСАГО, откуда она открыта
     *
     * @return true, если вкладка уже открыта
     */
    private fun showInsuranceFragment(openInsuranceWithPrefetch: Boolean,
                                      fragmentTransaction: FragmentTransaction): Boolean {
        if (currentFragment is FragmentInsurance)
            return true

        refreshInsuranceTitleFrom(profileHelper.hasMail())
        setToolbarTitle(R.string.MyInsuranceTitle)
        val fragment = FragmentInsurance()
        val bundle = Bundle()
        // The fragment receives the current deeplink source, or "" when there is none.
        bundle.putString("from", fromDeeplink ?: "")
        fragment.arguments = bundle
        fragmentTransaction.replace(R.id.rootLayout, fragment, "currentFragment").commit()
        // The source is stored after the commit is scheduled; see prepareOsagoPage for how it is
        // chosen.
        prepareOsagoPage(openInsuranceWithPrefetch)
        return false
    }

    private fun selectBottomItemDelayed(menuItemId: Int) {
        // The 300 ms post runs on the main thread and lets the activity just started by
        // handleIntent open first.
        binding.bottomNavigation.postDelayed({selectBottomItem(menuItemId)}, 300.toLong())
    }

    fun selectBottomItem(menuItemId: Int) {
        try {
            // Any exception from the selection is printed and swallowed.
            binding.bottomNavigation.selectedItemId = menuItemId
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    fun onEvent(event: DeviceIdEvent?) {
        // A newly known device id lifts the empty-id guard, so the landing load is tried again.
        loadInsuranceLanding()
    }

    fun onLandingLoadFailed() {
        // Failures are logged only while online, so offline misses are not counted.
        if (AppUtils.isOnline(applicationContext)) {
            AnalyticsHelper.logLandingLoadError()
        }
    }

    private fun loadInsuranceLanding() {
        val shortId = AppUtils.getDeviceId(applicationContext)
        // проверяем не чаще раза в 5 минут
        if (!StringUtils.isEmpty(
                shortId
            ) && Math.abs(
                System.currentTimeMillis() - insurancePrefs
                    .getLong("insurance_landing_info_last_check_time",
                        0)
            ) > 5 * 60_000
        ) {
            val call =
                SupportRetrofit.getInsuranceLanding(shortId)
            call.enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        if (response.body() != null && response.isSuccessful) {
                            insurancePrefs.edit().putLong(
                                "insurance_landing_info_last_check_time",
                                System.currentTimeMillis()).apply()
                            // A parsed landing is cached as Gson JSON and pushed to an attached
                            // insurance tab; a null parse stores "" instead.
                            val main = LandingRetrofit.parseLandingMain(response.body() as ResponseBody, true)
                            if (main != null) {
                                val gson = Gson()
                                val rez = gson.toJson(main)
                                insurancePrefs.edit().putString("insurance_landing_info", rez)
                                    .apply()
                                val fragment = currentFragment
                                if (fragment is FragmentInsurance) {
                                    if (fragment.isAdded) fragment.applyLanding(main, shortId)
                                }
                            } else insurancePrefs.edit()
                                .putString("insurance_landing_info", "").apply()
                        } else {
                            // An empty body or an error status counts as a failure, just like a
                            // network error.
                            onLandingLoadFailed()
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        onLandingLoadFailed()
                    }
                })
        }
    }

    fun onEvent(event: OsagoBadgeEvent?) {
        updateOsagoBadge()
    }

    fun onEvent(event: StartChatEvent?) {
        // Only marks the request; the chat is started in the next onPostResume.
        startChat = true
    }

    fun onEvent(event: ChatNotificationClearEvent?) {
        // EventBus delivers on the poster's thread, so the view changes are moved to the UI
        // thread.
        runOnUiThread { clearNewNotification() }
    }

    /**
     * Holds a strong reference to the activity for as long as the chat keeps it registered.
     */
    class ChatListener(private val activity: MainActivity) : EltebexChatListener {
        override fun onException(e: Exception) {
            super.onException(e)
        }

        override fun onModel(model: IEltebexChat.Model,
                                        newMessages: List<ChatMessage?>,
                                        updatedMessages: List<ChatMessage?>,
                                        removedMessages: List<ChatMessage?>) {
            super.onModel(model, newMessages, updatedMessages, removedMessages)
            // The client token is saved on every model delivery, even when there are no new
            // messages.
            activity.useDescChatHelper
                .saveToken(model.clientToken)
            // Only the newest client message in the batch is handled. Example: new [A client, B
            // other, C client] handles C.
            if (newMessages.isNotEmpty()) {
                // последнее сообщение клиента
                for (mi in newMessages.reversed()) {
                    if (mi is ClientMessage) {
                        activity.handleChatMessage(mi)
                        break
                    }
                }
            }
        }

        override fun onModelUpdated(model: IEltebexChat.Model?,
                                               newModel: IEltebexChat.Model) {
            super.onModelUpdated(model, newModel)
            val messages = newModel.messages
            // The newest client message in the whole list is looked at; if it is named "Ray" the
            // loop stops without handling an older one.
            for (mi in messages.reversed()) {
                if (mi is ClientMessage) {
                    if (activity.isNotRay(mi)) {
                        activity.handleChatMessage(
                            mi
                        )
                    }
                    break
                }
            }
        }
    }

    /**
     * Активировать чат поддержки и подписать на новые сообщения
     */
    private fun startEltebexChat() {
        // Does nothing when a chat exists or on old devices. Ticket data is built on IO, the chat
        // is created back on the main thread, and the listener is attached 2500 ms later.
        if (eltebexChat == null && !sharingData.isOldDevice()) {
            lifecycleScope.launch {
                val supportItem = withContext(Dispatchers.IO) {
                    UseDescChatHelper.buildTicketData(applicationContext)
                }
                eltebexChat = UseDescChatHelper
                    .createChat(applicationContext, supportItem.map, supportItem.json)
                chatListener = ChatListener(this@MainActivity)
                binding.bottomNavigation.postDelayed({registerChatActionListener()},
                    2500)
            }
        }
    }

    /**
     * Paired with the removal in onPause; exceptions are printed, not thrown.
     */
    private fun registerChatActionListener() {
        try {
            if (chatListener != null) {
                eltebexChat?.addActionListener(chatListener!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Пришли новые непрочитанные сообщения чата
     *
     * @param message сообщение чата
     */
    private fun handleChatMessage(message: ChatMessage) {
        val messageId = message.id
        // Nothing happens unless the helper reports the id as an update; then the flag is stored
        // in the helper and the menu item is shown.
        if (useDescChatHelper.updateLastUserMessageId(
                messageId
            )
        ) {
            useDescChatHelper.isNewMessage = true
            updateNewNotification(true)
        }
    }

    /**
     * Returns false when notifications are already on; otherwise returns what showIfNeeded
     * reports, passing true when no rationale should be shown. onCreate uses a true result to
     * suppress its other prompts.
     */
    fun requestNotificationsPermission(): Boolean {
        return if (!AppUtils.areNotificationsEnabled(applicationContext)) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.POST_NOTIFICATIONS")) {
                NotificationDialogBase.showIfNeeded(this, true)
            } else {
                NotificationDialogBase.showIfNeeded(this, false)
            }
        } else {
            false
        }
    }

    /**
     * Bottom navigation selection
     */
    private fun handleBottomNavSelection(
        item: MenuItem
    ): Boolean {
        // Every id returns true, so the bar marks any tapped item as selected. Only the fines tab
        // clears openMainOnBack, and all taps animate and force the insurance source refresh.
        when (item.itemId) {
            R.id.action_fines -> {
                openMainOnBack = false
                navigateTo(Items.MyFinesTab, true)
                return true
            }

            R.id.action_koap -> {
                navigateTo(Items.MainMenu, true)
                return true
            }

            R.id.action_osago -> {
                navigateTo(Items.eOsago, true)
                return true
            }

            R.id.action_services -> {
                navigateTo(Items.Services, true)
                return true
            }

            R.id.action_profile -> {
                navigateTo(Items.Profile, true)
                return true
            }

            else -> return true
        }
    }

    private fun clearNewNotification() {
        // Does nothing unless the marker is set, so extra clear events are harmless.
        if (newNotification) {
            useDescChatHelper.isNewMessage = false
            updateNewNotification(false)
        }
    }

    /**
     * Открывает вкладку страховая
     */
    fun selectOsagoTab(from: String?) {
        // The source has to be stored before the selection fires the listener, which reads it in
        // prepareOsagoPage.
        toPageOsagoFrom = from
        binding.bottomNavigation.selectedItemId = R.id.action_osago
    }

    private fun updateOsagoBadge() {
        val prefs = getSharedPreferences("insurance_landing", MODE_PRIVATE)
        // Badge if the last open is more than 60 days away, that is 5,184,000,000 ms as a Long, or
        // if the stored click value is below 4942. Example: an open 70 days ago shows it. Neither
        // key is written here.
        val longClickTime = System.currentTimeMillis() - prefs.getLong("last_time_open_osago",
            0)
        val showLongClick = Math.abs(longClickTime) > 1000L * 60 * 60 * 24 * 60
        val versionClickCode = prefs.getInt("update_ver_insurance_click", 0)
        val currentVersionCode = 4942
        val showUpdateClick = versionClickCode < currentVersionCode

        showBadge(R.id.action_osago, showLongClick || showUpdateClick)
    }

    private fun updateNewNotification(newNotification: Boolean) {
        // Posted to the UI thread because chat callbacks call this; it updates the flag, the menu
        // item and an open profile tab together.
        runOnUiThread {
            this.newNotification = newNotification
            hsMessageMenuItem?.isVisible = newNotification
            val fragment = supportFragmentManager.findFragmentByTag("currentFragment")
            if (fragment is FragmentsProfile) {
                fragment.setNewMessages(newNotification)
            }
        }
    }

    private fun showPendingNotification() {
        // Restores the marker stored in the helper after the menu is inflated again.
        if (useDescChatHelper.isNewMessage) {
            updateNewNotification(true)
        }
    }

    private fun checkPushRegistration() {
        val helper = PushPrefsHelper.getInstance(applicationContext)
        // When the stored registration value is below 4991, a full re-registration is scheduled.
        // Otherwise only a pending resubscription of the documents is sent.
        if (4991 > helper.lastSubscribePushVersion) {
            PushRegistrationWorker.enqueueRegistration(applicationContext, true)
        } else if (helper.needSubscribeDocs) {
            PushManager.resubscribeAsync(
                applicationContext
            )
        }
    }

    private fun fetchInitialData() {
        val shortId = AppUtils.getDeviceId(applicationContext)
        // An empty id starts a device registration on a new thread and saves the new id; request
        // errors are only printed. A known id is set as the analytics user id and the install
        // source is sent.
        if (shortId == "") {
            Thread {
                try {
                    val newShortId = RphApi.registerDevice(applicationContext)
                    FinesApiRetrofit.saveShortDeviceId(applicationContext, newShortId, true)
                } catch (e: HttpHelper.RequestException) {
                    e.printStackTrace()
                }
            }.start()
        } else {
            AnalyticsHelper.setUserId(shortId)
            Thread { FinesApiRetrofit.sendInstallSource(applicationContext, shortId, false) }.start()
        }
    }

    private fun maybeShowRateDialog() {
        // Returns at once when the rating prompt is disabled.
        if (DatabaseProvider.isDisableRateAppGoogle(
                applicationContext
            )) return
        val isNewUser = AppInfo.isNewUser(applicationContext)
        // New users also need at least 3 starts and an age value above 0; all users need
        // shouldRequestRating.
        val shouldShow = if (isNewUser) {
            // ограничение на 3 захода в приложение
            sharedPreferences.getInt("application_start_count", 0) >= 3 &&
                DateUtils.getAppAgeDays(applicationContext) > 0 && shouldRequestRating()
        } else {
            shouldRequestRating()
        }
        if (shouldShow) {
            AnalyticsHelper.logRateRequested(isNewUser)
            // The count and timestamp are written before Play is asked, so each attempt counts
            // whether or not a review dialog appears.
            val rateCount: Int =
                sharedPreferences.getInt("rate_last_version_count", 0) + 1
            sharedPreferences.edit()
                .putInt("rate_last_version_count", rateCount)
                .putLong("rate_last_version_ts", System.currentTimeMillis())
                .apply()
            try {
                val manager = ReviewManagerFactory.create(applicationContext)
                val request = manager.requestReviewFlow()
                // The Play review API does not report whether a dialog was shown, so the
                // completion result of the launch is ignored.
                request.addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        val reviewInfo = task.result
                        if (reviewInfo != null) {
                            val flow = manager.launchReviewFlow(this, reviewInfo)
                            flow.addOnCompleteListener { _ -> }
                        }
                    }
                }
            } catch (e: Exception) {
                CrashReporter2.getInstance().report(e)
            }
        }
    }

    fun launchNotificationSettings() {
        try {
            // The result is handled by the launcher registered in onCreate; failures are printed
            // and logged as errors.
            resultLauncherNotification.launch(IntentHelper.notificationSettingsIntent(this))
            AnalyticsHelper.logNotificationSettingsOpened()
        } catch (e: Exception) {
            e.printStackTrace()
            AnalyticsHelper.logNotificationSettingsError()
        }
    }

    private fun openKoapDeeplink(openPage: Int) {
        // The tab is selected 300 ms later, while the section opens at once; 15, 16 and 17 open
        // sections 1, 2 and 3, and 18 opens the section list.
        selectBottomItemDelayed(R.id.action_koap)
        when (openPage) {
            15 -> MainMenuFragment.openSection(1, null, this, "Диплинк")
            16 -> MainMenuFragment.openSection(2, null, this, "Диплинк")
            17 -> MainMenuFragment.openSection(3, null, this, "Диплинк")
            18 -> MainMenuFragment.openSectionList(this)
        }
    }

    /**
     * Writes the loaded avatar into the bottom-bar profile icon and holds the activity for the
     * length of the request.
     */
    class AvatarRequestListener(
        private val useProfileFlag: Boolean,
        private val activity: MainActivity,
        private val showLoggedIn: Boolean
    ) : RequestListener<Bitmap> {

        override fun onResourceReady(resource: Bitmap,
                               model: Any,
                               target: Target<Bitmap>?,
                               dataSource: DataSource,
                               isFirstResource: Boolean): Boolean {
            // With useProfileFlag the border is chosen when loading finishes, from the tab shown
            // then; otherwise the caller's showLoggedIn decides.
            val shouldTint = if (useProfileFlag) activity.isProfileFragmentShown() else showLoggedIn
            if (shouldTint) {
                // Posting to a view moves the icon change onto the main thread.
                activity.binding.avatarImage.post {setTintedIcon(activity,
                    resource) }
            } else {
                activity.binding.avatarImage.post {setPlainIcon(activity,
                    resource) }
            }
            // Both callbacks return true, telling Glide the event was handled here.
            return true
        }

        override fun onLoadFailed(e: GlideException?,
                            model: Any?,
                            target: Target<Bitmap>,
                            isFirstResource: Boolean): Boolean {
            return true
        }

        private fun setTintedIcon(activity: MainActivity, resource: Bitmap) {
            // The border is 2dp in the secondary colour, drawn around the circle-cropped bitmap.
            activity.profileMenuItem?.icon =
                BitmapDrawable(
                    activity.resources,
                    ResourceUtils.withBorder(resource,
                        ResourceUtils.getDimensionPx(activity,
                            R.dimen.Common_Padding_2dp),
                        ContextCompat.getColor(activity,
                            R.color.secondary))
                )
        }

        private fun setPlainIcon(activity: MainActivity, resource: Bitmap) {
            activity.profileMenuItem?.icon = BitmapDrawable(activity.resources, resource)
        }
    }

    /**
     * Tabs that navigateTo can show; currentItems remembers the last one it switched to.
     */
    enum class Items {
        MyFinesTab,
        MainMenu,
        Profile,
        Services,
        eOsago
    }

    companion object {
        @JvmStatic
        fun launch(activity: Activity) {
            // Starts the activity with a plain intent, so handleIntent finds no "open_page" and
            // the first open goes to the fines tab.
            activity.startActivity(
                Intent(
                    activity,
                    MainActivity::class.java
                )
            )
        }
    }
}
