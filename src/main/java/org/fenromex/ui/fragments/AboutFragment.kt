/*
 * Builds the About screen, where onCreateView inflates the binding and wires taps to social pages,
 * sharing, rating, legal pages, notification settings, theme choice, support call and chat. Some
 * rows appear only when their data exists: the support phone from the SharingData footer, the FAQ
 * row when isOldDevice is false, the map terms when MapSettings reports the Yandex map, and the
 * fines date read from a raw resource. The device id text is filled from AppPreferences on view
 * creation and replaced later by EventBus onEvent calls. Notification settings go through a result
 * launcher set up in onCreate that rechecks the permission when the user comes back.
 */
package org.fenromex.ui.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import org.fenromex.R
import org.fenromex.ui.activity.ActivityPushSettings
import org.fenromex.ui.activity.ActivityUseDesc
import org.fenromex.ui.activity.BrowserActivity
import org.fenromex.utils.push.GcmListenerService
import org.fenromex.utils.rest.RphApi
import de.greenrobot.event.EventBus
import app.core.ArticleStorage as AppEvents
import app.core.ImageUtils as AppPreferences
import common.FragmentAboutBinding
import common.FragmentComponent
import app.core.BrowserLauncher as IntentUtils
import app.core.MapsProvider as MapSettings
import app.core.RawResourceReader as RawResourceUtils
import app.core.SharingDataStore as SharingData
import app.core.DeviceIdEvent as ShowShortDeviceIDMessage
import app.core.StringUtils as TextUtil
import org.fenromex.ui.dialogs.BottomDialogTheme as ThemeDialog
import common.ViewUtils

