/*
 * Offers reply: success and error go to the shared base, and value holds the offers received so
 * far.
 */
package main.java.org.fenromex.utils.osago.insapp.api.data.offers

import main.java.org.fenromex.utils.osago.insapp.api.data.ErrorInsapp
import main.java.org.fenromex.utils.osago.insapp.api.data.InsappCommonRespone

class InsappOfferResponse(
    val value: OfferValue?,
    success: Boolean? = false,
    error: ErrorInsapp?) : InsappCommonRespone(success, error) {

    /**
     * Inner class, so each instance keeps a reference to its enclosing response; the offers list
     * may contain null entries.
     */
    inner class OfferValue(
        val allOffersReceived: Boolean = false,
        val offers: List<Offer?> = ArrayList()
    )

    inner class Offer(
        val offerId: String = "",
        val insurerName: String,
        val insurerType: String,
        val premiumAmount: Double? = 0.0,
        val policyStartDateApproved: String?
    )
}
