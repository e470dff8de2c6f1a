/*
 * Gives Java and Kotlin callers one static call taking an event name and an optional parameter
 * map.
 */
package app.core

/**
 * A second event channel next to the AppMetrica reports of ArticleStorage. No analytics SDK of
 * the build sits behind it, so events given here are not sent anywhere.
 */
object EventTracker {

    @JvmStatic
    fun trackEvent(name: String, params: Map<String, Any>?) {
    }
}
