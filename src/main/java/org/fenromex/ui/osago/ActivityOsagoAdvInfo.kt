/*
 * Collects the extra data for the detailed OSAGO calculation: mail, phone, previous policy number
 * and date, and brand and model when the vehicle lacks a valid pair. It also loads the insurance
 * companies and, in "all" show mode, runs the Insapp car check before hiding the loading overlay.
 * setupViews binds the fields and observes OsagoCompanyViewModel and InsappCarModel. Their answers
 * go through handleCompanyAnswer and handleInsappCheckAnswer, which fill request.vehicle and
 * selectedCompanyIds and redraw the companies block. On submit, navigateToOffer filters the
 * selected ids and opens ActivityOsagoOffer. An error it returns is stored in serverError2 and
 * blocks the form until the user edits the matching field.
 */
package main.java.org.fenromex.ui.osago

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.textfield.TextInputEditText

import org.fenromex.ui.activity.AnimationActivity
import org.fenromex.ui.activity.osago.ActivityOsagoOffer
import org.fenromex.data.ServerError
import org.fenromex.ui.views.TextInputEditTextWithIcon
import org.fenromex.ui.views.TextInputLayoutSis
import org.fenromex.ui.views.border.BorderLayoutIcon
import main.java.org.fenromex.utils.osago.car.OsagoAutoCompany
import main.java.org.fenromex.utils.osago.company.OsagoCompanyAnswer
import main.java.org.fenromex.utils.osago.company.OsagoCompanyResponse
import main.java.org.fenromex.utils.osago.insapp.api.data.cardata.OsagoInsappCheckCarAnswer

import common.Analytics
import app.core.ErrorViewHelper as ErrorCodeChecker
import common.InfoDialog
import common.InsappCarModel
import app.core.KeyboardListenerRegistry as KeyboardVisibility
import common.NoCompaniesDialog
import common.NumberParser
import common.OsagoCompanyViewModel
import org.fenromex.utils.helper.OsagoHelper
import app.core.StringUtils as TextUtils2

import org.androidannotations.annotations.AfterViews
import org.androidannotations.annotations.EActivity

import org.fenromex.R

@EActivity(R.layout.activity_osago_adv_info)
open class ActivityOsagoAdvInfo : ActivityOsagoRequest(), TextInputEditTextWithIcon.IconClickListener {

    /**
     * Set in setupViews; its companies() LiveData also serves as the cache of the last answer,
     * which the model-result launcher reads back.
     */
    lateinit var osagoCompanyViewModel: OsagoCompanyViewModel
    /**
     * Set in setupViews before any observer can fire; onBackPressed relies on it being initialised
     * and cancels its running check.
     */
    lateinit var insappCarModel: InsappCarModel
    /**
     * Set only when handleCompanyAnswer starts the Insapp check itself; loadData reads it to
     * decide whether a retry restarts that check or reloads the companies.
     */
    var insappCheckStarted = false

    lateinit var resultLauncherOffer: ActivityResultLauncher<Intent>
    lateinit var resultLauncherBrand: ActivityResultLauncher<Intent>
    lateinit var resultLauncherModel: ActivityResultLauncher<Intent>

    @JvmField var serverError2: ServerError? = null
    /**
     * Once true it stays true for the life of the activity. It shows the brand and model fields
     * and adds them to validation, saving and company visibility.
     */
    @JvmField var brandModelRequired = false

    /**
     * Copied once from calculator.isLoading() in setupViews. While true, companies are not loaded,
     * the companies block stays hidden and the offer opens with an empty selection.
     */
    private var loading = false

    /**
     * Replaced with request.vehicle.osagoAutoCompany on each applyCompanyResponse; only
     * updateCompaniesVisibility reads it, to count companies that still need data.
     */
    var autoCompanies : ArrayList<OsagoAutoCompany> = ArrayList()
    /**
     * Ids from the last company response, cleared and refilled by applyCompanyResponse;
     * navigateToOffer narrows them to the ids actually sent.
     */
    val selectedCompanyIds = HashSet<String>()

