/*
 * Keeps the push settings screen's state in one StateFlow that both calls replace. loadSettings
 * fetches the settings on the background dispatcher. saveSettings posts the push string, then
 * emits again the settings it started from, with the answer attached. Both network calls run
 * synchronously inside the coroutine, and any exception becomes an error status instead of
 * escaping.
 */
package core

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.core.AppDispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.fenromex.data.items.PushSettings
import org.fenromex.data.items.ServerAnswer
import org.fenromex.utils.rest.FinesApiRetrofit
import org.fenromex.utils.rest.RphApi

/**
 * Loads and saves the push settings of the device; the state (PushSettings.statusCheck) goes
 * through settingsFlow: loading, loaded or failed, saving, saved or not saved (with the server's
 * answer).
 */
class PushViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The state starts as not checked, so the first loadSettings call always goes to the server.
     */
    private val state = MutableStateFlow(PushSettings(PushSettings.STATUS_NOT_CHECKED))

    fun settingsFlow(): StateFlow<PushSettings> = state.asStateFlow()

    /**
     * Loads the settings from the server; without force, settings already loaded or being loaded
     * are kept.
     */
    fun loadSettings(force: Boolean) {
        val status = state.value.statusCheck
        if (!force && (status == PushSettings.STATUS_LOADING || status == PushSettings.STATUS_CHECKED)) {
            return
        }
        state.value = PushSettings(PushSettings.STATUS_LOADING)
        viewModelScope.launch(AppDispatchers.backgroundDispatcher) {
            val context = getApplication<Application>()
            // A failed response, an empty body or any thrown exception all end as STATUS_ERROR
            // with no other data.
            state.value = try {
                val shortId = RphApi.getShortDeviceId(context)
                val response = FinesApiRetrofit.requestPushSettings(context, shortId).execute()
                val settings = response.body()
                if (response.isSuccessful && settings != null) {
                    settings.statusCheck = PushSettings.STATUS_CHECKED
                    settings
                } else {
                    PushSettings(PushSettings.STATUS_ERROR)
                }
            } catch (e: Exception) {
                PushSettings(PushSettings.STATUS_ERROR)
            }
        }
    }

    /** Sends the push string; the loaded settings come back with the server's answer. */
    fun saveSettings(shortDeviceId: String, settings: String) {
        // The current value is kept before the state turns to STATUS_SAVE, so the loaded types can
        // be emitted again once the answer arrives.
        val loaded = state.value
        state.value = PushSettings(PushSettings.STATUS_SAVE)
        viewModelScope.launch(AppDispatchers.backgroundDispatcher) {
            val context = getApplication<Application>()
            val answer: ServerAnswer? = try {
                FinesApiRetrofit.requestSavePushSettings(context, shortDeviceId, settings).execute().body()
            } catch (e: Exception) {
                null
            }
            loaded.serverAnswer = answer
            // Only a non-null answer whose status is exactly "ok" counts as saved; a thrown
            // exception or a missing body gives STATUS_SAVE_ERROR.
            loaded.statusCheck =
                if (answer != null && "ok" == answer.status) PushSettings.STATUS_SAVE_SUCCESS
                else PushSettings.STATUS_SAVE_ERROR
            state.value = loaded
        }
    }
}
