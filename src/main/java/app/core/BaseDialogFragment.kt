/*
 * Subclasses supply only the content. The title is dropped when the dialog is built, and the
 * window is reshaped each time the dialog starts.
 */
package app.core

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment

/**
 * A centred dialog whose whole look comes from its content view (a Compose card such as
 * DialogMain): the window has no title and no background of its own, and wraps the content.
 */
open class BaseDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The title feature must be requested before any content is set on the dialog, and
        // DialogFragment sets the content only after onCreateDialog returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // The window exists only once the dialog has been created, so it is set up here.
        dialog?.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
