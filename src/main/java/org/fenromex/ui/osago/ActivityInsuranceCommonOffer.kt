/*
 * Abstract base for offer screens, built on ActivityRequest. setOfferData stores the calculation
 * id and session key, and onCreateOptionsMenu inflates the offer menu and keeps its refresh item.
 * showRefreshItemWhenReady later reveals that item, but only once the subclass's serverError and
 * the error view allow it. showOffersLoading starts the loading animation, restyles the list as a
 * centred, padded column and shows the loading card.
 */
package main.java.org.fenromex.ui.osago

import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import main.java.org.fenromex.activities.ActivityRequest
import org.fenromex.ui.activity.AnimationActivity
import org.fenromex.data.ServerError
import main.java.org.fenromex.utils.osago.calculation.offer.Offer

import o.DimenUtils
import app.core.ResourceUtils

import org.fenromex.R

abstract class ActivityInsuranceCommonOffer
    : ActivityRequest() {
    open var refreshEnabled: Boolean = false
    open var refreshItem: MenuItem? = null
    open var errorShown: Boolean = false

    @JvmField
    var calcId: String? = null

    @JvmField
    var sessionKey: String? = null

    abstract val serverError: ServerError?

    private val rvItems: RecyclerView
        get() = findViewById(R.id.rvItems)

    private val cardLoadingOsagoCompanies: CardView
        get() = findViewById(R.id.cardLoadingOsagoCompanies)

    // A getter, so it is re-checked on each read: it is true only when the subclass reports a
    // serverError, errorShown is false and the inherited error view is not VISIBLE.
    private val isRefreshMenuAllowed get() = (serverError != null && !errorShown && error.visibility != View.VISIBLE)

    open fun showOffersLoading(size: Int) {
        AnimationActivity.startAnimation(applicationContext, loadingLayout, getString(R.string.OsagoResultDocLoading))
        (rvItems.layoutParams as CoordinatorLayout.LayoutParams).apply {
            width = ViewGroup.LayoutParams.WRAP_CONTENT
            gravity = Gravity.CENTER_HORIZONTAL
        }
        rvItems.setPadding(0, 0, 0, DimenUtils.getPixels(this, R.dimen.Common_Padding_16dp))
        rvItems.setBackgroundColor(ResourceUtils.getColor(this, R.color.ErrorBack))
        rvItems.layoutManager = LinearLayoutManager(applicationContext)
        cardLoadingOsagoCompanies.visibility = View.VISIBLE
    }

    open fun showRefreshItemWhenReady() {
        // The check runs from the view's message queue, not at once, so it sees the state at that
        // later moment; if the menu is not created yet, refreshItem is null and nothing is shown.
        rvItems.post {
            if (isRefreshMenuAllowed) {
                refreshItem?.isVisible = true
            }
        }
    }

    open fun setOfferData(id: String?, key: String?, offer: Offer) {
        calcId = id
        sessionKey = key
    }

    public override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_offer, menu)
        // Throws if the menu is null; the found item is kept so showRefreshItemWhenReady can make
        // it visible later.
        refreshItem = menu!!.findItem(R.id.refreshOffer)
        return super.onCreateOptionsMenu(menu)
    }
}
