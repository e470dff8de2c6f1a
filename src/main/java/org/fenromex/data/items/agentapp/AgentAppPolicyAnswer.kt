/*
 * Carries one policy search state: a response, a status and an error text.
 */
package org.fenromex.data.items.agentapp

class AgentAppPolicyAnswer(
    var policyResponse: AgentAppPolicyResponse?,
    var status: Int = 0,
    var error: String? = ""
) {
}
