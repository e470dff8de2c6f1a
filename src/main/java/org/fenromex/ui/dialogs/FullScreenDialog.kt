/*
 * Makes each subclass dialog fill the screen in onStart with a transparent window, so its layout
 * draws the backdrop, and pans instead of resizing when the keyboard opens.
 */
package org.fenromex.ui.dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment

open class FullScreenDialog : DialogFragment() {
    override fun onStart() {
        super.onStart()
        // Both !! throw if the fragment has no Dialog or window at onStart.
        val dialog = dialog!!
        val window = dialog.window!!
        val lp = window.attributes
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // размеры по всему экрану
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT
        // установим прозрачный фон
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.attributes = lp
    }
}
