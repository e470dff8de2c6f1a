// A stand-in for the support chat SDK's chat handle (the SDK is not served by any registry): it
// keeps the listeners it is given, tells them each new state of the conversation and sends the
// client's messages.
package ru.eltebex.chat_sdk.domain

import app.core.ChatMessage
import app.core.EltebexChatListener

interface IEltebexChat {

    /** The chat's state as the SDK reports it: the client's token and the messages so far. */
    class Model(
        val clientToken: String? = null,
        val messages: List<ChatMessage> = emptyList()
    )

    /** Adds a listener; it is told the current state at once when there is one. */
    fun addActionListener(listener: EltebexChatListener)

    fun removeActionListener(listener: EltebexChatListener)

    /** Sends the client's text; the listeners get the conversation with it. */
    fun sendMessage(text: String)
}
