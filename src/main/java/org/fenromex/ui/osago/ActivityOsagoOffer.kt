/*
 * Shows car insurance offers from two sources, lets the user pick one and sends them to its
 * payment page. setupScreen chooses which loaders run from `mode` and `companySource`, so it must
 * run after onCreate has set `osagoHelper` and `companySource`. The OsagoOfferViewModel and
 * InsappOfferViewModel observers each add their offers to the shared list through `mergeOffers`.
 * The two flags `isCompaniesLoaded` and `isOffersDisplayed` are shared between those observers,
 * and the list is marked complete only once both are true. Server error codes and insapp field
 * errors are mapped to the data-entry screen that must be corrected; payment answers from
 * OsagoPaymentViewModel or InsappPaymentModel open the payment page or ask for an SMS code.
 */
package main.java.org.fenromex.ui.osago

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.appsflyer.AppsFlyerLib
import com.google.android.material.button.MaterialButton

import common.Analytics
import common.ErrorCodeChecker
import app.core.EventDispatcher
import common.InsappOfferViewModel
import common.InsappPaymentModel
import common.OsagoHelper
import common.OsagoOfferViewModel
import common.OsagoPaymentViewModel
import common.ResultEvent
import common.RetryFinishEvent
import common.ShowOffersEvent
import common.StringHelper
import app.core.StringUtils as TextUtils2

import org.fenromex.data.ServerError
import main.java.org.fenromex.ui.ActivityTechWorks_
import main.java.org.fenromex.ui.MainActivity_
import main.java.org.fenromex.utils.osago.calculation.PaymentAnswer
import main.java.org.fenromex.utils.osago.calculation.offer.Offer
import main.java.org.fenromex.utils.osago.calculation.offer.OsagoOfferAnswer
import main.java.org.fenromex.utils.osago.calculation.offer.OsagoOfferResponse
import main.java.org.fenromex.utils.osago.insapp.api.data.offers.InsappOfferResponse
import main.java.org.fenromex.utils.osago.insapp.api.data.offers.InsappOsagoAnswer
import main.java.org.fenromex.utils.osago.insapp.api.data.payment.InsappPaymentAnswer

import org.fenromex.R

/**
 * Страница предложений компаний
 */

class ActivityOsagoOffer : ActivityOsagoCommonOffer() {

    /**
     * Passed to `getOffers` in loadOffers together with `offerIds` and `mode`.
     */
    var forceReload = false

    /**
     * Must be assigned before loadOffers runs, because reading an unassigned lateinit property
     * throws.
     */
    lateinit var offerIds: HashSet<String>

    /**
     * SMS code sent with the next payment request for the selected offer. It is cleared when a new
     * offer is selected and by the delayed reset in handlePaymentUrl.
     */
    var pendingCode: String? = null

    /**
     * In setupScreen, 0 is the only value that chooses between company sources. Inside loadOffers,
     * 1 and 2 select their own error-code rules. Any nonzero value forces the `useInguruPayment`
     * path and makes handleServerError show errors on this screen instead of opening an input
     * screen.
     */
    var mode = 0

    /**
     * Map from offerId to paymentUrl for caching.
     */
    private val urlsByOffer = HashMap<String?, String?>()

    // Источник предложений: all, inguru или insapp
    var companySource: String = "inguru"

    /**
     * Filled from the saved OSAGO data in setupScreen, with null replaced by an empty string.
     */
    var phone: String? = ""
    /**
     * Registered in registerResultLauncher and launched when a payment response needs an SMS code;
     * its result comes back through submitSmsCode.
     */
    private lateinit var resultLauncherOfferPhone: ActivityResultLauncher<Intent>

    /**
     * Written as a side effect of getCurrentError: false when only the insapp loader has an error,
     * true when the main loader has one.
     */
    var isPriceVisible = true

    /**
     * Assigned in onCreate; nearly every loader and error rule reads OSAGO data through it.
     */
    lateinit var osagoHelper: OsagoHelper

    /**
     * Assigned in setupScreen; retryPayment, onOfferSelected and onBackPressed expect it to exist
     * by then.
     */
    lateinit var osagoPaymentViewModelInguru: OsagoPaymentViewModel

    /**
     * Finishing this activity after starting the tech-works page removes the offers screen from
     * the back stack.
     */
    override fun openTechWorks() {
        ActivityTechWorks_.intent(this).start()
        finish()
    }

    /**
     * The main loader's error wins over the insapp one. For example, an error with code -112 while
     * `shownOffers()` returns 3 items yields null, so the offers already on screen stay visible
     * instead of an error.
     */
    override fun getCurrentError(): ServerError? {
        // Сначала ошибка обычных предложений, затем ошибка Инсаппа
        var error = offerViewModel?.getError()

        if (error == null) {
            error = insappOfferViewModel?.getError()
            if (error != null) isPriceVisible = false
        } else {
            isPriceVisible = true
        }

        if (error != null && error.code == -112 && shownOffers().size > 0) {
            return null
        }

        return error
    }

    /**
     * Picks the payment path with the same source and mode rule as useInguruPayment, not with the
     * insapp flag of the offer.
     */
    override fun retryPayment() {
        if (useInguruPayment()) {
            resumePayment()
        } else {
            insappPaymentViewModel.retry()
        }
    }

