/*
 * Response to the create-request call; on success, value holds the request id.
 */
package main.java.org.fenromex.utils.osago.insapp.api.data.cardata

import main.java.org.fenromex.utils.osago.insapp.api.data.ErrorInsapp
import main.java.org.fenromex.utils.osago.insapp.api.data.InsappCommonRespone

class InsappCarInfoCreateResponse(
        val value: CarCreateValue?,
        result: Boolean? = false,
        error: ErrorInsapp?) : InsappCommonRespone(result,error){
    /**
     * As an inner class, a CarCreateValue can only be built through an existing
     * InsappCarInfoCreateResponse.
     */
    inner class CarCreateValue(
            //идентификатор заявки
            val requestId: String? = ""
    )
}
