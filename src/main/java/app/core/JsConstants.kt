package app.core

/**
 * Scripts the browser screen runs in the pages it shows.
 */
object JsConstants {

    /**
     * Run when the OSAGO promo registration page starts loading: hides the site's own header and
     * footer, so that the page reads as part of the app's screen with its own toolbar.
     */
    const val SRAVNI_PROMO_SCRIPT =
        "(function(){var s=document.createElement('style');" +
            "s.innerHTML='header,footer{display:none !important;}';" +
            "(document.head||document.documentElement).appendChild(s);})();"
}