    /**
     * Insapp offers request payment by the application id of InsappOfferViewModel. Other offers
     * reuse a URL cached by handlePaymentUrl when there is one, and otherwise request a new
     * payment without an SMS code. `id!!` throws when id is null and nothing is cached.
     */
    override fun onOfferSelected(id: String?, osagoId: String?, offer: Offer) {
        super.onOfferSelected(id, osagoId, offer)
        if (offer.insapp) {
            this.insappPaymentViewModel.requestPayment(this.insappOfferViewModel!!.getApplicationId(), offer.offerId, offer.name)
        } else {
            // Clearing the code keeps an SMS code typed for an earlier offer out of this request.
            this.pendingCode = null
            val url = this.urlsByOffer[id]
            if (TextUtils2.isEmpty(url)) {
                // The offer id must be set before the request, because the payments observer in
                // setupScreen ignores answers whose offerId differs from `getOfferId()`.
                this.osagoPaymentViewModelInguru.setOfferId(id!!)
                this.osagoPaymentViewModelInguru.requestPayment(id, null, paymentParams)
            } else {
                handlePaymentUrl(url, false)
            }
        }
    }

    /**
     * Повторный запрос оплаты по текущему предложению.
     */
    private fun resumePayment() {
        // Uses `scrollPositions` as the offer id and sends the stored `pendingCode`; when it is
        // null, no request is made.
        scrollPositions?.let {
            this.osagoPaymentViewModelInguru.setOfferId(it)
            this.osagoPaymentViewModelInguru.requestPayment(it, this.pendingCode, paymentParams)
        }
    }

    /**
     * Ввод СМС кода.
     */
    fun submitSmsCode(code: String) {
        // The code is kept in `pendingCode` so resumePayment sends it with the repeated request
        // for the same offer.
        this.pendingCode = code
        resumePayment()
    }

    /**
     * Возврат на главную страницу приложения.
     */
    private fun openMainActivity() {
        // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing main activity in the
        // task instead of stacking a new copy on top.
        val mainAct = Intent(this, MainActivity_::class.java)
        mainAct.putExtra("open_page", 3)
        mainAct.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(mainAct)
    }

    /**
     * Assigned in setupScreen together with its observer, which feeds applyInsappPaymentAnswer.
     */
    lateinit var insappPaymentViewModel: InsappPaymentModel

    /**
     * Результат работы платежа по OSAGO.
     * @param answer Ответ на запрос параметров предложения.
     */
    private fun applyOsagoPayment(answer: PaymentAnswer?) {
        // Status 1 carries a payment response, -1 carries an error text and 2 moves on through
        // goNext. A null answer or any other status only re-enables the form.
        when {
            answer == null -> {
                isFormReady()
            }
            answer.status == 1 -> {
                val osagoPaymentResponse = answer.paymentResponse
                when {
                    osagoPaymentResponse == null -> {
                        this.showErrorMessage(null)
                    }
                    "ok" == osagoPaymentResponse.status -> {
                        // When `needSmsCode` is 1, the phone screen is opened with the SMS phone;
                        // the entered code returns through resultLauncherOfferPhone to
                        // submitSmsCode, which repeats the request.
                        if (osagoPaymentResponse.needSmsCode == 1) {
                            // перейти на страницу ввода кода СМС
                            isFormReady()
                            resultLauncherOfferPhone.launch(
                                ActivityOsagoPhone_.intent(this)
                                    .smsPhone(this.osagoPaymentViewModelInguru.getSmsPhone()).get())
                        } else {
                            // перейти на страницу покупки страховки
                            val paymentUrl = osagoPaymentResponse.paymentUrl
                            if (TextUtils2.isEmpty(paymentUrl)) {
                                this.showErrorMessage(getString(R.string.OsagoResultDefaultMistake))
                            } else {
                                // `true` makes handlePaymentUrl cache this URL, so selecting the
                                // same offer again skips the server request.
                                handlePaymentUrl(paymentUrl, true)
                            }
                        }
                    }
                    else -> {
                        // обработать ошибку
                        refreshItem()?.setVisible(false)
                        // The refresh menu item is hidden while a payment error is shown.
                        showPaymentError(osagoPaymentResponse.error_code, osagoPaymentResponse.error_text, 1000)
                    }
                }
            }
            answer.status == -1 -> this.showErrorMessage(answer.error)
            answer.status == 2 -> goNext()
            else -> isFormReady()
        }
    }

    /**
     * Ignored once the activity is finishing. Unlike applyOsagoPayment, a status other than null,
     * 1, -1 or 2 does nothing here.
     */
    private fun applyInsappPaymentAnswer(answer: InsappPaymentAnswer?) {
        if (isFinishing) return
        when {
            answer == null -> {
                isFormReady()
            }
            answer.status == 1 -> {
                val osagoPaymentResponse = answer.insappPaymentResponse
                // The safe calls give a null URL when the response or its value is missing; a null
                // response is checked first and produces a generic error.
                val paymentUrl = osagoPaymentResponse?.value?.osagoPaymentLink
                when {
                    osagoPaymentResponse == null -> {
                        this.showErrorMessage(null)
                    }
                    TextUtils2.isEmpty(paymentUrl) -> {
                        this.showErrorMessage(getString(R.string.OsagoResultDefaultMistake))
                    }
                    else -> {
                        handleInsappPaymentLink(paymentUrl)
                    }
                }
            }
            answer.status == -1 -> this.showErrorMessage(answer.error)
            answer.status == 2 -> goNext()
        }
    }

    /**
     * These two flags mark the main half and the insapp half of loading as done. Each observer
     * sets its own flag and finishes the list only when it sees the other one already set.
     */
    var isCompaniesLoaded = false
    var isOffersDisplayed = false
    /**
     * Set in setupScreen when the insapp company lacks brand, model or model id;
     * shouldRequestCompanies then returns false for the "all" source.
     */
    var isInsappFlow = false
    var offerViewModel: OsagoOfferViewModel? = null
    var insappOfferViewModel: InsappOfferViewModel? = null

