/*
 * Base bottom sheet that reacts to the authorization model's login state. While the request is
 * pending it shows a loading dialog. On an error it resets the state, hides the loading dialog,
 * reports the error and shows it. On a successful answer it records analytics, applies the
 * profile, closes the sheet and, when the restore argument is set, opens the document-restore
 * progress dialog.
 */
package org.fenromex.ui.dialogs

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.core.ArticleStorage as AnalyticsHelper
import state.RequestState as AuthResult
import app.core.ResultChecks as ProfileInfoFetcher
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.fenromex.R
import org.fenromex.data.profile.AuthorizeModel
import org.fenromex.data.profile.OtpModel
import org.fenromex.data.profile.ProfileAnswer
import org.fenromex.ui.fragments.DialogFragmentDocRestoreProgress
import org.fenromex.utils.helper.ProfileHelper

abstract class BottomDialogAuth : BottomSheetDialogBase() {
    /**
     * Lazily obtained through ViewModelProvider scoped to this fragment, so the first access must
     * happen after the fragment is attached.
     */
    val authorizeModel: AuthorizeModel by lazy {
        ViewModelProvider(this)[AuthorizeModel::class.java]
    }
    val profileHelper by lazy {
        ProfileHelper.get(requireContext())
    }

    val otpModel by lazy {
        ViewModelProvider(this)[OtpModel::class.java]
    }

    /**
     * Collection runs in lifecycleScope, so it stops when that scope is cancelled. Each call
     * starts another collector.
     */
    fun initAuthorize() {
        authorizeModel.apply {
            loginStateFlow.onEach {
                if (it is AuthResult.Idle) return@onEach
                when (it) {
                    is AuthResult.Error -> {
                        resetLoginState()
                        DialogProfileLoading.dismissLoading(requireActivity())
                        val info = ProfileInfoFetcher.getErrorInfo(requireContext(), it.error)
                        // Request analytics are sent only when takeFirstRequest returns true, but
                        // the error is shown on every failure.
                        if (takeFirstRequest()) {
                            AnalyticsHelper.reportRequestErrorPlain(
                                "Профиль/Информация/",
                                info.first,
                                info.second
                            )
                        }
                        profileHelper.showError(context, info)
                    }

                    is AuthResult.Loading -> {
                        DialogProfileLoading.show(
                            requireActivity(),
                            getString(R.string.ProfileDialogLoadingAuthorize)
                        )
                    }

                    is AuthResult.Success -> {
                        DialogProfileLoading.dismissLoading(requireActivity())
                        val answer = it.data as ProfileAnswer
                        // If isSuccessAnswer is false, only the loading dialog is dismissed and
                        // the sheet stays open.
                        if (answer.isSuccessAnswer()) {
                            if (takeFirstRequest()) AnalyticsHelper.reportRequestSuccess("Профиль/Информация/")
                            AnalyticsHelper.reportAuthorized(true)
                            profileHelper.applyProfileAnswer(answer)
                            dialog?.dismiss() // Скрываем шторку после успеха
                            // requireArguments throws if the dialog was created without arguments.
                            if (requireArguments().getBoolean("restore")) {
                                DialogFragmentDocRestoreProgress.show(requireActivity())
                            }
                        }
                    }

                    else -> {}
                }
            }.launchIn(lifecycleScope)
        }
    }

}
