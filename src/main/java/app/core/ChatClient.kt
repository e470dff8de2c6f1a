/*
 * Keeps one shared ChatClient, built lazily with the application context through the factory from
 * ChatClientFactoryProvider; reset drops it so the next getOrCreate builds a fresh one.
 */
package app.core

import android.content.Context

import ru.eltebex.chat_sdk.entity.EltebexChatConfiguration

interface ChatClient : ChatApi {
    interface ChatClientFactory {
        fun create(context: Context, chatConfiguration: EltebexChatConfiguration): ChatClient
    }

    companion object ChatClientHolder {
        private var chatClient: ChatClient? = null

        fun reset() {
            chatClient = null
        }

        fun getOrCreate(
            context: Context,
            chatConfiguration: EltebexChatConfiguration
        ): ChatClient {
            var chatClient = chatClient
            if (chatClient == null) {
                // The configuration is used only here; once a client is stored, later calls return
                // it whatever configuration they pass.
                chatClient = ChatClientFactoryProvider.getFactory().create(context.applicationContext, chatConfiguration)
                ChatClientHolder.chatClient = chatClient
            }

            return chatClient
        }
    }
}
