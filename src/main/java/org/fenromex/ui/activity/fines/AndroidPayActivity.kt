/*
 * Base activity that adds Google Pay to a web-view screen. initPaymentsClient checks Play services
 * and creates a production PaymentsClient, and checkReadyToPay then asks whether the user can pay.
 * The answer, a 20-second timeout, or an early failure each end in the subclass hook
 * onPayStateChanged. requestPayment opens the payment sheet through AutoResolveHelper, and
 * onActivityResult pulls the token out of the returned JSON and hands it to processPaymentToken. A
 * shared loading state tracks page loading and Google Pay loading together, so the overlay is
 * hidden only when both are done.
 */
package org.fenromex.ui.activity.fines

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import app.core.ArticleStorage as AnalyticsHelper
import app.core.ImageUtils as AppUtils
import app.core.GooglePayRequests
import app.core.JsonMap
import app.core.StringUtils
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import org.fenromex.R
import org.fenromex.ui.activity.ActivityWithWebView
import org.fenromex.ui.activity.AnimationActivity
import org.fenromex.utils.wallet.SaleItem

/**
 * Subclasses must call showLoadingOffer before any loading status changes, because that call sets
 * the layout those changes show and hide.
 */
abstract class AndroidPayActivity : ActivityWithWebView() {

    companion object {
        private const val LOAD_PAYMENT_DATA_REQUEST_CODE = 1001
    }

    var saleItem: SaleItem? = null
    private var isReadyToPay = false
    var servicesAvailable = false
        private set
    private var timeoutRunnable: Runnable? = null
    /**
     * Set by whichever of the ready result or the timeout comes first, so the later one is ignored
     * and onPayStateChanged runs once for that check.
     */
    private var callbackHandled = false
    private var paymentsClient: PaymentsClient? = null
    private val handler = Handler(Looper.getMainLooper())
    lateinit var loadingOfferLayout: View

    enum class LoadingStatus {
        LoadingPage, LoadingGPay, LoadingBoth, None
    }

    /**
     * Combined state of the two loads; LoadingBoth means both the page and Google Pay are still
     * pending.
     */
    private var loadingStatus = LoadingStatus.None

    /**
     * Merges a new load into the state: None plus LoadingPage gives LoadingPage, then adding
     * LoadingGPay gives LoadingBoth, and LoadingBoth absorbs anything. The overlay is shown on
     * every call.
     */
    fun addLoadingStatus(addStatus: LoadingStatus) {
        when (loadingStatus) {
            LoadingStatus.None -> loadingStatus = addStatus
            LoadingStatus.LoadingPage ->
                if (addStatus != LoadingStatus.LoadingPage) loadingStatus =
                    LoadingStatus.LoadingBoth
            LoadingStatus.LoadingGPay ->
                if (addStatus != LoadingStatus.LoadingGPay) loadingStatus =
                    LoadingStatus.LoadingBoth
            else -> {}
        }
        showView(loadingOfferLayout)
    }

    /**
     * Undoes one load: LoadingBoth minus LoadingPage leaves LoadingGPay, and LoadingGPay minus
     * LoadingGPay gives None. Removing a load that is not pending, or passing null, leaves the
     * state unchanged.
     */
    protected fun removeLoadingStatus(remStatus: LoadingStatus?) {
        when (remStatus) {
            LoadingStatus.LoadingPage -> {
                when (loadingStatus) {
                    LoadingStatus.LoadingPage -> loadingStatus = LoadingStatus.None
                    LoadingStatus.LoadingBoth -> loadingStatus = LoadingStatus.LoadingGPay
                    else -> {}
                }
            }
            LoadingStatus.LoadingGPay -> {
                when (loadingStatus) {
                    LoadingStatus.LoadingGPay -> loadingStatus = LoadingStatus.None
                    LoadingStatus.LoadingBoth -> loadingStatus = LoadingStatus.LoadingPage
                    else -> {}
                }
            }
            else -> {}
        }
        // The overlay is hidden only after every pending load has been removed.
        if (loadingStatus == LoadingStatus.None)
            hideView(loadingOfferLayout)
    }

    private fun cancelTimeout() {
        timeoutRunnable?.let {
            handler.removeCallbacks(it)
        }
    }

    /**
     * Runs from the delayed runnable when Play services gave no answer in time, and treats that as
     * not ready.
     */
    private fun onPaymentTimeout() {
        if (!callbackHandled) {
            callbackHandled = true
            isReadyToPay = false
            AnalyticsHelper.reportAndroidPayNoResponse()
            onPayStateChanged()
        }
    }

    /**
     * An ApiException or other failure from getResult counts as not ready, and a false result
     * leaves the flag as it was. Either way the subclass is notified once.
     */
    private fun onIsReadyToPayResult(task: Task<Boolean>) {
        if (!callbackHandled) {
            callbackHandled = true
            cancelTimeout()
            try {
                val result = task.getResult(ApiException::class.java)
                if (result) {
                    isReadyToPay = true
                    AnalyticsHelper.reportAndroidPayAvailable()
                }
            } catch (e: Exception) {
                isReadyToPay = false
            }
            onPayStateChanged()
        }
    }

    protected abstract fun onPayStateChanged()

    val isReadyToPayFlag: Boolean
        get() = isReadyToPay

