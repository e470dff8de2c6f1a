/*
 * Keeps the OSAGO offer answers shown in a RecyclerView and merges new answers so that, when one
 * company was calculated both in the app and in the browser, only the better offer stays, in
 * sorted position. initOffersList must run before addOrUpdateOffer or mergeOffers, because both
 * use the lateinit offerAdapter, which shares the offers list. List index i maps to adapter
 * position i + 1, since position 0 is not an offer row. addOrUpdateOffer refreshes known answers
 * still at status 2 and collects unknown ones for mergeOffers to place.
 */
package main.java.org.fenromex.ui.osago

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import org.fenromex.data.ServerError
import main.java.org.fenromex.ui.BrowserActivity
import main.java.org.fenromex.utils.osago.calculation.offer.Offer
import main.java.org.fenromex.utils.osago.calculation.offer.OsagoOfferAnswer

import common.NumberParser
import o.OfferNamesStore
import o.OsagoHelper
import o.OsagoOfferAdapter
import o.StringCompare
import app.core.StringUtils as TextUtils2

import org.fenromex.R

abstract class ActivityOsagoCommonOffer : ActivityInsuranceCommonOffer() {
    /**
     * список предложений от компаний
     */
    open val offers = ArrayList<OsagoOfferAnswer>()
    open lateinit var offerAdapter: OsagoOfferAdapter
    /**
     * соответствие id компаний
     */
    open var offerNames: HashMap<String, String>? = null

    override fun initOffersList(i: Int) {
        super.initOffersList(i)
        // The adapter is built around the same offers list, so every later change to offers must
        // be followed by the matching notify call.
        offerAdapter = OsagoOfferAdapter(offers, this, i)
        val rvItems = findViewById<RecyclerView>(R.id.rvItems)
        rvItems.adapter = offerAdapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the helper is updated with true here, and onStart later updates it
        // again with false.
        if (savedInstanceState != null) {
            OsagoHelper.instance.update(this, true)
        }
        // Reloaded on every onCreate, replacing any earlier map.
        offerNames = OfferNamesStore(applicationContext).loadOfferNames()
    }

    override fun onStart() {
        super.onStart()
        OsagoHelper.instance.update(this, false)
    }

    open fun addOrUpdateOffer(curOsagoOffer: OsagoOfferAnswer, newOsagoOffers: ArrayList<OsagoOfferAnswer>) {
        var found = false
        for ((i, o) in offers.withIndex()) {
            // An answer matches an existing one only when both offerId and insapp are equal.
            if (curOsagoOffer.offerId == o.offerId && curOsagoOffer.insapp == o.insapp) {
                found = true
                // Only a status 2 entry is refreshed, and it is set to status 1. A match with any
                // other status is neither updated nor added again.
                if (o.status == 2) {
                    o.update(curOsagoOffer.osagoOfferResponse, 1, curOsagoOffer.error)
                    offerAdapter.notifyItemChanged(i + 1)
                }
                break
            }
        }
        if (!found) {
            newOsagoOffers.add(curOsagoOffer)
        }
    }

