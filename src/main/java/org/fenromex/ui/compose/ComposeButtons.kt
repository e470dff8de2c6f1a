/*
 * Thin button wrappers that choose colours, labels or shapes and then hand off to shared button
 * composables: SecondaryButton for dialog and sheet actions, TransparentButton for the lesser
 * choices, WhiteRoundedButton for list rows. Only PrimaryButton computes anything, the label
 * colour from the container's luminance.
 */
package org.fenromex.ui.compose

import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.res.colorResource
import org.fenromex.R

/**
 * Filled button in the given colour, R.color.primary by default. The label is white on a dark
 * colour and takes the primary text colour on a light one (e.g. R.color.input_back).
 */
@Composable
fun PrimaryButton(
    modifier: Modifier,
    text: String,
    @ColorRes colorRes: Int = R.color.primary,
    onClick: () -> Unit
) {
    // Read once, so the same colour fills the container and decides the label colour.
    val container = colorResource(id = colorRes)
    CommonButton(
        modifier = modifier,
        text = text,
        colors = ButtonDefaults.buttonColors(containerColor = container),
        colorBack = if (container.luminance() > 0.5f) {
            R.color.my_primary_text_default_material_light
        } else {
            R.color.my_on_primary_color
        },
        onClick = onClick
    )
}

/**
 * The main action of a dialog, drawn like SecondaryButton. The label may be passed as text or as
 * textButton; when both are given, textButton is shown.
 */
@Composable
fun ActionButton(
    modifier: Modifier,
    text: String = "",
    textButton: String = text,
    onClick: () -> Unit
) {
    // text only serves as the default of textButton, so ActionButton(text = "OK") shows OK and
    // ActionButton(text = "OK", textButton = "Go") shows Go.
    SecondaryButton(
        modifier = modifier,
        text = textButton,
        onClick = onClick
    )
}

/**
 * White list button whose content row (icon, label, chevron) is given as icon; the style decides
 * which corners are rounded.
 */
@Composable
fun ActionButton(
    modifier: Modifier,
    onAction: () -> Unit,
    style: ButtonStyle,
    icon: @Composable RowScope.() -> Unit
) {
    // Only the style's gravity reaches WhiteRoundedButton; the corner radius is left at that
    // composable's default.
    WhiteRoundedButton(
        modifier = modifier,
        onClick = onAction,
        gravityVer = style.gravity,
        content = icon
    )
}

/**
 * Main button of a sheet, drawn like SecondaryButton, with its label given as title.
 */
@Composable
fun ButtonMain(
    modifier: Modifier,
    title: String,
    onClick: () -> Unit
) {
    SecondaryButton(
        modifier = modifier,
        text = title,
        onClick = onClick
    )
}

/**
 * Text-only button on a transparent background, for the lesser choice of a sheet such as "remind
 * later".
 */
@Composable
fun TextOnlyWithPlus(
    modifier: Modifier,
    title: String,
    onClick: () -> Unit
) {
    // Passes the title on as the only label, with no colour or shape of its own.
    TransparentButton(
        modifier = modifier,
        text = title,
        onClick = onClick
    )
}

/**
 * White list button with free content; the style decides which corners are rounded and cornerRes
 * gives their radius.
 */
@Composable
fun CommonButton(
    modifier: Modifier,
    onClick: () -> Unit,
    style: ButtonStyle,
    @DimenRes cornerRes: Int,
    content: @Composable RowScope.() -> Unit
) {
    // Differs from the list-row ActionButton only in passing cornerRes on as buttonRoundRes.
    WhiteRoundedButton(
        modifier = modifier,
        onClick = onClick,
        gravityVer = style.gravity,
        buttonRoundRes = cornerRes,
        content = content
    )
}
