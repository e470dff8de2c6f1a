/*
 * Holds the status code and message that a policy search returns, with the known code values as
 * constants.
 */
package org.fenromex.data.items.agentapp

class AgentAppPolicyResponse(var statusCode: Int = 0, var message: String? = "") {
    companion object {
        const val STATUS_CODE_OK = 100
        const val STATUS_CODE_EMPTY = 101
        const val STATUS_CODE_SEND = 102
        const val STATUS_CODE_OTHER_VU = 103
    }
}
