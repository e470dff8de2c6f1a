/*
 * Shows the insurance offers calculated for a set of offer ids and takes the user from a chosen
 * offer to its payment page. OsagoOfferViewModelList streams offer answers; loadOffers keeps the
 * successful, non-empty ones and passes them to the adapter, and may end the screen on certain
 * error codes. Choosing an offer goes through storeSelection, which either reopens a cached
 * payment URL or asks OsagoPaymentViewModel for one. Payment answers come back through an observer
 * to handlePaymentAnswer, which may open the SMS phone screen; its result returns through
 * submitSmsCode to requestPayment. The payUrls cache and smsCode are shared across these steps and
 * survive recreation through the saved instance state.
 */
package org.fenromex.ui.activity.osago

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import com.appsflyer.AppsFlyerLib
import androidx.lifecycle.ViewModelProvider
import org.fenromex.R
import org.fenromex.data.items.osago.calculation.PaymentAnswer
import org.fenromex.data.items.osago.calculation.offer.Offer
import org.fenromex.data.items.osago.calculation.offer.OsagoOfferAnswer
import org.fenromex.data.model.osago.OsagoOfferViewModelList
import org.fenromex.data.model.osago.OsagoPaymentViewModel
import org.fenromex.data.result.ServerError
import org.fenromex.databinding.ActivityOsagoOfferBinding
import org.fenromex.ui.activity.ActivityTechWorks
import org.fenromex.ui.activity.MainActivity
import org.fenromex.utils.helper.OsagoHelper
import app.core.ArticleStorage as AnalyticsHelper
import app.core.ErrorViewHelper as ErrorCodeChecker
import de.greenrobot.event.EventBus
import app.core.IntentExtrasReader
import androidx.core.view.MenuProvider
import app.core.OsagoFinishEvent
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult as StartActivityForResultContract
import app.core.StringUtils

class ActivityOsagoOffer : ActivityOsagoCommonOffer() {
    private val logTag: String = "ActivityOsagoOffer"

    /**
     * Cache of payment URLs keyed by offer id. openPaymentPage fills it only for URLs freshly
     * returned by the server, and storeSelection reads it so that a second tap on the same offer
     * skips the request.
     */
    private var payUrls: HashMap<String?, String?> = HashMap()
    private var phone = ""
    /**
     * Holds the SMS code between submitSmsCode and the next reset. While it is null, payment
     * requests go out without a code.
     */
    private var smsCode: String? = null
    private var offersIncomplete = false

    /**
     * Replaced in onCreate by the "osago_type" extra, which also defaults to 1. Type 1 enables
     * error handling in loadOffers.
     */
    private var osagoType = 1

    companion object {
        /**
         * The extra keys must match the ones onCreate reads. A HashSet is passed as a Serializable
         * extra.
         */
        fun createIntent(activity: Activity, offerIds: HashSet<String>, osagoType: Int): Intent {
            val intent = Intent(activity, ActivityOsagoOffer::class.java)
            intent.putExtra("offer_ids", offerIds)
            intent.putExtra("osago_type", osagoType)
            return intent
        }
    }

    private var offerViewModelList: OsagoOfferViewModelList? = null
    private lateinit var offerIds: HashSet<String>
    private lateinit var osagoPaymentViewModelInguru: OsagoPaymentViewModel
    private lateinit var osagoHelper: OsagoHelper
    private lateinit var resultLauncherOfferPhone: ActivityResultLauncher<Intent>
    private lateinit var binding: ActivityOsagoOfferBinding

