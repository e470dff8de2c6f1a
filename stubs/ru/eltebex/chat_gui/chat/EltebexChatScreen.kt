// A stand-in for the support chat SDK's chat screen (the SDK is not served by any registry): an
// empty screen, as the chat is never started here.
package ru.eltebex.chat_gui.chat

import androidx.fragment.app.Fragment
import ru.eltebex.chat_sdk.entity.EltebexChatConfiguration

class EltebexChatScreen : Fragment() {
    companion object {
        fun newInstance(configuration: EltebexChatConfiguration): EltebexChatScreen = EltebexChatScreen()
    }
}
