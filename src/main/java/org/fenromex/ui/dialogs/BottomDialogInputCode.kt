/*
 * Shows a bottom-sheet dialog where the user types a six-digit code sent to their email, and logs
 * them in with it. onCreate restores any saved state, starts the resend countdown and subscribes
 * to the token and code-request flows. Submitting the code fetches a token when none is stored, or
 * goes straight to the profile request when one is. A successful token answer saves the token and
 * asks for the profile. The resend area is enabled only when timerState reaches 0, and the
 * countdown is kept across recreation as an absolute deadline on the elapsedRealtime clock.
 */
package org.fenromex.ui.dialogs

import android.os.Bundle
import android.os.CountDownTimer
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.sp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.core.ArticleStorage
import app.core.ResourceUtils as ColorHelper
import app.core.FragmentHelper
import state.RequestState
import app.core.ResultChecks as ServerErrorParser
import app.core.ResourceUtils as ToastHelper
import common.textSmallGrey
import common.textSmallWhite
import common.titleStyle
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.fenromex.R
import org.fenromex.data.profile.ProfileHelperRetrofit
import org.fenromex.data.profile.TokenAnswer
import org.fenromex.data.profile.TokenModel
import org.fenromex.data.result.ServerError
import org.fenromex.ui.compose.AppTheme
import org.fenromex.ui.compose.CommonOutlineEditText
import org.fenromex.ui.compose.MultiColorText
import org.fenromex.ui.compose.SecondaryButton
import org.fenromex.ui.views.compose.BottomSheetMain
import org.fenromex.ui.views.compose.CloseButtonIconDialog as closeButtonIconDialog

class BottomDialogInputCode : BottomDialogAuth() {

	/**
	 * Milliseconds left before a resend is allowed, written by the CountDownTimer and read during
	 * composition. It starts at RESEND_DEADLINE until the first tick arrives, and 0 enables the
	 * resend area.
	 */
	val timerState = mutableLongStateOf(RESEND_DEADLINE)
	/**
	 * Holds the last entered code with spaces and underscores removed, and is compared with
	 * codeState to tell when the input has changed.
	 */
	private var previousCode = ""
	private var codeState = mutableStateOf("")
	private var errorState = mutableStateOf("")

	/**
	 * An absolute point on the SystemClock.elapsedRealtime() clock, not a duration. That lets it
	 * be saved and restored, with startTimer working out the time still left.
	 */
	private var elapsedDeadline: Long = 0L

	private var timer: CountDownTimer? = null

	/**
	 * Lazy, so ViewModelProvider(this) runs on first use in onCreate through initToken, not while
	 * the fragment is being constructed.
	 */
	private val tokenModelLazy: Lazy<TokenModel>
	init {
		tokenModelLazy = lazy { ViewModelProvider(this)[TokenModel::class.java] }
	}

	@Composable
	fun DialogInputCode(mail: String) {
		AppTheme {
			Column(
					modifier = Modifier.background(colorResource(id = android.R.color.transparent))
			) {
				Image(
						painter = painterResource(id = R.drawable.arrow_left_small),
						contentDescription = "",
						modifier = Modifier
								.padding(start = dimensionResource(id = R.dimen.Common_Padding_12dp),
										bottom = dimensionResource(id = R.dimen.Common_Padding_12dp))
								.clip(CircleShape)
								.size(dimensionResource(id = R.dimen.Common_Padding_36dp))
								.background(color = colorResource(id = R.color.BackThemeMoreGrey))
								.clickable {
									// The back arrow closes this dialog and reopens the restore
									// dialog with the same "restore" flag and email.
									this@BottomDialogInputCode.dialog?.dismiss()
									BottomDialogRestore.show(requireActivity(),
											requireArguments().getBoolean("restore"),
											mail)
								}
								.padding(dimensionResource(id = R.dimen.Common_Padding_6dp))
				)
				BottomSheetMain(Modifier.fillMaxWidth()) {
					LazyColumn {
						item {
							InputCodeItem(mail)
						}
					}
				}
			}
		}
	}

