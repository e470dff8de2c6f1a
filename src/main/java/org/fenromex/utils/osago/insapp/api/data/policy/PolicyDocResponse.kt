/*
 * Policy document reply: success and error go to the shared base, and value holds the file
 * extension, name, body and status, all as nullable strings.
 */
package main.java.org.fenromex.utils.osago.insapp.api.data.policy

import main.java.org.fenromex.utils.osago.insapp.api.data.ErrorInsapp
import main.java.org.fenromex.utils.osago.insapp.api.data.InsappCommonRespone

class PolicyDocResponse(
    val value: PolicyDocValue?,
    success: Boolean? = false,
    error: ErrorInsapp?) : InsappCommonRespone(success, error) {

    inner class PolicyDocValue(
        val extension: String? = "",
        val name: String? = "",
        val body: String? = "",
        val status: String? = ""
    )
}
