// A stand-in for the support chat SDK's chat screen (the SDK is not served by any registry): the
// conversation of the SDK's chat handle as a list of messages (the client's on the right), a field
// for the client's text and a send button. It hands the client's token to a host activity that is a
// ClientTokenListener.
package ru.eltebex.chat_gui.chat

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.core.ChatMessage
import app.core.ClientMessage
import app.core.ClientTokenListener
import app.core.EltebexChatListener
import ru.eltebex.chat_sdk.EltebexChatSdk
import ru.eltebex.chat_sdk.domain.IEltebexChat
import ru.eltebex.chat_sdk.entity.EltebexChatConfiguration

class EltebexChatScreen : Fragment() {

    private var chat: IEltebexChat? = null
    private var listener: EltebexChatListener? = null
    private lateinit var messagesView: LinearLayout

    companion object {
        fun newInstance(configuration: EltebexChatConfiguration): EltebexChatScreen {
            EltebexChatSdk.setConfiguration(configuration)
            return EltebexChatScreen()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        messagesView = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            tag = "eltebex_chat_messages"
        }
        val scroll = ScrollView(context).apply { addView(messagesView) }
        val input = EditText(context).apply {
            hint = "Сообщение"
            tag = "eltebex_chat_input"
        }
        val send = Button(context).apply {
            text = "Отправить"
            tag = "eltebex_chat_send"
            setOnClickListener {
                val text = input.text.toString().trim()
                if (text.isNotEmpty()) {
                    chat?.sendMessage(text)
                    input.setText("")
                }
            }
        }
        val bottom = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            addView(input, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(send)
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(scroll, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(bottom)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val l = object : EltebexChatListener {
            override fun onModel(
                model: IEltebexChat.Model, newMessages: List<ChatMessage>,
                updatedMessages: List<ChatMessage>, removedMessages: List<ChatMessage>
            ) {
                show(model.messages)
                val token = model.clientToken
                val host = activity
                if (token != null && host is ClientTokenListener) {
                    host.onClientToken(token)
                }
            }
        }
        listener = l
        chat = EltebexChatSdk.e(requireContext()).also { it.addActionListener(l) }
    }

    private fun show(messages: List<ChatMessage>) {
        if (view == null) return
        messagesView.removeAllViews()
        for (m in messages) {
            messagesView.addView(TextView(requireContext()).apply {
                text = m.text
                gravity = if (m is ClientMessage) Gravity.END else Gravity.START
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    override fun onDestroyView() {
        listener?.let { chat?.removeActionListener(it) }
        listener = null
        super.onDestroyView()
    }
}
