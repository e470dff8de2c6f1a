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
 * A view model class for changing the profile.
 * It interacts with the ProfileHelper to perform change profile operations.
 *
 * @param application The application context.
 */
class ProfileChangeModel(application: Application) : AndroidViewModel(application) {

    // A flag to check if it's the first request made.
    private var firstRequest: Boolean = true

    // ProfileHelper instance for handling change profile operations.
    private val profileHelper: ProfileHelper by lazy {
        ProfileHelper.getInstance(application)
    }

    private val profileState: MutableStateFlow<RequestState> = MutableStateFlow(RequestState.Idle())

    val profileStateFlow: StateFlow<RequestState> = profileState.asStateFlow()


    /**
     * Performs a change profile operation with the provided data.
     *
     * @param profile The profile to set
     * @param needUpdateImage Flag to trigger image update
     */
    fun changeProfile(profile: Profile, needUpdateImage: Boolean) {
        // Re-armed before each change so that takeFirstRequest reports true once for this result.
        firstRequest = true
        // Loading is set synchronously, before the helper call is launched.
        profileState.value = RequestState.Loading()

        viewModelScope.launch(Dispatchers.IO) {
            // needUpdateImage is passed to the helper unchanged. The outcome replaces Loading in
            // profileState.
            val result = profileHelper.changeProfile(getApplication(), profile, needUpdateImage)
            profileState.value = result
        }
    }

    /**
     * Checks if it's the first request made.
     *
     * @return true if it's the first request, false otherwise.
     */
    fun takeFirstRequest(): Boolean {
        // Returns true only on the first call after changeProfile. Later calls get false until
        // another change starts.
        val result = firstRequest
        firstRequest = false
        return result
    }

    /**
     * Logout from the profile
     */
    fun logout() {
        // Only calls fetchAccount. profileState is not touched, so observers of profileStateFlow
        // see no change from this call.
        viewModelScope.launch(Dispatchers.IO) {
            profileHelper.fetchAccount(getApplication())
        }
    }

    /**
     * Resets the profile state to Idle.
     */
    fun resetProfileState() {
        profileState.value = RequestState.Idle()
    }
}