    /**
     * Загрузка предложений Ингуру.
     */
    private fun loadOffers() {
        // ViewModelProvider(this) returns the instance kept in this activity's ViewModel store, so
        // it outlives configuration changes.
        this.offerViewModel = ViewModelProvider(this).get(OsagoOfferViewModel::class.java)

        // Each emission carries the full list of answers so far. The list is scanned again every
        // time, and only successful offers go to mergeOffers.
        this.offerViewModel!!.getOffers(offerIds, forceReload, mode)!!
            .observe(this, Observer { response: ArrayList<OsagoOfferAnswer> ->
                if (isFinishing) return@Observer

                // The main half counts as loaded as soon as the view model stops loading, whatever
                // the answers contained.
                this.isCompaniesLoaded = !this.offerViewModel!!.isLoading()
                offerAdapter.setLoadingComplete(isCompaniesLoaded && isOffersDisplayed)
                val offers = ArrayList<OsagoOfferAnswer>()
                for (curOsagoOffer in response) {
                    if (curOsagoOffer.status == 1 && curOsagoOffer.osagoOfferResponse != null) {
                        val resInner = curOsagoOffer.osagoOfferResponse!!
                        val statusInner = resInner.status

                        if ("ok" == statusInner) {
                            if (resInner.offers != null && resInner.offers!!.size > 0) {
                                for (o in resInner.offers!!) {
                                    // Each returned offer is stamped with the policy start date
                                    // from the saved OSAGO data before it is added.
                                    o.policyStartDateApproved = osagoHelper.getOsagoData().date
                                }
                                addOrUpdateOffer(curOsagoOffer, offers)
                            }
                        } else {
                            // проверить возникновение ошибки
                            val error_code = resInner.error_code
                            val error_text = resInner.error_text
                            val serverError = ServerError(error_code, error_text)

                            // While cancelCalculation returns true, error answers are skipped but
                            // later answers in the list are still scanned.
                            if (this.cancelCalculation()) {
                                continue
                            }

                            // Each mode has its own rule for sending an error to
                            // handleServerError. In mode 2 the extension flags decide: code 201 is
                            // handled only when `existNumber` is false, and otherwise it falls to
                            // the critical-error check. Errors that are neither handled nor
                            // critical are ignored, and loading continues.
                            when (mode) {
                                1 -> {
                                    when (serverError.code) {
                                        102, 104, 293, 107 -> handleServerError(serverError)
                                        else ->
                                            if (ErrorCodeChecker.isCriticalError(serverError.code))
                                                finishLoading()
                                    }
                                }
                                2 -> {
                                    val extensionInfo = osagoHelper.getExtendedData().extensionInfo
                                    when {
                                        serverError.code == 101 || serverError.code == 102 || serverError.code == 104 ->
                                            handleServerError(serverError)
                                        serverError.code == 207 || serverError.code == 208 -> {
                                            if (extensionInfo.vehicle.needUpdateDiagnosticCard)
                                                handleServerError(serverError)
                                            else if (ErrorCodeChecker.isCriticalError(serverError.code))
                                                finishLoading()
                                        }
                                        serverError.code == 201 && !extensionInfo.existNumber ->
                                            handleServerError(serverError)
                                        serverError.code == 289 && !extensionInfo.existPassportOwnerDate ->
                                            handleServerError(serverError)
                                        serverError.code == 300 && !extensionInfo.existPassportInsurerDate ->
                                            handleServerError(serverError)
                                        ErrorCodeChecker.isCriticalError(serverError.code) ->
                                            finishLoading()
                                    }
                                }
                                else -> {
                                    // For code 210, the range 201..211 matches and
                                    // handleServerError opens the auto screen. Diagnostic-card
                                    // codes 207, 208 and 211 go there only when isAutoBlocked is
                                    // true, and are otherwise dropped.
                                    val destErrorPage =
                                        ActivityOsagoResultPage.getDestErrorPageOsago(serverError.code)
                                    val code = serverError.code
                                    if (code == 101 || code == 102 || code == 104 || code == 106
                                        || code in 201..211
                                        || code in 281..289
                                        || code in 290..297
                                        || code == 300
                                        || destErrorPage != -1
                                    ) {
                                        if (isDiagnosticCardErrorCode(serverError)) {
                                            if (isAutoBlocked())
                                                handleServerError(serverError)
                                        } else handleServerError(serverError)
                                    } else if (ErrorCodeChecker.isCriticalError(code)) {
                                        finishLoading()
                                    }
                                }
                            }
                        }
                    }
                }
                // Called even when no offer succeeded, with an empty list.
                mergeOffers(offers)
            })
        // Runs right after the observer is registered, not when the first answer arrives.
        onOffersRequested()
    }

