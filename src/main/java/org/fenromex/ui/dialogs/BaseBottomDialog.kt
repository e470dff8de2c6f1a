/*
 * Base for the package's bottom sheets: it only switches on a transparent background, which every
 * subclass inherits.
 */
package org.fenromex.ui.dialogs

/**
 * A bottom sheet whose look comes from its Compose content (BottomSheetMain draws the rounded
 * top, the shadow and the background): the sheet itself is transparent and opens expanded.
 */
open class BaseBottomDialog : BottomSheetDialogBase() {
    init {
        // Set during construction, before any lifecycle callback can read it.
        transparentBackground = true
    }
}

/**
 * The bottom sheets of this package that name their base BaseDialogFragment are these same sheets.
 */
typealias BaseDialogFragment = BaseBottomDialog
