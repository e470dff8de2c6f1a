/*
 * Reply to creating an application: success and error go to the shared base, and value carries the
 * new application id.
 */
package main.java.org.fenromex.utils.osago.insapp.api.data.offers

import main.java.org.fenromex.utils.osago.insapp.api.data.ErrorInsapp
import main.java.org.fenromex.utils.osago.insapp.api.data.InsappCommonRespone

class CreateResponse(
    val value: CreateValue?,
    success: Boolean? = false,
    error: ErrorInsapp?) : InsappCommonRespone(success, error) {

    inner class CreateValue(
        val applicationId: String? = "",
    )
}
