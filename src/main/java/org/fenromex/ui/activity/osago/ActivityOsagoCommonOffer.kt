/*
 * Base for the OSAGO offer screens. It keeps a sorted list of offers and shows them through an
 * adapter that showLoadingState creates. updateOffer merges incoming answers into that list and
 * collects the answers it doesn't find, which are then meant for addOffers. Because offerAdapter
 * and layoutRetry are lateinit, showLoadingState must run before updateOffer, addOffers or
 * showLayoutRetry. The class also opens the payment page in BrowserActivity and can return a
 * ServerError to the caller.
 */
package org.fenromex.ui.activity.osago

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.core.OsagoOfferAdapter
import app.core.SharingDataStore
import org.fenromex.R
import org.fenromex.data.items.osago.calculation.offer.OsagoOfferAnswer
import org.fenromex.data.result.ServerError
import org.fenromex.ui.activity.BrowserActivity
import org.fenromex.utils.helper.OsagoHelper

abstract class ActivityOsagoCommonOffer : ActivityInsuranceCommonOffer() {

    lateinit var offerAdapter: OsagoOfferAdapter
    /**
     * Filled in onCreate from SharingDataStore extras and read by subclasses.
     */
    protected var configMap: HashMap<*, *>? = null
    lateinit var layoutRetry : View

    val offers = ArrayList<OsagoOfferAnswer>()

    /**
     * Matches on offerId plus insapp. Answers with no match are added to newOsagoOffers, and the
     * caller owns that list.
     */
    fun updateOffer(
            curOsagoOffer: OsagoOfferAnswer,
            newOsagoOffers: ArrayList<OsagoOfferAnswer>
    ) {
        var i = 0
        var offerUpdated = false
        for (offer in offers) {
            // i is raised before the compare, so it ends as the list index plus one. The first
            // offer maps to adapter position 1, and position 0 is notified apart in addOffers.
            i++
            if ((curOsagoOffer.offerId == offer.offerId) && (curOsagoOffer.insapp == offer.insapp)) {
                //it's there
                if (offer.status == 2) {
                    offer.update(
                            curOsagoOffer.osagoOfferResponse,
                            1,
                            curOsagoOffer.error
                    )
                    offerAdapter.notifyItemChanged(i)
                }
                offerUpdated = true
                // Only the first matching offer is handled.
                break
            }
        }
        if (!offerUpdated) {
            newOsagoOffers.add(curOsagoOffer)
        }
    }

    override fun showLoadingState(gridSpan: Int) {
        super.showLoadingState(gridSpan)
        // The adapter wraps offers itself, so later inserts into offers must be paired with notify
        // calls.
        offerAdapter =
            OsagoOfferAdapter(offers, this, gridSpan)
        rvItems.adapter = offerAdapter
        layoutRetry = findViewById<View>(R.id.layoutRetry)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // restored stays true only until onStart clears it.
            restored = true
        }
        configMap = SharingDataStore(applicationContext).getExtras()
    }

    public override fun onStart() {
        super.onStart()
        restored = false
    }

    fun openPayPage(url: String?, osagoType: Int) {
        val intent: Intent = BrowserActivity.createIntent(
                this, this.getString(R.string.OsagoResultPay), url,
                true, true, true, true
        )
        intent.putExtra("company_name", lastCompany)
        intent.putExtra("osago_type", osagoType)
        startActivity(intent)
    }

    fun finishWithError(serverError: ServerError) {
        val intent = Intent()
        intent.putExtra("server_error", serverError)
        // The error travels back under RESULT_OK, so the caller has to read the "server_error"
        // extra to tell it apart.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    fun showLayoutRetry() {
        layoutRetry.setVisibility(View.VISIBLE)
    }

    fun addOffers(newOsagoOffers: ArrayList<OsagoOfferAnswer>) {
        // Once menuEnabled is set, new offers are dropped.
        if (menuEnabled) return
        if (offerAdapter.calculationDone) {
            cardLoadingOsagoCompanies.setVisibility(View.GONE)
            scheduleMenuShow()
            showOffers()
        }
        // Checked again after the calls above, so any change they make to menuEnabled also stops
        // the insert.
        if (menuEnabled) return

        //keep offers sorted
        for (offer in newOsagoOffers) {
            if (offers.size == 0) {
                offers.add(offer)
                offerAdapter.notifyItemInserted(1)
            } else {
                //find first offer that sorts after the new one
                var insertPosition = offers.size
                var position = 0
                // Walks the list to the first offer that compares greater, using
                // OsagoOfferAnswer's compareTo. Offers that compare equal keep arrival order. For
                // example, with [a, c] and a < b < c, b goes to index 1 and adapter position 2.
                for (i in offers) {
                    if (offer < i) {
                        insertPosition = position
                        break
                    }
                    position++
                }
                offers.add(insertPosition, offer)
                offerAdapter.notifyItemInserted(insertPosition + 1)
            }
        }

        // After the calculation is done, the first adapter position is redrawn, and so is the last
        // one when it is a different position.
        if (offerAdapter.calculationDone) {
            offerAdapter.notifyItemChanged(0)
            if (offerAdapter.itemCount > 1) {
                offerAdapter.notifyItemChanged(offerAdapter.itemCount - 1)
            }
        }
    }

    abstract fun showOffers()

    /** Requests the offers that have not been requested yet. */
    abstract fun restartOffers()

    /** Repeats the payment link request for the selected offer. */
    abstract fun retryPayment()

    /** The error block's reload button (the payment errors shown there) repeats the payment link request. */
    override fun loadData() {
        retryPayment()
    }

    /** The list header is hidden while the retry layout stands in for the offers. */
    fun shouldHideHeader(): Boolean {
        // The isInitialized check lets this be called before showLoadingState without throwing.
        return ::layoutRetry.isInitialized && layoutRetry.visibility == View.VISIBLE
    }
}
