/*
 * Serves as the base for bottom-sheet dialogs that ask for an e-mail and request a one-time code.
 * onCreate restores the restore flag, the address and the error text from saved state or
 * arguments, then subscribes to the code flow and to authorization. submitEmail sends a code
 * request when there is no token and a profile request otherwise. The code flow then drives the
 * loading dialog, the error display and, on success, the switch to the code-input dialog.
 * errorMail is shared state: while it is non-blank, submit is ignored, and onEmailChanged clears
 * it when the user edits the address.
 */
package org.fenromex.ui.dialogs

import android.os.Bundle
import android.view.WindowManager
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.lifecycleScope
import app.core.ArticleStorage
import app.core.ResultChecks as ErrorMapper
import app.core.StringUtils
import state.RequestState as OtpState
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.fenromex.R
import org.fenromex.data.result.ServerError

abstract class BottomDialogMail : BottomDialogAuth() {

    /**
     * Read from the arguments in onCreate and forwarded to the code-input dialog.
     */
    protected var restore = false

    /**
     * Assigned in onCreate, so reading it earlier throws.
     */
    protected lateinit var email: MutableState<String>
    /**
     * A blank value means no error, and a non-blank value blocks submitEmail.
     */
    protected var errorMail = mutableStateOf("")

    private var lastEmail = ""

    // Clears the shown error once the e-mail differs from the previously stored one
    protected fun onEmailChanged() {
        // For example, with an error shown and the last value "a@b", typing "a@bc" clears it.
        // Emptying the field keeps the error.
        if (!errorMail.value.isBlank() && !email.value.isBlank() && email.value != lastEmail) {
            errorMail.value = ""
        }
        // This is updated on every call, so the next comparison is against the latest text.
        lastEmail = StringUtils.orEmptyString(email.value)
    }

    /**
     * The parameter shadows the field and is captured by the collector, which runs in
     * lifecycleScope.
     */
    protected fun initOtpModel(restore: Boolean) {
        otpModel.otpStateFlow.onEach {
            when (it) {
                is OtpState.Loading -> {
                    DialogProfileLoading.show(requireActivity(), getString(R.string.ProfileDialogLoadingCode))
                }
                is OtpState.Error -> {
                    // Resetting and closing the loading dialog come before the 423 early return,
                    // so they happen for every error.
                    otpModel.resetOtpState()
                    DialogProfileLoading.dismissLoading(requireActivity())
                    val error = ErrorMapper.getErrorInfo(requireContext(), it.error)
                    // The error is reported only when takeFirstRequest returns true.
                    if (otpModel.takeFirstRequest()) {
                        ArticleStorage.reportRequestErrorPlain("Профиль/Код/", error.first, error.second)
                    }
                    // HTTP 423: the server message is shown under the e-mail field
                    if (it.error is ServerError && it.error.code == 423) {
                        errorMail.value =
                            it.error.message ?: getString(R.string.OsagoMailMistake)
                        // Returning here skips the general error display, so a 423 shows only
                        // under the field, with a fallback text when the message is null.
                        return@onEach
                    }
                    profileHelper.showError(context, error)
                }
                is OtpState.Success -> {
                    if (otpModel.takeFirstRequest()) {
                        ArticleStorage.reportRequestSuccess("Профиль/Код/")
                    }
                    DialogProfileLoading.dismissLoading(requireActivity())
                    // This dialog closes before the code-input dialog opens, and the "from"
                    // argument is passed on, defaulting to "".
                    dialog?.dismiss()
                    BottomDialogInputCode.show(requireActivity(), email.value, restore, requireArguments().getString("from", ""))
                }
                else -> {}
            }
        }.launchIn(lifecycleScope)
    }

    protected fun submitEmail() {
        // While an error is shown, submitting does nothing until onEmailChanged clears it.
        if (errorMail.value.isBlank()) {
            if (email.value.isBlank()) {
                errorMail.value =
                    getString(R.string.OsagoMailMistake)
            } else if (profileHelper.getToken().isBlank()) {
                // The result arrives through otpStateFlow, handled in initOtpModel, whereas
                // getProfileInfo below is not handled there.
                otpModel.getOtpCode(email.value)
            } else {
                authorizeModel.getProfileInfo(email.value)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        restore = requireArguments().getBoolean("restore", false)
        // Saved state wins whenever it exists. A saved bundle without the key yields "" rather
        // than the argument value.
        email = mutableStateOf(savedInstanceState?.getString("email", "") ?: requireArguments().getString("email", ""))
        lastEmail = StringUtils.orEmptyString(email.value)
        // email is assigned first because the success branch reads email.value.
        initOtpModel(restore)
        initAuthorize()
        errorMail.value = savedInstanceState?.getString("error_mail", "") ?: requireArguments().getString("error_mail", "")
    }

    override fun onResume() {
        super.onResume()
        // This is set again on each resume so the window resizes for the keyboard.
        dialog?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys match the ones read in onCreate.
        outState.putString("email", email.value)
        outState.putString("error_mail", errorMail.value)
    }

    companion object {
        /** Argument key of the e-mail address. */
        const val ARG_EMAIL = "email"
    }

}