    override fun initViews() {
        super.initViews()

        setupToolbarWithTitle(getString(R.string.OsagoResultAcceptVariants))

        // The regnumber report is sent here only when no cached offers exist: the view model keeps
        // them only across a recreation.
        val reportNow = !restored
        if (reportNow) {
            AnalyticsHelper.reportOsagoRegNumber(applicationContext, false, osagoType)
        }

        showLoadingState(osagoType)

        osagoHelper.setLastCheckType(osagoType)
        loadOffers()

        osagoPaymentViewModelInguru = ViewModelProvider(this)[OsagoPaymentViewModel::class.java]
        // The result is asserted non-null. The observer handles only the first answer whose
        // offerId matches currentOfferId and ignores every update while currentOfferId is null or
        // empty.
        val paymentAnswers = osagoPaymentViewModelInguru.getOrCreateAnswers(osagoType == 1)!!
        paymentAnswers.observe(this) { answers ->
            if (!StringUtils.isNullOrEmpty(osagoPaymentViewModelInguru.currentOfferId)) {
                for (a: PaymentAnswer in answers) {
                    if (osagoPaymentViewModelInguru.currentOfferId == a.offerId) {
                        handlePaymentAnswer(a)
                        break
                    }
                }
            }
        }

        phone = osagoHelper.getLastCalc().phone ?: ""

        binding.continueButton.setOnClickListener {
            // When the last check type is 1, the screen finishes and OsagoFinishEvent is posted. The
            // main page is opened in both cases.
            if (OsagoHelper.getLastCheckType(this) == 1) {
                finish()
                EventBus.getDefault().post(OsagoFinishEvent())
            }
            openMainPage()
        }

        addMenuProvider(object : MenuProvider {
            override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
                menuInflater.inflate(R.menu.menu_offer, menu)
                menuItem = menu.findItem(R.id.refreshOffer)
            }

            // Returns false for unknown ids so that other menu handlers can process them.
            override fun onMenuItemSelected(mi: MenuItem): Boolean {
                var result = true
                when (mi.itemId) {
                    android.R.id.home -> onBackAction()
                    // Refresh restarts the view model only if it holds an error, and clears that
                    // error afterwards. Resetting finished lets shouldShowMenuItem show the item
                    // again later.
                    R.id.refreshOffer -> {
                        cardLoadingOsagoCompanies.visibility = View.VISIBLE
                        menuItem?.isVisible = false
                        offerAdapter.calculationDone = false
                        if (offerViewModelList?.error != null) {
                            offersIncomplete = false
                            offerViewModelList!!.restart(true)
                            offerViewModelList!!.error = null
                        }
                        offerAdapter.notifyDataSetChanged()
                        finished = false
                    }
                    else -> result = false
                }
                return result
            }
        }, this)
    }

    /**
     * A null answer only hides the loader. Status 2 keeps the loader shown, -1 shows the answer's
     * error text, and any other unlisted status hides the loader. For status 1 with "ok" and
     * needSmsCode 1, the phone screen opens for the stored company; with any other needSmsCode and
     * an empty URL, the default error message is shown instead.
     */
    private fun handlePaymentAnswer(answer: PaymentAnswer?) {
        if (answer == null) {
            hideLoading()
            return
        }
        when (answer.status) {
            2 -> showLoading()
            1 -> {
                val response = answer.paymentResponse
                if (response == null) {
                    showPaymentError(null)
                }
                else if ("ok" == response.status) {
                    if (response.needSmsCode == 1) {
                        hideLoading()
                        resultLauncherOfferPhone.launch(ActivityOsagoPhone.createIntent(this, osagoPaymentViewModelInguru.company))
                    } else {
                        val paymentUrl = response.paymentUrl
                        if (StringUtils.isNullOrEmpty(paymentUrl)) {
                            showPaymentError(getString(R.string.OsagoResultDefaultMistake))
                        } else {
                            openPaymentPage(paymentUrl!!, true)
                        }
                    }
                } else {
                    menuItem?.isVisible = false
                    showErrorIfNeeded(response.error_code, response.error_text, 1000)
                }
            }
            -1 -> showPaymentError(answer.error)
            else -> hideLoading()
        }
    }

    private fun showPaymentError(error: String?) {
        menuItem?.isVisible = false
        showMessage(error)
    }

    /**
     * The URL is cached under lastOfferId, which the base class sets. The analytics event is
     * logged on every open, cached ones included.
     */
    private fun openPaymentPage(url: String, cache: Boolean) {
        if (cache) {
            payUrls[lastOfferId] = url
        }
        openPayPage(url, osagoType)

        // After 500 ms the loader is hidden, smsCode is cleared and the selection is dropped, so
        // the next tap starts a new request.
        rvItems.postDelayed({ resetPaymentState() }, 500)
        AppsFlyerLib.getInstance().logEvent(applicationContext, "full/paymentPage", null)
    }

    private fun resetPaymentState() {
        hideLoading()
        smsCode = null
        osagoPaymentViewModelInguru.clearSelection()
    }

    private fun openMainPage() {
        val intent = Intent(this, MainActivity::class.java)
        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing MainActivity instead
        // of stacking a new one.
        intent.putExtra("open_page", 3)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    /**
     * Called from the phone screen's result callback.
     */
    fun submitSmsCode(code: String) {
        smsCode = code
        requestPayment()
    }

    private fun requestPayment() {
        // Does nothing while no offer is selected. The status is reset before the new request, so
        // the observer does not act on the previous answer for this offer.
        if (lastOfferId != null) {
            osagoPaymentViewModelInguru.resetStatus(lastOfferId!!)
            osagoPaymentViewModelInguru.getPaymentUrl(lastOfferId!!, smsCode, lastCompany)
        }
    }

    private fun showError(error: ServerError) {
        // Setting menuEnabled makes loadOffers skip the error checks for later answers, so the
        // screen is finished with an error at most once through this path.
        menuEnabled = true
        AnalyticsHelper.reportRequestErrorPlain(AnalyticsHelper.osagoPathWithInsurance(osagoType), error.code, error.message)
        finishWithError(error)
    }

    override val serverError: ServerError?
        get() {
            val error = offerViewModelList?.error
            // Error codes -112 and 1 are hidden once any offer is shown. For example, code 1 with
            // three offers returns null, while code 1 with no offers returns the error.
            return if (error != null && (error.code == -112 || error.code == 1) && offers.size > 0) {
                null
            } else {
                error
            }
        }

    private fun resetOffersView() {
        cardLoadingOsagoCompanies.visibility = View.GONE
        // Setting finished keeps shouldShowMenuItem false until a refresh resets it.
        finished = true
        showContent()
        menuItem?.isVisible = false
    }

    /**
     * Back first closes a visible error while loading is unfinished, then the loading overlay,
     * clearing the payment selection in both cases. Only when neither applies does it stop and
     * cancel the offer requests and close the screen.
     */
    override fun onBackAction() {
        val isErrorPresented = error.visibility == View.VISIBLE

        if (isErrorPresented && !finished) {
            error.visibility = View.GONE
            scheduleMenuShow()
            osagoPaymentViewModelInguru.clearSelection()
        } else if (loadingOfferLayout.visibility == View.VISIBLE) {
            loadingOfferLayout.visibility = View.GONE
            osagoPaymentViewModelInguru.clearSelection()
        } else {
            val m = offerViewModelList
            if (m != null) {
                m.finish(false)
                m.cancelAll()
            }
            finish()
        }
    }

    override fun onPreCreate() {
        super.onPreCreate()
        // Only a successful result that carries a non-empty "code" extra resumes the payment.
        resultLauncherOfferPhone = registerForActivityResult(StartActivityForResultContract()) { result ->
            if (isResultOk(result)) {
                val code = result.data?.getStringExtra("code")
                if (!StringUtils.isNullOrEmpty(code)) {
                    submitSmsCode(code!!)
                }
            }
        }
    }

    private fun loadOffers() {
        offerViewModelList = ViewModelProvider(this)[OsagoOfferViewModelList::class.java]
        val data = offerViewModelList!!.init(offerIds, osagoType)!!

        data.observe(this) { answers: ArrayList<OsagoOfferAnswer> ->
            if (isFinishing) {
                return@observe
            }
            // The adapter counts the calculation as done once every requested offer has answered.
            offersIncomplete = !offerViewModelList!!.isAllLoaded()
            offerAdapter.calculationDone = offersIncomplete
            val offers = ArrayList<OsagoOfferAnswer>()
            // Only answers with status 1 and a response are used. Successful responses with no
            // offers are dropped, and every kept offer is stamped with the date from the last
            // calculation.
            for (answer in answers) {
                if (answer.status == 1 && answer.osagoOfferResponse != null) {
                    val response = answer.osagoOfferResponse!!
                    if (response.status == "ok") {
                        val os = response.offers
                        if (os != null && os.size > 0) {
                            for (o: Offer in os) {
                                o.policyStartDateApproved = osagoHelper.getLastCalc().date
                            }
                            updateOffer(answer, offers)
                        }
                    } else {
                        val nerror = ServerError(response.error_code, response.error_text)
                        // Errors are handled only for type 1 while menuEnabled is false. The
                        // listed codes end the screen, retryable codes show the offers gathered so
                        // far, and other codes are ignored.
                        if (!menuEnabled && osagoType == 1) {
                            when (nerror.code) {
                                102, 104, 293, 107 -> showError(nerror)
                                else -> if (ErrorCodeChecker.isRetryable(nerror.code)) {
                                    resetOffersView()
                                }
                            }
                        }
                    }
                }
            }
            // Called even when this update produced no offers.
            addOffers(offers)
        }

        // Runs after the observer is attached, so the answers from the first request are delivered
        // to it.
        restartOffers()
    }

    private fun shouldShowMenuItem(): Boolean {
        return serverError != null && !finished && error.visibility != View.VISIBLE
    }

    private fun updateMenu() {
        // Only ever shows the item; hiding is done by the callers that change the state.
        if (shouldShowMenuItem()) {
            menuItem?.isVisible = true
        }
    }

    private fun postMenuUpdate() {
        // Posting delays the check until queued view changes, such as error view visibility, have
        // been applied.
        rvItems.post { updateMenu() }
    }

    override fun showOffers() {
        val m = offerViewModelList
        if (m != null) {
            // Tells the view model that offer loading ended normally, unlike the finish(false)
            // call on back.
            m.finish(true)
        }
    }

    override fun restartOffers() {
        offerViewModelList!!.restart(false)
    }

    // The base calls showNormalFlow while the server is down (the view model then posts true), as its other screens read it.
    override fun showNormalFlow() {
        ActivityTechWorks.start(this)
        finish()
    }

    override fun retryPayment() {
        // Asked again without the code, so the insurer sends a new one and the SMS screen opens.
        smsCode = null
        requestPayment()
    }

    override fun scheduleMenuShow() {
        super.scheduleMenuShow()
        postMenuUpdate()
    }

    /**
     * offerId is asserted non-null only when no cached URL exists. A cached URL is reopened with
     * cache false so the map entry is not rewritten; otherwise the answer arrives later through
     * the payment observer.
     */
    override fun storeSelection(offerId: String?, company: String?, offer: Offer) {
        super.storeSelection(offerId, company, offer)
        smsCode = null
        val offerUrl = payUrls[offerId]
        if (StringUtils.isNullOrEmpty(offerUrl)) {
            osagoPaymentViewModelInguru.getPaymentUrl(offerId!!, null, lastCompany)
        } else {
            openPaymentPage(offerUrl!!, false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cache and the code are restored before any view or view model is set up.
        if (savedInstanceState != null) {
            payUrls = IntentExtrasReader.getSerializable(savedInstanceState, "pay_urls", HashMap::class.java) as HashMap<String?, String?>
            smsCode = savedInstanceState.getString("last_sms_code_inguru")
        }
        navigateByState()

        binding = ActivityOsagoOfferBinding.inflate(layoutInflater)
        setContentView(binding.root)
        bindViews()

        osagoHelper = OsagoHelper.getInstance(applicationContext)

        // offerIds, osagoHelper and osagoType must be set before initViews, which reads them; a
        // lateinit field read earlier throws.
        offerIds = IntentExtrasReader.getSerializableExtra(intent, "offer_ids", HashSet::class.java) as HashSet<String>
        osagoType = intent.getIntExtra("osago_type", 1)

        initViews()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("pay_urls", payUrls)
        // A null smsCode is stored as null and restored as null by getString.
        outState.putString("last_sms_code_inguru", smsCode)
    }
}
