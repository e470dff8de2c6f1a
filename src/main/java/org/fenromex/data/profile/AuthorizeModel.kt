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
 * A view model class for authorization.
 * It interacts with the ProfileHelper to request the profile info.
 *
 * @param application The application context.
 */
class AuthorizeModel(application: Application) : AndroidViewModel(application) {

    // A flag to check if it's the first request made.
    private var firstRequest: Boolean = true

    // ProfileHelper instance for handling profile requests.
    private val profileHelper: ProfileHelper by lazy {
        ProfileHelper.getInstance(application)
    }

    // MutableStateFlow to hold the state of the profile request.
    private val loginState: MutableStateFlow<RequestState> = MutableStateFlow(RequestState.Idle())

    // Read-only view of the profile request state.
    val loginStateFlow: StateFlow<RequestState> = loginState.asStateFlow()

    /**
     * Requests the profile info for the given email.
     *
     * @param email The email of the profile.
     */
    fun getProfileInfo(email: String) {
        // Re-armed before each request so that takeFirstRequest reports true once for this
        // request's result.
        firstRequest = true
        // Loading is published before the coroutine starts, so observers do not see the previous
        // result while the new fetch runs.
        loginState.value = RequestState.Loading()
        viewModelScope.launch(Dispatchers.IO) {
            val result = profileHelper.fetchProfileInfo(getApplication(), email)
            loginState.value = result
        }
    }

    /**
     * Checks if it's the first request made.
     *
     * @return true if it's the first request, false otherwise.
     */
    fun takeFirstRequest(): Boolean {
        // Returns true only on the first call since the latest getProfileInfo. Later calls get
        // false until another request starts.
        val result = firstRequest
        firstRequest = false
        return result
    }

    /**
     * Resets the login state to Idle.
     */
    fun resetLoginState() {
        loginState.value = RequestState.Idle()
    }
}
