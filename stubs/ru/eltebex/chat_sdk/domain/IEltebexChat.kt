// A stand-in for the support chat SDK's chat handle (the SDK is not served by any registry): it
// keeps the listeners it is given and, as the chat is never started here, delivers no messages.
package ru.eltebex.chat_sdk.domain

import app.core.ChatMessage
import app.core.EltebexChatListener

interface IEltebexChat {

    /** The chat's state as the SDK reports it: the client's token and the messages so far. */
    class Model(
        val clientToken: String? = null,
        val messages: List<ChatMessage> = emptyList()
    )

    fun addActionListener(listener: EltebexChatListener)

    fun removeActionListener(listener: EltebexChatListener)
}