    /**
     * Adds the id only when the vehicle has a company with that id and needData() is false. An
     * unknown id is skipped silently.
     */
    private fun addCompanyIfComplete(id: String, target: HashSet<String>) {
        val company = request.vehicle.findOsagoAutoCompanyById(id)
        if (company != null && !company.needData()) {
            target.add(id)
        }
    }

    @AfterViews
    fun setupViews() {
        Analytics.logScreen(applicationContext, this.restored, "ОСАГО/Подробный расчёт/Доп. данные/")
        // Read before anything else so the branches below (skip loading, hide companies) use one
        // consistent value.
        this.loading = calculator.isLoading()

        // The overlay stays up until an answer handler or the loading branch at the end calls
        // hideLoading.
        AnimationActivity.showLoading(this, loadingLayout, getString(R.string.OsagoResultLoading))
        setToolbarTitle(getString(R.string.OsagoAdvInfoTitle))

        setupNextButton()

        if (calculator.needsNumberWarning(request.vehicle.licensePlate)) {
            showNumberWarning()
        } else {
            findViewById<CardView>(R.id.crWarningNumber).visibility = View.GONE
        }

        // Each field is filled from the request; values go back to the request only in
        // cancelCalculation.
        findViewById<TextInputLayoutSis>(R.id.tilMail).bindInput(R.id.tilMail, findViewById<TextInputEditText>(R.id.etMail), request.email, this)
        findViewById<TextInputLayoutSis>(R.id.tilPhone).bindInput(R.id.tilPhone, findViewById<TextInputEditText>(R.id.etPhone), request.phone, this)
        findViewById<TextInputLayoutSis>(R.id.tilOldPolicy).bindInput(R.id.tilOldPolicy, findViewById<TextInputEditText>(R.id.etOldPolicy), request.osagoPolicy.number, this)
        findViewById<BorderLayoutIcon>(R.id.fliOldPolicyDate).setValueWithDateLimit(R.id.fliOldPolicyDate, request.osagoPolicy.startDate, this, request.osagoPolicy.startDate, 0)
        // Brand and model become required whenever the vehicle lacks a valid pair, including
        // after a recreation.
        if (!request.vehicle.isValidBrandAndModel()) {
            brandModelRequired = true
        }
        if (brandModelRequired) {
            findViewById<BorderLayoutIcon>(R.id.fliAutoBrand).visibility = View.VISIBLE
            findViewById<BorderLayoutIcon>(R.id.fliAutoModel).visibility = View.VISIBLE
        }

        findViewById<BorderLayoutIcon>(R.id.fliAutoBrand).setValueWithIconListener(R.id.fliAutoBrand, request.vehicle.brand, this, this)
        findViewById<BorderLayoutIcon>(R.id.fliAutoModel).setValueWithIconListener(R.id.fliAutoModel, request.vehicle.model, this, this)

        updateButtonState()
        showServerError()

        // When the keyboard opens while mail, phone or old policy has focus, the scroll view is
        // moved so the field stays reachable; other focus is ignored.
        KeyboardVisibility.register(this
        ) { st: Boolean ->
            if (st) {
                if (findViewById<TextInputEditText>(R.id.etMail).hasFocus() ||
                    findViewById<TextInputEditText>(R.id.etPhone).hasFocus() ||
                    findViewById<TextInputEditText>(R.id.etOldPolicy).hasFocus())
                    scrollToView(findViewById(R.id.nswAdvInfo))
            }
        }

        osagoCompanyViewModel = ViewModelProvider(this).get(OsagoCompanyViewModel::class.java)
        // Observed before loadCompanies is called at the end, so the first answer cannot be
        // missed.
        val osagoCompanyLiveData = osagoCompanyViewModel.companies()!!
        osagoCompanyLiveData.observe(this, Observer{ res: OsagoCompanyAnswer ->
            handleCompanyAnswer(res)
        })

        insappCarModel = ViewModelProvider(this).get(InsappCarModel::class.java)

        // With brand and model still to be entered there is nothing to check, so the check is
        // marked skipped; handleCompanyAnswer then hides loading without starting it.
        if (brandModelRequired) {
            insappCarModel.setCheckSkipped(true)
        } else if (!request.vehicle.insappChecked) {
            // Reached only when brandModelRequired is false, which in setupViews means
            // isValidBrandAndModel() passed; the !! on brand and model rests on that.
            val insappCheckCar = insappCarModel.checkCar(
                request.vehicle.brand!!,
                request.vehicle.model!!
            )!!
            insappCheckCar.observe(this, Observer{ res: OsagoInsappCheckCarAnswer ->
                handleInsappCheckAnswer(res)
            })
        }

        // If the calculator is already loading, no company request is made and the overlay is
        // simply removed.
        if (loading) {
            hideLoading()
        } else {
            osagoCompanyViewModel.loadCompanies(false)
        }
    }

