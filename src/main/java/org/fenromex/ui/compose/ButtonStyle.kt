/*
 * Each style only carries a VerticalGravity, which ActionButton and CommonButton pass to
 * WhiteRoundedButton as gravityVer.
 */
package org.fenromex.ui.compose

/**
 * Style of a white list button, given by the place it takes in its card: the first button of a
 * card has its top corners rounded, the last one its bottom corners. The about screen stacks
 * ComposeEventThird over ComposeEventFirst, the profile stacks AppLink over Share, each pair split
 * by a divider.
 */
enum class ButtonStyle(val gravity: VerticalGravity) {
    /**
     * Two styles share each gravity, so ComposeEventFirst and Share are drawn alike, as are
     * ComposeEventThird and AppLink.
     */
    ComposeEventFirst(VerticalGravity.Bottom),
    ComposeEventThird(VerticalGravity.Top),
    AppLink(VerticalGravity.Top),
    Share(VerticalGravity.Bottom)
}
