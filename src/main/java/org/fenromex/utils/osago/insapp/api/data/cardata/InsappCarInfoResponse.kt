/*
 * Response to the car data query: value holds the request status and, when present, the vehicle
 * details, alongside the inherited flag and error.
 */
package main.java.org.fenromex.utils.osago.insapp.api.data.cardata

import main.java.org.fenromex.utils.osago.insapp.api.data.ErrorInsapp
import main.java.org.fenromex.utils.osago.insapp.api.data.InsappCommonRespone

class InsappCarInfoResponse(
        val value: CarInfoValue?,
        result: Boolean? = false,
        error: ErrorInsapp?) : InsappCommonRespone(result, error) {
    /**
     * Inner class, so an instance needs an enclosing InsappCarInfoResponse.
     */
    inner class CarInfoValue(
            //статус заявки
            val status: String? = "",
            //данные по автомобилю
            val carData: CarData?
    )
    /**
     * Every field is a nullable string, including year, power and dates; each defaults to empty.
     */
    inner class CarData(
            val vin : String? = "",
            val stsSeriesNumber : String? = "",
            val productionYear : String? = "",
            val modelId : String? = "",
            val modelName : String? = "",
            val brandName : String? = "",
            val brandId : String? = "",
            val carPower : String? = "",
            val stsIssueDate : String? = "")
}