    open fun mergeOffers(newOsagoOffers: ArrayList<OsagoOfferAnswer>) {
        if (isClosed()) {
            return
        }
        // The first merge while the adapter is still loading hides the loading card and calls
        // onOffersLoaded once.
        if (offerAdapter.isLoading()) {
            val layoutLoading: CardView = findViewById(R.id.cardLoadingOsagoCompanies)
            layoutLoading.visibility = View.GONE
            hideLoading()
            onOffersLoaded()
        }
        // Checked again because hideLoading and onOffersLoaded run between the two checks.
        if (isClosed()) {
            return
        }
        for (curOsagoOffer in newOsagoOffers) {
            var needAdd = true
            // When the list is empty, the first answer of the batch goes in without any
            // comparison, even if it holds no offers. It lands at adapter position 1.
            if (offers.size == 0) {
                offers.add(curOsagoOffer)
                offerAdapter.notifyItemInserted(1)
            } else {
                // Only the first Offer of each response is compared. A response with no offers is
                // skipped here.
                val curOffer = curOsagoOffer.osagoOfferResponse?.offers?.firstOrNull() ?: continue
                // This starts as the name and is reassigned to the id in the mapping branch. The
                // new value persists for the rest of the inner loop.
                var curCompanyId = curOffer.name
                var index = -1
                for ((i, o) in offers.withIndex()) {
                    val offer = o.osagoOfferResponse?.offers?.firstOrNull() ?: continue
                    val companyId = offer.name
                    //сравниваем только предложения с name, посчитанные одно в приложении, другое в браузере
                    if (TextUtils2.isEmpty(curCompanyId) || TextUtils2.isEmpty(companyId) || curOffer.insapp == offer.insapp) {
                        continue
                    }
                    if (curOffer.name == offer.name) {
                        //одна и та же компания посчитана и в приложении, и в браузере
                        needAdd = isBetterOffer(offer, curOffer)
                    } else {
                        //без offerNames сопоставить предложения нельзя
                        if (offerNames == null || offerNames!!.isEmpty()) {
                            continue
                        }
                        curCompanyId = curOffer.id
                        val offerId = offer.id
                        if (TextUtils2.isEmpty(curCompanyId) || TextUtils2.isEmpty(offerId)) {
                            continue
                        }
                        // The map is read with the browser offer's id as key, and the value is
                        // compared with the in-app offer's id.
                        if (curOffer.insapp) {
                            //текущее предложение посчитано в приложении
                            val inAppName = offerNames!![offerId]
                            if (TextUtils2.isEmpty(inAppName) || !StringCompare.matches(curCompanyId, inAppName, false)) {
                                continue
                            }
                            needAdd = isBetterOffer(offer, curOffer)
                        } else {
                            //текущее предложение посчитано в браузере
                            val inBrowserName = offerNames!![curCompanyId]
                            if (TextUtils2.isEmpty(inBrowserName) || !StringCompare.matches(offerId, inBrowserName, false)) {
                                continue
                            }
                            needAdd = isBetterOffer(offer, curOffer)
                        }
                    }
                    //старое предложение удаляем, только если новое лучше
                    if (needAdd) {
                        index = i
                    }
                    // The first comparable pair decides, so at most one existing offer is replaced
                    // per answer.
                    break
                }
                // index is set only when needAdd is true, so the old offer is removed only if the
                // new one is better.
                if (index != -1) {
                    offers.removeAt(index)
                    offerAdapter.notifyItemRemoved(index + 1)
                }
                if (needAdd) {
                    //вставляем с сохранением сортировки
                    var index2 = offers.size
                    index = 0
                    for (o in offers) {
                        if (curOsagoOffer < o) {
                            index2 = index
                            break
                        }
                        index++
                    }
                    offers.add(index2, curOsagoOffer)
                    offerAdapter.notifyItemInserted(index2 + 1)
                }
            }
        }
        // While the adapter is still loading, row 0 and the last row are redrawn after the merge.
        if (offerAdapter.isLoading()) {
            offerAdapter.notifyItemChanged(0)
            if (offerAdapter.itemCount > 1) {
                offerAdapter.notifyItemChanged(offerAdapter.itemCount - 1)
            }
        }
    }

    /**
     * вернуть true, если offerA нужно заменить на offerB
     */
    fun isBetterOffer(offerA: Offer, offerB: Offer): Boolean {
        //сначала сравниваем даты начала действия полиса
        if (NumberParser.isBefore(offerB.policyStartDateApproved, offerA.policyStartDateApproved)) {
            // An earlier approved start date for offerB wins regardless of price.
            return true
        }
        //иначе если offerB стоит дешевле, то вернем true
        if (offerA.amount > offerB.amount) {
            return true
            //иначе если цены offerB и offerA равны, и A в приложении, а B в браузере, вернем true
        } else if (offerA.amount == offerB.amount) {
            // At equal price the browser offer is preferred. For example, with A in the app at
            // 5000 and B in the browser at 5000, the result is true. With A at 5000 and B at 5200,
            // the result is false.
            if (offerA.insapp && !offerB.insapp) {
                return true
            }
        }
        return false
    }

    abstract fun onOffersLoaded()

    open fun openPaymentPage(url: String, osagoType: Int) {
        val i = BrowserActivity.getBrowserIntent(this, getString(R.string.OsagoResultPay), url, true, true, true, true)
        // companyName is an inherited property passed on to the browser page with the OSAGO type.
        i.putExtra("company_name", companyName)
        i.putExtra("osago_type", osagoType)
        startActivity(i)
    }

    open fun finishWithServerError(serverError: ServerError) {
        val i = Intent()
        i.putExtra("server_error", serverError)
        // The result is RESULT_OK even for an error, so the caller must look for the
        // "server_error" extra.
        setResult(Activity.RESULT_OK, i)
        finish()
    }

    open fun showRetryLayout() {
        // Only shows the layout; nothing in this class hides it again.
        val layout: LinearLayout = findViewById(R.id.layoutRetry)
        layout.visibility = View.VISIBLE
    }
}