class AboutFragment : BaseFragment(), FragmentComponent {
    /**
     * This is created on first use with the fragment's context at that moment, and the first use
     * is the footer read inside onCreateView, so the fragment is attached by then.
     */
    private val sharingData: SharingData by lazy { SharingData(context) }
    /**
     * Assigned in onCreateView, and setNewNotificationState and setMapText dereference it, so
     * calling them before the view exists throws UninitializedPropertyAccessException.
     */
    lateinit var binding: FragmentAboutBinding
    /**
     * Mirrors whether the message icon shows its badge drawable, set from the new_notification
     * argument or through setNewNotificationState.
     */
    var newNotification = false
    /**
     * Holds the SharingData footer once onCreateView runs, and the call row's click handler dials
     * this value.
     */
    var supportPhone = ""
    /**
     * Registration has to happen before the fragment is started, so it is done in onCreate rather
     * than inside the click handler that launches it.
     */
    private lateinit var resultLauncherNotification: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers this fragment with the default EventBus; onDestroy makes the matching unregister
        // call, so adding or removing one means changing the other.
        EventBus.getDefault().register(this)
        AppEvents.reportAboutApp()
        // The ActivityResult itself is ignored: on return from the system settings the permission
        // is checked again, so push settings open only if the user actually turned notifications
        // on.
        resultLauncherNotification =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult? ->
                if (AppPreferences.areNotificationsEnabled(context)) {
                    navigateToPushSettings()
                } else {
                    showPermissionNotificationError()
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentAboutBinding.inflate(layoutInflater)
        val externalViewActions = ViewUtils
        externalViewActions.setOnClick(
            binding.btnVk
        ) { v: View? ->
            val intentVK = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://vk.com/example_app")
            )
            // With the VK app installed, the same web URL is pinned to that package; otherwise any
            // handler may take it, and startSafely performs the launch.
            if (IntentUtils.isAppInstalled(requireContext(), "com.vkontakte.android")) {
                intentVK.setPackage("com.vkontakte.android")
            }
            IntentUtils.startSafely(activity, intentVK)
        }
        externalViewActions.setOnClick(
            binding.btnFaceBook
        ) { v: View? ->
            val onPressIntentFB =
                if (IntentUtils.isAppInstalled(requireContext(), "com.facebook.katana")) {
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(
                            "fb://page/1234567890"
                        )
                    )
                } else {
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(
                            "https://www.facebook.com/ExampleApp"
                        )
                    )
                }
            IntentUtils.startSafely(activity, onPressIntentFB)
        }
        externalViewActions.setOnClick(
            binding.btnRating
        ) { v: View? -> IntentUtils.openRateApp(activity, null) }
        externalViewActions.setOnClick(binding.btnShare
        ) { v: View? ->
            val sharingProductLink = sharingData.caption
            // When the share link is empty, the body still ends with the joining space, e.g. "text ".
            shareText(
                sharingData.emailSubject,
                sharingData.emailText + " " + if (TextUtil.isEmpty(sharingProductLink)) "" else sharingProductLink
            )
        }
        externalViewActions.setOnClick(binding.btnInsta
        ) { v: View? -> IntentUtils.openInstagram(activity) }
        externalViewActions.setOnClick(binding.layoutAgreement
        ) { v: View? ->
            val title = requireContext().getString(R.string.AboutForm_Agreement)
            val url = RphApi.buildUrl(context, "https://%s/page/agreement/")
            BrowserActivity.startWebActivity(activity, title, url, false)
        }
        externalViewActions.setOnClick(binding.layoutSafePayment
        ) { v: View? -> BrowserActivity.openGuaranteePage(activity, "О приложении") }
        externalViewActions.setOnClick(binding.layoutPushSetting
        ) { v: View? ->
            if (AppPreferences.areNotificationsEnabled(context)) {
                navigateToPushSettings()
            } else {
                // Any exception while building or launching the settings intent falls back to the
                // same error toast the callback shows.
                try {
                    resultLauncherNotification.launch(IntentUtils.getNotificationSettingsIntent(requireActivity()))
                } catch (e: Exception) {
                    showPermissionNotificationError()
                }
            }
        }
        externalViewActions.setOnClick(binding.layoutTheme
        ) { v: View? ->
            ThemeDialog.show(requireActivity())
        }

        // показать значок на иконке уведомлений
        if (arguments != null && requireArguments().getBoolean("new_notification", false)) {
            // The arguments null check comes first because requireArguments throws when the
            // fragment was given none.
            newNotification = true
            setNewNotificationState(true)
        }
        supportPhone = sharingData.footer
        // An empty footer leaves the call row at its layout visibility and without a click
        // listener.
        if (!TextUtil.isEmpty(supportPhone)) {
            binding.tvSupportPhone.text = supportPhone
            binding.layoutCall.visibility = View.VISIBLE
            externalViewActions.setOnClick(
                binding.layoutCall
            ) { v: View? -> IntentUtils.callPhone(activity, supportPhone) }
        }
        externalViewActions.setOnClick(
            binding.ivRph
        ) { v: View? -> openUrl("https://company.example/") }

        // A saved short id is shown at once when present, and a later onEvent may replace it.
        val mapInfo: String? = AppPreferences.getShortDeviceId(context)
        if (!TextUtil.isEmpty(mapInfo)) {
            setMapText(mapInfo)
        }

        // The FAQ row is made visible and clickable only when isOldDevice is false, otherwise it
        // keeps its layout state.
        if (!sharingData.isOldDevice) {
            binding.layoutFaq.visibility = View.VISIBLE
            externalViewActions.setOnClick(binding.layoutFaq
            ) { v: View? ->
                val autoAmbienceIntent = Intent(
                    requireActivity(),
                    ActivityUseDesc::class.java)
                // This passes open_chat false, while the write row below opens the same activity
                // with true.
                autoAmbienceIntent.putExtra(
                    "open_chat",
                    false
                )
                startActivity(autoAmbienceIntent)
            }
        }

        // version и  дата обновления базы штрафов КоАП и ПДД--------------------------------------
        binding.tvVersion.text = getString(
            R.string.AboutAppVersion,
            "8.5.8",
            4968
        )
        // Reads the pdd_date value from the raw resource, and when it is empty the date text view
        // keeps whatever the layout gave it.
        val koapDate = RawResourceUtils.readValue(context, R.raw.fines_koap_pdd_date, "pdd_date")
        if (!TextUtil.isEmpty(koapDate)) {
            binding.tvPddDate.text = getString(R.string.aboutProgramFormat, koapDate)
        }

        externalViewActions.setOnClick(binding.layoutWrite
        ) { v: View? ->
            val aboutIntent = Intent(
                activity,
                ActivityUseDesc::class.java)
            aboutIntent.putExtra(
                "open_chat",
                true
            )
            startActivity(aboutIntent)
        }
        // The divider and the terms link are toggled together so that neither shows without the
        // other.
        if (MapSettings.isYandexMap(context)) {
            binding.yandexMapConditionsDivider.visibility = View.VISIBLE
            binding.tvYandexMapConditions.visibility = View.VISIBLE
            binding.tvYandexMapConditions.setOnClickListener { v: View? ->
                BrowserActivity.startWebActivity(
                    activity,
                    getString(R.string.title_form_about_yandex_map_conditions),
                    "https://yandex.ru/legal/maps_termsofuse/"
                )
            }
        } else {
            binding.yandexMapConditionsDivider.visibility = View.GONE
            binding.tvYandexMapConditions.visibility = View.GONE
        }
        return binding.root
    }

    override fun onDestroy() {
        // Once unregistered, no further onEvent calls arrive, so no event can touch the binding of
        // a destroyed fragment.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * The event's id may be empty, and setMapText shows it as it is.
     */
    fun onEvent(showShortDeviceIDMessage: ShowShortDeviceIDMessage) {
        // EventBus finds this handler by its onEvent name and event type, and setMapText posts the
        // change to the view, so delivery from a background thread is handled.
        val mapError = showShortDeviceIDMessage.shortId
        setMapText(mapError)
    }

    fun setNewNotificationState(newNotification: Boolean) {
        this.newNotification = newNotification
        // The bubble drawable marks a new notification and the plain one its absence, and the
        // binding must already exist.
        binding.ivMessage.setImageResource(if (newNotification) R.drawable.ic_message_text_bubble_svg else R.drawable.ic_message_text_svg)
    }

    fun shareText(subject: String, body: String) {
        val txtIntent = Intent(Intent.ACTION_SEND)
        txtIntent.type = "text/plain"
        txtIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        txtIntent.putExtra(Intent.EXTRA_TEXT, body)
        // Wrapping the send intent in a chooser makes the system ask for the sharing app each time
        // instead of reusing a default.
        startActivity(Intent.createChooser(txtIntent, getString(R.string.main_menu_sharing_dialog_title)))
    }

    fun openUrl(url: String) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        // resolveActivity returns null when nothing can open the URL, and then a toast replaces
        // startActivity, which would otherwise throw ActivityNotFoundException.
        if (intent.resolveActivity(requireContext().getPackageManager()) != null) {
            startActivity(intent)
        } else {
            ViewUtils.showToast(requireContext(), R.string.notFoundSuitableApp)
        }
    }

    fun setMapText(txt: String?) {
        // Posting defers the text change to the view's message queue, so callers on any thread can
        // use it, and the text lands after pending layout work.
        binding.tvDeviceId.post { binding.tvDeviceId.text = txt }
    }

    fun showPermissionNotificationError() {
        ViewUtils.showLongToast(
            requireContext(),
            R.string.PermissionNotificationError
        )
    }

    fun navigateToPushSettings() {
        // Opens the push settings screen directly, and both the row click and the launcher
        // callback call this only after the notification check passes.
        startActivity(Intent(requireContext(), ActivityPushSettings::class.java))
    }

    companion object
}