    fun showServerError() {
        val serverError = serverError2
        if (serverError != null) {
            val message = serverError.errorText
            val error = serverError.errorCode
            // Only the codes 102 and 104 are tied to a field below; the message text comes from
            // buildErrorMessage for every code.
            val errorText = ErrorCodeChecker.buildErrorMessage(this, error, message, 0)

            // Only code 102 (mail) and 104 (phone) attach to a field. Any other code is dropped at
            // once, so it cannot keep isFormValid and areFieldsValid returning false with no field
            // to clear it.
            val layout: TextInputLayoutSis? = when (error) {
                102 -> findViewById<TextInputLayoutSis>(R.id.tilMail).apply { setError(errorText) }
                104 -> findViewById<TextInputLayoutSis>(R.id.tilPhone).apply { setError(errorText) }
                else -> null
            }
            if (layout != null) {
                NumberParser.scrollToView(findViewById(R.id.nswAdvInfo), layout)
                // Refreshes the button state so it reflects the blocking error; the error stays in
                // serverError2 until onInvalid clears it.
                updateButtonState()
            } else {
                serverError2 = null
            }
        }
    }

    private fun handleCompanyAnswer(res: OsagoCompanyAnswer) {
        // Status 1 carries a result, -1 an error and 2 a request in progress; any other status is
        // ignored.
        when (res.status) {
            1 -> {
                val response = res.osagoCompanyResponse
                if (response == null) {
                    showErrorMessage(null)
                } else if ("ok" == response.status) {
                    val insuranceCompanies = response.insuranceCompanies
                    // An empty or missing company list is reported as an error, the same as a null
                    // response.
                    if (insuranceCompanies != null && !insuranceCompanies.isEmpty()) {
                        // In "all" mode the Insapp check runs once after companies arrive. Loading
                        // stays visible and handleInsappCheckAnswer hides it when the check
                        // answers. If the check was already started, skipped or done, loading is
                        // hidden here.
                        if (calculator.showMode() == "all" && !request.vehicle.insappChecked && !insappCarModel.isCheckStarted() && !insappCarModel.isCheckSkipped()) {
                            insappCarModel.startCheck(false)
                            applyCompanyResponse(response)
                            insappCheckStarted = true
                        } else {
                            applyCompanyResponse(response)
                            hideLoading()
                        }
                    } else {
                        showErrorMessage(null)
                    }
                } else {
                    showErrorMessage(response.error_text)
                }
            }
            -1 -> {
                showErrorMessage(res.error)
            }
            2 -> showLoading()
        }
    }

    private fun handleInsappCheckAnswer(loadState: OsagoInsappCheckCarAnswer) {
        when (loadState.status) {
            1 -> {
                val company = loadState.osagoCompany
                val inn = company.brandId ?: ""
                val name = company.brand ?: ""
                val logo = company.model ?: ""
                val address = company.modelId ?: ""
                request.vehicle.updateOrAddInsappCompany(inn, name, logo, company.active, address)
                // A skipped check still updates the company but does not mark the vehicle as
                // checked, so a later pass can run the real check.
                if (!insappCarModel.isCheckSkipped()) {
                    request.vehicle.insappChecked = true
                }
                updateCompaniesVisibility()
                hideLoading()
            }
            -1 -> {
                showErrorMessage(loadState.error)
            }
            2 -> showLoading()
        }
    }

