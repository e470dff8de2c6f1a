/*
 * Opens a store page through view intents, trying one address and then the next when no activity
 * handles the first.
 */
package common

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

object MarketHelper {

    /**
     * Opens the app's page in the store app; without a store app the page opens in the browser.
     * A null activity does nothing.
     */
    @JvmStatic
    fun openMarket(activity: Activity?, packageName: String?) {
        if (activity == null) return
        // A null or empty package name falls back to this app's own package.
        val pkg = if (packageName.isNullOrEmpty()) activity.packageName else packageName
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkg")))
        } catch (e: ActivityNotFoundException) {
            // When no browser handles the web address either, the failure is swallowed and nothing
            // opens.
            try {
                activity.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$pkg"))
                )
            } catch (ignored: ActivityNotFoundException) {
            }
        }
    }
}
