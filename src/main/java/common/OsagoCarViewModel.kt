/*
 * Keeps one list request and its answer. The modelStep flag chooses between the brands list and
 * the models of brandId, and both requests are sent with companyId. getModelsLiveData and
 * loadModels set these parameters and search reuses them. Each path loads only when forced, when
 * nothing is held, or when an earlier load was cancelled while still marked as loading. Starting a
 * load cancels the previous call, and onCleared cancels the last one.
 */
package common

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.core.ImageUtils
import com.google.gson.Gson
import main.java.org.fenromex.utils.osago.OsagoRetrofit
import main.java.org.fenromex.utils.osago.car.ModelAnswer
import main.java.org.fenromex.utils.osago.car.ModelResponse
import retrofit2.Call

/**
 * Loads car brands, or the models of one brand (the model step), for the older OSAGO calculator.
 * Answer status: 2 while loading, 1 with the server's response, -1 on a transport error.
 */
class OsagoCarViewModel(application: Application) : AndroidViewModel(application) {

    private val answer = MutableLiveData<ModelAnswer>()
    private var modelStep = false
    private var brandId: String? = ""
    private var companyId: String? = ""
    /**
     * The request last started, kept so that a new load or cancelRequest can cancel it.
     */
    private var call: Call<*>? = null

    fun isModelStep(): Boolean = modelStep

    fun setModelStep(modelStep: Boolean) {
        this.modelStep = modelStep
    }

    /**
     * Sets what is listed (models of brandId in the model step, brands otherwise, for companyId when
     * given) and returns the answer; with force the list is loaded again at once.
     */
    fun getModelsLiveData(
        modelStep: Boolean,
        brandId: String?,
        companyId: String?,
        force: Boolean,
        insapp: Boolean
    ): LiveData<ModelAnswer>? {
        this.modelStep = modelStep
        this.brandId = brandId
        this.companyId = companyId
        // Without force only the parameters change, and the held answer is returned as it is,
        // possibly one loaded for earlier parameters.
        if (force) load()
        return answer
    }

    /** Switches to the models of brandId; loads them when forced or when nothing is held yet */
    fun loadModels(force: Boolean, brandId: String?) {
        modelStep = true
        this.brandId = brandId
        // Without force a held list is kept even when it was loaded for another brandId.
        if (force || answer.value == null || isLoadCancelled()) load()
    }

    /** An answer came with no brands or models */
    val isEmptyResult: Boolean
        get() = answer.value?.let { it.status == 1 && it.modelResponse?.models.isNullOrEmpty() } ?: false

    /** Loads the list again; without force a list already held is kept */
    fun search(force: Boolean) {
        if (force || answer.value == null || isLoadCancelled()) load()
    }

    /** A load was cancelled before it posted an answer */
    private fun isLoadCancelled(): Boolean = answer.value?.status == 2 && call?.isCanceled == true

    /** Cancels the running load */
    fun cancelRequest() {
        call?.cancel()
    }

    private fun load() {
        // The previous call is cancelled first, so only the latest parameters are requested.
        call?.cancel()
        // Loading marker, held until enqueueAnswer posts the outcome.
        answer.value = ModelAnswer(null, 2, "")
        val context = getApplication<Application>()
        val clientId = ImageUtils.getClientId(context)
        if (modelStep) {
            val modelsCall = OsagoRetrofit.fetchModelsList(context, brandId, clientId, companyId)
            call = modelsCall
            modelsCall.enqueueAnswer(answer, ::ModelAnswer)
        } else {
            // The brands come as plain JSON of the same shape as the models list.
            val brandsCall = OsagoRetrofit.fetchBrandsList(context, clientId, companyId)
            call = brandsCall
            brandsCall.enqueueAnswer(answer) { body, status, text ->
                val brands = try {
                    // The raw body is parsed with Gson into ModelResponse; a body that fails to
                    // parse throws a runtime exception and yields a null list, with the status and
                    // text kept.
                    body?.string()?.let { Gson().fromJson(it, ModelResponse::class.java) }
                } catch (e: RuntimeException) {
                    null
                }
                ModelAnswer(brands, status, text)
            }
        }
    }

    override fun onCleared() {
        // Cancelled so the request does not outlive the view model.
        call?.cancel()
        super.onCleared()
    }
}
