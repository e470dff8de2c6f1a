// A stand-in for the support chat SDK's host of fullscreen media (the SDK is not served by any
// registry): the host gives a frame for fullscreen views; init sets the SDK's global options and
// does nothing here.
package app.core

import android.content.Context
import android.view.ViewGroup

interface FullscreenHost {
    fun getFrameFullscreen(): ViewGroup

    fun setFrameFullscreenVisible(isVisible: Boolean)

    companion object {
        @JvmStatic
        fun init(context: Context, debug: Boolean) {
        }
    }
}
