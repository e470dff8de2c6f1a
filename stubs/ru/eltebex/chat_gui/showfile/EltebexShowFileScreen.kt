// A stand-in for the support chat SDK's file viewer screen (the SDK is not served by any
// registry): an empty screen.
package ru.eltebex.chat_gui.showfile

import androidx.fragment.app.Fragment
import ru.eltebex.chat_sdk.entity.EltebexFile

class EltebexShowFileScreen : Fragment() {
    @Suppress("ClassName")
    companion object i {
        fun b(file: EltebexFile): EltebexShowFileScreen = EltebexShowFileScreen()
    }
}
