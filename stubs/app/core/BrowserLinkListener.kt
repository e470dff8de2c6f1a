// A stand-in for the support chat SDK's callback to open a link from a message (the SDK is not
// served by any registry).
package app.core

interface BrowserLinkListener {
    fun openBrowser(url: String)
}
