// A stand-in for the support chat SDK's style registry (the SDK is not served by any registry): it
// keeps which app style replaces which SDK style.
package ru.eltebex.common_gui

object EltebexResourceManager {
    private val styles = HashMap<Int, Int>()

    /** Replaces the SDK style sdkStyle with the app's style appStyle. */
    fun c(sdkStyle: Int, appStyle: Int) {
        styles[sdkStyle] = appStyle
    }
}
