// A stand-in for the support chat SDK's callback to download an attached file (the SDK is not
// served by any registry).
package app.core

interface FileDownloadListener {
    fun downloadFile(url: String, name: String)
}
