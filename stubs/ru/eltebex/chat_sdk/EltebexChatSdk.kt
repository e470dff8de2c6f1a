// A stand-in for the support chat SDK's entry point (the SDK is not served by any registry): it
// keeps the configuration and hands out one chat handle, which opens the client's conversation on
// the configuration's chat API (urlChatApi; ChatServer in stubs/ answers it in tests), sends the
// client's messages there and tells its listeners the conversation as the server returns it.
package ru.eltebex.chat_sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.core.ChatMessage
import app.core.ClientMessage
import app.core.EltebexChatListener
import org.json.JSONObject
import ru.eltebex.chat_sdk.domain.IEltebexChat
import ru.eltebex.chat_sdk.entity.EltebexChatConfiguration
import ru.eltebex.common_sdk.api.SupportHttp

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

    /** Makes the chat handle for the kept configuration, once per application, and opens its conversation. */
    fun e(context: Context): IEltebexChat {
        return (chat as? HttpChat)?.takeIf { it.context === context.applicationContext }
            ?: HttpChat(context.applicationContext).also {
            chat = it
            it.open()
        }
    }

    /** The chat handle, or null before one was made. */
    fun h(): IEltebexChat? = chat

    private class HttpChat(val context: Context) : IEltebexChat {
        private val listeners = mutableListOf<EltebexChatListener>()
        private val pending = mutableListOf<String>()
        private val prefs = context.getSharedPreferences("eltebex_chat_sdk", Context.MODE_PRIVATE)
        private val main = Handler(Looper.getMainLooper())
        private var model: IEltebexChat.Model? = null

        override fun addActionListener(listener: EltebexChatListener) {
            if (listener !in listeners) {
                listeners.add(listener)
                model?.let { m -> main.post { if (listener in listeners) listener.onModel(m, m.messages, emptyList(), emptyList()) } }
            }
        }

        override fun removeActionListener(listener: EltebexChatListener) {
            listeners.remove(listener)
        }

        /** Opens the conversation kept under the saved token, or a new one. */
        fun open() {
            val c = configuration ?: return
            SupportHttp.request(
                SupportHttp.url(c.urlChatApi, "support/chat/init"),
                mapOf(
                    "company_id" to c.companyId, "channel_id" to c.channelId,
                    "client_note" to c.clientNote, "token" to prefs.getString("client_token", null)
                ) + c.additionalFields.mapKeys { "field_${it.key}" },
                true, ::update, ::fail
            )
        }

        override fun sendMessage(text: String) {
            val c = configuration ?: return
            val token = model?.clientToken
            if (token == null) {
                // Sent once the conversation is open.
                pending.add(text)
                return
            }
            SupportHttp.request(
                SupportHttp.url(c.urlChatApi, "support/chat/send"),
                mapOf("token" to token, "text" to text), true, ::update, ::fail
            )
        }

        private fun update(answer: JSONObject) {
            val token = answer.getString("token")
            prefs.edit().putString("client_token", token).apply()
            val items = answer.getJSONArray("messages")
            val messages = ArrayList<ChatMessage>()
            for (i in 0 until items.length()) {
                val item = items.getJSONObject(i)
                val name = item.optString("name").ifEmpty { null }
                messages.add(
                    if (item.optString("from") == "client") ClientMessage(item.getLong("id"), name, item.getString("text"))
                    else ChatMessage(item.getLong("id"), name, item.getString("text"))
                )
            }
            val old = model
            val newModel = IEltebexChat.Model(token, messages)
            model = newModel
            val oldIds = old?.messages?.map { it.id }?.toSet() ?: emptySet()
            val newIds = messages.map { it.id }.toSet()
            val added = messages.filter { it.id !in oldIds }
            val removed = old?.messages?.filter { it.id !in newIds } ?: emptyList()
            for (listener in listeners.toList()) {
                listener.onModel(newModel, added, emptyList(), removed)
                listener.onModelUpdated(old, newModel)
            }
            val waiting = pending.toList()
            pending.clear()
            waiting.forEach(::sendMessage)
        }

        private fun fail(e: Exception) {
            for (listener in listeners.toList()) {
                listener.onException(e)
            }
        }
    }
}
