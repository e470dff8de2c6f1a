// A stand-in for the support chat SDK's callback to show an attached file (the SDK is not served by
// any registry).
package app.core

import ru.eltebex.chat_sdk.entity.EltebexFile

interface FileOpenListener {
    fun showFile(file: EltebexFile)
}
