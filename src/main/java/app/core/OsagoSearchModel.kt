/*
 * Runs one OSAGO dates request at a time and applies the results to the user's saved cars.
 * searchOsago sets requestInProgress before enqueuing, and every outcome clears it, including the
 * case where no Call is returned. When a response carries an ok status, each saved DocInfoAdv
 * whose number matches a returned sts and whose stored add date is older gets a new date and a
 * push subscription. Returned error codes 503 to 505 are then recorded per sts. Every other
 * outcome is reported through AnalyticsHelper or showError.
 */
package app.core

import app.core.ImageUtils as AppUtils
import app.core.ArticleStorage as AnalyticsHelper
import android.app.Application

import androidx.lifecycle.AndroidViewModel

import okhttp3.ResponseBody

import org.joda.time.DateTime
import org.joda.time.Years
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import org.json.JSONArray
import org.json.JSONObject
import org.fenromex.data.MyFinesUserData
import org.fenromex.utils.helper.OsagoHelper
import org.fenromex.utils.rest.AutoInfoRetrofit

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OsagoSearchModel(application: Application) : AndroidViewModel(application) {

    companion object {
        /**
         * This shared prefix is passed to every AnalyticsHelper report this class makes.
         */
        private const val OSAGO_REQUEST_STRING = "Множественный поиск ОСАГО/Запрос/"
    }

    /**
     * While this is true, further searchOsago calls return without doing anything.
     */
    private var requestInProgress: Boolean = false

    fun searchOsago(shortId: String, userAuth: Boolean) {
        if (!requestInProgress) {
            requestInProgress = true

            AnalyticsHelper.reportRequest(OSAGO_REQUEST_STRING)
            // If requestOsagoDates returns null, the elvis branch clears the flag so that later
            // searches are not blocked.
            AutoInfoRetrofit.requestOsagoDates(getApplication<Application>(), shortId, userAuth)?.enqueue(object : Callback<ResponseBody> {
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    requestInProgress = false
                    showError(false)
                }

                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    requestInProgress = false
                    // A null body, a non-2xx status or any exception inside the try all end at
                    // showError(true) below, because the catch is empty.
                    if (response.body() != null && response.isSuccessful)
                        try {
                            val osagoHelper = OsagoHelper.getInstance(getApplication<Application>())
                            val bodyData = JSONObject(response.body()!!.string())
                            if (AppUtils.isOkStatus(bodyData.optString("status", ""))) {
                                val cars: JSONArray? = bodyData.optJSONArray("cars")
                                // Loaded once per response and reused for every returned car.
                                val savedCars = MyFinesUserData.loadCars(getApplication<Application>())
                                if (cars != null && cars.length() > 0) {
                                    for (i: Int in 0 until cars.length()) {
                                        val car: JSONObject = cars.get(i) as JSONObject
                                        val sts: String = car.optString("sts")
                                        val addDate: Long = car.optLong("add_date")
                                        var endDate: String  = car.optString("end_date")

                                        // A car without an end date updates nothing.
                                        if (StringUtils.isEmpty(endDate)) {
                                            continue
                                        }

                                        for (savedCar in savedCars.filterIsInstance<org.fenromex.data.items.doc_info.DocInfoAdv>()) {
                                            // A saved car changes only when its number equals the
                                            // sts and the server's add_date is greater than its
                                            // stored osagoAddDate.
                                            if (savedCar.number == sts && addDate > savedCar.osagoAddDate) {
                                                val dateOsagoInit: DateTime = DateTime.parse(endDate, DateTimeFormat.forPattern("yyyy-MM-dd"))
                                                val osagoDate: String
                                                // A past end date is rolled forward to an upcoming
                                                // anniversary. A future end date is printed
                                                // unchanged as dd.MM.yyyy.
                                                osagoDate = if (dateOsagoInit.isBeforeNow) {
                                                    formatOsagoStartDate(dateOsagoInit)
                                                } else {
                                                    formatDateDefault(dateOsagoInit)
                                                }

                                                MyFinesUserData.updateOsagoDate(getApplication<Application>(), osagoDate, savedCar.index, addDate, true)
                                                osagoHelper.addSuccessfulSts(sts, osagoDate)
                                                osagoHelper.subscrubeOsagoStsToPush(getApplication<Application>(), sts, osagoDate, savedCar.index, "Сервер")
                                                endDate = osagoDate
                                            }
                                        }
                                    }
                                }
                                val errors: JSONArray? = bodyData.optJSONArray("errors")
                                if (errors != null && errors.length() > 0) {
                                    for (k: Int in 0 until errors.length())  {
                                        val error: JSONObject = errors.get(k) as JSONObject
                                        val sts: String = error.optString("sts")
                                        val errorCode: String = error.optString("error_code")
                                        // A missing or non-numeric error_code becomes 0, which
                                        // falls outside the recorded range.
                                        val code: Int = try {
                                            Integer.parseInt(errorCode)
                                        } catch (ignore: Exception) {
                                            0
                                        }

                                        // Only codes 503, 504 and 505 pass the sts to addErrorSts.
                                        // All other codes are dropped.
                                        if (code >= 503 && code < 506) {
                                            osagoHelper.addErrorSts(sts)
                                        }
                                    }
                                }
                                // Reported even when some entries came back in errors.
                                AnalyticsHelper.reportRequestSuccess(OSAGO_REQUEST_STRING)
                            } else {
                                val errorCode: String = bodyData.optString("error_code", "")
                                val errorText: String = bodyData.optString("error_text", "")

                                // When the status is not ok and the body has both a code and a
                                // text, the error goes to analytics only, with a non-numeric code
                                // sent as 0. If either field is empty, the response is treated as
                                // a server error through showError(true).
                                if (!StringUtils.isEmpty(errorCode) && !StringUtils.isEmpty(errorText)) {
                                    val codeError: Int = try {
                                        errorCode.toInt()
                                    } catch (ignore: Exception) {
                                        0
                                    }

                                    AnalyticsHelper.reportRequestErrorPlain(OSAGO_REQUEST_STRING, codeError, errorText)
                                } else {
                                    showError(true)
                                }
                            }

                            // Returning here skips the trailing showError, so that call covers
                            // only unsuccessful HTTP results and thrown exceptions.
                            return
                        } catch (e: Exception) {

                        }

                    showError(true)
                }
            }) ?: run { requestInProgress = false }
        }
    }

    private fun formatDateDefault(date: DateTime): String{
        val formatter: DateTimeFormatter = DateTimeFormat.forPattern("dd.MM.yyyy")
        return formatter.print(date)
    }

    fun formatOsagoStartDate(dateOsagoInit: DateTime): String {
        // Adds the full years elapsed, then one more year if the result is still past. For
        // example, an end date 3 years and 2 months ago gives yearsBetween 3. That lands 2 months
        // in the past, so a year is added, giving a date 10 months ahead.
        var dateOsago: DateTime = dateOsagoInit.plusYears(Years.yearsBetween(dateOsagoInit, DateTime(System.currentTimeMillis())).years)
        
        if (dateOsago.isBeforeNow) {
            dateOsago = dateOsago.plusYears(1)
        }
        return formatDateDefault(dateOsago)
    }

    private fun showError(isServerError: Boolean) {
        // The value false comes only from onFailure, and every other error path passes true.
        val mistakeTitle: String = AppUtils.getNetworkMistakeTitleFor(getApplication<Application>(), isServerError)
        AnalyticsHelper.reportNetworkErrorRequest(getApplication<Application>(), OSAGO_REQUEST_STRING, mistakeTitle)
    }

}