    /**
     * Text form of the ready flag, "1" or "0".
     */
    protected fun getReadyToPayFlagString(): String {
        return if (isReadyToPay) "1" else "0"
    }

    protected fun checkReadyToPay() {
        val paymentsClient1 = paymentsClient
        if (paymentsClient1 != null) {
            val json = GooglePayRequests.buildCardRequest()
            // Without a card request there is nothing to ask, so the check ends at once as not
            // ready.
            if (json == null) {
                finishReadyCheck()
                return
            }
            val request = IsReadyToPayRequest.fromJson(json.toString())
            // Treat a missing answer within 20 seconds as "not ready to pay"
            timeoutRunnable = Runnable { onPaymentTimeout() }
            handler.postDelayed(timeoutRunnable!!, 20000L)

            paymentsClient1.isReadyToPay(request)
                .addOnCompleteListener { task -> onIsReadyToPayResult(task) }

        } else {
            finishReadyCheck()
        }
    }

    @Suppress("deprecation")
    protected fun initPaymentsClient() {
        val apiAvailability = GoogleApiAvailability.getInstance()
        // Any result other than SUCCESS skips the client and reports not ready straight away.
        if (apiAvailability.isGooglePlayServicesAvailable(applicationContext)
            == ConnectionResult.SUCCESS
        ) {
            paymentsClient = Wallet.getPaymentsClient(
                this,
                Wallet.WalletOptions.Builder().setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION)
                    .build()
            )
            servicesAvailable = true
            checkReadyToPay()
        } else {
            servicesAvailable = false
            finishReadyCheck()
        }
    }

    protected fun showLoadingOffer(layout: View) {
        loadingOfferLayout = layout

        AnimationActivity.showLoading(this, layout, getString(R.string.dialog_load_fines_pay_page))
        addLoadingStatus(LoadingStatus.LoadingPage)

    }

    protected fun showErrorCode(code: Int) {
        removeLoadingStatus(LoadingStatus.LoadingGPay)
        AppUtils.showMessage(this, getString(R.string.google_wallet_mistake_code, code))
    }

    private fun showDefaultError() {
        AppUtils.showMessage(this, getString(R.string.google_wallet_mistake_code, 102))
    }

    private fun finishReadyCheck() {
        isReadyToPay = false
        onPayStateChanged()
    }

    protected abstract fun processPaymentToken(token: String)

    /**
     * An empty token is shown as error 103 and never reaches the subclass.
     */
    private fun handlePaymentToken(token: String) {
        if (StringUtils.isEmpty(token)) {
            AppUtils.showMessage(this, getString(R.string.google_wallet_mistake_code, 103))
        } else {
            processPaymentToken(token)
        }
    }

    /**
     * Requires paymentsClient to have been created by initPaymentsClient. saleItem is kept so it
     * can be saved across recreation while the payment sheet is open.
     */
    protected fun requestPayment(item: SaleItem?) {
        saleItem = item
        val json = GooglePayRequests.buildPaymentRequest(item)
        if (json == null) {
            showErrorCode(107)
        } else {
            val request = PaymentDataRequest.fromJson(json.toString())
            val task: Task<PaymentData> =
                paymentsClient!!.loadPaymentData(request)

            // Since loadPaymentData may show the UI asking the user to select a payment method, we use
            // AutoResolveHelper to wait for the user interacting with it. Once completed,
            // onActivityResult will be called with the result.
            AutoResolveHelper.resolveTask(task, this, LOAD_PAYMENT_DATA_REQUEST_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == LOAD_PAYMENT_DATA_REQUEST_CODE) {
            // Google Pay loading ends for every result, including cancellation.
            removeLoadingStatus(LoadingStatus.LoadingGPay)
            when (resultCode) {
                RESULT_OK ->
                    if (data != null) {
                        try {
                            val paymentData = PaymentData.getFromIntent(data)
                            if (paymentData != null)
                                // Reads the token from paymentMethodData.tokenizationData.token in
                                // the Google Pay response. A missing key or bad JSON lands in the
                                // catch as error 110, and a null PaymentData gives 109.
                                handlePaymentToken(
                                    JsonMap(paymentData.toJson())
                                        .getJSONObject("paymentMethodData")
                                        .getJSONObject("tokenizationData")
                                        .getString("token")
                                )
                            else
                                showErrorCode(109)
                        } catch (e: Exception) {
                            showErrorCode(110)
                        }
                    } else showDefaultError()
                // The user backed out, so no message is shown.
                RESULT_CANCELED -> {
                }
                AutoResolveHelper.RESULT_ERROR -> {
                    // The default error is shown only when the intent carries no status.
                    if (AutoResolveHelper.getStatusFromIntent(data) == null)
                        showDefaultError()
                }
                else -> {
                    showDefaultError()
                }
            }
        } else
            super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null)
            // Restores the item saved in onSaveInstanceState under the same key.
            saleItem = AppUtils.getParcelable(savedInstanceState, "last_sale_item", SaleItem::class.java)
    }

    override fun onDestroy() {
        // Clears a pending Google Pay load and the timeout so neither acts after the activity is
        // gone.
        removeLoadingStatus(LoadingStatus.LoadingGPay)
        cancelTimeout()
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("last_sale_item", saleItem)
    }
}
