/*
 * Wraps a Material bottom sheet dialog that takes its settings from fields set before it is shown:
 * initial state, peek height, skip-collapsed, expand-on-start, transparent background and touch
 * pass-through. setupDialog installs a show listener, and the settings are applied only when that
 * listener runs, so changes made after showing have no effect. The BottomSheetBehavior found then
 * is stored in mBehavior, which isExpanded reads; it stays false until the sheet has been shown.
 * On tablets onStart narrows the window to a fixed dimension, and with touchOutside set, touches
 * on the dimmed area are forwarded to the host activity.
 */
package org.fenromex.ui.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.view.MotionEvent
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.core.ImageUtils as AppUtils
import app.core.ResourceUtils as ResourceUtils2
import org.fenromex.R

open class BottomSheetDialogBase : BottomSheetDialogFragment() {

    /**
     * Zero means open expanded; any other value is passed unchanged to
     * BottomSheetBehavior.setState, so it must be one of that class's state constants.
     */
    var initialState = 0
    var transparentBackground = false
    var touchOutside = false
    /**
     * Null until the show listener finds the sheet view, and stays null if the guard in
     * setupBottomSheet fails.
     */
    private var mBehavior: BottomSheetBehavior<*>? = null
    private var sheetPeekHeight = -1
    private var sheetSkipCollapsed = false
    private var sheetExpandOnStart = false

    /** Peek height of the sheet in pixels, applied when the sheet is set up; -1 keeps the default. */
    fun setPeekHeight(px: Int) {
        sheetPeekHeight = px
    }

    /** Whether a drag skips the collapsed state, going straight between expanded and hidden. */
    fun setSkipCollapsed(skip: Boolean) {
        sheetSkipCollapsed = skip
    }

    /** Whether the sheet opens expanded, whatever initialState says. */
    fun setExpandOnStart(expand: Boolean) {
        sheetExpandOnStart = expand
    }

    /** True once the sheet is being removed, so a second dismiss is not needed. */
    fun isDismissing(): Boolean = isRemoving
    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        // The listener runs after the dialog window holds its layout, so design_bottom_sheet can
        // be found at that point.
        dialog.setOnShowListener { di: DialogInterface ->
            setupBottomSheet(
                dialog,
                this,
                di
            )
        }
    }

    val isExpanded: Boolean
        get() {
            val u = mBehavior
            return u != null && BottomSheetBehavior.STATE_EXPANDED == u.state
        }

    override fun onStart() {
        super.onStart()
        // Only the width is changed; on phones the window keeps the width that the dialog theme
        // gives it.
        val tablet = AppUtils.isTablet(activity)
        if (tablet) {
            val dialog = dialog
            if (dialog != null) {
                val window = dialog.window
                if (window != null) {
                    val attrs = window.attributes
                    attrs.width = resources.getDimensionPixelOffset(R.dimen.DialogBottomSheetWidth)
                    window.attributes = attrs
                }
            }
        }
    }

    companion object {
        private fun setupBottomSheet(
            dialog: Dialog,
            dialog2: BottomSheetDialogBase, di: DialogInterface?
        ) {
            // найдем bottom sheet view
            val sheet = dialog.findViewById<View>(R.id.design_bottom_sheet)
            // Skips the sheet setup if the fragment was detached between show and the listener
            // call, since ResourceUtils2.getColor is given this fragment.
            if (sheet != null && dialog2.activity != null && dialog2.isAdded) {
                // установим прозрачный фон у bottom sheet
                if (dialog2.transparentBackground) sheet.setBackgroundColor(
                    ResourceUtils2.getColor(
                        dialog2,
                        android.R.color.transparent
                    )
                )
                // установим поведение bottom sheet
                dialog2.mBehavior = BottomSheetBehavior.from(sheet)
                // установим начальное состояние bottom sheet
                if (dialog2.initialState == 0 || dialog2.sheetExpandOnStart) dialog2.mBehavior!!.state =
                    BottomSheetBehavior.STATE_EXPANDED else dialog2.mBehavior!!.setState(dialog2.initialState)
                // The check is for 0 or more, so the default -1 leaves the behavior's own peek
                // height in place.
                if (dialog2.sheetPeekHeight >= 0) dialog2.mBehavior!!.peekHeight = dialog2.sheetPeekHeight
                dialog2.mBehavior!!.skipCollapsed = dialog2.sheetSkipCollapsed
            }
            // Runs even when the sheet guard failed, because it only needs the dialog's
            // touch_outside view.
            if (dialog2.touchOutside) {
                val touchOutside = dialog.findViewById<View>(R.id.touch_outside)
                if (touchOutside != null) {
                    touchOutside.setOnTouchListener { view, event ->
                        dispatchTouchOutside(
                            dialog2,
                            view,
                            event
                        )
                    }
                }
            }
        }

        private fun dispatchTouchOutside(dialog: BottomSheetDialogBase, view: View, event: MotionEvent): Boolean {
            // Moves the event into the touch_outside view's frame; for example, rawX 500 with
            // view.x 0 stays at 500. The same event object is changed and is also used by the
            // later handling.
            event.setLocation(event.rawX - view.x, event.rawY - view.y)
            val activity = dialog.activity
            activity?.dispatchTouchEvent(event)
            // Returning false leaves the event unconsumed, so the touch_outside view's own
            // handling, such as cancelling the dialog, still runs.
            return false
        }
    }
}
