/*
 * Exposes the search state as a StateFlow that starts at nothing shown. loadCompanies sets the
 * searching state at once on the caller's thread, then runs the blocking Retrofit call on the
 * background dispatcher and replaces the state with the result or the error text. Each call
 * launches its own coroutine in viewModelScope, which ends with the view model.
 */
package common

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.core.AppDispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.fenromex.R
import org.fenromex.data.model.lc.LegalCompanyAnswer
import org.fenromex.utils.rest.FinesApiRetrofit

/**
 * The company search of the INN screen. answers carries the search's state: 0 nothing shown, 2
 * searching, 1 the server's answer (legalCompanyResponse), -1 the request failed (error).
 */
class LegalCompanyModel(application: Application) : AndroidViewModel(application) {

    private val state = MutableStateFlow(LegalCompanyAnswer(null))

    val answers: StateFlow<LegalCompanyAnswer> = state.asStateFlow()

    /**
     * Looks the query up as an INN (byInn; employer picks the individual lookup) or by name, on the
     * background dispatcher.
     */
    fun loadCompanies(query: String, byInn: Boolean, employer: Boolean) {
        state.value = LegalCompanyAnswer(null, STATUS_LOADING)
        viewModelScope.launch(AppDispatchers.backgroundDispatcher) {
            val context = getApplication<Application>()
            state.value = try {
                // execute() blocks, which is why it runs on the background dispatcher rather than
                // the main thread.
                val response = FinesApiRetrofit.searchCompany(context, byInn, query, employer).execute()
                // A non-2xx HTTP status and a thrown exception, such as no network, both end in
                // the same error text.
                if (response.isSuccessful) {
                    // A successful response may still have a null body; it is passed on with the
                    // result status.
                    LegalCompanyAnswer(response.body(), STATUS_RESULT)
                } else {
                    LegalCompanyAnswer(null, STATUS_ERROR, context.getString(R.string.CompanySearchMistake))
                }
            } catch (e: Exception) {
                LegalCompanyAnswer(null, STATUS_ERROR, context.getString(R.string.CompanySearchMistake))
            }
        }
    }

    /** Back to nothing shown, as when the query has changed since the last answer. */
    fun resetStatus() {
        state.value = LegalCompanyAnswer(null)
    }

    companion object {
        const val STATUS_ERROR = -1
        const val STATUS_RESULT = 1
        const val STATUS_LOADING = 2
    }
}
