// A stand-in for the support chat SDK's chat message (the SDK is not served by any registry): an
// id, the sender's name and the message's text.
package app.core

open class ChatMessage(val id: Long, val name: String? = null, val text: String? = null)
