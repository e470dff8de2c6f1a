/*
 * Holds one LiveData of city answers and at most one running request. Each new lookup cancels the
 * previous call, posts a loading answer and enqueues a call that delivers the result into the same
 * LiveData. The screen observes getCityAnswer, calls loadCities on typing and cancelRequests when
 * it stops; onCleared cancels as well.
 */
package common

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.ImageUtils
import main.java.org.fenromex.utils.osago.OsagoRetrofit
import main.java.org.fenromex.utils.osago.city.CityAnswer
import main.java.org.fenromex.utils.osago.city.CityResponse
import retrofit2.Call

/**
 * Looks cities up by the typed name for the older OSAGO calculator's city step.
 * Answer status: 2 while loading, 1 with the server's response, -1 on a transport error.
 */
class CityViewModel(application: Application) : AndroidViewModel(application) {

    private val answer = MutableLiveData<CityAnswer>()
    private var call: Call<CityResponse>? = null
    private var lastQuery: String? = null

    fun getCityAnswer(): LiveData<CityAnswer>? = answer

    fun setCityAnswer(cityAnswer: CityAnswer) {
        answer.value = cityAnswer
    }

    /**
     * Asks for the cities matching query; the same query is asked again only when forced.
     * screenName (the analytics path) and personCity (an owner's or insurer's city, not the car's)
     * do not change the request.
     */
    @Suppress("UNUSED_PARAMETER")
    fun loadCities(force: Boolean, query: String, screenName: String, personCity: Boolean) {
        // A repeat is skipped only when an answer already exists, so the first request for a query
        // always goes out; e.g. asking for "Tula" twice sends once unless force is true.
        if (!force && query == lastQuery && answer.value != null) return
        lastQuery = query
        // Cancelling first leaves only the latest query's call running.
        call?.cancel()
        // Status 2 with a null body and empty text marks loading before the new call starts.
        answer.value = CityAnswer(null, 2, "")
        val context = getApplication<Application>()
        val citiesCall = OsagoRetrofit.fetchCities(context, query, ImageUtils.getClientId(context))
        call = citiesCall
        citiesCall.enqueueAnswer(answer, ::CityAnswer)
    }

    fun cancelRequests() {
        call?.cancel()
    }

    override fun onCleared() {
        call?.cancel()
        super.onCleared()
    }
}