    override fun isFormValid(isUserClick: Boolean): Boolean {
        // fieldTops is rebuilt on each run so scrollToSavedPosition scrolls only to the fields
        // that failed this time.
        fieldTops.clear()

        var isOk = true
        // Phone is checked before mail, and brand and model only when shown; each checkField keeps
        // isOk false once it turns false.
        isOk = checkField(findViewById<TextInputLayoutSis>(R.id.tilPhone), isOk, findViewById<TextInputLayoutSis>(R.id.tilPhone).validate(getString(R.string.OsagoPhoneEmpty)))
        isOk = checkField(findViewById<TextInputLayoutSis>(R.id.tilMail), isOk, findViewById<TextInputLayoutSis>(R.id.tilMail).validate(getString(R.string.OsagoMailMistake)))
        if (brandModelRequired) {
            isOk = checkField(findViewById<BorderLayoutIcon>(R.id.fliAutoBrand), isOk, findViewById<BorderLayoutIcon>(R.id.fliAutoBrand).validateValue())
            isOk = checkField(findViewById<BorderLayoutIcon>(R.id.fliAutoModel), isOk, findViewById<BorderLayoutIcon>(R.id.fliAutoModel).validateValue())
        }
        scrollToSavedPosition(isOk, findViewById(R.id.nswAdvInfo), isUserClick)
        // A pending server error fails the form even when every field passes on its own.
        return !hasServerError2() && isOk
    }

