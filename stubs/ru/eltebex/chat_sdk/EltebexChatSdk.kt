// A stand-in for the support chat SDK's entry point (the SDK is not served by any registry): it
// keeps the configuration and hands out one chat handle whose chat is never started, so no
// message ever arrives.
package ru.eltebex.chat_sdk

import android.content.Context
import app.core.EltebexChatListener
import ru.eltebex.chat_sdk.domain.IEltebexChat
import ru.eltebex.chat_sdk.entity.EltebexChatConfiguration

object EltebexChatSdk {

    private var configuration: EltebexChatConfiguration? = null
    private var chat: IEltebexChat? = null

    fun setConfiguration(configuration: EltebexChatConfiguration) {
        this.configuration = configuration
    }

    fun init(context: Context, configuration: EltebexChatConfiguration): IEltebexChat {
        setConfiguration(configuration)
        return e(context)
    }

    /** Makes the chat handle for the kept configuration, once. */
    fun e(context: Context): IEltebexChat {
        return chat ?: IdleChat().also { chat = it }
    }

    /** The chat handle, or null before one was made. */
    fun h(): IEltebexChat? = chat

    private class IdleChat : IEltebexChat {
        private val listeners = mutableListOf<EltebexChatListener>()

        override fun addActionListener(listener: EltebexChatListener) {
            if (listener !in listeners) listeners.add(listener)
        }

        override fun removeActionListener(listener: EltebexChatListener) {
            listeners.remove(listener)
        }
    }
}
