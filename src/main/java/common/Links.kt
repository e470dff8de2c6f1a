package common

import android.content.Context

/**
 * Addresses the app links to.
 */
object Links {

    /** The app's page in the app store, for rating it. */
    @JvmStatic
    fun appLink(context: Context?): String = "market://details?id=" + (context?.packageName ?: "")
}