    /**
     * Загрузка предложений Инсаппа.
     */
    private fun loadInsappOffers() {
        // Only creates the view model and registers the observer; setupScreen calls
        // `requestOffers` afterwards, which needs the view model set here.
        this.insappOfferViewModel = ViewModelProvider(this).get(InsappOfferViewModel::class.java)
        this.insappOfferViewModel!!.getAnswer()
            .observe(this, Observer {
                // The canceled flag is set when back is pressed or an error screen is opened, so
                // later emissions are dropped.
                if (isFinishing || insappOfferViewModel!!.isCanceled()) return@Observer
                when (it.status) {
                    // Status 1 is the final list. `offersResponse!!.value!!` assumes both are
                    // present. If the main half already finished, the loading card is hidden and
                    // the first adapter item is refreshed.
                    1 -> {
                        isOffersDisplayed = true
                        handleInsappOffers(it.offersResponse!!.value!!.offers)
                        if (isCompaniesLoaded) {
                            offerAdapter.setLoadingComplete(true)
                            val osagoCompanies = findViewById<CardView>(R.id.cardLoadingOsagoCompanies)
                            osagoCompanies.visibility = View.GONE
                            offerAdapter.notifyItemChanged(0)
                        }
                    }
                    // Status 2 is an intermediate answer; handleInsappAnswer shows its offers only
                    // when `result` is true.
                    2 -> handleInsappAnswer(it)
                    -1 -> {
                        // At step 2, the first field that maps to an error stops the scan. The
                        // createInsurerError branches stop it only when they return an error. For
                        // example, with `isOwnerInsure` true, fields
                        // ["Insured.Passport.PassportIssuer", "Owner.LastName"] give null for the
                        // first field and code 281 for the second, which opens the owner screen.
                        if (it.step == 2) {
                            handleInsappAnswer(it)
                            val fieldErrors = it.applicationResponse?.error?.fields
                            var serverError: ServerError? = null
                            if (fieldErrors != null) {
                                // Поле с ошибкой из ответа Инсаппа переводится в код ошибки страницы ввода данных
                                loop@ for (field in fieldErrors) {
                                    if (field.name.isNullOrEmpty()) continue
                                    when (field.name) {
                                        "PolicyParameters.PolicyStartDate" -> {
                                            serverError = ServerError(101, getMistakeText(R.string.OsagoCalendarLabel))
                                            break@loop
                                        }
                                        "CarData.LicensePlate" -> {
                                            serverError = ServerError(201, getMistakeText(R.string.OsagoAutoRegNumberExist))
                                            break@loop
                                        }
                                        "Insured.Passport.PassportIssuer" -> {
                                            serverError = createInsurerError(1299, R.string.OsagoOwnerPassportByMistake)
                                            if (serverError != null) break@loop
                                        }
                                        "CarData.CarPower" -> {
                                            serverError = ServerError(202, getMistakeText(R.string.OsagoAutoPower))
                                            break@loop
                                        }
                                        "Owner.BirthDate" -> {
                                            serverError = ServerError(284, getMistakeText(R.string.OsagoResultInsappOwnerBirthday))
                                            break@loop
                                        }
                                        "Insured.Passport.PassportNumber", "Insured.Passport.PassportSeries" -> {
                                            serverError = ServerError(294, getMistakeText(R.string.OsagoResultInsappInsurerPassport))
                                            break@loop
                                        }
                                        "CarData.CarDocument.DocumentIssueDate" -> {
                                            serverError = ServerError(206, getMistakeText(R.string.OsagoCarRegDocDate))
                                            break@loop
                                        }
                                        "Owner.LastName" -> {
                                            serverError = ServerError(281, getMistakeText(R.string.OsagoResultInsappOwnerSurname))
                                            break@loop
                                        }
                                        "Owner.Passport.PassportIssueDate" -> {
                                            serverError = ServerError(289, getString(R.string.OsagoOwnerPassportDateMistake))
                                            break@loop
                                        }
                                        "Owner.Passport.PassportIssuer" -> {
                                            serverError = ServerError(1289, getString(R.string.OsagoOwnerPassportByMistake))
                                            break@loop
                                        }
                                        "Owner.Passport.PassportNumber", "Owner.Passport.PassportSeries" -> {
                                            serverError = ServerError(285, getMistakeText(R.string.OsagoResultInsappOwnerPassport))
                                            break@loop
                                        }
                                        "CarData.DiagnosticCard.CardExpireDate" -> {
                                            serverError = ServerError(208, getMistakeText(R.string.OsagoCarDiagnosticCardStartDateFull))
                                            break@loop
                                        }
                                        "Insured.MiddleName" -> {
                                            serverError = ServerError(292, getMistakeText(R.string.OsagoResultInsappInsurerMiddlename))
                                            break@loop
                                        }
                                        "CarData.DiagnosticCard.CardNumber" -> {
                                            serverError = ServerError(207, getMistakeText(R.string.OsagoCarDiagnosticCard))
                                            break@loop
                                        }
                                        "Insured.Email", "Owner.Email" -> {
                                            serverError = ServerError(102, getMistakeText(R.string.OsagoMail))
                                            break@loop
                                        }
                                        "Insured.Phone", "Owner.Phone" -> {
                                            serverError = ServerError(104, getMistakeText(R.string.OsagoPhoneTitle))
                                            break@loop
                                        }
                                        "Owner.FirstName" -> {
                                            serverError = ServerError(282, getMistakeText(R.string.OsagoResultInsappOwnerName))
                                            break@loop
                                        }
                                        "CarData.ModelId" -> {
                                            serverError = ServerError(210, getMistakeText(R.string.OsagoAutoModelTitleSearch))
                                            break@loop
                                        }
                                        "Owner.MiddleName" -> {
                                            serverError = ServerError(283, getMistakeText(R.string.OsagoResultInsappOwnerMiddlename))
                                            break@loop
                                        }
                                        "CarData.CarIdentificators.BodyNumber",
                                        "CarData.CarIdentificators.Vin",
                                        "CarData.CarIdentificators.ChassisNumber" -> {
                                            serverError = ServerError(204, getMistakeText(R.string.OsagoAutoVin))
                                            break@loop
                                        }
                                        "Insured.BirthDate" -> {
                                            serverError = ServerError(293, getMistakeText(R.string.OsagoResultInsappInsurerBirthday))
                                            break@loop
                                        }
                                        "Insured.Passport.PassportIssueDate" -> {
                                            serverError = createInsurerError(300, R.string.OsagoOwnerPassportDateMistake)
                                            if (serverError != null) break@loop
                                        }
                                        "Insured.Passport.DepartmentCode" -> {
                                            serverError = createInsurerError(1300, R.string.OsagoOwnerPassportCodeMistake)
                                            if (serverError != null) break@loop
                                        }
                                        "CarData.CarDocument.DocumentNumber", "CarData.CarDocument.DocumentSeries" -> {
                                            serverError = ServerError(205, getMistakeText(R.string.OsagoCarRegDocNumber))
                                            break@loop
                                        }
                                        "CarData.ProductionYear" -> {
                                            serverError = ServerError(203, getMistakeText(R.string.OsagoAutoYear))
                                            break@loop
                                        }
                                        "Owner.Passport.DepartmentCode" -> {
                                            serverError = ServerError(1290, getString(R.string.OsagoOwnerPassportCodeMistake))
                                            break@loop
                                        }
                                        "Insured.LastName" -> {
                                            serverError = ServerError(290, getMistakeText(R.string.OsagoResultInsappInsurerSurname))
                                            break@loop
                                        }
                                        "Insured.FirstName" -> {
                                            serverError = ServerError(291, getMistakeText(R.string.OsagoResultInsappInsurerName))
                                            break@loop
                                        }
                                        else -> serverError = getDriverError(field.name)
                                    }
                                }
                            }
                            // Codes 101, 106 and 201..211 open the auto screen, with
                            // diagnostic-card codes opened only when isAutoBlocked is true. Codes
                            // 281..289, 1289 and 1290 open the owner screen; codes 290..300, 1299
                            // and 1300 open it in insurer mode. Codes 102 and 104 are shown here.
                            // Any other code opens the driver screen only when
                            // getDestErrorPageOsago returns something other than -1.
                            if (serverError != null) {
                                val code = serverError.code
                                val intent = when {
                                    code == 101 -> ActivityOsagoAuto_.intent(this).serverError(serverError).get()
                                    code in 201..211 || code == 106 -> {
                                        if (!isDiagnosticCardErrorCode(serverError))
                                            ActivityOsagoAuto_.intent(this).serverError(serverError).get()
                                        else if (isAutoBlocked())
                                            ActivityOsagoAuto_.intent(this).serverError(serverError).get()
                                        else null
                                    }
                                    code in 281..289 || code == 1289 || code == 1290 ->
                                        ActivityOsagoOwner_.intent(this).serverError(serverError).get()
                                    code in 290..300 || code == 1299 || code == 1300 ->
                                        ActivityOsagoOwner_.intent(this).isInsurer(true).serverError(serverError).get()
                                    code != 102 && code != 104 -> {
                                        if (ActivityOsagoResultPage.getDestErrorPageOsago(code) != -1)
                                            ActivityOsagoDriver_.intent(this).serverError(serverError).get()
                                        else null
                                    }
                                    else -> {
                                        showServerError(serverError)
                                        Analytics.sendError("ОСАГО/Подробный расчёт/Доп. данные/Запрос страховок/", serverError.code, serverError.message)
                                        null
                                    }
                                }

                                // Canceling the view model before leaving makes this observer drop
                                // any answers that arrive while the activity closes.
                                if (intent != null) {
                                    Analytics.sendError("ОСАГО/Подробный расчёт/Доп. данные/Запрос страховок/", serverError.code, serverError.message)
                                    insappOfferViewModel!!.setCanceled(true)
                                    openResultIntent(intent)
                                    EventDispatcher.getInstance().post(ResultEvent(true))
                                    return@Observer
                                }
                            }
                        }

                        // Reached for status -1 when no input screen was opened, so the insapp
                        // half is treated as done even though it may have no offers.
                        isOffersDisplayed = true
                        if (isCompaniesLoaded) {
                            offerAdapter.setLoadingComplete(true)
                            onLoadingComplete()
                            val osagoCompanies = findViewById<CardView>(R.id.cardLoadingOsagoCompanies)
                            osagoCompanies.visibility = View.GONE
                            offerAdapter.notifyItemChanged(0)
                        }
                    }
                }
            })
    }

