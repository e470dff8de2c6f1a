/*
 * Payment reply: success and error go to the shared base, and value carries a status text, a
 * payment link and its expiry, all as strings.
 */
package main.java.org.fenromex.utils.osago.insapp.api.data.payment

import main.java.org.fenromex.utils.osago.insapp.api.data.ErrorInsapp
import main.java.org.fenromex.utils.osago.insapp.api.data.InsappCommonRespone

class InsappPaymentResponse(
    val value: PaymentValue?,
    success: Boolean? = false,
    error: ErrorInsapp?) : InsappCommonRespone(success, error) {

    inner class PaymentValue(
        val status: String? = "",
        val osagoPaymentLink: String? = "",
        val osagoPaymentLinkExpirationDate: String? = ""
    )
}
