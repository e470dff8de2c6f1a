/*
 * Base for fragments that load data over the network and show a loading block or an error block in
 * place of the content. A subclass calls initLoadingViews once its layout is inflated, then
 * showProgress, hideProgress and showError as its request goes. The reload button comes back
 * through loadData to refreshServices.
 */
package org.fenromex.ui.fragments

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.core.ErrorViewHelper
import org.fenromex.R

/**
 * Fragment twin of ActivityRequest: switches the shared loading and error blocks of its layout
 * (loadingOfferLayout, error, tvErrorTitle, tvErrorDesc, ivProblem, btnReload); the reload button
 * calls [refreshServices].
 */
open class RequestFragment : RestorableFragment(), ErrorViewHelper.Listener {

    /**
     * Each is looked up in initLoadingViews; reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var loadingOfferLayout: View
    lateinit var error: View
    lateinit var tvErrorTitle: TextView
    lateinit var tvErrorDesc: TextView
    lateinit var ivProblem: ImageView
    lateinit var btnReload: Button

    /** Call from onCreateView with the inflated root, before any other state method. */
    fun initLoadingViews(v: View) {
        loadingOfferLayout = v.findViewById(R.id.loadingOfferLayout)
        error = v.findViewById(R.id.error)
        tvErrorTitle = v.findViewById(R.id.tvErrorTitle)
        tvErrorDesc = v.findViewById(R.id.tvErrorDesc)
        ivProblem = v.findViewById(R.id.ivProblem)
        btnReload = v.findViewById(R.id.btnReload)
    }

    fun showProgress() {
        ErrorViewHelper.showLoadingState(error, loadingOfferLayout)
    }

    fun hideProgress() {
        ErrorViewHelper.hideLoadingState(error, loadingOfferLayout)
    }

    /** Shows [message] in the error block (the no-connection state while offline). */
    fun showError(message: String?) {
        // Passes this as the listener, so the reload button ends up in loadData below.
        ErrorViewHelper.showErrorMessage(requireContext(), error, loadingOfferLayout, tvErrorTitle,
            tvErrorDesc, ivProblem, btnReload, this, message)
    }

    /** Loads the fragment's data again; called by the reload button. */
    open fun refreshServices() {
    }

    /**
     * Listener callback; it forwards to refreshServices, which does nothing until a subclass
     * overrides it.
     */
    override fun loadData() {
        refreshServices()
    }
}
