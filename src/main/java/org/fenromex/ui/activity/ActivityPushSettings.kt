/*
 * Shows the push-notification settings list loaded through PushViewModel and lets the user save
 * changes. It also keeps two local flags, for fines and sales pushes, in step with the server.
 * onCreate first restores the flags, then builds the views and adapter. It then collects
 * settingsFlow in lifecycleScope and finally calls the inherited navigateByState. Each emission's
 * statusCheck picks which container is visible: loading, content, mistake or tech works. Those
 * four containers are switched by showLoading, showContent, displayMistake and showNormalFlow, and
 * each of them hides the others.
 */
package org.fenromex.ui.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import core.ActivityPushSettingsBinding
import app.core.ArticleStorage
import app.core.FinesRepository
import app.core.ImageUtils
import app.core.PreferencesProvider
import core.PushAdapter
import core.PushViewModel
import app.core.ResourceUtils
import app.core.StringUtils
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.fenromex.R
import org.fenromex.data.items.PushSettings

class ActivityPushSettings : ActivityTechWorksAbstract() {

    /**
     * Assigned in onCreate before any handler or flow callback can touch a view.
     */
    lateinit var binding: ActivityPushSettingsBinding

    private lateinit var pushAdapter: PushAdapter
    private var pushRequested = false
    /**
     * Both flags default to true. They are replaced by saved state or preferences, then by the
     * loaded "payment_date" and "sale_end" entries.
     */
    private var finesPushEnabled = true
    private var salesPushEnabled = true
    private val pushViewModel: PushViewModel by lazy {
        ViewModelProvider(this)[PushViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity takes the flags from its bundle. A fresh start reads them from the
        // private preferences file named by LOCAL_PUSH_FINES_ENABLED, under the OLD_ keys.
        if (savedInstanceState != null) {
            finesPushEnabled = savedInstanceState.getBoolean(LOCAL_PUSH_FINES_ENABLED, true)
            salesPushEnabled = savedInstanceState.getBoolean(LOCAL_PUSH_SALE_ENABLED, true)
        } else {
            val preferences = getSharedPreferences(LOCAL_PUSH_FINES_ENABLED, MODE_PRIVATE)
            finesPushEnabled = preferences.getBoolean(OLD_LOCAL_PUSH_FINES_ENABLED, true)
            salesPushEnabled = preferences.getBoolean(OLD_LOCAL_PUSH_SALE_ENABLED, true)
        }
        binding = ActivityPushSettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbarWithTitle(getString(R.string.PushSettingsHeader))
        AnimationActivity.showLoading(
            this,
            binding.loadingLayout.loadingOfferLayout,
            getString(R.string.PushSettingsLoading)
        )

        binding.btnSave.setOnClickListener { onSaveClick(it) }
        binding.mistakeLayout.btnRetry.setOnClickListener { onRetryClick(it) }
        findViewById<View>(R.id.btnOk).setOnClickListener { onCloseClick(it) }
        ArticleStorage.reportNotificationPageOpened()
        binding.rvPushSettings.layoutManager =
            LinearLayoutManager(applicationContext, RecyclerView.VERTICAL, false)
        pushAdapter = PushAdapter(applicationContext, ArrayList())
        binding.rvPushSettings.adapter = pushAdapter
        // Collection is tied to lifecycleScope, so it stops when the activity is destroyed.
        pushViewModel.settingsFlow()
            .onEach {
                // statusCheck: 1 loading, 2 loaded, 3 load failed, 4 saving, 5 and 6 save finished
                when (it.statusCheck) {
                    1 -> showLoading(R.string.PushSettingsLoading)
                    2 -> {
                        val settings = it.types
                        // Content needs both a non-null types list and status "ok". An empty list
                        // gets the generic mistake screen, because showMistake("") takes the
                        // no-message path in displayMistake.
                        if (settings != null && "ok" == it.status) {
                            if (!settings.isEmpty()) {
                                ArticleStorage.reportSettingsShown()
                                onSettingsLoaded(it)
                            } else {
                                showMistake("")
                            }
                        } else {
                            showMistake(it.errorText)
                        }
                    }

                    3 -> {
                        showMistake("")
                    }

                    4 -> showLoading(R.string.PushSettingsSave)

                    // These are handled only while content is hidden. Status 4 hides it through
                    // showLoading, so the first save result is shown. A repeat emission that
                    // arrives after onSettingsLoaded has revealed the content is ignored.
                    5,
                    6 -> {
                        val answer = it.serverAnswer
                        if (binding.contentLayout.visibility != View.VISIBLE) {
                            onSettingsLoaded(it)
                            if (answer == null) {
                                showMessage(getString(R.string.PushSettingsMistake))
                            } else if ("ok" == answer.status) {
                                // Tells the adapter, with true, to update its push string.
                                // onSaveClick makes the same call with false to build the string
                                // it sends.
                                pushAdapter.updatePushString(true)
                                showMessage(getString(R.string.PushSettingsSuccess))
                                ArticleStorage.reportNotificationSettingsChanged()
                            } else {
                                var error = answer.error_text
                                // Uses a generic failure text when the server gives no error text.
                                if (StringUtils.isEmpty(error)) {
                                    error = getString(R.string.PushSettingsMistake)
                                }
                                showMessage(error)
                            }
                            // Changes the emitted object itself, so later code that reads it
                            // treats it as a plain loaded state.
                            it.statusCheck = 2
                        }
                    }
                }
            }.launchIn(lifecycleScope)
        navigateByState()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved under the same bundle keys that onCreate reads back.
        outState.putBoolean(LOCAL_PUSH_FINES_ENABLED, finesPushEnabled)
        outState.putBoolean(LOCAL_PUSH_SALE_ENABLED, salesPushEnabled)
    }

    /**
     * Does nothing without a short device id. A request goes out only when the adapter's earlier
     * string was non-empty and differs from the new one. For example, "a,b" against "a,b" just
     * shows the success toast.
     */
    private fun onSaveClick(view: View) {
        val shortDeviceId = ImageUtils.getShortDeviceId(applicationContext)
        if (!StringUtils.isEmpty(shortDeviceId)) {
            val lastString = pushAdapter.getPushString()
            val actualString = pushAdapter.updatePushString(false)
            if (StringUtils.isEmpty(lastString) || lastString == actualString) {
                showMessage(getString(R.string.PushSettingsSuccess))
            } else {
                pushViewModel.saveSettings(shortDeviceId, actualString)
            }
        }
    }


    /**
     * Passes true to loadSettings, unlike the call in showTechWorks, which passes false.
     */
    private fun onRetryClick(view: View) {
        pushRequested = true
        showLoading(R.string.PushSettingsLoading)
        pushViewModel.loadSettings(true)
    }

    private fun onCloseClick(view: View) {
        finish()
    }

    override fun showTechWorks() {
        showLoading(R.string.PushSettingsLoading)
        pushViewModel.loadSettings(false)
    }

    override fun showNormalFlow() {
        hideView(binding.loadingLayout.loadingOfferLayout)
        binding.contentLayout.visibility = View.GONE
        binding.mistakeLayout.mistakeContainer.visibility = View.GONE
        binding.techWorksLayout.techWorksContainer.visibility = View.VISIBLE
        showTechWorkText()
    }

    /**
     * With no message, phones get the generic description under an alert icon, and other devices
     * get the no-connection icon, title and description. A given message always uses the alert
     * layout.
     */
    private fun displayMistake(mistake: String) {
        binding.mistakeLayout.mistakeContainer.visibility = View.VISIBLE
        if (StringUtils.isEmpty(mistake)) {
            if (ImageUtils.isPhone(applicationContext)) {
                showErrorState(applicationContext.getString(R.string.NetworkMistakeDescCommon))
            } else {
                binding.mistakeLayout.run {
                    ivMistake.setImageResource(R.drawable.ic_no_connect_svg)
                    tvMistakeTitle.setText(R.string.NetworkMistakeTitleNet)
                    tvMistakeDesc.setText(R.string.NetworkMistakeDescNet)
                }
            }
        } else {
            showErrorState(mistake)
        }
        binding.contentLayout.visibility = View.GONE
        hideView(binding.loadingLayout.loadingOfferLayout)
        binding.techWorksLayout.techWorksContainer.visibility = View.GONE
    }

    private fun showMistake(mistake: String) {
        // Runs displayMistake later, from the container's message queue, rather than inline in the
        // flow callback.
        binding.mistakeLayout.mistakeContainer.post { displayMistake(mistake) }
    }

    /**
     * Only the "payment_date" and "sale_end" ids change the flags, and other ids are ignored. The
     * flags are stored through FinesRepository only when types is non-null. The content is still
     * shown and the adapter bound even when it is null.
     */
    private fun onSettingsLoaded(pushSettings: PushSettings?) {
        val types = pushSettings?.types
        types?.let {
            types.forEach { pushSetting ->
                when (pushSetting.id) {
                    "payment_date" -> finesPushEnabled = pushSetting.isEnabled
                    "sale_end" -> salesPushEnabled = pushSetting.isEnabled
                }
            }
            FinesRepository.saveLocalPush(
                applicationContext,
                finesPushEnabled,
                salesPushEnabled
            )
        }
        showContent()
        pushAdapter.bindSettings(pushSettings)
    }

    private fun showMessage(errorMessage: String) {
        // No toast is shown while the activity is finishing.
        if (!isFinishing) {
            ResourceUtils.showMessageToast(this, errorMessage)
        }
    }

    private fun showErrorState(errorMessage: String?) {
        with(binding.mistakeLayout) {
            tvMistakeTitle.setText(R.string.NetworkMistakeTitle)
            tvMistakeDesc.text = errorMessage
            ivMistake.setImageResource(R.drawable.ic_alert_circle_svg)
        }
    }

    private fun showContent() {
        binding.contentLayout.visibility = View.VISIBLE
        hideView(binding.loadingLayout.loadingOfferLayout)
        binding.mistakeLayout.mistakeContainer.visibility = View.GONE
        binding.techWorksLayout.techWorksContainer.visibility = View.GONE
    }

    /**
     * Takes a string resource id for the loading text and hides every other container.
     */
    fun showLoading(loadingStringResId: Int) {
        binding.loadingLayout.tvLoadingText.text = getString(loadingStringResId)
        showView(binding.loadingLayout.loadingOfferLayout)
        binding.mistakeLayout.mistakeContainer.visibility = View.GONE
        binding.contentLayout.visibility = View.GONE
        binding.techWorksLayout.techWorksContainer.visibility = View.GONE
    }

    companion object {
        /**
         * This key serves both as a bundle key and as the name of the preferences file read in
         * onCreate.
         */
        private const val LOCAL_PUSH_FINES_ENABLED = "local_push_fines"

        const val OLD_LOCAL_PUSH_FINES_ENABLED = "local_push_fines_enabled"

        const val OLD_LOCAL_PUSH_SALE_ENABLED = "local_push_sale_enabled"

        private const val LOCAL_PUSH_SALE_ENABLED = "local_push_fines_sales"

        @JvmStatic
        fun isOtherPushEnabled(context: Context): Boolean =
            PreferencesProvider.get(context)
                .getBoolean("enabled_other_push_new", true)
    }
}
