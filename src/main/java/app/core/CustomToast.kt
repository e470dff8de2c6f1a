/*
 * Builds, but does not show, a platform Toast with an optional detail line, positioned by the
 * given gravity; the caller still has to call show().
 */
package app.core

import android.content.Context
import android.view.Gravity
import android.widget.Toast
import org.fenromex.R

/**
 * A toast with the message and, on the next line, its details (params) when there are any.
 */
object CustomToast {

    @JvmStatic
    fun createToast(context: Context, message: String, params: String?, duration: Int, gravity: Int): Toast {
        // A null or blank params leaves the message unchanged. For example, ("Saved", "file.pdf")
        // gives "Saved\nfile.pdf".
        val text = if (params.isNullOrBlank()) message else message + "\n" + params
        val toast = Toast.makeText(context, text, duration)
        // A toast at the top keeps clear of the status bar by the same padding as other top toasts.
        val yOffset = if (gravity == Gravity.TOP) context.resources.getDimensionPixelOffset(R.dimen.ToastTopPadding) else 0
        // Any gravity other than TOP gets a vertical offset of zero.
        toast.setGravity(gravity, 0, yOffset)
        return toast
    }
}
