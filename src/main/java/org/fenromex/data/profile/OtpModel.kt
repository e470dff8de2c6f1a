package org.fenromex.data.profile

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.fenromex.utils.helper.ProfileHelper
import state.RequestState

/**
 * A view model class for OTP code requests.
 * It interacts with the ProfileHelper to perform OTP-provider operations.
 *
 * @param application The application context.
 */
class OtpModel(application: Application) : AndroidViewModel(application) {

    // ProfileHelper instance for handling OTP-provider operations.
    private val profileHelper: ProfileHelper by lazy {
        // Created on first use, not when the view model is built.
        ProfileHelper.getInstance(getApplication())
    }

    // A flag to check if it's the first request made.
    private var firstRequest: Boolean = true

    // MutableStateFlow to hold the state of the OTP-provider operation.
    private val otpState: MutableStateFlow<RequestState> = MutableStateFlow(RequestState.Idle())

    // StateFlow to actually hold the state of the OTP-provider operation.
    val otpStateFlow: StateFlow<RequestState> = otpState.asStateFlow()

    /**
     * Requests an OTP code for the given mail.
     *
     * @param mail The mail to send the code to.
     */
    fun getOtpCode(mail: String) {
        // Re-armed per request so that takeFirstRequest reports true once for each code request.
        firstRequest = true
        otpState.value = RequestState.Loading()
        // The helper call runs on the IO dispatcher, and the StateFlow value is set from that
        // thread.
        viewModelScope.launch(Dispatchers.IO) {
            val result = profileHelper.requestCode(getApplication(), mail)
            otpState.value = result
        }
    }

    /**
     * Checks if it's the first request made.
     *
     * @return true if it's the first request, false otherwise.
     */
    fun takeFirstRequest(): Boolean {
        // Returns true only on the first call after getOtpCode. Later calls get false until the
        // next request.
        val result = firstRequest
        firstRequest = false
        return result
    }

    /**
     * Resets the OTP-provider state to Idle.
     */
    fun resetOtpState() {
        otpState.value = RequestState.Idle()
    }
}
