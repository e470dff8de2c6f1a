/*
 * Shows an insurance extension order's data for the user to confirm before going on. setUpScreen
 * reads the stored order from OsagoHelper, asks OsagoExtensionModel to load the extension and
 * observes its LiveData, and each status switches the screen between loading, error and filled
 * states. Continue opens the next screen only once the confirmation box is checked, while the
 * new-calculation layout leaves this flow. The activity stays registered with EventBus from
 * onCreate to onDestroy, so a posted finish event closes it.
 */
package main.java.org.fenromex.ui.osago

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox

import de.greenrobot.event.EventBus

import org.fenromex.ui.activity.ActivityRequest
import org.fenromex.ui.activity.AnimationActivity
import org.fenromex.ui.views.border.BorderLayoutIcon
import main.java.org.fenromex.utils.osago.extension.ExtensionInfo
import main.java.org.fenromex.utils.osago.extension.OsagoExtensionAnswer

import common.Analytics
import common.OsagoExtensionModel
import org.fenromex.utils.helper.OsagoHelper
import common.OsagoNavigator
import app.core.OsagoFinishEvent as RetryFinishEvent
import app.core.StringUtils as TextUtils2

import org.fenromex.R

open class ActivityOsagoConfirmData : ActivityRequest() {
    lateinit var osagoExtensionModel: OsagoExtensionModel
    lateinit var osagoExtensionLiveData : LiveData<OsagoExtensionAnswer>
    lateinit var osagoHelper: OsagoHelper
    lateinit var extensionInfo: ExtensionInfo

    @JvmField var saveInsurersOnLoad = true

    /**
     * Repeats the load from setUpScreen but passes true as the second argument instead of false.
     * It relies on osagoHelper and osagoExtensionModel, so it throws
     * UninitializedPropertyAccessException if called before setUpScreen has assigned them.
     * orderID!! throws if the order has no id.
     */
    override fun loadData() {
        osagoExtensionModel.loadExtension(osagoHelper.getExtensionOrder().orderID!!, true)
    }

