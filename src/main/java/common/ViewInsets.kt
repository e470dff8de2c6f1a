/*
 * Keeps a view's bottom padding clear of the navigation bar.
 */
package common

import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Pads the bottom of the view by the navigation bar, on top of its own padding, so that content at
 * the bottom of the screen stays above it.
 */
fun View.applyInsets() {
    // Read once, so repeated inset passes don't add up: 16px plus a 48px bar is always 64px.
    val bottom = paddingBottom
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
        val bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
        v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, bottom + bars.bottom)
        insets
    }
    // Triggers an insets pass so the listener runs at least once.
    ViewCompat.requestApplyInsets(this)
}