    /**
     * Keeps only offers with a non-empty start date, a premium above zero and a date that converts
     * to short form; for example, a premium of 0.0 is dropped. Each kept offer is wrapped in a
     * one-offer OsagoOfferResponse with status "ok" and answer status 1, so it merges like a
     * main-source answer. The logo is empty when `insurerType` is empty and otherwise uses the
     * lowercased type as the image name.
     */
    private fun handleInsappOffers(offersInner: List<InsappOfferResponse.Offer>?) {
        if (offersInner == null) return
        val offers = ArrayList<OsagoOfferAnswer>()
        for (insuranceCompany in offersInner) {
            if (!TextUtils2.isEmpty(insuranceCompany.policyStartDateApproved) && insuranceCompany.premiumAmount != null
                && insuranceCompany.premiumAmount!! > 0) {
                val shortDate = StringHelper.toShortDate(insuranceCompany.policyStartDateApproved)
                if (!TextUtils2.isEmpty(shortDate)) {
                    val premium = insuranceCompany.premiumAmount
                    val insurerType = insuranceCompany.insurerType
                    val logo = if (TextUtils2.isEmpty(insurerType))
                        ""
                    else
                        "https://service.example/fines/images/osago/insapp-companies/" + insurerType!!.toLowerCase() + ".png"
                    val offer = Offer(insuranceCompany.offerId, insurerType, insuranceCompany.insurerName, premium ?: 0.0, "", logo, "", "", true, shortDate)
                    val offerInner = ArrayList<Offer>().apply { add(offer) }
                    val offerResponse = OsagoOfferResponse("ok", -1, "", offerInner, null)
                    addOrUpdateOffer(OsagoOfferAnswer(insuranceCompany.offerId, offerResponse, 1, "", true), offers)
                }
            }
        }
        mergeOffers(offers)
    }

