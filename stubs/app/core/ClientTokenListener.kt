// A stand-in for the support chat SDK's callback that hands the host the client's token (the SDK
// is not served by any registry).
package app.core

interface ClientTokenListener {
    fun onClientToken(clientToken: String)
}