    fun setUpScreen() {
        // Logs a screen view under a fixed screen path, passing the restored flag along.
        Analytics.logScreenView(applicationContext, restored, "\u041e\u0421\u0410\u0413\u041e/\u041f\u0440\u043e\u0434\u043b\u0435\u043d\u0438\u0435/\u041f\u043e\u0434\u0442\u0432\u0435\u0440\u0436\u0434\u0435\u043d\u0438\u0435/")
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        setToolbarTitle(getString(R.string.OsagoConfirmDataToolbar))

        // Must run before any use of loadData, because that method reads this lateinit field.
        osagoHelper = OsagoHelper.getInstance(applicationContext)
        // Holds the locally stored order's info until a successful load replaces it with server
        // data.
        extensionInfo = osagoHelper.getExtensionOrder().extensionInfo
        AnimationActivity.showLoading(applicationContext, loadingOfferLayout, getString(R.string.ConfirmLoading))

        // ViewModelProvider(this) returns the same model instance across configuration changes of
        // this activity.
        osagoExtensionModel = ViewModelProvider(this).get(OsagoExtensionModel::class.java)
        osagoExtensionLiveData = osagoExtensionModel.getExtensionLiveData()
        osagoExtensionModel.loadExtension(osagoHelper.getExtensionOrder().orderID!!, false)
        // The observer is tied to this activity's lifecycle. A null answer, or any status other
        // than 1, -1 or 2, changes nothing on screen.
        osagoExtensionLiveData.observe(this) {
            if (it != null) {
                // 1: loaded, -1: failed, 2: loading
                when (it.status) {
                    1 -> {
                        val data = it.osagoExtensionResponse?.data
                        // A successful status without data is handled like a failure: the content
                        // is hidden and a generic server error is shown.
                        if (data == null) {
                            findViewById<NestedScrollView>(R.id.nswExtension).visibility = View.GONE
                            showMessage(getString(R.string.CommonServerError))
                        }
                        else {
                            findViewById<NestedScrollView>(R.id.nswExtension).visibility = View.VISIBLE
                            loadingOfferLayout.visibility = View.GONE
                            error.visibility = View.GONE

                            extensionInfo = data
                            if (saveInsurersOnLoad){
                                // While the flag is true, a response without insuranceCompanies
                                // makes the !! throw.
                                osagoHelper.saveExtensionInfo(extensionInfo, it.osagoExtensionResponse!!.insuranceCompanies!!)
                            }

                            // Null fields in these rows are shown as empty values, so the rows
                            // stay visible.
                            findViewById<BorderLayoutIcon>(R.id.bliInsurerFio).setValueWithIconListener(R.id.bliInsurerFio, extensionInfo.insurer.fio ?: "", null, null)
                            findViewById<BorderLayoutIcon>(R.id.bliInsurerPassport).setValueWithIconListener(R.id.bliInsurerPassport, extensionInfo.insurer.passport ?: "", null, null)

                            findViewById<BorderLayoutIcon>(R.id.bliOwnerFio).setValueWithIconListener(R.id.bliOwnerFio, extensionInfo.owner.fio ?: "", null, null)
                            findViewById<BorderLayoutIcon>(R.id.bliOwnerPassport).setValueWithIconListener(R.id.bliOwnerPassport, extensionInfo.owner.passport ?: "", null, null)

                            findViewById<BorderLayoutIcon>(R.id.bliTSMarka).setValueWithIconListener(R.id.bliTSMarka, extensionInfo.vehicle.brand ?: "", null, null)
                            findViewById<BorderLayoutIcon>(R.id.bliTSModel).setValueWithIconListener(R.id.bliTSModel, extensionInfo.vehicle.model ?: "", null, null)
                            findViewById<BorderLayoutIcon>(R.id.bliTSDocument).setValueWithIconListener(R.id.bliTSDocument, extensionInfo.vehicle.documentNumber ?: "", null, null)

                            // 0: PTS, 2: EPTS, otherwise STS
                            findViewById<BorderLayoutIcon>(R.id.bliTSDocument).labelView.setText(
                                getString(
                                    when(extensionInfo.vehicle.documentType){
                                        0 -> R.string.OsagoDocTypePtsShort
                                        2 -> R.string.OsagoConfirmEPTS
                                        else -> R.string.OsagoDocTypeStsShort
                                    }
                                )
                            )

                            // Unlike the rows above, these optional fields are hidden entirely
                            // when empty, through bindFieldWith.
                            bindFieldWith(extensionInfo.owner.passportDate ?: "", findViewById(R.id.calendarOwnerPassportDate), R.id.calendarOwnerPassportDate)
                            bindFieldWith(extensionInfo.vehicle.licensePlate ?: "", findViewById(R.id.bliTSNumber), R.id.bliTSNumber)
                            bindFieldWith(extensionInfo.vehicle.diagnosticCard ?: "", findViewById(R.id.bliTSDiagnosticCard), R.id.bliTSDiagnosticCard)
                            bindFieldWith(extensionInfo.vehicle.diagnosticCardDate ?: "", findViewById(R.id.bliTSDiagnosticCardDate), R.id.bliTSDiagnosticCardDate)
                            bindFieldWith(extensionInfo.vehicle.diagnosticCardDateStart ?: "", findViewById(R.id.bliTSDiagnosticCardDateStart), R.id.bliTSDiagnosticCardDateStart)

                            // Cleared first, so a second successful emission, such as after
                            // loadData, does not duplicate the driver rows.
                            findViewById<LinearLayout>(R.id.layoutDrivers).removeAllViews()
                            val drivers = extensionInfo.drivers
                            // A null or empty driver list shows the unlimited-drivers text instead
                            // of any rows.
                            if (drivers == null || drivers.isEmpty()) {
                                findViewById<TextView>(R.id.tvDriversUnlimited).visibility = View.VISIBLE
                            }
                            else {
                                findViewById<TextView>(R.id.tvDriversUnlimited).visibility = View.GONE
                                for (driver in drivers) {
                                    // With a null parent, the layout params of the inflated root
                                    // are dropped, and addView later gives it default LinearLayout
                                    // params.
                                    val driverView = layoutInflater.inflate(R.layout.driver_osago, null) as ViewGroup
                                    driverView.findViewById<BorderLayoutIcon>(R.id.bliDriverFio).setValueWithIconListener(R.id.bliDriverFio, driver.fio ?: "", null, null)
                                    driverView.findViewById<BorderLayoutIcon>(R.id.bliDriverLicense).setValueWithIconListener(R.id.bliDriverLicense, driver.license ?: "", null, null)
                                    findViewById<LinearLayout>(R.id.layoutDrivers).addView(driverView)
                                }
                            }
                        }
                    }
                    -1 -> {
                        findViewById<NestedScrollView>(R.id.nswExtension).visibility = View.GONE
                        // On failure, the content is hidden and the model's error text is shown.
                        showMessage(it.error)
                    }
                    // While loading, only the loading layout is shown.
                    2 -> {
                        findViewById<NestedScrollView>(R.id.nswExtension).visibility = View.GONE
                        loadingOfferLayout.visibility = View.VISIBLE
                        error.visibility = View.GONE
                    }
                }
            }
        }

        // The button itself is never disabled; setContinueButtonEnabled only changes its colors.
        // So a tap while unchecked marks the confirmation text with the error color instead of
        // navigating.
        findViewById<MaterialButton>(R.id.btnContinueExtension).setOnClickListener {
            if (findViewById<MaterialCheckBox>(R.id.cbConfirmOsago).isChecked) {
                // Cleared before starting the next screen, so reloads after returning do not save
                // the insurers again.
                saveInsurersOnLoad = false
                ActivityOsagoExtension_.intentBuilder(this@ActivityOsagoConfirmData).start()
            }
            else {
                findViewById<TextView>(R.id.tvConfirmOsago).setTextColor(ContextCompat.getColor(this, R.color.errorColor))
            }
        }

        // Opens a new calculation and closes this screen, so back navigation does not return here.
        findViewById<LinearLayout>(R.id.layoutNewCalc).setOnClickListener {
            OsagoNavigator.openNewCalculation(this)
            finish()
        }

        // Matches the initially unchecked box. Checking restores both the button colors and the
        // confirmation text color, while unchecking only greys the button again.
        setContinueButtonEnabled(false)
        findViewById<MaterialCheckBox>(R.id.cbConfirmOsago).setOnCheckedChangeListener { compoundButton, isChecked ->
            setContinueButtonEnabled(isChecked)
            if (isChecked){
                findViewById<TextView>(R.id.tvConfirmOsago).setTextColor(ContextCompat.getColor(this@ActivityOsagoConfirmData, R.color.my_primary_text_default_material_light))
            }
        }
    }