    /**
     * Offers are shown only when `result` is true and both `result` and the offers list are
     * present.
     */
    private fun handleInsappAnswer(answer: InsappOsagoAnswer) {
        if (answer.offersResponse?.value?.offers != null && answer.offersResponse?.result != null) {
            if (answer.offersResponse!!.result!!) {
                handleInsappOffers(answer.offersResponse!!.value!!.offers)
            }
        }
    }

    /**
     * The insapp view model's reload is turned off only when shouldRequestCompanies says insapp
     * offers were requested.
     */
    override fun resetOfferState() {
        offerViewModel?.setReloadEnabled(false)
        if (shouldRequestCompanies()) {
            insappOfferViewModel?.setReloadEnabled(false)
        }
    }

    /**
     * Order matters here: the loaders are started before the payment view models and the retry
     * button are set up, and every step reads `osagoHelper`.
     */
    fun setupScreen() {
        // Установить заголовок страницы.
        setToolbarTitle(getString(R.string.OsagoResultAcceptVariants))
        if (!osagoArgs) {
            Analytics.sendOffersOpened(applicationContext, TextUtils2.isEmpty(osagoHelper.getOsagoData().vehicle.licensePlate), mode)
        }

        initOffersList(mode)
        // In mode 0, "all" starts an insapp request only when the company has brand, model and
        // model id, and otherwise marks the insapp half done; it always loads main offers.
        // "insapp" marks the main half done without loading it. Any other source loads only main
        // offers.
        if (mode == 0) {
            when (companySource) {
                "all" -> {
                    val insappCompany = osagoHelper.getOsagoData().vehicle.findInsappAutoCompany()
                    if (insappCompany == null) {
                        isOffersDisplayed = true
                    } else {
                        val brand = insappCompany.brand
                        val model = insappCompany.model
                        val modelId = insappCompany.modelId
                        if (TextUtils2.isEmpty(brand) || TextUtils2.isEmpty(model) || TextUtils2.isEmpty(modelId)) {
                            isInsappFlow = true
                            isOffersDisplayed = true
                        } else {
                            loadInsappOffers()
                            insappOfferViewModel!!.requestOffers(modelId)
                        }
                    }
                    loadOffers()
                }
                "insapp" -> {
                    loadInsappOffers()
                    insappOfferViewModel!!.requestOffers(osagoHelper.getOsagoData().vehicle.modelID)
                    insappOfferViewModel!!.setReloadEnabled(false)
                    isCompaniesLoaded = true
                }
                else -> {
                    loadOffers()
                    isOffersDisplayed = true
                }
            }
        } else {
            isOffersDisplayed = true
            loadOffers()
        }

        // данные по загруженным предложениям для оплаты страховки
        this.osagoPaymentViewModelInguru = ViewModelProvider(this).get(OsagoPaymentViewModel::class.java)
        // `mode == 1` is passed through to getPayments. Answers are ignored until an offer id is
        // set, and then only the first answer with that offer id is applied.
        this.osagoPaymentViewModelInguru.getPayments(mode == 1)!!.observe(this, Observer { response: ArrayList<PaymentAnswer> ->
            if (TextUtils2.isEmpty(this.osagoPaymentViewModelInguru.getOfferId())) return@Observer
            response.firstOrNull { this.osagoPaymentViewModelInguru.getOfferId() == it.offerId }?.also { applyOsagoPayment(it) }
        })

        // данные по загруженным предложениям для оплаты страховки
        this.insappPaymentViewModel = ViewModelProvider(this).get(InsappPaymentModel::class.java)
        // Every insapp payment answer goes to applyInsappPaymentAnswer, which checks for a
        // finishing activity itself.
        this.insappPaymentViewModel.getPaymentAnswer().observe(this, Observer { answer: InsappPaymentAnswer? -> applyInsappPaymentAnswer(answer) })
        phone = osagoHelper.getOsagoData().phone
        if (phone == null) phone = ""
        val btnRetry = findViewById<MaterialButton>(R.id.btnRetry)
        // For a nonzero mode, a result of 1 or 2 from getOffersPage finishes this screen and posts
        // ShowOffersEvent or RetryFinishEvent. openMainActivity runs in every case, mode 0
        // included.
        btnRetry.setOnClickListener {
            if (mode != 0) {
                when (OsagoHelper.getOffersPage(this)) {
                    1 -> {
                        finish()
                        EventDispatcher.getInstance().post(ShowOffersEvent())
                    }
                    2 -> {
                        finish()
                        EventDispatcher.getInstance().post(RetryFinishEvent())
                    }
                }
            }
            openMainActivity()
        }
    }

