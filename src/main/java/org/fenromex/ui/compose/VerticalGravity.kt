/*
 * Constants only; whatever draws the button turns each one into its corner rounding.
 */
package org.fenromex.ui.compose

/**
 * Place of a button in a stack of buttons drawn as one card: Top rounds only the top corners,
 * Bottom only the bottom ones, Center all four (a button standing alone).
 */
enum class VerticalGravity {
    Top,
    Center,
    Bottom
}