    private fun showNumberWarning() {
        findViewById<CardView>(R.id.crWarningNumber).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvMoreInfo).setOnClickListener {
            InfoDialog.show(
                this@ActivityOsagoAdvInfo,
                2
            )
        }
    }

    override fun submitPolicy() {
        navigateToOffer()
    }

    /**
     * Precondition: response.insuranceCompanies is non-null, and so is every company id, because
     * of the !! below.
     */
    private fun applyCompanyResponse(response: OsagoCompanyResponse) {
        selectedCompanyIds.clear()
        // Every stored company is disabled first; updateOrAddAutoCompany is then called only for
        // ids missing from the mark list or the model list.
        request.vehicle.disableAllCompanies()

        var needRecalculate = false
        for (it in response.insuranceCompanies!!) {
             // An id missing from the mark list is added with empty brand and model. An id in the
             // mark list but not in the model list gets the vehicle's brandId and brand. Either
             // case triggers a recalculation save.
             if (!request.vehicle.companiesMarkList.contains(it.id)) {
                request.vehicle.updateOrAddAutoCompany(it.id, it.name, it.logo, "", "", "", "")
                needRecalculate = true
            } else if (!request.vehicle.companiesModelList.contains(it.id)) {
                request.vehicle.updateOrAddAutoCompany(it.id, it.name, it.logo, request.vehicle.brandId, request.vehicle.brand, "", "")
                needRecalculate = true
            }
            selectedCompanyIds.add(it.id!!)
        }
        if (needRecalculate) {
            calculator.saveCalculationIfChanged()
        }

        this.autoCompanies = request.vehicle.osagoAutoCompany
        updateCompaniesVisibility()
    }

    /**
     * Example: ids {A, B}, where A is in both lists and B is only in the mark list and its company
     * needs data. Then selected = {A}. With no id left and show mode not "all", NoCompaniesDialog
     * opens instead.
     */
    fun navigateToOffer() {
        if (loading) {
            // While the calculator is loading, companies were never loaded, so the offer opens
            // with an empty selection.
            resultLauncherOffer.launch(ActivityOsagoOffer.createIntent(this, HashSet(), 1))
        } else {
            val selected = HashSet<String>()
            for (id in selectedCompanyIds) {
                if (request.vehicle.companiesMarkList.contains(id)) {
                    if (request.vehicle.companiesModelList.contains(id)) {
                        selected.add(id)
                    } else {
                        addCompanyIfComplete(id, selected)
                    }
                } else {
                    addCompanyIfComplete(id, selected)
                }
            }
            if (!(selected.size > 0 || calculator.showMode() == "all")) {
                NoCompaniesDialog.show(this)
            } else {
                resultLauncherOffer.launch(ActivityOsagoOffer.createIntent(this, selected, 1))
            }
        }
    }

    /**
     * Retry entry point. If this screen started the Insapp check and its last answer was an error
     * (-1), the check is restarted; in every other case the company list is reloaded.
     */
    override fun loadData() {
        if (insappCheckStarted) {
            val insappAnswer = insappCarModel.checkResult()!!
            // Assumes the check LiveData already holds an answer; the cast fails if its value is
            // still null.
            if ((insappAnswer.value as OsagoInsappCheckCarAnswer).status == -1) {
                insappCarModel.startCheck(true)
            } else {
                osagoCompanyViewModel.loadCompanies(true)
            }
        } else {
            osagoCompanyViewModel.loadCompanies(true)
        }
    }

    override fun areFieldsValid(): Boolean {
        // Unlike isFormValid, this only queries the fields and shows no errors. It is used to
        // enable the button without scrolling.
        var isFormRead = findViewById<TextInputLayoutSis>(R.id.tilPhone).isValidAndComplete()
        isFormRead = isFormRead && findViewById<TextInputLayoutSis>(R.id.tilMail).isValidAndComplete()
        if (brandModelRequired) {
            // Brand and model count as ready only when hasRequiredError() is true for both, the
            // same test updateCompaniesVisibility uses before showing companies.
            isFormRead = isFormRead && findViewById<BorderLayoutIcon>(R.id.fliAutoBrand).hasRequiredError() && findViewById<BorderLayoutIcon>(R.id.fliAutoModel).hasRequiredError()
        }
        return !hasServerError2() && isFormRead
    }

    private fun updateCompaniesVisibility() {
        // The block is shown only when not loading, the vehicle has active companies for this
        // calculator and the calculator does not hide companies; otherwise it is gone.
        if (!loading && request.vehicle.isActiveCompanies(calculator) && !calculator.isCompaniesHidden()) {
            if (brandModelRequired) {
                if (!findViewById<BorderLayoutIcon>(R.id.fliAutoBrand).hasRequiredError()) {
                    findViewById<LinearLayout>(R.id.companiesLayoutCar).visibility = View.GONE
                    return
                } else if (!findViewById<BorderLayoutIcon>(R.id.fliAutoModel).hasRequiredError()) {
                    findViewById<LinearLayout>(R.id.companiesLayoutCar).visibility = View.GONE
                    return
                }
            }

            findViewById<LinearLayout>(R.id.companiesLayoutCar).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.companiesLayoutCar).setOnClickListener {
                // Tapping the block opens ActivityOsagoSpecifyAuto_; onRestart redraws the block
                // when this screen comes back.
                ActivityOsagoSpecifyAuto_.builder(this@ActivityOsagoAdvInfo)
                    .start()
            }

            // Counts companies that need data and are shown. Example: three companies, two needing
            // data and both shown, puts "2" in tvCompanyModelNotFound.
            val size = autoCompanies.map { it.needData() && it.isShowCompany(calculator) }.filter{ c -> c }.size

            if (size > 0) {
                findViewById<TextView>(R.id.tvCompanyModelNotFound).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvCompanyModelNotFound).text = size.toString()
            } else {
                findViewById<TextView>(R.id.tvCompanyModelNotFound).visibility = View.GONE
            }

        } else {
            findViewById<LinearLayout>(R.id.companiesLayoutCar).visibility = View.GONE
        }
    }

    private fun hasServerError2(): Boolean {
        return serverError2 != null
    }

    public override fun onInvalid(id: Int) {
        if (hasServerError2()) {
            when (id) {
                // A server error is cleared only by an invalid event from the field it targets:
                // 102 for mail, 104 for phone. Then super handles the event as usual.
                R.id.tilMail -> if (serverError2?.errorCode == 102)
                    clearServerError()
                R.id.tilPhone -> if (serverError2?.errorCode == 104)
                    clearServerError()
            }
        }
        super.onInvalid(id)
    }

    private fun clearServerError() {
        serverError2 = null
    }

    /**
     * Writes the field values back to the request before super runs. Brand and model are copied
     * only when their fields are in use, so otherwise the vehicle keeps its values.
     */
    override fun cancelCalculation() {
        request.email = findViewById<TextInputLayoutSis>(R.id.tilMail).getText()
        request.phone = findViewById<TextInputLayoutSis>(R.id.tilPhone).getText()
        if (brandModelRequired) {
            request.vehicle.brand = findViewById<BorderLayoutIcon>(R.id.fliAutoBrand).getInfo()
            request.vehicle.model = findViewById<BorderLayoutIcon>(R.id.fliAutoModel).getInfo()
        }
        request.osagoPolicy.number = findViewById<TextInputLayoutSis>(R.id.tilOldPolicy).getText()
        request.osagoPolicy.startDate = findViewById<BorderLayoutIcon>(R.id.fliOldPolicyDate).getInfo()
        super.cancelCalculation()
    }

    override fun onIconClick(id: Int) {
        when (id) {
            R.id.fliAutoBrand -> {
                resultLauncherBrand.launch(ActivityOsagoCar_.createIntentBuilder(this).withModel(false).get())
            }
            R.id.fliAutoModel -> {
                val autoInsuranceId = request.vehicle.brandId
                val brand: BorderLayoutIcon = findViewById(R.id.fliAutoBrand)
                // The model picker needs both a brand shown in the field and a brandId on the
                // vehicle; otherwise a toast asks for the brand first.
                if (!TextUtils2.isEmpty(brand.getInfo()) && !TextUtils2.isEmpty(autoInsuranceId)) {
                    resultLauncherModel.launch(ActivityOsagoCar_.createIntentBuilder(this).withModel(true).withBrandId(autoInsuranceId).get())
                } else {
                    Toast.makeText(
                        this@ActivityOsagoAdvInfo.applicationContext,
                        R.string.OsagoAutoBrandToast, Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Stops a running Insapp check after the screen has begun closing.
        insappCarModel.cancelCheck()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Marks the screen as restored only when it is recreated from saved state; onStart clears
        // the mark, so it holds only until the first start.
        if (savedInstanceState != null) {
            OsagoHelper.setRestored(this, true)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A "retry_check" intent refills the phone from the request and presses the next button
        // again, rerunning the submit flow; nextButton may be null.
        if (intent != null && intent.getBooleanExtra(
                "retry_check",
                false
            )
        ) {
            findViewById<TextInputLayoutSis>(R.id.tilPhone).setTextInfo(request.phone)
            nextButton?.performClick()
        }
    }

    override fun onRestart() {
        super.onRestart()
        // Refreshes the phone and the companies block when the screen comes back, since the
        // request may have changed elsewhere.
        findViewById<TextInputLayoutSis>(R.id.tilPhone).setTextInfoAndMoveCursor(request.phone)
        updateCompaniesVisibility()
    }

    override fun onStart() {
        super.onStart()
        OsagoHelper.setRestored(this, false)
    }

    override fun registerResultLaunchers() {
        super.registerResultLaunchers()

        resultLauncherOffer = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityResultCallback<ActivityResult> { result ->
            if (isResultOk(result)) {
                val intent = result.data
                // A missing extra sets serverError2 to null, so a success result also drops any
                // earlier error.
                serverError2 = intent?.getParcelableExtra<ServerError>("server_error")
                // Posted to the phone field's queue so the error is shown once the views can take
                // it, not inside the result callback.
                findViewById<TextInputLayoutSis>(R.id.tilPhone).post { showServerError() }
            }
        })
        resultLauncherBrand = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityResultCallback<ActivityResult> { result ->
            if (isResultOk(result)) {
                ActivityOsagoAuto.applyBrandResult(
                    intent = result.data,
                    vehicle = request.vehicle,
                    fliAutoBrand = findViewById(R.id.fliAutoBrand),
                    fliAutoModel = findViewById(R.id.fliAutoModel),
                    activityOsagoCommon = this
                )
            }
        })
        resultLauncherModel = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityResultCallback<ActivityResult> { result ->
            if (isResultOk(result)) {
                ActivityOsagoAuto.applyModelResult(result.data, request.vehicle, findViewById(R.id.fliAutoModel), this)
                // After a new model, the last company response is applied again so companies get
                // the current brand data. This needs companies() to already hold an answer with a
                // non-null response.
                if (!loading) {
                    val state = osagoCompanyViewModel.companies()!!.value
                    state as OsagoCompanyAnswer
                    state.osagoCompanyResponse!!.let { applyCompanyResponse(it) }
                }
            }
        })
    }
}
