/*
 * An abstract base for offer-list screens. A subclass calls initViews before showLoadingState or
 * scheduleMenuShow, because both use the lateinit views it binds. The last chosen offer id and
 * company are recorded by storeSelection, written in onSaveInstanceState and read back in
 * onCreate, so they survive recreation. scheduleMenuShow shows the menu item only when
 * canShowMenuItem allows it.
 */
package org.fenromex.ui.activity.osago

import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.ResourceUtils as ColorHelper
import app.core.ResourceUtils
import org.fenromex.R
import org.fenromex.data.items.osago.calculation.offer.Offer
import org.fenromex.data.result.ServerError
import org.fenromex.ui.activity.ActivityRequest
import org.fenromex.ui.activity.AnimationActivity

/**
 * Базовый класс для экранов списка предложений
 */
abstract class ActivityInsuranceCommonOffer : ActivityRequest() {

    companion object

    protected lateinit var rvItems: RecyclerView

    lateinit var cardLoadingOsagoCompanies: CardView


    protected var menuItem: MenuItem? = null


    protected var menuEnabled = false

    protected var lastOfferId: String? = null
    protected var lastCompany: String? = null

    protected var finished = false

    abstract val serverError: ServerError?

    protected open fun initViews() {
        rvItems = findViewById(R.id.rvItems)
        cardLoadingOsagoCompanies = findViewById(R.id.cardLoadingOsagoCompanies)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            // getString with a default returns "" both for a missing key and for a null that was
            // saved, so a null id or company comes back as "" after recreation.
            lastOfferId = it.getString("lastOfferID", "")
            lastCompany = it.getString("lastCompany", "")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("lastOfferID", lastOfferId)
        outState.putString("lastCompany", lastCompany)
    }

    protected open fun showLoadingState(size: Int) {
        AnimationActivity.showLoading(this, loadingOfferLayout, getString(R.string.OsagoResultDocLoading))

        // The cast requires rvItems to sit directly in a CoordinatorLayout; any other parent
        // throws ClassCastException here.
        val params = rvItems.layoutParams as CoordinatorLayout.LayoutParams
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER_HORIZONTAL
        rvItems.setPadding(
            0, 0, 0,
            ResourceUtils.getDimensionPx(this, R.dimen.Common_Padding_16dp)
        )
        rvItems.setBackgroundColor(ColorHelper.getColor(this, R.color.ErrorBack))
        rvItems.layoutManager = LinearLayoutManager(applicationContext)
        cardLoadingOsagoCompanies.visibility = View.VISIBLE
    }

    protected open fun scheduleMenuShow() {
        // The check is posted to rvItems, so it runs after the current message and sees state that
        // is set later in the same pass.
        rvItems.post {
            if (canShowMenuItem()) {
                menuItem?.isVisible = true
            }
        }
    }

    protected fun canShowMenuItem(): Boolean {
        // The menu item stays hidden unless a serverError exists, the screen is not finished and
        // the error view is not showing.
        return serverError != null && !finished && error.visibility != View.VISIBLE
    }

    /**
     * The base only records the ids so that onSaveInstanceState can keep them; subclasses may
     * override it to also act on the offer.
     */
    open fun storeSelection(offerId: String?, company: String?, offer: Offer) {
        lastOfferId = offerId
        lastCompany = company
    }
}