    /**
     * Changes only the text color and background tint, for example white text on the secondary
     * tint when enabled. It never calls setEnabled.
     */
    private fun setContinueButtonEnabled(enabled: Boolean){
        findViewById<MaterialButton>(R.id.btnContinueExtension).setTextColor(ContextCompat.getColor(this, if (enabled) android.R.color.white else R.color.my_primary_text_default_material_light))
        findViewById<MaterialButton>(R.id.btnContinueExtension).backgroundTintList = ContextCompat.getColorStateList(this, if (enabled) R.color.secondary else R.color.osago_disabled_btn)
    }

    /**
     * key is passed through as the first argument of setValueWithIconListener, just as the view id
     * is in the direct calls. A value that TextUtils2 counts as empty hides the view, and nothing
     * else is set.
     */
    private fun bindFieldWith(value: String, binding: BorderLayoutIcon, key: Int) {
        if (TextUtils2.isEmpty(value)) {
            binding.visibility = View.GONE
        }
        else {
            binding.setValueWithIconListener(key, value, null, null)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy. This EventBus delivers events to methods named
        // onEvent by their parameter type.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Any posted RetryFinishEvent closes this activity, whatever its contents.
     */
    fun onEvent(ev: RetryFinishEvent?) {
        finish()
    }
}