	@Composable
	private fun InputCodeItem(mail: String) {

		Column {
			Row(
					modifier = Modifier.fillMaxWidth()
			) {
				Image(painterResource(id = R.drawable.ic_log_in),
						contentDescription = ""
				)
				Spacer(modifier = Modifier.fillMaxWidth().weight(1f))
				closeButtonIconDialog(dialog)
			}
			Text(text = stringResource(id = R.string.DialogInputCodeTitle),
					modifier = Modifier.padding(top = dimensionResource(id = R.dimen.Common_Padding_8dp)),
					style = titleStyle)
			// mutableMapOf keeps insertion order, so the first description part is drawn before
			// the second. The map is keyed by the formatted text itself.
			val testWithColor = mutableMapOf<String, Color>()
			testWithColor[stringResource(id = R.string.DialogInputCodeDescFirst, mail)] =
					colorResource(id = R.color.my_primary_text_default_material_light)
			testWithColor[stringResource(R.string.DialogInputCodeDescSecond)] =
					colorResource(id = R.color.my_secondary_text_default_material_light)
			MultiColorText(modifier = Modifier.padding(top = dimensionResource(id = R.dimen.Common_Padding_16dp)),
					textWithColors = testWithColor, style = textSmallGrey)

			// Drop the shown error once the entered code has changed
			if (!errorState.value.isBlank() && !codeState.value.isBlank() &&
					codeState.value != previousCode) {
				errorState.value = ""
			}
			// This runs on every recomposition after the error check, so the comparison is always
			// against the value from the previous composition.
			previousCode = codeState.value.replace(" ", "").replace("_", "")

			// countSymbol limits input to six symbols. The Done key calls submitCode directly,
			// without the blank check the button makes.
			CommonOutlineEditText(modifier = Modifier.padding(top = dimensionResource(id = R.dimen.Common_Padding_8dp)),
					text = codeState,
					errorText = errorState,
					placeholder = {},
					keyboardOptions = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Number,
							imeAction = ImeAction.Done),
					countSymbol = 6,
					formatColorActive = ColorHelper.getColor(requireContext(), R.color.my_primary_text_default_material_light).toLong(),
					formatColorPassive = ColorHelper.getColor(requireContext(), R.color.ColorNoFines).toLong(),
					keyboardActions = KeyboardActions(onDone = { submitCode(mail) }))

			SecondaryButton(modifier = Modifier
					.padding(top = dimensionResource(id = R.dimen.Common_Padding_16dp))
					.fillMaxWidth(),
					text = stringResource(id = R.string.CommonContinue),
					onClick = {
						if (codeState.value.isBlank()) {
							// A blank code shows the mistake message inline and sends no request.
							errorState.value = getString(R.string.DialogInputCodeMistake)
						} else {
							submitCode(mail)
						}
					})

			// Reading longValue here subscribes this composable to the timer, so each one-second
			// tick recomposes the countdown text.
			val timerValue = timerState.longValue
			val showResendButton = timerValue == 0L

			Column(
					modifier = Modifier
							.fillMaxWidth()
							.padding(top = dimensionResource(id = R.dimen.Common_Padding_8dp))
							.clip(RoundedCornerShape(dimensionResource(id = R.dimen.Common_Padding_12dp)))
							.defaultMinSize(minHeight = dimensionResource(id = R.dimen.Common_Padding_48dp))
							.background(colorResource(id = R.color.GreyButtonBack))
							.clickable(enabled = showResendButton) {
								ArticleStorage.logResendCode(requireArguments().getString("from"))
								// The new deadline is five minutes from now. Restarting the timer
								// before asking for a new code makes timerState non-zero, which
								// disables the area again right away.
								elapsedDeadline = resendDeadline
								startTimer(elapsedDeadline)
								otpModel.getOtpCode(mail)
							},
					verticalArrangement = Arrangement.Center,
					horizontalAlignment = Alignment.CenterHorizontally
			) {
				Text(text = stringResource(id = R.string.common_resend),
						color = colorResource(id = if (showResendButton)
							android.R.color.black
						else R.color.ColorNoFines),
						fontSize = dimensionResource(
								if (showResendButton)
									R.dimen.Common_Text_16sp
								else R.dimen.Common_Text_14sp
						).value.sp,
						style = textSmallWhite
				)
				if (!showResendButton) {
					// For example, 125000 ms left gives minutes = 2 and seconds = (125000 -
					// 120000) / 1000 = 5.
					val minutes = timerValue / 60000
					val seconds = (timerValue - minutes * 60000) / 1000

					Text(text = getString(R.string.common_through_time, minutes, seconds),
							color = colorResource(id = R.color.ColorNoFines),
							style = textSmallGrey)
				}
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		transparentBackground = true

		// A fresh five-minute deadline is the default. A saved bundle replaces it, so a recreated
		// dialog keeps the original deadline instead of restarting the wait.
		elapsedDeadline = resendDeadline

		savedInstanceState?.let {
			elapsedDeadline = it.getLong(TIME_TO_RESEND_CODE, elapsedDeadline)
			errorState.value = it.getString(SIS_ERROR_OTP_CODE, "")
			codeState.value = it.getString(SIS_OTP_CODE, "")
			// previousCode is rebuilt from the restored code, so the restored error is not cleared
			// on the first composition.
			previousCode = codeState.value.replace(" ", "").replace("_", "")
		}

		startTimer(elapsedDeadline)

		initAuthorize()
		initToken(getEmail())
		initOtpModel()

		// The open event is logged only on first creation, not after a configuration change.
		if (savedInstanceState == null) {
			val from = requireArguments().getString("from", "")
			ArticleStorage.logInputCodeOpen(from)
		}
	}

	/**
	 * Collects token request states in lifecycleScope, so collection lasts until the fragment is
	 * destroyed.
	 */
	fun initToken(mail: String) {
		tokenModel().stateFlow.onEach { state ->
			when (state) {
				is RequestState.Idle -> {}
				is RequestState.Error -> {
					tokenModel().reset()
					DialogProfileLoading.dismissLoading(requireActivity())
					val pair = ServerErrorParser.getErrorInfo(requireContext(), state.error)
					// Analytics for the error is sent only when consumePending() returns true.
					if (tokenModel().consumePending()) {
						ArticleStorage.logProfileError("Профиль/Токен/", pair.first, pair.second)
					}
					// A server error whose code passes isRetryStatus is shown under the code field
					// so the user can retype the code. Its message is used, or the generic mistake
					// text if there is none. Other errors go to profileHelper.showError.
					if (state.error is ServerError && ProfileHelperRetrofit.isRetryStatus(state.error.code)) {
						errorState.value = state.error.message
								?: getString(R.string.DialogInputCodeMistake)
						return@onEach
					}
					profileHelper.showError(context, pair)
				}
				is RequestState.Loading -> {
					DialogProfileLoading.show(requireActivity(),
							getString(R.string.ProfileDialogLoadingAuthorize))
				}
				is RequestState.Success -> {
					DialogProfileLoading.dismissLoading(requireActivity())
					// The answer is applied only while no token is stored. If a token already
					// exists, saving and the profile request are skipped.
					if (profileHelper.getToken().isBlank()) {
						if ((state.data as TokenAnswer).isSuccess()) {
							profileHelper.saveToken((state.data as TokenAnswer).token)
							authorizeModel.getProfileInfo(mail)
						} else {
							errorState.value = getString(R.string.DialogInputCodeMistake)
						}
					}
					if (tokenModel().consumePending()) {
						ArticleStorage.logProfileSuccess("Профиль/Токен/")
					}
				}
			}
		}.launchIn(lifecycleScope)
	}

	private fun tokenModel(): TokenModel {
		return tokenModelLazy.value
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
		// SOFT_INPUT_ADJUST_RESIZE shrinks the dialog window for the keyboard, so the code field
		// stays visible.
		dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
		return ComposeView(requireContext()).apply {
			setContent {
				// The email comes from the arguments set by show, and defaults to an empty string.
				val mail = requireArguments().getString(BottomDialogMail.ARG_EMAIL, "")
				DialogInputCode(mail)
			}
		}
	}

	/**
	 * Collects the states of the request for a new emailed code, which the resend area triggers.
	 */
	fun initOtpModel() {
		otpModel.otpStateFlow.onEach { state ->
			when (state) {
				is RequestState.Idle -> {}
				is RequestState.Error -> {
					otpModel.resetOtpState()
					DialogProfileLoading.dismissLoading(requireActivity())
					val pair = ServerErrorParser.getErrorInfo(requireContext(), state.error)
					if (otpModel.takeFirstRequest()) {
						ArticleStorage.logProfileError("Профиль/Код/", pair.first, pair.second)
					}
					// A 423 response closes this dialog and opens the restore dialog with restore
					// = false, showing the server message or a fallback text.
					if (state.error is ServerError && 423 == state.error.code) {
						BottomDialogRestore.show(requireActivity(), false,
								error = state.error.message ?: getString(R.string.OsagoMailMistake))
						dialog?.dismiss()
						return@onEach
					}
					profileHelper.showError(context, pair)
				}
				is RequestState.Loading -> {
					DialogProfileLoading.show(requireActivity(),
							getString(R.string.ProfileDialogLoadingCode))
				}
				is RequestState.Success -> {
					// Success is logged every time, unlike the error path, which is gated by
					// takeFirstRequest().
					ArticleStorage.logProfileSuccess("Профиль/Код/")
					DialogProfileLoading.dismissLoading(requireActivity())
					ToastHelper.show(this, getString(R.string.ProfileDialogCodeSuccess, getEmail()))
				}
			}
		}.launchIn(lifecycleScope)
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		// The absolute deadline is saved, not the remaining time. The current code and error text
		// are saved alongside it.
		outState.putLong(TIME_TO_RESEND_CODE, elapsedDeadline)
		outState.putString(SIS_ERROR_OTP_CODE, errorState.value)
		outState.putString(SIS_OTP_CODE, codeState.value)
	}

	fun getElapsedRealtime(): Long {
		return SystemClock.elapsedRealtime()
	}

	/**
	 * Recomputed on every read as the current elapsedRealtime plus 300000 ms.
	 */
	private val resendDeadline: Long
		get() = getElapsedRealtime() + RESEND_DEADLINE

	private fun startTimer(deadLine: Long) {
		// Example: deadline 10000 and now 4000 give a 6000 ms countdown. A deadline already passed
		// gives 0, and CountDownTimer then calls onFinish at once, which sets timerState to 0.
		val time = deadLine - getElapsedRealtime()
		val countDownInterval = if (time <= 0) 0L else time

		// Any running timer is cancelled first, so only one timer writes timerState.
		timer?.cancel()
		timer = object : CountDownTimer(countDownInterval, 1000) {
			override fun onFinish() {
				timerState.longValue = 0L
			}

			override fun onTick(currentMilliSecond: Long) {
				timerState.longValue = currentMilliSecond
			}
		}.start()
	}

	/**
	 * With no stored token, the typed code is exchanged for a token. Otherwise only the profile
	 * info is requested for the email.
	 */
	private fun submitCode(mail: String) {
		if (profileHelper.getToken().isBlank()) {
			tokenModel().fetchToken(requireContext(), mail, codeState.value)
		} else {
			authorizeModel.getProfileInfo(mail)
		}
	}

	private fun getEmail() = requireArguments().getString(BottomDialogMail.ARG_EMAIL, "")

	/**
	 * Cancelling here stops the countdown callbacks from writing timerState after the fragment is
	 * gone.
	 */
	override fun onDestroy() {
		timer?.cancel()
		timer = null
		super.onDestroy()
	}

	companion object {
		private const val TIME_TO_RESEND_CODE = "time_to_resend_code"
		private const val SIS_ERROR_OTP_CODE = "error_otp_code"
		private const val SIS_OTP_CODE = "otp_code"
		/**
		 * Five minutes in milliseconds.
		 */
		private const val RESEND_DEADLINE = 300000L

		fun show(fragmentActivity: FragmentActivity,
		         mail: String,
		         restore: Boolean,
		         from: String?) {
			// The same tag is passed to canShowDialog and to show, so the check refers to this
			// dialog's own fragment tag.
			if (FragmentHelper.canShowDialog(fragmentActivity, "BottomDialogInputCode")) {
				BottomDialogInputCode().apply {
					arguments = Bundle().apply {
						putString(BottomDialogMail.ARG_EMAIL, mail)
						putBoolean("restore", restore)
						putString("from", from)
					}
				}.show(fragmentActivity.supportFragmentManager, "BottomDialogInputCode")
			}
		}
	}

}