    override fun registerResultLauncher() {
        super.registerResultLauncher()
        // Only an OK result whose "code" extra is not empty is sent to submitSmsCode; a canceled
        // result leaves the payment waiting.
        resultLauncherOfferPhone = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (isResultOk(result)) {
                val code = result.data?.getStringExtra("code")
                if (!TextUtils2.isEmpty(code)) submitSmsCode(code!!)
            }
        }
    }

    /**
     * With `fromPendings` true, the URL is cached under `scrollPositions` for later selections of
     * the same offer. After the page opens, a runnable posted 500 ms later on the list view
     * re-enables the form, clears the SMS code and resets the payment view model.
     */
    fun handlePaymentUrl(paymentUrl: String?, fromPendings: Boolean) {
        if (fromPendings) {
            urlsByOffer[scrollPositions] = paymentUrl
        }
        openPaymentPage(paymentUrl, mode)
        val ready = Runnable {
            this.isFormReady()
            pendingCode = null
            this.osagoPaymentViewModelInguru.reset()
        }

        val recyclerViewItems = findViewById<RecyclerView>(R.id.rvItems)
        recyclerViewItems.postDelayed(ready, 500.toLong())
        val values = null
        // Reports the payment page opening to AppsFlyer without event values.
        AppsFlyerLib.getInstance().trackEvent(applicationContext, "full/paymentPage", values)
    }

    /**
     * The payment is marked as started and saved through `osagoHelper` before the page opens; the
     * form is re-enabled 500 ms later, as in handlePaymentUrl.
     */
    fun handleInsappPaymentLink(paymentUrl: String?) {
        insappPaymentViewModel.onPaymentStarted()
        osagoHelper.savePayment(insappPaymentViewModel.getPayment())
        openPaymentPage(paymentUrl, mode)
        val values = null
        AppsFlyerLib.getInstance().trackEvent(applicationContext, "full/paymentPage", values)
        val ready = Runnable { this.isFormReady() }
        val recyclerViewItems = findViewById<RecyclerView>(R.id.rvItems)
        recyclerViewItems.postDelayed(ready, 500.toLong())
    }

    /**
     * Обработка ошибки расчёта: переход на страницу ввода данных или показ ошибки.
     * @param error Данные ошибки.
     */
    private fun handleServerError(error: ServerError) {
        // Every error is logged and marked as shown. In a nonzero mode it is shown on this screen.
        // In mode 0 it is routed by code: 106 goes to the auto screen, 285 to the owner screen and
        // 295 to the owner screen in insurer mode. Codes outside these ranges with no destination
        // page are shown here.
        this.setErrorShown(true)
        Analytics.sendError(Analytics.getCategory(mode), error.code, error.message)
        if (mode != 0) {
            showServerError(error); return
        }

        val code = error.code
        val intent: Intent? = when {
            code == 101 ->
                ActivityOsagoAuto_.intent(this).serverError(error).get()
            code in 201..211 || code == 106 ->
                ActivityOsagoAuto_.intent(this).serverError(error).get()
            code in 281..289 ->
                ActivityOsagoOwner_.intent(this).serverError(error).get()
            code in 290..300 ->
                ActivityOsagoOwner_.intent(this).isInsurer(true).serverError(error).get()
            ActivityOsagoResultPage.getDestErrorPageOsago(code) != -1 ->
                ActivityOsagoDriver_.intent(this).serverError(error).get()
            else -> null
        }
        if (intent != null) {
            openResultIntent(intent)
        } else {
            showServerError(error)
        }
    }

    /**
     * Запустить результирующую страницу со всеми переданными параметрами.
     */
    private fun openResultIntent(starter: Intent) {
        // ResultEvent is posted before the new screen starts. CLEAR_TOP plus the
        // "from_result_page" extra reopens the input screen, and finish removes the offers screen.
        EventDispatcher.getInstance().post(ResultEvent(true))
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        starter.putExtra("from_result_page", true)
        startActivity(starter)
        finish()
    }

    /**
     * Used for critical errors: hides the loading card, marks the list loaded, shows the empty
     * state and hides refresh.
     */
    private fun finishLoading() {
        val osagoCompanies = findViewById<CardView>(R.id.cardLoadingOsagoCompanies)
        osagoCompanies.visibility = View.GONE
        setListLoaded(true)
        showEmptyState()
        refreshItem()?.setVisible(false)
    }

    /**
     * True when an error exists that is not blocking and is not on screen. Calling getCurrentError
     * here also updates `isPriceVisible`.
     */
    private fun isErrorHidden(): Boolean {
        return this.getCurrentError() != null && !this.isBlockingError() && this.error.visibility != View.VISIBLE
    }

    override fun onLoadingComplete() {
        super.onLoadingComplete()
        showRefreshItem()
    }

    /**
     * The check is posted to the list view's queue, so it runs after the UI work already queued
     * and reads the error view's final visibility.
     */
    private fun showRefreshItem() {
        val recyclerViewItems = findViewById<RecyclerView>(R.id.rvItems)
        recyclerViewItems.post {
            if (this@ActivityOsagoOffer.isErrorHidden()) {
                refreshItem()?.setVisible(true)
            }
        }
    }

    /**
     * Скрыть кнопку обновления и показать текст ошибки.
     */
    private fun showErrorMessage(errorDesc: String?) {
        // Hiding the refresh item first keeps it from offering a reload while the error text is
        // shown.
        refreshItem()?.setVisible(false)
        showErrorText(errorDesc)
    }

    /**
     * Puts the field label from `resCode` into the shared insapp mistake template.
     */
    private fun getMistakeText(resCode: Int): String {
        return getString(R.string.OsagoInsappMistakeDefaultFormat, getString(resCode))
    }

    /**
     * Ошибка по полям водителей вида Drivers[i].FirstName.
     */
    private fun getDriverError(fieldName: String?): ServerError? {
        // Checks driver indexes 0 to 4 and adds the index to a base code for each field; for
        // example, Drivers[2].BirthDate gives 246 + 2 = 248. Unknown names and indexes above 4
        // give null, as does every match when the owner is the insurer.
        for (i in 0 until 5) {
            val prefix = "Drivers[$i]."
            if (fieldName == prefix + "FirstName") {
                return createInsurerError(i + 236, R.string.OsagoInsappMistakeDefault)
            }
            if (fieldName == prefix + "LastName") {
                return createInsurerError(i + 231, R.string.OsagoInsappMistakeDefault)
            }
            if (fieldName == prefix + "MiddleName") {
                return createInsurerError(i + 241, R.string.OsagoInsappMistakeDefault)
            }
            if (fieldName == prefix + "BirthDate") {
                return createInsurerError(i + 246, R.string.OsagoInsappMistakeDefault)
            }
            if (fieldName == prefix + "ExperienceStartDate") {
                return createInsurerError(i + 261, R.string.OsagoInsappMistakeDefault)
            }
            if (fieldName == prefix + "DriverLicense.LicenseSeries" || fieldName == prefix + "DriverLicense.LicenseNumber") {
                return createInsurerError(i + 251, R.string.OsagoInsappMistakeDefault)
            }
            if (fieldName == prefix + "DriverLicense.LicenseIssueDate") {
                return createInsurerError(i + 256, R.string.OsagoInsappMistakeDefault)
            }
        }
        return null
    }

    /**
     * Ошибка создаётся, только если владелец не является страхователем.
     */
    private fun createInsurerError(code: Int, resId: Int): ServerError? {
        // When the owner is also the insurer, no error is made, so callers fall through to the
        // next field.
        if (!osagoHelper.getOsagoData().isOwnerInsure) {
            return ServerError(code, getString(resId))
        }
        return null
    }

    /**
     * Codes 207, 208 and 211 count as diagnostic-card errors; they open the auto screen only when
     * isAutoBlocked is true.
     */
    private fun isDiagnosticCardErrorCode(error: ServerError): Boolean {
        return error.code == 207 || error.code == 211 || error.code == 208
    }

    private fun isAutoBlocked(): Boolean {
        // True when the vehicle check is turned off or the saved data already passes it.
        return !osagoHelper.isVehicleCheckEnabled() || OsagoHelper.isVehicleCheckPassed(osagoHelper.getOsagoData())
    }

    fun useInguruPayment(): Boolean {
        // False only in mode 0 with a source other than "all" or "inguru", such as "insapp".
        return companySource == "all" || companySource == "inguru" || mode != 0
    }

    fun shouldRequestCompanies(): Boolean {
        // For example, mode 0 with "all" and `isInsappFlow` false gives true; any nonzero mode
        // gives false.
        return mode == 0 && (companySource == "all" && !isInsappFlow || companySource == "insapp")
    }

    override fun keepLoadingInBackground() {
        // Only loaders that were created are told to keep running; a view model that was never
        // created stays null and is skipped.
        if (offerViewModel != null) {
            offerViewModel!!.setKeepRunning(true)
        }
        if (insappOfferViewModel != null) {
            insappOfferViewModel!!.setKeepRunning(true)
        }
    }

    override fun onBackPressed() {
        // Each back press undoes one level. First it dismisses a non-blocking error and resets
        // both payment view models, then it hides the offer loading layout. Only after that does
        // it stop and cancel the loaders and close the screen.
        if (error.visibility == View.VISIBLE && !isBlockingError()) {
            error.visibility = View.GONE
            onLoadingComplete()
            osagoPaymentViewModelInguru.reset()
            insappPaymentViewModel.reset()
        } else if (loadingOfferLayout.visibility == View.VISIBLE) {
            loadingOfferLayout.visibility = View.GONE
            osagoPaymentViewModelInguru.reset()
            insappPaymentViewModel.reset()
        } else {
            if (offerViewModel != null) {
                offerViewModel!!.setKeepRunning(false)
                offerViewModel!!.stopLoading()
            }
            if (insappOfferViewModel != null) {
                insappOfferViewModel!!.setKeepRunning(false)
                insappOfferViewModel!!.setCanceled(true)
            }
            if (insappPaymentViewModel != null) {
                insappPaymentViewModel.setCanceled(true)
            }
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        // Passes the insapp progress to the main view model only when both loaders exist, that is
        // in the "all" source with a full insapp company.
        if (this.offerViewModel != null && this.insappOfferViewModel != null) {
            this.offerViewModel!!.setInsappProgress(this.insappOfferViewModel!!.getProgress())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // `osagoHelper` and `companySource` are set here, before setupScreen reads them.
        super.onCreate(savedInstanceState)
        osagoHelper = OsagoHelper.getInstance(applicationContext)
        companySource = osagoHelper.getCompaniesSource()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.refreshOffer -> {
                // Refresh shows the loading card and hides the refresh item. It reloads only the
                // loaders that currently hold an error, and resets that loader's completion flag
                // so the list waits for its new answer.
                val osagoCompanies = findViewById<CardView>(R.id.cardLoadingOsagoCompanies)
                osagoCompanies.visibility = View.VISIBLE
                refreshItem()?.setVisible(false)
                offerAdapter.setLoadingComplete(false)
                val offerViewModel = offerViewModel
                if (offerViewModel != null && offerViewModel.getError() != null) {
                    isCompaniesLoaded = false
                    offerViewModel.setReloadEnabled(true)
                    offerViewModel.setError(null)
                }
                val insappOfferViewModel = insappOfferViewModel
                if (insappOfferViewModel != null && insappOfferViewModel.getError() != null) {
                    isOffersDisplayed = false
                    insappOfferViewModel.clearError()
                    insappOfferViewModel.setRefreshing(true)
                    insappOfferViewModel.setReloadEnabled(true)
                }
                offerAdapter.notifyDataSetChanged()
                setListLoaded(false)
            }
        }
        // Both handled items still return the result of the superclass call.
        return super.onOptionsItemSelected(item)
    }
}
