// A stand-in for the support chat SDK's screens' back handling (the SDK is not served by any
// registry): true when the screen consumed the back press.
package app.core

interface BackPressHandler {
    fun onBackPressed(): Boolean
}
