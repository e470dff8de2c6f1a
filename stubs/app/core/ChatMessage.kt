// A stand-in for the support chat SDK's chat message (the SDK is not served by any registry): an
// id and the sender's name.
package app.core

open class ChatMessage(val id: Long, val name: String? = null)
