// A stand-in for the support chat SDK's callback by which the knowledge base asks the host to open
// the chat (the SDK is not served by any registry).
package app.core

interface OpenChatListener {
    fun onChatRequested()
}
