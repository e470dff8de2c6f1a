// A stand-in for the support chat SDK's message written by the client (the SDK is not served by
// any registry).
package app.core

class ClientMessage(id: Long, name: String? = null, text: String? = null) : ChatMessage(id, name, text)
