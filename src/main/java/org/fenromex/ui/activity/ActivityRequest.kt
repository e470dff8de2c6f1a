/*
 * Drives a screen's shared loading, error and content views through static ErrorViewHelper calls.
 * It passes the activity itself both as the context and as the helper's listener. bindViews must
 * run first, after the layout holding these ids is set, because every other method reads the
 * lateinit views. Errors go through showErrorIfNeeded, which lets the helper claim an error first
 * and shows the generic error state only when it declines.
 */
package org.fenromex.ui.activity

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import app.core.ErrorViewHelper
import org.fenromex.R

/** Base activity that switches its shared views between loading, error and content states. */
abstract class ActivityRequest : ActivityTechWorksAbstract(), ErrorViewHelper.Listener {

    /**
     * Reading any of these before bindViews throws UninitializedPropertyAccessException, since
     * they are lateinit.
     */
    lateinit var tvErrorTitle: TextView
    lateinit var tvErrorDesc: TextView
    lateinit var loadingOfferLayout: View
    lateinit var error: View
    lateinit var ivProblem: ImageView
    lateinit var tvLoadingTitle: TextView
    lateinit var btnReload: Button

    fun bindViews() {
        tvErrorTitle = findViewById(R.id.tvErrorTitle)
        tvErrorDesc = findViewById(R.id.tvErrorDesc)
        loadingOfferLayout = findViewById(R.id.loadingOfferLayout)
        error = findViewById(R.id.error)
        ivProblem = findViewById(R.id.ivProblem)
        tvLoadingTitle = findViewById(R.id.tvLoadingTitle)
        btnReload = findViewById(R.id.btnReload)
    }

    /**
     * Builds the text from the code, the optional description and the title resource, then hands
     * it to the helper together with the views. This path skips tryHandleError entirely.
     */
    open fun showError(errorCode: Int, errorDesc: String?, title: Int) {
        val errorText = ErrorViewHelper.buildErrorMessage(applicationContext, errorCode, errorDesc, title)
        ErrorViewHelper.showErrorState(
            this,
            error,
            loadingOfferLayout,
            tvErrorTitle,
            tvErrorDesc,
            ivProblem,
            btnReload,
            this,
            errorText
        )
    }

    open fun showErrorIfNeeded(errorCode: Int, errorDesc: String?, title: Int) {
        // Returning early keeps the generic error state from overwriting whatever the helper
        // already showed.
        if (tryHandleError(errorCode, errorDesc)) {
            return
        }

        showError(errorCode, errorDesc, title)
    }

    /**
     * Returns true when the error has already been shown by [ErrorViewHelper].
     */
    open fun tryHandleError(errorCode: Int, errorDesc: String?): Boolean {
        // A null errorDesc throws NullPointerException at the !! before the helper runs, so
        // callers must pass a description here.
        return ErrorViewHelper.handleErrorState(
            this,
            error,
            loadingOfferLayout,
            tvErrorTitle,
            tvErrorDesc,
            ivProblem,
            btnReload,
            this,
            errorCode,
            errorDesc!!
        )
    }

    open fun showLoading() {
        ErrorViewHelper.showLoadingState(error, loadingOfferLayout)
    }

    open fun showMessage(message: String?) {
        // Unlike showError, this passes applicationContext rather than the activity, and a null
        // message throws at the !!.
        ErrorViewHelper.showErrorMessage(
            applicationContext,
            error,
            loadingOfferLayout,
            tvErrorTitle,
            tvErrorDesc,
            ivProblem,
            btnReload,
            this,
            message!!
        )
    }

    /** Called right before the screen sends its request; screens override it to mark loading. */
    open fun onRequestStarted() {
    }

    open fun hideLoading() {
        ErrorViewHelper.hideLoadingState(error, loadingOfferLayout)
    }

    open fun showContent() {
        ErrorViewHelper.showContentState(
            this,
            error,
            loadingOfferLayout,
            tvErrorTitle,
            tvErrorDesc,
            ivProblem,
            btnReload
        )
    }

    override fun showTechWorks() {

    }

    override fun showNormalFlow() {

    }

}
