/*
 * Runs OTP verification for a screen and exposes its progress as a state flow. fetchToken sets
 * Loading at once, then a background coroutine replaces it with whatever ProfileHelper.verifyOtp
 * returns. reset puts the flow back to Empty.
 */
package org.fenromex.data.profile

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.core.AppDispatchers
import app.core.CoroutineLauncher
import state.RequestState as TokenState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.fenromex.utils.helper.ProfileHelper

class TokenModel(application: Application) : AndroidViewModel(application) {

    private val profileHelper by lazy { ProfileHelper.getInstance(application) }
    private val state = MutableStateFlow<TokenState>(TokenState.Empty())
    val stateFlow = state.asStateFlow()
    /**
     * Starts true, so the first consumePending returns true even before any fetch.
     */
    var pending = true

    fun fetchToken(
        context: Context,
        email: String,
        otp: String,
    ) {
        // результат нового запроса ещё не обработан
        pending = true
        state.value = TokenState.Loading() // показываем состояние загрузки
        CoroutineLauncher.launch(viewModelScope, AppDispatchers.getBackgroundDispatcher()) {
            state.value = profileHelper.verifyOtp(context, email, otp)
        }
    }

    /**
     * Returns true once per fetch, then false until fetchToken runs again; reset leaves the flag
     * untouched.
     */
    fun consumePending(): Boolean {
        if (pending) {
            pending = false
            return true
        }
        return false
    }

    fun reset() {
        state.value = TokenState.Empty()
    }
}
